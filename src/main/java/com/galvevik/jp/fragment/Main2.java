/*
 * Subject-exam tab: it inflates fragment_main2 and wires four entries, each starting one activity.
 * It never sets empty, so the inherited showEmpty does nothing here even if a message arrives.
 */
package com.galvevik.jp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.Fragment_project1;
import com.galvevik.jp.activity.Fragment_project2;
import com.galvevik.jp.activity.Fragment_project3;
import com.galvevik.jp.activity.Fragment_project5;

/**
 * 科目考核:科目一、科目二、科目三、科目四
 */
public class Main2 extends EntryTab {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main2, container, false);
        open(view, R.id.main2_ke1, Fragment_project1.class);
        open(view, R.id.main2_ke2, Fragment_project2.class);
        open(view, R.id.main2_ke3, Fragment_project3.class);
        // The fourth entry opens Fragment_project5; there is no Fragment_project4 step.
        open(view, R.id.main2_ke4, Fragment_project5.class);
        return view;
    }
}
