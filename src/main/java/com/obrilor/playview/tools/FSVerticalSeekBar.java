/*
 * Stands a SeekBar upright by swapping width and height when it is measured and sized, and by
 * rotating the canvas before the base class draws. onTouchEvent replaces the base touch handling,
 * so the vertical touch position sets the progress. The base listener is wrapped so every progress
 * change reaches this bar's own listener, with fromUser true only between touch down and touch up.
 */
package com.obrilor.playview.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar standing upright: the top is the maximum. Changes, whether from touch or from
 * setProgress, go to its own OnSeekBarChangeListener.
 */
public class FSVerticalSeekBar extends SeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(FSVerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(FSVerticalSeekBar seekBar);

        void onStopTrackingTouch(FSVerticalSeekBar seekBar);
    }

    private OnSeekBarChangeListener mListener;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL and passed on as fromUser, so
     * progress set in code while no touch is tracked reports false.
     */
    private boolean mIsTracking = false;

    public FSVerticalSeekBar(Context context) {
        super(context);
        init();
    }

    public FSVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FSVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Goes to super because this class's own setOnSeekBarChangeListener takes a different
        // type; the base start and stop callbacks are empty because onTouchEvent sends those
        // itself.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(FSVerticalSeekBar.this, progress, mIsTracking);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class lays out its track and thumb in the swapped size, which matches the
        // rotated drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then swaps the result back.
        // Example: the base class measures 300 wide and 40 high, and the view is stored as 40 wide
        // and 300 high.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The -90 degree rotation lays the base class's horizontal track along the view's height,
        // and the translation brings it back into view with the start at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mIsTracking = true;
            if (mListener != null) {
                mListener.onStartTrackingTouch(this);
            }
            setProgressFromTouch(event);
            break;
        case MotionEvent.ACTION_MOVE:
            setProgressFromTouch(event);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            setProgressFromTouch(event);
            mIsTracking = false;
            if (mListener != null) {
                mListener.onStopTrackingTouch(this);
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void setProgressFromTouch(MotionEvent event) {
        int height = getHeight();
        // Before layout there is no height to map a touch onto.
        if (height <= 0) {
            return;
        }
        // Clamping keeps a drag outside the view at 0 or max; progress is inverted because y grows
        // downwards. Example: max 100, height 200, y 50 gives 100 - 25 = 75.
        float y = Math.max(0, Math.min(event.getY(), height));
        setProgress(getMax() - (int) (getMax() * y / height));
        // The thumb is drawn from the rotated size, which SeekBar does not update by itself.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
