package com.galvevik.jp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.exam.Question;
import com.galvevik.jp.exam.QuestionController;
import com.galvevik.jp.exam.QuestionFragments;
import com.galvevik.jp.exam.Result;
import com.galvevik.jp.exam.ResultActivity;

/**
 * The mock exam (模拟考试): one QuestionFragments page per entry of Question.result. 交卷 hands
 * the answers in to ResultActivity with the "project_flag" this screen was started with.
 */
public class QuestionActivitys extends FragmentActivity {

    public static QuestionController qc;
    public static boolean answerShowFlag = false;

    private static QuestionActivitys instance;

    ViewPager pager;
    TextView index, right, error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        instance = this;
        final String project = getIntent().getStringExtra("project_flag");
        qc = new QuestionController(this, getIntent().getIntExtra("mode", QuestionController.MODE_TEST),
                project == null ? 0 : Integer.parseInt(project));

        pager = (ViewPager) findViewById(R.id.question_pager);
        index = (TextView) findViewById(R.id.question_index);
        right = (TextView) findViewById(R.id.question_right);
        error = (TextView) findViewById(R.id.question_error);
        TextView submit = (TextView) findViewById(R.id.question_submit);
        submit.setVisibility(View.VISIBLE);

        findViewById(R.id.question_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionActivitys.this, ResultActivity.class);
                intent.putExtra("project_flag", project);
                startActivity(intent);
                finish();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index.setText((position + 1) + "/" + Question.result.size());
            }
        });
        pager.setAdapter(new QuestionAdapter(getSupportFragmentManager()));
        index.setText("1/" + Question.result.size());
        upDataRightAndError();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Moves to the next question, if there is one.
     */
    public static void nextQuestion() {
        if (instance != null && instance.pager.getCurrentItem() < Question.result.size() - 1) {
            instance.pager.setCurrentItem(instance.pager.getCurrentItem() + 1);
        }
    }

    /**
     * Shows how many answered questions are right and how many wrong.
     */
    public static void upDataRightAndError() {
        if (instance == null) {
            return;
        }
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
        instance.right.setText("对 " + rightCount);
        instance.error.setText("错 " + errorCount);
    }

    class QuestionAdapter extends FragmentStatePagerAdapter {

        QuestionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            QuestionFragments fragment = new QuestionFragments();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return Question.result.size();
        }
    }
}
