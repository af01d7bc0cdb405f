/*
 * Fetches the user's favorites from the server on the calling thread and reports back through the
 * activity's handler: what 11 carrying a FavoriteItems on success, what 12 for any failure.
 * mLastFavID goes with the request, and the items are built only when the "Response" object's
 * "result-code" is "0".
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.BaseNetActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.FavoriteItems;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONObject;

public class GetMyFavRunnable implements BaseRunnable {
    private BaseNetActivity mActivity;
    /**
     * Passed unchanged to UserService.getMyFavorite along with the activity.
     */
    private String mLastFavID;
    
    public GetMyFavRunnable(BaseNetActivity context, String lastFavID) {
        this.mActivity = context;
        this.mLastFavID = lastFavID;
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
        UserService us = UserService.getService();
        try {
            // Any exception here or in parsing goes to the catch and posts 12, including
            // org.json's JSONException for a missing "Response" or "result-code".
            String ret = us.getMyFavorite(mActivity, mLastFavID);
            if (ret != null) {
                Console.print(ret);
                JSONObject j = new JSONObject(ret);
                JSONObject j0 = j.getJSONObject("Response");
                if (j0 != null) {
                    String returnCode = j0.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        FavoriteItems favItems = FavoriteItems.json2FavoriteItems(mActivity, j0);
                        if (favItems != null) {
                            Message m = new Message();
                            m.what = 11;
                            m.obj = favItems;
                            mActivity.handler.sendMessage(m);
                            // Returning keeps the fall-through 12 below from following a success
                            // message.
                            return;
                        }
                    }
                }
            }
            mActivity.handler.sendEmptyMessage(12);
        } catch (Exception e) {
            Console.printStackTrace(e);
            mActivity.handler.sendEmptyMessage(12);
        }
    }

    @Override
    public void save() {

    }

}
