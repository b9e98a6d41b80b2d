/*
 * Image button with one boolean followed state. A tap flips the state through setLiked, which also
 * sets the selected flag and the alpha, and then calls liked() or unLiked() on the listener if one
 * is set. Code restoring a saved state calls setLiked directly, so the listener stays silent.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorrobex.sdk.tinyplayer.R;

/**
 * Follow button: a tap toggles the followed state (shown selected and dimmed) and reports it.
 */
public class FocusButton extends ImageView {

    private boolean liked;
    private OnLikeListener listener;

    public FocusButton(Context context) {
        this(context, null);
    }

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.follow);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before the listener runs, so the branch below and the
                // listener both see the new value.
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

    public void setIcon(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /** Sets the state without calling the listener. */
    public void setLiked(boolean liked) {
        this.liked = liked;
        setSelected(liked);
        // Half alpha is the visible mark of the followed state, alongside the selected flag.
        setAlpha(liked ? 0.5f : 1f);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    public interface OnLikeListener {
        void liked();

        void unLiked();
    }
}
