/*
 * Casts a vote for option mOptionId in vote mVoteId through UserService and posts the outcome to
 * ChatRoomsListActivity's handler. Success sends what = 210 with the option id in msg.obj.
 * Otherwise 217 is sent, and when the server answered with a non-zero code, that code and the
 * option id as an int go along with it.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Message;

import com.ralrebex.hdty.activity.ChatRoomsListActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteRunnable implements BaseRunnable {

	private static final String TAG = "VoteRunnable";

	private Context mContext;
	/**
	 * This field is set only by setContext, never by the constructor. Until setContext is called,
	 * loadServer still sends the vote but posts no message.
	 */
	private ChatRoomsListActivity mActivity;
	private String mVoteId; // 投票Id
	private String mOptionId; // 选项Id

	public VoteRunnable(Context context, String voteId, String optionId) {
		mContext = context;
		mVoteId = voteId;
		mOptionId = optionId;
	}

	public void setContext(Context context) {
		// The cast throws ClassCastException unless the context passed in is a
		// ChatRoomsListActivity.
		mActivity = (ChatRoomsListActivity) context;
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
			result = us.joinVote(mContext, mVoteId, mOptionId);
			Console.e("jxj joinVote:", mVoteId + "/" + mOptionId + "-->" + result);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}

		if (mActivity != null) {

			if (result != null) {
				try {
					JSONObject jo = new JSONObject(result);
					JSONObject resObj = jo.getJSONObject("Response");
					if (resObj != null) {
						String code = resObj.getString("result-code");
						if (code != null && "0".equals(code)) {
							Message msg = new Message();
							msg.what = 210;
							msg.obj = mOptionId;
							mActivity.handler.sendMessage(msg);
							return;
						}
						Message msg = new Message();
						msg.what = 217;
						msg.obj = code;
						// mOptionId must be a decimal integer string here. For example, "42" gives
						// arg1 = 42.
						msg.arg1 = Integer.parseInt(mOptionId);
						mActivity.handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 217;
						mActivity.handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = 217;
					mActivity.handler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 217;
				mActivity.handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void save() {

	}
}
