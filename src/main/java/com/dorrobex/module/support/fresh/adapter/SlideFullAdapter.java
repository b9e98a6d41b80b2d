package com.dorrobex.module.support.fresh.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.view.FullBaseView;
import com.dorrobex.module.tiny.view.component.FullSlideView;
import com.dorrobex.module.tiny.widget.CoverImageView;
import com.dorrobex.sdk.tinyplayer.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONException;

import java.util.List;

/**
 * One full-screen page per item: a FrameLayout (the player's container) holding a FullSlideView
 * bound to the item, with the item's thumb on the page cover. The item view's tag is its holder.
 */
public class SlideFullAdapter extends RecyclerView.Adapter<SlideFullAdapter.ViewHolder> {

    private List<VideoInfoModel> mList;
    private FullBaseView.OnActionListener mListener;
    private UZModuleContext mContext;

    public SlideFullAdapter(List<VideoInfoModel> list) {
        this.mList = list;
    }

    public void setStyleListener(FullBaseView.OnActionListener listener, UZModuleContext ctx) {
        this.mListener = listener;
        this.mContext = ctx;
    }

    /**
     * Takes a new item list and rebinds all pages.
     */
    public void setData(List<VideoInfoModel> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FullSlideView slideView = new FullSlideView(parent.getContext());
        container.addView(slideView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewHolder holder = new ViewHolder(container, slideView);
        container.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoInfoModel item = mList.get(position);
        holder.mPosition = position;
        if (mContext != null) {
            try {
                holder.mTikTokView.setHodeData(item, mListener, mContext);
            } catch (JSONException e) {
            }
        }
        CoverImageView cover = holder.mTikTokView.findViewById(R.id.iv_thumb);
        // A recycled page must not keep the previous item's thumb.
        cover.setImageDrawable(null);
        String thumb = item.getThumb();
        if (thumb.startsWith("http")) {
            cover.setImageUrl(thumb);
        } else if (thumb.startsWith("widget") && mContext != null) {
            Bitmap bitmap = UZUtility.getLocalImage(mContext.makeRealPath(thumb));
            if (bitmap != null) {
                cover.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public int mPosition;
        public FullSlideView mTikTokView;
        public FrameLayout mPlayerContainer;

        public ViewHolder(FrameLayout container, FullSlideView slideView) {
            super(container);
            mPlayerContainer = container;
            mTikTokView = slideView;
        }
    }
}
