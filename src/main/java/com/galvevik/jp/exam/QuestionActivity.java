/*
 * Runs practice as a pager of QuestionFragments over Question.result, with one button to collect
 * the current question and one to switch between answering and viewing answers. onCreate builds
 * the shared views through initPager, registers itself as the static instance, resets
 * answerShowFlag and creates the static QuestionController. All of this happens before the pages
 * are built, because the pages read those statics. showPage refreshes the index, the collect label
 * and the mode label after every page change, collect toggle or mode switch.
 */
package com.galvevik.jp.exam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galvevik.jp.R;

/**
 * Practice (顺序, 随机, 章节, 错题本, 收藏本): one QuestionFragment page per entry of
 * Question.result. Extras: "mode" (QuestionController.MODE_*) and, optionally, "project_flag".
 */
public class QuestionActivity extends QuestionPager {

    /**
     * Static so the question pages can reach it; rebuilt on each onCreate.
     */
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

    TextView collect, show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPager();
        instance = this;
        // Reset so each new session starts in answer mode, whatever the last session left.
        answerShowFlag = false;
        String project = getIntent().getStringExtra("project_flag");
        qc = new QuestionController(this, getIntent().getIntExtra("mode", QuestionController.MODE_SEQUENCE),
                project == null ? 0 : Integer.parseInt(project));

        collect = (TextView) findViewById(R.id.question_collect);
        show = (TextView) findViewById(R.id.question_show);
        collect.setVisibility(View.VISIBLE);
        show.setVisibility(View.VISIBLE);

        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = currentId();
                // A flag of 1 means collected and is cleared; any other value is set to collected.
                if (qc.getCollectedFlag(id) == 1) {
                    qc.resetCollectedFlag(id);
                } else {
                    qc.setCollectedFlag(id);
                }
                // Needed because collecting stays on the same page, so onPageSelected would not
                // refresh the label.
                showPage();
            }
        });
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages read the flag only when built, so the adapter is rebuilt and the current
                // page restored without animation; otherwise pages already built would keep the
                // old mode.
                answerShowFlag = !answerShowFlag;
                int current = pager.getCurrentItem();
                setPages();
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
        setPages();
        showPage();
        upDataRightAndError();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps a newer screen's registration if that screen was created before this one is
        // destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    private int currentId() {
        // q_id holds the question number as text; parseInt throws if it is not numeric.
        return Integer.parseInt(Question.result.get(pager.getCurrentItem()).getQ_id());
    }

    private void showPage() {
        // The third of 50 questions shows 3/50.
        index.setText((pager.getCurrentItem() + 1) + "/" + Question.result.size());
        collect.setText(qc.getCollectedFlag(currentId()) == 1 ? "已收藏" : "收藏");
        show.setText(answerShowFlag ? "答题" : "背题");
    }

    /**
     * Moves to the next question, if there is one.
     */
    static void nextQuestion() {
        if (instance != null) {
            instance.next();
        }
    }

    /**
     * Shows how many answered questions are right and how many wrong.
     */
    static void upDataRightAndError() {
        if (instance != null) {
            instance.showRightAndError();
        }
    }

    @Override
    protected Fragment newPage() {
        return new QuestionFragment();
    }
}
