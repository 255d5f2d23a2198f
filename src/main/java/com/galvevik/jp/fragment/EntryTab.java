/*
 * Base for home-page tabs whose entries each start one activity: a subclass calls open for each
 * entry and, if it has a no-course notice, sets empty and passes its EventBus posts to
 * showMessage. Registration lasts from onCreate to onDestroy, longer than the view, so a post that
 * arrives while no view exists is kept in emptyMsg and shown by showEmpty once the view is built.
 */
package com.galvevik.jp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.simple.eventbus.EventBus;

/**
 * 首页的一个标签:每个入口打开一个页面。课程标签还显示课程页发来的"201_"+msg(没有课程)。
 */
public abstract class EntryTab extends Fragment {

    /** 显示"没有课程"的TextView,没有时为null */
    protected TextView empty;
    /**
     * Text of the last course-page message, kept across view rebuilds; null means the notice is
     * hidden.
     */
    private String emptyMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    protected void open(View view, int id, final Class<?> target) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), target));
            }
        });
    }

    /** 课程页的消息:"201_"开头表示没有课程,显示其后的msg;其它消息隐藏它。 */
    protected void showMessage(String str) {
        // For example "201_no course" gives "no course", while any string without that prefix sets
        // null and hides the notice.
        emptyMsg = str.startsWith("201_") ? str.substring(4) : null;
        showEmpty();
    }

    protected void showEmpty() {
        if (empty == null) {
            return;
        }
        if (emptyMsg == null) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setText(emptyMsg);
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
