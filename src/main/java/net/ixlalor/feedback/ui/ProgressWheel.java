/*
 * Custom view that draws a circular rim and a coloured arc, and advances the arc's angles frame by
 * frame from inside onDraw. onMeasure forces a square, and onSizeChanged stores the size and
 * builds the bounds and paints. While spinning, onDraw draws, moves the angle and schedules the
 * next redraw after mDelayMillis. spin starts this loop; spinToCompletion also lengthens the arc
 * each frame until its sweep reaches 360 degrees, then calls its listener once. XML attributes
 * read in the constructor set the bar width, speed, delay, colours and arc length.
 */
package net.ixlalor.feedback.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.ixlalor.feedback.R;

public class ProgressWheel extends View {
    /**
     * Arc diameter as a percentage of the view's side; with 50 the circle spans the middle half of
     * the view.
     */
    public static final int MINIMUM_PERCENTAGE_RADIUS_FROM_MAX_POSSIBLE = 50;

    public interface OnProgressWheelCompletedListener {
        public void onProgressWheelCompleted();
    }

    private int mPercentageRadiusFromMaxPossible = MINIMUM_PERCENTAGE_RADIUS_FROM_MAX_POSSIBLE;
    /**
     * Degrees. While spinning, this is the arc's start offset from the top, wrapped to 0 after
     * passing 360; otherwise it is the sweep drawn from the top.
     */
    private int mProgress = 0;
    /**
     * Extra degrees added to mBarLength while completing; it grows by mSpinSpeed each frame and is
     * cleared only by reset.
     */
    private int mIncrementToCompletion;
    private boolean mIsSpinning = false;
    private boolean mToCompletion = false;
    private int mLayoutHeight = 0;
    private int mLayoutWidth = 0;
    private int mBarLength = 60;
    private int mBarWidth = 10;
    private int mBarColor = 0xAA000000;
    private int mRimColor = 0xAADDDDDD;
    private Paint mBarPaint = new Paint();
    private Paint mRimPaint = new Paint();
    private RectF mCircleBounds = new RectF();
    private RectF mCircleInnerContour = new RectF();
    /**
     * Degrees added per frame to mProgress and, while completing, to mIncrementToCompletion.
     */
    private int mSpinSpeed = 4;
    private int mDelayMillis = 0;
    /**
     * Cleared after its single call so the completion callback fires once.
     */
    private OnProgressWheelCompletedListener mOnProgressWheelCompletedListener = null;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        int smallerDimension = viewWidth - getPaddingLeft() - getPaddingRight() > viewHeight - getPaddingTop() - getPaddingBottom()
                ? viewHeight - getPaddingTop() - getPaddingBottom() : viewWidth - getPaddingLeft() - getPaddingRight();
        setMeasuredDimension(smallerDimension + getPaddingLeft() + getPaddingRight(),
                smallerDimension + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mLayoutWidth = w;
        mLayoutHeight = h;

        setupBounds();
        setupPaints();
        invalidate();
    }

    public void setupPaints() {
        mBarPaint.setColor(mBarColor);
        mBarPaint.setAntiAlias(true);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(mBarWidth);

        mRimPaint.setColor(mRimColor);
        mRimPaint.setAntiAlias(true);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(mBarWidth);
    }

    /**
     * Example: for a 200 px view with the default 50%, the bounds run from 50 to 150. With a 10 px
     * bar the inner contour runs from 55 to 145, so a stroke centred on it stays inside the
     * bounds.
     */
    public void setupBounds() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        mCircleBounds = new RectF((100 - mPercentageRadiusFromMaxPossible) / 100.0f * viewWidth / 2.0f, (100 - mPercentageRadiusFromMaxPossible) / 100.0f * viewHeight / 2.0f,
                viewWidth - (100 - mPercentageRadiusFromMaxPossible) / 100.0f * viewWidth / 2.0f, viewHeight - (100 - mPercentageRadiusFromMaxPossible) / 100.0f * viewHeight / 2.0f);

