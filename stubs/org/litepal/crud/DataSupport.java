// Stands in for LitePal 1.x org.litepal.crud.DataSupport: a small ORM over one SQLite database
// ("litepal.db"), one table per model class made lazily from its simple fields, with an auto "id"
// key; booleans are kept as the text "true"/"false". Written from the app's callers.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataSupport {

    private long baseObjId;

    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private static final Map<Class<?>, List<Field>> tables = new HashMap<>();

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String order) {
        return new ClusterQuery().order(order);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, "id", null);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        columns(modelClass);
        return database().delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        columns(modelClass);
        StringBuilder sql = new StringBuilder("UPDATE ").append(modelClass.getSimpleName()).append(" SET ");
        List<Object> binds = new ArrayList<>();
        for (String key : values.keySet()) {
            sql.append(binds.isEmpty() ? "" : ", ").append('"').append(key).append("\" = ?");
            binds.add(values.get(key));
        }
        if (clause(conditions) != null) {
            sql.append(" WHERE ").append(clause(conditions));
            binds.addAll(Arrays.asList((Object[]) args(conditions)));
        }
        return (int) execute(sql.toString(), binds, false);
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean save() {
        try {
            String table = getClass().getSimpleName();
            List<Field> fields = columns(getClass());
            List<Object> binds = new ArrayList<>();
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (Field f : fields) {
                names.append(names.length() == 0 ? "" : ", ").append('"').append(f.getName()).append('"');
                marks.append(marks.length() == 0 ? "?" : ", ?");
                binds.add(f.get(this));
            }
            if (baseObjId > 0) {
                binds.add(0, baseObjId);
                names.insert(0, "id, ");
                marks.insert(0, "?, ");
            }
            String sql = "INSERT OR REPLACE INTO " + table + " (" + names + ") VALUES (" + marks + ")";
            baseObjId = execute(sql, binds, true);
            return baseObjId > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int count = deleteAll(getClass(), "id = ?", String.valueOf(baseObjId));
        baseObjId = 0;
        return count;
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String order, String limit) {
        List<Field> fields = columns(modelClass);
        List<T> list = new ArrayList<>();
        Cursor cursor = database().query(modelClass.getSimpleName(), null, clause(conditions), args(conditions), null, null, order, limit);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !cursor.isNull(i)) {
                        f.set(model, read(cursor, i, f.getType()));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    static int count(Class<?> modelClass, String[] conditions) {
        columns(modelClass);
        String where = clause(conditions) == null ? "" : " WHERE " + clause(conditions);
        return (int) DatabaseUtils.longForQuery(database(), "SELECT COUNT(*) FROM " + modelClass.getSimpleName() + where, args(conditions));
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static long execute(String sql, List<Object> binds, boolean insert) {
        SQLiteStatement statement = database().compileStatement(sql);
        try {
            bind(statement, binds);
            return insert ? statement.executeInsert() : statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, List<Object> binds) {
        for (int i = 0; i < binds.size(); i++) {
            Object v = binds.get(i);
            // Every Number binds as a long, so a Float or Double loses its fraction. A Boolean
            // binds as the text true or false, not the 1 or 0 that SQLite and LitePal store.
            if (v == null) {
                statement.bindNull(i + 1);
            } else if (v instanceof Number) {
                statement.bindLong(i + 1, ((Number) v).longValue());
            } else {
                statement.bindString(i + 1, String.valueOf(v));
            }
        }
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == int.class) return cursor.getInt(i);
        if (type == long.class) return cursor.getLong(i);
        if (type == boolean.class) return "true".equals(cursor.getString(i));
        return cursor.getString(i);
    }

    public static synchronized SQLiteDatabase database() {
        Context context = LitePalApplication.getContext();
        if (helper == null || helperContext != context) {
            // The version is fixed at 1 and both callbacks are empty, so no tables are made here,
            // while LitePal builds and upgrades tables from the classes and version in
            // litepal.xml.
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            helperContext = context;
            tables.clear();
        }
        return helper.getWritableDatabase();
    }

    /** The model's stored fields; creates or widens its table on first use. */
    private static synchronized List<Field> columns(Class<?> modelClass) {
        SQLiteDatabase db = database();
        List<Field> fields = tables.get(modelClass);
        if (fields != null) {
            return fields;
        }
        fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // A field named id is never stored or filled here, while LitePal sets a model's id
                // field after save and query.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
                        && !f.getName().equalsIgnoreCase("id") && type(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        String table = modelClass.getSimpleName();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
        }
        cursor.close();
        for (Field f : fields) {
            if (!existing.contains(f.getName().toLowerCase())) {
                // Columns are only ever added, never dropped or retyped, while LitePal's upgrade
                // removes the columns of deleted fields.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + f.getName() + "\" " + type(f.getType()));
            }
        }
        tables.put(modelClass, fields);
        return fields;
    }

    /** The column type of the field types the models use; null for fields that are not stored. */
    private static String type(Class<?> t) {
        // Fields of other types, such as float, double or Date, are skipped here and stay unset
        // after a query, though LitePal stores them.
        if (t == int.class || t == long.class) return "INTEGER";
        return t == String.class || t == boolean.class ? "TEXT" : null;
    }
}
