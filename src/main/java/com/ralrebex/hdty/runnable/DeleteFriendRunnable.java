/*
 * Removes the friend identified by targetID on the server and reports to the handler with an empty
 * message. It sends 334 when result-code is "0" and 335 for a service exception, a null reply,
 * another code or a JSON error.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.FriendService;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFriendRunnable implements Runnable{
	
	private Context mContext;
	private String mTargetID;
	
	private Handler mHandler;

	public DeleteFriendRunnable(Context context, Handler handler,String targetID) {
		mHandler = handler;
		mContext = context;
		mTargetID=targetID;
	}

	@Override
	public void run() {
		FriendService service = FriendService.getService();
		String ret = null;
		try {
			// mTargetID is forwarded unchecked. A thrown error is logged through Console before
			// 335 is sent.
			ret = service.deleteFriend(mContext, mTargetID);
		} catch (Exception e) {
			Console.printStackTrace(e);
			mHandler.sendEmptyMessage(335);
			return;
		}

		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				// A missing Response or result-code key throws JSONException and ends in 335.
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						mHandler.sendEmptyMessage(334);
					} else {
						mHandler.sendEmptyMessage(335);
					}
				} else {
					mHandler.sendEmptyMessage(335);
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
				mHandler.sendEmptyMessage(335);
			}
		} else {
			mHandler.sendEmptyMessage(335);
		}
	}

}
