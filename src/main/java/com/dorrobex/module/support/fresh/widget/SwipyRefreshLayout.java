package com.dorrobex.module.support.fresh.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The swipy library's pull-to-refresh layout with the module's own direction enum and refresh
 * listener; both are mapped to the library's by name.
 */
public class SwipyRefreshLayout extends com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout {

    public SwipyRefreshLayout(Context context) {
        super(context);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        setOnRefreshListener(new com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
                listener.onRefresh(SwipyRefreshLayoutDirection.valueOf(direction.name()));
            }
        });
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        setDirection(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
                .valueOf(direction.name()));
    }
}
