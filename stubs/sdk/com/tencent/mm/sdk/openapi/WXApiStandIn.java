/*
 * Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk), which no registry serves.
 * Sharing only: the api accepts a request and keeps the last one (WXApiStandIn.lastRequest). Called members only.
 */
package com.tencent.mm.sdk.openapi;

/** The api: WeChat counts as installed at the timeline API level; a sent request is kept as the last one. */
public class WXApiStandIn implements IWXAPI {
	/** The timeline API level of the WeChat client that the stand-in plays. */
	public static final int SUPPORT_API = 0x21020001;
	private static volatile BaseReq lastRequest;
	private String appId;

	WXApiStandIn(String appId) {
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return SUPPORT_API;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req == null) {
			return false;
		}
		lastRequest = req;
		return true;
	}

	/** The last request any api accepted, or null. */
	public static BaseReq lastRequest() {
		return lastRequest;
	}
}
