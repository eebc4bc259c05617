package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.DataHandler;
import org.litepal.crud.LitePalSupport;
import org.litepal.crud.async.AsyncExecutor;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for LitePal, a small ORM over Android's SQLite: initialize once with a context, then
 * query, update and delete the rows of a bean class. Conditions are LitePal's: conditions[0] is
 * the where clause with ? placeholders, the rest are its values; no conditions means every row.
 */
public class LitePal {

    /** Opens (lazily) the app's database, jtchat.db, with this context. */
    public static void initialize(Context context) {
        DataHandler.init(context);
    }

    public static FluentQuery where(String... conditions) {
        FluentQuery query = new FluentQuery();
        query.conditions = conditions;
        return query;
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static int count(Class<?> modelClass) {
        return new FluentQuery().count(modelClass);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    /** Saves each bean (insert or update) in one transaction; false, and nothing kept, on a failure. */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        SQLiteDatabase db = DataHandler.database();
        db.beginTransaction();
        try {
            for (T bean : collection) {
                if (!bean.save()) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return DataHandler.database().update(DataHandler.table(modelClass), values,
                DataHandler.whereClause(conditions), DataHandler.whereArgs(conditions));
    }

    public static AsyncExecutor<Integer> updateAllAsync(Class<?> modelClass, ContentValues values, String... conditions) {
        return new AsyncExecutor<>(() -> updateAll(modelClass, values, conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return DataHandler.database().delete(DataHandler.table(modelClass),
                DataHandler.whereClause(conditions), DataHandler.whereArgs(conditions));
    }

    public static AsyncExecutor<Integer> deleteAllAsync(Class<?> modelClass, String... conditions) {
        return new AsyncExecutor<>(() -> deleteAll(modelClass, conditions));
    }
}
