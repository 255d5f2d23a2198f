// Issue 4, jobs 3 and 4: the four tabs and their entries, the 201_ message on the training tabs, and the update check.
package com.galvevik.jp.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.activity.AboutAppActivity;
import com.galvevik.jp.activity.AboutTimeActivity;
import com.galvevik.jp.activity.DetailYiActivity;
import com.galvevik.jp.activity.Fragment_project1;
import com.galvevik.jp.activity.Fragment_project2;
import com.galvevik.jp.activity.Fragment_project3;
import com.galvevik.jp.activity.Fragment_project5;
import com.galvevik.jp.activity.KeSiActivity;
import com.galvevik.jp.activity.KeYiActivity;
import com.galvevik.jp.activity.LoginActivity;
import com.galvevik.jp.activity.MainActivity;
import com.galvevik.jp.activity.MyInforomActivity;
import com.galvevik.jp.activity.NotificationListActivity;
import com.galvevik.jp.activity.OpinionActicity;
import com.galvevik.jp.activity.page.PeiErActivity;
import com.galvevik.jp.activity.page.PeiSiActivity;
import com.galvevik.jp.activity.page.PeiYiActivity;
import com.galvevik.jp.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.State;

import static com.galvevik.jp.TestSupport.READY;
import static com.galvevik.jp.TestSupport.READY_PWD;
import static com.galvevik.jp.TestSupport.follow;
import static com.galvevik.jp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of the four tabs after login: the screens each tab's entries start, the
 * empty-course message driven by the server's 201 answers, and the update check that runs when
 * MainActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private State state;

    @Before
    public void setUp() {
        // Fresh server data for each test; the tests edit it to remove lists, strip data from
        // answers or set an update record.
        state = TestSupport.server().state();
    }

    /**
     * Clicks the tab's indicator by index and idles the looper so the switched tab's fragment is
     * in place before its views are looked up.
     */
    private static void openTab(MainActivity main, int i) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry and builds the screen it starts. */
    private static <T extends Activity> T tap(MainActivity main, int id, Class<T> screen) {
        main.findViewById(id).performClick();
        // follow() asserts the started screen is exactly that class and sets it up.
        return follow(main, screen);
    }

    private static void tapRow(MainActivity main, String label) {
        ListView list = (ListView) main.findViewById(R.id.main4_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows of the personal tab's list carry their label as the view tag, so the tag is
            // matched; a missing label fails with an AssertionError.
            if (label.equals(row.getTag())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void eachTabOpensAndItsEntriesReachTheirScreens() {
        MainActivity main = TestSupport.logIn(READY, READY_PWD);
        // The first tab shows after login, so its entries can be tapped without openTab.
        tap(main, R.id.main2_ke1, Fragment_project1.class);
        tap(main, R.id.main2_ke2, Fragment_project2.class);
        tap(main, R.id.main2_ke3, Fragment_project3.class);
        tap(main, R.id.main2_ke4, Fragment_project5.class);

        // Indices 1 to 3 select the second to fourth tab; each openTab makes that tab's views
        // findable on main.
        openTab(main, 1);
        tap(main, R.id.main3_one, KeYiActivity.class);
        tap(main, R.id.main3_four, KeSiActivity.class);

        openTab(main, 2);
        tap(main, R.id.page3_one, PeiYiActivity.class);
        tap(main, R.id.page3_two, PeiErActivity.class);
        tap(main, R.id.page3_four, PeiSiActivity.class);

        openTab(main, 3);
        // The personal tab shows the ready trainee's name, number and licence from the starting
        // data.
        assertEquals("张伟", ((TextView) main.findViewById(R.id.main4_name)).getText().toString());
        assertEquals("学号:2024001", ((TextView) main.findViewById(R.id.main4_number)).getText().toString());
        assertEquals("车型:C1", ((TextView) main.findViewById(R.id.main4_car_type)).getText().toString());
        tap(main, R.id.main4_info, MyInforomActivity.class);
        tapRow(main, "学时统计");
        // 学时统计 first fetches study time from the server and only then starts AboutTimeActivity
        // with the answer as a json extra.
        waitFor("StudyTime", () -> shadowOf(main).peekNextStartedActivity() != null);
        AboutTimeActivity time = follow(main, AboutTimeActivity.class);
        assertTrue(time.getIntent().getStringExtra("json").contains("\"K1TimeLen\":95"));
        tapRow(main, "培训明细");
        follow(main, DetailYiActivity.class);
        tapRow(main, "联系客服");
        // 联系客服 starts a dial intent rather than an app screen, so it is consumed directly instead
        // of with follow().
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        tapRow(main, "意见反馈");
        follow(main, OpinionActicity.class);
        tapRow(main, "关于软件");
        follow(main, AboutAppActivity.class);
        tapRow(main, "通知消息");
        follow(main, NotificationListActivity.class);
    }

    @Test
    public void aCourseListsNoCoursesMessageShowsOnItsTab() {
        // With these lists removed the server answers 201 for them, while Project4 and Cert4List
        // still answer 200.
        synchronized (state) {
            state.account(READY).lists.remove("Project1");
            state.account(READY).lists.remove("Cert2List");
            state.account(READY).lists.remove("Cert1List");
        }
        MainActivity main = TestSupport.logIn(READY, READY_PWD);
        openTab(main, 1);
        TextView empty = (TextView) main.findViewById(R.id.main3_empty);
        // The message is hidden until a course request answers 201.
        assertEquals(View.GONE, empty.getVisibility());
        tap(main, R.id.main3_one, KeYiActivity.class);
        // Tapping an entry both starts its screen and requests its course list; the 201 answer
        // shows the message on the tab.
        waitFor("201 on Project1", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂未分配课件", empty.getText().toString());
        tap(main, R.id.main3_four, KeSiActivity.class);
        // A 200 answer for another course hides the message again, so its visibility follows the
        // latest answer.
        waitFor("200 on Project4", () -> empty.getVisibility() == View.GONE);

        openTab(main, 2);
        TextView empty3 = (TextView) main.findViewById(R.id.page3_empty);
        tap(main, R.id.page3_one, PeiYiActivity.class);
        waitFor("201 on Cert1List", () -> empty3.getVisibility() == View.VISIBLE);
        assertEquals("暂未分配课件", empty3.getText().toString());
        tap(main, R.id.page3_four, PeiSiActivity.class);
        waitFor("200 on Cert4List", () -> empty3.getVisibility() == View.GONE);
        tap(main, R.id.page3_two, PeiErActivity.class);
        waitFor("201 on Cert2List", () -> empty3.getVisibility() == View.VISIBLE);
        assertEquals("暂未分配课件", empty3.getText().toString());
        // the message stays when the tab is left and opened again
        openTab(main, 1);
        openTab(main, 2);
        // Looked up afresh after the switch rather than through empty3.
        assertEquals(View.VISIBLE, main.findViewById(R.id.page3_empty).getVisibility());
    }

    @Test
    public void anInvalidTokenOnTheUpdateCheckReturnsToLogin() {
        // Stores a token the server does not know, then opens MainActivity directly without
        // logging in.
        SPUtil.putString(context, "token", "expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update check runs as the screen is created, and its invalid-token answer makes the
        // screen start login.
        waitFor("Update", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login starts as a new task and MainActivity finishes, so back does not return to the
        // tabs.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(main.isFinishing());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdateAnswerWithoutDataPromptsNothing() {
        // noData makes the server answer Update without its data part.
        state.noData.add("Update");
        MainActivity main = TestSupport.logIn(READY, READY_PWD);
        // Waits until no request is running or queued, so the Update answer has been handled
        // before the check.
        TestSupport.waitForAnswers();
        // Either no dialog was shown, or the latest one is not the update prompt.
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.update_prompt) == null);
        assertFalse(main.isFinishing());
    }

    private static Dialog updatePrompt() {
        // A dialog other than the prompt can be the latest, so the condition looks for the
        // prompt's own view.
        waitFor("the update prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_prompt) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionIsPromptedAndDownloaded() throws Exception {
        // The record offers version 2 with status 1, an optional update, while the installed
        // version is 1.
        state.setUpdate(2, 1, "修复已知问题");
        MainActivity main = TestSupport.logIn(READY, READY_PWD);
        Dialog prompt = updatePrompt();
        assertTrue(prompt.isShowing());
        assertEquals("修复已知问题", ((TextView) prompt.findViewById(R.id.update_prompt)).getText().toString());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.update_later).getVisibility());
        // update_now downloads the package and then starts a view intent for it; the wait covers
        // the download.
        prompt.findViewById(R.id.update_now).performClick();
        waitFor("the download", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's FileProvider, whose authority is the
        // package name plus .FileProvider.
        assertEquals(context.getPackageName() + ".FileProvider", install.getData().getAuthority());
        File apk = new File(context.getCacheDir(), "update.apk");
        assertEquals("stand-in APK, version 2", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void updateRules() {
        // a forced update (Status 2) offers no 以后再说 and can't be cancelled
        state.setUpdate(2, 2, "必须更新");
        TestSupport.logIn(READY, READY_PWD);
        Dialog prompt = updatePrompt();
        assertEquals(View.GONE, prompt.findViewById(R.id.update_later).getVisibility());
        // Back is ignored on a forced prompt, and the dialog stays showing.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());

        // the installed version (1) is not older than the record: no prompt
        ShadowDialog.reset();
        state.setUpdate(1, 1, "同一版本");
        MainActivity main = TestSupport.logIn(READY, READY_PWD);
        // apkCode becoming 1 shows the Update answer has been handled and stored; idling then runs
        // anything it posted.
        waitFor("Update", () -> SPUtil.getInt(context, "apkCode") == 1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || latest.findViewById(R.id.update_prompt) == null);
        // No download or installer was started either.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
