/*
 * A mutable record that a log capture fills in. It starts with the success flag given to the
 * constructor. Utils.runCommand reads the RunCommand from it and sets success, and failure details
 * go in through the setters.
 */
package net.ixlalor.feedback.log;

/**
 * Outcome of a log capture. On failure the exception and a message code (see MainFragment.LogTask)
 * tell what went wrong.
 */
public class Result {
    private boolean mSuccess;
    /**
     * Must be set before Utils.runCommand, which calls getCommand() on it without a null check.
     */
    private RunCommand mCommand;
    private String mLogFilePath;
    private Exception mException;
    private int mMessage;

    public Result(boolean success) {
        mSuccess = success;
    }

    public boolean success() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public RunCommand getCommand() {
        return mCommand;
    }

    public void setCommand(RunCommand command) {
        mCommand = command;
    }

    public String getLogFilePath() {
        return mLogFilePath;
    }

    public void setLogFilePath(String logFilePath) {
        mLogFilePath = logFilePath;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    public void setMessage(int message) {
        mMessage = message;
    }
}
