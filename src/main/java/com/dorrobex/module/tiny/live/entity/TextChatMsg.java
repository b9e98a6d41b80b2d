/*
 * Plain holder for one chat line's fields; setters store values as given, with no parsing or
 * checks, and the icon may be kept either as a URL string or as a decoded bitmap.
 */
package com.dorrobex.module.tiny.live.entity;

import android.graphics.Bitmap;

/**
 * A chat line: time, sender, text, its color, type and an icon (URL or decoded bitmap).
 */
public class TextChatMsg {

    private String time;
    private String uid;
    private String msg;
    private String name;
    /**
     * A color kept as text; nothing in this class parses or validates it.
     */
    private String textColor;
    private int type;
    private String icon;
    private Bitmap bitmap;

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public void setUid(String uid) { this.uid = uid; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTextColor() { return textColor; }
    public void setTextColor(String textColor) { this.textColor = textColor; }
    public void setType(int type) { this.type = type; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
}
