/*
 * Asks ChatMsgService to take a user out of a chat room and tells the ChatsActivity handler
 * whether it worked. run chooses loadLocal or loadServer by the fromLocal flag; loadLocal is empty
 * and sends nothing. On the server path only a result-code of "0" sends 211, after which the
 * method returns. Every other case, including a service exception that leaves ret null, falls
 * through to an empty 212.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.ChatsActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.ChatMsgService;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveChatRoomRunnable implements BaseRunnable {

    private static final String TAG = GetUserScoreRunnable.class.getName();

    private ChatsActivity activity;

    private String userId;

    private String chatRoomId;

    private boolean fromLocal;

    public LeaveChatRoomRunnable(ChatsActivity chatsActivity, String userId, String chatRoomId, boolean fromLocal) {
        this.activity = chatsActivity;
        this.userId = userId;
        this.chatRoomId = chatRoomId;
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
        ChatMsgService service = ChatMsgService.getService();
        String ret = null;
        try {
            // The user ID is passed before the room ID, the same order the constructor takes them
            // in.
            ret = service.leaveChatRoom(activity, userId, chatRoomId);
        } catch (Exception e) {

        }
        if (ret != null) {
            Console.dAll(TAG, ret);
            try {
                JSONObject jo = new JSONObject(ret);
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        Message msg = new Message();
                        msg.what = 211;
                        ((ChatsActivity) activity).handler.sendMessage(msg);
                        // This return is what stops the trailing 212 send from following a
                        // success.
                        return;
                    }
                }
            } catch (JSONException e) {

            }
        }
        ((ChatsActivity) activity).handler
                .sendEmptyMessage(212);
    }

    @Override
    public void save() {
    }
}
