// Job 13: studying a course on the captcha path: the sign-in code, the player that CheckTimeLen chooses, the bar it moves, its check minute, signing out and the daily cap.
package com.galvevik.jp.captcha;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.AboutTimeActivity;
import com.galvevik.jp.activity.KeYiActivity;
import com.galvevik.jp.activity.MainActivity;
import com.galvevik.jp.activity.player.DHPlay0Activity;
import com.galvevik.jp.activity.player.DHPlay1Activity;
import com.galvevik.jp.activity.player.DHPlayActivity;
import com.galvevik.jp.activity.player.DHPlayMoreActivity;
import com.galvevik.jp.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.galvevik.jp.TestSupport.READY;
import static com.galvevik.jp.TestSupport.READY_PWD;
import static com.galvevik.jp.TestSupport.follow;
import static com.galvevik.jp.TestSupport.logIn;
import static com.galvevik.jp.TestSupport.waitFor;
import static com.galvevik.jp.captcha.Courses.THEORY;
import static com.galvevik.jp.captcha.Courses.code;
import static com.galvevik.jp.captcha.Courses.enter;
import static com.galvevik.jp.captcha.Courses.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test works the first 理论培训 list as READY, and advances time only by idling the main looper.
 * It covers signing in to a course, the player, its code checks, signing out and the daily cap.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaStudyTest {

    /**
     * reset must run before learned, because learned adds its row to the state object that reset
     * has just fetched.
     */
    @Before
    public void setUp() {
        Courses.reset();
        // 机动车驾驶证申领 (45 minutes) has 5 of them learned.
        Courses.learned(READY, "K1-01", 5);
    }

    /**
     * Kept from the last theoryPartOne call so that a test can reach MainActivity's tabs after the
     * list has finished.
     */
    private MainActivity main;

    /**
     * Stores the CheckTimeLen value in the server state before logging in. It then opens the tab's
     * first list and returns once that list shows at least one group.
     */
    private KeYiActivity theoryPartOne(String checkTimeLen) {
        state.setCheck(READY, "1", checkTimeLen);
        main = logIn(READY, READY_PWD);
        return Courses.open(main, THEORY, R.id.main3_one, KeYiActivity.class);
    }

    /**
     * Moves the main looper's clock forward and runs every timer that falls due in that span, so
     * playback and code checks advance without real waiting.
     */
    private static void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The bar's progress is in milliseconds, and integer division gives whole seconds, so 330999
     * reads as 330.
     */
    private static int second(Activity player) {
        return ((SeekBar) player.findViewById(R.id.seekBar)).getProgress() / 1000;
    }

    /**
     * String.valueOf turns the CharSequence title into a String for assertEquals, and turns a
     * missing title into "null".
     */
    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    /**
     * Callers compare this result by identity with an earlier one to tell that a new dialog has
     * appeared.
     */
    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A player left open would keep ticking into the next test.
     */
    @After
    public void tearDown() {
        Courses.closePlayers();
    }

    @Test
    public void aCourseAsksForTheSignInCodeAndRefusesAWrongOne() {
        KeYiActivity list = theoryPartOne("2-4");
        // Group 0, child 0 is 机动车驾驶证申领, and its dialog must carry a rendered code picture.
        AlertDialog dialog = Courses.signIn(list, 0, 0);
        assertEquals("学习签到", title(dialog));
        assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image)).getDrawable()).getBitmap());
        enter(dialog, Courses.wrong());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // A fresh tap brings up a new dialog, and an empty entry gets its own toast. Neither
        // failure starts an activity.
        enter(Courses.signIn(list, 0, 0), "");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void theRightCodeOpensThePlayerCheckTimeLenChoosesAtTheLearnedMinute() {
        // Each pair maps a CheckTimeLen value to the player class the list must start for it.
        Object[][] players = {{"0", DHPlay0Activity.class}, {"1", DHPlay1Activity.class},
                {"3-3", DHPlayActivity.class}, {"2-4", DHPlayMoreActivity.class}};
        for (Object[] p : players) {
            KeYiActivity list = theoryPartOne((String) p[0]);
            // The lower-cased code is accepted, so code entry does not depend on letter case.
            enter(Courses.signIn(list, 0, 0), code().toLowerCase());
            @SuppressWarnings("unchecked")
            Activity player = Courses.player(list, (Class<Activity>) p[1]);
            play(1);
            assertEquals("机动车驾驶证申领", ((TextView) player.findViewById(R.id.name)).getText().toString());
            // The second is rounded down to a whole minute: 5 learned minutes plus a second of
            // play, such as 301 s, gives 300.
            assertEquals(p[0] + " plays from minute 5", 300, second(player) / 60 * 60);
            play(30);
            // Thirty more seconds must bring the bar to at least 5 × 60 + 30 = 330.
            assertTrue(p[0] + " plays", second(player) >= 330);
            // Back raises a dialog, and confirming it leaves the player so that the next pass logs
            // in afresh.
            player.findViewById(R.id.back).performClick();
            Courses.press(latest());
        }
    }

    @Test
    public void whilePlayingTheBarMovesAndTheCheckMinutePausesForTheCaptcha() {
        KeYiActivity list = theoryPartOne("2-4");
        // 5 of 45 minutes is 11.1%, shown as 11.
        assertEquals(11, Courses.bar(list, 0, 0));
        enter(Courses.signIn(list, 0, 0), code());
        DHPlayMoreActivity player = Courses.player(list, DHPlayMoreActivity.class);
        // The check falls at the learned minute plus the random_flag_more offset stored in the
        // app's preferences. With 3 stored, that is (5 + 3) × 60 = 480 s.
        int check = (5 + SPUtil.getInt(list, "random_flag_more")) * 60;
        // 61 s adds a sixth minute, and 6 of 45 is 13.3%, shown as 13, so the list's bar moves
        // during play.
        play(61);
        assertEquals(13, Courses.bar(list, 0, 0));

        assertEquals(check, nextCheck(player));
        assertEquals("学习验证", title(latest()));
        // Five more seconds of looper time must leave the player at the check second.
        play(5);
        assertEquals("paused for the code", check, second(player));

        // A wrong code gives a toast and a 验证结果 dialog, and confirming that dialog asks for the
        // code again.
        enter(latest(), Courses.wrong());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("验证结果", title(latest()));
        Courses.press(latest());
        assertEquals("学习验证", title(latest()));
        enter(latest(), code());
        play(5);
        assertTrue("goes on", second(player) > check);
        // The right code saves the passed check minute and draws a fresh offset of 2 to 4 for the
        // next check.
        assertEquals(check / 60, SPUtil.getInt(list, "looked_flag_more"));
        int next = SPUtil.getInt(list, "random_flag_more");
        assertTrue(next >= 2 && next <= 4);
    }

    @Test
    public void theCheckCodeHoldsThePlayerThroughBackAndLeavingTheScreen() {
        KeYiActivity list = theoryPartOne("2-4");
        enter(Courses.signIn(list, 0, 0), code());
        // Built here rather than through Courses.player so that the test holds the controller and
        // drives the lifecycle itself. It is torn down at the end for the same reason.
        ActivityController<DHPlayMoreActivity> player =
                Robolectric.buildActivity(DHPlayMoreActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        int check = nextCheck(player.get());
        // The code dialog stays up when back is pressed.
        latest().onBackPressed();
        assertTrue("back leaves the code asked", latest().isShowing());
        // Leaving the screen and coming back must not resume playback while the code is still
        // owed.
        player.pause().stop().start().resume();
        play(5);
        assertEquals("still paused for the code", check, second(player.get()));
        player.pause().stop().destroy();
    }

    /**
     * Plays until the player pauses for a code, and gives the second it paused at; -1 if it
     * plays ten minutes without asking.
     */
    private static int nextCheck(Activity player) {
        // Plays in 30 s steps, at most 20 of them, and stops at the first new dialog. Because the
        // player pauses at the check, the returned second is the check second, not the looper
        // time.
        AlertDialog before = latest();
        for (int i = 0; i < 20 && latest() == before; i++) {
            play(30);
        }
        return latest() == before ? -1 : second(player);
    }

    @Test
    public void checkTimeLen1ChecksOnceAndNnChecksEveryNMinutes() {
        KeYiActivity list = theoryPartOne("1");
        enter(Courses.signIn(list, 0, 0), code());
        // peek leaves the intent in place for Courses.player. Its random_flag extra is the one-off
        // offset added to the learned minute.
        int once = shadowOf(list).peekNextStartedActivity().getIntExtra("random_flag", 0);
        Activity player = Courses.player(list, DHPlay1Activity.class);
        assertEquals((5 + once) * 60, nextCheck(player));
        enter(latest(), code());
        // After that single check, ten more minutes pass without another.
        assertEquals(-1, nextCheck(player));
        // Closed here so that the second list's player is the only one ticking.
        Courses.closePlayers();

        list = theoryPartOne("3-3");
        enter(Courses.signIn(list, 0, 0), code());
        player = Courses.player(list, DHPlayActivity.class);
        // With "3-3" the first check comes at 5 + 3 = 8 minutes and the next one 3 minutes later,
        // at 11.
        assertEquals(8 * 60, nextCheck(player));
        enter(latest(), code());
        assertEquals(11 * 60, nextCheck(player));
        assertEquals("学习验证", title(latest()));
    }

    @Test
    public void leavingBeforeTheMinimumSaysSoAndGivesNoCredit() {
        KeYiActivity list = theoryPartOne("0");
        enter(Courses.signIn(list, 0, 0), code());
        Activity player = Courses.player(list, DHPlay0Activity.class);
        // 40 s is under the one-minute minimum named in the dialog.
        play(40);
        player.findViewById(R.id.back).performClick();
        assertEquals("温馨提示", title(latest()));
        assertEquals("培训时长不能低于1分钟，你确定退出吗",
                ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        Courses.press(latest());
        assertTrue(player.isFinishing());
        // The learned count stays at 5, and the log still holds three rows, setUp's row among
        // them.
        assertEquals(5, state.learned(READY, "K1-01"));
        assertEquals(3, state.trainLog.size());
    }

    @Test
    public void leavingAfterItWithTheCaptchaCreditsTheMinutesUntilTheDailyCap() {
        KeYiActivity list = theoryPartOne("0");
        enter(Courses.signIn(list, 0, 0), code());
        Activity player = Courses.player(list, DHPlay0Activity.class);
        // 3 min 1 s of play from minute 5 makes 8 of 45 minutes, 17.7%, shown as 17.
        play(3 * 60 + 1);
        assertEquals(17, Courses.bar(list, 0, 0));
        // Signing out goes through 签退说明 and then a 学习验证 code; the right code sends the session and
        // finishes the player.
        player.findViewById(R.id.back).performClick();
        assertEquals("签退说明", title(latest()));
        Courses.press(latest());
        assertEquals("学习验证", title(latest()));
        enter(latest(), code());
        waitFor("the session sent", player::isFinishing);
        assertEquals("本次学习3分钟已记录", ShadowToast.getTextOfLatestToast());
        // The server now counts 5 + 3 = 8 minutes.
        assertEquals(8, state.learned(READY, "K1-01"));

        Courses.pull(list);
        waitFor("the refresh", () -> "刷新成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After a refresh the bar still reads 17, now taken from the server's own count.
        assertEquals(17, Courses.bar(list, 0, 0));
        // With 3 minutes already learned in this session, a daily cap of 3 is reached, so tapping
        // another course (group 1, child 0) is refused.
        state.settings.dayLimitLen = 3;
        Courses.tap(list, 1, 0);
        waitFor("the cap", () -> "今天学习达到上限".equals(ShadowToast.getTextOfLatestToast()));
        // Finished so that the main screen's 学时统计 entry can be opened.
        list.finish();

        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        waitFor("the tab", () -> main.findViewById(R.id.main4_list) != null);
        ListView rows = (ListView) main.findViewById(R.id.main4_list);
        ListAdapter adapter = rows.getAdapter();
        // The row is found by its tag rather than its position, then clicked as a trainee would.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            if ("学时统计".equals(row.getTag())) {
                rows.performItemClick(row, i, i);
            }
        }
        waitFor("the statistics", () -> shadowOf(main).peekNextStartedActivity() != null);
        AboutTimeActivity hours = follow(main, AboutTimeActivity.class);
        assertEquals("38分钟", ((TextView) hours.findViewById(R.id.tv1Value)).getText().toString());
    }
}
