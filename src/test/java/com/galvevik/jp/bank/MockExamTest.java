// Job 6: the mock exam (模拟考试) of the 科目一 hub and its score screen.
package com.galvevik.jp.bank;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.activity.Fragment_project1;
import com.galvevik.jp.activity.QuestionActivitys;
import com.galvevik.jp.exam.Question;
import com.galvevik.jp.exam.Result;
import com.galvevik.jp.exam.ResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

import static com.galvevik.jp.TestSupport.follow;
import static com.galvevik.jp.bank.Screens.click;
import static com.galvevik.jp.bank.Screens.hub;
import static com.galvevik.jp.bank.Screens.page;
import static com.galvevik.jp.bank.Screens.pager;
import static com.galvevik.jp.bank.Screens.practise;
import static com.galvevik.jp.bank.Screens.subjectsTab;
import static com.galvevik.jp.bank.Screens.text;
import static com.galvevik.jp.bank.Screens.updateOffer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MockExamTest {

    /**
     * Indexed by option digit 1 to 4, with slot 0 unused, so an answer digit picks its button
     * directly, e.g. '3' gives btn_c.
     */
    private static final int[] PICK = {0, R.id.btn_a, R.id.btn_b, R.id.btn_c, R.id.btn_d};
    private static final int[] TICK = {0, R.id.cb_a, R.id.cb_b, R.id.cb_c, R.id.cb_d};

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void mockExamRunsOverItsQuestionsAndEndsWithTheScore() {
        Fragment_project1 hub = hub(subjectsTab(), R.id.main2_ke1, Fragment_project1.class);
        // Closing the offer leaves the bank as it ships, without the server's update.
        updateOffer().findViewById(R.id.close).performClick();
        QuestionActivitys exam = practise(hub, R.id.moni, QuestionActivitys.class);
        assertEquals(6, Question.result.size());

        // Every question answered right, each moving on to the next, except the last, answered wrong.
        for (int i = 0; i < 6; i++) {
            assertEquals(i, pager(exam).getCurrentItem());
            View page = page(exam);
            Result q = Question.result.get(i);
            // The first option digit of the answer, e.g. 1 for "124".
            int answer = q.getAnswer().charAt(0) - '0';
            // Type "3" marks a multi-choice question, answered with ticks and judged only on 确定.
            boolean multi = q.getType().equals("3");
            if (i == 5) {
                // Wrong: a lone tick against a multi-choice answer, the other pick of a single choice.
                click(page, multi ? TICK[answer % 4 + 1] : PICK[answer % 2 + 1]);
            } else if (multi) {
                for (char c : q.getAnswer().toCharArray()) {
                    click(page, TICK[c - '0']);
                }
            } else {
                click(page, PICK[answer]);
            }
            // Ticks alone are never judged; 确定 submits them, and a right answer moves the pager
            // on.
            if (multi) {
                click(page, R.id.bok);
            }
        }
        // The last page has no next page, so the pager stays on index 5 even after the wrong
        // answer.
        assertEquals(5, pager(exam).getCurrentItem());
        assertEquals("对 5", text(exam.getWindow().getDecorView(), R.id.question_right));
        assertEquals("错 1", text(exam.getWindow().getDecorView(), R.id.question_error));
        // A second of looper time lets delayed UI work run before the screenshot is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.screenshot(exam, "bank_exam");

        exam.findViewById(R.id.question_submit).performClick();
        ResultActivity result = follow(exam, ResultActivity.class);
        assertEquals("考试结果", text(result.getWindow().getDecorView(), R.id.title_name));
        // Five right answers out of six score 5 points here, below the pass mark of 90.
        assertEquals("本次模考成绩为5分\n很遗憾你模考分数未及格\n90分及格", text(result.getWindow().getDecorView(), R.id.result_result));
        TestSupport.screenshot(result, "bank_result");
    }

    @Test
    public void scoreIsAPointARightAnswerTwoForPartFourAndPassesAt90() {
        // Part "1" and part "5" score a point for each right answer, while part "4" scores two, so
        // 45 right gives 90 and 44 gives 88.
        assertEquals("本次模考成绩为90分\n恭喜你模考分数及格", score("1", 90));
        assertEquals("本次模考成绩为89分\n很遗憾你模考分数未及格\n90分及格", score("5", 89));
        assertEquals("本次模考成绩为90分\n恭喜你模考分数及格", score("4", 45));
        assertEquals("本次模考成绩为88分\n很遗憾你模考分数未及格\n90分及格", score("4", 44));
    }

    /** The score screen after an exam of 100 questions with this many right. */
    private static String score(String part, int right) {
        // Builds 100 finished results with the first right of them correct, then replaces the
        // static Question.result that ResultActivity reads; project_flag names the part to score.
        ArrayList<Result> answered = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            Result r = new Result();
            r.setChooseResult(i < right);
            r.setFinishAnswer(true);
            answered.add(r);
        }
        Question.result = answered;
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class,
                new Intent().putExtra("project_flag", part)).setup().get();
        return text(screen.getWindow().getDecorView(), R.id.result_result);
    }
}
