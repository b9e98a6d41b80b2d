/*
 * Circular image that turns once every 6 seconds while it is attached and shown. Visibility,
 * attach and detach callbacks all call updateSpin, which starts or cancels the single animator so
 * that it runs exactly when those conditions hold.
 */
package com.dorrobex.module.tiny.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Round music disc that keeps turning while it is shown and stops when hidden or detached.
 */
public class MusicalNoteLayout extends CircleImageView {

    private ObjectAnimator spin;

    public MusicalNoteLayout(Context context) {
        super(context);
    }

    public MusicalNoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateSpin();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateSpin();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateSpin();
    }

    private void updateSpin() {
        // isShown also checks the ancestors' visibility, so hiding a parent stops the spin too.
        boolean run = isAttachedToWindow() && isShown();
        if (run && spin == null) {
            // Cancelling leaves the rotation where it stopped. Starting from that angle modulo 360
            // avoids a jump: a disc stopped at 200° resumes from 200° to 560°.
            float from = getRotation() % 360f;
            spin = ObjectAnimator.ofFloat(this, ROTATION, from, from + 360f);
            spin.setDuration(6000);
            spin.setInterpolator(new LinearInterpolator());
            spin.setRepeatCount(ValueAnimator.INFINITE);
            spin.start();
        } else if (!run && spin != null) {
            spin.cancel();
            // Clearing the field lets the next shown state build a fresh animator.
            spin = null;
        }
    }
}
