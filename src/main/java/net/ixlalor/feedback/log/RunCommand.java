package net.ixlalor.feedback.log;

/**
 * A log capture: which buffers logcat dumps and whether the captured file is scrubbed of e-mail
 * addresses.
 */
public class RunCommand {
    private boolean mMainLog;
    private boolean mScrubEnabled;

    public void setMainLog(boolean mainLog) {
        mMainLog = mainLog;
    }

    public void setScrubEnabled(boolean scrubEnabled) {
        mScrubEnabled = scrubEnabled;
    }

    public boolean isScrubEnabled() {
        return mScrubEnabled;
    }

    /**
     * Dumps the selected buffers with timestamps and exits; without a buffer logcat takes its
     * default ones.
     */
    public String getCommand() {
        return "logcat -d -v time" + (mMainLog ? " -b main" : "");
    }
}
