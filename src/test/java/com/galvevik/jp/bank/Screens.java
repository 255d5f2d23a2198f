package com.galvevik.jp.bank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.MainActivity;
import com.galvevik.jp.dialog.UpdateDbDialog;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.galvevik.jp.TestSupport.READY;
import static com.galvevik.jp.TestSupport.READY_PWD;
import static com.galvevik.jp.TestSupport.follow;
import static com.galvevik.jp.TestSupport.logIn;
import static com.galvevik.jp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** How a trainee gets about the question bank: the 科目考核 tab, the hubs' tiles, the question pages. */
final class Screens {

    private Screens() {
    }

    /** Logs the ready trainee (car type 1) in; the tabs open on 科目考核. */
    static MainActivity subjectsTab() {
        MainActivity main = logIn(READY, READY_PWD);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens a hub from the 科目考核 tab. */
    static <T extends Activity> T hub(MainActivity main, int button, Class<T> hub) {
        main.findViewById(button).performClick();
        return follow(main, hub);
    }

    /** The bank update that 科目一 offers a trainee who has not updated yet. */
    static UpdateDbDialog updateOffer() {
        waitFor("the update offer", () -> ShadowDialog.getLatestDialog() instanceof UpdateDbDialog);
        return (UpdateDbDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a practice tile, answers 是 to the notice, and returns the screen the loaded questions open. */
    static <T extends Activity> T practise(final Activity hub, int tile, Class<T> screen) {
        hub.findViewById(tile).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        Button yes = notice.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("是", yes.getText().toString());
        yes.performClick();
        return opened(hub, screen);
    }

    /** Taps a tile that loads its questions without asking (错题本, 收藏本). */
    static <T extends Activity> T book(Activity hub, int tile, Class<T> screen) {
        hub.findViewById(tile).performClick();
        return opened(hub, screen);
    }

    private static <T extends Activity> T opened(final Activity hub, Class<T> screen) {
        waitFor("the questions", () -> shadowOf(hub).peekNextStartedActivity() != null);
        return follow(hub, screen);
    }

    /** The page on show. */
    static View page(FragmentActivity questions) {
        shadowOf(Looper.getMainLooper()).idle();
        int current = pager(questions).getCurrentItem();
        for (Fragment f : questions.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("position") == current && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + current);
    }

    static ViewPager pager(Activity questions) {
        return (ViewPager) questions.findViewById(R.id.question_pager);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int colour(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getCurrentTextColor();
    }

    /** Clicks each option (a tick or a pick) and idles. */
    static void click(View page, int... ids) {
        for (int id : ids) {
            page.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
