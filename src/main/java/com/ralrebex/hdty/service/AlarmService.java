/*
 * Runs one poll of off-site notices per start. onCreate starts a worker thread that fetches and
 * parses the notices through reqMsg, then posts messages to an IncomingHandler created on the
 * service's main thread. The handler shows a notification for the first message. On MSG_EXIT it
 * re-arms an AlarmManager alarm that starts this service again after noticeTime seconds, then
 * stops the service. noticeTime is shared: the worker overwrites it with the server's interval
 * before the handler reads it when scheduling.
 */
package com.ralrebex.hdty.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.activity.TabActivity;
import com.ralrebex.hdty.activity.WebViewActivity;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.model.SysMessage;
import com.ralrebex.hdty.model.SysOutMessage;
import com.ralrebex.hdty.model.SysOutMessages;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.util.URLHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站外服务，用于定时获取服务器上的消息
 */
public class AlarmService extends Service {

	private static final String TAG = "AlarmService";

	public static final int MSG_SHOW_NOTIFICATION = 100;
	public static final int MSG_EXIT = 101;
	private static final String NOTICE_CHANNEL = "notices";

	/**
	 * Kept so that the exit step can interrupt the worker if it is still running.
	 */
	private Thread th;

	private NotificationManager mNM;
	/**
	 * Interval in seconds until the next poll; it stays 600 when the server gives no usable reply.
	 */
	private long noticeTime = 600;
	private IncomingHandler handler;

	/**
	 * Bound clients get this Messenger's binder, so their messages reach the same handler.
	 */
	Messenger mMessenger;

	@Override
	public void onCreate() {
		Console.d(TAG, "站外服务->onCreate()");
		handler = new IncomingHandler();
		mMessenger = new Messenger(handler);
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Console.e(TAG, "AlarmService on create.");

		// Polling runs off the main thread because reqMsg makes the network request.
		th = new Thread(new SysMsgRunnable());
		th.start();
	}

