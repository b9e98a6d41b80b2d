/*
 * Stand-in for the SVGA player's parsed animation (the SVGA renderer is not rebuilt here): it
 * holds the bytes of the .svga file that SVGAParser loaded.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final byte[] data;

    public SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
