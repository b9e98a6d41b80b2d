/*
 * Builds one chat row per message and stacks it at the bottom of a vertical column, dropping the
 * oldest rows past five. addData only adds the row; startAnimator then slides in whichever row is
 * last, so it is meant to follow addData. A tap on a row hands that row's message to the listener
 * set at the time of the tap.
 */
package com.dorrobex.module.tiny.live.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.module.tiny.live.entity.Message;
import com.dorrobex.module.tiny.widget.CircleImageView;
import com.dorrobex.sdk.tinyplayer.R;
import com.uzmap.pkg.uzkit.UZUtility;

/**
 * Danmaku column: each message is a row (avatar, "name: message") added at the bottom; only the
 * newest few rows are kept, and a tapped row reports its message.
 */
public class DanmakuLayout extends LinearLayout {

    private static final int MAX_ROWS = 5;

    private OnItemListener listener;

    public DanmakuLayout(Context context) {
        this(context, null);
    }

    public DanmakuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Bottom gravity pins the rows to the lower edge, so new rows appear at the bottom and
        // older ones rise.
        setGravity(Gravity.BOTTOM);
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void addData(final Message data) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundResource(R.drawable.bg_round_gray);
        int pad = UZUtility.dipToPix(4);
        row.setPadding(pad, pad, pad * 2, pad);
        int size = UZUtility.dipToPix(24);
        CircleImageView avatar = new CircleImageView(getContext());
        // The avatar is loaded only for values starting with "http"; any other value leaves an
        // empty circle.
        if (data.getImg().startsWith("http")) {
            avatar.setImageUrl(data.getImg());
        }
        LayoutParams alp = new LayoutParams(size, size);
        alp.rightMargin = pad;
        row.addView(avatar, alp);
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(14);
        text.setText(data.getName() + ": " + data.getMessage());
        row.addView(text);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(data);
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        addView(row, lp);
        // The oldest rows sit at index 0, so removing from the front keeps the newest five; the
        // sixth message pushes out the first row.
        while (getChildCount() > MAX_ROWS) {
            removeViewAt(0);
        }
    }

    /**
     * Slides the newest row in from the right edge.
     */
    public void startAnimator() {
        View last = getChildAt(getChildCount() - 1);
        // Starting at translationX equal to this layout's width places the row just past the right
        // edge, then it moves to 0 over 300 ms.
        ObjectAnimator.ofFloat(last, "translationX", getWidth(), 0).setDuration(300).start();
    }

    public interface OnItemListener {
        void onClick(Message data);
    }
}
