/*
 * Queries and updates the question table through CommonEntryDao using hand-built SQL where
 * strings. The two shuffled searches and the wrong-book and collected searches each replace
 * examMap with a map from 1-based position to q_id, in the order of the returned list. getExamMap
 * returns the map from whichever of these ran last, and null if none has run. The flag setters
 * update a single row by q_id.
 */
package com.galvevik.jp.exam_model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class JfProblemService extends CommonEntryDao {

    /**
     * zhangjieSearch does not rebuild this, so after it the map still describes the previous
     * search.
     */
    private HashMap<Integer, Integer> examMap;


    /**
     * The chapter comes from the "unit" preference in "userInfo" and defaults to 0 when it is
     * missing.
     */
    public ArrayList<Map<String, Object>> zhangjieSearch(Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        int zhangjieid = sp.getInt("unit", 0);
        String condition = "unit=" + zhangjieid;
        return super.getEntryList(context, condition);
    }

    /**
     * Despite the name, this returns rows in random order. Each pass picks a random index among
     * the rows left and moves that row to the result. With rows [A, B, C], nextInt(3)=1 takes B as
     * position 1, then nextInt(2) chooses between A and C. Each row appears exactly once, and an
     * empty query gives an empty list and an empty map. q_id must be an Integer for the unboxing
     * cast.
     */
    public ArrayList<Map<String, Object>> sequentialSearch(Context context) {
        examMap = new HashMap<Integer, Integer>();
        String condition = "type<=3 and  car_type=1";
        ArrayList<Map<String, Object>> randomList = super.getEntryList(context, condition);
        ArrayList<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
        Random random = new Random();
        int i = randomList.size();
        int index = 1;
        while (i > 0) {
            int tmp = random.nextInt(i);
            int id = (int) (randomList.get(tmp).get("q_id"));
            examMap.put(index, id);
            retList.add(randomList.get(tmp));
            // Removing the picked row keeps it from being chosen again and shrinks the range of
            // nextInt.
            randomList.remove(tmp);
            i = randomList.size();
            ++index;
        }

        return retList;
    }


    /**
     * The same shuffle as sequentialSearch, but for rows with car_type=2.
     */
    public ArrayList<Map<String, Object>> randomSearch(Context context) {
        examMap = new HashMap<Integer, Integer>();
        String condition = "type<=3 and  car_type=2";
        ArrayList<Map<String, Object>> randomList = super.getEntryList(context, condition);
        ArrayList<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
        Random random = new Random();
        int i = randomList.size();
        int index = 1;
        while (i > 0) {
            int tmp = random.nextInt(i);
            int id = (int) (randomList.get(tmp).get("q_id"));
            examMap.put(index, id);
            retList.add(randomList.get(tmp));
            randomList.remove(tmp);
            i = randomList.size();
            ++index;
        }

        return retList;
    }


    public HashMap<Integer, Integer> getExamMap() {
        return examMap;
    }


    /**
     * Keeps the order the DAO returns, numbering rows from 1.
     */
    public ArrayList<Map<String, Object>> errorBookSearch(Context context) {
        examMap = new HashMap<Integer, Integer>();

        String condition = "errorflag=1";
        ArrayList<Map<String, Object>> entryList = super.getEntryList(context, condition);
        int index = 1;
        for (Map<String, Object> map : entryList) {
            examMap.put(index, (int) map.get("q_id"));
            ++index;
        }

        return entryList;
    }

    public ArrayList<Map<String, Object>> collectedSearch(Context context) {
        examMap = new HashMap<Integer, Integer>();

        String condition = "collectflag=1";
        ArrayList<Map<String, Object>> entryList = super.getEntryList(context, condition);
        int index = 1;
        for (Map<String, Object> map : entryList) {
            examMap.put(index, (int) map.get("q_id"));
            ++index;
        }

        return entryList;
    }

    /**
     * Calls super.getEntry directly, so it skips this class's override and must spell out "q_id="
     * itself. The row's collectflag has to be an Integer.
     */
    public int getCollectedFlag(Context context, int i) {
        String condition = "q_id=" + i;
        Map<String, Object> map = super.getEntry(context, condition);
        return (int) map.get("collectflag");
    }

    public void setCollectedFlag(Context context, int i) {
        ContentValues values = new ContentValues();
        values.put("collectflag", 1);
        String condition = "q_id=" + i;
        super.update(context, values, condition);
    }

    public void resetCollectedFlag(Context context, int i) {
        ContentValues values = new ContentValues();
        values.put("collectflag", 0);
        String condition = "q_id=" + i;
        super.update(context, values, condition);
    }

    public void setInWrongFlag(Context context, int i) {
        ContentValues values = new ContentValues();
        values.put("errorflag", 1);
        String condition = "q_id=" + i;
        super.update(context, values, condition);
    }

    public void resetInWrongFlag(Context context, int i) {
        ContentValues values = new ContentValues();
        values.put("errorflag", 0);
        String condition = "q_id=" + i;
        Log.e("===移除错题", condition + "==");
        super.update(context, values, condition);
    }

    public ArrayList<Map<String, Object>> getErrorEntryList(Context context){
        String condition = "errorflag=1";
        return super.getEntryList(context, condition);
    }

    public ArrayList<Map<String, Object>> getCollectedEntryList(Context context){
        String condition = "collectflag=1";
        return super.getEntryList(context, condition);
    }

    /**
     * The condition is built from q_id; the return value is the base class's result.
     */
    public boolean delete(Context context, int i){
        return  super.delete(context, "q_id="+i);
    }

    /**
     * Adds the "q_id=" prefix, so callers pass only the id: "12" queries q_id=12. Calls made
     * through super inside this class skip this prefix.
     */
    @Override
    public Map<String, Object> getEntry(Context context, String condition) {
        return super.getEntry(context, "q_id=" + condition);
    }
}
