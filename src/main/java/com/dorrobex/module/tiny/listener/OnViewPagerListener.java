package com.dorrobex.module.tiny.listener;

/**
 * Page events of ViewPagerLayoutManager.
 */
public interface OnViewPagerListener {

    /** A page view was attached as the only child: the first layout or a scrollToPosition jump. */
    void onInitComplete();

    /** A page view left the list; isNext is true when the last scroll went forward. */
    void onPageRelease(boolean isNext, int position);

    /** A swipe settled on position; isBottom is true for the last item. */
    void onPageSelected(int position, boolean isBottom);
}
