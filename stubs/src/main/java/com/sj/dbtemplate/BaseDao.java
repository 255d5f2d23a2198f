// Stand-in for the dbtemplate library (com.sj.dbtemplate), which can't be had: a SQLite query
// template. Each query reads from the database that getDatabase gives (closed again afterwards).
// columns is a comma-separated list (null for all); where, groupBy, having, orderBy and limit are
// the clauses without their keywords (null to leave one out). Rows come back as maps from column
// name to value: INTEGER as Integer (Long when it doesn't fit), REAL as Double, TEXT as String,
// BLOB as byte[], NULL as null.
package com.sj.dbtemplate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseDao {

    /** The database file that the default getDatabase opens. */
    protected static final String DB_NAME = "data.db";

    /**
     * The database the queries run on: the app's existing data.db, read-write. A subclass that
     * must prepare the file first (such as copying it from the assets) overrides this.
     */
    protected SQLiteDatabase getDatabase(Context context) {
        return SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    protected ArrayList<Map<String, Object>> getMapList(Context context, String tableName, String columns,
                                                        boolean distinct, String where, String groupBy,
                                                        String having, String orderBy) {
        return queryMaps(context, tableName, columns, distinct, where, groupBy, having, orderBy, null);
    }

    /** The first row, or null when there is none. */
    protected Map<String, Object> getMap(Context context, String tableName, String columns, boolean distinct,
                                         String where, String groupBy, String having, String orderBy) {
        ArrayList<Map<String, Object>> rows =
                queryMaps(context, tableName, columns, distinct, where, groupBy, having, orderBy, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    protected ArrayList<Integer> getIntegerList(Context context, String tableName, String columns, boolean distinct,
                                                String where, String groupBy, String having, String orderBy,
                                                String limit) {
        ArrayList<Integer> list = new ArrayList<>();
        for (Object value : queryFirstColumn(context, tableName, columns, distinct, where, groupBy, having, orderBy, limit)) {
            list.add(value == null ? null : ((Number) value).intValue());
        }
        return list;
    }

    protected ArrayList<Float> getFloatList(Context context, String tableName, String columns, boolean distinct,
                                            String where, String groupBy, String having, String orderBy,
                                            String limit) {
        ArrayList<Float> list = new ArrayList<>();
        for (Object value : queryFirstColumn(context, tableName, columns, distinct, where, groupBy, having, orderBy, limit)) {
            list.add(value == null ? null : ((Number) value).floatValue());
        }
        return list;
    }

    protected ArrayList<String> getStringList(Context context, String tableName, String columns, boolean distinct,
                                              String where, String groupBy, String having, String orderBy,
                                              String limit) {
        ArrayList<String> list = new ArrayList<>();
        for (Object value : queryFirstColumn(context, tableName, columns, distinct, where, groupBy, having, orderBy, limit)) {
            list.add(value == null ? null : value instanceof byte[] ? new String((byte[]) value) : value.toString());
        }
        return list;
    }

    protected ArrayList<byte[]> getBlobList(Context context, String tableName, String columns, boolean distinct,
                                            String where, String groupBy, String having, String orderBy,
                                            String limit) {
        ArrayList<byte[]> list = new ArrayList<>();
        for (Object value : queryFirstColumn(context, tableName, columns, distinct, where, groupBy, having, orderBy, limit)) {
            list.add(value == null ? null : value instanceof byte[] ? (byte[]) value : value.toString().getBytes());
        }
        return list;
    }

    private ArrayList<Object> queryFirstColumn(Context context, String tableName, String columns, boolean distinct,
                                               String where, String groupBy, String having, String orderBy,
                                               String limit) {
        ArrayList<Object> values = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        try {
            Cursor cursor = db.query(distinct, tableName, split(columns), where, null, groupBy, having, orderBy, limit);
            try {
                while (cursor.moveToNext()) {
                    values.add(value(cursor, 0));
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return values;
    }

    private ArrayList<Map<String, Object>> queryMaps(Context context, String tableName, String columns,
                                                     boolean distinct, String where, String groupBy,
                                                     String having, String orderBy, String limit) {
        ArrayList<Map<String, Object>> rows = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        try {
            Cursor cursor = db.query(distinct, tableName, split(columns), where, null, groupBy, having, orderBy, limit);
            try {
                String[] names = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 0; i < names.length; i++) {
                        row.put(names[i], value(cursor, i));
                    }
                    rows.add(row);
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return rows;
    }

    private static String[] split(String columns) {
        if (columns == null || columns.trim().isEmpty()) {
            return null;
        }
        String[] parts = columns.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    private static Object value(Cursor cursor, int i) {
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_INTEGER:
                long l = cursor.getLong(i);
                return l == (int) l ? (Object) (int) l : (Object) l;
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(i);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(i);
            default:
                return cursor.getString(i);
        }
    }
}
