package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for LitePal's storage engine: one SQLite database, one table per bean class made on
 * first use from the bean's fields, and the moves between beans and rows. As in LitePal, a field
 * named "id" (or "_id") is no column of its own: it is the auto "id" primary key, written back
 * into the bean when the row is inserted and read from it when the row is found.
 */
public final class DataHandler {

    private static final String DB_NAME = "jtchat.db";

    private static Context context;
    private static SQLiteDatabase database;
    private static final Map<Class<?>, Model> MODELS = new HashMap<>();

    /** Table name, stored fields and id field of one bean class. */
    static final class Model {
        String table;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byColumn = new HashMap<>();
        Field idField;
    }

    private DataHandler() {
    }

    /** Binds the database to this context's app; another app's context opens its own database. */
    public static synchronized void init(Context ctx) {
        if (context != ctx && database != null) {
            database.close();
            database = null;
            MODELS.clear();
        }
        context = ctx;
    }

    public static synchronized SQLiteDatabase database() {
        if (database == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }

    /** The model of the class, creating its table the first time. */
    static synchronized Model model(Class<?> modelClass) {
        Model model = MODELS.get(modelClass);
        if (model != null) {
            return model;
        }
        model = new Model();
        model.table = modelClass.getSimpleName().toLowerCase(Locale.ROOT);
        // A table that already exists is left as it is, so a field added to a bean later gets no
        // column here; LitePal adds such columns when the database version in litepal.xml is
        // raised.
        StringBuilder sql = new StringBuilder("create table if not exists ").append(model.table)
                .append(" (id integer primary key autoincrement");
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Column column = field.getAnnotation(Column.class);
                String type = columnType(field.getType());
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || type == null
                        || (column != null && column.ignore()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                String name = field.getName().toLowerCase(Locale.ROOT);
                if (name.equals("id") || name.equals("_id")) {
                    if (model.idField == null) {
                        model.idField = field;
                    }
                    continue;
                }
                if (model.byColumn.containsKey(name)) {
                    continue;
                }
                model.fields.add(field);
                model.byColumn.put(name, field);
                sql.append(", \"").append(name).append("\" ").append(type);
                if (column != null) {
                    if (!column.nullable()) {
                        sql.append(" not null");
                    }
                    if (column.unique()) {
                        sql.append(" unique");
                    }
                    if (!column.defaultValue().isEmpty()) {
                        sql.append(" default ").append(DatabaseUtils.sqlEscapeString(column.defaultValue()));
                    }
                }
            }
        }
        database().execSQL(sql.append(")").toString());
        MODELS.put(modelClass, model);
        return model;
    }

    public static String table(Class<?> modelClass) {
        return model(modelClass).table;
    }

    /**
     * Fields of any other type, such as short or Date, get no column in this stub; LitePal stores
     * those too.
     */
    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == String.class) {
            return "text";
        }
        return null;
    }

    /** conditions[0] is the where clause, the rest its bound values; none means every row. */
    public static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    public static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** Inserts the bean, or updates its row when it is already saved. */
    static void save(LitePalSupport bean) throws ReflectiveOperationException {
        Model model = model(bean.getClass());
        ContentValues values = new ContentValues();
        for (Field field : model.fields) {
            Object value = field.get(bean);
            String name = field.getName().toLowerCase(Locale.ROOT);
            // As in LitePal, a null field is left out, so the column keeps its default.
            if (value == null) {
                continue;
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value);
            } else if (value instanceof Float) {
                values.put(name, (Float) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else {
                values.put(name, (String) value);
            }
        }
        if (bean.baseObjId > 0) {
            database().update(model.table, values, "id = ?", new String[]{String.valueOf(bean.baseObjId)});
        } else {
            long id = database().insertOrThrow(model.table, null, values);
            bean.baseObjId = id;
            setId(model, bean, id);
        }
    }

    static int delete(LitePalSupport bean) {
        return database().delete(model(bean.getClass()).table, "id = ?", new String[]{String.valueOf(bean.baseObjId)});
    }

    private static void setId(Model model, Object bean, long id) throws IllegalAccessException {
        if (model.idField == null) {
            return;
        }
        Class<?> type = model.idField.getType();
        if (type == int.class || type == Integer.class) {
            model.idField.set(bean, (int) id);
        } else if (type == long.class || type == Long.class) {
            model.idField.set(bean, id);
        }
    }

    /** Rows of the class's table as beans; null columns and limit mean all. */
    public static <T> List<T> find(Class<T> modelClass, String[] columns, String[] conditions, String orderBy, String limit) {
        Model model = model(modelClass);
        if (columns != null) {
            columns = Arrays.copyOf(columns, columns.length + 1);
            columns[columns.length - 1] = "id";
        }
        List<T> list = new ArrayList<>();
        try (Cursor cursor = database().query(model.table, columns, whereClause(conditions), whereArgs(conditions),
                null, null, orderBy, limit)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T bean = constructor.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (cursor.isNull(i)) {
                        continue;
                    }
                    String name = cursor.getColumnName(i).toLowerCase(Locale.ROOT);
                    if (name.equals("id")) {
                        ((LitePalSupport) bean).baseObjId = cursor.getLong(i);
                        setId(model, bean, cursor.getLong(i));
                        continue;
                    }
                    Field field = model.byColumn.get(name);
                    if (field == null) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) {
                        field.set(bean, cursor.getInt(i));
                    } else if (type == long.class || type == Long.class) {
                        field.set(bean, cursor.getLong(i));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(bean, cursor.getInt(i) != 0);
                    } else if (type == float.class || type == Float.class) {
                        field.set(bean, cursor.getFloat(i));
                    } else if (type == double.class || type == Double.class) {
                        field.set(bean, cursor.getDouble(i));
                    } else {
                        field.set(bean, cursor.getString(i));
                    }
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
        return list;
    }
}
