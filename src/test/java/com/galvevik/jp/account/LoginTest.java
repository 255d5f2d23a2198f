// Issue 4, job 2: log in (ready trainee, wrong password, school to confirm, chosen region) and the car-type rule.
package com.galvevik.jp.account;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.activity.ChooseCity;
import com.galvevik.jp.activity.LoginActivity;
import com.galvevik.jp.activity.MainActivity;
import com.galvevik.jp.util.CustomLoginDialog;
import com.galvevik.jp.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import static com.galvevik.jp.TestSupport.READY;
import static com.galvevik.jp.TestSupport.READY_PWD;
import static com.galvevik.jp.TestSupport.SCHOOL;
import static com.galvevik.jp.TestSupport.SCHOOL_PWD;
import static com.galvevik.jp.TestSupport.follow;
import static com.galvevik.jp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private State state;

    @Before
    public void setUp() {
        // Puts the server's accounts, tokens and flags back to their starting data before each
        // test.
        state = TestSupport.server().state();
    }

    /** The login screen as the launcher leaves it, the permissions granted. */
    static LoginActivity openLogin() {
        // Only camera and storage permissions are granted here, fewer than TestSupport.logIn
        // grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and taps login; the answer arrives on another thread, so callers wait with
     * waitFor.
     */
    static void type(LoginActivity login, String idCard, String password) {
        ((EditText) login.findViewById(R.id.name)).setText(idCard);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void readyTraineeLogsInWithNoRegionAndTheTabsOpen() {
        // logIn already waits for MainActivity; the asserts then check the four tabs and the
        // values the login answer left in preferences.
        MainActivity main = TestSupport.logIn(READY, READY_PWD);
        assertEquals(4, ((android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost))
                .getTabWidget().getTabCount());
        // The stored token must map back to this trainee in the server's token table.
        assertEquals(READY, state.tokens.get(SPUtil.getString(context, "token")));
        // With the starting C1 licence, User_car_type is 1 while MyCenter_car_type keeps the
        // licence text.
        assertEquals("1", SPUtil.getString(context, "User_car_type"));
        assertEquals("C1", SPUtil.getString(context, "MyCenter_car_type"));
        assertEquals("1", SPUtil.getString(context, "CheckMethod"));
        assertEquals("2-4", SPUtil.getString(context, "CheckTimeLen"));
        assertEquals("1", SPUtil.getString(context, "sex"));
        // the next start fills in what was typed
        LoginActivity again = openLogin();
        // The remember-password box is left as it is, so the ID card typed earlier is filled in on
        // a new login screen.
        assertEquals(READY, ((EditText) again.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = openLogin();
        type(login, READY, "000000");
        // The toast text comes from the server's answer, so waiting on it also waits for the
        // request.
        waitFor("the answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(SPUtil.getString(context, "token"));
    }

    /**
     * Logs in as the trainee whose school is unconfirmed and waits for the dialog showing number,
     * car type and school from the server.
     */
    private CustomLoginDialog schoolDialog(LoginActivity login) {
        type(login, SCHOOL, SCHOOL_PWD);
        // The condition checks the dialog's class, so a dialog of another kind does not satisfy
        // it.
        waitFor("the school dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomLoginDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("学号:2024002", text(dialog, R.id.login_dialog_number));
        assertEquals("培训车型:A2", text(dialog, R.id.login_dialog_type));
        assertEquals("驾校:海滨驾校", text(dialog, R.id.login_dialog_school));
        return (CustomLoginDialog) dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmingTheSchoolLogsIn() {
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(false);
        CustomLoginDialog dialog = schoolDialog(login);
        // While the dialog is open the login is not complete, so no token is stored yet.
        assertNull(SPUtil.getString(context, "token"));
        dialog.findViewById(R.id.login_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        // Confirming sends the Login1 request, and MainActivity starts only once it is answered.
        waitFor("Login1", () -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(state.account(SCHOOL).schoolConfirmed);
        assertEquals(SCHOOL, state.tokens.get(SPUtil.getString(context, "token")));
        // This trainee's A2 licence gives car type 2 and check time 3-3.
        assertEquals("2", SPUtil.getString(context, "User_car_type"));
        assertEquals("3-3", SPUtil.getString(context, "CheckTimeLen"));
        // 记住密码 left unticked: nothing filled in next time
        assertEquals("", ((EditText) openLogin().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void disputingTheSchoolAsksToCallTheSchool() {
        LoginActivity login = openLogin();
        schoolDialog(login).findViewById(R.id.login_dialog_negative).performClick();
        // Wait on the server's disputed flag first, then on the toast the app shows after the
        // Login2 answer.
        waitFor("Login2", () -> state.account(SCHOOL).disputed);
        waitFor("the toast", () -> "请联系驾校核实信息".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SPUtil.getString(context, "token"));
        assertFalse(state.account(SCHOOL).schoolConfirmed);
    }

    /** Picks a region on ChooseCity as a trainee would and hands the result back to the login screen. */
    private void chooseRegion(LoginActivity login, String label) {
        login.findViewById(R.id.choose).performClick();
        // Keeps the request intent before follow() consumes it, so the result can be delivered
        // against it.
        Intent request = shadowOf(login).peekNextStartedActivity();
        ChooseCity choose = follow(login, ChooseCity.class);
        ListView list = (ListView) choose.findViewById(R.id.city_list);
        int i = 0;
        // Rows are matched by the text of their content view; the loop has no bound, so the label
        // must be in the list.
        while (!label.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content)).getText().toString())) {
            i++;
        }
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        assertTrue(choose.isFinishing());
        // Delivers ChooseCity's result code and intent to the login screen as the system would,
        // matched to the kept request.
        shadowOf(login).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals(label, ((Button) login.findViewById(R.id.choose)).getText().toString());
    }

    @Test
    public void theChosenRegionsKeyReachesTheServer() {
        LoginActivity login = openLogin();
        // Waits until the region list from the server has been cached under qulist.
        waitFor("the regions", () -> SPUtil.getString(context, "qulist") != null);
        chooseRegion(login, "青岛市");
        type(login, READY, READY_PWD);
        // With 青岛市 chosen, the server finds no such trainee in that region and the login screen
        // stays.
        waitFor("the refusal", () -> "所选区域没有该学员".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        chooseRegion(login, "济南市");
        // The typed fields are kept, so a second tap retries the login with the new region.
        login.findViewById(R.id.login).performClick();
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        follow(login, MainActivity.class);
    }

    @Test
    public void trainTypeGivesTheQuestionBanksCarType() {
        // Each pair is a licence class and its expected car type: C5 gives 1, B2 gives 2, A3 gives
        // 3 and D gives 1.
        String[][] cases = {{"C5", "1"}, {"B2", "2"}, {"A3", "3"}, {"D", "1"}};
        for (String[] c : cases) {
            // The server reads accounts on its own threads, so edits hold the state's lock.
            synchronized (state) {
                state.account(READY).trainType = c[0];
            }
            TestSupport.logIn(READY, READY_PWD);
            // The licence is the assert message, naming the failing case.
            assertEquals(c[0], c[1], SPUtil.getString(context, "User_car_type"));
            assertEquals(c[0], SPUtil.getString(context, "MyCenter_car_type"));
        }
    }
}
