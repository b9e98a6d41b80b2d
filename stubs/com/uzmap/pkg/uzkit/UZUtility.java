/*
 * Stand-in for the APICloud engine's UZUtility (the engine is not to be had): dp to pixels with
 * the display's density, and local image files decoded to bitmaps.
 */
package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UZUtility {

    public static int dipToPix(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The decoded file, or null when it is missing or not an image.
     */
    public static Bitmap getLocalImage(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
