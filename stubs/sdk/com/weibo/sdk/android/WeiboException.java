/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves.
 * A sign-in service only: SsoHandler signs in a local Weibo account of this device and hands its
 * token to the WeiboAuthListener as the SDK does. Called members only.
 */
package com.weibo.sdk.android;

/** An error reported by Weibo. */
public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
