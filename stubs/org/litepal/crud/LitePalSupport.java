package org.litepal.crud;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.crud.async.AsyncExecutor;

import java.util.List;

/**
 * Stand-in for LitePal's base of stored beans: save, save-or-update by conditions and delete of
 * this bean's row. The row id is baseObjId; a bean is saved once it has one.
 */
public class LitePalSupport {

    transient long baseObjId;

    /** Inserts the bean, or updates its row if it is already saved; false if SQLite refused it. */
    public boolean save() {
        try {
            DataHandler.save(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public AsyncExecutor<Boolean> saveAsync() {
        return new AsyncExecutor<>(this::save);
    }

    /**
     * conditions[0] is a where clause with ? placeholders, the rest its values. With no matching
     * row the bean is saved as a new one; otherwise every matching row takes this bean's values.
     * With no conditions it is a plain save().
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        List<? extends LitePalSupport> found = LitePal.where(conditions).find(getClass());
        if (found.isEmpty()) {
            return save();
        }
        SQLiteDatabase db = DataHandler.database();
        db.beginTransaction();
        try {
            for (LitePalSupport row : found) {
                baseObjId = row.baseObjId;
                DataHandler.save(this);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes this bean's row; afterwards the bean counts as unsaved. Returns the rows deleted. */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = DataHandler.delete(this);
        baseObjId = 0;
        return rows;
    }
}
