package com.galvevik.jp.exam_model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvevik.jp.util.DBUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base of the table services. Each service works on the data.db table named after it, without the
 * "Service" ending (JfProblemService on JfProblem). The database is opened through DBUtil, so the
 * bundled data.db is in place before anything opens the file.
 */
public class CommonEntryDao extends SimplifyDao {

    private final String tableName = getClass().getSimpleName().replace("Service", "");

    @Override
    protected SQLiteDatabase getDatabase(Context context) {
        return new DBUtil(context).openDatabase();
    }

    /**
     * Every column of the rows that match; INTEGER columns come back as Integer.
     */
    public ArrayList<Map<String, Object>> getEntryList(Context context, String condition) {
        return getMapList(context, tableName, null, false, condition, null, null, null);
    }

    /**
     * The first row that matches, or null.
     */
    public Map<String, Object> getEntry(Context context, String condition) {
        return getMap(context, tableName, null, false, condition, null, null, null);
    }

    public void update(Context context, ContentValues values, String condition) {
        SQLiteDatabase db = getDatabase(context);
        db.update(tableName, values, condition, null);
        db.close();
    }

    public boolean delete(Context context, String condition) {
        SQLiteDatabase db = getDatabase(context);
        int count = db.delete(tableName, condition, null);
        db.close();
        return count > 0;
    }

    public boolean checkTableExist(Context context, String tableName) {
        SQLiteDatabase db = getDatabase(context);
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{tableName});
        boolean exist = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        db.close();
        return exist;
    }

    public void createTable(Context context, String tableName, String columns) {
        SQLiteDatabase db = getDatabase(context);
        db.execSQL("create table if not exists " + tableName + "(" + columns + ")");
        db.close();
    }

    public void dropTable(Context context, String tableName) {
        SQLiteDatabase db = getDatabase(context);
        db.execSQL("drop table if exists " + tableName);
        db.close();
    }

    public boolean add(Context context, String tableName, ContentValues values) {
        SQLiteDatabase db = getDatabase(context);
        long id = db.insert(tableName, null, values);
        db.close();
        return id != -1;
    }
}
