/*
 * Fetches the recommended page's layout with a single Action=pageFormat GET through a lazily
 * created singleton.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/** The layout of the recommended page. HOST_PAGE_FORMAT. */
public class RecommendPageFormatService {

    private static RecommendPageFormatService instance;

    private RecommendPageFormatService() {
    }

    /**
     * Synchronized so two threads asking at once share one instance.
     */
    public synchronized static RecommendPageFormatService getService() {
        if (instance == null) {
            instance = new RecommendPageFormatService();
        }
        return instance;
    }

    /**
     * Takes no paging; each call builds a new HttpClient, returns the raw reply and lets any
     * exception reach the caller.
     */
    public String getPageFormatResponseString(Context context) throws Exception {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("Action", "pageFormat"));
        String query = URLHelper.getParamsString(context, params, true);
        return new HttpClient().httpGet(URLHelper.HOST_PAGE_FORMAT, query);
    }
}
