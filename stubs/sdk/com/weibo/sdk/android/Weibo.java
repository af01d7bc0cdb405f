/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves.
 * A sign-in service only: SsoHandler signs in a local Weibo account of this device and hands its
 * token to the WeiboAuthListener as the SDK does. Called members only.
 */
package com.weibo.sdk.android;

/** The app's registration with Weibo: app key and redirect URL. */
public class Weibo {
	private static Weibo instance;
	public String appKey;
	public String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}
}
