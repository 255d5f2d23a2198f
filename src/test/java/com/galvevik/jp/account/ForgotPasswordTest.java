// Issue 4, job 2: recover a password (verify name, ID card and licence class; set it twice; log in with it).
package com.galvevik.jp.account;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.activity.LoginActivity;
import com.galvevik.jp.activity.MyForgetActivity;
import com.galvevik.jp.activity.MyForgetChangeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import static com.galvevik.jp.TestSupport.READY;
import static com.galvevik.jp.TestSupport.follow;
import static com.galvevik.jp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private State state;

    @Before
    public void setUp() {
        state = TestSupport.server().state();
    }

    /** From the login screen's 忘记密码, fills in the identity and taps 下一步. */
    private MyForgetActivity verify(String name, String idCard, String licence) {
        LoginActivity login = LoginTest.openLogin();
        login.findViewById(R.id.forget).performClick();
        MyForgetActivity forget = follow(login, MyForgetActivity.class);
        ((EditText) forget.findViewById(R.id.name)).setText(name);
        ((EditText) forget.findViewById(R.id.card)).setText(idCard);
        TextView classes = (TextView) forget.findViewById(R.id.tv_select_input);
        classes.performClick();
        // Tapping the licence field opens a popup list, which is the application's latest popup
        // window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        int i = 0;
        // The loop has no bound: the licence must be one of the list's items.
        while (!licence.equals(list.getAdapter().getItem(i))) {
            i++;
        }
        // performItemClick needs a row view, so getView builds one for position i; the position
        // also serves as the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        assertFalse(popup.isShowing());
        assertEquals(licence, classes.getText().toString());
        forget.findViewById(R.id.b_sure).performClick();
        return forget;
    }

    private static void submit(MyForgetChangeActivity change, String first, String second) {
        ((EditText) change.findViewById(R.id.newpsd1)).setText(first);
        ((EditText) change.findViewById(R.id.newpsd2)).setText(second);
        change.findViewById(R.id.b_up).performClick();
    }

    @Test
    public void resetThePasswordThenLogInWithIt() {
        MyForgetActivity forget = verify("张伟", READY, "C1");
        // The FindPwd answer arrives on another thread, so wait until the form has started the
        // next screen.
        waitFor("FindPwd", () -> shadowOf(forget).peekNextStartedActivity() != null);
        MyForgetChangeActivity change = follow(forget, MyForgetChangeActivity.class);
        assertTrue(forget.isFinishing());

        // Each bad pair is refused on the device with a toast: five characters is too short, then
        // entries that differ, then an empty first field.
        submit(change, "65432", "65432");
        assertEquals("密码长度需要6位以上", ShadowToast.getTextOfLatestToast());
        submit(change, "654321", "654322");
        assertEquals("新密码和确认密码应该相同", ShadowToast.getTextOfLatestToast());
        submit(change, "", "654321");
        assertEquals("两项必填不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        // None of the refused submissions changed the password stored on the server.
        assertEquals(TestSupport.READY_PWD, state.account(READY).password);

        submit(change, "654321", "654321");
        // The change screen finishes once the server accepts the reset, and the new password must
        // then work for a real login.
        waitFor("RESEtPASSWORD", change::isFinishing);
        assertEquals("密码重置成功，请登录", ShadowToast.getTextOfLatestToast());
        TestSupport.logIn(READY, "654321");
    }

    @Test
    public void aWrongLicenceClassIsRefusedAndTheScreenCloses() {
        // B2 does not match the trainee's licence class on the server, so the form closes with a
        // toast and starts no change screen.
        MyForgetActivity forget = verify("张伟", READY, "B2");
        waitFor("FindPwd", forget::isFinishing);
        assertEquals("身份信息不符", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forget).getNextStartedActivity());
    }
}
