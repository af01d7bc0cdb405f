/*
 * Fetches information for weibo weiboID of type weiboType through WeiboInfoService. It hands the
 * handler a parsed WeiboCharactorInfo as what = 11, with the object in msg.obj. A thrown call, a
 * null reply, a non-"0" result-code, a JSON error or a missing Response sends an empty 12. The
 * constructor's fromLocal flag picks loadLocal or loadServer in run, and because loadLocal is
 * empty, fromLocal true sends nothing.
 */
package com.ralrebex.hdty.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.WeiboCharactorInfo;
import com.ralrebex.hdty.service.WeiboInfoService;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboInfoRunnable implements BaseRunnable {
    private Activity activity;
    private Handler handler;
    /**
     * weiboID and weiboType are package-private, unlike the other fields. Both are passed to the
     * service unchanged as strings.
     */
    String weiboID;
    String weiboType;
    private boolean fromLocal;

    public WeiboInfoRunnable(Activity activity, Handler handler, boolean fromLocal, String weiboID, String weiboType) {
        this.activity = activity;
        this.handler = handler;
        this.fromLocal = fromLocal;
        this.weiboID = weiboID;
        this.weiboType = weiboType;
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
        WeiboInfoService ws = WeiboInfoService.getService();
        String res = null;
        try {
            res = ws.getWeiboInfo(activity, weiboID, weiboType);
            Console.d("jxj:", "s getWeibo " + res);
        } catch (Exception e) {
            Console.d("jxj:", "f getWeibo " + e.getMessage());
            // Returning here stops a thrown call from also reaching the null-reply branch and
            // sending 12 twice.
            handler.sendEmptyMessage(12);
            return;
        }
        if (null != res) {
            try {
                JSONObject jo = new JSONObject(res);
                JSONObject resObj = jo.getJSONObject("Response");
                if (resObj != null) {
                    String code = resObj.getString("result-code");
                    if (code != null && "0".equals(code)) {
                        // json2WeiboInfo receives the inner Response object rather than the whole
                        // reply, with the activity as its context.
                        WeiboCharactorInfo infos = WeiboCharactorInfo.json2WeiboInfo(activity, resObj);
                        // If parsing yields null, 12 is sent even though result-code was "0".
                        if (infos != null) {
                            Message msg = new Message();
                            msg.what = 11;
                            msg.obj = infos;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(12);
                        }
                    } else {
                        handler.sendEmptyMessage(12);
                    }
                } else {
                    handler.sendEmptyMessage(12);
                }

            } catch (JSONException e) {
                handler.sendEmptyMessage(12);
            }
        } else {

            handler.sendEmptyMessage(12);
        }
    }

    @Override
    public void save() {

    }

}
