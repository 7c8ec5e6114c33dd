/*
 * Shows a bug-report or feature-request form and sends it through Instabug, with fallbacks when
 * sending fails. A send runs sendFeedback, then checkValidations, then either sendFeedbackToServer
 * or a Wi-Fi-queued FeedbackTask in mQueue. A failed send triggers a reachability check that
 * chooses between offering an e-mail intent and queueing the report. In bug mode the form also
 * collects up to three screenshot paths in mBitmapPaths and can capture a log through LogTask,
 * whose output path is kept in mLogFilePath. The static flags sSendingFeedback and
 * sIsLogTaskRunning are shared by every instance in the process, and clearEverything resets the
 * form after a send.
 */
package net.ixlalor.feedback.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.instabug.library.Instabug;
import com.dralenix.widget.gridview.AnimatedGridView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import net.ixlalor.feedback.R;
import net.ixlalor.feedback.activities.MainActivity;
import net.ixlalor.feedback.activities.WebViewActivity;
import net.ixlalor.feedback.feedback.Feedback;
import net.ixlalor.feedback.feedback.FeedbackTask;
import net.ixlalor.feedback.feedback.FeedbackTaskQueue;
import net.ixlalor.feedback.log.CreateFolderException;
import net.ixlalor.feedback.log.LowSpaceException;
import net.ixlalor.feedback.log.NoFilesException;
import net.ixlalor.feedback.log.Result;
import net.ixlalor.feedback.log.RunCommand;
import net.ixlalor.feedback.log.RunCommandException;
import net.ixlalor.feedback.managers.AlertManager;
import net.ixlalor.feedback.ui.CustomProgressWheelDialog;
import net.ixlalor.feedback.ui.FeedbackClickableSpan;
import net.ixlalor.feedback.ui.ProgressWheel;
import net.ixlalor.feedback.ui.ScreenshotsAdapter;
import net.ixlalor.feedback.utils.BitmapUtils;
import net.ixlalor.feedback.utils.Connectivity;
import net.ixlalor.feedback.utils.Constants;
import net.ixlalor.feedback.utils.FileUtils;
import net.ixlalor.feedback.utils.InstabugHelper;
import net.ixlalor.feedback.utils.Utils;

/**
 * Create instances through newInstance: onCreate reads the form type from the arguments without a
 * null check, so a fragment built without them cannot start.
 */
public class MainFragment extends Fragment {

    private static final String TAG = MainFragment.class.getName();

    /**
     * Bundle key under which onSaveInstanceState stores the screenshot paths and onCreateView
     * reads them back.
     */
    private static final String BUNDLE_SAVED_SCREENSHOTS = "BUNDLE_SAVED_SCREENSHOTS";
    /**
     * Request codes that let onActivityResult tell the image picker result from the e-mail chooser
     * result; they only need to differ from each other.
     */
    private static final int SELECT_PHOTO = 111;
    private static final int SEND_EMAIL = 222;

    private EditText mSubjectEditText;
    private EditText mDescriptionEditText;
    private ScrollView mMainLayout;
    private ProgressWheel mProgressWheel;
    private CustomProgressWheelDialog mGetLogsProgressDialog;
    private TextView mAttachScreenshots;
    private CheckBox mIncludeDetailedLogsCheckBox;
    /**
     * Built only for the bug form; on the feature form it stays null, and clearEverything touches
     * it only in bug mode.
     */
    private ScreenshotsAdapter mScreenshotsAdapter;
    private AnimatedGridView mAnimatedGridView;

    private AlertManager mAlertManager;
    /**
     * Changed in place (add, remove, clear) and followed by notifyDataSetChanged; the same list
     * object is passed to the adapter, to Feedback and to BitmapUtils. It is replaced wholesale
     * only when restored from saved state, before the adapter is built.
     */
    private ArrayList<String> mBitmapPaths = new ArrayList<>();
    /**
     * Null until a LogTask succeeds, and set back to null by clearEverything; senders use it only
     * while the include-logs box is checked.
     */
    private String mLogFilePath;
    /**
     * Resource text chosen in onCreate; it goes into the generated report text and prefixes the
     * e-mail subject, e.g. "[Bug] App crashes".
     */
    private String mIssueType;
    private MainActivity mMainActivity;
    /**
     * Compared against FRAGMENT_BUG in onCreate and clearEverything, and against FRAGMENT_FEATURE
     * in onCreateView, so a value equal to neither gets the feature issue type but the bug layout.
     */
    private String mFragmentType;
    private FeedbackTaskQueue mQueue;

