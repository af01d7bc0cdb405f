/*
 * Fetches a user's account data with an HTTP GET to URLHelper.HOST_USER and hands the result to
 * the given Handler. loadServer builds the Action=user, cmd=get and target_user_id parameters, has
 * URLHelper.getParamsString turn them into the query string, then parses the reply. Result code
 * "0" posts 11 with the Account built by Account.json2Account. A thrown request, a null reply, bad
 * JSON or another code posts 12.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户账户信息 服务器获取
 */
public class GetAccountRunnable implements BaseRunnable {

	private Context mContext;

	private Handler mHandler;
	
	private String target_user_id;

	/**
	 * target_user_id is passed to the request parameter as given; this class does no checks on it.
	 */
	public GetAccountRunnable(Context context, Handler handler, String target_user_id) {
		mContext = context;
		mHandler = handler;
		this.target_user_id = target_user_id;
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
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter action = new Parameter();
		action.setName("Action");
		action.setValue("user");
		parameters.add(action);

		Parameter cmd = new Parameter();
		cmd.setName("cmd");
		cmd.setValue("get");
		parameters.add(cmd);
		// 目标用户ID
		Parameter pTargetUserId = new Parameter();
		pTargetUserId.setName("target_user_id");
		pTargetUserId.setValue(target_user_id);
		parameters.add(pTargetUserId);
		
		String paramsString = URLHelper.getParamsString(mContext, parameters,
				true);

		HttpClient httpClient = new HttpClient();
		String account_ret = null;
		try {
			account_ret = httpClient.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			// Failure is reported here, and the null branch below is not reached.
			mHandler.sendEmptyMessage(12);
			return;
		}
		if (account_ret != null) {

			try {
				JSONObject jsonObject = new JSONObject(account_ret);
				// A missing "Response" or "result-code" throws JSONException and is reported as 12
				// by the catch below.
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {

					String result_code = response.getString("result-code");
					if (result_code != null && "0".equals(result_code)) {
						Account mAccount = Account.json2Account(response);
						// If json2Account returns null, neither 11 nor 12 is sent, so the handler
						// hears nothing for that request.
						if (mAccount != null) {
							Message msg = new Message();
							msg.what = 11;
							msg.obj = mAccount;
							mHandler.sendMessage(msg);
						}

					} else {
						mHandler.sendEmptyMessage(12);
					}

				} else {
					mHandler.sendEmptyMessage(12);
				}
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(12);
			}
		} else {
			mHandler.sendEmptyMessage(12);
		}

	}

	@Override
	public void save() {

	}

}
