package com.galvevik.jp.exam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galvevik.jp.R;

/**
 * What the practice (QuestionActivity) and the mock exam (QuestionActivitys) share: one page per
 * entry of Question.result, the back arrow, and the 对/错 counts.
 */
public abstract class QuestionPager extends FragmentActivity {

    protected ViewPager pager;
    protected TextView index, right, error;

    /** A new, empty page of this host's kind. */
    protected abstract Fragment newPage();

    /** Shows activity_question and looks up the shared views. */
    protected void initPager() {
        setContentView(R.layout.activity_question);
        pager = (ViewPager) findViewById(R.id.question_pager);
        index = (TextView) findViewById(R.id.question_index);
        right = (TextView) findViewById(R.id.question_right);
        error = (TextView) findViewById(R.id.question_error);
        findViewById(R.id.question_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** (Re)builds the pages. */
    protected void setPages() {
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = newPage();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return Question.result.size();
            }
        });
    }

    /** Moves to the next question, if there is one. */
    protected void next() {
        if (pager.getCurrentItem() < Question.result.size() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    /** Shows how many answered questions are right and how many wrong. */
    protected void showRightAndError() {
        int rightCount = 0;
        int errorCount = 0;
        for (Result result : Question.result) {
            if (result.isFinishAnswer()) {
                if (result.isChooseResult()) {
                    rightCount++;
                } else {
                    errorCount++;
                }
            }
        }
        right.setText("对 " + rightCount);
        error.setText("错 " + errorCount);
    }
}
