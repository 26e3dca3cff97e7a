// Stand-in for LitePal (org.litepal): own small replacement keeping model rows in the app's SQLite database.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class of a stored model. Its stored fields (see LitePalDatabase.columns) are one row of the
 * table named after the class; a saved object remembers its row id, so saving it again updates that
 * row until clearSavedState. Values always travel as bound arguments.
 */
public class DataSupport {
    private static final String TAG = "LitePal";

    /**
     * Row id of this object, 0 while it is not saved.
     */
    private long baseObjId;

    /**
     * Inserts the object, or updates its row if it is saved. false when the database refused it,
     * or when the row of a saved object no longer exists.
     */
    public synchronized boolean save() {
        Class<?> modelClass = getClass();
        try {
            SQLiteDatabase db = LitePalDatabase.forModel(modelClass);
            ContentValues values = new ContentValues();
            for (Field field : LitePalDatabase.columns(modelClass)) {
                putValue(values, field.getName(), field.get(this));
            }
            String table = LitePalDatabase.tableName(modelClass);
            if (baseObjId > 0) {
                return db.update(table, values, LitePalDatabase.ID + " = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insert(table, null, values);
            if (id == -1) {
                return false;
            }
            setRowId(this, id);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "save " + modelClass.getSimpleName() + " failed", e);
            return false;
        }
    }

    /**
     * Deletes this object's row and forgets its id. The number of rows deleted: 0 if not saved.
     */
    public synchronized int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        SQLiteDatabase db = LitePalDatabase.forModel(getClass());
        int rows = db.delete(LitePalDatabase.tableName(getClass()), LitePalDatabase.ID + " = ?",
                new String[]{String.valueOf(baseObjId)});
        clearSavedState();
        return rows;
    }

    /**
     * Makes the object unsaved, so that the next save inserts a new row.
     */
    public void clearSavedState() {
        baseObjId = 0;
    }

    public static <T> T findLast(Class<T> modelClass) {
        return findLast(modelClass, false);
    }

    /**
     * The row with the highest id, or null for an empty table. This stand-in keeps no associated
     * models, so isEager changes nothing.
     */
    public static <T> T findLast(Class<T> modelClass, boolean isEager) {
        SQLiteDatabase db = LitePalDatabase.forModel(modelClass);
        Cursor cursor = db.query(LitePalDatabase.tableName(modelClass), null, null, null, null, null,
                LitePalDatabase.ID + " desc", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return fromRow(modelClass, cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Every row, in id order.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = LitePalDatabase.forModel(modelClass);
        Cursor cursor = db.query(LitePalDatabase.tableName(modelClass), null, null, null, null, null,
                LitePalDatabase.ID + " asc");
        List<T> models = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                models.add(fromRow(modelClass, cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * Deletes the rows matching conditions: a where clause with ? placeholders followed by their
     * values, e.g. deleteAll(Message.class, "uid = ? and showed = ?", "7", "1"). With no conditions
     * every row goes. Returns the number of rows deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            if (conditions.length > 1) {
                args = Arrays.copyOfRange(conditions, 1, conditions.length);
            }
        }
        SQLiteDatabase db = LitePalDatabase.forModel(modelClass);
        return db.delete(LitePalDatabase.tableName(modelClass), where, args);
    }

    private static <T> T fromRow(Class<T> modelClass, Cursor cursor) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            List<Field> fields = LitePalDatabase.columns(modelClass);
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                if (index >= 0) {
                    readValue(model, field, cursor, index);
                }
            }
            setRowId(model, cursor.getLong(cursor.getColumnIndexOrThrow(LitePalDatabase.ID)));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LitePal: cannot build " + modelClass.getName(), e);
        }
    }

    private static void setRowId(Object model, long id) throws IllegalAccessException {
        if (model instanceof DataSupport) {
            ((DataSupport) model).baseObjId = id;
        }
        Field idField = LitePalDatabase.idField(model.getClass());
        if (idField != null) {
            Class<?> type = idField.getType();
            if (type == int.class || type == Integer.class) {
                idField.set(model, (int) id);
            } else {
                idField.set(model, id);
            }
        }
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Character) {
            values.put(column, value.toString());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static void readValue(Object model, Field field, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(model, null);
            }
            return;
        }
        if (type == String.class) {
            field.set(model, cursor.getString(index));
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            if (s != null && !s.isEmpty()) {
                field.set(model, s.charAt(0));
            }
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(model, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(model, (byte) cursor.getInt(index));
        } else if (type == float.class || type == Float.class) {
            field.set(model, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(model, cursor.getDouble(index));
        }
    }
}
