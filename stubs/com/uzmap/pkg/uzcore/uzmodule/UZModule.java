/*
 * Stand-in for the APICloud engine's module base class (the engine is not to be had). The engine
 * calls jsmethod_<name>(UZModuleContext) on a module; callJsMethod does that dispatch here, and the
 * module reaches its Activity and puts views into the Activity's window.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;

public class UZModule {

    private final Activity activity;

    public UZModule(Activity activity) {
        this.activity = activity;
    }

    public Activity getContext() {
        return activity;
    }

    public void insertViewToCurWindow(View view) {
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeViewFromCurWindow(View view) {
        ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * Calls jsmethod_<name>(context), as the engine does for a JavaScript call.
     */
    public void callJsMethod(String name, UZModuleContext context) throws Exception {
        try {
            getClass().getMethod("jsmethod_" + name, UZModuleContext.class).invoke(this, context);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }
}
