/*
 * Builds the column requests: each public method gathers its own parameters and hands them with a
 * cmd to get. get prepends Action=column and the cmd, turns the list into a query through
 * URLHelper and sends a GET to HOST_COLUMN, returning the response text. Exceptions from the
 * request reach the caller.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/** Columns (programmes): a column's page, the recommended columns and Home's banner ads. HOST_COLUMN. */
public class TVColumnService {

    private static TVColumnService instance;

    private TVColumnService() {
    }

    public synchronized static TVColumnService getService() {
        if (instance == null) {
            instance = new TVColumnService();
        }
        return instance;
    }

    private String get(Context context, String cmd, List<Parameter> params) throws Exception {
        // Both go in at index 0, cmd first, so Action ends up ahead of cmd, which is ahead of the
        // caller's parameters. For getRecommend the list is Action=column, cmd=recommend. The
        // caller's list is changed, so each call passes a new one.
        params.add(0, new Parameter("cmd", cmd));
        params.add(0, new Parameter("Action", "column"));
        String query = URLHelper.getParamsString(context, params, true);
        return new HttpClient().httpGet(URLHelper.HOST_COLUMN, query);
    }

    /** A column's page; pageType "1" with playTime "-1" is the newest page of its information stream. */
    public String getTVColumnMain(Context context, String tvId, String columnId, String pageType, String playTime,
            String screenMode) throws Exception {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("tv_id", tvId));
        params.add(new Parameter("column_id", columnId));
        params.add(new Parameter("page_type", pageType));
        params.add(new Parameter("play_time", playTime));
        params.add(new Parameter("screen_mode", screenMode));
        return get(context, "main", params);
    }

    public String getRecommend(Context context) throws Exception {
        return get(context, "recommend", new ArrayList<Parameter>());
    }

    public String getIndexAdvs(Context context) throws Exception {
        return get(context, "index_advs", new ArrayList<Parameter>());
    }
}
