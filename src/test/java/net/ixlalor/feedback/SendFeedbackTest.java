/*
 * Robolectric tests of sending feedback from the current pager page. A good bug report is stored
 * as report folder "1", holding report.txt, a screenshot and a copy of the log, after which the
 * form is cleared. Sending checks the subject, then the description, then the network, and stops
 * with a toast at the first one that fails. When storing the report fails, the outcome depends on
 * a local HTTP probe: if the probe answers, the user is offered e-mail; if there is no probe or it
 * stalls, the feedback goes to FeedbackTaskQueue and the user is thanked. Picking screenshots
 * accepts file URIs only, up to three.
 */
package net.ixlalor.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import net.ixlalor.feedback.feedback.FeedbackTaskQueue;
import net.ixlalor.feedback.ui.ProgressWheel;

public class SendFeedbackTest extends FeedbackTestCase {

    @Test
    public void bugReportWithScreenshotsAndLogReachesInstabug() throws Exception {
        start();
        clickAddScreenshot();
        pick(Uri.fromFile(png("one.png", 40, 30)));
        clickAddScreenshot();
        pick(Uri.fromFile(png("two.png", 20, 50)));
        File log = file("log.txt", "first line\nsecond line\n");
        // The log path is set by reflection instead of by a capture, so the copied content is
        // known exactly.
        ReflectionHelpers.setField(form(0), "mLogFilePath", log.getPath());
        logBox().setChecked(true);
        fill(0, "Crash on start", "It closes at once.");

        send();

        // The wheel is already visible right after send, before any idling.
        assertEquals(View.VISIBLE, form(0).getView().findViewById(R.id.progress_wheel).getVisibility());
        // The report store names each folder by the count of existing entries plus one, so the
        // first report lands in "1".
        File report = new File(reports(), "1");
        // The body is three lines, with the type taken from the current page's title, then the
        // subject and the description, and no trailing newline.
        assertEquals("Type: Bug\nSubject: Crash on start\nDescription: It closes at once.", read(new File(report, "report.txt")));
        assertTrue(new File(report, "screenshot.png").length() > 0);
        // The log is copied under its own file name, log.txt.
        assertEquals("first line\nsecond line\n", read(new File(report, "log.txt")));
        assertEquals(activity.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
        // After a successful send, the form deletes the original log file as well as forgetting
        // its path.
        assertFalse("log deleted after the send", log.exists());
        assertEquals("", field(0, R.id.subject_edittext).getText().toString());
        assertTrue(((List<?>) ReflectionHelpers.getField(form(0), "mBitmapPaths")).isEmpty());
        assertNull(ReflectionHelpers.getField(form(0), "mLogFilePath"));

        // The host draws the wheel to its end; it then hides, reset to a ring again.
        idleFor(1000);
        ProgressWheel wheel = (ProgressWheel) form(0).getView().findViewById(R.id.progress_wheel);
        drawToCompletion(wheel);
        idleFor(1000);
        assertEquals(View.INVISIBLE, wheel.getVisibility());
        // A STROKE rim paint means the wheel was reset to a ring after completing.
        assertEquals(Paint.Style.STROKE, ((Paint) ReflectionHelpers.getField(wheel, "mRimPaint")).getStyle());
    }

    @Test
    public void featureRequestCarriesItsTypeSubjectAndDescription() throws Exception {
        start();
        fill(1, "Dark mode", "Please add one.");
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        send();

        File report = new File(reports(), "1");
        assertEquals("Type: Feature\nSubject: Dark mode\nDescription: Please add one.", read(new File(report, "report.txt")));
        // Only report.txt is present, since no screenshot or log was attached.
        assertEquals(1, report.list().length);
        assertEquals("", field(1, R.id.subject_edittext).getText().toString());
    }

    @Test
    public void formChecksStopTheSend() {
        start();
        send();
        assertEquals(activity.getString(R.string.title_missing), ShadowToast.getTextOfLatestToast());
        field(0, R.id.subject_edittext).setText("Subject");
        send();
        assertEquals(activity.getString(R.string.description_missing), ShadowToast.getTextOfLatestToast());
        field(0, R.id.description_edittext).setText("Description");
        network(0, null);
        send();
        assertEquals(activity.getString(R.string.internet_missing), ShadowToast.getTextOfLatestToast());
        // No reports folder exists, so a failed check stores nothing, and the subject field keeps
        // what was typed.
        assertFalse(reports().exists());
        assertEquals("Subject", field(0, R.id.subject_edittext).getText().toString());
    }

    @Test
    public void failedSendWithInternetOffersEmail() throws Exception {
        // A zero delay lets the probe answer at once, so the app treats the device as online when
        // the store fails.
        HttpServer probe = probe(0);
        try {
            start();
            breakReportStore();
            File log = file("log.txt", "line\n");
            ReflectionHelpers.setField(form(0), "mLogFilePath", log.getPath());
            logBox().setChecked(true);
            fill(0, "Crash", "Details");
            send();

            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.send_email_instead), shadowOf(offer).getMessage());
            // After No, a second send must show the offer again, which proves the first choice
            // left the form usable.
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();

            send();
            offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("Send works again after No", offer.isShowing());
            // Yes starts a chooser for a result. The chooser wraps an ACTION_SEND intent whose
            // subject is "[Type] subject", whose text is the same report body, and whose stream is
            // the log as a file URI.
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, email.getAction());
            assertEquals(activity.getString(R.string.send_feedback_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals("[Bug] Crash", email.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("Type: Bug\nSubject: Crash\nDescription: Details", email.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(Uri.parse("file://" + log.getPath()), email.getParcelableExtra(Intent.EXTRA_STREAM));

            // A cancelled e-mail keeps the form filled, so the user can retry. The later RESULT_OK
            // clears the subject field.
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
            assertEquals("Crash", field(0, R.id.subject_edittext).getText().toString());
            send();
            offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("Send works again after a cancelled e-mail", offer.isShowing());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
            assertEquals("", field(0, R.id.subject_edittext).getText().toString());
        } finally {
            // Stopping the probe in finally frees port 80 even when an assertion fails, so later
            // tests can bind it again.
            probe.stop(0);
        }
    }

    @Test
    public void probeThatStallsCountsAsNoInternet() throws Exception {
        // With a 4000 ms delay, the stalled probe makes a failed send be queued and thanked
        // instead of being offered as an e-mail.
        HttpServer probe = probe(4000);
        try {
            start();
            breakReportStore();
            fill(0, "Crash", "Details");
            send();
            // A new queue created from the application reports exactly one queued task.
            assertEquals(1, FeedbackTaskQueue.create(app, new Gson()).size());
            assertEquals(activity.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
        } finally {
            probe.stop(0);
        }
    }

    /** Serves the internet probe's page on this machine, after that delay. */
    private static HttpServer probe(long delayMillis) throws IOException {
        // The probe binds loopback port 80, and create throws if another server still holds that
        // port.
        HttpServer probe = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        probe.createContext("/library/test/success.html", exchange -> {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // Re-setting the interrupt flag keeps the interruption visible after the sleep is
                // cut short; the reply is still sent.
                Thread.currentThread().interrupt();
            }
            // The body is 68 zero bytes, and its exact length is given in the header so the client
            // reads a fixed-length body.
            byte[] page = new byte[68];
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        probe.start();
        return probe;
    }

    @Test
    public void failedFeatureSendWithoutInternetIsQueued() throws Exception {
        // No probe is started in this test, so the failed send is queued rather than offered as
        // e-mail.
        start();
        breakReportStore();
        fill(1, "Idea", "More of it");
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        send();

        FeedbackTaskQueue queue = FeedbackTaskQueue.create(app, new Gson());
        assertEquals(1, queue.size());
        // The queued task keeps the same report text that would have been stored.
        assertEquals("Type: Feature\nSubject: Idea\nDescription: More of it", queue.peek().getFeedback().getReport());
        assertEquals(activity.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
        assertEquals("", field(1, R.id.subject_edittext).getText().toString());
    }

    @Test
    public void screenshotsArePickedUpToThree() throws Exception {
        start();
        clickAddScreenshot();
        // A null result and a content URI each give the attach-error toast and add nothing; only
        // the three file URIs count.
        pick(null);
        assertEquals(activity.getString(R.string.error_attaching_image), ShadowToast.getTextOfLatestToast());
        clickAddScreenshot();
        pick(Uri.parse("content://media/external/images/media/7"));
        assertEquals(activity.getString(R.string.error_attaching_image), ShadowToast.getTextOfLatestToast());
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            clickAddScreenshot();
            pick(Uri.fromFile(png(name, 10, 10)));
        }
        List<?> paths = ReflectionHelpers.getField(form(0), "mBitmapPaths");
        assertEquals(3, paths.size());
        // No add cell is left for a 4th.
        android.widget.GridView grid = (android.widget.GridView) form(0).getView().findViewById(R.id.screenshots_gridview);
        assertEquals(3, grid.getChildCount());
        // The third cell's add layout is GONE, so once three screenshots are held no add cell
        // remains.
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.add_screenshot_layout).getVisibility());
    }
}
