package com.ralrebex.hdty.model;

import org.json.JSONObject;

/** One banner ad of Home: type 1 opens the web page url, type 2 opens the column id of channel tvId. */
public class IndexAdv extends BaseObject {
    private static final long serialVersionUID = 2863150274829163577L;

    public String id;
    public String tvId;
    public String name;
    public String img;
    public int type;
    public String url;
    /** "1": the web page gets a title bar, "0": none. */
    public String banner;

    public static IndexAdv json2Adv(JSONObject jo) {
        IndexAdv adv = new IndexAdv();
        adv.id = jo.optString("id");
        adv.tvId = jo.optString("tvId");
        adv.name = jo.optString("name");
        adv.img = jo.optString("img");
        adv.type = jo.optInt("type", 0);
        adv.url = jo.optString("url");
        adv.banner = jo.optString("banner", "1");
        return adv;
    }
}
