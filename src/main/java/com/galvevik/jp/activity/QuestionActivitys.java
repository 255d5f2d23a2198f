/*
 * Runs the mock exam as a pager of QuestionFragments over the shared Question.result list.
 * onCreate first builds the views through initPager. Then, before the pages are built, it stores
 * itself in the static instance and creates the static QuestionController from the mode and
 * project_flag extras, so the fragments can reach both. The static nextQuestion and
 * upDataRightAndError let those pages move on and refresh the 对/错 counts without holding the
 * activity. 交卷 opens ResultActivity and closes this screen.
 */
package com.galvevik.jp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.exam.Question;
import com.galvevik.jp.exam.QuestionController;
import com.galvevik.jp.exam.QuestionFragments;
import com.galvevik.jp.exam.QuestionPager;
import com.galvevik.jp.exam.ResultActivity;

/**
 * The mock exam (模拟考试): one QuestionFragments page per entry of Question.result. 交卷 hands
 * the answers in to ResultActivity with the "project_flag" this screen was started with.
 */
public class QuestionActivitys extends QuestionPager {

    /**
     * Static so the question pages can read it; it is replaced on each onCreate.
     */
    public static QuestionController qc;
    public static boolean answerShowFlag = false;

    /**
     * Only the live screen; it is cleared in onDestroy, so the static helpers do nothing once the
     * screen is gone.
     */
    private static QuestionActivitys instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPager();
        instance = this;
        final String project = getIntent().getStringExtra("project_flag");
        // A missing project_flag means project 0; a non-numeric value makes parseInt throw
        // NumberFormatException.
        qc = new QuestionController(this, getIntent().getIntExtra("mode", QuestionController.MODE_TEST),
                project == null ? 0 : Integer.parseInt(project));

        TextView submit = (TextView) findViewById(R.id.question_submit);
        submit.setVisibility(View.VISIBLE);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionActivitys.this, ResultActivity.class);
                // Passed on as the original string, possibly null, not as the parsed number.
                intent.putExtra("project_flag", project);
                startActivity(intent);
                // Finishing here means that leaving ResultActivity does not come back to the exam.
                finish();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the first page reads 1/N and the last reads N/N.
                index.setText((position + 1) + "/" + Question.result.size());
            }
        });
        setPages();
        // Set by hand because onPageSelected does not fire for the page shown first.
        index.setText("1/" + Question.result.size());
        // Counts answers already recorded in Question.result; a fresh list shows 0 and 0.
        upDataRightAndError();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer screen's registration if that screen was created before this one
        // is destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Moves to the next question, if there is one.
     */
    public static void nextQuestion() {
        if (instance != null) {
            instance.next();
        }
    }

    /**
     * Shows how many answered questions are right and how many wrong.
     */
    public static void upDataRightAndError() {
        if (instance != null) {
            instance.showRightAndError();
        }
    }

    @Override
    protected Fragment newPage() {
        return new QuestionFragments();
    }
}
