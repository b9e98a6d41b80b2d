package com.dorrobex.module.tiny.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One feed item: the video url and id, the poster's info, the item's own style array, thumb,
 * title, music (as given: object or string) and whether it is a live room.
 */
public class VideoInfoModel {
    private String url;
    private String vid;
    private JSONObject userInfo;
    private JSONArray mStyles;
    private String thumb;
    private String title;
    private Object music;
    private boolean live;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    public JSONArray getmStyles() {
        return mStyles;
    }

    public void setmStyles(JSONArray mStyles) {
        this.mStyles = mStyles;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getMusic() {
        return music;
    }

    public void setMusic(Object music) {
        this.music = music;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
