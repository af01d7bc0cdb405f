/*
 * Asks UserService whether a table has been committed for one TV column and activity id, and
 * reports to the Handler. A non-empty "isCommit" string arrives as message 319. A service
 * exception, a null reply, a JSON error or a result code other than "0" sends 320. run only
 * performs the server load.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIsCommitTableRunnable implements BaseRunnable {
	private Context mContext;
	private Handler mHandler;
	private String mTvColumnId;
	private String mActiveId;

	public GetIsCommitTableRunnable(Context context, Handler handler, String tvColumnId, String activeId) {
		mContext = context;
		mHandler = handler;
		mTvColumnId = tvColumnId;
		mActiveId = activeId;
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
			ret = service.isCommitTable(mContext, mTvColumnId, mActiveId);
		} catch (Exception e) {
			Console.printStackTrace(e);
			mHandler.sendEmptyMessage(320);
			return;
		}
		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject rson = jsonObject.getJSONObject("Response");
				if (rson != null) {
					String returnCode = rson.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						// optString gives "" for a missing key. A "0" reply without an isCommit
						// value therefore sends no message at all.
						String isCommit = rson.optString("isCommit");
						if (isCommit != null && isCommit.length() > 0) {
							Message msg = Message.obtain();
							msg.what = 319;
							msg.obj = isCommit;
							mHandler.sendMessage(msg);
						}
					} else {
						mHandler.sendEmptyMessage(320);
					}
				} else {
					mHandler.sendEmptyMessage(320);
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
				mHandler.sendEmptyMessage(320);
			}
		} else {
			mHandler.sendEmptyMessage(320);
		}
	}

	@Override
	public void save() {
	}

}
