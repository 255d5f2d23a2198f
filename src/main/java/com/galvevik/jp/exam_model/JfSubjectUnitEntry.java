/*
 * A serializable chapter record. Only title is set by the shown constructors, and only title is
 * written to ContentValues.
 */
package com.galvevik.jp.exam_model;

import android.content.ContentValues;

import java.io.Serializable;

public class JfSubjectUnitEntry implements Serializable{
    private int id;
    private int subject_type;
    private int car_type;
    private int unit;//节号 用来标记章节
    private String title = "";

    public JfSubjectUnitEntry(String title) {
        this.title = title;
    }

    public JfSubjectUnitEntry() {

    }

    public ContentValues  getContentValuesByEntry(){
        ContentValues values = new ContentValues();
        values.put("title", title);
        return values;
    }
}
