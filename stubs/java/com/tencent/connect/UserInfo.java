/*
 * Stand-in for the QQ sign-in SDK's user-info request (com.tencent.connect.UserInfo),
 * written for this project; it is not the vendor's code. It answers with the account
 * that com.tencent.tauth.Tencent.standInAccount named, when the token holds its openid.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject info = token.getAccessToken() == null ? null
				: Tencent.standInUserInfo(token.getOpenId());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (info == null) {
					listener.onError(new UiError(100030, "user not signed in",
							null));
				} else {
					listener.onComplete(info);
				}
			}
		});
	}
}
