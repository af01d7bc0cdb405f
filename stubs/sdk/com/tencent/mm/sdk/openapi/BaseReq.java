/*
 * Stand-in for the WeChat Open SDK (libammsdk, package com.tencent.mm.sdk), which no registry serves.
 * Sharing only: the api accepts a request and keeps the last one (WXApiStandIn.lastRequest). Called members only.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
