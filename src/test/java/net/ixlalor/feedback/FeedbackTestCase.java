package net.ixlalor.feedback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import net.ixlalor.feedback.activities.MainActivity;
import net.ixlalor.feedback.feedback.FeedbackTaskQueue;
import net.ixlalor.feedback.fragments.MainFragment;
import net.ixlalor.feedback.ui.ProgressWheel;

/**
 * What the tests share: the host's part (network, background work, the app's start) and a look
 * at the form and at the reports Instabug's stand-in stored.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedbackTestCase {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetStaticState() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(FeedbackTaskQueue.class, "sQueue", null);
        ReflectionHelpers.setStaticField(MainFragment.class, "sSendingFeedback", false);
        ReflectionHelpers.setStaticField(MainFragment.class, "sIsLogTaskRunning", false);
        // Background work runs at once, its result still comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    /** A connected active network of that type; null type name: no network at all. */
    protected void network(int type, String typeName) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (typeName != null) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", typeName);
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** 0 is the bug form, 1 the feature form. */
    protected MainFragment form(int index) {
        return ((MainFragment[]) ReflectionHelpers.getField(activity, "mForms"))[index];
    }

    protected EditText field(int form, int id) {
        return (EditText) form(form).getView().findViewById(id);
    }

    protected void fill(int form, String subject, String description) {
        field(form, R.id.subject_edittext).setText(subject);
        field(form, R.id.description_edittext).setText(description);
    }

    protected void send() {
        activity.findViewById(R.id.send_button).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock in steps of 10 ms, so that every animation frame on the way runs. */
    protected static void idleFor(long millis) {
        for (long step = 0; step < millis; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    protected CheckBox logBox() {
        return (CheckBox) form(0).getView().findViewById(R.id.include_detailed_logs_checkbox);
    }

    /** Robolectric draws no frames by itself: the host's part, until the wheel has gone round. */
    protected static void drawToCompletion(ProgressWheel wheel) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100; frame++) {
            wheel.draw(canvas);
        }
    }

    protected File reports() {
        return new File(app.getFilesDir(), "instabug/reports");
    }

    /** Instabug's stand-in can store nothing, so every send fails. */
    protected void breakReportStore() throws IOException {
        reports().getParentFile().mkdirs();
        reports().createNewFile();
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    protected File file(String name, String text) throws IOException {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    protected File png(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The image picker's answer, as the bug form receives it. */
    protected void pick(Uri image) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, image == null ? null : new Intent().setData(image));
        idle();
    }

    protected void clickAddScreenshot() {
        android.widget.GridView grid = (android.widget.GridView) form(0).getView().findViewById(R.id.screenshots_gridview);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
    }
}
