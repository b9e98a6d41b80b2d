/*
 * Extends the round image view with a stroked circle drawn over it and an endless shrink-and-grow
 * animation. updatePulse is the one place the animator is made or dropped; it is called from the
 * play switch and from the attach and detach callbacks, and builds the animator only when none
 * exists.
 */
package com.dorrobex.module.tiny.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Round avatar with an optional border ring; while play is enabled (a live user) it pulses.
 */
public class AnimationImageView extends CircleImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept apart from the paint so onDraw can skip the ring at 0 and size its radius.
     */
    private int borderWidth;
    private boolean enablePlay;
    private ObjectAnimator pulse;

    public AnimationImageView(Context context) {
        this(context, null);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int px) {
        borderWidth = px;
        borderPaint.setStrokeWidth(px);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setEnablePlay(boolean enable) {
        enablePlay = enable;
        updatePulse();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updatePulse();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updatePulse();
    }

    /** Runs the pulse only while enabled and attached, so a detached page leaks no animator. */
    private void updatePulse() {
        // Both conditions are checked on every call, so calling it again with no change does
        // nothing.
        boolean run = enablePlay && isAttachedToWindow();
        if (run && pulse == null) {
            pulse = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat(SCALE_X, 1f, 0.85f),
                    PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 0.85f));
            pulse.setDuration(600);
            // Repeats forever, reversing each time: 1 to 0.85 in 600 ms, then back, a 1.2 s cycle.
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            pulse.start();
        } else if (!run && pulse != null) {
            pulse.cancel();
            pulse = null;
            // Cancel leaves the scale where it stopped, so it is put back to full size.
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderWidth > 0) {
            // The radius is reduced by half the stroke so the ring fits inside the view: 100 px
            // wide with a 4 px border gives r = 48, with the stroke from 46 to 50.
            float r = (Math.min(getWidth(), getHeight()) - borderWidth) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, borderPaint);
        }
    }
}
