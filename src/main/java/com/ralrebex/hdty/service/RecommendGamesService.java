/*
 * Two paged queries to HOST_PAGE_FORMAT that differ only in their Action value; both go through
 * one private builder, return the raw reply and throw any failure to the caller.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/** The events of the coming days (Home) and the user's followed programmes, by page. HOST_PAGE_FORMAT. */
public class RecommendGamesService {

    private static RecommendGamesService instance;

    private RecommendGamesService() {
    }

    public synchronized static RecommendGamesService getService() {
        if (instance == null) {
            instance = new RecommendGamesService();
        }
        return instance;
    }

    /**
     * Page and size go out as decimal strings; for page 2 and size 20 the parameters are Action,
     * page=2 and page_size=20, in that order.
     */
    private String get(Context context, String action, int page, int pageSize) throws Exception {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("Action", action));
        params.add(new Parameter("page", String.valueOf(page)));
        params.add(new Parameter("page_size", String.valueOf(pageSize)));
        String query = URLHelper.getParamsString(context, params, true);
        return new HttpClient().httpGet(URLHelper.HOST_PAGE_FORMAT, query);
    }

    /**
     * recommendSportsGoal is the Action for the coming days' events; userFollowTvColumns below
     * fetches the followed programmes.
     */
    public String getRecommendGamesString(Context context, int page, int pageSize) throws Exception {
        return get(context, "recommendSportsGoal", page, pageSize);
    }

    public String getAttentionGamesString(Context context, int page, int pageSize) throws Exception {
        return get(context, "userFollowTvColumns", page, pageSize);
    }
}
