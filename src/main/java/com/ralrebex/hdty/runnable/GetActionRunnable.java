/*
 * Fetches an activity's status through ActionService.getActionStatus, passing the id with four
 * empty strings. It sends exactly one message: 100 with the parsed Action when the result code is
 * "0" and json2Action returns non-null, otherwise 101.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.model.Action;
import com.ralrebex.hdty.service.ActionService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取活动状态 服务器获取
 */
public class GetActionRunnable implements Runnable {

	private static final String TAG = "GetActionRunnable";

	private Handler H;

	private String mActiveId;

	private Context mContext;

	public GetActionRunnable(Context context, String activeId, Handler h) {
		H = h;
		mActiveId = activeId;
		mContext = context;
	}

	@Override
	public void run() {
		ActionService service = ActionService.getService();
		String ret  = service.getActionStatus(mContext, mActiveId, "", "", "", "");

		// 成功取得活动后置为 true
		boolean bError = false;
		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {
					String result_code = response.getString("result-code");
					if (result_code != null && "0".equals(result_code)) {
						Action a = Action.json2Action(response);
						if (a != null) {
							bError = true;
							Message msg = new Message();
							msg.what = 100;
							msg.obj = a;
							H.sendMessage(msg);
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		
		// Parse errors are swallowed by the empty catch above, so they, a null reply and any
		// non-"0" code all end here as 101.
		if(!bError) {
			H.sendEmptyMessage(101);	
		}
	}

}
