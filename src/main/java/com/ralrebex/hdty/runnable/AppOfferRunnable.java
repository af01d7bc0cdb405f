package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.SettingAppOfferActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.OfferApps;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONObject;

/**
 * Loads the partner apps and reports to the activity's handler: 11 with OfferApps, or 12. Result
 * code 3127 means there are no apps and gives an empty list.
 */
public class AppOfferRunnable implements BaseRunnable {
	private SettingAppOfferActivity mActivity;

	public AppOfferRunnable(SettingAppOfferActivity activity) {
		mActivity = activity;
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
			String ret = UserService.getService().getOfferApp(mActivity);
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			String code = response.getString("result-code");
			if ("0".equals(code) || "3127".equals(code)) {
				Message msg = new Message();
				msg.what = 11;
				msg.obj = OfferApps.json2OfferApps(response);
				mActivity.handler.sendMessage(msg);
				return;
			}
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		mActivity.handler.sendEmptyMessage(12);
	}

	@Override
	public void save() {
	}
}
