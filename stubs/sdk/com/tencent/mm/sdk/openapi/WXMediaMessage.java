/*
 * Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk), which no registry serves.
 * Sharing only: the api accepts a request and keeps the last one (WXApiStandIn.lastRequest). Called members only.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
	}
}
