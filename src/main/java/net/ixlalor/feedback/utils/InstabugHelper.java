/*
 * Builds the plain-text report body and hands it, with the optional screenshot and log path, to
 * the Instabug singleton's sendBugReport.
 */
package net.ixlalor.feedback.utils;

import android.graphics.Bitmap;

import com.instabug.library.Instabug;

public class InstabugHelper {

    public static String generateReportText(String issueType, String subject, String description) {
        // For example, ("Bug", "Slow", "Loads slowly") gives three lines: Type: Bug, Subject:
        // Slow, Description: Loads slowly.
        return "Type: " + issueType + "\nSubject: " + subject + "\nDescription: " + description;
    }

    /**
     * screenshot and logFilePath may be null when there is none.
     */
    public static void sendFeedback(Bitmap screenshot, String logFilePath, String report, Instabug.OnSendBugReportListener listener) {
        Instabug.getInstance().sendBugReport(screenshot, report, logFilePath, listener);
    }
}
