/*
 * Shows a progress dialog whose custom layout holds a text label and a ProgressWheel, which grows
 * and fades in while it starts an endless spin. The owner can switch the label to a second message
 * from any thread. It then calls completeProgress, which lets the wheel's arc grow to a full
 * circle, waits one second, shrinks and fades the wheel out, and finally reports through
 * OnDialogDismissListener. The views are looked up in onCreate, so setScrubbingText and
 * completeProgress need the dialog to have been created, as by show(), first.
 */
package net.ixlalor.feedback.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import net.ixlalor.feedback.R;
import net.ixlalor.feedback.activities.MainActivity;

public class CustomProgressWheelDialog extends ProgressDialog {

    public interface OnDialogDismissListener {
        public void onDismiss();
    }

    private ProgressWheel mProgressWheel;
    private TextView mProgressTextView;
    /**
     * The constructor casts the context to MainActivity, so any other context throws
     * ClassCastException; runOnUiThread below needs this Activity.
     */
    private MainActivity mContext;
    private static final String TAG = CustomProgressWheelDialog.class.getName();

    public CustomProgressWheelDialog(Context context) {
        super(context);
        mContext = (MainActivity)context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_progress_dialog);

        mProgressTextView = (TextView) findViewById(R.id.progress_text);
        mProgressTextView.setText(mContext.getApplicationContext().getResources().getString(R.string.progress_text_capturing_logs ));

        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        mProgressWheel.setBarColor(mContext.getResources().getColor(R.color.color_primary));
        mProgressWheel.setRimColor(mContext.getResources().getColor(R.color.red200));

        // Entry animation: over 500 ms the wheel goes from 20% opacity and zero size to full
        // opacity and full size, with all three animators running together.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mProgressWheel, "alpha", 0.2f, 1f);
        alphaAnimator.setDuration(500);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mProgressWheel, "scaleX", 0f, 1f);
        scaleXAnimator.setDuration(500);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mProgressWheel, "scaleY", 0f, 1f);
        scaleYAnimator.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();

        // Starts the endless spin; the arc keeps its fixed length until completeProgress calls
        // spinToCompletion.
        mProgressWheel.spin();
    }

    public void setScrubbingText() {
        // Posts to the activity's UI thread so this may be called from a background worker;
        // changing the TextView from another thread would throw.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressTextView.setText(mContext.getApplicationContext().getResources().getString(R.string.progress_text_scrubbing_logs));
            }
        });
    }

    /**
     * The dismiss listener must not be null, because it is called once the exit animation ends or
     * is cancelled.
     */
    public void completeProgress(final boolean successfully, final OnDialogDismissListener onDialogDismissListener){

        mProgressWheel.spinToCompletion(new ProgressWheel.OnProgressWheelCompletedListener() {
            @Override
            public void onProgressWheelCompleted() {
                // new Handler() binds to the looper of the current thread; this callback runs from
                // the wheel's onDraw on the UI thread, so the delayed exit animation runs there
                // too.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Exit animation mirrors the entry: over 500 ms the wheel fades to 20% and
                        // shrinks to zero size.
                        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mProgressWheel, "alpha", 1f, 0.2f);
                        alphaAnimator.setDuration(500);

                        final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mProgressWheel, "scaleX", 1f, 0f);
                        scaleXAnimator.setDuration(500);

                        final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mProgressWheel, "scaleY", 1f, 0f);
                        scaleYAnimator.setDuration(500);

                        final AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
                        animatorSet.start();

                        // The listener is added right after start(). The start callback may
                        // already have fired, which is why onAnimationStart is empty, but end or
                        // cancel arrive on later frames and still reach it.
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mProgressWheel.setVisibility(View.INVISIBLE);
                                onDialogDismissListener.onDismiss();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                // Cancellation also hides the wheel and notifies, so the caller is
                                // told even if the animation is cut short.
                                mProgressWheel.setVisibility(View.INVISIBLE);
                                onDialogDismissListener.onDismiss();
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                }, 1000);
            }
        });
    }
}
