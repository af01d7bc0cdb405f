/*
 * Collects the banner ads of a reply by passing each "advs" object to IndexAdv.json2Adv, in array
 * order.
 */
package com.ralrebex.hdty.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The banner ads of Home, from the "advs" array of the reply. */
public class IndexAdvs extends BaseObject {
    private static final long serialVersionUID = -3383047120958217469L;

    public List<IndexAdv> advs = new ArrayList<IndexAdv>();

    public static IndexAdvs json2Advs(JSONObject response) throws JSONException {
        IndexAdvs advs = new IndexAdvs();
        // A null reply or a missing "advs" gives an empty IndexAdvs, never null. A non-object
        // entry makes getJSONObject throw JSONException.
        JSONArray list = response == null ? null : response.optJSONArray("advs");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                advs.advs.add(IndexAdv.json2Adv(list.getJSONObject(i)));
            }
        }
        return advs;
    }
}
