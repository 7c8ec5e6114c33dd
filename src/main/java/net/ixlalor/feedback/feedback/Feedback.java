/*
 * Holds one queued feedback report: bitmap strings that BitmapUtils merges into one image, a log
 * file path, the report text, a count of send attempts and a wifi flag. The whole object is stored
 * through Gson inside a FeedbackTask in the queue file, so a raised attempt count carries over
 * when the service requeues the task.
 */
package net.ixlalor.feedback.feedback;

import java.util.List;

public class Feedback {
    private List<String> bitmaps;
    private String logFilePath;
    private String report;
    private int executeCount;
    private boolean needsWifi;

    public List<String> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(List<String> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public int getExecuteCount() {
        return executeCount;
    }

    public void setExecuteCount(int executeCount) {
        this.executeCount = executeCount;
    }

    public boolean needsWifi() {
        return needsWifi;
    }

    public void setNeedsWifi(boolean needsWifi) {
        this.needsWifi = needsWifi;
    }
}
