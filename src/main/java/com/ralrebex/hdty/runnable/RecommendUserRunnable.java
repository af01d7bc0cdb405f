/*
 * Asks UserService for recommended users on the calling thread, parses the Response object into
 * QueryUsers and sends it to the handler; there is no local path and nothing is saved.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.QueryUsers;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONObject;

/**
 * Fetches the recommended users. The handler gets 11 with QueryUsers, or 12 on failure.
 */
public class RecommendUserRunnable implements BaseRunnable {

	private static final String TAG = RecommendUserRunnable.class.getName();

	private Context mContext;

	private Handler mHandler;

	public RecommendUserRunnable(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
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
			String ret = UserService.getService().recommendUser(mContext);
			// A null reply, a result-code other than "0", a missing field or a parse exception all
			// end at the single 12 below.
			if (ret != null) {
				Console.d(TAG, ret);
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				if ("0".equals(response.getString("result-code"))) {
					Message msg = new Message();
					msg.what = 11;
					// The whole Response object goes to the parser, not a list taken out of it.
					msg.obj = QueryUsers.json2QueryUsers(response);
					mHandler.sendMessage(msg);
					return;
				}
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		mHandler.sendEmptyMessage(12);
	}

	@Override
	public void save() {

	}

}