	class SysMsgRunnable implements Runnable {
		public void run() {
			Console.d(TAG, "站外服务->启动线程");
			try {
				DataHolder dh = reqMsg();
				if (dh != null) {
					noticeTime = dh.msgs.noticeTime;
					Console.d(TAG, "服务器返回的时间间隔 " + noticeTime + "秒");

					// Notices are posted only when the list is non-empty; MSG_SHOW_NOTIFICATION is
					// queued before MSG_EXIT on the same handler, so the notice is shown before
					// the service quits.
					if (dh.msgs.messageList.size() > 0) {
						Message msg = new Message();
						msg.what = MSG_SHOW_NOTIFICATION;
						msg.obj = dh;
						handler.sendMessage(msg);
					} else {
						Console.d(TAG, "无数据");
					}
				} else {
					Console.d(TAG, "无数据");
				}

				Console.d(TAG, "站外服务->退出线程->发送关闭服务指令");
			} catch (Exception e) {
				Console.d(TAG, "关闭线程");
			} finally {
				// Sent in finally so the service always reschedules and stops, even when the work
				// throws or no data came back.
				Message msg = new Message();
				msg.what = MSG_EXIT;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Pairs the parsed notices with the raw response text.
	 */
	class DataHolder {
		public DataHolder(SysOutMessages msgs, String rawData) {
			this.msgs = msgs;
			this.rawData = rawData;
		}

		SysOutMessages msgs;
		String rawData;
	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_NOTIFICATION:
				DataHolder dh = (DataHolder) msg.obj;
				// Only the first message of the list becomes a notification; its act field becomes
				// the SysMessage actionType that showNotification checks.
				if (dh.msgs.messageList.size() > 0) {
					SysOutMessage sysMsg = dh.msgs.messageList.get(0);
					SysMessage sMsg = new SysMessage();
					sMsg.actionId = sysMsg.actionId;
					sMsg.content = sysMsg.content;
					sMsg.actionType = sysMsg.act;
					sMsg.userId = sysMsg.userId;
					sMsg.activity_type = sysMsg.activity_type;
					showNotification(getString(R.string.app_name),
							sysMsg.content, sMsg);
				}
				break;
			case MSG_EXIT:
				if (null != th && th.isAlive()) {
					th.interrupt();
				}
				quit();
				break;
			}
		}

		// Schedules the next run of this service and stops the current one
		private void quit() {
			PendingIntent mAlarmSender = PendingIntent.getService(
					getApplicationContext(), 0, new Intent(
							getApplicationContext(), AlarmService.class), PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Console.d(TAG, "下次启动站外消息的间隔 " + noticeTime + "秒");
			// noticeTime is a long, so the millisecond delay does not overflow int; e.g. 600 ->
			// 600000 ms. Not re-armed once the user has turned the notices off.
			if (PreferenceUtil.getInstance(AlarmService.this).getBoolean("key_notify_check", true)) {
				am.set(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + noticeTime * 1000,
						mAlarmSender);
			}
			Console.d(TAG, "退出站外消息服务");
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	/**
	 * Chooses what a tap opens: actionType 4 opens the score page through getMallIntent, and any
	 * other type, or a missing score path, falls back to TabActivity carrying the message under
	 * "key".
	 */
	private void showNotification(String title, String content, SysMessage sysMsg) {
		Notification notification = new Notification(
				R.drawable.bg_icon_notification, title,
				System.currentTimeMillis());

		Intent i = null;
		if (sysMsg.actionType == 4) {
			i = getMallIntent(sysMsg);
		}
		if (i == null) {
			i = new Intent(this, TabActivity.class);
			i.putExtra("key", sysMsg);
		}

		if (PreferenceUtil.getInstance(this).getBoolean("key_sound_check", true)) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Started from the status bar, outside any task of the app.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code comes from the message's hashCode, and FLAG_CANCEL_CURRENT replaces any
		// earlier pending intent that has the same code.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				sysMsg.hashCode(), i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The first Notification object only carries its timestamp and the sound default into this
		// builder.
		notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.bg_icon_notification).setTicker(title)
				.setWhen(notification.when).setContentTitle(title).setContentText(content)
				.setContentIntent(contentIntent).setDefaults(notification.defaults)
				.setAutoCancel(true).build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 a notice is shown only in a channel.
			mNM.createNotificationChannel(new NotificationChannel(NOTICE_CHANNEL, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(NOTICE_CHANNEL).build();
		}
		// A fixed id is used, so each new notice replaces the previous one in the status bar.
		mNM.notify(R.string.remote_service_started, notification);
	}

	/**
	 * Returns null when there is no reply, when the JSON cannot be parsed or lacks a key, or when
	 * result-code is not "0".
	 */
	private DataHolder reqMsg() {
		String ret = SysMsgService.getService().getOutNotices(this);
		DataHolder msgs = null;
		if (null != ret) {
			Console.d(TAG, "ret " + ret);
			try {
				JSONObject response = new JSONObject(ret)
						.getJSONObject("Response");
				if (null != response) {
					String returnCode = response.getString("result-code");
					if (null != returnCode && "0".equals(returnCode)) {
						msgs = new DataHolder(SysOutMessages
								.json2SysOutMessages(null, response), ret);
					}
				}
			} catch (JSONException e) {
			}
		}
		return msgs;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Console.d(TAG, "关闭站外服务进程");
		// Ends the whole process once the service is destroyed.
		System.exit(0);
	}

	private Intent getMallIntent(SysMessage sm) {
		Intent intent = null;
		String scorePath = PreferenceUtil.getInstance(this).getString(
				"user_score_path", "");
		// Without a stored score path no intent is built, and the caller uses its fallback.
		if (scorePath == null || scorePath.length() <= 0) {
			return intent;
		}
		String paramsString = URLHelper.getUrlParameter(this,
				new ArrayList<Parameter>());
		intent = new Intent(this, WebViewActivity.class);
		// The page URL is the stored path, a question mark and the parameter string, e.g. path "p"
		// and parameters "a=1" give "p?a=1".
		intent.putExtra("intent_url", scorePath + "?" + paramsString);
		Console.e("jxj scorePath", scorePath + "?" + paramsString);
		intent.putExtra("url_from_type", 4);
		intent.putExtra("key", sm);
		return intent;
	}
}
