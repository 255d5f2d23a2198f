package com.galvevik.jp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.galvevik.jp.activity.AdActivity;
import com.galvevik.jp.activity.LoginActivity;
import com.galvevik.jp.activity.PageActivity;
import com.galvevik.jp.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.galvevik.jp.TestSupport.follow;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the stand-in server and the
 * launcher activity in Robolectric, goes as a new user would through consent, guide and ad to
 * the login screen, and saves a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        System.out.println("stand-in server at " + TestSupport.server().baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.screenshot(splash, "1-splash");
        Dialog consent = ShadowDialog.getLatestDialog();
        TestSupport.screenshot(consent.getWindow().getDecorView(), "2-consent");
        consent.findViewById(R.id.safe_sure).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PageActivity guide = follow(splash, PageActivity.class);
        TestSupport.screenshot(guide, "3-guide");
        guide.findViewById(R.id.page_start).performClick();

        AdActivity ad = follow(guide, AdActivity.class);
        TestSupport.screenshot(ad, "4-ad");
        shadowOf(Looper.getMainLooper()).idle();
        Activity login = follow(ad, LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screens saved in " + TestSupport.screenshot(login, "5-login").getParentFile().getAbsolutePath());
    }
}
