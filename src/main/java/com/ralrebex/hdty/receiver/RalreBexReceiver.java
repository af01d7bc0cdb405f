/*
 * Schedules AlarmService to start 15 seconds after the device finishes booting, using
 * AlarmManager, when the broadcast is boot-completed and the stored notify preference is on.
 */
package com.ralrebex.hdty.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.service.AlarmService;
import com.ralrebex.hdty.util.PreferenceUtil;

public class RalreBexReceiver extends BroadcastReceiver{
	private static final String TAG = "RalreBexReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Console.d(TAG, "action ----------- " + action );
		// Off-app notices are armed only while the user keeps them on (Settings, key_notify_check).
		if (null != action && Intent.ACTION_BOOT_COMPLETED.equals(action)
				&& PreferenceUtil.getInstance(context).getBoolean("key_notify_check", true)) {
			Toast.makeText(context, "", Toast.LENGTH_LONG);
			Console.d(TAG, "15秒后开启酷云站外消息");
			// Request code 0 with the same explicit service intent yields the same PendingIntent
			// each boot, and FLAG_IMMUTABLE stops the holder from filling in or changing its
			// intent.
			PendingIntent mAlarmSender = PendingIntent.getService(context, 0, new Intent(context,AlarmService.class), PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP counts in wall-clock milliseconds and wakes the device: 15*1000 = 15000
			// ms from now.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+15*1000, mAlarmSender);
		}
	}
}
