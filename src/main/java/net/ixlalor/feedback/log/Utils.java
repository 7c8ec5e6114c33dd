/*
 * Captures device logs to a file. It checks free space on external storage, creates the package's
 * logs folder, runs the Result's logcat command into a time-named file and, when asked, strips
 * e-mail addresses from the file. Each failing step throws its own exception type, and the
 * listener is called on either side of the scrub.
 */
package net.ixlalor.feedback.log;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Patterns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.ixlalor.feedback.fragments.MainFragment;

public class Utils {
    // A capture needs at least this much free room on external storage.
    private static final long MIN_FREE_BYTES = 5 * 1024 * 1024;

    /**
     * Runs the result's command into a new file in the logs folder on external storage, scrubs
     * e-mail addresses from it when the command asks for that, marks the result a success and
     * returns the file's path.
     */
    public static String runCommand(Context context, Result result, MainFragment.OnScrubberStartedListener listener)
            throws LowSpaceException, CreateFolderException, IOException, RunCommandException, NoFilesException {
        File storage = Environment.getExternalStorageDirectory();
        // The check runs before anything is created. Below 5 MiB (5,242,880 bytes) the capture is
        // refused.
        if (new StatFs(storage.getPath()).getAvailableBytes() < MIN_FREE_BYTES) {
            throw new LowSpaceException();
        }
        File folder = new File(storage, context.getPackageName() + File.separator + "logs");
        // isDirectory is tested first because mkdirs returns false for a folder that already
        // exists.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new CreateFolderException();
        }
        File logFile = new File(folder, "log_" + System.currentTimeMillis() + ".txt");
        int exitCode;
        try (OutputStream out = new FileOutputStream(logFile)) {
            Process process = Runtime.getRuntime().exec(result.getCommand().getCommand());
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            // Copies stdout in 8 KB chunks until end of stream; the process is waited on only
            // after its output has been drained.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            // An interrupted wait is treated like a non-zero exit.
            exitCode = -1;
        }
        if (exitCode != 0) {
            // The partial file is removed before the failure is thrown.
            logFile.delete();
            throw new RunCommandException();
        }
        if (!logFile.isFile()) {
            throw new NoFilesException();
        }
        if (result.getCommand().isScrubEnabled()) {
            listener.onScrubberStarted();
            String log = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
            // Every match of the platform's e-mail pattern is replaced with nothing, and the whole
            // file is rewritten.
            Files.write(logFile.toPath(), Patterns.EMAIL_ADDRESS.matcher(log).replaceAll("").getBytes(StandardCharsets.UTF_8));
            listener.onScrubberEnded();
        }
        result.setSuccess(true);
        return logFile.getPath();
    }
}
