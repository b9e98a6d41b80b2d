package com.dorrobex.module.support.fresh.widget;

/**
 * Directions a SwipyRefreshLayout refreshes from: TOP (pull down), BOTTOM (pull up) or both.
 */
public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
