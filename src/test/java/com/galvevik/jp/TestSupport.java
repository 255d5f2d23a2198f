package com.galvevik.jp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.galvevik.jp.activity.LoginActivity;
import com.galvevik.jp.activity.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server, waiting for answers, the camera app, screenshots. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /**
     * The one stand-in server of this test run, with its starting data put back. Call it once,
     * before the test: a second call resets the server and with it the app's token.
     */
    public static synchronized StubServer server() {
        try {
            // FileProvider keeps the storage roots of the first test in a static cache; each test has its own.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            if (server == null) {
                server = StubServer.start(0);
                System.setProperty("jp.server", server.baseUrl());
            } else {
                server.reset();
            }
            return server;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ready trainee of the stand-in server's data, and the one whose school must be confirmed. */
    public static final String READY = "370102199001011234", READY_PWD = "123456";
    public static final String SCHOOL = "370202199505052345", SCHOOL_PWD = "abc123";

    /**
     * Logs in through the login screen as a trainee would (the camera and storage permissions
     * granted) and returns the tabs screen it opens. Check settings changed on the server with
     * setCheck before this call reach the app.
     */
    public static MainActivity logIn(String idCard, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clearNextStartedActivities(); // what screens before this one started
        ((EditText) login.findViewById(R.id.name)).setText(idCard);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, MainActivity.class);
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until every request sent so far has been answered on it. */
    public static void waitForAnswers() {
        okhttp3.Dispatcher requests = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor("answers", () -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that {@code from} started last, created and shown as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Plays the camera app (and the crop app) for a screen that asked one for a photo: writes a JPEG
     * where the intent asks (EXTRA_OUTPUT), then hands back RESULT_OK. Returns the intent answered.
     * (The screens upload their photos as JPEG; the server refuses a face only when told to, with
     * the trainee's faceMismatch.)
     */
    public static Intent answerPhotoRequest(Activity activity) {
        return answerPhotoRequest(activity, true);
    }

    /** The same, with an app that hands back RESULT_OK without writing a picture when {@code write} is false. */
    public static Intent answerPhotoRequest(Activity activity, boolean write) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) {
            fail("no app was asked for a photo");
        }
        Intent started = shadow.peekNextStartedActivity();
        if (started != null && started.filterEquals(request.intent)) {
            shadow.getNextStartedActivity(); // answered here: not a screen for follow()
        }
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = out == null || !write ? null : activity.getContentResolver().openOutputStream(out)) {
            if (os != null) {
                Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                photo.eraseColor(0xFFC09070);
                photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(out));
        return request.intent;
    }

    /** Saves what the activity shows as target/screens/NAME.png (needs GraphicsMode NATIVE). */
    public static File screenshot(Activity activity, String name) {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Saves what a window's root view (an activity's or a dialog's) shows as target/screens/NAME.png. */
    public static File screenshot(View root, String name) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
