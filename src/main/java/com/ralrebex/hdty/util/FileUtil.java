package com.ralrebex.hdty.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.hdty.activity.TabActivity;
import com.ralrebex.hdty.debug.Console;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The app's folders on the SD card, the update download and its installer. */
public class FileUtil {
	private static final String TAG = "FileUtil";

	public static File getRootPath() {
		return new File(Environment.getExternalStorageDirectory(), "SportsGo");
	}

	public static File getCachePath() {
		return new File(Environment.getExternalStorageDirectory(), "SportsGo/.cache");
	}

	public static File getSavePath() {
		return new File(Environment.getExternalStorageDirectory(), "SportsGo/save");
	}

	/** Creates SportsGo, its .cache and save folders; tells the tab screen (msg 9) when it can't. */
	public static void createRalreBexTVFolder(Context context) {
		File[] dirs = { getRootPath(), getCachePath(), getSavePath() };
		for (File dir : dirs) {
			if (!dir.isDirectory() && !dir.mkdirs()) {
				Console.e(TAG, "cannot create " + dir);
				// The tab screen's eventHandler shows "请安装SDCARD" on 9.
				if (context instanceof TabActivity) {
					((TabActivity) context).eventHandler.sendEmptyMessage(9);
				}
				return;
			}
		}
	}

	/** Opens the package installer on the downloaded APK. */
	public static void openFile(File file, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * Downloads the update into the save folder: msg 38 (arg1 total size), 36 (arg1 bytes so far),
	 * 39 (the File in "intent_name_download_file"), 37 on failure.
	 */
	public static void downloadInstall(String url, Handler handler) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			handler.sendEmptyMessage(37);
			return;
		}
		handler.sendMessage(handler.obtainMessage(38, conn.getContentLength(), 0));
		File dir = getSavePath();
		dir.mkdirs();
		String name = url.substring(url.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		if (q >= 0) name = name.substring(0, q);
		if (name.length() == 0) name = "update.apk";
		File file = new File(dir, name);
		InputStream in = conn.getInputStream();
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (Exception e) {
			in.close();
			conn.disconnect();
			throw e;
		}
		try {
			byte[] buf = new byte[8192];
			int n, done = 0;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				handler.sendMessage(handler.obtainMessage(36, done, 0));
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		Message msg = handler.obtainMessage(39);
		Bundle bundle = new Bundle();
		bundle.putSerializable("intent_name_download_file", file);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
