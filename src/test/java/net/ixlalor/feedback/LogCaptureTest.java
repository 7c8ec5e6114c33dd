/*
 * Robolectric tests of the bug form's detailed-log checkbox: ticking it captures the log file
 * named by LOGCAT_FILE into a new file whose path the form keeps in mLogFilePath, with the e-mail
 * address in the first line removed. Before each test, external storage is mounted with ample free
 * space and a known two-line log is written. The tests then vary that setup: a missing log, too
 * little space, and an activity recreated while a capture is pending.
 */
package net.ixlalor.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import net.ixlalor.feedback.ui.ProgressWheel;

public class LogCaptureTest extends FeedbackTestCase {
    /**
     * The path comes from the LOGCAT_FILE environment variable, so that variable must be set
     * before these tests run.
     */
    private final File logcatOutput = new File(System.getenv("LOGCAT_FILE"));

    @Before
    public void mountStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are total, free and available blocks. The low-space tests re-register the
        // same directory with 10 free blocks, which overrides these values because @Before runs
        // first.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Files.write(logcatOutput.toPath(), "I/App: started by jane.doe@example.com\nW/App: low memory\n".getBytes("UTF-8"));
    }

    @Test
    public void tickingTheBoxCapturesAScrubbedLog() throws Exception {
        start();
        tickLogBox();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) dialog.findViewById(R.id.progress_text);
        assertEquals(activity.getString(R.string.progress_text_scrubbing_logs), text.getText().toString());

        String path = ReflectionHelpers.getField(form(0), "mLogFilePath");
        // Only the address is cut, so the space before it, the newline and the whole second line
        // stay.
        assertEquals("I/App: started by \nW/App: low memory\n", read(new File(path)));

        // The host draws frames until the wheel completes; the dialog then fades out and closes.
        drawToCompletion((ProgressWheel) dialog.findViewById(R.id.progress_wheel));
        idleFor(2000);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedCaptureKeepsNoPath() throws Exception {
        // With the source log gone, the capture fails, and the form must not keep a path to a file
        // that was never written.
        logcatOutput.delete();
        start();
        tickLogBox();
        assertNull(ReflectionHelpers.getField(form(0), "mLogFilePath"));
    }

    @Test
    public void lowSpaceIsToldAndKeepsNoPath() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10, 10);
        start();
        tickLogBox();
        assertEquals("Low space", ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(form(0), "mLogFilePath"));
    }

    @Test
    public void recreationDuringACaptureShowsNoDialogThatNeverCloses() {
        // Low space is used so that the capture ends with a toast rather than with a file.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10, 10);
        start();
        // No idle follows the tick, so the capture's result is still pending when the activity is
        // recreated.
        logBox().setChecked(true);
        // The capture's result still waits on the main looper.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(logBox().isChecked());
        // One dialog shown in total means the recreated activity did not open a second progress
        // dialog for the result.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Low space", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idling the main looper runs the work that the tick posted, so the capture has finished
     * before the caller asserts.
     */
    private void tickLogBox() {
        logBox().setChecked(true);
        idle();
    }
}
