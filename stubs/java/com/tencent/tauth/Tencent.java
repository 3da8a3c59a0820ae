/*
 * Stand-in for the QQ sign-in SDK's entry point (com.tencent.tauth.Tencent), written for
 * this project; it is not the vendor's code. It signs nobody in by itself: login()
 * answers as when the QQ client is missing, until a run or test names an account with
 * standInAccount(); then login() answers with that account's openid and a token, and
 * com.tencent.connect.UserInfo answers with its nickname, gender and picture.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static JSONObject account;

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Test/run hook: the QQ account that login() signs in; a null openId clears it.
	 */
	public static synchronized void standInAccount(String openId,
			String nickname, String gender, String figureUrl) {
		if (openId == null) {
			account = null;
			return;
		}
		try {
			JSONObject user = new JSONObject();
			user.put("openid", openId);
			user.put("nickname", nickname);
			user.put("gender", gender);
			user.put("figureurl_qq_1", figureUrl);
			user.put("figureurl_qq_2", figureUrl);
			account = user;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The stand-in account's user info when it has this openid, else null (read by
	 * com.tencent.connect.UserInfo).
	 */
	public static synchronized JSONObject standInUserInfo(String openId) {
		if (account == null || !account.optString("openid").equals(openId)) {
			return null;
		}
		try {
			JSONObject info = new JSONObject();
			info.put("nickname", account.getString("nickname"));
			info.put("gender", account.getString("gender"));
			info.put("figureurl_qq_1", account.getString("figureurl_qq_1"));
			info.put("figureurl_qq_2", account.getString("figureurl_qq_2"));
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	/**
	 * expiresIn is dropped, so isSessionValid never sees an expired session; the QQ SDK keeps the
	 * expiry.
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken);
	}

	public boolean isSessionValid() {
		return token.getAccessToken() != null && token.getOpenId() != null;
	}

	public QQToken getQQToken() {
		return token;
	}

	/**
	 * No sign-in screen opens here, unlike the QQ SDK.
	 */
	public void login(Activity activity, String scope,
			final IUiListener listener) {
		final String openId;
		synchronized (Tencent.class) {
			openId = account == null ? null : account.optString("openid");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openId == null) {
					listener.onError(new UiError(-1, "QQ client not installed",
							"no QQ client on this device"));
					return;
				}
				try {
					JSONObject values = new JSONObject();
					values.put("openid", openId);
					values.put("access_token", "standin-" + openId);
					values.put("expires_in", "7776000");
					listener.onComplete(values);
				} catch (JSONException e) {
					listener.onError(new UiError(-4, e.getMessage(), null));
				}
			}
		});
	}
}
