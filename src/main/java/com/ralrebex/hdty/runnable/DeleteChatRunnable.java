/*
 * Deletes the chat with one friend on the server and tells the handler 346 on success (result-code
 * "0"). Any failure gives 347: a service exception, a null reply, another code or bad JSON. Only
 * an empty message is sent, so the friend id is not passed back with it.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserChatService;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteChatRunnable implements Runnable{
	private static final String TAG = "DeleteChatRunnable";
	
	private Context mContext;
	private String mFriendId;
	
	private Handler mHandler;

	public DeleteChatRunnable(Context context, Handler handler,String friendId) {
		mHandler = handler;
		mContext = context;
		mFriendId=friendId;
	}

	@Override
	public void run() {
		UserChatService service = UserChatService.getService();
		String ret = null;
		try {
			// mFriendId is passed on as given; no check for null or empty is made here.
			ret = service.deleteChat(mContext, mFriendId);
		} catch (Exception e) {
			Console.printStackTrace(e);
			mHandler.sendEmptyMessage(347);
			return;
		}

		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				// An absent Response or result-code key throws JSONException and is reported as
				// 347.
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						mHandler.sendEmptyMessage(346);
					} else {
						mHandler.sendEmptyMessage(347);
					}
				} else {
					mHandler.sendEmptyMessage(347);
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
				mHandler.sendEmptyMessage(347);
			}
		} else {
			mHandler.sendEmptyMessage(347);
		}
	}
}
