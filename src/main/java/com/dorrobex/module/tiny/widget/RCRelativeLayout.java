/*
 * Clips the children's drawing to a rounded rectangle of the current size, then draws the optional
 * stroke on top, outside the clip. The setters only store values and invalidate, and the next
 * dispatchDraw applies them.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose children are clipped to a rounded rectangle, with an optional stroke
 * drawn along its edge.
 */
public class RCRelativeLayout extends RelativeLayout {

    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius;
    private int strokeWidth;

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setRadius(int px) {
        radius = px;
        invalidate();
    }

    public void setStrokeWidth(int px) {
        strokeWidth = px;
        strokePaint.setStrokeWidth(px);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current size and radius, so a size change
        // needs no separate hook.
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
        // The stroke is drawn after restore, so it is not clipped and covers the edges of the
        // children.
        if (strokeWidth > 0) {
            float half = strokeWidth / 2f;
            // A stroke is centered on its path, so insetting by half the width keeps all of it
            // inside the view: a 4 px stroke on a 100 px wide view is centered at 2 and 98.
            rect.inset(half, half);
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
        }
    }
}
