// Stand-in for LitePal (org.litepal): own small replacement keeping model rows in the app's SQLite database.
package org.litepal.crud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The database behind DataSupport: the file named by dbname in assets/litepal.xml ("litepal.db"
 * without one) in the application's databases folder. Each model class has a table of its simple
 * name with an "id" primary key and one column per stored field; the table is created, or given
 * the columns it lacks, the first time the class is used.
 */
final class LitePalDatabase {
    private static final String TAG = "LitePal";
    static final String ID = "id";

    private static Context openedFor;
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> readyTables = new HashSet<>();
    private static final Map<Class<?>, List<Field>> columnsByClass = new HashMap<>();

    private LitePalDatabase() {
    }

    /**
     * The database with the model's table in place.
     */
    static synchronized SQLiteDatabase forModel(Class<?> modelClass) {
        Context app = currentApplication();
        if (helper == null || openedFor != app) {
            if (helper != null) {
                helper.close();
            }
            openedFor = app;
            readyTables.clear();
            helper = new SQLiteOpenHelper(app, databaseName(app), null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are made per class on first use.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!readyTables.contains(modelClass)) {
            prepareTable(db, modelClass);
            readyTables.add(modelClass);
        }
        return db;
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /**
     * Stored fields of the model and its superclasses below DataSupport: primitives, their boxes
     * and String; static, transient and @Column(ignore = true) fields are left out. A field named
     * id holds the row id rather than a column of its own.
     */
    static synchronized List<Field> columns(Class<?> modelClass) {
        List<Field> fields = columnsByClass.get(modelClass);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    Column column = field.getAnnotation(Column.class);
                    if (column != null && column.ignore()) {
                        continue;
                    }
                    if (sqlType(field.getType()) == null || isIdField(field)) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            columnsByClass.put(modelClass, fields);
        }
        return fields;
    }

    /**
     * The model's own long or int field named id, which LitePal fills with the row id.
     */
    static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && isIdField(field)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static boolean isIdField(Field field) {
        Class<?> type = field.getType();
        return ID.equalsIgnoreCase(field.getName())
                && (type == long.class || type == Long.class || type == int.class || type == Integer.class);
    }

    static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "text";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "integer";
        }
        return null;
    }

    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static void prepareTable(SQLiteDatabase db, Class<?> modelClass) {
        String table = quote(tableName(modelClass));
        List<Field> fields = columns(modelClass);
        StringBuilder create = new StringBuilder("create table if not exists ").append(table)
                .append(" (").append(ID).append(" integer primary key autoincrement");
        for (Field field : fields) {
            create.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
        }
        db.execSQL(create.append(')').toString());

        // A table made by an older model class gets the columns added since.
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        } finally {
            cursor.close();
        }
        for (Field field : fields) {
            if (!existing.contains(field.getName().toLowerCase(Locale.ROOT))) {
                db.execSQL("alter table " + table + " add column " + quote(field.getName()) + ' ' + sqlType(field.getType()));
            }
        }
    }

    private static String databaseName(Context context) {
        String name = null;
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "dbname".equalsIgnoreCase(parser.getName())) {
                        name = parser.getAttributeValue(null, "value");
                        break;
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "no usable assets/litepal.xml, using litepal.db: " + e);
        }
        if (name == null || name.trim().isEmpty()) {
            name = "litepal";
        }
        name = name.trim();
        return name.endsWith(".db") ? name : name + ".db";
    }

    /**
     * LitePal is not initialised by the app, so the running application is asked for.
     */
    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (Exception e) {
            throw new IllegalStateException("LitePal: no application context", e);
        }
        throw new IllegalStateException("LitePal: no application context");
    }
}
