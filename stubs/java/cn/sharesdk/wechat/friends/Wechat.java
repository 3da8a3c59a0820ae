/*
 * Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat), written
 * for this project; it is not the vendor's code. With no account given it answers as
 * when the WeChat client is missing; standInAccount() gives it the account to sign in.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(NAME);
	}

	/**
	 * Test/run hook: the WeChat account that showUser() signs in; a null userId clears it.
	 */
	public static void standInAccount(String userId, String userName,
			String gender, String icon) {
		setStandInAccount(NAME, userId, userName, gender, icon);
	}
}