        mCircleInnerContour = new RectF(mCircleBounds.left + (mBarWidth / 2.0f), mCircleBounds.top + (mBarWidth / 2.0f),
                mCircleBounds.right - (mBarWidth / 2.0f), mCircleBounds.bottom - (mBarWidth / 2.0f));
    }

    private void parseAttributes(TypedArray a) {
        // getDimension converts the XML value to pixels, then it is truncated to int. barLength
        // and spinSpeed are read the same way before being used as degrees.
        mBarWidth = (int) a.getDimension(R.styleable.ProgressWheel_barWidth, mBarWidth);
        mSpinSpeed = (int) a.getDimension(R.styleable.ProgressWheel_spinSpeed, mSpinSpeed);
        mDelayMillis = a.getInteger(R.styleable.ProgressWheel_delayMillis, mDelayMillis);
        // A negative delay is clamped to 0.
        if (mDelayMillis < 0) {
            mDelayMillis = 0;
        }

        mBarColor = a.getColor(R.styleable.ProgressWheel_barColor, mBarColor);
        mBarLength = (int) a.getDimension(R.styleable.ProgressWheel_barLength, mBarLength);
        mRimColor = a.getColor(R.styleable.ProgressWheel_rimColor, mRimColor);
        // recycle returns the TypedArray to the system, so it must not be read after this.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recomputes both rectangles in place from the size stored by onSizeChanged, so no new
        // objects are allocated per frame.
        mCircleBounds.set((100 - mPercentageRadiusFromMaxPossible) / 100.0f * mLayoutWidth / 2.0f, (100 - mPercentageRadiusFromMaxPossible) / 100.0f * mLayoutHeight / 2.0f,
                mLayoutWidth - (100 - mPercentageRadiusFromMaxPossible) / 100.0f * mLayoutWidth / 2.0f, mLayoutHeight - (100 - mPercentageRadiusFromMaxPossible) / 100.0f * mLayoutHeight / 2.0f);
        mCircleInnerContour.set(mCircleBounds.left + (mBarWidth / 2.0f), mCircleBounds.top + (mBarWidth / 2.0f),
                mCircleBounds.right - (mBarWidth / 2.0f), mCircleBounds.bottom - (mBarWidth / 2.0f));
        // Full-circle rim; a start of 360 degrees is the same as 0.
        canvas.drawArc(mCircleInnerContour, 360, 360, false, mRimPaint);

        if (mIsSpinning) {
            // Example: with the default bar length 60 and speed 4, the sweep reaches 360 after 75
            // completing frames, since 60 + 75 × 4 = 360.
            int sweepAngle = mBarLength + mIncrementToCompletion;
            canvas.drawArc(mCircleInnerContour, mProgress - 90, sweepAngle, false, mBarPaint);

            // The listener is called during drawing, on the UI thread, then dropped so later
            // frames do not repeat it.
            if (sweepAngle >= 360 && mOnProgressWheelCompletedListener != null) {
                mOnProgressWheelCompletedListener.onProgressWheelCompleted();
                mOnProgressWheelCompletedListener = null;
            }
        } else {
            // When not spinning, mProgress is used as a sweep starting from the top (-90 degrees).
            canvas.drawArc(mCircleInnerContour, -90, mProgress, false, mBarPaint);
        }

        if (mIsSpinning) {
            mProgress += mSpinSpeed;
            // Wraps only after passing 360. With speed 4, the values 356 and 360 are drawn, then
            // 364 resets to 0.
            if (mProgress > 360) {
                mProgress = 0;
            }

            // The increment keeps growing after the sweep passes 360; Canvas draws any sweep of
            // 360 or more as a full circle.
            if (mToCompletion) {
                mIncrementToCompletion += mSpinSpeed;
            }

            // Schedules the next frame. The loop stops only when mIsSpinning is false, which only
            // reset sets.
            postInvalidateDelayed(mDelayMillis);
        }
    }

    /**
     * postInvalidate may be called from any thread; the redraw it requests starts the frame loop
     * in onDraw.
     */
    public void spin() {
        mIsSpinning = true;
        postInvalidate();
    }

    /**
     * mIncrementToCompletion is not cleared here, so a second call continues from the earlier
     * increment unless reset ran in between.
     */
    public void spinToCompletion(OnProgressWheelCompletedListener onProgressWheelCompletedListener) {
        mIsSpinning = true;
        mToCompletion = true;
        postInvalidate();

        mOnProgressWheelCompletedListener = onProgressWheelCompletedListener;
    }

    public void setBarColor(int barColor) {
        mBarColor = barColor;
        // Updates the existing paint as well, so the colour shows on the next draw without calling
        // setupPaints.
        if (mBarPaint != null) {
            mBarPaint.setColor(mBarColor);
        }
    }

    public void setRimColor(int rimColor) {
        mRimColor = rimColor;
        if (mRimPaint != null) {
            mRimPaint.setColor(mRimColor);
        }
    }

    /**
     * Restores the initial field values. The new paints keep the bar and rim colors, and the
     * completion listener is kept.
     */
    public void reset() {
        mProgress = 0;
        mIsSpinning = false;
        mToCompletion = false;
        mBarLength = 60;
        mBarWidth = 10;
        mBarPaint = new Paint();
        mRimPaint = new Paint();
        // The rectangles are left empty here; onDraw refills them from the stored layout size.
        mCircleBounds = new RectF();
        mCircleInnerContour = new RectF();
        mSpinSpeed = 4;
        mDelayMillis = 0;
        mIncrementToCompletion = 0;
        mPercentageRadiusFromMaxPossible = MINIMUM_PERCENTAGE_RADIUS_FROM_MAX_POSSIBLE;
        // No redraw is requested, so the view keeps its last frame until something else
        // invalidates it.
        setupPaints();
    }
}
