/*
 * Stand-in for the QQ sign-in SDK's session token (com.tencent.connect.auth.QQToken),
 * written for this project; it is not the vendor's code. It holds the app id, the
 * openid and the access token of the session.
 */
package com.tencent.connect.auth;

public class QQToken {

	private final String appId;
	private String openId;
	private String accessToken;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
