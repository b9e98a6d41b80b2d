/*
 * Builds a tappable overlay from JSON: a colored background plus absolutely positioned images and
 * labels, each reporting an integer code when clicked. The one-argument constructor inflates the
 * layout holding the backgroud view that setBackgrundColor tints; setImageView and setTextView
 * then add one child per array entry, placed by left and top margins. Every click handler,
 * including the one on the whole view, builds {"code": n} and passes it to the single listener,
 * which is read at click time, so setOnActionListener may be called before or after the children
 * exist.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.module.tiny.gif.AlxGifHelper;
import com.dorrobex.sdk.tinyplayer.R;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageTextButton extends RCRelativeLayout {

    /**
     * Shared by all click handlers; while it is null, clicks are dropped without any callback.
     */
    private OnActionListener listener;

    /**
     * Background view found in the inflated layout; only its color and alpha change, not those of
     * this layout or its other children.
     */
    private View backgroud;

    private AlxGifHelper helper;


    /**
     * Inflates img_text_bt with attachToRoot true, so the layout's views become direct children of
     * this view before backgroud is looked up among them.
     */
    public ImageTextButton(Context context) {
        super(context, null);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.img_text_bt, this, true);
        backgroud = findViewById(R.id.tv_backgroud);
        helper = AlxGifHelper.instance();
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot read, before any
     * listener is set. Each call replaces the whole view's click listener, so only the last code
     * counts; for example ("#FF0000", 0.5f, 3) gives a half-transparent red background, and a
     * click reports {"code": 3}.
     */
    public void setBackgrundColor(String color, float alpha, final int code) {
        backgroud.setBackgroundColor(Color.parseColor(color));
        backgroud.setAlpha(alpha);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", code);
                        listener.onClick(jsonObject);
                    } catch (JSONException e) {

                    }
                }
            }
        });
    }

    /**
     * A null or empty array adds nothing. An entry that is not a JSONObject makes getJSONObject
     * throw, which leaves earlier entries added and later ones skipped. Missing numbers default to
     * 0, so an entry without w or h yields a zero-size view.
     */
    public void setImageView(JSONArray array, UZModuleContext moduleContext) throws JSONException {
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject pic = array.getJSONObject(i);
                final int code = pic.optInt("code", 0);
                int x = pic.optInt("x", 0);
                int y = pic.optInt("y", 0);
                int w = pic.optInt("w", 0);
                int h = pic.optInt("h", 0);
                String path = pic.optString("path", "");
                // Position and size pass through UZUtility.dipToPix before use, so the JSON values
                // are not raw pixels.
                x = UZUtility.dipToPix(x);
                y = UZUtility.dipToPix(y);
                w = UZUtility.dipToPix(w);
                h = UZUtility.dipToPix(h);
                // Margins from the top-left corner of this layout place the child, with no
                // relative rules; where children overlap, later ones draw over earlier ones.
                LayoutParams params = new LayoutParams(w, h);
                params.leftMargin = x;
                params.topMargin = y;
                SmartImageView imageView = new SmartImageView(getContext());
                imageView.setLayoutParams(params);
                // This check is case-sensitive, so "x.Gif" takes the static branch. Paths starting
                // with neither "widget" nor "http" (the latter includes "https") leave the image
                // empty. A "widget" gif is resolved to its local file like a static image.
                if (path.endsWith("gif") || path.endsWith("GIF")) {
                    // A "widget" path is turned into a real file path first; any other gif path,
                    // such as a URL, is passed on unchanged.
                    AlxGifHelper.displayImage(path.startsWith("widget")
                            ? moduleContext.makeRealPath(path) : path, imageView);
                } else {
                    if (path.startsWith("widget")) {
                        path = moduleContext.makeRealPath(path);
                        Bitmap bitmap = UZUtility.getLocalImage(path);
                        imageView.setImageBitmap(bitmap);
                    } else if (path.startsWith("http")) {
                        imageView.setImageUrl(path);
                    }
                }
                // The tag holds the same code that the click reports, so the code can be read back
                // from the view.
                imageView.setTag(code);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("code", code);
                                listener.onClick(jsonObject);
                            } catch (JSONException e) {

                            }
                        }
                    }
                });
                addView(imageView);
            }
        }
    }

    /**
     * Follows the same parse, convert and place steps as setImageView, adding text, color, size
     * and alignment. A color without a leading '#' falls back to the default, but a '#' string
     * that parseColor cannot read still throws.
     */
    public void setTextView(JSONArray array) throws JSONException {
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                final int code = jsonObject.optInt("code", 0);
                int x = jsonObject.optInt("x", 0);
                int y = jsonObject.optInt("y", 0);
                int w = jsonObject.optInt("w", 0);
                int h = jsonObject.optInt("h", 0);
                int alignment = jsonObject.optInt("alignment", 0);
                // textSize goes to TextView.setTextSize(float), which takes scaled pixels, so
                // unlike position and size it skips dipToPix.
                int textSize = jsonObject.optInt("textSize", 12);
                String text = jsonObject.optString("text", "");
                String textColor = jsonObject.optString("textColor", "#01000000");
                if (!textColor.startsWith("#")) {
                    textColor = "#01000000";
                }
                x = UZUtility.dipToPix(x);
                y = UZUtility.dipToPix(y);
                w = UZUtility.dipToPix(w);
                h = UZUtility.dipToPix(h);
                LayoutParams params = new LayoutParams(w, h);
                params.leftMargin = x;
                params.topMargin = y;
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(params);
                textView.setTag(code);
                addView(textView);
                textView.setText(text);
                textView.setTextColor(Color.parseColor(textColor));
                textView.setTextSize(textSize);
                setLabelTextPosition(textView, alignment);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("code", code);
                                listener.onClick(jsonObject);
                            } catch (JSONException e) {

                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces any earlier listener; children added before this call use the new one too, since
     * they read the field when clicked.
     */
    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Maps codes 0 to 9 onto Gravity flags; for example, 6 gives BOTTOM | CENTER_HORIZONTAL, which
     * centers the text along the bottom edge. Any other code leaves the TextView's current gravity
     * untouched.
     */
    private void setLabelTextPosition(TextView button, int position) {
        if (position == 0) {
            button.setGravity(Gravity.CENTER);
        } else if (position == 1) {
            button.setGravity(Gravity.TOP);
        } else if (position == 2) {
            button.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (position == 3) {
            button.setGravity(Gravity.RIGHT);
        } else if (position == 4) {
            button.setGravity(Gravity.TOP | Gravity.CLIP_HORIZONTAL);
        } else if (position == 5) {
            button.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        } else if (position == 6) {
            button.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else if (position == 7) {
            button.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        } else if (position == 8) {
            button.setGravity(Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL);
        } else if (position == 9) {
            button.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL);
        }
    }

    /**
     * Receives a JSONObject whose only key is "code", the integer of the clicked part.
     */
    public interface OnActionListener {
        void onClick(JSONObject object);
    }
}
