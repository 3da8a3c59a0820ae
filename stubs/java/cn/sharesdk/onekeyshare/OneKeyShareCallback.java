/*
 * Stand-in for ShareSDK's one-key-share result callback
 * (cn.sharesdk.onekeyshare.OneKeyShareCallback), written for this project; it is not the
 * vendor's code. It tells the outcome in a toast.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OneKeyShareCallback implements PlatformActionListener {

	private final Context context;

	public OneKeyShareCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
	}
}
