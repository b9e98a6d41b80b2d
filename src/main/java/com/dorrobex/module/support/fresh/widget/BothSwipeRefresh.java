package com.dorrobex.module.support.fresh.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * The feed's refresh layout (layout_swipe_refresh): a SwipyRefreshLayout whose spinner can be
 * set to scale while it appears.
 */
public class BothSwipeRefresh extends SwipyRefreshLayout {

    public BothSwipeRefresh(Context context) {
        super(context);
    }

    public BothSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library keeps this switch in its private field mScale and has no setter for it.
     */
    public void setProgressViewOffset(boolean scale) {
        try {
            Field field = com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.class
                    .getDeclaredField("mScale");
            field.setAccessible(true);
            field.setBoolean(this, scale);
        } catch (Exception e) {
        }
    }
}
