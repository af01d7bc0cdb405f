/*
 * Loads one page of the user's friends for a given weibo type and ID on behalf of
 * InviteListActivity. When fromLocal is false it queries the server and posts a UserFriends,
 * tagged with the requested page, as what 11; any failure ends at what 40. When fromLocal is true,
 * run calls loadLocal, which is empty, so no message is posted.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.InviteListActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.UserFriends;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserFriendsRunnable implements BaseRunnable {
    private static final String TAG = GetUserFriendsRunnable.class.getName();
    private InviteListActivity activity;
    private String weiboType;
    private String weiboID;
    /**
     * Kept as a string, passed to the request and copied onto the result.
     */
    private String pageNo;
    private boolean fromLocal;

    public GetUserFriendsRunnable(InviteListActivity a, String weiboType,
            String weiboID, String pageNo, boolean fromLocal) {
        this.activity = a;
        this.weiboType = weiboType;
        this.weiboID = weiboID;
        this.pageNo = pageNo;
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
        UserService cs = UserService.getService();
        String ret = null;
        try {
            ret = cs.getUserFriends(this.activity, weiboType, weiboID, pageNo);
        } catch (Exception e) {
            // A request exception leaves ret null, so it posts only the 40 below, the failure
            // InviteListActivity handles.
        }
        if (ret != null) {
            Console.dAll(TAG, ret);
            try {
                JSONObject j = new JSONObject(ret);
                JSONObject j0 = j.getJSONObject("Response");
                if (j0 != null) {
                    String returnCode = j0.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        UserFriends ufs = UserFriends.jsonToUserFriends(j0);
                        if (ufs != null) {
                            // Stamps the requested page, for example "2", onto the result so the
                            // handler receives the page number together with the list.
                            ufs.currentPage = pageNo;
                            Message m = new Message();
                            m.what = 11;
                            m.obj = ufs;
                            activity.handler.sendMessage(m);
                            // The return keeps the trailing 40 from being posted after the success
                            // message.
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        // A null reply, a JSONException, a non-"0" result code or a null UserFriends all reach
        // this one failure message.
        activity.handler.sendEmptyMessage(40);
    }

    @Override
    public void save() {
    }
}
