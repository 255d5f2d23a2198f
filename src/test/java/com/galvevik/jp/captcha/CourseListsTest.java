// Job 11: the five course lists of the 理论培训 and 从业培训 tabs, their progress bars and pull-to-refresh.
package com.galvevik.jp.captcha;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.KeSiActivity;
import com.galvevik.jp.activity.KeYiActivity;
import com.galvevik.jp.activity.MainActivity;
import com.galvevik.jp.activity.page.PeiErActivity;
import com.galvevik.jp.activity.page.PeiSiActivity;
import com.galvevik.jp.activity.page.PeiYiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static com.galvevik.jp.TestSupport.READY;
import static com.galvevik.jp.TestSupport.READY_PWD;
import static com.galvevik.jp.TestSupport.logIn;
import static com.galvevik.jp.TestSupport.waitFor;
import static com.galvevik.jp.captcha.Courses.CERT;
import static com.galvevik.jp.captcha.Courses.THEORY;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks the two 理论培训 lists and the three 从业培训 lists: what they show, how a pull-down refresh
 * reloads them, and how each reacts when the server has fewer courses or none.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseListsTest {

    @Before
    public void setUp() {
        Courses.reset();
    }

    @Test
    public void eachListShowsItsCoursesWithProgressAndPullingDownRefreshesIt() {
        // Each row holds the tab, the button, the list screen, its first course, a fifth of that
        // course's minutes, and the expected text with %d for that course's bar.
        Object[][] lists = {
                {THEORY, R.id.main3_one, KeYiActivity.class, "K1-01", 9,
                        "第一章 道路交通安全法律法规: 机动车驾驶证申领 %d%% 道路通行规定 100%%;第二章 安全驾驶常识: 交通信号 0%%;"},
                {THEORY, R.id.main3_four, KeSiActivity.class, "K4-01", 8,
                        "安全文明驾驶常识: 恶劣天气驾驶 %d%% 紧急情况处置 0%%;"},
                {CERT, R.id.page3_one, PeiYiActivity.class, "C1-01", 6,
                        "从业第一部分 法规: 道路运输法规 %d%% 职业道德 0%%;"},
                {CERT, R.id.page3_two, PeiErActivity.class, "C2-01", 9,
                        "从业第二部分 驾驶技能: 车辆检查 %d%%;"},
                {CERT, R.id.page3_four, PeiSiActivity.class, "C4-01", 6,
                        "从业第四部分 应急处置: 消防与急救 %d%%;"}};
        MainActivity main = logIn(READY, READY_PWD);
        for (Object[] l : lists) {
            String code = (String) l[3];
            // Each step learns a fifth of the course: K1-01 with 9 of 45 minutes shows 20%, and
            // after 18 minutes it shows 40%.
            int fifth = (Integer) l[4];
            Courses.learned(READY, code, fifth);
            @SuppressWarnings("unchecked")
            Activity list = Courses.open(main, (Integer) l[0], (Integer) l[1], (Class<Activity>) l[2]);
            assertEquals(String.format((String) l[5], 20), Courses.shown(list));

            // These minutes are added after the list has loaded, so only a refresh can show 40%.
            Courses.learned(READY, code, fifth);
            Courses.pull(list);
            // The refresh finishes asynchronously, and this toast marks its end.
            waitFor("the refresh", () -> "刷新成功！".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(String.format((String) l[5], 40), Courses.shown(list));
            // Without this reset, the previous 刷新成功！ toast would satisfy the next list's wait at
            // once.
            ShadowToast.reset();
            list.finish();
        }
    }

    @Test
    public void aRefreshShowsTheServersGroupsAfterOneIsRenamed() {
        MainActivity main = logIn(READY, READY_PWD);
        Activity list = Courses.open(main, THEORY, R.id.main3_one, KeYiActivity.class);
        // Takes the same lock that Courses.learned takes when it changes the state.
        synchronized (Courses.state) {
            // Group index 1 of Project1 is the second chapter, and only its name changes.
            Courses.state.lists.get("Project1").get(1).itemName = "第二章 交通信号";
        }
        Courses.pull(list);
        waitFor("the refresh", () -> "刷新成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The refreshed list takes the server's new group name and keeps that group's course.
        assertEquals("第一章 道路交通安全法律法规: 机动车驾驶证申领 0% 道路通行规定 100%;第二章 交通信号: 交通信号 0%;",
                Courses.shown(list));
    }

    @Test
    public void aRefreshDropsTheCoursesAGroupNoLongerHas() {
        // Each row pairs a list screen with the key of its data on the server.
        Object[][] lists = {
                {THEORY, R.id.main3_one, KeYiActivity.class, "Project1"},
                {THEORY, R.id.main3_four, KeSiActivity.class, "Project4"},
                {CERT, R.id.page3_one, PeiYiActivity.class, "Cert1List"},
                {CERT, R.id.page3_two, PeiErActivity.class, "Cert2List"},
                {CERT, R.id.page3_four, PeiSiActivity.class, "Cert4List"}};
        MainActivity main = logIn(READY, READY_PWD);
        StringBuilder shown = new StringBuilder();
        for (Object[] l : lists) {
            @SuppressWarnings("unchecked")
            Activity list = Courses.open(main, (Integer) l[0], (Integer) l[1], (Class<Activity>) l[2]);
            synchronized (Courses.state) {
                // Only the first group is emptied, so the refresh must keep that group's header
                // and drop its courses.
                Courses.state.lists.get((String) l[3]).get(0).data = new ArrayList<>();
            }
            ShadowToast.reset();
            Courses.pull(list);
            waitFor("the refresh", () -> "刷新成功！".equals(ShadowToast.getTextOfLatestToast()));
            shown.append(Courses.shown(list));
            list.finish();
        }
        // An emptied group shows only its name and a colon, while 第二章 keeps 交通信号.
        assertEquals("第一章 道路交通安全法律法规:;第二章 安全驾驶常识: 交通信号 0%;安全文明驾驶常识:;"
                + "从业第一部分 法规:;从业第二部分 驾驶技能:;从业第四部分 应急处置:;", shown.toString());
    }

    @Test
    public void aRefreshThatFindsNoCoursesEndsSoTheNextOneWorks() {
        // The last column is the empty-message view, which lives on the main screen rather than in
        // the list.
        Object[][] lists = {
                {THEORY, R.id.main3_one, KeYiActivity.class, "Project1", R.id.main3_empty},
                {THEORY, R.id.main3_four, KeSiActivity.class, "Project4", R.id.main3_empty},
                {CERT, R.id.page3_two, PeiErActivity.class, "Cert2List", R.id.page3_empty},
                {CERT, R.id.page3_four, PeiSiActivity.class, "Cert4List", R.id.page3_empty}};
        MainActivity main = logIn(READY, READY_PWD);
        for (Object[] l : lists) {
            @SuppressWarnings("unchecked")
            Activity list = Courses.open(main, (Integer) l[0], (Integer) l[1], (Class<Activity>) l[2]);
            // Removed from the account's assigned lists, so the server gives no courses for this
            // list.
            Courses.state.account(READY).lists.remove((String) l[3]);
            Courses.pull(list);
            View empty = main.findViewById((Integer) l[4]);
            // The main screen's 暂未分配课件 view becoming visible marks the refresh that found nothing.
            waitFor("暂未分配课件", () -> empty.getVisibility() == View.VISIBLE);
            // One more second of looper time lets whatever that refresh scheduled run before the
            // next pull.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // With the list assigned again, the second pull must end in 刷新成功！, which shows the
            // first refresh did not leave the list stuck.
            Courses.state.account(READY).lists.add((String) l[3]);
            ShadowToast.reset();
            Courses.pull(list);
            waitFor("the next refresh", () -> "刷新成功！".equals(ShadowToast.getTextOfLatestToast()));
            list.finish();
        }
    }

    @Test
    public void startingCoursesKeepsOneProgressReceiverWhichClosingTheListReleases() {
        // Each row pairs a list with the broadcast action its progress receiver listens for.
        Object[][] lists = {
                {THEORY, R.id.main3_one, KeYiActivity.class, KeYiActivity.ACTION_REFRESH_ONE},
                {THEORY, R.id.main3_four, KeSiActivity.class, KeSiActivity.ACTION_REFRESH_FOUR},
                {CERT, R.id.page3_one, PeiYiActivity.class, PeiYiActivity.ACTION_REFRESH_PAGE_ONE},
                {CERT, R.id.page3_two, PeiErActivity.class, PeiErActivity.ACTION_REFRESH_PAGE_TWO},
                {CERT, R.id.page3_four, PeiSiActivity.class, PeiSiActivity.ACTION_REFRESH_PAGE_FOUR}};
        // Sets CheckTimeLen to "0" before login, as theoryPartOne does.
        Courses.state.setCheck(READY, "1", "0");
        MainActivity main = logIn(READY, READY_PWD);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        StringBuilder receivers = new StringBuilder();
        for (Object[] l : lists) {
            Intent progress = new Intent((String) l[3]);
            @SuppressWarnings("unchecked")
            Activity list = Courses.openToClose(main, (Integer) l[0], (Integer) l[1], (Class<Activity>) l[2]);
            Courses.enter(Courses.signIn(list, 0, 0), Courses.code());
            // Two sign-ins start the course twice. The receivers for the action must still number
            // 1, and 0 once the list is destroyed.
            Courses.enter(Courses.signIn(list, 0, 0), Courses.code());
            receivers.append(app.getReceiversForIntent(progress).size());
            Courses.closePlayers();
            receivers.append(app.getReceiversForIntent(progress).size()).append(' ');
        }
        // Each pair of digits is the count after two starts, then the count after closing.
        assertEquals("two starts, then closed: ", "10 10 10 10 10 ", receivers.toString());
    }

    @Test
    public void aListWithoutCoursesSaysSo() {
        // Cert2List exists on the server but holds no groups.
        Courses.state.lists.put("Cert2List", new ArrayList<>());
        MainActivity main = logIn(READY, READY_PWD);
        PeiErActivity empty = Courses.start(main, CERT, R.id.page3_two, PeiErActivity.class);
        waitFor("the empty page", () -> empty.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);

        // With Cert2List and Project4 no longer assigned, opening either list finishes it, and the
        // main screen shows its empty message instead.
        Courses.state.account(READY).lists.remove("Cert2List");
        Courses.state.account(READY).lists.remove("Project4");
        Courses.start(main, CERT, R.id.page3_two, PeiErActivity.class).finish();
        TextView cert = (TextView) main.findViewById(R.id.page3_empty);
        waitFor("the 从业培训 message", () -> cert.getVisibility() == View.VISIBLE);
        assertEquals("暂未分配课件", cert.getText().toString());

        Courses.start(main, THEORY, R.id.main3_four, KeSiActivity.class).finish();
        TextView theory = (TextView) main.findViewById(R.id.main3_empty);
        waitFor("the 理论培训 message", () -> theory.getVisibility() == View.VISIBLE);
        assertEquals("暂未分配课件", theory.getText().toString());
    }

    @Test
    public void aFailedRefreshSaysSo() {
        MainActivity main = logIn(READY, READY_PWD);
        Activity keSi = Courses.open(main, THEORY, R.id.main3_four, KeSiActivity.class);
        Activity peiSi = Courses.open(main, CERT, R.id.page3_four, PeiSiActivity.class);
        // Removed from the server's data but not from the account, so the lists stay assigned
        // while their refresh cannot load them.
        Courses.state.lists.remove("Project4");
        Courses.state.lists.remove("Cert4List");
        for (Activity list : new Activity[] {keSi, peiSi}) {
            // Cleared so that the wait sees this pull's toast, not an earlier one.
            ShadowToast.reset();
            Courses.pull(list);
            waitFor("the failed refresh", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("刷新失败！", ShadowToast.getTextOfLatestToast());
        }
    }
}
