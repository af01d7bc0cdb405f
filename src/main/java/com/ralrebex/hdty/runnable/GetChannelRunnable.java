/*
 * Loads the resource list of one channel with an HTTP POST to URLHelper.HOST_CHANNEL for
 * TagInfoActivity. loadServer builds the request parameters and turns them into a string through
 * URLHelper.getParamsString. It then records any "signflag" parameter through LogRecord and posts
 * the request. Result code "0" posts 11 with ContentChannels on the activity's handler. A thrown
 * request, a null reply, bad JSON or another code posts 12.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.TagInfoActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ContentChannels;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.LogRecord;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取频道内容 服务器获取
 */
public class GetChannelRunnable implements BaseRunnable {

	private static final String TAG = "GetChannelRunnable";

	private TagInfoActivity activity;

	private String channelId;
	private String timeStamp;
	private String page;

	public GetChannelRunnable(TagInfoActivity activity, String channelId,
			String timeStamp, String page) {
		this.activity = activity;
		this.channelId = channelId;
		this.timeStamp = timeStamp;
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
		List<Parameter> parameters = new ArrayList<Parameter>();
		Parameter action = new Parameter();
		action.setName("Action");
		action.setValue("resourcelist");
		parameters.add(action);

		Parameter channel_id = new Parameter();
		channel_id.setName("channel_id");
		channel_id.setValue(channelId);
		parameters.add(channel_id);
		
		Parameter pFromTV = new Parameter();
		pFromTV.setName("from_tv");
		pFromTV.setValue("1");
		parameters.add(pFromTV);
		
		// last_time and page are added only when non-null. For example, timeStamp null and page
		// "2" gives Action, channel_id, from_tv and page.
		if(timeStamp != null) {
			Parameter pTime = new Parameter();
			pTime.setName("last_time");
			pTime.setValue(timeStamp);
			Console.print("timestamp:" + timeStamp);
			parameters.add(pTime);
		}
		
		if(page != null) {
			Parameter pPage = new Parameter();
			pPage.setName("page");
			pPage.setValue(page);
			parameters.add(pPage);
		}
		String paramsString = URLHelper.getParamsString(activity, parameters,
				true);
		
		// 记录签名参数
		int size = parameters.size();
		for(int i = 0; i < size; i++) {
			Parameter parameter = parameters.get(i);
			String name = parameter.getName();
			if("signflag".equals(name)) {
				String value = parameter.getValue();
				// Each matching entry's value is handed on, so a duplicate "signflag" would be
				// logged more than once.
				LogRecord.getInstance(activity).setLogContent(activity, value);
			}
		}
		
		HttpClient httpClient = new HttpClient();
		String appInfo_ret = null;
		try {
			appInfo_ret = httpClient.httpPost(URLHelper.HOST_CHANNEL,
					paramsString);
			Console.e(TAG, appInfo_ret);
		} catch (Exception e) {
			// appInfo_ret stays null after this, so return here once 12 is sent.
			activity.handler.sendEmptyMessage(12);
			return;
		}
		if (appInfo_ret != null) {
			try {
				JSONObject jsonObject = new JSONObject(appInfo_ret);
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {
					String result_code = response.getString("result-code");
					if (result_code != null && "0".equals(result_code)) {
						ContentChannels chanels = ContentChannels
								.json2ContentChannels(activity, response);
						// A null ContentChannels posts nothing, so the activity gets neither 11
						// nor 12.
						if (chanels != null) {
							Message msg = new Message();
							msg.what = 11;
							msg.obj = chanels;
							activity.handler.sendMessage(msg);
						}
					} else {
						activity.handler.sendEmptyMessage(12);
					}
				} else {
					activity.handler
							.sendEmptyMessage(12);
				}
			} catch (JSONException e) {
				activity.handler.sendEmptyMessage(12);
			}
		} else {
			activity.handler.sendEmptyMessage(12);
		}

	}

	@Override
	public void save() {

	}

}
