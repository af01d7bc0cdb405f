/*
 * Asks the chat message service for the tools' scores and posts a ChatTools to ChatsActivity's
 * handler as what 219, or what 220 on failure. A thrown request posts 220 at once. A null reply, a
 * JSONException, a non-"0" result code or a null ChatTools reach the 220 at the end.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.ChatsActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ChatTools;
import com.ralrebex.hdty.service.ChatMsgService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetToolsScoresRunnable implements BaseRunnable {
    private static final String TAG = GetToolsScoresRunnable.class.getName();
    private ChatsActivity activity;
    /**
     * The constructor does not set this, so it keeps the default false and run calls loadServer.
     */
    private boolean fromLocal;

    public GetToolsScoresRunnable(ChatsActivity context) {
        this.activity = context;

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
            ret = cs.getToolsScores(activity);
        } catch (Exception e) {
            // Built as a full Message with only what set, which reaches the handler the same as
            // sendEmptyMessage(220).
            Message m = new Message();
            m.what = 220;
            activity.handler.sendMessage(m);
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
                        ChatTools chatTools = ChatTools.json2ChatTools(activity, j0);
                        if (chatTools != null) {
                            Message m = new Message();
                            m.what = 219;
                            m.obj = chatTools;
                            activity.handler.sendMessage(m);
                            // Returning here is what keeps a success from also posting 220.
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        activity.handler.sendEmptyMessage(220);
    }

    @Override
    public void save() {
    }
}
