/*
 * Deletes one notice by id on the server and reports to the handler with an empty message. It
 * sends 342 when result-code is "0" and 343 for a service exception, a null reply, another code or
 * a JSON error.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;
import android.os.Handler;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.SysMsgService;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMsgRunnable implements Runnable{
	
	private Context mContext;
	private String mNoticeId;
	
	private Handler mHandler;

	public DeleteMsgRunnable(Context context, Handler handler,String noticeId) {
		mNoticeId=noticeId;
		mHandler = handler;
		mContext = context;
	}

	@Override
	public void run() {

		SysMsgService service = SysMsgService.getService();
		String ret = null;
		try {
			// Unlike DeleteMessageRunnable, the third argument of deleteMessage is fixed to an
			// empty string rather than taken from the caller.
			ret = service.deleteMessage(mContext, mNoticeId, "");
		} catch (Exception e) {
			Console.printStackTrace(e);
			mHandler.sendEmptyMessage(343);
			return;
		}

		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject response = jsonObject.getJSONObject("Response");
				// The parsed Response and then its result-code are logged, so the server's answer
				// can be traced before the handler is told.
				Console.d("DeleteMsgRunnable", "response is "+response);
				if (response != null) {
					String returnCode = response.getString("result-code");
					Console.d("DeleteMsgRunnable", "returnCode is "+returnCode);
					if (returnCode != null && "0".equals(returnCode)) {
						mHandler.sendEmptyMessage(342);
					} else {
						mHandler.sendEmptyMessage(343);
					}
				} else {
					mHandler.sendEmptyMessage(343);
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
				mHandler.sendEmptyMessage(343);
			}
		} else {
			mHandler.sendEmptyMessage(343);
		}
	}
}
