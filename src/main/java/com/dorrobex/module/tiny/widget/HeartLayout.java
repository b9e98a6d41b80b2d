/*
 * Feeds every touch on the layout into one GestureDetector and turns its callbacks into the
 * listener's three calls. A double tap also adds a temporary heart image at the touch point, which
 * animates upward and then removes itself. A long press reaches the listener only after
 * setLongClick(true).
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrobex.sdk.tinyplayer.R;

/**
 * Touch layer over a page: a single tap, a double tap (which shows a rising heart where tapped)
 * and, when enabled, a long press are reported to the listener.
 */
public class HeartLayout extends FrameLayout {

    private final GestureDetector detector;
    private OnLikeListener listener;
    private boolean longClick;

    public HeartLayout(Context context) {
        this(context, null);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                showHeart(e.getX(), e.getY());
                if (listener != null) {
                    listener.onDoubleClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The long press is still detected when longClick is false, but it is dropped
                // here.
                if (longClick && listener != null) {
                    listener.onLongClick();
                }
            }
        });
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    public void setLongClick(boolean longClick) {
        this.longClick = longClick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Always claiming the event keeps the gesture's later events coming to this layout, which
        // the detector needs to recognise taps and long presses.
        return true;
    }

    /** Adds a heart centered on (x, y) that floats up, fades out and is then removed. */
    private void showHeart(float x, float y) {
        // 90 dp in pixels: at density 3 the heart is 270 px square.
        int size = (int) (getResources().getDisplayMetrics().density * 90);
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.like_on);
        LayoutParams params = new LayoutParams(size, size);
        // The margins center the heart on the tap: with size 270 and a tap at (500, 800) its
        // top-left corner is at (365, 665).
        params.leftMargin = (int) x - size / 2;
        params.topMargin = (int) y - size / 2;
        addView(heart, params);
        heart.setScaleX(0.8f);
        heart.setScaleY(0.8f);
        // Over 800 ms the heart rises by its own size, grows from 0.8 to 1.3 scale and fades out;
        // the end action then removes it, so repeated double taps do not leave views behind.
        heart.animate().translationY(-size).scaleX(1.3f).scaleY(1.3f).alpha(0f).setDuration(800)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(heart);
                    }
                }).start();
    }

    public interface OnLikeListener {
        void onClick();

        void onDoubleClick();

        void onLongClick();
    }
}
