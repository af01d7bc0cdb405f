/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android), which no registry serves.
 * A sign-in service only: SsoHandler signs in a local Weibo account of this device and hands its
 * token to the WeiboAuthListener as the SDK does. Called members only.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

/** Receives the end of an authorisation: onComplete gets "access_token", "expires_in" and "uid". */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
