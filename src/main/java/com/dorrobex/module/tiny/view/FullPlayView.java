/*
 * Shows a full-screen video feed in which a paged RecyclerView holds one page per entry of the
 * loaded video list, and a single ExoVideoView is moved into whichever page becomes current. The
 * constructors inflate the layout and wire the back button and refresh layout. setData then reads
 * display options and flags from the module context. initData builds the list, adapter, layout
 * manager, paging callbacks and optional side-slide handling. setData must run before initData,
 * because initData reads mShowBack, leftSlide and rightSlide from it. Every user-visible event
 * goes to `listener` as a JSON object whose numeric "code" names the event, and mCurPos tracks the
 * index that is playing.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorrobex.module.support.fresh.adapter.SlideFullAdapter;
import com.dorrobex.module.support.fresh.widget.BothSwipeRefresh;
import com.dorrobex.module.support.fresh.widget.SwipyRefreshLayout;
import com.dorrobex.module.support.fresh.widget.SwipyRefreshLayoutDirection;
import com.dorrobex.module.support.widget.RecyclerView;
import com.dorrobex.module.support.widget.ViewPagerLayoutManager;
import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.controller.SlideFullController;
import com.dorrobex.module.tiny.listener.OnViewPagerListener;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.util.Utils;
import com.dorrobex.module.tiny.widget.AroundCircleView;
import com.dorrobex.module.tiny.widget.CoverImageView;
import com.dorrobex.module.tiny.widget.OXViewSlider;
import com.dorrobex.module.tiny.widget.SmartImageView;
import com.dorrobex.sdk.tinyplayer.R;
import com.ox.player.exo.player.ExoVideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏视频播放器
 * 1、可以滑动切换视频
 * 2、可以带悬浮的组件
 * 3、支持缓存
 */
