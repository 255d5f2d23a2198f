package com.galvevik.jp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.page.PeiErActivity;
import com.galvevik.jp.activity.page.PeiSiActivity;
import com.galvevik.jp.activity.page.PeiYiActivity;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 从业培训:第一部分、第二部分、第四部分。课程页发来"201_"+msg时表示没有课程,在这里显示msg。
 */
public class MainPage3 extends Fragment {

    private TextView empty;
    private String emptyMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_page3, container, false);
        empty = (TextView) view.findViewById(R.id.page3_empty);
        open(view, R.id.page3_one, PeiYiActivity.class);
        open(view, R.id.page3_two, PeiErActivity.class);
        open(view, R.id.page3_four, PeiSiActivity.class);
        showEmpty();
        return view;
    }

    private void open(View view, int id, final Class<?> target) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), target));
            }
        });
    }

    @Subscriber(tag = "showPage3Empty")
    public void showPage3Empty(String str) {
        emptyMsg = str.startsWith("201_") ? str.substring(4) : null;
        showEmpty();
    }

    private void showEmpty() {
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
