/*
 * Draws a white bar in one of two modes, chosen in onDraw by whether the indeterminate animator
 * exists. startIndeterminate runs a repeating 0..1 animator whose updates store phase and
 * invalidate; setProgress cancels that animator and returns to the progress bar.
 */
package com.dorrobex.module.tiny.widget.material;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Thin playback progress bar (0..1000 across the width) with an indeterminate mode in which a
 * segment keeps sliding across while the video buffers.
 */
public class LoadProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private ValueAnimator indeterminate;
    private float phase;

    public LoadProgressBar(Context context) {
        this(context, null);
    }

    public LoadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** Shows progress out of 1000 and ends the indeterminate mode. */
    public void setProgress(int progress) {
        // Cancelling and clearing the animator here is what switches onDraw back to progress mode.
        if (indeterminate != null) {
            indeterminate.cancel();
            indeterminate = null;
        }
        this.progress = progress;
        invalidate();
    }

    /** Runs the moving segment until the next setProgress. */
    public void startIndeterminate() {
        if (indeterminate != null) {
            // A second call while the animation runs does nothing, so only one animator ever runs.
            return;
        }
        indeterminate = ValueAnimator.ofFloat(0f, 1f);
        indeterminate.setDuration(1000);
        indeterminate.setInterpolator(new LinearInterpolator());
        indeterminate.setRepeatCount(ValueAnimator.INFINITE);
        indeterminate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        indeterminate.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (indeterminate != null) {
            float segment = w / 3f;
            // The segment is a third of the width and moves from fully off the left edge to fully
            // off the right: with w 300 and segment 100, left goes from -100 at phase 0 to 300 at
            // phase 1.
            float left = -segment + (w + segment) * phase;
            canvas.drawRect(left, 0, left + segment, h, paint);
        } else {
            // Progress 250 fills a quarter of the width, 100 px of a 400 px bar; the value is not
            // clamped to 0..1000.
            canvas.drawRect(0, 0, w * progress / 1000f, h, paint);
        }
    }
}