public class FullPlayView extends FullBaseView<ExoVideoView> implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Attached once to the video view; each startPlay adds the newly selected page's view to it as
     * a control component.
     */
    private SlideFullController mController;

    private RecyclerView mViewPager;
    private BothSwipeRefresh mRefreshLayout;
    /**
     * Shows the thumbnail of the item after the one playing, so its cover is loaded before the
     * user pages to it.
     */
    private SmartImageView nextCover;


    private CoverImageView backgroud;
    private ImageView back;
    private ViewPagerLayoutManager layoutManager;
    /**
     * Stays null unless leftSlide or rightSlide was enabled when initData ran.
     */
    private OXViewSlider slider;
    private ProgressBar loadingView;

    /**
     * 左右滑动手势优先交给slider处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The slider sees every touch first and swallows the ones it handles; with no slider, all
        // touches reach the children as usual.
        if (slider != null && slider.onTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public FullPlayView(@NonNull Context context) {
        super(context);
        // The layout must be inflated before initViewPager, because that method looks up its views
        // with findViewById.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full, this, true);
        initViewPager();
        initVideoView();
        backgroud = findViewById(R.id.iv_background);
        hongbaoView = findViewById(R.id.vv_hongbao);
        loadingView = findViewById(R.id.loading);
    }

    public FullPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full, this, true);
        initViewPager();
        initVideoView();
        backgroud = findViewById(R.id.iv_background);
        hongbaoView = findViewById(R.id.vv_hongbao);
        loadingView = findViewById(R.id.loading);
    }

    public FullPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_slide_full, this, true);
        initViewPager();
        initVideoView();
        backgroud = findViewById(R.id.iv_background);
        hongbaoView = findViewById(R.id.vv_hongbao);
        loadingView = findViewById(R.id.loading);
    }

    private void initVideoView() {
        // A single player instance serves every page; startPlay detaches it and re-adds it to the
        // selected page instead of creating a new one.
        mVideoView = new ExoVideoView(getContext());
        // Looping keeps the current video repeating until another page is selected.
        mVideoView.setLooping(true);
        mVideoView.setScreenScaleType(0);
        mController = new SlideFullController(getContext());
        mVideoView.setVideoController(mController);
    }

    @Override
    public void setData(UZModuleContext uzContext, boolean isLive) {
        super.setData(uzContext, isLive);
        this.backgroundColor = uzContext.optString("backgroundColor", "#000000");
        // Any value but #RRGGBB or #AARRGGBB falls back to black before Color.parseColor is
        // called.
        if (!backgroundColor.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
            this.backgroundColor = "#000000";
        }
        this.backgroundHolder = uzContext.optString("backgroundHolder", "");
        this.setBackgroundColor(Color.parseColor(backgroundColor));
        // Only paths starting with "widget" are resolved to a local image; any other value,
        // including the empty default, leaves the background image unset, and so does a bitmap
        // that fails to load.
        if (backgroundHolder.startsWith("widget")) {
            String realPath = uzContext.makeRealPath(backgroundHolder);
            Bitmap bitmap = UZUtility.getLocalImage(realPath);
            if (bitmap != null) {
                backgroud.setMyBackgroundImage(bitmap);
            }
        }
        this.mShowBack = uzContext.optBoolean("showBack", true);
        this.openCache = uzContext.optBoolean("openCache", true);
        this.rightSlide = uzContext.optBoolean("rightSlide", false);
        this.leftSlide = uzContext.optBoolean("leftSlide", false);
        this.freshUp = uzContext.optBoolean("freshUp", false);
        this.freshDown = uzContext.optBoolean("freshDown", false);

        if (openCache) {
            openCache();
        }
        // freshDown maps to TOP (pull down) and freshUp to BOTTOM; for example freshDown=true with
        // freshUp=false allows only the pull-down gesture, which onRefresh reports as code 14.
        // With neither flag set, refreshing is turned off entirely.
        if (freshDown && freshUp) {
            mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        } else if (freshDown && !freshUp) {
            mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        } else if (!freshDown && freshUp) {
            mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        } else {
            mRefreshLayout.setEnabled(false);
        }

    }

    @Override
    public void initData(UZModuleContext uzContext) {
        super.initData(uzContext);
        // With showBack false the button keeps whatever visibility the layout gave it.
        if (mShowBack) {
            back.setVisibility(VISIBLE);
        }
        //读取视频列表
        mBeans = ModuleUtil.getdbList(uzContext, isLive);
        // This starting index is played by onInitComplete, and the list is scrolled to it further
        // down.
        mCurPos = uzContext.optInt("index", 0);

        JSONArray array = mContext.optJSONArray("components");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    // A malformed component entry is skipped silently and the remaining entries
                    // are still added.
                    addComponent(object, mContext);
                } catch (JSONException e) {
                }
            }
        }

        mTiktok2Adapter = new SlideFullAdapter(mBeans);
        // slideType 0 gives vertical paging; any other value gives horizontal paging.
        if (slideType == 0) {
            // 1: 竖直方向
            layoutManager = new ViewPagerLayoutManager(getContext(), ViewPagerLayoutManager.VERTICAL);
        } else {
            // 0: 水平方向
            layoutManager = new ViewPagerLayoutManager(getContext(), ViewPagerLayoutManager.HORIZONTAL);
        }
        mViewPager.setLayoutManager(layoutManager);
        mViewPager.setAdapter(mTiktok2Adapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onInitComplete() {
                startPlay(mCurPos);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Only releasing the page that is playing stops the player, so recycling a
                // neighbouring page leaves the current video running.
                if (mCurPos == position) {
                    mVideoView.release();
                }
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Reselecting the current page does not restart playback; startPlay updates
                // mCurPos when it succeeds.
                if (mCurPos == position) {
                    return;
                }
                startPlay(position);
                // Code 4 is sent each time the last page is selected; with 5 items that is
                // position 4.
                if (position == mBeans.size() - 1) {
                    if (listener != null) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("code", 4);
                            obj.put("text", "滑动到最后一个视频");
                            listener.onClick(obj);
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        });

        /** 左右滑动事件 */
        if (rightSlide || leftSlide) {
            slider = new OXViewSlider(this, rightSlide, leftSlide);
            slider.setOnSliderListener(new OXViewSlider.OnSliderListener() {
                @Override
                public void onComplete() {
                    if (listener != null) {
                        try {
                            // The player is released before the completed slide is reported as
                            // code 1, and only when a listener is set.
                            mVideoView.release();
                            JSONObject obj = new JSONObject();
                            obj.put("code", 1);
                            obj.put("text", "滑动事件");
                            listener.onClick(obj);
                        } catch (JSONException e) {
                        }
                    }
                }

                @Override
                public void onSliding(float x, int state, int code) {
                    if (listener != null) {
                        try {
                            JSONObject obj = new JSONObject();
                            // Passes the slider's own code, state and x offset through unchanged.
                            obj.put("code", code);
                            obj.put("state", state);
                            obj.put("x", x);
                            listener.onClick(obj);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        }

        mTiktok2Adapter.setStyleListener(listener, mContext);
        mTiktok2Adapter.notifyDataSetChanged();
        // Index 0 is already the first page shown, so the list only needs scrolling for a later
        // starting index.
        if (mCurPos > 0) {
            mViewPager.scrollToPosition(mCurPos);
        }

        // Hidden only after the list, adapter and callbacks are in place.
        loadingView.setVisibility(INVISIBLE);
    }

    private void initViewPager() {
        back = findViewById(R.id.vv_back_icon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("code", 0);
                        obj.put("text", "返回事件");
                        listener.onClick(obj);
                    } catch (JSONException e) {
                    }
                }
            }
        });
        nextCover = findViewById(R.id.next_image);
        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setProgressViewOffset(true);
        // This view handles both refresh directions in onRefresh.
        mRefreshLayout.setOnRefreshListener(this);

        mViewPager = findViewById(R.id.vvp);
    }

    /**
     * Reports code 5 with the item's index, vid and userInfo. It then searches the attached child
     * views for the holder bound to that position. If that page is not laid out yet, the player is
     * not moved and mCurPos stays unchanged. Either way, the next item's cover is preloaded.
     */
    private void startPlay(int position) {
        if (listener != null) {
            try {
                VideoInfoModel bean = mBeans.get(position);
                JSONObject obj = new JSONObject();
                obj.put("code", 5);
                obj.put("index", position);
                obj.put("vid", bean.getVid());
                obj.put("userInfo", bean.getUserInfo());
                listener.onClick(obj);
            } catch (JSONException e) {
            }
        }
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mViewPager.getChildAt(i);
            // Each page's root view is expected to carry its SlideFullAdapter.ViewHolder as its
            // tag.
            SlideFullAdapter.ViewHolder viewHolder = (SlideFullAdapter.ViewHolder) itemView.getTag();
            if (viewHolder.mPosition != position) {
                continue;
            }
            mVideoView.release();
            // A View can have only one parent, so the player must be detached from the previous
            // page before addView below, or Android throws IllegalStateException.
            Utils.removeViewFromParent(mVideoView);

            VideoInfoModel videoBean = mBeans.get(position);
            String playUrl = videoBean.getUrl();
            mVideoView.setUrl(playUrl);
            currentSlideFullView = viewHolder.mTikTokView;
            viewHolder.mTikTokView.hideProgress(videoBean.isLive());
            mController.addControlComponent(viewHolder.mTikTokView, true);
            // Index 0 puts the video beneath the container's other children, so the overlay stays
            // on top.
            viewHolder.mPlayerContainer.addView(mVideoView, 0);
            mVideoView.start();
            mCurPos = position;
            break;
        }

        // Example: on position 2 of a 3-item list, next is 3, which is not less than 3, so no
        // cover is loaded; only thumbnails starting with "http" are loaded.
        int next = position + 1;
        if (next < mBeans.size()) {
            VideoInfoModel bean = mBeans.get(next);
            String cover = bean.getThumb();
            if (cover.startsWith("http")) {
                nextCover.setImageUrl(cover);
            }
        }
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void replay() {
        super.replay();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void next() {
        super.next();
        // On the last item nothing changes; with 5 items and mCurPos 4, the index stays 4.
        if (mCurPos < mBeans.size() - 1) {
            mCurPos++;
            mViewPager.scrollToPosition(mCurPos);
        }
    }

    @Override
    public void prev() {
        super.prev();
        // At index 0 prev does nothing.
        if (mCurPos > 0) {
            mCurPos--;
            mViewPager.scrollToPosition(mCurPos);
        }
    }

    @Override
    public void playIndex(int i) {
        super.prev();
        // Indexes past the last item are ignored and mCurPos keeps its value.
        if (i <= mBeans.size() - 1) {
            mCurPos = i;
            mViewPager.scrollToPosition(mCurPos);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP (pull down) is reported as code 14; any other direction, including BOTTOM, is
        // reported as code 15.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            if (listener != null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("code", 14);
                    obj.put("text", "下拉");
                    listener.onClick(obj);
                } catch (JSONException e) {
                }
            }
        } else {
            if (listener != null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("code", 15);
                    obj.put("text", "上拉");
                    listener.onClick(obj);
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public void stopFresh() {
        // Ends the refresh indicator that codes 14 and 15 left running; the refresh layout does
        // not end it on its own here.
        mRefreshLayout.setRefreshing(false);
    }
}
