/*
 * Stand-in for ShareSDK's platform base class (cn.sharesdk.framework.Platform), written
 * for this project; it is not the vendor's code. It signs nobody in by itself: showUser()
 * answers as when the platform's client is missing, until a run or test gives the
 * platform an account (e.g. Wechat.standInAccount); then it fills the db with that
 * account and answers onComplete. Answers come on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private static final HashMap<String, String[]> ACCOUNTS = new HashMap<String, String[]>();

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	/**
	 * Sets (or with a null userId clears) the account the named platform signs in.
	 */
	protected static void setStandInAccount(String name, String userId,
			String userName, String gender, String icon) {
		synchronized (ACCOUNTS) {
			if (userId == null) {
				ACCOUNTS.remove(name);
			} else {
				ACCOUNTS.put(name, new String[] { userId, userName, gender, icon });
			}
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * This stub ignores the flag. In ShareSDK, SSOSetting(true) turns off client sign-in and uses
	 * web authorization.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		final String[] user;
		synchronized (ACCOUNTS) {
			user = ACCOUNTS.get(name);
		}
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (user == null) {
					l.onError(Platform.this, ACTION_USER_INFOR, new Throwable(
							name + "ClientNotExistException"));
					return;
				}
				db.userId = user[0];
				db.userName = user[1];
				db.userGender = user[2];
				db.userIcon = user[3];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("openid", user[0]);
				res.put("nickname", user[1]);
				res.put("sex", user[2]);
				res.put("headimgurl", user[3]);
				l.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.userId != null;
	}

	public void removeAccount(boolean removeCookie) {
		db.userId = null;
		db.userName = null;
		db.userGender = null;
		db.userIcon = null;
	}
}
