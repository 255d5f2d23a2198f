/*
 * Drives the app's launch under Robolectric from SplashActivity onward. A first run shows a
 * consent dialog, then the guide, then the ad, then login. A later run with a stored token goes
 * through the ad to the tabs. Backing out during the wait, or refusing consent, starts nothing.
 * The tests steer the outcome through the same SharedPreferences the activities read:
 * "isSafeDialog", "first_sp"/"isFirstIn" and "token". Each test advances the paused main looper to
 * release the splash's timed step.
 */
package com.galvevik.jp.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.galvevik.jp.TestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launch — consent, guide on the first run, the ad, then login or the tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The application context shares its preferences with the activities, so values a test writes
     * before building SplashActivity are what the activity sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called before each test for its effect only; tests that need the server's state fetch it
        // again through TestSupport.server().
        TestSupport.server();
    }

    @Test
    public void firstRunGoesThroughConsentGuideAndAdToLogin() {
        // setup() runs create, start and resume, so with empty preferences the consent dialog is
        // already up when this returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.safe_sure).performClick();
        // The consent choice is persisted, which is why other tests can skip the dialog by
        // presetting this flag to true.
        assertTrue(SPUtil.getBoolean(context, "isSafeDialog"));

        // The splash moves on only after a delay; idling for two seconds of looper time releases
        // it, and without this follow would find nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PageActivity guide = follow(splash, PageActivity.class);
        assertTrue(splash.isFinishing());

        guide.findViewById(R.id.page_start).performClick();
        // The guide's start button writes isFirstIn false, and an unset key reads as true, so only
        // a run that never reached this point sees the guide.
        assertFalse(context.getSharedPreferences("first_sp", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
        AdActivity ad = follow(guide, AdActivity.class);
        // The ad moves on with plain idling, no clock advance needed, unlike the splash.
        shadowOf(Looper.getMainLooper()).idle();
        // No token was stored, so the ad's destination is LoginActivity rather than MainActivity.
        follow(ad, LoginActivity.class);
        assertTrue(guide.isFinishing());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void laterRunWithATokenOpensTheTabs() {
        // commit() writes synchronously, so the flag is in place before SplashActivity is created
        // below.
        context.getSharedPreferences("first_sp", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        SPUtil.putBoolean(context, "isSafeDialog", true);
        // The token comes from the stub server's own login for this ID number, so MainActivity's
        // calls are accepted.
        SPUtil.putString(context, "token", TestSupport.server().state().login("370102199001011234"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With isFirstIn false the guide is skipped and the splash goes straight to the ad.
        AdActivity ad = follow(splash, AdActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = follow(ad, MainActivity.class);
        assertTrue(splash.isFinishing());

        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
    }

    @Test
    public void backDuringTheDelayOpensNothing() {
        SPUtil.putBoolean(context, "isSafeDialog", true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed, then the activity is destroyed, both before the two-second delay has
        // run.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Three seconds is past the delay, so a null next activity shows the pending start never
        // fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void refusingConsentClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Cancelling consent finishes the splash and leaves the flag unset, so the next launch
        // asks again.
        ShadowDialog.getLatestDialog().findViewById(R.id.safe_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(SPUtil.getBoolean(context, "isSafeDialog"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
