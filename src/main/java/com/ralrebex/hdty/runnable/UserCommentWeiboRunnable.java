/*
 * Submits mContent as a comment on weibo mWeiboId through UserService and reports to mHandler.
 * result-code "0" sends what = 21. An is_out value of "1" sends what = 60, with msg.obj naming the
 * platform chosen from mWeiboType. A null reply, a parse failure or a missing Response sends 45.
 * run always takes the server path, and the local and save hooks are empty.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONObject;

public class UserCommentWeiboRunnable implements BaseRunnable {

    private Context mContext;
    private Handler mHandler;
    private String mContent;
    private String mWeiboId;
    /**
     * When authorization has expired, 1 maps to "sina" and 2 to "qq". Any other value leaves
     * msg.obj null.
     */
    private int mWeiboType;

    public UserCommentWeiboRunnable(Context context, Handler handler, String content, String weiboId, int weiboType) {
        mContext = context;
        mHandler = handler;
        mContent = content;
        mWeiboId = weiboId;
        mWeiboType = weiboType;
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
        String result = null;
        try {
            result = us.commentWeibo(mContext, mWeiboId, mWeiboType, mContent);
            Console.d("jxj:", mWeiboId + "**" + mWeiboType + "**" + mContent + "-->" + "s commentWeibo " + result);
        } catch (Exception e) {
            Console.d("jxj:", mWeiboId + "**" + mWeiboType + "**" + mContent + "-->" + "f commentWeibo " + result);
            mHandler.sendEmptyMessage(12);
        }

        if (result != null) {

            try {
                JSONObject jo = new JSONObject(result);
                JSONObject resObj = jo.getJSONObject("Response");
                if (resObj != null) {
                    String code = resObj.getString("result-code");
                    String isOutStr = null;
                    // is_out is optional, so isOutStr stays null when the key is absent and only
                    // the result-code check then decides the message.
                    if (resObj.has("is_out")) {
                        // 微博授权是否过期，1:已过期
                        isOutStr = resObj.getString("is_out");
                    }
                    // obtainMessage takes a pooled Message already targeted at mHandler, so
                    // sendMessage below needs no further setup.
                    Message msg = mHandler.obtainMessage();
                    // result-code "0" is tested first, so a successful reply never produces the
                    // expiry message even when is_out is "1".
                    if (code != null && "0".equals(code)) {
                        msg.what = 21;
                    } else if (isOutStr != null && isOutStr.equals(String.valueOf(1))) {
                        msg.what = 60;
                        if (mWeiboType == 1) {
                            msg.obj = "sina";
                        }
                        if (mWeiboType == 2) {
                            msg.obj = "qq";
                        }
                    }
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(45);
                }

            } catch (Exception e) {
                mHandler.sendEmptyMessage(45);
            }
        } else {
            mHandler.sendEmptyMessage(45);
        }

    }

    @Override
    public void save() {

    }

}
