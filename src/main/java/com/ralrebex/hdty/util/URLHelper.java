/*
 * Builds signed query strings for HTTP API calls and holds the server base URLs the rest of the
 * program uses. getParamsString is the main path: it adds shared client parameters (identity,
 * version, agent, a random Rtime, network state and any pending log text) to the caller's list. It
 * then sorts the list by name, hashes its encoded form with SHA1 into a "Sign" parameter, and
 * joins everything as name=value pairs. The public static fields act as shared configuration that
 * these methods read on every call, so they must be set before requests are built.
 */
package com.ralrebex.hdty.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Parameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class URLHelper {
	public static final String TAG = "URLHelper";
	public final static String CLIP_IMAGE_URL = "http://img1.vendorimg.example/imgp/imgp?u=";
	public final static String ENCODING = "UTF-8";
	public final static String HOST = "http://tvapi.vendor.example/";

	public static String API_VERSION = "2.1.0";

	public static String CLIENT_TYPE = "3";
	public static String LONGITUDE = "";
	public static String LATITUDE = "";

	/**
	 * Sent under both "Client-Agent" and "User-Agent" by appendBaseParameter.
	 */
	public static String ClIENT_AGENT = "";

	public static String RTIME = "12345678";

	public static String KEY_COPYRIGHT_ID = "copyRightId";

	public static String COPYRIGHT_ID = "29";

	/**
	 * Sent as the "IMEI" parameter on every request.
	 */
	public static String IMEI_MAC = "";
	/**
	 * Empty or null means no user: getUrlParameter then returns "" and a logged-in request carries
	 * a "user_id" parameter with no value set.
	 */
	public static String USER_ID = "";

	/**
	 * Read once by the static block at class load, which runs after this field is assigned, so
	 * changing the base hosts means editing this initializer.
	 */
	private static boolean TEST_SERVER_URL = false;

	public static String HOST_CHANNEL;
	public static String HOST_TV_API;
	public static String HOST_ADMIN;
	public static String HOST_USER;
	public static String HOST_COLUMN;
	public static String HOST_NOTICE;
	public static String HOST_EPG;
	public static String HOST_ACTIVITY;
	public static String HOST_FRIEND;
	public static String HOST_EPG_IDENTIFY;
	public static String HOST_EPG_IDENTIFY_RESULT;
	public static String HOST_PAGE_FORMAT;
	public static String HOST_USER_SETTING;
	public static String HOST_USER_WEIBO;

	public static String HOST_CHAT;

	public static String HOST_RANK2;

	public static String HOST_RANk2_WEB;

	public static String HOST_WEB_FORM;

	public static String HOST_PLAY_EVERYDAY;
	static {
		// With the flag false, only the else branch runs, so every HOST_* field holds its non-test
		// URL.
		if(TEST_SERVER_URL) {
			HOST_CHANNEL = "http://test.vendor.example/kapi/api/channel";
			HOST_TV_API = "http://tvtest.vendor.example/tv_api/";
			HOST_ADMIN = "http://tvtest.vendor.example/tv_api/api/admin/";
			HOST_USER = "http://tvtest.vendor.example/tv_api/api/user/";
			HOST_COLUMN = "http://tvtest.vendor.example/tv_api/api/column/";
			HOST_NOTICE = "http://tvtest.vendor.example/tv_api/api/notice/";
			HOST_EPG = "http://tvtest.vendor.example/tv_api/api/epg/";
			HOST_ACTIVITY = "http://tvtest.vendor.example/tv_api/api/activity/";
			HOST_FRIEND = "http://tvtest.vendor.example/tv_api/api/friend/";
			HOST_EPG_IDENTIFY = "http://audio.tv.vendor.example/tv_audio/audioIdentify";
			HOST_EPG_IDENTIFY_RESULT = "http://203.0.113.68:8080/tv_audio/identifyResult";
			HOST_PAGE_FORMAT = "http://tvtest.vendor.example/tv_api/api/";
			HOST_USER_SETTING = "http://tvtest.vendor.example/tv_api/api/user/";
			HOST_USER_WEIBO = "http://tvtest.vendor.example/tv_api/api/column/";
			HOST_CHAT = "http://tvtest.vendor.example/tv_api/api/activity/";
			HOST_RANK2 = "http://tvtest.vendor.example/tv_api/api/";
			HOST_RANk2_WEB = "http://tvtest.vendor.example/tv_api/rank/top_27_2_0.htm";
			HOST_WEB_FORM = "http://tvtest.vendor.example/sportsgoweb/nbaform.html";
			HOST_PLAY_EVERYDAY = "http://tvtest.vendor.example/sportsgoweb/playeveryday.html";
		} else {
			HOST_CHANNEL = "http://api.vendor.example/kapi/api/channel/";
			HOST_TV_API = "http://tvapi.vendor.example/tv_api/";
			HOST_ADMIN = "http://tvapi.vendor.example/tv_api/api/admin/";
			HOST_USER = "http://tvapi.vendor.example/tv_api/api/user/";
			HOST_COLUMN = "http://tvapi.vendor.example/tv_api/api/column/";
			HOST_NOTICE= "http://tvapi.vendor.example/tv_api/api/notice/";
			HOST_EPG= "http://tvapi.vendor.example/tv_api/api/epg/";
			HOST_ACTIVITY= "http://tvapi.vendor.example/tv_api/api/activity/";
			HOST_FRIEND= "http://tvapi.vendor.example/tv_api/api/friend/";
			HOST_PAGE_FORMAT= "http://tvapi.vendor.example/tv_api/api/";
			HOST_USER_SETTING = "http://tvapi.vendor.example/tv_api/api/user/";
			HOST_USER_WEIBO = "http://tvapi.vendor.example/tv_api/api/column/";
			HOST_EPG_IDENTIFY = "http://audio.tv.vendor.example/tv_audio/audioIdentify";
			HOST_EPG_IDENTIFY_RESULT = "http://audio.tv.vendor.example/tv_audio/identifyResult";
			HOST_CHAT = "http://tvapi.vendor.example/tv_api/api/activity/";
			HOST_RANK2 = "http://tvapi.vendor.example/tv_api/api/";
			HOST_RANk2_WEB = "http://tvapi.vendor.example/tv_api/rank/top_29_2_0.htm";
			HOST_PLAY_EVERYDAY = "http://tvapi.vendor.example/sportsgoweb/playeveryday.html";
			HOST_WEB_FORM = "http://tvapi.vendor.example/sportsgoweb/nbaform.html";
		}
	}

	/**
	 * Mutates the caller's list: base parameters and "Sign" are appended and the list is
	 * re-sorted, so pass a fresh list for each request.
	 */
	public static String getParamsString(Context context,
			List<Parameter> params, boolean isLogin) {
		appendBaseParameter(context, params, isLogin);
		appendSignParameter(params);
		String ret = parameters2String(params);
		return ret;
	}

	/**
	 * Must run after appendBaseParameter so the signature covers the base parameters; "Sign"
	 * itself is added after hashing and is left out of the signed text.
	 */
	private static void appendSignParameter(List<Parameter> params) {
		Parameter apiVersion = new Parameter();
		apiVersion.setName("Sign");
		apiVersion.setValue(generateSign(params));
		params.add(apiVersion);
	}

	private static String generateSign(List<Parameter> params) {
		StringBuilder urlBuilder = new StringBuilder();

		// Sorting in place also fixes the order of the final query string, with "Sign" last. For
		// example, "APIVersion" sorts before "user_id" because names are compared lower-cased.
		Collections.sort(params, comp);

		Iterator<Parameter> it = params.iterator();
		while (it.hasNext()) {
			Parameter param = it.next();
			String name = encode(param.getName());
			String value = encode(param.getValue());
			urlBuilder.append(name).append("=").append(value).append("&");
		}
		// Drops the trailing '&'; the list is never empty here because appendBaseParameter has
		// already added at least ten entries.
		urlBuilder.delete(urlBuilder.length() - 1, urlBuilder.length());
		urlBuilder.append("SIGN_SALT_PLACEHOLDER");
		String sign = urlBuilder.toString();

		// If SHA1 fails, the exception is only printed and the unhashed text is returned as the
		// sign value.
		try {
			SHA1 sha1 = new SHA1();
			sign = sha1.mydigest(sign);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return sign;
	}

	private static void appendBaseParameter(Context context, List<Parameter> params, boolean isLogin) {
		// The user_id entry is added whenever isLogin is true, even when USER_ID is empty; its
		// value is then whatever Parameter holds by default, and encode writes null as "".
		if (isLogin) {
			Parameter userId = new Parameter();
			userId.setName("user_id");
			if (USER_ID != null && !"".equals(USER_ID)) {
				userId.setValue(USER_ID);
			}
			params.add(userId);
		}

		Parameter imei = new Parameter();
		imei.setName("IMEI");
		imei.setValue(IMEI_MAC);
		params.add(imei);

		Parameter apiVersion = new Parameter();
		apiVersion.setName("APIVersion");
		apiVersion.setValue(API_VERSION);
		params.add(apiVersion);

		Parameter clientAgent = new Parameter();
		clientAgent.setName("Client-Agent");
		clientAgent.setValue(ClIENT_AGENT);
		params.add(clientAgent);

		Parameter pUserAgent = new Parameter();
		pUserAgent.setName("User-Agent");
		pUserAgent.setValue(ClIENT_AGENT);
		params.add(pUserAgent);

		Parameter clientType = new Parameter();
		clientType.setName("Client-Type");
		clientType.setValue(CLIENT_TYPE);
		params.add(clientType);

		Parameter clientVersionType = new Parameter();
		clientVersionType.setName("Client-Version-Type");
		clientVersionType.setValue("aphone");
		params.add(clientVersionType);

		Parameter copyRightId = new Parameter();
		copyRightId.setName(KEY_COPYRIGHT_ID);
		copyRightId.setValue(COPYRIGHT_ID);
		params.add(copyRightId);

		Parameter rtime = new Parameter();
		rtime.setName("Rtime");
		Random random = new Random();
		// Gives a value from 0 to 87364251, so each call produces a new Rtime and a different
		// signature.
		rtime.setValue(String.valueOf(random.nextInt(87364252)));
		params.add(rtime);

		Parameter longitude = new Parameter();
		longitude.setName("Longitude");
		// Sent empty on every request; the LONGITUDE and LATITUDE fields are not read here.
		longitude.setValue("");
		params.add(longitude);

		Parameter latitude = new Parameter();
		latitude.setName("Latitude");
		latitude.setValue("");
		params.add(latitude);
		
		Parameter netStateParameter = new Parameter();

		// "0" means no available active network, "1" that Wi-Fi is available and connected, and
		// "2" that another network is active.
		String netState = "0";
		if (networkIsEnable(context)) {
			if (checkNetworkConnection(context)) {
				netState = "1";// wifi链接
			} else {
				netState = "2";// shouji
			}
		}
		netStateParameter.setName("NetState");
		netStateParameter.setValue(netState);
		params.add(netStateParameter);

		// Pending log text goes out once as "signflag" and is then cleared. Because this runs
		// before signing, the signature covers it too.
		LogRecord record = LogRecord.getInstance(context);
		if (record != null) {
			String logString = record.getLogString();
			if (logString != null && !"".equals(logString)) {
				Console.d("LogRecord", logString);

				Parameter logPar = new Parameter();
				logPar.setName("signflag");
				logPar.setValue(logString);
				params.add(logPar);
				record.clearLog(context);
			}
		}
	}

	/**
	 * Signs only USER_ID plus the fixed suffix, not a parameter list, and returns "" when there is
	 * no user or hashing throws.
	 */
	public static String getUrlParameter() {
		if (USER_ID != null && !"".equals(USER_ID)) {
			try {
				SHA1 sha1 = new SHA1();
				String signStr = sha1.mydigest((USER_ID + "SIGN_SALT_PLACEHOLDER"));
				return "?user_id=" + USER_ID + "&Sign=" + signStr;
			} catch (Exception e) {

			}
		}
		
		return "";
	}

	/**
	 * Base parameters are appended and the log record is cleared even when this returns "" for a
	 * missing user, so the caller's list is modified either way.
	 */
	public static String getUrlParameter(Context context, List<Parameter> params) {
		appendBaseParameter(context, params, true);

		// Unlike getParamsString, the list is not sorted, and the Sign covers only USER_ID, so the
		// query keeps insertion order.
		if (USER_ID != null && !"".equals(USER_ID)) {
			try {
				SHA1 sha1 = new SHA1();
				String signStr = sha1.mydigest((USER_ID + "SIGN_SALT_PLACEHOLDER"));
				Parameter apiVersion = new Parameter();
				apiVersion.setName("Sign");
				apiVersion.setValue(signStr);
				params.add(apiVersion);
				return parameters2String(params);
			} catch (Exception e) {

			}
		}

		return "";
	}

	/**
	 * The list must not be empty: with no pairs, deleteCharAt(-1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String parameters2String(List<Parameter> params) {
		StringBuilder urlBuilder = new StringBuilder();
		Iterator<Parameter> it = params.iterator();
		while (it.hasNext()) {
			Parameter param = it.next();
			urlBuilder.append(encode(param.getName())).append("=")
					.append(encode(param.getValue())).append("&");
		}
		urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		return urlBuilder.toString();
	}

	/**
	 * Returns "" for null, so a missing name or value still yields a "name=" or "=value" pair.
	 */
	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			s = URLEncoder.encode(s, ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {// 对特殊字符处理
			char c = s.charAt(i);
			// URLEncoder writes a space as '+' and a literal '+' as "%2B", so this only rewrites
			// spaces. For example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
			if (c == '+') {
				sBuilder.append("%20");
			} else {
				sBuilder.append(c);
			}
		}

		return sBuilder.toString();
	}

	private final static DicComparator comp = new DicComparator();

	/**
	 * Raw Comparator, so any element that is not a Parameter fails with ClassCastException during
	 * sort.
	 */
	static class DicComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			Parameter p1 = (Parameter) o1;
			Parameter p2 = (Parameter) o2;
			String s1 = p1.getName();
			String s2 = p2.getName();
			// Names that differ only in letter case compare equal, and Collections.sort is stable,
			// so such entries keep their insertion order. A null name throws NullPointerException.
			return s1.toLowerCase().compareTo(s2.toLowerCase());
		}
	}
	
	/**
	 * True only when an active network exists and reports itself available; it need not be
	 * connected.
	 */
	public static boolean networkIsEnable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Looks only at the Wi-Fi network, which must be both available and connected. The caller uses
	 * false to mean another network type once networkIsEnable has passed.
	 */
	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
			return true;
		}
		
		return false;
	}
}
