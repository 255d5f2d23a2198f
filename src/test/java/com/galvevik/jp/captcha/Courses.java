package com.galvevik.jp.captcha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.activity.MainActivity;
import com.galvevik.jp.util.CodeUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static com.galvevik.jp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the captcha-path tests share: the course lists as a trainee sees and uses them. */
final class Courses {

    static final int THEORY = 1, CERT = 2;

    private Courses() {
    }

    /** The stand-in server's data, put back by reset (TestSupport.server() puts it back on each call). */
    static State state;
    static String base;

    /**
     * Puts the server's starting data back and gives Robolectric's MediaPlayer every course
     * video, as long as the course, as a host would.
     */
    static void reset() {
        StubServer server = TestSupport.server();
        state = server.state();
        base = server.baseUrl();
        for (List<State.Group> groups : state.lists.values()) {
            for (State.Group g : groups) {
                for (State.Course c : g.data) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + c.dhUrl),
                            new ShadowMediaPlayer.MediaInfo(c.timeLen * 60000, 0));
                }
            }
        }
    }

    /** Counts minutes of a course for the trainee on the server, as an earlier day's session. */
    static void learned(String idCard, String code, int minutes) {
        State.LogRow r = new State.LogRow();
        r.idCard = idCard;
        r.km = state.course(code).km;
        r.vid = code;
        r.startTime = "2024-03-01 08:00:00";
        r.endTime = "2024-03-01 09:00:00";
        r.timeLen = minutes;
        r.ipAddr = "0.0.0.0";
        r.phoneModel = "";
        r.isUpload = "1";
        synchronized (state) {
            state.trainLog.add(r);
        }
    }

    private static final List<ActivityController<?>> players = new ArrayList<>();

    /** The player that the list started, as TestSupport.follow builds it; closed by closePlayers. */
    static <T extends Activity> T player(Activity list, Class<T> expected) {
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> player = Robolectric.buildActivity(expected, next).setup();
        players.add(player);
        return player.get();
    }

    /** Closes the players, whose timers would otherwise go on ticking into the next test. */
    static void closePlayers() {
        for (ActivityController<?> player : players) {
            player.pause().stop().destroy();
        }
        players.clear();
    }

    /** Opens a list from its tab's button and waits for its courses. */
    static <T extends Activity> T open(MainActivity main, int tab, int button, Class<T> list) {
        T screen = start(main, tab, button, list);
        waitFor("the courses", () -> elv(screen).getExpandableListAdapter().getGroupCount() > 0);
        return screen;
    }

    /** Opens a list as open does, as a screen that closePlayers closes as the system would. */
    static <T extends Activity> T openToClose(MainActivity main, int tab, int button, Class<T> list) {
        tap(main, tab, button);
        T screen = player(main, list);
        waitFor("the courses", () -> elv(screen).getExpandableListAdapter().getGroupCount() > 0);
        return screen;
    }

    /** Opens a list from its tab's button. */
    static <T extends Activity> T start(MainActivity main, int tab, int button, Class<T> list) {
        tap(main, tab, button);
        return TestSupport.follow(main, list);
    }

    /** Shows the tab and taps its button. */
    private static void tap(MainActivity main, int tab, int button) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        waitFor("the tab", () -> main.findViewById(button) != null);
        main.findViewById(button).performClick();
    }

    static ExpandableListView elv(Activity list) {
        return (ExpandableListView) list.findViewById(R.id.elv_swipe_menu);
    }

    /** What the list shows: each group's name, then each course's name and bar. */
    static String shown(Activity list) {
        ExpandableListView elv = elv(list);
        ExpandableListAdapter a = elv.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            View group = a.getGroupView(g, false, null, elv);
            sb.append(((TextView) group.findViewById(R.id.group)).getText()).append(':');
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View child = a.getChildView(g, c, false, null, elv);
                ProgressBar bar = (ProgressBar) child.findViewById(R.id.progressBar2);
                sb.append(' ').append(((TextView) child.findViewById(R.id.videotitle)).getText())
                        .append(bar.getVisibility() == View.VISIBLE ? " " + bar.getProgress() + "%" : "");
            }
            sb.append(';');
        }
        return sb.toString();
    }

    /** The bar of one course. */
    static int bar(Activity list, int group, int child) {
        ExpandableListView elv = elv(list);
        View v = elv.getExpandableListAdapter().getChildView(group, child, false, null, elv);
        return ((ProgressBar) v.findViewById(R.id.progressBar2)).getProgress();
    }

    /** Opens the group and taps the course in it. */
    static void tap(Activity list, int group, int child) {
        ExpandableListView elv = elv(list);
        elv.expandGroup(group);
        View v = elv.getExpandableListAdapter().getChildView(group, child, true, null, elv);
        elv.performItemClick(v, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
    }

    /** Taps a course and waits for the 学习签到 dialog. */
    static AlertDialog signIn(Activity list, int group, int child) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(list, group, child);
        waitFor("the sign-in code", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types a code into a captcha dialog and presses 确定. */
    static void enter(AlertDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.et)).setText(code);
        press(dialog);
    }

    /** Presses a dialog's positive button (its click arrives through the main looper). */
    static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code of the picture the dialog shows. */
    static String code() {
        return CodeUtil.getInstance().getCode();
    }

    /** A code other than the one the picture shows. */
    static String wrong() {
        return code().equals("2345") ? "6789" : "2345";
    }

    /** Drags the list down from its top, as a trainee pulls to refresh. */
    static void pull(Activity list) {
        View ptr = list.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 420; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, 100, 420, 0));
    }
}
