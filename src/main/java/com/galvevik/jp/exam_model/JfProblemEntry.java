/*
 * One serializable question row. getContentValuesByEntry turns it into ContentValues keyed by the
 * column names that the services' where strings use, such as q_id, unit, type, car_type, errorflag
 * and collectflag.
 */
package com.galvevik.jp.exam_model;

import android.content.ContentValues;

import java.io.Serializable;

public class JfProblemEntry implements Serializable {

    private int q_id;
    private String question;
    private String a;
    private String b;
    private String c;
    private String d;
    private int ta;
    /**
     * Raw bytes, written into ContentValues as a blob.
     */
    private byte[] imageurl;
    private int subject_type;
    private int car_type;
    private int type;
    private int score;
    private int unit;
    private int unit_id;
    private String bestanswer;
    /**
     * JfProblemService sets this to 1 to put a question in the wrong book and to 0 to take it out.
     */
    private int errorflag;
    private int collectflag;   // 0：未收藏1：收藏

    public JfProblemEntry(int q_id, String question, String a, String b, String c, String d, int ta, byte[] imageurl, int subject_type, int car_type, int type, int score, int unit, int unit_id, String bestanswer, int errorflag, int collectflag) {
        this.q_id = q_id;
        this.question = question;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.ta = ta;
        this.imageurl = imageurl;
        this.subject_type = subject_type;
        this.car_type = car_type;
        this.type = type;
        this.score = score;
        this.unit = unit;
        this.unit_id = unit_id;
        this.bestanswer = bestanswer;
        this.errorflag = errorflag;
        this.collectflag = collectflag;
    }


    /**
     * Puts every field, including the two flags and q_id, so the result can serve as a complete
     * row for an insert.
     */
    public ContentValues getContentValuesByEntry(){
        ContentValues values = new ContentValues();
        values.put("q_id", q_id);
        values.put("question", question);
        values.put("a", a);
        values.put("b", b);
        values.put("c", c);
        values.put("d", d);
        values.put("ta", ta);
        values.put("imageurl", imageurl);
        values.put("subject_type", subject_type);
        values.put("car_type", car_type);
        values.put("type", type);
        values.put("score", score);
        values.put("unit", unit);
        values.put("unit_id", unit_id);
        values.put("bestanswer", bestanswer);
        values.put("errorflag", errorflag);
        values.put("collectflag", collectflag);
        return values;
    }

}
