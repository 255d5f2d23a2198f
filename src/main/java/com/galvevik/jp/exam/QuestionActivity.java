package com.galvevik.jp.exam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galvevik.jp.R;

/**
 * Practice (顺序, 随机, 章节, 错题本, 收藏本): one QuestionFragment page per entry of
 * Question.result. Extras: "mode" (QuestionController.MODE_*) and, optionally, "project_flag".
 */
public class QuestionActivity extends FragmentActivity {

    static QuestionController qc;
    /**
     * 背题: pages built while it is set show the answer without input.
     */
    static boolean answerShowFlag = false;
    /**
     * Lets the multi-choice 确定 button appear once an option is ticked.
     */
    public static boolean showButton = true;

    private static QuestionActivity instance;

    ViewPager pager;
    TextView index, right, error, collect, show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        instance = this;
        answerShowFlag = false;
        String project = getIntent().getStringExtra("project_flag");
        qc = new QuestionController(this, getIntent().getIntExtra("mode", QuestionController.MODE_SEQUENCE),
                project == null ? 0 : Integer.parseInt(project));

        pager = (ViewPager) findViewById(R.id.question_pager);
        index = (TextView) findViewById(R.id.question_index);
        right = (TextView) findViewById(R.id.question_right);
        error = (TextView) findViewById(R.id.question_error);
        collect = (TextView) findViewById(R.id.question_collect);
        show = (TextView) findViewById(R.id.question_show);
        collect.setVisibility(View.VISIBLE);
        show.setVisibility(View.VISIBLE);

        findViewById(R.id.question_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = currentId();
                if (qc.getCollectedFlag(id) == 1) {
                    qc.resetCollectedFlag(id);
                } else {
                    qc.setCollectedFlag(id);
                }
                showPage();
            }
        });
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerShowFlag = !answerShowFlag;
                int current = pager.getCurrentItem();
                pager.setAdapter(new QuestionAdapter(getSupportFragmentManager()));
                pager.setCurrentItem(current, false);
                showPage();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage();
            }
        });
        pager.setAdapter(new QuestionAdapter(getSupportFragmentManager()));
        showPage();
        upDataRightAndError();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private int currentId() {
        return Integer.parseInt(Question.result.get(pager.getCurrentItem()).getQ_id());
    }

    private void showPage() {
        index.setText((pager.getCurrentItem() + 1) + "/" + Question.result.size());
        collect.setText(qc.getCollectedFlag(currentId()) == 1 ? "已收藏" : "收藏");
        show.setText(answerShowFlag ? "答题" : "背题");
    }

    /**
     * Moves to the next question, if there is one.
     */
    static void nextQuestion() {
        if (instance != null && instance.pager.getCurrentItem() < Question.result.size() - 1) {
            instance.pager.setCurrentItem(instance.pager.getCurrentItem() + 1);
        }
    }

    /**
     * Shows how many answered questions are right and how many wrong.
     */
    static void upDataRightAndError() {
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
            QuestionFragment fragment = new QuestionFragment();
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
