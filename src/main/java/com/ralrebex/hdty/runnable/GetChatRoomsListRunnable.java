/*
 * Requests the chat room list from UserService, for one column when mColumnID is set or the
 * general list when it is null, and reports through the activity's handler. Parsed ChatRooms go
 * out as message 11, and message 218 is sent instead when parsing yields null. A service exception
 * sends 12 with arg1 set to 1. Null replies, JSON errors and result codes other than "0" send 12
 * with arg1 left at 0. run only performs the server load.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.BaseActivity;
import com.ralrebex.hdty.model.ChatRooms;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChatRoomsListRunnable implements BaseRunnable {
    private String TAG = "GetChatRoomsListRunnable";
    private BaseActivity mActivity;
    private String mColumnID;
    /**
     * Passed to ChatRooms.json2ChatRooms. It defaults to true, and only the three-argument
     * constructor changes it.
     */
    private boolean mHasPKRoom = true;

    public GetChatRoomsListRunnable(BaseActivity activity, String columnID) {
        this.mActivity = activity;
        this.mColumnID = columnID;
    }

    public GetChatRoomsListRunnable(BaseActivity activity, String columnID, boolean hasPKRoom) {
        // Chaining to the two-argument constructor sets activity and column first, then the flag
        // is overwritten.
        this(activity, columnID);
        mHasPKRoom = hasPKRoom;
    }

    @Override
    public void run() {
        loadServer();
    }

    @Override
    public void loadLocal() {
    }

    @Override
    public void loadServer() {
        UserService service = UserService.getService();
        String ret = null;
        try {
            if (mColumnID != null) {
                ret = service.getChatRoomsList(mActivity, mColumnID);
            } else {
                ret = service.getChatRoomsList(mActivity);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 12;
            // arg1 = 1 marks the exception case. The other 12 messages come from fresh Message
            // objects whose arg1 stays 0.
            msg.arg1 = 1;
            mActivity.handler.sendMessage(msg);
            return;
        }
        if (ret != null) {
            try {
                JSONObject jsonObject = new JSONObject(ret);
                JSONObject rson = jsonObject.getJSONObject("Response");
                if (rson != null) {
                    String returnCode = rson.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        ChatRooms c = ChatRooms.json2ChatRooms(mActivity, rson, mHasPKRoom);
                        if (c != null) {
                            Message msg = new Message();
                            msg.what = 11;
                            msg.obj = c;
                            mActivity.handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 218;
                            // c is null in this branch, so obj is null.
                            msg.obj = c;
                            mActivity.handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 12;
                        mActivity.handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 12;
                    mActivity.handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                Message msg = new Message();
                msg.what = 12;
                mActivity.handler.sendMessage(msg);
            }
        } else {
            Message msg = new Message();
            msg.what = 12;
            mActivity.handler.sendMessage(msg);
        }
    }

    @Override
    public void save() {
    }

}
