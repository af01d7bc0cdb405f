/*
 * Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk), which no registry serves.
 * Sharing only: the api accepts a request and keeps the last one (WXApiStandIn.lastRequest). Called members only.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;
	}
}
