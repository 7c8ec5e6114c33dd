/*
 * Sends one Feedback through Instabug as a Tape task. Each execute counts one more attempt on the
 * Feedback, merges its bitmaps into a single image with BitmapUtils, and passes that image with
 * the log path and report text to InstabugHelper. The send result comes back asynchronously and
 * maps to onSuccess or onFailure on the given callback; onNotReachable is never called from here.
 * The count lives on the Feedback so the service can cap retries.
 */
package net.ixlalor.feedback.feedback;

import android.util.Log;

import com.instabug.library.Instabug;
import com.squareup.tape.Task;

import net.ixlalor.feedback.utils.BitmapUtils;
import net.ixlalor.feedback.utils.InstabugHelper;

public class FeedbackTask implements Task<FeedbackTask.FeedbackCallback> {
	private static final String TAG = FeedbackTask.class.getSimpleName();

	private Feedback mFeedback;

	public FeedbackTask(Feedback feedback) {
		mFeedback = feedback;
	}

	public interface FeedbackCallback {
		public void onSuccess();

		public void onFailure();

		public void onNotReachable();
	}

	@Override
	public void execute(final FeedbackCallback callback) {
		mFeedback.setExecuteCount(mFeedback.getExecuteCount() + 1);
		Instabug.OnSendBugReportListener feedbackListener = new Instabug.OnSendBugReportListener() {
			@Override
			public void onBugReportSent(boolean feedbackSentSuccessfully, String s) {
				Log.i(TAG, "onBugReportSent with feedbackSentSuccessfully:" + feedbackSentSuccessfully + " and s:" + s);
				if (feedbackSentSuccessfully) {
					callback.onSuccess();
				} else {
					callback.onFailure();
				}
			}
		};
		InstabugHelper.sendFeedback(
				BitmapUtils.constructCombinedBitmap(mFeedback.getBitmaps()),
				mFeedback.getLogFilePath(),
				mFeedback.getReport(),
				feedbackListener);
	}

	public Feedback getFeedback() {
		return mFeedback;
	}
}
