/*
 * Stand-in for the APICloud engine's module call context (the engine is not to be had). It holds
 * the call's parameters as a JSONObject, the Activity, the widget folder that widget:// paths
 * resolve against, and the host's callback that success() hands each answer to.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {

    public interface Callback {
        void onResult(JSONObject ret, boolean delete);
    }

    private final Context context;
    private final String widgetPath;
    private final Callback callback;

    public UZModuleContext(String params, Context context, String widgetPath, Callback callback)
            throws JSONException {
        super(params);
        this.context = context;
        this.widgetPath = widgetPath;
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    /**
     * widget://a/b is the file a/b of the widget folder; other paths are returned as they are.
     */
    public String makeRealPath(String path) {
        if (path != null && path.startsWith("widget://")) {
            return new File(widgetPath, path.substring("widget://".length())).getPath();
        }
        return path;
    }

    public void success(JSONObject ret, boolean delete) {
        if (callback != null) {
            callback.onResult(ret, delete);
        }
    }
}
