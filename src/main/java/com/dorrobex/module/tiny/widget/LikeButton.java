/*
 * FrameLayout holding one centered ImageView whose drawable mirrors the liked flag. showState is
 * the single place where the flag selects a drawable, so setLiked and setIcon both call it to keep
 * the image and the state in step. A tap flips the state through setLiked and then calls liked()
 * or unLiked() on the listener, if one is set.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrobex.sdk.tinyplayer.R;

/**
 * Heart button: a centered icon that a tap toggles between liked and not liked, reporting the
 * new state to its listener.
 */
public class LikeButton extends FrameLayout {

    private final ImageView icon;
    private Drawable offIcon;
    private Drawable onIcon;
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resource icons are the defaults; setIcon replaces both with caller-supplied bitmaps.
        offIcon = context.getDrawable(R.drawable.like_off);
        onIcon = context.getDrawable(R.drawable.like_on);
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // liked starts false, so the off icon shows from the start.
        showState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiked(!liked);
                if (listener != null) {
                    if (liked) {
                        listener.liked();
                    } else {
                        listener.unLiked();
                    }
                }
            }
        });
    }

    public void setIcon(Bitmap off, Bitmap on) {
        offIcon = new BitmapDrawable(getResources(), off);
        onIcon = new BitmapDrawable(getResources(), on);
        // Redraws at once, so a new icon pair appears without waiting for the next state change.
        showState();
    }

    public void setIconSizePx(int size) {
        // These are the FrameLayout params given in the constructor, with center gravity, so only
        // the size changes and the icon stays centered.
        LayoutParams params = (LayoutParams) icon.getLayoutParams();
        params.width = size;
        params.height = size;
        icon.setLayoutParams(params);
    }

    /** Sets the state without calling the listener. */
    public void setLiked(boolean liked) {
        this.liked = liked;
        showState();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    private void showState() {
        icon.setImageDrawable(liked ? onIcon : offIcon);
    }

    public interface OnLikeListener {
        void liked();

        void unLiked();
    }
}
