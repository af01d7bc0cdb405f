/*
 * Fetches an interaction's template description and downloads and unpacks its zip on disk. The
 * service is a lazily made singleton, and the host override is one static field shared by all
 * callers, so setmActionHostUrl and clearmActionHostUrl change the host of every later getPreload.
 * Both methods catch their errors and report null or false.
 */
package com.ralrebex.hdty.service;

import android.content.Context;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;
import com.ralrebex.hdty.net.HttpClient;
import com.ralrebex.hdty.util.URLHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches the template of an interaction (its description, then its zip of pictures) and unpacks
 * it. Called on worker threads. The host follows the same rule as ActionService: the interaction's
 * own host when one is set, else HOST_ACTIVITY.
 */
public class PreloadService {
	private static final String TAG = "PreloadService";
	/**
	 * Null or empty means the default HOST_ACTIVITY.
	 */
	private static String mActionHostUrl;
	private static PreloadService instance = null;

	private PreloadService() {
	}

	public static synchronized PreloadService getService() {
		if (instance == null) {
			instance = new PreloadService();
		}
		return instance;
	}

	public static void setmActionHostUrl(String url) {
		mActionHostUrl = url;
	}

	public static void clearmActionHostUrl() {
		mActionHostUrl = null;
	}

	/**
	 * The raw reply of Action=activity, cmd=getTemplet for the interaction, or null on failure.
	 */
	public String getPreload(Context context, String activityId) {
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("Action", "activity"));
		params.add(new Parameter("cmd", "getTemplet"));
		params.add(new Parameter("id", activityId));
		String paramsString = URLHelper.getParamsString(context, params, true);
		try {
			return new HttpClient().httpGet(getActionHostUrl(), paramsString);
		} catch (Exception e) {
			Console.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Downloads zipUrl and unpacks it into outDir/templetId/fileName/. True when the zip was read
	 * to its end.
	 */
	public boolean downloadZipFile(String outDir, String templetId, String fileName, String zipUrl) {
		// For outDir "o", templetId "t" and fileName "f" the files land under "o/t/f".
		File dir = new File(outDir + "/" + templetId + "/" + fileName);
		HttpURLConnection conn = null;
		ZipInputStream zip = null;
		try {
			conn = (HttpURLConnection) new URL(zipUrl).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// A non-200 status returns false before any folder is made.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The folder must exist before its canonical path is taken, since every entry is
			// checked against that path.
			dir.mkdirs();
			// The trailing separator keeps a sibling such as "f2" from passing a prefix check
			// meant for "f".
			String root = dir.getCanonicalPath() + File.separator;
			InputStream in = conn.getInputStream();
			zip = new ZipInputStream(in);
			byte[] buf = new byte[8192];
			int count = 0;
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				File out = new File(dir, entry.getName());
				// Directory entries are skipped, and so is any entry whose canonical path resolves
				// outside the target folder; for example "../x" resolves beside it and fails the
				// prefix check.
				if (entry.isDirectory() || !out.getCanonicalPath().startsWith(root)) {
					continue;
				}
				// Parent folders are made per file, so nested entries unpack even when the zip
				// lists no directory entries.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					for (int n; (n = zip.read(buf)) > 0; ) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
				}
				count++;
			}
			Console.d(TAG, "unpacked " + count + " files to " + dir);
			// An empty zip, or one whose entries were all skipped, gives false.
			return count > 0;
		} catch (Exception e) {
			Console.printStackTrace(e);
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String getActionHostUrl() {
		if (mActionHostUrl == null || mActionHostUrl.length() == 0) {
			return URLHelper.HOST_ACTIVITY;
		}
		// For host "h/" or "h" the result is "h/tv_api/api/activity/"; the check avoids a double
		// slash.
		if (mActionHostUrl.charAt(mActionHostUrl.length() - 1) == '/') {
			return mActionHostUrl + "tv_api/api/activity/";
		}
		return mActionHostUrl + "/tv_api/api/activity/";
	}
}
