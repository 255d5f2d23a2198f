/*
 * Wraps a question-bank service and a temporary-table service that share one Context, and forwards
 * question-list queries and flag updates to them. It also holds per-session state: mode, subject,
 * whether answers are shown, and right and wrong tallies. createTable builds a temporary table and
 * then fills it through initTable with one row per question in list order. The tallies only ever
 * increase. The services exist only on instances made by the three-argument constructor.
 */
package com.galvevik.jp.exam;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.galvevik.jp.exam_model.JfProblemService;
import com.galvevik.jp.exam_model.TempTableService;

import java.util.ArrayList;
import java.util.Map;

public class QuestionController {

    public final static int TYPE_Judge = 1;
    public final static int TYPE_CHOICE = 2;
    public final static int TYPE_RW = 3;

    /**
     * Values meant for mode; the constructor stores whatever it is given without checking it
     * against these.
     */
    public final static int MODE_SEQUENCE = 1;//顺序
    public final static int MODE_RANDOM = 2;//随机
    public final static int MODE_CHAPTER = 3;
    public final static int MODE_TEST = 4;
    public final static int MODE_WRONG = 5;
    public final static int MODE_COLLECT = 6;

    private Context context;

    private int mode;
    private int subClass;
    private boolean answerShow;

    private JfProblemService questionBankService;
    private TempTableService tempTableService;

    private int wrongCount;
    private int rightCount;

    /**
     * Leaves context and both services unset, so only the plain getters and setters work on such
     * an instance.
     */
    public QuestionController() {
    }

    public QuestionController(Context context, int mode, int subject) {
        questionBankService = new JfProblemService();
        tempTableService = new TempTableService();
        this.context = context;
        this.mode = mode;
        this.subClass = subject;
    }

    public Context getContext() {
        return context;
    }

    public int getMode() {
        return mode;
    }


    public ArrayList<Map<String, Object>> sequentialSearch() {
        return questionBankService.sequentialSearch(this.context);
    }

    public ArrayList<Map<String, Object>> randomSearch() {
        return questionBankService.randomSearch(this.context);
    }

    public ArrayList<Map<String, Object>> zhangjieSearch() {
        return questionBankService.zhangjieSearch(this.context);
    }


    public ArrayList<Map<String, Object>> errorBookSearch() {

        return questionBankService.errorBookSearch(this.context);
    }

    public ArrayList<Map<String, Object>> collectedSearch() {

        return questionBankService.collectedSearch(this.context);
    }

    public boolean checkTableExist(String tableName) {

        return this.tempTableService.checkTableExist(this.context, tableName);
    }


    public void dropTable(String tableName) {
        this.tempTableService.dropTable(this.context, tableName);
    }

    /**
     * The table has to exist before initTable inserts into it, which is why creation comes first.
     */
    public void createTable(String tableName, ArrayList<Map<String, Object>> list) {
        this.tempTableService.createTable(this.context, tableName);
        this.initTable(tableName, list);
    }

    /**
     * The same ContentValues is reused on every pass, and both keys are overwritten each time, so
     * each insert carries only the current row. tempId counts from 1 in list order: a list whose
     * _id values are "42" then "7" gives rows (1, 42) and (2, 7). Each _id must be a String
     * holding an integer, or the cast or Integer.valueOf throws.
     */
    protected void initTable(String tableName, ArrayList<Map<String, Object>> list) {
        ContentValues values = new ContentValues();
        int index = 1;
        for (Map<String, Object> map : list) {
            values.put("tempId", index);
            values.put("_id", Integer.valueOf((String) map.get("_id")));
            this.tempTableService.add(this.context, tableName, values);
            ++index;
        }

    }

    /**
     * i is the question's q_id, not its position in a list.
     */
    public int getCollectedFlag(int i) {
        return questionBankService.getCollectedFlag(this.context, i);
    }

    public boolean isAnswerShow() {
        return answerShow;
    }

    public void setAnswerShow(boolean answerShow) {
        this.answerShow = answerShow;
    }

    public void setCollectedFlag(int i) {
        questionBankService.setCollectedFlag(this.context, i);
    }

    public void resetCollectedFlag(int i) {
        questionBankService.resetCollectedFlag(this.context, i);
    }

    public void setInWrongFlag(int i) {
        questionBankService.setInWrongFlag(this.context, i);
    }

    public void resetInWrongFlag(int i) {
        questionBankService.resetInWrongFlag(this.context, i);
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public int getRightCount() {
        return rightCount;
    }

    /**
     * Increments the tally and logs it at error level. Nothing shown ever resets it.
     */
    public void countWrong() {
        ++wrongCount;
        Log.e("wrongCount", wrongCount + "==");
    }

    public void countRight() {
        ++rightCount;
        Log.e("rightCount", "=" + rightCount);
    }
}
