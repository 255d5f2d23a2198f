/*
 * Theory-training tab with two entries. Posts tagged showPage2Empty reach it through the EventBus
 * registration in EntryTab, and their text updates the main3_empty notice.
 */
package com.galvevik.jp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.KeSiActivity;
import com.galvevik.jp.activity.KeYiActivity;

import org.simple.eventbus.Subscriber;

/**
 * 理论培训:第一部分、第四部分。课程页发来"201_"+msg时表示没有课程,在这里显示msg。
 */
public class Main3 extends EntryTab {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main3, container, false);
        // Set before showEmpty so a message received while no view existed appears now; this runs
        // on every view rebuild.
        empty = (TextView) view.findViewById(R.id.main3_empty);
        open(view, R.id.main3_one, KeYiActivity.class);
        open(view, R.id.main3_four, KeSiActivity.class);
        showEmpty();
        return view;
    }

    @Subscriber(tag = "showPage2Empty")
    public void showPage2Empty(String str) {
        showMessage(str);
    }
}
