package com.dorrobex.module.tiny.util;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads module call parameters into feed items.
 */
public class ModuleUtil {

    /**
     * The items of the call's "data" array ({vid, url, thumb, title, music, userInfo}); each gets
     * its own copy of the "styles" array. Entries that are not objects are skipped.
     */
    public static List<VideoInfoModel> getdbList(UZModuleContext ctx, boolean isLive) {
        List<VideoInfoModel> list = new ArrayList<>();
        JSONArray data = ctx.optJSONArray("data");
        JSONArray styles = ctx.optJSONArray("styles");
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            VideoInfoModel model = new VideoInfoModel();
            model.setVid(item.optString("vid", ""));
            model.setUrl(item.optString("url", ""));
            model.setThumb(item.optString("thumb", ""));
            model.setTitle(item.optString("title", ""));
            model.setMusic(item.opt("music"));
            // An empty object when missing, so handlers that write into userInfo have one.
            JSONObject userInfo = item.optJSONObject("userInfo");
            model.setUserInfo(userInfo != null ? userInfo : new JSONObject());
            try {
                // A copy per item, so a style added to one item does not show on the others.
                model.setmStyles(styles != null ? new JSONArray(styles.toString()) : new JSONArray());
            } catch (JSONException e) {
                model.setmStyles(new JSONArray());
            }
            model.setLive(isLive);
            list.add(model);
        }
        return list;
    }
}
