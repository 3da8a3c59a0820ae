/*
 * Stand-in for ShareSDK's per-platform account record (cn.sharesdk.framework.PlatformDb),
 * written for this project; it is not the vendor's code. Platform.showUser fills it.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;
	String userName;
	String userGender;
	String userIcon;

	PlatformDb() {
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
