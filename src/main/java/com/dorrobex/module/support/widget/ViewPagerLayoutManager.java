package com.dorrobex.module.support.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrobex.module.tiny.listener.OnViewPagerListener;

/**
 * A LinearLayoutManager that pages one full-screen item at a time (PagerSnapHelper) and reports
 * page events to an OnViewPagerListener.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mListener;
    // Last scroll delta: positive moves towards later items.
    private int mDrift;
    // How far the pages scrolled since the last idle state. An idle state with the pages back where
    // they were, as the one a scrollToPosition jump reports, selects nothing.
    private int mScrolled;

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // The only child: the first layout, or a scrollToPosition jump replaced the page.
            if (mListener != null && getChildCount() == 1) {
                mListener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (mListener != null) {
                mListener.onPageRelease(mDrift >= 0, getPosition(view));
            }
        }
    };

    /**
     * @param orientation 1 vertical, 0 horizontal
     */
    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mSnapHelper.attachToRecyclerView(view);
        // Removed first so a re-attach does not register it twice.
        view.removeOnChildAttachStateChangeListener(mAttachListener);
        view.addOnChildAttachStateChangeListener(mAttachListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && mListener != null && mScrolled != 0) {
            mScrolled = 0;
            View snapView = mSnapHelper.findSnapView(this);
            if (snapView != null) {
                int position = getPosition(snapView);
                mListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dy;
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        mScrolled += scrolled;
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dx;
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        mScrolled += scrolled;
        return scrolled;
    }
}
