package com.dorrobex.module.support.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager list of the full-screen feed (id vvp in layout_slide_full): a plain support
 * RecyclerView under the module's own name.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
