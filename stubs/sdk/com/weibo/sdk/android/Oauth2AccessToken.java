/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves.
 * A sign-in service only: SsoHandler signs in a local Weibo account of this device and hands its
 * token to the WeiboAuthListener as the SDK does. Called members only.
 */
package com.weibo.sdk.android;

/** An OAuth 2 token; it is valid while it is not empty and not expired. */
public class Oauth2AccessToken {
	private final String token;
	private long expiresTime;

	/** expiresIn is the lifetime in seconds, as text. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
