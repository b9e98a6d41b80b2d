package com.dorrobex.module.tiny.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dorrobex.module.tiny.TinyPlayerModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the engine's part under Robolectric: builds an Activity, creates the module, replays the
 * calls of a JSON file (-Dcalls=FILE; widget:// paths resolve against that file's folder) and
 * prints each answer as "method json". The device plays any source as a 15 s 720x1280 video.
 */
@RunWith(RobolectricTestRunner.class)
public class TinyPlayerExample {

    @Test
    public void run() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(15000, 100);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                ReflectionHelpers.setField(shadow, "videoWidth", 720);
                ReflectionHelpers.setField(shadow, "videoHeight", 1280);
            }
        });
        File file = new File(System.getProperty("calls"));
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TinyPlayerModule module = new TinyPlayerModule(activity);
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            if (call.has("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(call.getLong("wait")));
                continue;
            }
            final String method = call.getString("method");
            JSONObject params = call.optJSONObject("params");
            UZModuleContext context = new UZModuleContext(params == null ? "{}" : params.toString(), activity,
                    file.getAbsoluteFile().getParent(), new UZModuleContext.Callback() {
                        @Override
                        public void onResult(JSONObject ret, boolean delete) {
                            System.out.println(method + " " + ret);
                        }
                    });
            module.callJsMethod(method, context);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
