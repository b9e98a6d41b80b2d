package com.dorrobex.module.tiny.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Side slide gesture for a view: takes over horizontal drags in the enabled directions, moves the
 * view with the finger and reports the slide; past a third of the width on release it completes.
 * Vertical drags and drags in a disabled direction are left to the view.
 */
public class OXViewSlider {

    /** Event code reported with onSliding. */
    private static final int CODE_SLIDING = 2;

    private final View view;
    private final boolean right;
    private final boolean left;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean sliding;
    private OnSliderListener listener;

    /**
     * @param right slides where the finger moves right are taken
     * @param left  slides where the finger moves left are taken
     */
    public OXViewSlider(View view, boolean right, boolean left) {
        this.view = view;
        this.right = right;
        this.left = left;
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public void setOnSliderListener(OnSliderListener listener) {
        this.listener = listener;
    }

    /** Returns true when the event belongs to a side slide and must not reach the view. */
    public boolean onTouch(MotionEvent ev) {
        // Raw coordinates, because the view itself moves with the slide.
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                sliding = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!sliding) {
                    boolean allowed = (dx > 0 && right) || (dx < 0 && left);
                    if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy) || !allowed) {
                        return false;
                    }
                    // The children saw the start of the gesture; end it for them first.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    view.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    sliding = true;
                }
                view.setTranslationX(dx);
                listener.onSliding(dx, 0, CODE_SLIDING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!sliding) {
                    return false;
                }
                sliding = false;
                if (Math.abs(dx) > view.getWidth() / 3f) {
                    listener.onComplete();
                } else {
                    listener.onSliding(dx, 1, CODE_SLIDING);
                }
                view.setTranslationX(0);
                return true;
            default:
                return sliding;
        }
    }

    public interface OnSliderListener {
        void onComplete();

        /**
         * @param state 0 while dragging, 1 when released without completing
         * @param code  the sliding event code
         */
        void onSliding(float x, int state, int code);
    }
}
