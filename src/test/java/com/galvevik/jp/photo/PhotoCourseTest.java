// Jobs 12, 13 (issue 9): theory and 从业培训 courses on the face-photo path — 签到 photo, player by CheckTimeLen, 验证 photos, 签退 photo.
package com.galvevik.jp.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.activity.KeSiActivity;
import com.galvevik.jp.activity.KeYiActivity;
import com.galvevik.jp.activity.player.DHPlayPai0Activity;
import com.galvevik.jp.activity.player.DHPlayPai1Activity;
import com.galvevik.jp.activity.player.DHPlayPaiDActivity;
import com.galvevik.jp.activity.player.DHPlayPaiSActivity;
import com.galvevik.jp.activity.page.PeiErActivity;
import com.galvevik.jp.activity.page.PeiSiActivity;
import com.galvevik.jp.activity.page.PeiYiActivity;
import com.galvevik.jp.camera.v2.V2PhotoTakeActivity;
import com.galvevik.jp.camera.v2.V2PhotoTakeBackActivity;
import com.galvevik.jp.camera.v2.V2PhotoTakePai1Activity;
import com.galvevik.jp.camera.v2.V2PhotoTakePaiDActivity;
import com.galvevik.jp.camera.v2.V2PhotoTakePaiSActivity;
import com.galvevik.jp.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubserver.State;
import stubserver.StubServer;

