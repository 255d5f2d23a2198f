// Job 14: a finished course: re-watching it without credit (Sign 1), or being told it needs no more watching.
package com.galvevik.jp.captcha;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.activity.KeYiActivity;
import com.galvevik.jp.activity.player.DHPlayNoCertActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.galvevik.jp.TestSupport.READY;
import static com.galvevik.jp.TestSupport.READY_PWD;
import static com.galvevik.jp.TestSupport.logIn;
import static com.galvevik.jp.captcha.Courses.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Covers finished courses: re-watching one counts nothing, and a course already at 100% is not
 * opened at all.
 */
@RunWith(RobolectricTestRunner.class)
public class RewatchTest {

    @Before
    public void setUp() {
        Courses.reset();
    }

    @After
    public void tearDown() {
        Courses.closePlayers();
    }

    @Test
    public void aFinishedCourseOffersAReWatchWithoutCreditOrNeedsNoMore() {
        // 45 minutes fills 机动车驾驶证申领, so its bar reads 100.
        Courses.learned(READY, "K1-01", 45);
        KeYiActivity list = Courses.open(logIn(READY, READY_PWD), Courses.THEORY, R.id.main3_one, KeYiActivity.class);
        // The log's size before re-watching, which must not change.
        int rows = state.trainLog.size();

        Courses.tap(list, 0, 0);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("友情提示", String.valueOf(shadowOf(offer).getTitle()));
        assertEquals("该课件已经学完，继续观看不会计入培训时长，您确定继续观看吗？",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        Courses.press(offer);
        DHPlayNoCertActivity player = Courses.player(list, DHPlayNoCertActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("机动车驾驶证申领", ((TextView) player.findViewById(R.id.name)).getText().toString());
        // Playback starts from the beginning: 90 s is 90000 ms, and 90000 / 60000 gives minute 1.
        assertEquals(1, ((SeekBar) player.findViewById(R.id.seekBar)).getProgress() / 60000);
        // Back finishes the player at once, with no sign-out dialog.
        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
        assertEquals(100, Courses.bar(list, 0, 0));
        assertEquals(rows, state.trainLog.size());

        // Child 1 is 道路通行规定, which is already at 100% in the server's starting data, so tapping it
        // gives only a toast and starts nothing.
        Courses.tap(list, 0, 1);
        assertEquals("该课件已学完，无需再看", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
