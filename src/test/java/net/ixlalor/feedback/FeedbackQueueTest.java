package net.ixlalor.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import net.ixlalor.feedback.feedback.Feedback;
import net.ixlalor.feedback.feedback.FeedbackService;
import net.ixlalor.feedback.feedback.FeedbackTask;
import net.ixlalor.feedback.feedback.FeedbackTaskQueue;

public class FeedbackQueueTest extends FeedbackTestCase {

    @Test
    public void sendOverWifiQueuesTheReportAndTheServiceSendsItOnWifi() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        start();
        fill(0, "Slow", "Loads slowly");
        send();
        mobileDataDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse("Cancel sends nothing", reports().exists());
        assertEquals(0, queue().size());

        send();
        mobileDataDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.thank_you_scheduled), ShadowToast.getTextOfLatestToast());
        assertEquals("", field(0, R.id.subject_edittext).getText().toString());
        assertEquals(1, queue().size());
        assertFalse(reports().exists());

        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        runService();
        assertEquals("Type: Bug\nSubject: Slow\nDescription: Loads slowly", read(new File(reports(), "1/report.txt")));
        assertEquals(0, queue().size());
    }

    @Test
    public void continueOnMobileDataSendsAtOnce() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        start();
        fill(0, "Slow", "Loads slowly");
        send();
        mobileDataDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(reports(), "1/report.txt").exists());
        assertEquals(0, queue().size());
    }

    @Test
    public void changeToWifiMakesTheWaitingServiceSend() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        queue().add(task("waiting", null));
        runService();
        assertEquals(1, queue().size());

        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("waiting", read(new File(reports(), "1/report.txt")));
        assertEquals(0, queue().size());
    }

    @Test
    public void failingTaskIsTriedThreeTimesThenDroppedWithItsLog() throws Exception {
        breakReportStore();
        File log = file("log.txt", "line\n");
        queue().add(task("failing", log.getPath()));
        runService();
        assertEquals(3, ShadowLog.getLogsForTag("FeedbackTask").size());
        assertEquals(0, queue().size());
        assertFalse(log.exists());
    }

    @Test
    public void eleventhTaskPushesOutTheOldest() {
        for (int i = 0; i <= 10; i++) {
            queue().add(task("report " + i, null));
        }
        assertEquals(10, queue().size());
        assertEquals("report 1", queue().peek().getFeedback().getReport());
    }

    private AlertDialog mobileDataDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_mobile_data_use), shadowOf(dialog).getMessage());
        return dialog;
    }

    private FeedbackTaskQueue queue() {
        return FeedbackTaskQueue.create(app, new Gson());
    }

    private static FeedbackTask task(String report, String logFilePath) {
        Feedback feedback = new Feedback();
        feedback.setReport(report);
        feedback.setLogFilePath(logFilePath);
        feedback.setBitmaps(new ArrayList<String>());
        feedback.setNeedsWifi(true);
        return new FeedbackTask(feedback);
    }

    /** The host's part: startService only recorded the intent, so the test runs the service. */
    private void runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FeedbackService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(FeedbackService.class, intent).create().startCommand(0, 1);
        idle();
    }
}
