/*
 * Loads home-page advertisements from TVColumnService and sends the parsed IndexAdvs to the
 * HomeActivity handler as message 223. Any other outcome ends in message 224. The constructor
 * never sets fromLocal, so it stays false and run always takes the server path; loadLocal does
 * nothing.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.HomeActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.IndexAdvs;
import com.ralrebex.hdty.service.TVColumnService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页广告数据
 */
public class GetIndexAdvsRunnable implements BaseRunnable {
	private static final String TAG = GetIndexAdvsRunnable.class.getName();
	private HomeActivity activity;
	private boolean fromLocal;

	public GetIndexAdvsRunnable(HomeActivity activity) {
		this.activity = activity;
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
		TVColumnService service = TVColumnService.getService();
		String ret = null;
		try {
			ret = service.getIndexAdvs(activity);
		} catch (Exception e) {
		}
		// A service exception is swallowed above, leaving ret null so control drops to message
		// 224.
		if (ret != null) {
			Console.dAll(TAG, ret);
			try {
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject rson = jsonObject.getJSONObject("Response");
				if (rson != null) {
					String returnCode = rson.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						IndexAdvs advs = IndexAdvs.json2Advs(rson);
						Message msg = new Message();
						msg.what = 223;
						msg.obj = advs;
						((HomeActivity) activity).handler.sendMessage(msg);
						// Returning here keeps 224 from following a successful delivery.
						return;
					}
				}
			} catch (JSONException e) {
			}
		}
		((HomeActivity) activity).handler
				.sendEmptyMessage(224);
	}

	@Override
	public void save() {
	}

}
