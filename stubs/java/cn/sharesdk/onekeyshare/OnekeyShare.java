/*
 * Stand-in for ShareSDK's one-key-share panel (cn.sharesdk.onekeyshare.OnekeyShare),
 * written for this project; it is not the vendor's code. It shares nothing: show()
 * answers the callback as when the share client is missing.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {

	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo,
			String label, View.OnClickListener listener) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setSilent(boolean silent) {
	}

	/**
	 * Unlike ShareSDK's panel, this stub shows no UI, ignores every setter's value and always
	 * posts onError on the main thread, whatever clients the device has.
	 */
	public void show(Context context) {
		final Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
		final PlatformActionListener l = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(platform, Platform.ACTION_SHARE, new Throwable(
						"WechatClientNotExistException"));
			}
		});
	}
}
