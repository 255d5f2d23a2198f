// Jobs 15-19 (issue 10): the 个人中心 tab — profile, phone, password, logout, study hours and logs, feedback, about, notices.
package com.galvevik.jp.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.activity.AboutAppActivity;
import com.galvevik.jp.activity.AboutTimeActivity;
import com.galvevik.jp.activity.DetailYiActivity;
import com.galvevik.jp.activity.LoginActivity;
import com.galvevik.jp.activity.MainActivity;
import com.galvevik.jp.activity.MyInforomActivity;
import com.galvevik.jp.activity.MyPasswordActivity;
import com.galvevik.jp.activity.MyPhoneActivity;
import com.galvevik.jp.activity.NotificationActivity;
import com.galvevik.jp.activity.NotificationListActivity;
import com.galvevik.jp.activity.OpinionActicity;
import com.galvevik.jp.activity.V2WebViewActivity;
import com.galvevik.jp.activity.page.HistoryActivity;
import com.galvevik.jp.activity.page.HistoryLocalActivity;
import com.galvevik.jp.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.List;

import stubserver.State;

import static com.galvevik.jp.TestSupport.READY;
import static com.galvevik.jp.TestSupport.READY_PWD;
import static com.galvevik.jp.TestSupport.follow;
import static com.galvevik.jp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the 个人中心 tab against the stub server. Each test starts logged in with tab 3 selected, then
 * checks the screens and the server's State after each action.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    /**
     * Used for resources, SPUtil preferences and the app's assets.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private State state;
    private MainActivity main;

    @Before
    public void setUp() {
        state = TestSupport.server().state();
        main = TestSupport.logIn(READY, READY_PWD);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Runs the pending tab switch so the tab's views exist before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerOpensTheServersProfileWithAvatarOrTheDefaultForTheSex() {
        assertEquals("张伟", text(main, R.id.main4_name));
        assertEquals("学号:2024001", text(main, R.id.main4_number));
        MyInforomActivity profile = profile();
        assertEquals(READY, text(profile, R.id.card));
        assertEquals("13800000001", text(profile, R.id.phone));
        assertEquals("济南市", text(profile, R.id.address));
        assertEquals("泉城驾校", text(profile, R.id.shcool));
        ImageView photo = profile.findViewById(R.id.i_photo);
        // The avatar loads asynchronously. The test waits for a bitmap 64 pixels wide, taken to be
        // the server's picture.
        waitFor("avatar", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);

        // With no head icon and sex "2", the profile falls back to the nv drawable. Constant
        // states are compared because getDrawable returns distinct instances.
        state.account(READY).headIcon = "";
        state.account(READY).sex = "2";
        Drawable nv = context.getResources().getDrawable(R.drawable.nv);
        ImageView other = profile().findViewById(R.id.i_photo);
        assertEquals(nv.getConstantState(), other.getDrawable().getConstantState());
    }

    @Test
    public void changesThePhone() {
        MyInforomActivity profile = profile();
        profile.findViewById(R.id.lphone).performClick();
        // Opening the phone screen closes the profile.
        assertTrue(profile.isFinishing());
        MyPhoneActivity phone = follow(profile, MyPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.e_phone)).setText("13911112222");
        phone.findViewById(R.id.sure).performClick();
        waitFor("phone saved", phone::isFinishing);
        assertEquals("13911112222", state.account(READY).phone);
    }

    @Test
    public void passwordChangeRefusesBadInputOnTheScreen() {
        MyPasswordActivity screen = passwordScreen();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Each case is {old, new, confirm, expected toast}: a wrong old password, a 5-character
        // new one, a mismatched confirmation and empty fields.
        String[][] cases = {{"000000", "654321", "654321", "原密码错误"}, {READY_PWD, "65432", "65432", "密码长度需要6位以上"},
                {READY_PWD, "654321", "654320", "新密码和确认密码应该相同"}, {READY_PWD, "", "", "三项必填不能为空"}};
        for (String[] c : cases) {
            submitPassword(screen, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The latest dialog staying the same object is taken as a sign that no request went out.
        assertSame("nothing sent", shown, ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void acceptedPasswordReturnsToLoginAndTheNewOneWorks() {
        MyPasswordActivity screen = passwordScreen();
        submitPassword(screen, READY_PWD, "654321", "654321");
        waitFor("back to login", () -> shadowOf(screen).peekNextStartedActivity() != null);
        follow(screen, LoginActivity.class);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password proves the server stored it.
        TestSupport.logIn(READY, "654321");
        assertEquals("654321", state.account(READY).password);
    }

    @Test
    public void logoutClearsTheSessionKeepsTheBankNumberAndEndsTheToken() {
        // Sets updateNumber to 7 before logout, to check that logout leaves this key alone.
        SPUtil.putString(context, "updateNumber", "7");
        String token = SPUtil.getString(context, "token");
        MyInforomActivity profile = profile();
        profile.findViewById(R.id.exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("back to login", () -> shadowOf(profile).peekNextStartedActivity() != null);
        LoginActivity login = follow(profile, LoginActivity.class);
        assertEquals(READY, text(login, R.id.name)); // 记住密码 was ticked: the login survives
        assertEquals(READY_PWD, text(login, R.id.password));
        // Logout clears the token and UserName, but the login screen still holds the remembered
        // name and password.
        assertNull(SPUtil.getString(context, "token"));
        assertNull(SPUtil.getString(context, "UserName"));
        assertEquals("7", SPUtil.getString(context, "updateNumber"));

        // The old token is put back, and the next profile request is refused: the server ended
        // that session, so the app returns to login with a toast.
        SPUtil.putString(context, "token", token);
        main.findViewById(R.id.main4_info).performClick();
        MyInforomActivity again = follow(main, MyInforomActivity.class);
        waitFor("refused", () -> shadowOf(again).peekNextStartedActivity() != null);
        follow(again, LoginActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studyHoursShowSevenRingsAndEachOpensItsLog() {
        AboutTimeActivity times = studyTime();
        // Rings one to seven pair a total, a learned time, a title and a log key. For example,
        // ring 1 shows 1小时35分钟 total, 30分钟 learned and log "1".
        String[] totals = {"总学时1小时35分钟", "总学时1小时5分钟", "总学时1小时", "总学时45分钟", "总学时30分钟", "总学时2小时", "总学时1小时"};
        String[] learned = {"30分钟", "0分钟", "0分钟", "0分钟", "0分钟", "1小时30分钟", "0分钟"};
        int[] tv = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7};
        int[] tvValue = {R.id.tv1Value, R.id.tv2Value, R.id.tv3Value, R.id.tv4Value, R.id.tv5Value, R.id.tv6Value, R.id.tv7Value};
        int[] circle = {R.id.circle1, R.id.circle2, R.id.circle3, R.id.circle4, R.id.circle5, R.id.circle6, R.id.circle7};
        String[] titles = {"理论培训第一部分", "理论培训第四部分", "从业培训第一部分", "从业培训第二部分", "从业培训第四部分", "面授培训第一部分", "面授培训第四部分"};
        String[] kms = {"1", "4", "11", "12", "14", "21", "24"};
        for (int i = 0; i < 7; i++) {
            assertEquals(totals[i], text(times, tv[i]));
            assertEquals(learned[i], text(times, tvValue[i]));
            times.findViewById(circle[i]).performClick();
            // The first five rings open HistoryLocalActivity, the last two HistoryActivity.
            Class<? extends Activity> screen = i < 5 ? HistoryLocalActivity.class : HistoryActivity.class;
            Activity log = follow(times, screen);
            assertEquals(titles[i], text(log, R.id.title_name));
            assertLog(log, state.log(READY, kms[i]));
        }

        // With off4TimeLen set to 0, ring seven only toasts.
        state.account(READY).off4TimeLen = 0;
        studyTime().findViewById(R.id.circle7).performClick();
        assertEquals("您所查看的部分没有分配课件!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trainingDetailListsPartOnesSessionsOrSaysThereAreNone() {
        open("培训明细");
        assertLog(follow(main, DetailYiActivity.class), state.log(READY, "1"));
        // After clearing the training log, the same row shows the empty notice.
        state.trainLog.clear();
        open("培训明细");
        DetailYiActivity empty = follow(main, DetailYiActivity.class);
        waitFor("empty log", () -> empty.findViewById(R.id.flag).getVisibility() == View.VISIBLE);
        assertEquals("暂时没有培训记录", text(empty, R.id.flag));
    }

    @Test
    public void feedbackNeedsTextAndContactThenThanks() {
        open("意见反馈");
        OpinionActicity screen = follow(main, OpinionActicity.class);
        Dialog shown = ShadowDialog.getLatestDialog();
        ((EditText) screen.findViewById(R.id.et_content)).setText("视频加载有点慢");
        // Content alone is refused: the contact is also required, and no dialog appears.
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals("输入的信息不能为空", ShadowToast.getTextOfLatestToast());
        assertSame("nothing sent", shown, ShadowDialog.getLatestDialog());
        ((EditText) screen.findViewById(R.id.et_contact)).setText("13911112222");
        screen.findViewById(R.id.btn_send).performClick();
        waitFor("sent", screen::isFinishing);
        assertEquals("感谢您的反馈,我们会尽快处理您的意见", ShadowToast.getTextOfLatestToast());
        assertEquals(1, state.feedback.size());
        assertEquals("视频加载有点慢", state.feedback.get(0).remark);
        assertEquals("13911112222", state.feedback.get(0).phone);
    }

    @Test
    public void aboutShowsTheVersionAndOpensBothPages() throws Exception {
        open("关于软件");
        AboutAppActivity about = follow(main, AboutAppActivity.class);
        assertEquals("当前版本v1.0", text(about, R.id.version));
        String[][] pages = {{"服务协议", "user.html"}, {"隐私协议", "privacy.html"}};
        int[] rows = {R.id.user, R.id.privacy};
        for (int i = 0; i < 2; i++) {
            about.findViewById(rows[i]).performClick();
            V2WebViewActivity page = follow(about, V2WebViewActivity.class);
            assertEquals(pages[i][0], text(page, R.id.title_name));
            assertEquals("file:///android_asset/" + pages[i][1],
                    shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            // Reading one byte shows the asset exists and is not empty.
            try (InputStream in = context.getAssets().open(pages[i][1])) {
                assertTrue(in.read() >= 0);
            }
        }
    }

    @Test
    public void noticesListTheServersAndOneOpensWithItsBody() {
        open("通知消息");
        NotificationListActivity list = follow(main, NotificationListActivity.class);
        ListView rows = list.findViewById(R.id.list);
        // The server's two notices arrive asynchronously. Tapping the first opens it with its
        // body.
        waitFor("notices", () -> rows.getChildCount() == 2);
        assertEquals("学时上报说明", text(rows.getChildAt(0), R.id.item_title));
        assertEquals("2024-03-01 10:30:00", text(rows.getChildAt(0), R.id.item_time));
        assertEquals("春节期间培训安排", text(rows.getChildAt(1), R.id.item_title));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        NotificationActivity notice = follow(list, NotificationActivity.class);
        assertEquals("学时上报说明", text(notice, R.id.title));
        assertEquals("　　每日学时上限为4小时，超出部分不计入培训学时。", text(notice, R.id.content));
    }

    @Test
    public void studyHoursAndNoticesWithoutDataOpenEmpty() {
        // With noData for StudyTime, tv1 stays empty. With noData for NOTIFICITION, the list holds
        // no rows once all answers are in.
        state.noData.add("StudyTime");
        assertEquals("", text(studyTime(), R.id.tv1));
        state.noData.add("NOTIFICITION");
        open("通知消息");
        NotificationListActivity list = follow(main, NotificationListActivity.class);
        TestSupport.waitForAnswers();
        assertEquals(0, ((ListView) list.findViewById(R.id.list)).getCount());
    }

    /** The profile opened from the header, once the server's answer is shown. */
    private MyInforomActivity profile() {
        main.findViewById(R.id.main4_info).performClick();
        MyInforomActivity profile = follow(main, MyInforomActivity.class);
        // The name is set from the server's answer, so it is checked to know the profile has
        // loaded.
        waitFor("profile", () -> "张伟".equals(text(profile, R.id.name)));
        return profile;
    }

    private MyPasswordActivity passwordScreen() {
        MyInforomActivity profile = profile();
        profile.findViewById(R.id.password).performClick();
        return follow(profile, MyPasswordActivity.class);
    }

    private static void submitPassword(Activity screen, String old, String new1, String new2) {
        ((EditText) screen.findViewById(R.id.oldpwd)).setText(old);
        ((EditText) screen.findViewById(R.id.newpsd1)).setText(new1);
        ((EditText) screen.findViewById(R.id.newpsd2)).setText(new2);
        screen.findViewById(R.id.b_up).performClick();
    }

    private AboutTimeActivity studyTime() {
        open("学时统计");
        // The totals are fetched before the screen opens, so the test waits until main has started
        // it.
        waitFor("totals", () -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, AboutTimeActivity.class);
    }

    /** Waits for a training log screen's answer; checks it shows the server's rows, or the empty notice. */
    private static void assertLog(Activity log, List<State.LogRow> expected) {
        RecyclerView list = log.findViewById(R.id.newslist);
        View flag = log.findViewById(R.id.flag);
        // The test waits for whichever comes first: the empty notice or any rows.
        waitFor("log", () -> flag.getVisibility() == View.VISIBLE || list.getAdapter().getItemCount() > 0);
        // The notice shows exactly when the expected log is empty, and the row count must match.
        // For example, a row with timeLen 30 reads "30分钟".
        assertEquals(expected.isEmpty(), flag.getVisibility() == View.VISIBLE);
        assertEquals(expected.size(), list.getAdapter().getItemCount());
        if (!expected.isEmpty()) {
            // Idling lays out the rows so child 0 exists.
            shadowOf(Looper.getMainLooper()).idle();
            State.LogRow row = expected.get(0);
            View item = list.getChildAt(0);
            assertEquals("签到时间：" + row.startTime, text(item, R.id.textView1));
            assertEquals(row.timeLen + "分钟", text(item, R.id.textView5));
            assertEquals("已同步", text(item, R.id.textView15));
            assertEquals("0.0.0.0".equals(row.ipAddr) ? View.GONE : View.VISIBLE, item.findViewById(R.id.model).getVisibility());
        }
    }

    /** Clicks the 个人中心 row with this label. */
    private void open(String label) {
        ListView list = main.findViewById(R.id.main4_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by tag. Selecting row i and idling lays it out, and its child index
            // is i minus the first visible position.
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (label.equals(row.getTag())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Reached only if no row's tag equals the label.
        fail("no row " + label);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
