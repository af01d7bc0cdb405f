/*
 * Reads the layout id of the recommended page. A null reply gives null, an absent id gives "1",
 * and the context is not used.
 */
package com.ralrebex.hdty.model;

import android.content.Context;

import org.json.JSONObject;

/** The layout id of the recommended page. */
public class RecommendPageFormat extends BaseObject {
    private static final long serialVersionUID = 5020914837452601871L;

    public String id;

    public static RecommendPageFormat json2RecommendPageFormat(Context context, JSONObject response) {
        if (response == null) {
            return null;
        }
        RecommendPageFormat format = new RecommendPageFormat();
        format.id = response.optString("id", "1");
        return format;
    }
}
