/*
 * Gives the main tab screen three queries over one Context: whether any collected questions exist,
 * whether any wrong-book questions exist, and the chapter list for a set of subjects.
 */
package com.galvevik.jp.exam_controller;

import android.content.Context;

import com.galvevik.jp.exam_model.JfProblemService;
import com.galvevik.jp.exam_model.JfSubjectUnitService;

import java.util.ArrayList;
import java.util.Map;

public class MainTabController {

    private Context context;
    private JfProblemService jfProblemService;
    private JfSubjectUnitService jfSubjectUnitService;

    public MainTabController(Context context) {
        this.context = context;
        jfProblemService = new JfProblemService();
        jfSubjectUnitService = new JfSubjectUnitService();
    }

    /**
     * Loads the full collected list only to test whether it is empty.
     */
    public boolean checkCollectedDataExist(){
        return !jfProblemService.getCollectedEntryList(context).isEmpty();
    }
    public boolean checkWrongDataExist(){
        return !jfProblemService.getErrorEntryList(context).isEmpty();
    }

    /**
     * subject_types goes straight into an SQL IN clause, so it must be a comma-separated list such
     * as "1,4".
     */
    public ArrayList<Map<String, Object>> getchapterEntryList(String subject_types) {
        return jfSubjectUnitService.getchapterEntryList(context, subject_types);
    }

}
