/*
 * Robolectric tests of how a sent report reaches the report store: the mobile-data prompt, the
 * tape-backed FeedbackTaskQueue stored as JSON, and FeedbackService draining that queue. Each test
 * sets the active network and drives the form through the base-class helpers. It then starts the
 * service by hand from the intent that startService recorded. Finally it checks what was written
 * under the reports folder and what is left in the queue. The cases cover retries, dropping an
 * unreadable entry, reacting to a connectivity broadcast and a cap on queued tasks.
 */
package net.ixlalor.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.squareup.tape.QueueFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import net.ixlalor.feedback.feedback.Feedback;
import net.ixlalor.feedback.feedback.FeedbackService;
import net.ixlalor.feedback.feedback.FeedbackTask;
import net.ixlalor.feedback.feedback.FeedbackTaskQueue;

public class FeedbackQueueTest extends FeedbackTestCase {
    /**
     * The file FeedbackTaskQueue keeps in the app's files directory; the test uses the name to
     * write raw entries into it.
     */
    private static final String QUEUE_FILE = "net.ixlalor.feedback_feedback_task_queue";

    @Test
    public void sendOverWifiQueuesTheReportAndTheServiceSendsItOnWifi() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        start();
        fill(0, "Slow", "Loads slowly");
        send();
        // The neutral button cancels, so nothing is stored or queued.
        mobileDataDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse("Cancel sends nothing", reports().exists());
        assertEquals(0, queue().size());

        // A log captured before the box was unticked stays off the report.
        ReflectionHelpers.setField(form(0), "mLogFilePath", file("log.txt", "line\n").getPath());
        send();
        // The negative button queues the report to wait for Wi-Fi, shows the scheduled toast and
        // clears the form.
        mobileDataDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.thank_you_scheduled), ShadowToast.getTextOfLatestToast());
        assertEquals("", field(0, R.id.subject_edittext).getText().toString());
        assertEquals(1, queue().size());
        assertNull(queue().peek().getFeedback().getLogFilePath());
        assertFalse(reports().exists());

        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        runService();
        // Stored as report 1 in the reports folder, with the body laid out by
        // InstabugHelper.generateReportText.
        assertEquals("Type: Bug\nSubject: Slow\nDescription: Loads slowly", read(new File(reports(), "1/report.txt")));
        assertEquals(0, queue().size());
    }

    @Test
    public void continueOnMobileDataSendsAtOnce() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        start();
        fill(0, "Slow", "Loads slowly");
        send();
        // The positive button sends at once over mobile data, so nothing is queued.
        mobileDataDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(reports(), "1/report.txt").exists());
        assertEquals(0, queue().size());
    }

    @Test
    public void changeToWifiMakesTheWaitingServiceSend() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        queue().add(task("waiting", null));
        // On mobile data the service leaves a task that needs Wi-Fi in the queue.
        runService();
        assertEquals(1, queue().size());

        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        // Only the broadcast is new here; the service started earlier then sends the waiting task.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("waiting", read(new File(reports(), "1/report.txt")));
        assertEquals(0, queue().size());
    }

    @Test
    public void stoppedServiceNoLongerSendsOnWifi() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        queue().add(task("waiting", null));
        // The service is created, started and destroyed while on mobile data; after destroy, a
        // Wi-Fi broadcast no longer triggers a send.
        Robolectric.buildService(FeedbackService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).destroy();

        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(reports().exists());
        assertEquals(1, queue().size());
    }

    @Test
    public void brokenQueueFileNeitherBlocksNorSticks() throws Exception {
        File file = new File(app.getFilesDir(), QUEUE_FILE);
        file.mkdirs();
        // With a directory at the queue's path, create must still return without throwing. The
        // directory is then removed so that a real queue file can be written.
        FeedbackTaskQueue.create(app, new Gson());
        file.delete();
        // An entry that cannot be read is dropped, and the one behind it is sent.
        QueueFile unreadable = new QueueFile(file);
        // A JSON array cannot be read as a FeedbackTask object, so this first entry fails
        // conversion.
        unreadable.add("[]".getBytes("UTF-8"));
        unreadable.close();
        queue().add(task("readable", null));
        // The unreadable entry still counts toward the size until the service runs.
        assertEquals(2, queue().size());
        runService();
        assertEquals("readable", read(new File(reports(), "1/report.txt")));
        assertEquals(0, queue().size());
    }

    @Test
    public void failingTaskIsTriedThreeTimesThenDroppedWithItsLog() throws Exception {
        breakReportStore();
        File log = file("log.txt", "line\n");
        queue().add(task("failing", log.getPath()));
        runService();
        // Each of the three failing attempts logs one line under the FeedbackTask tag.
        assertEquals(3, ShadowLog.getLogsForTag("FeedbackTask").size());
        assertEquals(0, queue().size());
        // Dropping the task after its last try also deletes its log file.
        assertFalse(log.exists());
    }

    @Test
    public void eleventhTaskPushesOutTheOldest() {
        // Eleven tasks, 0 to 10, go into a queue that keeps ten, so report 0 is pushed out.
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
        // Marked as needing Wi-Fi, so the service holds it back while on mobile data.
        feedback.setNeedsWifi(true);
        return new FeedbackTask(feedback);
    }

    /** The host's part: startService only recorded the intent, so the test runs the service. */
    private void runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FeedbackService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1; idle then runs whatever the service
        // left on the main looper.
        Robolectric.buildService(FeedbackService.class, intent).create().startCommand(0, 1);
        idle();
    }
}
