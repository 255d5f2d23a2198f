// Job 8: the graded online exam from the 科目一/科目四 hubs — tips, photos, answering, paging, answer card, timing, upload, result, retake.
package com.galvevik.jp.exam.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.activity.Fragment_project1;
import com.galvevik.jp.activity.Fragment_project5;
import com.galvevik.jp.activity.MainActivity;
import com.galvevik.jp.onlineexam.ExamActivity;
import com.galvevik.jp.onlineexam.ExamPhotoActivity;
import com.galvevik.jp.onlineexam.ExamResultActivity;
import com.galvevik.jp.onlineexam.ExamTipsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.State;

import static com.galvevik.jp.TestSupport.answerPhotoRequest;
import static com.galvevik.jp.TestSupport.follow;
import static com.galvevik.jp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineExamTest {

    private State state;

    @Before
    public void setUp() {
        state = TestSupport.server().state();
    }

    @Test
    public void part1TipsStartPhotoAnswerEachTypeAndPass() {
        // Part one is reached through the main2_ke1 tab. The tips screen shows the exam settings
        // the stub server sends: 45 minutes, 5 questions, a pass mark of 4, no minimum time and
        // one photo.
        ExamTipsActivity tips = openTips(R.id.main2_ke1, Fragment_project1.class);
        assertEquals("考试科目：科目一", text(tips, R.id.subject));
        assertEquals("车型：C1", text(tips, R.id.carType));
        assertEquals("考试时长：45分钟", text(tips, R.id.examTime));
        assertEquals("题量：5题", text(tips, R.id.count));
        assertEquals("合格分：4分", text(tips, R.id.level));
        assertEquals("最短交卷时间：0分钟", text(tips, R.id.minTime));
        assertEquals("拍照次数：1次", text(tips, R.id.picNum));
        assertEquals("科目一模拟考试，考试过程中请保持正面面对镜头。", text(tips, R.id.tip));

        // The photo count is taken before the exam starts, so the +1 check below counts only the
        // start photo, whatever the list already holds.
        int photos = state.photos.size();
        ExamActivity exam = startExam(tips);
        assertEquals(photos + 1, state.photos.size());
        assertTrue(state.photos.get(photos).passed);
        // After one simulated second, the 45-minute countdown has ticked once, from 45:00 to
        // 44:59.
        idle(1000);
        assertEquals("倒计时:44:59", text(exam, R.id.title));
        assertEquals("1/", text(exam, R.id.current));
        assertEquals("5", text(exam, R.id.totalView));

        // Rows are choice positions, and row 0 is A. Here row 1 is tapped, then row 0, and 1001 is
        // uploaded as "A", so only the last tap counts.
        choose(exam, 1, 0);            // 判断: a new tap replaces the old one
        next(exam);
        choose(exam, 1);
        next(exam);
        choose(exam, 0, 2);            // 单选: the same
        next(exam);
        choose(exam, 3);               // 1004 left wrong
        next(exam);
        // The taps toggle: 3 on, 2 on, 0 on, 1 on, then 2 off. That leaves rows {0, 1, 3}, which
        // upload as the letters A, B, D in sorted order, "ABD".
        choose(exam, 3, 2, 0, 1, 2);   // 多选: each tap toggles, letters sorted on upload
        submit(exam);
        // The upload runs asynchronously, so the test polls until the exam screen has started its
        // next activity.
        waitFor("upload", () -> shadowOf(exam).peekNextStartedActivity() != null);
        ExamResultActivity result = follow(exam, ExamResultActivity.class);

        // The expected answers are keyed by question id. Map equality ignores order, so the
        // LinkedHashMap only keeps the listing readable.
        Map<Integer, String> sent = new LinkedHashMap<>();
        sent.put(1001, "A");
        sent.put(1002, "B");
        sent.put(1003, "C");
        sent.put(1004, "D");
        sent.put(1005, "ABD");
        assertEquals(sent, state.examResults.get(0).answers);
        // With only 1004 wrong, the score is 4, which reaches the pass mark of 4. So the result
        // reads 及格 and the retake button stays hidden.
        assertEquals("及格", text(result, R.id.tips));
        assertEquals("4", text(result, R.id.scoreTextView));
        assertEquals(View.GONE, result.findViewById(R.id.again).getVisibility());
        assertTrue(exam.isFinishing());
    }

    @Test
    public void pagingStopsAtBothEndsAndTheAnswerCardShowsStatesAndJumps() {
        ExamActivity exam = startExam(openTips(R.id.main2_ke1, Fragment_project1.class));
        // On question 1, paging left shows a toast and stays put.
        exam.findViewById(R.id.leftMenu).performClick();
        assertEquals("当前已是第1题", ShadowToast.getTextOfLatestToast());
        assertEquals("1/", text(exam, R.id.current));
        // Only question 1 is answered, so the answer card can show one answered cell next to
        // unanswered ones.
        choose(exam, 0);
        for (int i = 0; i < 4; i++) {
            next(exam);
        }
        assertEquals("5/", text(exam, R.id.current));
        exam.findViewById(R.id.rightMenu).performClick();
        assertEquals("当前已是最后1题", ShadowToast.getTextOfLatestToast());
        assertEquals("5/", text(exam, R.id.current));
        // Two steps back from question 5 land on question 3, which becomes the card's current
        // cell.
        exam.findViewById(R.id.leftMenu).performClick();
        exam.findViewById(R.id.leftMenu).performClick();
        // The short idle lets the page changes settle before the card is opened.
        idle(50);

        exam.findViewById(R.id.tiLayout).performClick();
        idle(50);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("3/5", ((TextView) card.findViewById(R.id.no)).getText().toString());
        RecyclerView grid = (RecyclerView) card.findViewById(R.id.recyclerView);
        // The cell states are read from the text colour of each number view: position 0 is
        // answered, position 1 unanswered, and position 2 is question 3, the current one.
        assertEquals(Color.parseColor("#23C48F"), cardColor(grid, 0));   // answered
        assertEquals(Color.parseColor("#A7A7A7"), cardColor(grid, 1));   // unanswered
        assertEquals(Color.parseColor("#FA6649"), cardColor(grid, 2));   // current
        // Tapping the fifth cell closes the card and jumps straight to question 5.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertFalse(card.isShowing());
        assertEquals("5/", text(exam, R.id.current));
    }

    @Test
    public void part4MinimumTimeMidPhotoEndPhotoThenFailAndRetake() {
        // Part four opens from the main2_ke4 tab through Fragment_project5. Its tips ask for at
        // least 2 minutes before submitting and 3 photos.
        ExamTipsActivity tips = openTips(R.id.main2_ke4, Fragment_project5.class);
        assertEquals("最短交卷时间：2分钟", text(tips, R.id.minTime));
        assertEquals("拍照次数：3次", text(tips, R.id.picNum));
        ExamActivity exam = startExam(tips);

        // The clock is advanced one second at a time, for at most 70 seconds, until the exam
        // starts another activity. That happens after 60 seconds, so a 30:00 clock reads 29:00.
        for (int i = 0; i < 70 && shadowOf(exam).peekNextStartedActivity() == null; i++) {
            idle(1000);
        }
        assertEquals("倒计时:29:00", text(exam, R.id.title));  // half of the 2 minutes: the mid photo
        ExamPhotoActivity mid = follow(exam, ExamPhotoActivity.class);
        // Ten seconds pass with the mid photo open, and the countdown does not move.
        idle(10000);
        assertEquals("倒计时:29:00", text(exam, R.id.title)); // the clock waits for the photo
        takePhoto(mid);
        waitFor("mid photo", mid::isFinishing);
        // Once the photo screen has finished, 1.5 seconds bring exactly one more tick, to 28:59.
        idle(1500);
        assertEquals("倒计时:28:59", text(exam, R.id.title));

        // About 61 running seconds are under the 120-second minimum, so submitting only shows a
        // toast and starts nothing.
        submit(exam);
        assertEquals("交卷时间最少2分钟", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(exam).peekNextStartedActivity());

        // Adding 65 seconds brings the running clock to about 126 seconds, past the 2 minutes.
        idle(65000);                                         // past the 2 minutes
        submit(exam);
        // The end photo is counted on its own, as the third photo of the exam after the start and
        // mid photos.
        int photos = state.photos.size();
        ExamPhotoActivity end = follow(exam, ExamPhotoActivity.class);
        assertTrue(state.examResults.isEmpty());                 // nothing uploaded before the end photo
        takePhoto(end);
        waitFor("end photo", end::isFinishing);
        assertEquals(photos + 1, state.photos.size());
        // The exam's activity result is delivered by hand, with the end photo's intent and
        // RESULT_OK. Only after that does the upload appear.
        shadowOf(exam).receiveResult(end.getIntent(), Activity.RESULT_OK, null);
        waitFor("upload", () -> shadowOf(exam).peekNextStartedActivity() != null);
        ExamResultActivity result = follow(exam, ExamResultActivity.class);
        // The result upload carries part "5" for this hub. With nothing answered, the score is 0
        // and the exam fails.
        assertEquals("5", state.examResults.get(0).part);
        assertEquals("不及格", text(result, R.id.tips));
        assertEquals("0", text(result, R.id.scoreTextView));

        // The retake button fetches the exam info again, opens a fresh tips screen for 科目四 and
        // closes the result.
        result.findViewById(R.id.again).performClick();
        waitFor("exam info", () -> shadowOf(result).peekNextStartedActivity() != null);
        ExamTipsActivity again = follow(result, ExamTipsActivity.class);
        assertEquals("考试科目：科目四", text(again, R.id.subject));
        assertTrue(result.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a missing crop file gives no bitmap
    public void aCropWithoutAPictureStaysForAnotherPhoto() {
        ExamTipsActivity tips = openTips(R.id.main2_ke1, Fragment_project1.class);
        tips.findViewById(R.id.startExam).performClick();
        waitFor("questions", () -> shadowOf(tips).peekNextStartedActivity() != null);
        // Start the exam without the takePhoto helper, so the crop answer can be given separately.
        ExamPhotoActivity photo = follow(tips, ExamPhotoActivity.class);
        photo.findViewById(R.id.btn).performClick();
        answerPhotoRequest(photo);
        // The crop request is answered with false. Under native graphics this leaves no decodable
        // picture, so the photo screen stays open.
        answerPhotoRequest(photo, false);
        idle(1000);
        assertFalse(photo.isFinishing());
        // A complete second photo still goes through and opens the exam.
        takePhoto(photo);
        waitFor("start photo", () -> shadowOf(photo).peekNextStartedActivity() != null);
        follow(photo, ExamActivity.class);
    }

    /** Logs in, opens the hub from the 科目考核 tab and taps its exam entry. */
    private ExamTipsActivity openTips(int tab, Class<? extends Activity> hubClass) {
        MainActivity main = TestSupport.logIn(TestSupport.READY, TestSupport.READY_PWD);
        // Runs the main-looper tasks left over from logging in before the tab is tapped.
        idle(0);
        main.findViewById(tab).performClick();
        Activity hub = follow(main, hubClass);
        hub.findViewById(R.id.centerMenu).performClick();
        // The hub asks the server for the exam info first, so the test waits until the hub has
        // started the tips screen.
        waitFor("exam info", () -> shadowOf(hub).peekNextStartedActivity() != null);
        return follow(hub, ExamTipsActivity.class);
    }

    /** 开始考试: the questions, then the start photo, then the exam. */
    private ExamActivity startExam(ExamTipsActivity tips) {
        tips.findViewById(R.id.startExam).performClick();
        // The questions load before the start photo opens, and the tips screen closes at that
        // point.
        waitFor("questions", () -> shadowOf(tips).peekNextStartedActivity() != null);
        ExamPhotoActivity photo = follow(tips, ExamPhotoActivity.class);
        assertTrue(tips.isFinishing());
        takePhoto(photo);
        // The exam opens only after the start photo's answer arrives.
        waitFor("start photo", () -> shadowOf(photo).peekNextStartedActivity() != null);
        return follow(photo, ExamActivity.class);
    }

    /** The camera app, then the crop app (their requests then dropped from the started list). */
    private void takePhoto(ExamPhotoActivity photo) {
        photo.findViewById(R.id.btn).performClick();
        answerPhotoRequest(photo);
        answerPhotoRequest(photo);
        // The camera and crop requests are dropped here, so later peekNextStartedActivity calls
        // see only what the photo screen starts next.
        shadowOf(photo).clearNextStartedActivities();
        idle(0);
    }

    private void choose(ExamActivity exam, int... rows) {
        idle(50);
        for (int row : rows) {
            // Each row is scrolled into view first, because findViewHolderForAdapterPosition
            // returns null for rows that are not laid out. The idles let the list rebind after
            // each tap.
            RecyclerView list = (RecyclerView) exam.findViewById(R.id.recyclerView);
            list.scrollToPosition(row);
            idle(50);
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            idle(50);
        }
    }

    private void next(ExamActivity exam) {
        exam.findViewById(R.id.rightMenu).performClick();
    }

    /** 交卷, then 确定. */
    private void submit(ExamActivity exam) {
        exam.findViewById(R.id.submit).performClick();
        // Submitting goes through a confirmation dialog, so its positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static int cardColor(RecyclerView grid, int position) {
        // An answer-card cell's state is read as the current text colour of its number view.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.n))
                .getCurrentTextColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due. The exam
        // countdown and the photo timing depend on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
