package com.dorrobex.module.tiny;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.view.FullBaseView;
import com.dorrobex.module.tiny.view.FullPlayView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module class that the engine calls: open shows the full-screen feed in the current window,
 * and each other jsmethod forwards to the feed. Events of the feed reach open's callback.
 */
public class TinyPlayerModule extends UZModule {

    private FullPlayView mPlayView;
    private boolean isLive;

    public TinyPlayerModule(Activity activity) {
        super(activity);
    }

    public void jsmethod_open(final UZModuleContext uzContext) {
        isLive = uzContext.optBoolean("isLive", false);
        mPlayView = new FullPlayView(getContext());
        mPlayView.setData(uzContext, isLive);
        mPlayView.setOnActionListener(new FullBaseView.OnActionListener() {
            @Override
            public void onClick(JSONObject object) {
                uzContext.success(object, false);
            }
        });
        insertViewToCurWindow(mPlayView);
        mPlayView.initData(uzContext);
    }

    public void jsmethod_close(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.stop();
            removeViewFromCurWindow(mPlayView);
            mPlayView = null;
        }
    }

    public void jsmethod_start(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.start();
        }
    }

    public void jsmethod_pause(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.pause();
        }
    }

    public void jsmethod_replay(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.replay();
        }
    }

    public void jsmethod_stop(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.stop();
        }
    }

    public void jsmethod_seekTo(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.seekTo(uzContext.optLong("seek", 0));
        }
    }

    /**
     * Writes the current frame as a PNG file in the app's cache folder and answers its path.
     */
    public void jsmethod_doScreenShot(UZModuleContext uzContext) throws IOException, JSONException {
        Bitmap bitmap = mPlayView != null ? mPlayView.doScreenShot() : null;
        String path = "";
        if (bitmap != null) {
            File file = new File(getContext().getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            path = file.getAbsolutePath();
        }
        uzContext.success(new JSONObject().put("path", path), true);
    }

    public void jsmethod_getDuration(UZModuleContext uzContext) throws JSONException {
        long duration = mPlayView != null ? mPlayView.getDuration() : 0;
        uzContext.success(new JSONObject().put("duration", duration), true);
    }

    public void jsmethod_getCurrentPosition(UZModuleContext uzContext) throws JSONException {
        long position = mPlayView != null ? mPlayView.getCurrentPosition() : 0;
        uzContext.success(new JSONObject().put("position", position), true);
    }

    public void jsmethod_isFull(UZModuleContext uzContext) throws JSONException {
        boolean isFull = mPlayView != null && mPlayView.isFull();
        uzContext.success(new JSONObject().put("isFull", isFull), true);
    }

    public void jsmethod_setVolume(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.setVolume((float) uzContext.optDouble("volume", 1));
        }
    }

    public void jsmethod_setMuted(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.setMuted(uzContext.optBoolean("isMute", false));
        }
    }

    public void jsmethod_setSpeed(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.setSpeed((float) uzContext.optDouble("speed", 1));
        }
    }

    public void jsmethod_startFullScreen(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.startFullScreen();
        }
    }

    public void jsmethod_stopFullScreen(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.stopFullScreen();
        }
    }

    public void jsmethod_next(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.next();
        }
    }

    public void jsmethod_prev(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.prev();
        }
    }

    public void jsmethod_playIndex(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.playIndex(uzContext.optInt("index", 0));
        }
    }

    public void jsmethod_stopFresh(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.stopFresh();
        }
    }

    public void jsmethod_hongbaoAction(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.hongbaoAction(uzContext.optInt("type", 0));
        }
    }

    public void jsmethod_setHBProgress(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.setHBProgress(uzContext.optInt("progress", 0));
        }
    }

    public void jsmethod_updateIndexUrl(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.updateIndexUrl(uzContext.optInt("index", 0), uzContext.optString("url", ""));
        }
    }

    public void jsmethod_addDataAfter(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.addDataAfter(ModuleUtil.getdbList(uzContext, isLive));
        }
    }

    public void jsmethod_addDataBefore(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.addDataBefore(ModuleUtil.getdbList(uzContext, isLive));
        }
    }

    public void jsmethod_addComponent(UZModuleContext uzContext) throws JSONException {
        if (mPlayView != null) {
            mPlayView.addComponent(uzContext, uzContext);
        }
    }

    public void jsmethod_addStyle(UZModuleContext uzContext) throws JSONException {
        if (mPlayView != null) {
            mPlayView.addStyle(uzContext, uzContext);
        }
    }

    public void jsmethod_updateStyles(UZModuleContext uzContext) throws JSONException {
        if (mPlayView != null) {
            mPlayView.updateStyles(uzContext.optJSONArray("styles"), uzContext);
        }
    }

    public void jsmethod_updateUserInfo(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.updateUserInfo(uzContext.optJSONObject("userInfo"));
        }
    }

    public void jsmethod_sendLiveMessage(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.sendLiveMessage(uzContext, uzContext);
        }
    }

    public void jsmethod_sendLiveDanmaku(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.sendLiveDanmaku(uzContext);
        }
    }

    public void jsmethod_sendLiveGift(UZModuleContext uzContext) {
        if (mPlayView != null) {
            mPlayView.sendLiveGift(uzContext, uzContext);
        }
    }

    public void jsmethod_sendLiveMembers(UZModuleContext uzContext) {
        if (mPlayView != null) {
            JSONArray members = uzContext.optJSONArray("members");
            mPlayView.sendLiveMembers(members != null ? members : new JSONArray());
        }
    }
}
