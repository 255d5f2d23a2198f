// Issue 7: 科目二/三 operation courses — the 预习/复习 lists, sign-in photo, playing, sign-out photo and credit.
package com.galvevik.jp.ke23;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.activity.Fragment_project2;
import com.galvevik.jp.activity.Fragment_project3;
import com.galvevik.jp.activity.MainActivity;
import com.galvevik.jp.activity.player.DHPlayKe2Activity;
import com.galvevik.jp.activity.v2.Ke2VideoListActivity;
import com.galvevik.jp.camera.v2.V2PhotoTakeKe2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubserver.State;
import stubserver.StubServer;

import static com.galvevik.jp.TestSupport.answerPhotoRequest;
import static com.galvevik.jp.TestSupport.follow;
import static com.galvevik.jp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test walks a subject page, then a course list, the sign-in photo, the player and the
 * sign-out photo, and checks what the stub server's State recorded. Native graphics give real
 * pixels for the photo path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels from the camera app through the crop to the upload
public class Ke23CourseTest {

    private State state;
    /**
     * The stub server's base URL. Media sources are registered under it so the player's requests
     * match.
     */
    private String base;

    @Before
    public void setUp() {
        StubServer server = TestSupport.server();
        state = server.state();
        base = server.baseUrl();
    }

    /** Taps 预习 (menu1) or 复习 (menu2) and returns the course list it opens. */
    private static Ke2VideoListActivity list(Activity page, int menu) {
        // The list screen opens only after the course groups have been fetched. The tip becomes
        // visible once the list's own answer is shown.
        page.findViewById(menu).performClick();
        waitFor("course groups", () -> shadowOf(page).peekNextStartedActivity() != null);
        Ke2VideoListActivity list = follow(page, Ke2VideoListActivity.class);
        waitFor("tip", () -> list.findViewById(R.id.tips).getVisibility() == View.VISIBLE);
        return list;
    }

