package com.dorrobex.module.tiny.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Red packet image inside a ring whose filled arc shows the progress. Once started the ring
 * fills in setTime seconds per turn, repeating, and each full turn is reported.
 */
public class AroundCircleView extends ImageView {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final float ringWidth;
    private float progress;
    private int time = 10;
    private ValueAnimator animator;
    private OnCompleteListener listener;

    public AroundCircleView(Context context) {
        this(context, null);
    }

    public AroundCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringWidth = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(0x66FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ringWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#FFD700"));
        int pad = (int) (ringWidth * 2);
        setPadding(pad, pad, pad, pad);
    }

    /** Seconds for one full turn of the ring. */
    public void setTime(int seconds) {
        time = seconds;
    }

    /** Fills the ring from the current progress, turn after turn, until stop. */
    public void start() {
        // start() reports the value at fraction 0 at once, so the progress is kept first.
        float from = progress;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 100f);
        animator.setDuration(time * 1000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        animator.start();
        animator.setCurrentFraction(from / 100f);
    }

    /** Stops the ring where it is. */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Sets the filled part of the ring in percent (0..100). */
    public void setProgress(int percent) {
        progress = percent;
        if (animator != null) {
            animator.setCurrentFraction(percent / 100f);
        }
        invalidate();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringWidth / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        ring.set(left, top, left + size - ringWidth, top + size - ringWidth);
        canvas.drawOval(ring, trackPaint);
        canvas.drawArc(ring, -90f, 360f * progress / 100f, false, arcPaint);
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
