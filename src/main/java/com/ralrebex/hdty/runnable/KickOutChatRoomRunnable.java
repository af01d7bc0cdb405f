/*
 * Asks ChatMsgService to remove one user from a chat room and reports back to the ChatsActivity
 * handler. run picks loadLocal or loadServer from the fromLocal flag given at construction;
 * loadLocal is empty, so a local run sends nothing. On the server path, result-code "0" sends 221
 * and "3166" sends 225. Every other outcome, including service exceptions, null replies, bad JSON
 * and other codes, falls through to an empty 222.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.ChatsActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.ChatMsgService;

import org.json.JSONException;
import org.json.JSONObject;

public class KickOutChatRoomRunnable implements BaseRunnable {

    private static final String TAG = KickOutChatRoomRunnable.class.getName();

    private ChatsActivity activity;

    private String chatRoomID;
    
    private String kickOutUserID;
    
    private boolean fromLocal;

    public KickOutChatRoomRunnable(ChatsActivity activity, String chatRoomID, String kickOutUserID, boolean fromLocal) {
        this.activity = activity;
        this.chatRoomID = chatRoomID;
        this.kickOutUserID = kickOutUserID;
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
        // ret stays null when the service throws, which routes straight to the 222 send at the
        // end.
        String ret = null;
        try {
            ret = service.kickOutChatRoom(activity, chatRoomID, kickOutUserID);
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
                        msg.what = 221;
                        ((ChatsActivity) activity).handler.sendMessage(msg);
                        // Each matched branch returns so that the shared 222 send after the try
                        // block runs only when no code matched.
                        return;
                    } else if (returnCode != null && "3166".equals(returnCode)){
                        Message msg = new Message();
                        msg.what = 225;
                        ((ChatsActivity) activity).handler.sendMessage(msg);
                        return;
                    }
                } 
            } catch (JSONException e) {
                
            }
        }
        ((ChatsActivity) activity).handler
                .sendEmptyMessage(222);
    }
    
    @Override
    public void save() {
    }
}
