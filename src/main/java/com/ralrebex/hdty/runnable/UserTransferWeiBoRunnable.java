/*
 * Sends mContent as a transfer of weibo mWeiboId through UserService and reports to mHandler.
 * result-code "0" sends what = 300. An is_out value of "1" sends what = 60, with msg.obj set to
 * "sina" or "qq" from mWeiboType. A thrown call, a null reply, a parse failure or a missing
 * Response sends 301.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONObject;

public class UserTransferWeiBoRunnable implements BaseRunnable {
	
	private Context mContext;
    private Handler mHandler;
    private String mContent;
    private String mWeiboId;
    /**
     * Only 1 and 2 map to a platform name for the expiry message. Any other value leaves msg.obj
     * null.
     */
    private int mWeiboType;

    public UserTransferWeiBoRunnable(Context context, Handler handler, String content, String weiboId, int weiboType) {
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
            // If this call throws, 301 is sent and the method returns, so the null-result branch
            // below cannot fire a second 301.
            result = us.transferWeibo(mContext, mWeiboId, mWeiboType, mContent);
            Console.d("jxj:", mWeiboId + "**" + mWeiboType + "**" + mContent + "-->" + "s transferWeibo " + result);
        } catch (Exception e) {
            Console.d("jxj:", mWeiboId + "**" + mWeiboType + "**" + mContent + "-->" + "f transferWeibo " + result);
            mHandler.sendEmptyMessage(301);
            return;
        }

        if (result != null) {

            try {
                JSONObject jo = new JSONObject(result);
                JSONObject resObj = jo.getJSONObject("Response");
                if (resObj != null) {
                    String code = resObj.getString("result-code");
                    String isOutStr = null;
                    // is_out is read only when present. The later comparison with
                    // String.valueOf(1) is a plain text match against "1".
                    if (resObj.has("is_out")) {
                        // 微博授权是否过期，1:已过期
                        isOutStr = resObj.getString("is_out");
                    }
                    Message msg = mHandler.obtainMessage();
                    // The success check comes before the expiry check, so result-code "0" wins
                    // even when is_out is "1".
                    if (code != null && "0".equals(code)) {
                        msg.what = 300;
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
                    mHandler.sendEmptyMessage(301);
                }

            } catch (Exception e) {
                mHandler.sendEmptyMessage(301);
            }
        } else {
            mHandler.sendEmptyMessage(301);
        }
		
		
	}

	@Override
	public void save() {
		
	}

}
