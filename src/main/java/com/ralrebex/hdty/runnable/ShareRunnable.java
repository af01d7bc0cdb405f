/*
 * Shares one text, and optionally an image, to each requested weibo type in turn, sending one
 * handler message per type in the order of the list. Each share builds its own query and uses a
 * fresh HttpClient: a GET when no bitmap is given, otherwise a multipart POST carrying the JPEG.
 */
package com.ralrebex.hdty.runnable;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts a text (with an optional image) to each bound weibo of the given types (1 Sina, 2 Tencent):
 * Action=userWeibo, cmd=share. The handler gets 11 on success, 12 (obj the type) on failure and
 * 9999 (obj the type) when the weibo authorisation has expired (is_out "1").
 */
public class ShareRunnable implements BaseRunnable {

	private static final String TAG = ShareRunnable.class.getName();

	private Activity mActivity;
	private String mText;
	private ArrayList<Integer> mTypes;
	private String mImageUrl;
	private Bitmap mBitmap;
	private String mHasImg;
	private Handler mHandler;

	public ShareRunnable(Activity activity, String text, ArrayList<Integer> types, String imageUrl, Bitmap bitmap,
			String hasImg, Handler handler) {
		mActivity = activity;
		mText = text;
		mTypes = types;
		mImageUrl = imageUrl;
		mBitmap = bitmap;
		mHasImg = hasImg;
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
		// Every type gets exactly one message even when an earlier one failed; an empty list sends
		// none.
		for (Integer type : mTypes) {
			Message msg = mHandler.obtainMessage();
			// The message starts as the failure case with the type as obj, so an exception or a
			// null reply leaves it at 12; success keeps the same obj.
			msg.what = 12;
			msg.obj = String.valueOf(type);
			try {
				String ret = share(type);
				Console.d(TAG, "share " + type + " -> " + ret);
				if (ret != null) {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					// is_out is only read when result-code is not "0".
					if ("0".equals(response.optString("result-code"))) {
						msg.what = 11;
					} else if ("1".equals(response.optString("is_out"))) {
						// 微博授权已过期
						msg.what = 9999;
					}
				}
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
			mHandler.sendMessage(msg);
		}
	}

	private String share(int type) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		addParam(params, "Action", "userWeibo");
		addParam(params, "cmd", "share");
		addParam(params, "weibo_type", String.valueOf(type));
		addParam(params, "content", mText);
		// A null image URL is sent as an empty value; has_img is passed through unchanged.
		addParam(params, "img_url", mImageUrl == null ? "" : mImageUrl);
		addParam(params, "has_img", mHasImg);
		String query = URLHelper.getParamsString(mActivity, params, true);
		HttpClient client = new HttpClient();
		if (mBitmap == null) {
			return client.httpGet(URLHelper.HOST_USER_WEIBO, query);
		}
		// With an image the same query goes on the URL and the picture as the multipart field img.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap is encoded as JPEG at quality 100 into memory, then sent as the bytes of the
		// field img.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("user_id", URLHelper.USER_ID);
		fields.put("copyRightId", URLHelper.COPYRIGHT_ID);
		// Drops the last character of HOST_USER_WEIBO, then appends "?" and the same query the GET
		// would use.
		String url = URLHelper.HOST_USER_WEIBO.substring(0, URLHelper.HOST_USER_WEIBO.length() - 1) + "?" + query;
		return client.requestPost(url, fields, baos.toByteArray(), "img");
	}

	/**
	 * Builds a Parameter through its setters and appends it, so the query keeps the order of the
	 * calls.
	 */
	private static void addParam(List<Parameter> params, String name, String value) {
		Parameter param = new Parameter();
		param.setName(name);
		param.setValue(value);
		params.add(param);
	}

	@Override
	public void save() {

	}

}
