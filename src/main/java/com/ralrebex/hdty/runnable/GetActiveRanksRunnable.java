/*
 * Fetches the active-user ranking through UserService.getActiveRanks and posts it to the Handler.
 * Result code "0" posts 26 with an ActiveRanks obj. Each failure path (a thrown call, a null
 * reply, bad JSON or another code) posts 12 with arg1 set to RANK_TYPE. If json2ActiveRanks
 * returns null, nothing is posted.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ActiveRanks;
import com.ralrebex.hdty.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取活跃排行 服务器获取
 */
public class GetActiveRanksRunnable implements BaseRunnable {

	private static final String TAG = "GetActiveRanksRunnable";

	/**
	 * Sent as arg1 on each 12 message, so the handler sees arg1 == 2 for failures from this class.
	 * The success message 26 leaves arg1 at 0.
	 */
	private static final int RANK_TYPE = 2;

	private Context mContext;

	private Handler mHandler;

	public GetActiveRanksRunnable(Context context, Handler handler) {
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
		UserService uService = UserService.getService();
		String ret = null;
		try {
			ret = uService.getActiveRanks(mContext);
			Console.i(TAG, ret);
		} catch (Exception e) {
			// Returning here keeps the null check below from sending a second 12.
			Message messageError = Message.obtain();
			messageError.what = 12;
			messageError.arg1 = RANK_TYPE;
			mHandler.sendMessage(messageError);
			return;
		}
		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				// getJSONObject throws when "Response" is missing, which lands in the catch and
				// sends the same 12.
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {
					String result_code = response.getString("result-code");
					if (result_code != null && "0".equals(result_code)) {
						ActiveRanks activeRanks = ActiveRanks
								.json2ActiveRanks(response);
						if (activeRanks != null) {
							Message message = Message.obtain();
							message.what = 26;
							message.obj = activeRanks;
							mHandler.sendMessage(message);
						}

					} else {
						Message messageError = Message.obtain();
						messageError.what = 12;
						messageError.arg1 = RANK_TYPE;
						mHandler.sendMessage(messageError);
					}

				} else {
					Message messageError = Message.obtain();
					messageError.what = 12;
					messageError.arg1 = RANK_TYPE;
					mHandler.sendMessage(messageError);
				}
			} catch (JSONException e) {
				Message messageError = Message.obtain();
				messageError.what = 12;
				messageError.arg1 = RANK_TYPE;
				mHandler.sendMessage(messageError);
			}
		} else {
			Message messageError = Message.obtain();
			messageError.what = 12;
			messageError.arg1 = RANK_TYPE;
			mHandler.sendMessage(messageError);
		}

	}

	@Override
	public void save() {

	}

}
