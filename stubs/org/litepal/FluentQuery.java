package org.litepal;

import android.database.DatabaseUtils;

import org.litepal.crud.DataHandler;
import org.litepal.crud.async.AsyncExecutor;

import java.util.List;

/**
 * Stand-in for LitePal's chained query: columns, where conditions, order, limit and offset, then
 * find, findFirst or count on a bean class.
 */
public class FluentQuery {

    String[] columns;
    String[] conditions;
    String orderBy;
    String limit;
    String offset;

    FluentQuery() {
    }

    public FluentQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public FluentQuery offset(int value) {
        offset = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, limit);
    }

    private <T> List<T> find(Class<T> modelClass, String count) {
        String limitClause = count == null ? null : offset == null ? count : offset + "," + count;
        return DataHandler.find(modelClass, columns, conditions, orderBy, limitClause);
    }

    public <T> AsyncExecutor<List<T>> findAsync(Class<T> modelClass) {
        return new AsyncExecutor<>(() -> find(modelClass));
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = find(modelClass, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(DataHandler.database(), DataHandler.table(modelClass),
                DataHandler.whereClause(conditions), DataHandler.whereArgs(conditions));
    }
}
