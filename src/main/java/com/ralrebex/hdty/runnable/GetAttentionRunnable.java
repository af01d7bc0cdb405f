/*
 * Loads one page of the user's followed items through UserService.getUserAttention and reports to
 * PersonalCenterActivity's handler field. Result code "0" posts 24 with the Attentions built by
 * json2Attentions. A thrown call, a non-"0" code, bad JSON or a null reply posts 12, always with
 * arg1 0. A null Attentions posts nothing.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.PersonalCenterActivity;
import com.ralrebex.hdty.model.Attentions;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取关注内容 服务器获取
 */
public class GetAttentionRunnable implements BaseRunnable {

	private PersonalCenterActivity activity;
	private int page;

	public GetAttentionRunnable(PersonalCenterActivity activity, int page) {
		this.activity = activity;
		// page is forwarded to getUserAttention unchanged.
		this.page = page;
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
		UserService uService = UserService.getService();
		String ret = null;
		try {
			ret = uService.getUserAttention(activity, page);
		} catch (Exception e) {
			Message msg = new Message();
			// The failure is reported here only; the null branch below is not reached.
			msg.what = 12;
			msg.arg1 = 0;
			activity.handler.sendMessage(msg);
			return;
		}
		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				// A missing "Response" or "result-code" throws JSONException and ends in the
				// catch.
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {
					// 请求成功
					String result_code = response.getString("result-code");
					if (result_code != null && "0".equals(result_code)) {
						Attentions attentions = Attentions
								.json2Attentions(activity, response);
						if (attentions != null) {
							Message msg = new Message();
							msg.what = 24;
							msg.obj = attentions;
							activity.handler.sendMessage(msg);
						}

					} else {
						Message msg = new Message();
						msg.what = 12;
						msg.arg1 = 0;
						activity.handler.sendMessage(msg);
					}

				} else {
					Message msg = new Message();
					msg.what = 12;
					msg.arg1 = 0;
					activity.handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				Message msg = new Message();
				msg.what = 12;
				msg.arg1 = 0;
				activity.handler.sendMessage(msg);
			}
		} else {
			// sendEmptyMessage also leaves arg1 at 0, so the handler cannot tell this case from
			// the other 12 messages.
			activity.handler.sendEmptyMessage(12);
		}

	}

	@Override
	public void save() {

	}

}
