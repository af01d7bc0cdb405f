/*
 * Runs one friend-accept call on whichever thread executes it and reports the outcome to the given
 * handler; run goes straight to the server, and loadLocal and save do nothing.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.FriendService;

import org.json.JSONObject;

/**
 * Accepts the friend request of a notice. The handler gets 332 with arg1 the row index, or 333 on
 * failure.
 */
public class AddFriendRunnable implements BaseRunnable {

	private static final String TAG = AddFriendRunnable.class.getName();

	private Context mContext;
	private Handler mHandler;
	private String mTargetId;
	private String mNoticeId;
	private int mIndex;

	public AddFriendRunnable(Context context, Handler handler, String targetId, String noticeId, int index) {
		mContext = context;
		mHandler = handler;
		mTargetId = targetId;
		mNoticeId = noticeId;
		mIndex = index;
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
		try {
			// A null reply skips parsing and falls through to 333, as does any result-code other
			// than "0" and any parse error.
			String ret = FriendService.getService().addFriend(mContext, mTargetId, mNoticeId);
			if (ret != null) {
				Console.d(TAG, ret);
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				if ("0".equals(response.getString("result-code"))) {
					Message msg = new Message();
					msg.what = 332;
					// The row index is echoed back so the handler can update the notice the
					// request came from.
					msg.arg1 = mIndex;
					mHandler.sendMessage(msg);
					return;
				}
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		mHandler.sendEmptyMessage(333);
	}

	@Override
	public void save() {

	}

}
