package com.ox.player.exo.player;

import android.util.Log;

/**
 * Logging helper of the player, writing under one fixed tag.
 */
public class L {
    private static final String TAG = "OxPlayer";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
