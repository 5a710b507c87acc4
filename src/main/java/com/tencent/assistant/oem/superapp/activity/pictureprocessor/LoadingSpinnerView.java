package com.tencent.assistant.oem.superapp.activity.pictureprocessor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.assistant.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A ProgressBar that, while visible, rotates an asset bitmap in 60-degree steps from a background
 * thread; onDraw draws the bitmap at the current step.
 */
public class LoadingSpinnerView extends ProgressBar
{
    public static interface OnFrameDrawListener
    {
        public void onFrameDrawn();
    }

    private int rotation = 0;

    private Bitmap bitmap = null;

    private Matrix matrix = new Matrix();

    private OnFrameDrawListener callback;

    boolean spinning = false;

    private Thread spinThread;

    public LoadingSpinnerView(Context context)
    {
        super(context);
        loadBitmap();
    }

    /**
     * On IOException the stream is closed quietly and bitmap stays null.
     */
    private void loadBitmap()
    {
        InputStream is = null;
        try
        {
            is = getContext().getAssets().open(
                    "small_morefunction_installion.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            IoUtils.closeQuietly(is);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        if (callback != null)
        {
            callback.onFrameDrawn();
        }

        super.onDraw(canvas);

        // The spinner thread only sets the matrix; synchronized keeps it from changing mid-draw.
        if (bitmap != null)
        {
            canvas.drawBitmap(bitmap, matrix, new Paint());
        }
    }

    @Override
    public synchronized void draw(Canvas canvas)
    {
        super.draw(canvas);
    }

    public synchronized void setCallback(OnFrameDrawListener callback)
    {
        this.callback = callback;
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        // VISIBLE starts the spin thread and any other value stops it.
        if (visibility == View.VISIBLE)
        {
            startSpin();
        }
        else
        {
            stopSpin();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Attached while visible, it spins, also when a detach had stopped its thread.
        if (getVisibility() == View.VISIBLE)
        {
            startSpin();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Off the window the thread would keep running, holding the view and its activity.
        stopSpin();
        super.onDetachedFromWindow();
    }

    private void startSpin()
    {
        spinning = true;
        // Only one thread runs at a time; repeated VISIBLE calls keep the existing one.
        if (spinThread == null)
        {
            spinThread = new SpinnerThread(this);
            spinThread.start();
        }
    }

    private void stopSpin()
    {
        spinning = false;

        if (spinThread != null)
        {
            // The interrupt cuts the thread's sleep short, and with spinning false its loop ends.
            spinThread.interrupt();
            spinThread = null;
        }
    }

    /**
     * Advances the rotation and asks for a redraw; called by the spinner thread.
     */
    final synchronized void advanceRotation()
    {
        try
        {
            matrix = new Matrix();

            // Six steps per turn (0, 60, …, 300, then 0). At 200 ms per step, one turn takes 1.2
            // s.
            rotation += 60;
            if (rotation >= 360)
            {
                rotation = 0;
            }

            matrix.postRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

            postInvalidate();
        }
        catch (Exception e)
        {
            // A null bitmap ends up here; the step is logged and skipped.
            e.printStackTrace();
        }
    }
}
