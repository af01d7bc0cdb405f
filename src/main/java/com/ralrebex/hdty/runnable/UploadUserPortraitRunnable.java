/*
 * Uploads a portrait bitmap as JPEG bytes to the user host and announces the outcome on the
 * default EventBus as the plain String "success" or "failed". run calls sendRequest synchronously
 * and then checks the Response object's result-code. loadLocal, loadServer and save are empty, so
 * the upload happens only through run.
 */
package com.ralrebex.hdty.runnable;

import android.graphics.Bitmap;

import com.ralrebex.hdty.activity.PersonalInformationActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUserPortraitRunnable implements BaseRunnable {

	private static final String TAG = UploadUserPortraitRunnable.class.getName();
	private Bitmap mBitmap;
	/**
	 * Used only as the Context passed to URLHelper.getParamsString, and no activity method is
	 * called on it.
	 */
	private PersonalInformationActivity mActivity;

	public UploadUserPortraitRunnable(Bitmap bitmap, PersonalInformationActivity activity) {
		mBitmap = bitmap;
		mActivity = activity;
	}

	@Override
	public void run() {
		String result = sendRequest();
		// Any outcome other than result-code "0" falls through to the single "failed" post at the
		// end, including a null reply and a JSONException.
		if (result != null) {
			Console.d(TAG, result);
			try {
				JSONObject jo = new JSONObject(result);
				JSONObject resObj = jo.getJSONObject("Response");
				if (resObj != null) {
					String code = resObj.getString("result-code");
					if (code != null && "0".equals(code)) {
						// Subscribers receive a bare String, so they must compare its text to tell
						// success from failure.
						EventBus.getDefault().post("success");
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		EventBus.getDefault().post("failed");
	}

	@Override
	public void loadLocal() {

	}

	@Override
	public void loadServer() {

	}

	@Override
	public void save() {

	}

	private String sendRequest() {
		String result = null;
		List<Parameter> params = new ArrayList<Parameter>();
		// 定义参数
		Parameter param = new Parameter();
		param.setName("Action");
		param.setValue("user");
		params.add(param);
		String url_params = URLHelper.getParamsString(mActivity, params, true);

		// 把bitmap转换成byte数组
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] photobyte = baos.toByteArray();

		// 创建httpClient二、httpClient_requestPost设置
		HttpClient httpClient = new HttpClient();
		String url = URLHelper.HOST_USER;
		// Drops the last character of HOST_USER and appends "?", so the query string from
		// getParamsString follows it directly.
		url = url.substring(0, url.length() - 1);
		url += "?";

		Map<String, String> params_filter = new HashMap<String, String>();
		params_filter.put("user_id", URLHelper.USER_ID);
		params_filter.put("copyRightId", URLHelper.COPYRIGHT_ID);

		String request_url = url + url_params;

		result = httpClient.requestPost(request_url, params_filter, photobyte, "img");
		return result;
	}

}
