package com.dorrobex.module.tiny;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.module.support.fresh.adapter.SlideFullAdapter;
import com.dorrobex.module.tiny.view.FullPlayView;
import com.dorrobex.module.tiny.view.component.FullSlideView;
import com.dorrobex.sdk.tinyplayer.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the module as the engine does: an Activity, the module, calls with JSON parameters, and the
 * answers of each call collected. The device plays any source as a 10 s, 720x1280 video.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TinyTestSupport {

    protected static final int DURATION = 10000;

    protected Activity activity;
    protected TinyPlayerModule module;
    /** Answers of open's callback, in order. */
    protected final List<JSONObject> events = new ArrayList<>();
    /** Answer of the last call other than open. */
    protected JSONObject answer;
    /** The folder that widget:// paths of the calls resolve against. */
    protected String widget = "/nonexistent";

    @Before
    public void setUpDevice() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(DURATION, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                ReflectionHelpers.setField(shadow, "videoWidth", 720);
                ReflectionHelpers.setField(shadow, "videoHeight", 1280);
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new TinyPlayerModule(activity);
    }

    /** Three items v0..v2 with the given extra open parameters (a JSON object's body). */
    protected void open(String extra) throws Exception {
        call("open", "{\"data\": [" + item(0) + "," + item(1) + "," + item(2) + "], \"openCache\": false"
                + (extra.isEmpty() ? "" : ", " + extra) + "}");
    }

    protected static String item(int i) {
        return "{\"vid\": \"v" + i + "\", \"url\": \"file:///v" + i + ".mp4\", \"thumb\": \"\", \"title\": \"t" + i
                + "\", \"userInfo\": {\"userName\": \"u" + i + "\"}}";
    }

    protected void call(final String method, String params) throws Exception {
        UZModuleContext context = new UZModuleContext(params, activity, widget,
                new UZModuleContext.Callback() {
                    @Override
                    public void onResult(JSONObject ret, boolean delete) {
                        if (method.equals("open")) {
                            events.add(ret);
                        } else {
                            answer = ret;
                        }
                    }
                });
        module.callJsMethod(method, context);
        idle(0);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The codes of open's answers since the last call of this method. */
    protected List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (JSONObject event : events) {
            codes.add(event.optInt("code"));
        }
        events.clear();
        return codes;
    }

    protected JSONObject event(int code) {
        for (JSONObject event : events) {
            if (event.optInt("code") == code) {
                return event;
            }
        }
        return null;
    }

    protected FullPlayView feed() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (FullPlayView) content.getChildAt(content.getChildCount() - 1);
    }

    /** The control layer of the page at position, while it is attached. */
    protected FullSlideView page(int position) {
        ViewGroup pager = feed().findViewById(R.id.vvp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            SlideFullAdapter.ViewHolder holder = (SlideFullAdapter.ViewHolder) pager.getChildAt(i).getTag();
            if (holder.mPosition == position) {
                return holder.mTikTokView;
            }
        }
        return null;
    }

    /** A finger drag over the feed from (x, y) by (dx, dy) in ten steps, then up. */
    protected void drag(float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            idle(10);
            touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        touch(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private void touch(long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        feed().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap in the middle of the view, given as down and up events to it. */
    protected void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }
}
