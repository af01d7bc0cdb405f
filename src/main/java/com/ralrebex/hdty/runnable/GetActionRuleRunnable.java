/*
 * Loads the rules for one activity id through ActionService.getActionRule and posts them as what
 * 100 with an ActionRule obj. A JSONException posts 12, which also covers a reply lacking
 * "Response" or "result-code". A null reply, a non-"0" code or a null ActionRule sends no message,
 * so the caller gets no reply in those cases.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ActionRule;
import com.ralrebex.hdty.service.ActionService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取活动规则 服务器获取
 */
public class GetActionRuleRunnable implements Runnable {

	private static final String TAG = "GetActionRuleRunnable";

	private Handler H;

	private String mActiveId;

	private Context mContext;

	public GetActionRuleRunnable(Context context, String activeId, Handler h) {
		H = h;
		mActiveId = activeId;
		mContext = context;
	}

	@Override
	public void run() {
		ActionService service = ActionService.getService();
		String ret  = service.getActionRule(mContext, mActiveId);
		// The reply is logged as received, even when null.
		Console.e(TAG, ret);
		
		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {
					String result_code = response.getString("result-code");
					if (result_code != null && "0".equals(result_code)) {
						ActionRule a = ActionRule.json2ActionRule(response);
						if (a != null) {
							Message msg = new Message();
							msg.what = 100;
							msg.obj = a;
							H.sendMessage(msg);
						}
					}
				}
			} catch (JSONException e) {
				H.sendEmptyMessage(12);
			}
		}
	}

}
