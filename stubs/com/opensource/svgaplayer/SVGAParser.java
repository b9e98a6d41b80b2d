/*
 * Stand-in for the SVGA player's parser (the SVGA renderer is not rebuilt here): it loads the
 * bytes of an .svga file from a URL or from the app's assets off the main thread, then calls
 * onComplete on the main thread, or onError when the file cannot be read.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void parse(final URL url, ParseCompletion completion) {
        load(new Source() {
            @Override
            public InputStream open() throws IOException {
                return url.openStream();
            }
        }, completion);
    }

    public void parse(final String assetName, ParseCompletion completion) {
        load(new Source() {
            @Override
            public InputStream open() throws IOException {
                return context.getAssets().open(assetName);
            }
        }, completion);
    }

    private void load(final Source source, final ParseCompletion completion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = source.open()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    final SVGAVideoEntity entity = new SVGAVideoEntity(out.toByteArray());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            completion.onComplete(entity);
                        }
                    });
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            completion.onError();
                        }
                    });
                }
            }
        }).start();
    }
}
