/*
 * Searches users by nickname, one page at a time, through UserService and passes the parsed
 * QueryUsers to a caller's Handler. run always calls loadServer, and loadLocal and save are empty.
 * A result-code of "0" with a non-null parse sends 344 with the users as obj. A service exception,
 * null reply, non-zero code, missing Response or bad JSON each send an empty 345.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.QueryUsers;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryUserRunnable implements BaseRunnable {

    private static final String TAG = QueryUserRunnable.class.getName();
    
    private Context mContext;

    private Handler mHandler;
    
    private String mNickName;
    
    private int mPage;
    

    public QueryUserRunnable(Context context, Handler handler,String nickName,int curPage) {
        mContext = context;
        mHandler = handler;
        mNickName = nickName;
        mPage = curPage;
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
            // A thrown service call is logged and reported as 345 at once; returning avoids a
            // second 345 from the null-reply branch below.
            ret = service.queryUser(mContext, mNickName,mPage);
        } catch (Exception e) {
            Console.printStackTrace(e);
            mHandler.sendEmptyMessage(345);
            return;
        }
        if (ret != null) {
            Console.d(TAG, ret);
            try {
                JSONObject jo = new JSONObject(ret);
                // A missing Response key throws JSONException, caught below as 345, rather than
                // reaching the else branch.
                JSONObject response = jo.getJSONObject("Response");
                if (response != null) {
                    String returnCode = response.getString("result-code");
                    if (returnCode != null && "0".equals(returnCode)) {
                        // json2QueryUsers is given the inner Response object, not the whole reply.
                        QueryUsers users = QueryUsers.json2QueryUsers(response);
                        if (users != null) {
                            Message msg = new Message();
                            msg.what = 344;
                            Console.d(TAG, "MSG_HANDLER_QUERY_USER_SUCCESS");
                            msg.obj = users;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        mHandler.sendEmptyMessage(345);
                    }
                } else {
                    mHandler.sendEmptyMessage(345);
                }
            } catch (JSONException e) {
                Console.printStackTrace(e);
                mHandler.sendEmptyMessage(345);
            }
        } else {
            mHandler.sendEmptyMessage(345);
        }
    }

    @Override
    public void save() {
    }

}
