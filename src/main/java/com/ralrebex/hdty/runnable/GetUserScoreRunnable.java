/*
 * Reads a user's score through the chat message service and reports it to the supplied handler
 * rather than through the activity. A "0" result code with a "score" field posts what 208 with the
 * score as a string. A thrown request, bad JSON, a null reply, another code or a missing "score"
 * posts what 209. With fromLocal true, run goes to the empty loadLocal and nothing is posted.
 */
package com.ralrebex.hdty.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.ChatMsgService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserScoreRunnable implements BaseRunnable{

    private static final String TAG = GetUserScoreRunnable.class.getName();

    /**
     * Used only as the context of the getUserScore call.
     */
    private Activity activity;
    private Handler handler;
    private String userId;
    private boolean fromLocal;

    public GetUserScoreRunnable(Activity context,Handler handler,String userId,
            boolean fromLocal) {
        this.activity = context;
        this.userId = userId;
        this.fromLocal = fromLocal;
        this.handler = handler;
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
        ChatMsgService cs = ChatMsgService.getService();
        String ret = null;
        try {
            ret = cs.getUserScore(activity,userId);
        } catch (Exception e) {
            handler.sendEmptyMessage(209);
            return;
        }
        if (ret != null) {
            Console.dAll(TAG, ret);
            try {
                JSONObject j = new JSONObject(ret);
                JSONObject j0 = j.getJSONObject("Response");
                if (j0 != null) {
                    String returnCode = j0.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        if(j0.has("score")){
                            Message mm = new Message();
                            mm.what = 208;
                            // getString returns the value as text even when the JSON holds a
                            // number, so a score of 120 arrives as "120".
                            mm.obj = j0.getString("score");
                            handler.sendMessage(mm);
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
                // Returns at once so the exception path posts 209 only once.
                handler.sendEmptyMessage(209);
                return;
            }
        }
        handler.sendEmptyMessage(209);
    }

    @Override
    public void save() {
    }

}
