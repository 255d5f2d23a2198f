/*
 * Job-training tab with three entries. Posts tagged showPage3Empty reach it through the EventBus
 * registration in EntryTab and set or clear the page3_empty notice, so it reacts only to its own
 * page's messages and not to those meant for Main3.
 */
package com.galvevik.jp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.page.PeiErActivity;
import com.galvevik.jp.activity.page.PeiSiActivity;
import com.galvevik.jp.activity.page.PeiYiActivity;

import org.simple.eventbus.Subscriber;

/**
 * 从业培训:第一部分、第二部分、第四部分。课程页发来"201_"+msg时表示没有课程,在这里显示msg。
 */
public class MainPage3 extends EntryTab {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_page3, container, false);
        // Must be set before showEmpty so a message that arrived while no view existed is shown
        // now.
        empty = (TextView) view.findViewById(R.id.page3_empty);
        open(view, R.id.page3_one, PeiYiActivity.class);
        open(view, R.id.page3_two, PeiErActivity.class);
        open(view, R.id.page3_four, PeiSiActivity.class);
        showEmpty();
        return view;
    }

    /**
     * Tag differs from Main3's, so each tab gets only its own page's posts.
     */
    @Subscriber(tag = "showPage3Empty")
    public void showPage3Empty(String str) {
        showMessage(str);
    }
}