import static com.galvevik.jp.TestSupport.READY;
import static com.galvevik.jp.TestSupport.answerPhotoRequest;
import static com.galvevik.jp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests set their own pace: idle() moves the main looper's clock forward by whole seconds, so
 * players, timers and server answers only advance when a test idles or waits.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCourseTest {

    /**
     * The test server from TestSupport; its state() object is what its request handlers read and
     * change.
     */
    private StubServer server;
    /**
     * Shared with the server's request handling, which synchronizes on it; a change made while the
     * app is running should hold its lock, as the daily-cap change below does.
     */
    private State state;
    /** The course list the trainee opened; it stays open under the photo screens and players. */
    private Activity list;
    /**
     * The started screen that started() last took from the application's queue and that no one has
     * consumed yet; handOver() clears it after building the screen, and null means none is
     * pending.
     */
    private Intent next;

    @Before
    public void setUp() {
        // Each test gets the server from TestSupport, and logs in later through openList().
        server = TestSupport.server();
        state = server.state();
        // Registers every course video URL with ShadowMediaPlayer, as 45 minutes long (45 * 60000
        // = 2,700,000 ms) with no preparation delay, so the players can prepare and play these
        // sources on the shadow player.
        for (String code : new String[]{"K1-01", "K4-01", "K4-02", "C1-01", "C2-01", "C4-01"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "media/" + code + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(45 * 60000, 0));
        }
    }

    @Test
    public void aCourseOpensTheSignInPhotoAndAnAcceptedPhotoThePlayerOfCheckTimeLen() {
        // Columns: CheckTimeLen, tab index, list button, list screen, course name, expected
        // player; each CheckTimeLen ("0", "1", "3-3", "2-4") picks its own player class.
        Object[][] cases = {
                {"0", 1, R.id.main3_one, KeYiActivity.class, "机动车驾驶证申领", DHPlayPai0Activity.class},
                {"1", 1, R.id.main3_four, KeSiActivity.class, "恶劣天气驾驶", DHPlayPai1Activity.class},
                {"3-3", 2, R.id.page3_one, PeiYiActivity.class, "道路运输法规", DHPlayPaiDActivity.class},
                {"2-4", 2, R.id.page3_two, PeiErActivity.class, "车辆检查", DHPlayPaiSActivity.class}};
        for (Object[] c : cases) {
            openList((String) c[0], (int) c[1], (int) c[2], (Class<? extends Activity>) c[3]);
            ActivityController<V2PhotoTakeActivity> photo = tapCourse((String) c[4]);
            assertEquals("签到", text(photo.get(), R.id.title_name));
            // Only the first case also checks a refused face photo: the toast shows, the 签到 screen
            // stays open and nothing is started, then the flag is cleared so the retake passes.
            if (c == cases[0]) {
                state.account(READY).faceMismatch = true;
                takePhoto(photo.get());
                assertEquals("人脸比对未通过，请重新拍照", ShadowToast.getTextOfLatestToast());
                assertFalse(photo.get().isFinishing());
                assertFalse(started());
                state.account(READY).faceMismatch = false;
            }
            takePhoto(photo.get());
            // The player replaces the photo screen, which must have finished.
            ActivityController<? extends Activity> player = handOver(photo, (Class<? extends Activity>) c[5]);
            assertEquals(c[4], text(player.get(), R.id.name));
            // Closing the player lets the next case log in and open its list afresh.
            close(player);
        }
    }

    @Test
    public void atEachCheckMinuteThePlayerHandsOverToTheCheckPhotoAndPlaysOnFromThere() {
        // CheckTimeLen, player, its check photo screen, first and last minute of the check
        Object[][] cases = {
                {"3-3", DHPlayPaiDActivity.class, V2PhotoTakePaiDActivity.class, 3, 3},
                {"2-4", DHPlayPaiSActivity.class, V2PhotoTakePaiSActivity.class, 2, 4},
                {"1", DHPlayPai1Activity.class, V2PhotoTakePai1Activity.class, 3, 4}};
        // Columns: CheckTimeLen, player, its check photo screen, and the earliest and latest
        // minute at which the check may come.
        for (Object[] c : cases) {
            // The second course of its group (25 minutes), so that the right row's bar must move.
            openList((String) c[0], 1, R.id.main3_four, KeSiActivity.class);
            ActivityController<V2PhotoTakeActivity> photo = tapCourse("紧急情况处置");
            takePhoto(photo.get());
            Class<? extends Activity> playerClass = (Class<? extends Activity>) c[1];
            ActivityController<? extends Activity> player = handOver(photo, playerClass);
            int max = (int) c[4];
            // Plays one second at a time until a screen is started, for at most max * 60 + 1
            // steps; for "2-4" that is up to 241 seconds.
            for (int s = 0; s <= max * 60 && !started(); s++) {
                idle(1);
            }
            // SeekBar progress is in milliseconds, so dividing by 60000 gives whole minutes:
            // 190,000 ms gives minute 3.
            int minute = ((SeekBar) player.get().findViewById(R.id.seekBar)).getProgress() / 60000;
            assertTrue(c[0] + ": checked at minute " + minute, minute >= (int) c[3] && minute <= max);
            // The row's bar is a percentage of the 25-minute course with integer division: minute
            // 3 gives 300 / 25 = 12, minute 4 gives 16.
            assertEquals(minute * 100 / 25, bar("紧急情况处置").getProgress());
            assertEquals(0, bar("恶劣天气驾驶").getProgress());

            // The check photo screen replaces the player; accepting its photo starts the player
            // again.
            ActivityController<? extends Activity> check = handOver(player, (Class<? extends Activity>) c[2]);
            takePhoto(check.get());
            player = handOver(check, playerClass);
            idle(2);
            // Two more seconds of play must leave the new player at or past the minute where the
            // check stopped it, so it does not start over.
            assertTrue(((SeekBar) player.get().findViewById(R.id.seekBar)).getProgress() >= minute * 60000);
            close(player);
        }
    }

    @Test
    public void atTheCheckSecondTheTimerReportingItTooOpensTheCheckPhotoOnce() throws InterruptedException {
        // Columns: CheckTimeLen, player, and the SPUtil key whose minutes, added to
        // "looked_flag_more", give the check minute.
        Object[][] cases = {{"3-3", DHPlayPaiDActivity.class, "TimeLenFlag"}, {"2-4", DHPlayPaiSActivity.class, "random_flag_more"}};
        for (Object[] c : cases) {
            openList((String) c[0], 1, R.id.main3_four, KeSiActivity.class);
            ActivityController<V2PhotoTakeActivity> photo = tapCourse("紧急情况处置");
            takePhoto(photo.get());
            ActivityController<? extends Activity> player = handOver(photo, (Class<? extends Activity>) c[1]);
            // Check second from the two stored minute counts: if they held 1 and 2, the check
            // falls at (1 + 2) * 60 = 180 seconds.
            int check = (SPUtil.getInt(list, "looked_flag_more") + SPUtil.getInt(list, (String) c[2])) * 60;
            SeekBar seekBar = player.get().findViewById(R.id.seekBar);
            // Plays up to one second before the check second, so the next tick is the one that
            // reaches it.
            while (seekBar.getProgress() / 1000 < check - 1) {
                idle(1);
            }
            // The clock at the refresh's tick in the check second; the timer's tick lands there too.
            ShadowSystemClock.advanceBy(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                    .minusMillis(SystemClock.uptimeMillis()));
            // Real time, not looper time: gives work on other threads a chance to run before the
            // main looper handles what they posted.
            Thread.sleep(1500);
            idle(0);
            // The first started screen must be a check photo screen; clearing next and asking
            // again proves that no second one was queued.
            assertTrue(started());
            next = null;
            assertFalse(c[0] + ": a second check photo screen", started());
            close(player);
        }
    }

    @Test
    public void leavingAfterTheMinimumSignsOutWithAPhotoAndARefusedSessionPutsTheBarBack() {
        // A counted (isUpload "1") earlier session of 5 minutes on C4-01 under km 14, the
        // Cert4List code, so the bar starts above zero.
        State.LogRow earlier = new State.LogRow();
        earlier.idCard = READY;
        earlier.km = "14";
        earlier.vid = "C4-01";
        earlier.timeLen = 5;
        earlier.isUpload = "1";
        earlier.endTime = "2024-03-01 10:00:00";
        state.trainLog.add(earlier);
        // CheckTimeLen "0", so playFor() expects the DHPlayPai0Activity player.
        openList("0", 2, R.id.page3_four, PeiSiActivity.class);
        assertEquals(16, bar("消防与急救").getProgress());

        // A session of two minutes, first leaving before the minimum and staying on.
        ActivityController<? extends Activity> player = playFor("消防与急救", 0);
        // Leaving before the minimum asks for confirmation; the negative button keeps the session
        // playing.
        player.get().findViewById(R.id.back).performClick();
        AlertDialog below = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("培训时长不能低于1分钟，你确定退出吗", shadowOf(below).getMessage());
        below.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // 125 seconds make the session just over 2 minutes; the bar already counts them while
        // playing, so 5 + 2 minutes show as 23.
        idle(125);
        assertEquals(23, bar("消防与急救").getProgress());
        // Past the minimum, leaving goes through the 签退 photo; once it is accepted the server logs
        // the session, so C4-01 has 5 + 2 = 7 counted minutes and the bar stays where playing left
        // it.
        ActivityController<V2PhotoTakeBackActivity> out = leave(player);
        takePhoto(out.get());
        assertTrue(out.get().isFinishing());
        assertEquals("本次学习2分钟已记录", ShadowToast.getTextOfLatestToast());
        assertEquals(7, state.learned(READY, "C4-01"));
        assertEquals(23, bar("消防与急救").getProgress());

        // Another session of two minutes that the server refuses (today's cap reached meanwhile).
        player = playFor("消防与急救", 125);
        assertEquals(30, bar("消防与急救").getProgress());
        // Held under the state's lock because the server reads the settings while handling the
        // app's requests.
        synchronized (state) {
            state.settings.dayLimitLen = 1;
        }
        out = leave(player);
        takePhoto(out.get());
        // With today's counted minutes already over a cap of 1, the session's row is refused
        // rather than counted.
        assertEquals("今日学时已达上限1分钟，本次2分钟不计入学时", ShadowToast.getTextOfLatestToast());
        // One more second lets the list refresh, so the bar drops back to the 7 counted minutes.
        idle(1);
        assertEquals(23, bar("消防与急救").getProgress());
        assertEquals(7, state.learned(READY, "C4-01"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a missing crop file gives no bitmap
    public void aCropWithoutAPictureLeavesEachPhotoScreenOpenAndARecreatedOneCropsThePhotoTaken() {
        Object[][] cases = {
                {"3-3", DHPlayPaiDActivity.class, V2PhotoTakePaiDActivity.class},
                {"2-4", DHPlayPaiSActivity.class, V2PhotoTakePaiSActivity.class},
                {"1", DHPlayPai1Activity.class, V2PhotoTakePai1Activity.class}};
        for (Object[] c : cases) {
            openList((String) c[0], 1, R.id.main3_four, KeSiActivity.class);
            // The 签到 photo goes through retake() before the player is opened.
            ActivityController<? extends Activity> player = handOver(retake(tapCourse("紧急情况处置")), (Class<? extends Activity>) c[1]);
            // Plays up to 300 seconds, enough for each case's check minute, before expecting the
            // check photo screen.
            for (int s = 0; s <= 300 && !started(); s++) {
                idle(1);
            }
            ActivityController<? extends Activity> check = handOver(player, (Class<? extends Activity>) c[2]);
            // The check photo also goes through retake(), then the player that follows it is
            // closed.
            close(handOver(retake(check), (Class<? extends Activity>) c[1]));
        }
    }

    /** The crop app writes no picture: the screen stays. 拍照 again, the screen recreated meanwhile: the photo taken is cropped. */
    private <T extends Activity> ActivityController<T> retake(ActivityController<T> screen) {
        // 拍照 sends the camera request; the first answer is the camera's, the second, answered with
        // false, is a crop that writes no picture.
        screen.get().findViewById(R.id.btn).performClick();
        answerPhotoRequest(screen.get());
        answerPhotoRequest(screen.get(), false);
        idle(1);
        // With no cropped picture the screen neither finishes nor moves on.
        assertFalse(screen.get().isFinishing());
        screen.get().findViewById(R.id.btn).performClick();
        // Recreated while the camera request is out, so the new instance must still know where the
        // camera writes its picture.
        screen.recreate();
        Intent camera = answerPhotoRequest(screen.get());
        // The crop request must carry as its data the very URI that the camera request gave as
        // EXTRA_OUTPUT.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), answerPhotoRequest(screen.get()).getData());
        waitFor("the photo's answer", screen.get()::isFinishing);
        return screen;
    }

    /** Logs in on the photo path with this CheckTimeLen, opens the tab and there the list. */
    private void openList(String checkTimeLen, int tab, int button, Class<? extends Activity> listClass) {
        // Check method "2" makes the checks photo checks; the login that follows picks up this
        // CheckTimeLen.
        state.setCheck(READY, "2", checkTimeLen);
        Activity main = TestSupport.logIn(READY, TestSupport.READY_PWD);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(tab).performClick();
        // Lets the tab switch settle before its button is clicked.
        idle(0);
        main.findViewById(button).performClick();
        // The list screen is started by the main screen, which stays open, hence no screen to hand
        // over from.
        list = handOver(null, listClass).get();
        ExpandableListView rows = list.findViewById(R.id.elv_swipe_menu);
        waitFor("courses", () -> rows.getExpandableListAdapter().getGroupCount() > 0);
        // Expands the groups from the last to the first: opening a group adds rows only below it,
        // so the groups above keep their positions and getChildAt(g) still finds group g.
        for (int g = rows.getExpandableListAdapter().getGroupCount() - 1; g >= 0; g--) {
            rows.performItemClick(rows.getChildAt(g), g, g);
            idle(0);
        }
    }

    /** Taps the course in the list: the 签到 photo screen. */
    private ActivityController<V2PhotoTakeActivity> tapCourse(String course) {
        ExpandableListView rows = list.findViewById(R.id.elv_swipe_menu);
        // Finds the course row through the position of its progress bar view.
        int position = rows.getPositionForView(bar(course));
        rows.performItemClick(rows.getChildAt(position), position, 0);
        // The list stays open under the 签到 photo screen, hence no screen to hand over from.
        return handOver(null, V2PhotoTakeActivity.class);
    }

    /** Signs in to the course with a photo and plays it for some seconds. */
    private ActivityController<? extends Activity> playFor(String course, int seconds) {
        ActivityController<V2PhotoTakeActivity> photo = tapCourse(course);
        takePhoto(photo.get());
        ActivityController<? extends Activity> player = handOver(photo, DHPlayPai0Activity.class);
        idle(seconds);
        return player;
    }

    /** Leaves the player past the minimum: the 签退 photo screen. */
    private ActivityController<V2PhotoTakeBackActivity> leave(ActivityController<? extends Activity> player) {
        player.get().findViewById(R.id.back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("签退需要验证，点击确认进行验证", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ActivityController<V2PhotoTakeBackActivity> out = handOver(player, V2PhotoTakeBackActivity.class);
        assertEquals("签退", text(out.get(), R.id.title_name));
        return out;
    }

    /** 拍照: the camera app, then the crop app, then the server's answer. */
    private void takePhoto(Activity screen) {
        // Clears the toasts first, so the wait below sees only this photo's answer.
        ShadowToast.reset();
        screen.findViewById(R.id.btn).performClick();
        answerPhotoRequest(screen);
        answerPhotoRequest(screen);
        // Ends when the server's answer has come: an accepted photo finishes the screen, a refused
        // one shows a toast.
        waitFor("the photo's answer", () -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    /** The screen started next (the camera and crop requests, answered apart, left out). */
    private boolean started() {
        // Drops started intents with no component, the camera and crop requests, and keeps the
        // first one with a component in next; it returns false once the queue is empty and nothing
        // is pending.
        while (next == null) {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i == null) {
                return false;
            }
            next = i.getComponent() == null ? null : i;
        }
        return true;
    }

    /** Shows the screen started next; the one that started it, if given, has finished and goes. */
    private <T extends Activity> ActivityController<T> handOver(ActivityController<? extends Activity> from, Class<T> expected) {
        // Waits until a screen is started, which must be of the expected class; building it from
        // the started intent gives it the same extras the app sent.
        waitFor(expected.getSimpleName(), this::started);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> shown = Robolectric.buildActivity(expected, next).setup();
        next = null;
        if (from != null) {
            assertTrue(from.get().isFinishing());
            close(from);
        }
        return shown;
    }

    /** Closes a screen as the system would, letting what it queued before pausing run first. */
    private static void close(ActivityController<? extends Activity> screen) {
        // Pausing, then idling, runs what the screen posts while pausing before it is stopped and
        // destroyed.
        screen.pause();
        idle(0);
        screen.stop().destroy();
    }

    /**
     * Searches only the rows laid out on screen; a course that is not among them fails the test.
     */
    private ProgressBar bar(String course) {
        ExpandableListView rows = list.findViewById(R.id.elv_swipe_menu);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.videotitle);
            if (title != null && title.getText().toString().equals(course)) {
                return rows.getChildAt(i).findViewById(R.id.progressBar2);
            }
        }
        fail("no row " + course);
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
