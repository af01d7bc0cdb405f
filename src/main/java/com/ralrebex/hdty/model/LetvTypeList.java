package com.ralrebex.hdty.model;

import org.json.JSONObject;

/** The Letv filters: match types and video types, each a comma list. */
public class LetvTypeList extends BaseObject {
    private static final long serialVersionUID = -1525530915366046235L;

    public String matchType;
    public String videoType;

    /** Reads the whole reply ({"Response":{...}}). */
    public static LetvTypeList saveLetvTypeList(JSONObject reply) {
        JSONObject response = reply == null ? null : reply.optJSONObject("Response");
        if (response == null) {
            return null;
        }
        LetvTypeList list = new LetvTypeList();
        list.matchType = response.optString("match_type");
        list.videoType = response.optString("video_type");
        return list;
    }
}
