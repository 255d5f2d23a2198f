/*
 * Shorter overloads of BaseDao's query methods that fill the unused arguments with null and always
 * pass the boolean flag as false. The map-list and single-map forms take eight arguments after the
 * Context in total. The typed-list forms take nine, with a where string in the fifth position.
 */
package com.galvevik.jp.exam_model;

import android.content.Context;

import com.sj.dbtemplate.BaseDao;

import java.util.ArrayList;
import java.util.Map;

public class SimplifyDao extends BaseDao {

    /**
     * Reads the whole table: no column selection, no where and no ordering.
     */
    protected ArrayList<Map<String, Object>> getMapList(Context context, String tableName) {
        return this.getMapList(context, tableName, null, false, null, null, null, null);
    }

    /**
     * Selects the given columns and passes orderBy as the last argument; there is no where filter.
     */
    protected ArrayList<Map<String, Object>> getMapList(Context context, String tableName, String columns, String orderBy) {
        return this.getMapList(context, tableName, columns, false, null, null, null, orderBy);
    }

    protected ArrayList<Map<String, Object>> getMapList(Context context, String tableName, String columns) {
        return this.getMapList(context, tableName, columns, false, null, null, null, null);
    }

    /**
     * Reads the columns as a list of Integer, with every row and no filter.
     */
    protected ArrayList<Integer> getIntegerList(Context context, String tableName, String columns) {
        return this.getIntegerList(context, tableName, columns, false, null, null, null, null, null);
    }

    /**
     * As the three-argument form, but with where put in the fifth position so only matching rows
     * are read.
     */
    protected ArrayList<Integer> getIntegerList(Context context, String tableName, String columns, String where) {
        return this.getIntegerList(context, tableName, columns, false, where, null, null, null, null);
    }

    /**
     * Float variant of the unfiltered column read.
     */
    protected ArrayList<Float> getFloatList(Context context, String tableName, String columns) {
        return this.getFloatList(context, tableName, columns, false, null, null, null, null, null);
    }

    protected ArrayList<Float> getFloatList(Context context, String tableName, String columns, String where) {
        return this.getFloatList(context, tableName, columns, false, where, null, null, null, null);
    }

    /**
     * String variant; the where overload below filters the same way.
     */
    protected ArrayList<String> getStringList(Context context, String tableName, String columns) {
        return this.getStringList(context, tableName, columns, false, null, null, null, null, null);
    }

    protected ArrayList<String> getStringList(Context context, String tableName, String columns, String where) {
        return this.getStringList(context, tableName, columns, false, where, null, null, null, null);
    }

    /**
     * Blob variant, returning each value as a byte array.
     */
    protected ArrayList<byte[]> getBlobList(Context context, String tableName, String columns) {
        return this.getBlobList(context, tableName, columns, false, null, null, null, null, null);
    }

    protected ArrayList<byte[]> getBlobList(Context context, String tableName, String columns, String where) {
        return this.getBlobList(context, tableName, columns, false, where, null, null, null, null);
    }

    /**
     * Reads a single map from the table with the given columns and no other clauses.
     */
    protected Map<String, Object> getMap(Context context, String tableName, String columns) {
        return this.getMap(context, tableName, columns, false, null, null, null, null);
    }

    /**
     * Passes having and orderBy but no where, so having is the only filter on the rows.
     */
    protected Map<String, Object> getMap(Context context, String tableName, String columns, String having, String orderBy) {
        return this.getMap(context, tableName, columns, false, null, null, having, orderBy);
    }
}
