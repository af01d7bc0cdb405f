/*
 * Fetches invitation text for one column from UserService and sends it to the Handler as message
 * 305 when the result code is "0". Every other outcome ends in a single 306 after the parsing
 * block, including a swallowed service exception. fromLocal chooses loadLocal, which does nothing,
 * over the server load.
 */
package com.ralrebex.hdty.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取活动邀请内容
 */
public class GetInviteContentRunnable implements BaseRunnable {
	private static final String TAG = GetInviteContentRunnable.class.getName();
	private Activity activity;
	private Handler mHandler;
	private boolean fromLocal;
	private String columnID;

	public GetInviteContentRunnable(Activity activity, Handler handler,
			String columnID, boolean fromLocal) {
		this.activity = activity;
		this.mHandler = handler;
		this.fromLocal = fromLocal;
		this.columnID = columnID;
	}

	@Override
	public void run() {
		if (fromLocal) {
			loadLocal();
		} else {
			loadServer();
		}
	}

	public void loadLocal() {

	}

	/**
	 * 从API读取数据
	 */
	public void loadServer() {
		UserService service = UserService.getService();
		String ret = "";
		try {
			ret = service.getInviteFriendContent(activity, columnID);
		} catch (Exception e) {
		}
		// A swallowed service exception leaves ret at "", which fails JSON parsing and so also
		// ends in 306.
		if (ret != null) {
			Console.dAll(TAG, ret);
			try {
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject rson = jsonObject.getJSONObject("Response");
				if (rson != null) {
					String returnCode = rson.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						Message msg = new Message();
						msg.what = 305;
						// optString yields "" when "content" is missing, so 305 can carry an empty
						// string.
						msg.obj = rson.optString("content");
						mHandler.sendMessage(msg);
						// Returning here keeps 306 from following success.
						return;
					}
				}
			} catch (JSONException e) {
			}
		}
		mHandler.sendEmptyMessage(306);
	}

	@Override
	public void save() {
	}

}
