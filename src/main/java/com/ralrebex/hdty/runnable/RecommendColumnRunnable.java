/*
 * Loads the recommended TV columns from TVColumnService and hands them to MainActivity's handler.
 * run chooses loadLocal or loadServer by the fromLocal flag; loadLocal is empty and sends nothing.
 * On the server path a result-code of "0" with a non-null parse sends what=0 with TVColumns as
 * obj. A "0" code whose parse returns null sends 46, and every other failure (service exception,
 * null reply, missing Response, non-zero code, bad JSON) sends 3.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.MainActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.TVColumns;
import com.ralrebex.hdty.service.TVColumnService;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendColumnRunnable implements BaseRunnable {
    private MainActivity activity;

    private boolean fromLocal;

    public RecommendColumnRunnable(MainActivity activity, boolean fromLocal) {
        this.activity = activity;
        this.fromLocal = fromLocal;
    }

    @Override
    public void run() {
        if (fromLocal) {
            loadLocal();
        } else {
            loadServer();
        }
    }

    @Override
    public void loadLocal() {
    }

    @Override
    public void loadServer() {
        TVColumnService service = TVColumnService.getService();
        String ret = null;
        try {
            ret = service.getRecommend(activity);
        } catch (Exception e) {
            // An exception from the service sends 3 and returns at once, so no parsing is tried
            // and the null-reply branch does not send 3 again.
            activity.handler.sendEmptyMessage(3);
            return;
        }
        if (ret != null) {
            Console.dAll("recommend", ret);
            try {
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        Message msg = new Message();
                        TVColumns tvcolumns = TVColumns.json2TVColumns(activity,
                                response);
                        // A good code with a null parse result is reported as 46, apart from the 3
                        // used for request and format failures, so the handler can tell the two
                        // cases apart.
                        if (tvcolumns != null) {
                            // what=0 is the success code on this path, and the handler reads the
                            // columns from obj.
                            msg.what = 0;
                            msg.obj = tvcolumns;
                            activity.handler.sendMessage(msg);
                        } else {
                            activity.handler
                                    .sendEmptyMessage(46);
                        }
                    } else {
                        activity.handler
                                .sendEmptyMessage(3);
                    }
                } else {
                    activity.handler
                            .sendEmptyMessage(3);
                }
            } catch (JSONException e) {
                activity.handler
                        .sendEmptyMessage(3);
            }
        } else {
            activity.handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void save() {
    }
}
