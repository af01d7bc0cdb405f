/*
 * Loads chat messages for one room and hands them to the ChatsActivity handler, either from the
 * local database or from ChatMsgService. In daemon mode, run loops: it loads once per
 * sysMsgIntervalTime milliseconds unless the activity's pauseDaemonMsgThread flag is set. It skips
 * a server load while the activity reports another loading thread running, and the loop ends once
 * the thread is interrupted. The up flag picks the server call. "1" reads from lastTimeForMsg. "0"
 * reads from lastStartTimeForMsg for official rooms and falls back to the local store otherwise.
 * Parsed ChatMsgs go out as message 11.
 */
package com.ralrebex.hdty.runnable;

import android.os.Message;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.activity.ChatsActivity;
import com.ralrebex.hdty.db.DBHelper;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.ChatMsgs;
import com.ralrebex.hdty.service.ChatMsgService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 载入聊天消息
 */
public class GetChatMsgsRunnable implements BaseRunnable {
	private static final String TAG = GetChatMsgsRunnable.class.getName();
	private ChatsActivity activity;
	private boolean fromLocal;
	private String roomId;
	private String tvColumnId;
	private boolean isDaemon;
	private String up;
	/**
	 * Pause between daemon polls in milliseconds, passed straight to Thread.sleep.
	 */
	private long sysMsgIntervalTime;
	/**
	 * Selects getChatMsgs, which also sends mActiveId and tvColumnId, over getContent when loading
	 * from the server.
	 */
	private boolean isOfficial = false;

	public GetChatMsgsRunnable(long sysMsgIntervalTime,
			ChatsActivity activity, String roomId, String tvColumnId,
			String up, boolean isDaemon, boolean fromLocal, boolean isOfficial) {
		this.fromLocal = fromLocal;
		this.sysMsgIntervalTime = sysMsgIntervalTime;
		this.activity = activity;
		this.roomId = roomId;
		this.tvColumnId = tvColumnId;
		this.isDaemon = isDaemon;
		this.up = up;
		this.isOfficial = isOfficial;
		Console.d(TAG, "roomId = " + roomId);
	}

	@Override
	public void run() {
		if (isDaemon) {
			do {
				if (!activity.pauseDaemonMsgThread) {
					Console.d("ChatsActivity", "daemon thread, running");
					if (fromLocal) {
						loadLocal();
					} else {
						// While the activity reports a loading thread running, this pass makes no
						// server request and only sleeps.
						if (!activity.isLoadChatMsgsThreadRunning()) {
							loadServer();
						}
					}
				}
				try {
					Console.d("ChatsActivity", "daemon thread, sleeping");
					Thread.currentThread();
					Thread.sleep(sysMsgIntervalTime);
				} catch (InterruptedException e) {
					// Thread.sleep clears the interrupt flag when it throws, so setting it again
					// here lets the loop condition see it and stop polling.
					Thread.currentThread().interrupt();
					Console.e(TAG, "需要重新启动聊天室中的消息轮询");
				}
			} while (!Thread.interrupted());
		} else {
			if (fromLocal) {
				loadLocal();
			} else {
				loadServer();
			}
		}
	}

	/**
	 * 读取本地数据
	 */
	public void loadLocal() {
		DBHelper dbHelper = new DBHelper(activity);
		String userid = ((RalreBexApplication) activity.getApplication()).account.userId;
		ChatMsgs chatMsgs = dbHelper.getChatMsgFromLocal(userid, roomId,
				activity.lastStartTimeForMsg.substring(0, 19));
		Message message = Message.obtain();
		message.what = 11;
		message.obj = chatMsgs;
		((ChatsActivity) activity).handler.sendMessage(message);
	}

	/**
	 * 从API获取数据
	 */
	public void loadServer() {
		ChatMsgService service = ChatMsgService.getService();
		String ret = null;
		try {
			// With up neither "1" nor "0", no service call is made, ret stays null and only
			// message 40 is sent at the end.
			if (up != null && "1".equals(up)) {
				if (isOfficial) {
					ret = service.getChatMsgs(activity, roomId,
							activity.mActiveId, tvColumnId, activity.lastTimeForMsg, up);
				} else {
					ret = service.getContent(activity, roomId, activity.lastTimeForMsg, up);
				}
				
			} else if ("0".equals(up)) {
				if (isOfficial) {
					ret = service.getChatMsgs(activity, roomId,
							activity.mActiveId, tvColumnId, activity.lastStartTimeForMsg, up);
				} else {
					// A non-official room asked for up "0" is served from the database, and the
					// return keeps message 40 from also being sent.
					loadLocal();
					return;
				}
			}
		} catch (Exception e) {
			// The failure message carries up in obj. Since ret stays null, execution continues and
			// message 40 is sent after it as well.
			Message message = new Message();
			message.what = 12;
			message.obj = up;
			((ChatsActivity) activity).handler.sendMessage(message);
		}
		if (ret != null) {
			Console.dAll(TAG, ret);
			try {
				JSONObject jsonObject = new JSONObject(ret);
				JSONObject rson = jsonObject.getJSONObject("Response");
				if (rson != null) {
					String returnCode = rson.getString("result-code");
					if (returnCode != null && "0".equals(returnCode)) {
						ChatMsgs c = ChatMsgs.json2Msgs(rson, up);
						c.isFromDaemon = isDaemon;
						c.up = up;
						if (c != null) {
							Message message = new Message();
							message.what = 11;
							message.obj = c;
							((ChatsActivity) activity).handler
									.sendMessage(message);
							// This return is what keeps message 40 from following a successful
							// delivery.
							return;
						}
					} else if (returnCode != null && "3150".equals(returnCode)) {
						Message msg = new Message();
						msg.what = 215;
						((ChatsActivity) activity).handler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
			}
		}
		((ChatsActivity) activity).handler
				.sendEmptyMessage(40);
	}

	@Override
	public void save() {
	}

}
