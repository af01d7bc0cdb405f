/*
 * Asks UserService for the chat-room advertisement of one TV column and reports to the Handler. An
 * image URL from the "img" field arrives as message 314, and a service exception sends 12. A null
 * reply, a JSON error or a result code other than "0" sends 316. run only performs the server
 * load, and loadLocal and save do nothing.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChatRoomAdRunnable implements BaseRunnable {
	private Context mContext;
	private Handler mHandler;
	private String mTvColumnId;

	public GetChatRoomAdRunnable(Context context, Handler handler, String tvColumnId) {
		mContext = context;
		mHandler = handler;
		mTvColumnId = tvColumnId;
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
			ret = service.getChatRoomAd(mContext, mTvColumnId);
		} catch (Exception e) {
			Console.printStackTrace(e);
			mHandler.sendEmptyMessage(12);
			return;
		}
		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject rson = jsonObject.getJSONObject("Response");
				if (rson != null) {
					String returnCode = rson.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						// optString returns "" for a missing key. Because of the length check
						// below, 314 is sent only for a non-empty URL, and a "0" reply without one
						// sends no message.
						String imgUrl = rson.optString("img");
						if (imgUrl != null && imgUrl.length() > 0) {
							Message msg = Message.obtain();
							msg.what = 314;
							msg.obj = imgUrl;
							mHandler.sendMessage(msg);
						}
					} else {
						mHandler.sendEmptyMessage(316);
					}
				} else {
					mHandler.sendEmptyMessage(316);
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
				mHandler.sendEmptyMessage(316);
			}
		} else {
			mHandler.sendEmptyMessage(316);
		}

	}

	@Override
	public void save() {
	}

}
