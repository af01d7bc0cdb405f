/*
 * Asks the server to create a chat room for a TV column with the given content and reports the
 * outcome to CreateChatRoomActivity's handler: 228 when the response's result-code is "0", 229
 * otherwise. run dispatches on fromLocal, and loadLocal does nothing, so only the server path
 * sends a message.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.CreateChatRoomActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.ChatMsgService;

import org.json.JSONObject;

/**
 * 创建房间
 * 
 */
public class CreateChatRoomRunnable implements BaseRunnable {

	private final static String TAG = CreateChatRoomRunnable.class.getName();

	private CreateChatRoomActivity activity;
	private boolean fromLocal;
	private String content;
	private String tvColumnID;

	public CreateChatRoomRunnable(CreateChatRoomActivity activity, String tvColumnID, String content, boolean fromLocal) {
		this.fromLocal = fromLocal;
		this.activity = activity;
		this.tvColumnID = tvColumnID;
		this.content = content;
	}

	public void run() {
		if (fromLocal) {
			loadLocal();
		} else {
			loadServer();
		}
	}

	@Override
	public void loadLocal() {
	}

	@Override
	public void loadServer() {
		ChatMsgService service = ChatMsgService.getService();
		String ret = null;
		// An exception from the service is swallowed here; ret then stays null and the null branch
		// further down reports 229.
		try {
			ret = service.createChatRoom(activity, tvColumnID, content);
		} catch (Exception e) {
		}
		if (ret != null) {
			Console.dAll(TAG, ret);
			// Parse errors of any kind, not only JSONException, are caught below and reported as
			// 229, including a missing Response or result-code key.
			try {
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject response = jsonObject.getJSONObject("Response");
				if (response != null) {
					String returnCode = response.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						Message msg = new Message();
						msg.what = 228;
						((CreateChatRoomActivity) activity).handler.sendMessage(msg);
					} else {
						((CreateChatRoomActivity) activity).handler.sendEmptyMessage(229);
					}
				} else {
					((CreateChatRoomActivity) activity).handler.sendEmptyMessage(229);
				}
			} catch (Exception e) {
				((CreateChatRoomActivity) activity).handler.sendEmptyMessage(229);
			}
		} else {
			((CreateChatRoomActivity) activity).handler.sendEmptyMessage(229);
		}
	}

	@Override
	public void save() {
	}
}
