/*
 * Deletes one notice by id on the server, passing the caller's isAccept value along. It reports to
 * the handler with 326 on result-code "0" or 327 on any failure. Only the outcome code goes back;
 * the notice id stays in this object.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.SysMsgService;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 根据id删除一条消息
 */
public class DeleteMessageRunnable implements Runnable {

	private static final String TAG = "DeleteMessageRunnable";
	private String mNoticeId;
	private String mIsAccept;

	private Context mContext;

	private Handler mHandler;

	public DeleteMessageRunnable(Context context, Handler handler, String noticeId, String isAccept) {
		mNoticeId = noticeId;
		mHandler = handler;
		mContext = context;
		mIsAccept = isAccept;
	}

	@Override
	public void run() {

		SysMsgService service = SysMsgService.getService();
		String ret = null;
		try {
			// Both values are forwarded as given, with no check for null or empty strings.
			ret = service.deleteMessage(mContext, mNoticeId, mIsAccept);
		} catch (Exception e) {
			Console.printStackTrace(e);
			mHandler.sendEmptyMessage(327);
			return;
		}

		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				// A missing Response or result-code key throws JSONException and is reported as
				// 327.
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						mHandler.sendEmptyMessage(326);
					} else {
						mHandler.sendEmptyMessage(327);
					}
				} else {
					mHandler.sendEmptyMessage(327);
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
				mHandler.sendEmptyMessage(327);
			}
		} else {
			mHandler.sendEmptyMessage(327);
		}
	}
}
