/*
 * Downloads type lists from UserService and stores the match and video type strings in preferences
 * under "match_type" and "video_type". Nothing is reported back to any handler, and failures are
 * only logged.
 */
package com.ralrebex.hdty.runnable;

import android.content.Context;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.LetvTypeList;
import com.ralrebex.hdty.service.UserService;
import com.ralrebex.hdty.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLetvTypeRunnable implements Runnable {

	private Context mContext;

	public GetLetvTypeRunnable(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		UserService service = UserService.getService();
		String ret = null;
		try {
			ret = service.getLetvTypeList(mContext);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		if (ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject rson = jsonObject.getJSONObject("Response");
				if (rson != null) {
					String returnCode = rson.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						// The whole top-level JSON object, not the "Response" object, is passed to
						// saveLetvTypeList.
						LetvTypeList letvTypeList = LetvTypeList.saveLetvTypeList(jsonObject);
						if (letvTypeList != null) {
							saveDate(letvTypeList);
						}
					}
				}

			} catch (JSONException e) {
				Console.printStackTrace(e);
			}
		}

	}

	/**
	 * Writes the two strings from the parsed list through PreferenceUtil, one put per key.
	 */
	private void saveDate(LetvTypeList letvTypeList) {
		PreferenceUtil.getInstance(mContext).putString("match_type", letvTypeList.matchType);
		PreferenceUtil.getInstance(mContext).putString("video_type", letvTypeList.videoType);

	}
}
