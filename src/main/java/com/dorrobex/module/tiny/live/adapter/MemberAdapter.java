package com.dorrobex.module.tiny.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.dorrobex.module.tiny.live.entity.Member;
import com.dorrobex.module.tiny.widget.CircleImageView;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Live room members as round avatars of a fixed size.
 */
public class MemberAdapter extends BaseAdapter {

    private Context context;
    public List<Member> datas = new ArrayList<>();

    public MemberAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<Member> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            int pad = UZUtility.dipToPix(2);
            int size = UZUtility.dipToPix(32);
            cell.setPadding(pad, pad, pad, pad);
            cell.setLayoutParams(new AbsListView.LayoutParams(size + 2 * pad, size + 2 * pad));
            cell.addView(new CircleImageView(context), new FrameLayout.LayoutParams(size, size));
        }
        String avatar = datas.get(position).getAvatar();
        if (avatar.startsWith("http")) {
            ((CircleImageView) cell.getChildAt(0)).setImageUrl(avatar);
        }
        return cell;
    }
}