    /** The title, the tip and the rows as the trainee reads them: groups bare, courses "name mm:ss". */
    private static String shown(Ke2VideoListActivity list) {
        StringBuilder sb = new StringBuilder(text(list, R.id.title_name)).append(" / ").append(text(list, R.id.tips));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Only laid-out children are read. A header row has an empty videoName and is shown by its
        // text view; a course row is name plus time, as in "倒车入库 05:00".
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String name = text(row, R.id.videoName);
            sb.append(" | ").append(name.isEmpty() ? text(row, R.id.text) : name + " " + text(row, R.id.time1));
        }
        return sb.toString();
    }

    private static String text(Object in, int id) {
        // Accepts an Activity or a View. Any other argument fails the View cast.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Taps course row i, which opens the sign-in photo screen. */
    private static V2PhotoTakeKe2Activity tapCourse(Ke2VideoListActivity list, int i) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rows.getChildAt(i).performClick();
        return follow(list, V2PhotoTakeKe2Activity.class);
    }

    /** 拍照: the camera app, then the crop app, then the upload's answer. */
    private static void takePhoto(V2PhotoTakeKe2Activity photo) {
        // The toast is cleared first, so the wait below reacts only to this attempt's answer.
        ShadowToast.reset();
        photo.findViewById(R.id.btn).performClick();
        answerPhotoRequest(photo);
        answerPhotoRequest(photo);
        // getNextStartedActivity removes entries. Draining the list here drops the camera and crop
        // requests, so only the photo screen's next screen remains to be found.
        while (shadowOf(photo).getNextStartedActivity() != null) {
            // the camera and crop requests, answered above
        }
        // The photo attempt ends one of three ways: the screen finishes, a refusal toast appears,
        // or another screen starts.
        waitFor("photo answer", () -> photo.isFinishing() || ShadowToast.getTextOfLatestToast() != null
                || shadowOf(photo).peekNextStartedActivity() != null);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Taps course row i and signs in with a photo the server accepts; the player opens and plays. */
    private DHPlayKe2Activity signIn(Ke2VideoListActivity list, int i, String media) {
        // Registers a 300000 ms clip with a 500 ms preparation delay. This is why the total reads
        // 00:05:00 after one second of idling.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + media),
                new ShadowMediaPlayer.MediaInfo(300000, 500));
        V2PhotoTakeKe2Activity photo = tapCourse(list, i);
        assertEquals("签到", text(photo, R.id.title_name));
        takePhoto(photo);
        assertTrue(photo.isFinishing());
        DHPlayKe2Activity player = follow(photo, DHPlayKe2Activity.class);
        idle(1);
        assertEquals("00:05:00", text(player, R.id.tvTotalTime));
        return player;
    }

    /** Taps the player's back, checks what the dialog asks and answers it with the button given. */
    private static void leave(DHPlayKe2Activity player, String message, int button) {
        // The back dialog's message depends on how long the video has played: under a minute it
        // warns about no credit, otherwise it asks for a sign-out check.
        player.findViewById(R.id.back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        idle(0);
    }

    @Test
    public void preAndReviewListTheGroupsOfBothSubjects() {
        // The course length is changed under the state's lock before login. The 复习 list below
        // expects 坡道定点停车 at 01:00.
        synchronized (state) {
            state.drive.get(1).sub.get(0).timeLen = 60;
        }
        MainActivity main = TestSupport.logIn(TestSupport.READY, TestSupport.READY_PWD);
        main.findViewById(R.id.main2_ke2).performClick();
        Fragment_project2 two = follow(main, Fragment_project2.class);
        assertEquals("科目二操规范性课程预习 / 本阶段共2个课件，已学习0分钟 | 倒车入库与侧方停车 | 倒车入库 05:00 | 侧方停车 04:00",
                shown(list(two, R.id.menu1)));
        assertEquals("科目二操规范性课程复习 / 本阶段共1个课件，已学习0分钟 | 科目二综合复习 | 坡道定点停车 01:00",
                shown(list(two, R.id.menu2)));

        main.findViewById(R.id.main2_ke3).performClick();
        Fragment_project3 three = follow(main, Fragment_project3.class);
        assertEquals("科目三操规范性课程预习 / 本阶段共1个课件，已学习0分钟 | 起步与靠边停车 | 上车准备与起步 05:00",
                shown(list(three, R.id.menu1)));
        three.findViewById(R.id.menu2).performClick();
        // 科目三 has no review courses, so the tap only toasts and no screen opens.
        waitFor("empty list", () -> "暂未分配课件".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(three).getNextStartedActivity());
    }

    @Test
    public void signInPlayAndSignOutCreditTheMinutes() {
        Fragment_project2 page = Ke23PagesTest.openSubject(R.id.main2_ke2, Fragment_project2.class);
        // Row 0 is the group header, so row 1 is the first course.
        DHPlayKe2Activity player = signIn(list(page, R.id.menu1), 1, "media/K2-01.mp4");
        assertEquals("倒车入库", text(player, R.id.name));
        // After 65 seconds of playback, the player shows a minute and some seconds.
        idle(65);
        assertTrue(text(player, R.id.tvCurrentTime).startsWith("00:01:0"));

        leave(player, "签退需要验证，点击确认进行验证", AlertDialog.BUTTON_POSITIVE);
        V2PhotoTakeKe2Activity out = follow(player, V2PhotoTakeKe2Activity.class);
        assertEquals("签退", text(out, R.id.title_name));
        takePhoto(out);
        waitFor("player closed", player::isFinishing);
        assertTrue(out.isFinishing());
        synchronized (state) {
            // The server received three uploads in order: the two sign-in photos and the sign-out
            // photo, all passed. One minute is credited for K2-01.
            assertEquals("[11 true, 13 true, sign-out true]", photos());
            assertEquals(1, state.learned(TestSupport.READY, "K2-01"));
        }
    }

    @Test
    public void leavingUnderAMinuteGivesNoCredit() {
        Fragment_project3 page = Ke23PagesTest.openSubject(R.id.main2_ke3, Fragment_project3.class);
        DHPlayKe2Activity player = signIn(list(page, R.id.menu1), 1, "media/K3-01.mp4");
        idle(30);
        // The shown time is kept so the check below can tell that playback resumed after the
        // dialog was cancelled.
        String paused = text(player, R.id.tvCurrentTime);
        assertTrue(paused.startsWith("00:00:"));
        String notCounted = "时长小于1分钟的，将不计入时长，你确定要退出吗？";
        leave(player, notCounted, AlertDialog.BUTTON_NEGATIVE);
        // After the negative answer, five more seconds move the current time, so the video goes on
        // playing.
        idle(5);
        assertNotEquals(paused, text(player, R.id.tvCurrentTime));
        leave(player, notCounted, AlertDialog.BUTTON_POSITIVE);
        assertTrue(player.isFinishing());
        assertNull(shadowOf(player).getNextStartedActivity());
        synchronized (state) {
            // Leaving under a minute uploads no sign-out photo and adds nothing to the part "3"
            // log.
            assertEquals("[11 true]", photos());
            assertTrue(state.log(TestSupport.READY, "3").isEmpty());
        }
    }

    @Test
    public void aRefusedPhotoStaysToRetake() {
        Fragment_project2 page = Ke23PagesTest.openSubject(R.id.main2_ke2, Fragment_project2.class);
        V2PhotoTakeKe2Activity photo = tapCourse(list(page, R.id.menu2), 1);
        // With faceMismatch set, the server refuses the sign-in photo. The screen stays open with
        // a toast and starts no player.
        setFaceMismatch(true);
        takePhoto(photo);
        assertEquals("人脸比对未通过，请重新拍照", ShadowToast.getTextOfLatestToast());
        assertFalse(photo.isFinishing());
        assertNull(shadowOf(photo).getNextStartedActivity());

        setFaceMismatch(false);
        takePhoto(photo);
        assertTrue(photo.isFinishing());
        assertEquals(DHPlayKe2Activity.class.getName(),
                shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCropWithoutAPictureStaysForAnotherPhoto() {
        Fragment_project2 page = Ke23PagesTest.openSubject(R.id.main2_ke2, Fragment_project2.class);
        V2PhotoTakeKe2Activity photo = tapCourse(list(page, R.id.menu2), 1);
        photo.findViewById(R.id.btn).performClick();
        answerPhotoRequest(photo);
        // The crop request is answered with false, so no picture comes back and the screen stays
        // for another photo.
        answerPhotoRequest(photo, false);
        idle(1);
        assertFalse(photo.isFinishing());
        takePhoto(photo);
        assertTrue(photo.isFinishing());
    }

    @Test
    public void aVideoLoadedWhileTheTraineeIsAwayWaitsAndCountsNothing() {
        Fragment_project2 page = Ke23PagesTest.openSubject(R.id.main2_ke2, Fragment_project2.class);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "media/K2-01.mp4"),
                new ShadowMediaPlayer.MediaInfo(300000, 500));
        V2PhotoTakeKe2Activity photo = tapCourse(list(page, R.id.menu1), 1);
        takePhoto(photo);
        // The player is built from the intent the photo screen started, so its lifecycle can be
        // driven by hand.
        ActivityController<DHPlayKe2Activity> player =
                Robolectric.buildActivity(DHPlayKe2Activity.class, shadowOf(photo).getNextStartedActivity()).setup();
        // The player is stopped for 90 seconds and then resumed. Two seconds later the clock is
        // under ten seconds, so the time away was not counted.
        player.pause().stop();
        idle(90);
        player.start().resume();
        idle(2);
        assertTrue(text(player.get(), R.id.tvCurrentTime).startsWith("00:00:0"));
        leave(player.get(), "时长小于1分钟的，将不计入时长，你确定要退出吗？", AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Runs under the state's lock, like the other writes to State in this class.
     */
    private void setFaceMismatch(boolean mismatch) {
        synchronized (state) {
            state.account(TestSupport.READY).faceMismatch = mismatch;
        }
    }

    /** The photos the server got: upload type and whether it passed. */
    private String photos() {
        StringBuilder sb = new StringBuilder();
        for (State.Photo p : state.photos) {
            // Builds "type passed" pairs joined by commas. The first entry gets no leading
            // separator because the builder is still empty.
            sb.append(sb.length() == 0 ? "" : ", ").append(p.type).append(' ').append(p.passed);
        }
        return "[" + sb + "]";
    }
}
