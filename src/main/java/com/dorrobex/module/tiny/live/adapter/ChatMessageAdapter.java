package com.dorrobex.module.tiny.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.module.tiny.live.entity.TextChatMsg;
import com.dorrobex.module.tiny.widget.SmartImageView;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.List;

/**
 * Chat list rows: the message's icon, then "time name: msg" in the message's text color.
 */
public class ChatMessageAdapter extends BaseAdapter {

    private Context context;
    private List<TextChatMsg> msgs;

    public ChatMessageAdapter(Context context, List<TextChatMsg> msgs) {
        this.context = context;
        this.msgs = msgs;
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public Object getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = UZUtility.dipToPix(2);
            row.setPadding(pad, pad, pad, pad);
            int size = UZUtility.dipToPix(16);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = UZUtility.dipToPix(4);
            row.addView(new SmartImageView(context), lp);
            TextView text = new TextView(context);
            text.setTextSize(14);
            row.addView(text);
        }
        TextChatMsg msg = msgs.get(position);
        SmartImageView icon = (SmartImageView) row.getChildAt(0);
        TextView text = (TextView) row.getChildAt(1);
        if (msg.getBitmap() != null) {
            icon.setImageBitmap(msg.getBitmap());
            icon.setVisibility(View.VISIBLE);
        } else if (msg.getIcon().startsWith("http")) {
            icon.setImageUrl(msg.getIcon());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        text.setText(msg.getTime() + " " + msg.getName() + ": " + msg.getMsg());
        text.setTextColor(Color.parseColor(msg.getTextColor()));
        return row;
    }
}