    // This flag is used to prevent multiple taps on send feedback button
    private static boolean sSendingFeedback = false;

    /**
     * Static, so at most one log capture runs per process even across fragment instances; set in
     * runLogCatTask and cleared in onPostExecute.
     */
    private static boolean sIsLogTaskRunning = false;

    public MainFragment() {
    }

    /**
     * The type goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read it again after a configuration change.
     */
    public static MainFragment newInstance(String fragmentType) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(Constants.FRAGMENT_TYPE, fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Alerts are bound to the hosting activity; checkValidations later sets this manager's
        // dialog listeners before showing it.
        mAlertManager = new AlertManager(getActivity());
        mFragmentType = getArguments().getString(Constants.FRAGMENT_TYPE);
        // Every form can queue a report whose send failed with no internet.
        mQueue = FeedbackTaskQueue.create(getActivity().getApplicationContext(), new Gson());
        // Any type other than the bug constant gets the feature label.
        if (mFragmentType.equals(Constants.FRAGMENT_BUG)) {
            mIssueType = getString(R.string.bug);
        } else {
            mIssueType = getString(R.string.feature);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity, or this cast throws.
        mMainActivity = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // The restored list replaces the field before the adapter is created below, so the grid
        // shows screenshots picked before a rotation.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_SAVED_SCREENSHOTS)) {
            mBitmapPaths = savedInstanceState.getStringArrayList(BUNDLE_SAVED_SCREENSHOTS);
        }

        mSubjectEditText = (EditText) rootView.findViewById(R.id.subject_edittext);
        mDescriptionEditText = (EditText) rootView.findViewById(R.id.description_edittext);
        TextView disclaimerTextView = (TextView) rootView.findViewById(R.id.disclaimer_textview);
        // The movement method is what lets the ClickableSpan in the disclaimer receive taps; the
        // highlight colour is what the link flashes when tapped.
        disclaimerTextView.setHighlightColor(getActivity().getResources().getColor(R.color.hyperlink_color));
        disclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
        disclaimerTextView.setText(generateDisclaimerSpannable());
        mMainLayout = (ScrollView) rootView.findViewById(R.id.scrollview);
        mProgressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
        mAttachScreenshots = (TextView) rootView.findViewById(R.id.attach_screenshots_text);
        mIncludeDetailedLogsCheckBox = (CheckBox) rootView.findViewById(R.id.include_detailed_logs_checkbox);
        mAnimatedGridView = (AnimatedGridView) rootView.findViewById(R.id.screenshots_gridview);

        WindowManager windowManager = (WindowManager) mMainActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Natural and upside-down rotations get 3 columns, and the two sideways rotations get 6.
        // For example, ROTATION_0 gives 3 and ROTATION_270 gives 6.
        if (!(display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270)) {
            mAnimatedGridView.setNumColumns(3);
        } else {
            mAnimatedGridView.setNumColumns(6);
        }

        // The feature form hides every attachment control and never builds the adapter or the
        // checkbox listener.
        if (mFragmentType.equals(Constants.FRAGMENT_FEATURE)) {
            mAnimatedGridView.setVisibility(View.GONE);
            mIncludeDetailedLogsCheckBox.setVisibility(View.GONE);
            mAttachScreenshots.setVisibility(View.GONE);
        } else {
            mIncludeDetailedLogsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A capture starts only when the box is checked, no log has been captured yet,
                    // no capture is running, and external storage is mounted. Unchecking keeps
                    // mLogFilePath, so checking again reuses the existing file instead of
                    // capturing another.
                    if (isChecked && mLogFilePath == null && !sIsLogTaskRunning
                            && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        // Captures the main log with scrubbing turned on. The progress dialog
                        // cannot be cancelled, so the user waits until onPostExecute completes and
                        // dismisses it.
                        RunCommand command = new RunCommand();
                        command.setMainLog(true);
                        command.setScrubEnabled(true);
                        mGetLogsProgressDialog = new CustomProgressWheelDialog(mMainActivity);
                        mGetLogsProgressDialog.setCancelable(false);
                        mGetLogsProgressDialog.show();
                        runLogCatTask(command);
                    }
                }
            });

            mAnimatedGridView.setVisibility(View.VISIBLE);
            mScreenshotsAdapter = new ScreenshotsAdapter(mMainActivity, mBitmapPaths, new ScreenshotsAdapter.OnAddScreenshotListener() {
                @Override
                public void onAddScreenshotClicked() {
                    // The picker opens only below three attachments. With two paths it opens and
                    // the result may add a third; with three it shows a toast instead.
                    if (mBitmapPaths.size() < 3) {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select a picture"), SELECT_PHOTO);
                    } else
                        Toast.makeText(mMainActivity, "Already attached 3 images", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onScreenshotDeleted(final int position) {
                    // The path is removed from the shared list first; then only that cell is
                    // animated out, over 200 ms.
                    mBitmapPaths.remove(position);
                    HashSet<Integer> hashSet = new HashSet<>();
                    hashSet.add(position);
                    mAnimatedGridView.animateDeleteCells(hashSet, 200);
                }
            });
            mAnimatedGridView.setAdapter(mScreenshotsAdapter);
            if (mBitmapPaths != null) {
                mScreenshotsAdapter.setData(mBitmapPaths);
            }
        }

        ImageButton subjectImageButton = (ImageButton) rootView.findViewById(R.id.subject_image_button);
        ImageButton descriptionImageButton = (ImageButton) rootView.findViewById(R.id.description_image_button);

        // Both info buttons show a plain cancelable dialog with the matching help text and no
        // buttons.
        subjectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mMainActivity)
                        .setMessage(mMainActivity.getString(R.string.subject_details))
                        .setCancelable(true)
                        .create().show();
            }
        });

        descriptionImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mMainActivity)
                        .setMessage(mMainActivity.getString(R.string.description_details))
                        .setCancelable(true)
                        .create().show();
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the paths lets onCreateView restore the attachments after the activity is
        // recreated.
        outState.putStringArrayList(BUNDLE_SAVED_SCREENSHOTS, mBitmapPaths);
    }

    /**
     * Taps are ignored while sSendingFeedback is true. clearEverything,
     * scheduleSendFeedbackToServer and a declined or finished e-mail offer reset it.
     */
    public void sendFeedback() {
        if (!sSendingFeedback) {
            checkValidations();
        }
    }

    /**
     * Checks run in order: subject, description, connectivity, then a mobile-data prompt for bug
     * reports, and only then a direct send. The first failing check shows its toast and stops.
     * Only the final branch sets sSendingFeedback before sending; in the mobile-data branch the
     * dialog choice calls sendFeedbackToServer or the Wi-Fi schedule instead.
     */
    public void checkValidations() {
        if (TextUtils.isEmpty(mSubjectEditText.getText())) {
            mAlertManager.show(R.string.title_missing, AlertManager.AlertType.TOAST);
            mSubjectEditText.requestFocus();
        } else if (TextUtils.isEmpty(mDescriptionEditText.getText())) {
            mAlertManager.show(R.string.description_missing, AlertManager.AlertType.TOAST);
            mDescriptionEditText.requestFocus();
        } else if (!Connectivity.isConnectedToInternet(mMainActivity)) {
            mAlertManager.show(R.string.internet_missing, AlertManager.AlertType.TOAST);
        } else if (Connectivity.isConnectedMobile(mMainActivity) && mFragmentType.equals(Constants.FRAGMENT_BUG)) {
            DialogInterface.OnClickListener continueOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendFeedbackToServer();
                }
            };

            DialogInterface.OnClickListener scheduleOnWifiOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scheduleSendFeedbackToServer(false);
                }
            };

            // Both listeners must be set before show so the alert dialog wires its buttons to
            // them.
            mAlertManager.setContinueOnClickListner(continueOnClickListener);
            mAlertManager.setScheduleOnWifiOnClickListner(scheduleOnWifiOnClickListener);
            mAlertManager.show(R.string.alert_mobile_data_use, AlertManager.AlertType.ALERT_DIALOG);
        } else {
            sSendingFeedback = true;
            sendFeedbackToServer();
        }
    }

    /**
     * Schedule a feedback task to be sent on wifi
     */
    private void scheduleSendFeedbackToServer(boolean showSentMessage) {
        // Builds the same report text as a live send, but attaches the log path only while the box
        // is checked and marks the feedback as needing Wi-Fi. showSentMessage is true when this
        // runs as the fallback after a failed send (plain thank-you), and false when the user
        // chose Wi-Fi (scheduled thank-you).
        String reportText = InstabugHelper.generateReportText(mIssueType, mSubjectEditText.getText().toString(), mDescriptionEditText.getText().toString());
        Feedback feedback = new Feedback();
        feedback.setLogFilePath(mIncludeDetailedLogsCheckBox.isChecked() ? mLogFilePath : null);
        feedback.setBitmaps(mBitmapPaths);
        feedback.setReport(reportText);
        feedback.setNeedsWifi(true);

        FeedbackTask task = new FeedbackTask(feedback);
        mQueue.add(task);

        // This can run from an async callback after the fragment is detached; the guard skips the
        // toast then, but the task is still queued and the form still cleared.
        if (isAdded()) {
            if (showSentMessage) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.thank_you), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.thank_you_scheduled), Toast.LENGTH_LONG).show();
            }
        }
        clearEverything();
        sSendingFeedback = false;
    }

    /**
     * Hides the keyboard and swaps the form for the spinning wheel, then hands Instabug a combined
     * bitmap, an optional log path and the report text. The listener decides what follows: on
     * success it clears the form; on failure it checks reachability and either offers e-mail or
     * queues the report for Wi-Fi.
     */
    private void sendFeedbackToServer() {
        hideKeyboard();
        // Final so the e-mail intent built later inside the nested listeners can reuse the exact
        // text that failed to send.
        final String reportText = InstabugHelper.generateReportText(mIssueType, mSubjectEditText.getText().toString(), mDescriptionEditText.getText().toString());

        showProgressWheel();
        Instabug.OnSendBugReportListener feedbackSentListener = new Instabug.OnSendBugReportListener() {
            @Override
            public void onBugReportSent(boolean feedbackSentSuccessfully, String s) {
                Log.i(TAG, "onBugReportSent with feedbackSentSuccessfully:" + feedbackSentSuccessfully + " and s:" + s);
                if (feedbackSentSuccessfully) {
                    // On success the wheel is hidden and the log file is deleted before
                    // clearEverything drops the reference to it.
                    hideProgressWheel();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.thank_you), Toast.LENGTH_LONG).show();
                    }
                    // Delete the log file after sending feedback, before clearEverything forgets its path
                    FileUtils.deleteFile(mLogFilePath);
                    clearEverything();
                } else {
                    // A failed send does not show which side failed, so a separate reachability
                    // check decides: reachable means the service failed (offer e-mail),
                    // unreachable means connectivity failed (queue for Wi-Fi).
                    Utils.isInternetAccessible(mMainActivity, new Utils.OnInternetAccessibleCheckDone() {
                        @Override
                        public void isInternetAvailable(Boolean available) {
                            hideProgressWheel();
                            // If Internet Access but feedback cannot be sent, try sending email instead.
                            // Else, schedule it to be sent on wifi connectivity
                            if (available) {
                                Log.i(TAG, "Feedback not sent successfully but Internet is available");
                                if (isAdded()) {
                                    // Not cancelable, so the user must pick yes or no; either
                                    // choice is what releases sSendingFeedback.
                                    new AlertDialog.Builder(mMainActivity)
                                            .setTitle(mMainActivity.getString(R.string.oops))
                                            .setMessage(mMainActivity.getString(R.string.send_email_instead))
                                            .setCancelable(false)
                                            .setPositiveButton(mMainActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                                    intent.setType("text/plain");
                                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getActivity().getResources().getString(R.string.send_feedback_email)});
                                                    intent.putExtra(Intent.EXTRA_SUBJECT, "[" + mIssueType + "] " + mSubjectEditText.getText().toString());
                                                    intent.putExtra(Intent.EXTRA_TEXT, reportText);
                                                    if (mLogFilePath != null && mIncludeDetailedLogsCheckBox.isChecked()) {
                                                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mLogFilePath));
                                                    }
                                                    // The chooser result comes back to onActivityResult
                                                    // as SEND_EMAIL, which resets the sending flag and
                                                    // clears the form only on RESULT_OK.
                                                    Intent mailer = Intent.createChooser(intent, null);
                                                    startActivityForResult(mailer, SEND_EMAIL);
                                                }
                                            })
                                            .setNegativeButton(mMainActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Declining keeps the form content so the user can
                                                    // retry; resetting the flag lets the next tap
                                                    // through.
                                                    sSendingFeedback = false;
                                                    dialog.cancel();
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            } else {
                                scheduleSendFeedbackToServer(true);
                            }
                        }
                    });
                }
            }
        };

        // Every picked screenshot is merged into one bitmap by BitmapUtils; the log path is passed
        // only while the box is checked, even if a log was captured earlier.
        if (mIncludeDetailedLogsCheckBox.isChecked()) {
            InstabugHelper.sendFeedback(BitmapUtils.constructCombinedBitmap(mBitmapPaths), mLogFilePath, reportText, feedbackSentListener);
        } else {
            InstabugHelper.sendFeedback(BitmapUtils.constructCombinedBitmap(mBitmapPaths), null, reportText, feedbackSentListener);
        }
    }

    /**
     * Only the bug form owns screenshots and a log, so only it clears them. Unchecking the box
     * here does not start a capture, because the checkbox listener acts only on a check. The log
     * file itself is not deleted here, only the reference to it.
     */
    private void clearEverything() {
        mSubjectEditText.setText("");
        mDescriptionEditText.setText("");
        if (mFragmentType.equals(Constants.FRAGMENT_BUG)) {
            mBitmapPaths.clear();
            mScreenshotsAdapter.notifyDataSetChanged();
            mIncludeDetailedLogsCheckBox.setChecked(false);
            mLogFilePath = null;
        }
        sSendingFeedback = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // SELECT_PHOTO adds the resolved path, or shows an error when the intent carries no URI or
        // the URI yields no path. SEND_EMAIL releases the sending flag whatever the result.
        // Unknown codes return before the check below.
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                        Uri selectedImageUri = imageReturnedIntent.getData();
                        String bitmapPath = BitmapUtils.getBitmapPath(getActivity(), selectedImageUri);
                        if (bitmapPath != null) {
                            mBitmapPaths.add(bitmapPath);
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_attaching_image), Toast.LENGTH_LONG).show();
                        }
                        // Called whether or not a path was added, so the grid redraws after every
                        // returned URI.
                        mScreenshotsAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_attaching_image), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case SEND_EMAIL:
                sSendingFeedback = false;
                break;
            default:
                return;
        }
        // Only a confirmed e-mail send clears the form; a cancelled chooser leaves the text for
        // another try.
        if (requestCode == SEND_EMAIL && resultCode == Activity.RESULT_OK) {
            clearEverything();
        }
    }

    /**
     * Callbacks passed to the log runner; LogTask uses onScrubberStarted to switch the progress
     * dialog's text and ignores onScrubberEnded.
     */
    public interface OnScrubberStartedListener{
        void onScrubberStarted();
        void onScrubberEnded();
    }

    /**
     * Shows the wheel, spinning in the primary colour on a red rim, and in parallel fades and
     * shrinks the form to 80% over 500 ms while nudging it 10 px right over 800 ms. The form
     * becomes GONE only when the longest animator ends.
     */
    public void showProgressWheel() {
        mProgressWheel.setVisibility(View.VISIBLE);
        mProgressWheel.setBarColor(getResources().getColor(R.color.color_primary));
        mProgressWheel.setRimColor(getResources().getColor(R.color.red200));
        mProgressWheel.setupBounds();
        mProgressWheel.setupPaints();
        mProgressWheel.spin();

        ObjectAnimator pwAlphaAnimator = ObjectAnimator.ofFloat(mProgressWheel, "alpha", 0.2f, 1f);
        pwAlphaAnimator.setDuration(500);
        ObjectAnimator pwScaleXAnimator = ObjectAnimator.ofFloat(mProgressWheel, "scaleX", 0f, 1f);
        pwScaleXAnimator.setDuration(500);
        ObjectAnimator pwScaleYAnimator = ObjectAnimator.ofFloat(mProgressWheel, "scaleY", 0f, 1f);
        pwScaleYAnimator.setDuration(500);

        ObjectAnimator mlAlphaAnimator = ObjectAnimator.ofFloat(mMainLayout, "alpha", 1f, 0f);
        mlAlphaAnimator.setDuration(500);
        ObjectAnimator mlScaleXAnimator = ObjectAnimator.ofFloat(mMainLayout, "scaleX", 1f, 0.8f);
        mlScaleXAnimator.setDuration(500);
        ObjectAnimator mlScaleYAnimator = ObjectAnimator.ofFloat(mMainLayout, "scaleY", 1f, 0.8f);
        mlScaleYAnimator.setDuration(500);
        ObjectAnimator mlTranslationXAnimator = ObjectAnimator.ofFloat(mMainLayout, "translationX", 0f, 10f);
        mlTranslationXAnimator.setDuration(800);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet
                .play(pwAlphaAnimator)
                .with(pwScaleXAnimator)
                .with(pwScaleYAnimator)
                .with(mlAlphaAnimator)
                .with(mlScaleXAnimator)
                .with(mlScaleYAnimator)
                .with(mlTranslationXAnimator);
        animatorSet.start();

        // The listener is added right after start, but the end callback still fires because the
        // set ends later.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMainLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Waits for the wheel to finish its completion spin, then makes the form visible and runs the
     * exact reverse of showProgressWheel. The wheel ends reset and INVISIBLE, not GONE, so it
     * keeps its place in the layout for the next send.
     */
    public void hideProgressWheel() {
        mProgressWheel.spinToCompletion(new ProgressWheel.OnProgressWheelCompletedListener() {
            @Override
            public void onProgressWheelCompleted() {
                mMainLayout.setVisibility(View.VISIBLE);

                ObjectAnimator pwAlphaAnimator = ObjectAnimator.ofFloat(mProgressWheel, "alpha", 1f, 0.2f);
                pwAlphaAnimator.setDuration(500);
                ObjectAnimator pwScaleXAnimator = ObjectAnimator.ofFloat(mProgressWheel, "scaleX", 1f, 0f);
                pwScaleXAnimator.setDuration(500);
                ObjectAnimator pwScaleYAnimator = ObjectAnimator.ofFloat(mProgressWheel, "scaleY", 1f, 0f);
                pwScaleYAnimator.setDuration(500);

                ObjectAnimator mlAlphaAnimator = ObjectAnimator.ofFloat(mMainLayout, "alpha", 0f, 1f);
                mlAlphaAnimator.setDuration(500);
                ObjectAnimator mlScaleXAnimator = ObjectAnimator.ofFloat(mMainLayout, "scaleX", 0.8f, 1f);
                mlScaleXAnimator.setDuration(500);
                ObjectAnimator mlScaleYAnimator = ObjectAnimator.ofFloat(mMainLayout, "scaleY", 0.8f, 1f);
                mlScaleYAnimator.setDuration(500);
                ObjectAnimator mlTranslationXAnimator = ObjectAnimator.ofFloat(mMainLayout, "translationX", 10f, 0f);
                mlTranslationXAnimator.setDuration(800);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet
                        .play(pwAlphaAnimator)
                        .with(pwScaleXAnimator)
                        .with(pwScaleYAnimator)
                        .with(mlAlphaAnimator)
                        .with(mlScaleXAnimator)
                        .with(mlScaleYAnimator)
                        .with(mlTranslationXAnimator);

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressWheel.reset();
                        mProgressWheel.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mProgressWheel.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            }
        });

    }

    /**
     * Checks the static flag again so two captures cannot overlap even if the checkbox listener
     * fires twice.
     */
    private void runLogCatTask(RunCommand command) {
        if (!sIsLogTaskRunning) {
            sIsLogTaskRunning = true;
            LogTask logTask = new LogTask();
            logTask.execute(command);
        }
    }

    /**
     * Runs the log capture off the main thread and hands the Result to onPostExecute, which stores
     * the file path on success.
     */
    private class LogTask extends AsyncTask<RunCommand, Void, Result> {
        @Override
        protected Result doInBackground(RunCommand... params) {
            // Starts with a Result built with false; each known exception type is stored on it
            // with its own message code, so onPostExecute can react to the exception type.
            Result result = new Result(false);
            result.setCommand(params[0]);
            try {
                // Uses the activity's application context, so it reads getActivity() on the
                // background thread at the moment the task starts running.
                String logFilePath = net.ixlalor.feedback.log.Utils.runCommand(getActivity().getApplicationContext(), result, new OnScrubberStartedListener() {
                    @Override
                    public void onScrubberStarted() {
                        mGetLogsProgressDialog.setScrubbingText();
                    }

                    @Override
                    public void onScrubberEnded() {

                    }
                });
                result.setLogFilePath(logFilePath);
            } catch (CreateFolderException e) {
                Log.e(TAG, e.getLocalizedMessage());
                result.setException(e);
                result.setMessage(1);
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getLocalizedMessage());
                result.setException(e);
                result.setMessage(2);
            } catch (RunCommandException e) {
                Log.e(TAG, e.getLocalizedMessage());
                result.setException(e);
                result.setMessage(3);
            } catch (NoFilesException e) {
                Log.e(TAG, e.getLocalizedMessage());
                result.setException(e);
                result.setMessage(4);
            } catch (IOException e) {
                Log.e(TAG, e.getLocalizedMessage());
                result.setException(e);
                result.setMessage(5);
            } catch (LowSpaceException e) {
                Log.e(TAG, e.getLocalizedMessage());
                result.setException(e);
                result.setMessage(6);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            // Cleared first so a later check of the box can start a new capture even if the dialog
            // handling below throws.
            sIsLogTaskRunning = false;
            if (mGetLogsProgressDialog != null) {
                // The dialog animates to completion and dismisses itself from its own callback
                // rather than being closed straight away.
                mGetLogsProgressDialog.completeProgress(true, new CustomProgressWheelDialog.OnDialogDismissListener() {
                    @Override
                    public void onDismiss() {
                        mGetLogsProgressDialog.dismiss();
                    }
                });
            }
            // On failure warn about low space, on success keep the log file path
            if (!result.success()) {
                if (result.getException() instanceof LowSpaceException) {
                    Toast.makeText(mMainActivity.getApplicationContext(), "Low space", Toast.LENGTH_LONG).show();
                }
            } else {
                if (result.getLogFilePath() != null) {
                    mLogFilePath = result.getLogFilePath();
                }
            }
        }
    }

    /**
     * Hide keyboard
     */
    private void hideKeyboard() {
        // Nothing happens when no view has focus, since the keyboard is hidden through the focused
        // view's window token.
        if (mMainActivity != null) {
            View view = mMainActivity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Builds the disclaimer as part one plus a space, in regular sans-serif and the edit-text
     * colour, followed by the user-agreement text in medium sans-serif and the hyperlink colour.
     * Tapping the agreement opens WebViewActivity without a transition animation. Spans cover each
     * piece fully before appending, so the link covers only the agreement text.
     */
    private Spannable generateDisclaimerSpannable() {
        SpannableString disclaimer = new SpannableString(mMainActivity.getString(R.string.disclaimer_part_1) + " ");
        SpannableString terms = new SpannableString(mMainActivity.getString(R.string.user_agreement));
        TypefaceSpan robotoMediumFontSpan = new TypefaceSpan("sans-serif-medium");
        TypefaceSpan robotoRegularFontSpan = new TypefaceSpan("sans-serif");
        FeedbackClickableSpan termsClick = new FeedbackClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mMainActivity.getApplicationContext(), WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        };

        int edittextColor = getActivity().getResources().getColor(R.color.edittext_color);
        int hyperlinkColor = getActivity().getResources().getColor(R.color.hyperlink_color);
        disclaimer.setSpan(robotoRegularFontSpan, 0, disclaimer.length(), 0);
        disclaimer.setSpan(new ForegroundColorSpan(edittextColor), 0, disclaimer.length(), 0);
        terms.setSpan(termsClick, 0, terms.length(), 0);
        terms.setSpan(robotoMediumFontSpan, 0, terms.length(), 0);
        terms.setSpan(new ForegroundColorSpan(hyperlinkColor), 0, terms.length(), 0);
        SpannableStringBuilder b = new SpannableStringBuilder();
        b.append(disclaimer);
        b.append(terms);
        return b;
    }
}
