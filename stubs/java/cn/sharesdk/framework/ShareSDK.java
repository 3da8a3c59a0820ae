/*
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), written for this
 * project; it is not the vendor's code. It knows one platform, Wechat.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	/**
	 * Only Wechat; ShareSDK also returns other platforms.
	 */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = PLATFORMS.get(name);
		if (platform == null && Wechat.NAME.equals(name)) {
			platform = new Wechat(context);
			PLATFORMS.put(name, platform);
		}
		return platform;
	}

	public static synchronized void stopSDK() {
		PLATFORMS.clear();
	}
}
