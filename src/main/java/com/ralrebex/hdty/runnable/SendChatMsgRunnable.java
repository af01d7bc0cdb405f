package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.activity.ChatsActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ChatMsg;
import com.ralrebex.hdty.service.ChatMsgService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one message (text "1" or tool "2") to a room, or to a friend in a private chat. Reports 21
 * on success (the screen reloads), 213 when the score is too low for a tool, 215 when the room is
 * closed, and 45 with the message for any other failure.
 */
public class SendChatMsgRunnable implements BaseRunnable {
	private static final String TAG = SendChatMsgRunnable.class.getName();
	private ChatsActivity activity;
	private ChatMsg msg;
	private String roomId;
	private boolean fromLocal;
	private boolean isMultiple;

	public SendChatMsgRunnable(ChatsActivity activity, ChatMsg msg, String roomId, boolean fromLocal, boolean isMultiple) {
		this.activity = activity;
		this.msg = msg;
		this.roomId = roomId;
		this.fromLocal = fromLocal;
		this.isMultiple = isMultiple;
	}

	@Override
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
		String returnCode = null;
		try {
			String ret = isMultiple ? service.sendChatMsg(activity, msg, roomId)
					: service.sendContent(activity, msg, roomId);
			if (ret != null) {
				Console.d(TAG, ret);
				returnCode = new JSONObject(ret).getJSONObject("Response").getString("result-code");
			}
		} catch (JSONException e) {
			Console.printStackTrace(e);
		} catch (Exception e) {
			Console.printStackTrace(e);
		}
		Message message = Message.obtain();
		if ("0".equals(returnCode)) {
			message.what = 21;
		} else if ("4113".equals(returnCode)) {
			// The polling paused for the send starts again; only 11, 12 and 45 clear the pause.
			activity.pauseDaemonMsgThread = false;
			message.what = 213;
		} else if ("3150".equals(returnCode)) {
			activity.pauseDaemonMsgThread = false;
			message.what = 215;
		} else {
			message.what = 45;
			message.obj = msg;
		}
		activity.handler.sendMessage(message);
	}

	@Override
	public void save() {
	}
}
