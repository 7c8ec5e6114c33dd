package com.instabug.library;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the Instabug SDK, which is not served in the form this app calls. Instead of sending
 * a bug report to a server it stores it on this device: each report is a new numbered folder under
 * the app's files, in instabug/reports, holding report.txt, screenshot.png when there is a
 * screenshot, and a copy of the log file when there is one. The listener hears true with the
 * folder's path, or false with the reason when the report could not be stored.
 */
public class Instabug {
    private static final String REPORTS_DIR = "instabug/reports";

    public interface OnSendBugReportListener {
        void onBugReportSent(boolean sent, String message);
    }

    private static Instabug sInstance;
    private final Application mApplication;

    private Instabug(Application application) {
        mApplication = application;
    }

    public static Instabug initialize(Application application) {
        sInstance = new Instabug(application);
        return sInstance;
    }

    public static Instabug getInstance() {
        return sInstance;
    }

    // The stand-in shows no screens of its own, so these options change nothing.
    public Instabug setShowIntroDialog(boolean show) {
        return this;
    }

    public Instabug setEnableOverflowMenuItem(boolean enable) {
        return this;
    }

    public Instabug setShowTutorial(boolean show) {
        return this;
    }

    public void sendBugReport(Bitmap screenshot, String report, String logFilePath, OnSendBugReportListener listener) {
        File reports = new File(mApplication.getFilesDir(), REPORTS_DIR);
        String[] stored = reports.list();
        File entry = new File(reports, String.valueOf(stored == null ? 1 : stored.length + 1));
        try {
            if (!entry.mkdirs()) {
                throw new IOException("cannot create " + entry);
            }
            Files.write(new File(entry, "report.txt").toPath(), report.getBytes(StandardCharsets.UTF_8));
            if (screenshot != null) {
                try (OutputStream out = new FileOutputStream(new File(entry, "screenshot.png"))) {
                    screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            if (logFilePath != null) {
                File log = new File(logFilePath);
                Files.copy(log.toPath(), new File(entry, log.getName()).toPath());
            }
        } catch (IOException e) {
            File[] written = entry.listFiles();
            for (File file : written == null ? new File[0] : written) {
                file.delete();
            }
            entry.delete();
            listener.onBugReportSent(false, "Report not stored: " + e);
            return;
        }
        listener.onBugReportSent(true, entry.getPath());
    }
}
