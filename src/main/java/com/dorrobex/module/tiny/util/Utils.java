package com.dorrobex.module.tiny.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class Utils {

    /**
     * Removes v from its parent ViewGroup, if it has one.
     */
    public static void removeViewFromParent(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
