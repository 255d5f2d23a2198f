/*
 * Manages the temporary table whose schema is tempId, an autoincrement integer primary key, plus
 * _id, a non-null integer. Each override only delegates to CommonEntryDao.
 */
package com.galvevik.jp.exam_model;

import android.content.ContentValues;
import android.content.Context;

public class TempTableService extends CommonEntryDao {

    @Override
    public boolean checkTableExist(Context context, String tableName) {
        return super.checkTableExist(context, tableName);
    }

    /**
     * QuestionController.initTable fills tempId explicitly from 1 instead of relying on
     * autoincrement.
     */
    public void createTable(Context context, String tableName) {
        super.createTable(context, tableName, "tempId  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,_id  INTEGER NOT NULL");
    }

    @Override
    public void dropTable(Context context, String tableName) {
        super.dropTable(context, tableName);
    }

    @Override
    public boolean add(Context context, String tableName, ContentValues values) {
        return super.add(context, tableName, values);
    }
}
