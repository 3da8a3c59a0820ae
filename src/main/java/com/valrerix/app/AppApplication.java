/*
 * Holds process-wide state that screens read and write through getApplication(): the category
 * list, the third-party login flag and a flag that tells the main page to reload. onCreate runs
 * before any activity starts, so it prepares the temp image folder, the QQ SDK instance and the
 * shared ImageLoader first. Later displayImage calls in the screens therefore find the loader
 * already set up.
 */
package com.valrerix.app;

import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;

/**
 * 全局应用：保存分类、登录方式、主页刷新标志，初始化QQ登录和图片加载
 */
public class AppApplication extends Application {

	private static final String APP_ID = "100000000";

	/** 压缩旋转后图片的临时目录 */
	public static final String TEMP_IMAGE_PATH = Environment
			.getExternalStorageDirectory() + "/medicalfigure/temp/";

	/**
	 * Null until a screen sets it; the profile editor falls back to a built-in list when it is
	 * null or empty.
	 */
	private ArrayList<String> catgory;
	private Tencent tencent;
	/** 第三方登录标识：1 QQ，2 微信 */
	private int loginFlag;
	private boolean mainPageNeedRefresh;

	@Override
	public void onCreate() {
		super.onCreate();
		File temp = new File(TEMP_IMAGE_PATH);
		if (!temp.exists()) {
			temp.mkdirs();
		}
		tencent = Tencent.createInstance(APP_ID, this);
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	public ArrayList<String> getCatgory() {
		return catgory;
	}

	public void setCatgory(ArrayList<String> catgory) {
		this.catgory = catgory;
	}

	public Tencent getTencent() {
		return tencent;
	}

	public int getLoginFlag() {
		return loginFlag;
	}

	public void setLoginFlag(int loginFlag) {
		this.loginFlag = loginFlag;
	}

	public boolean isMainPageNeedRefresh() {
		return mainPageNeedRefresh;
	}

	public void setMainPageNeedRefresh(boolean mainPageNeedRefresh) {
		this.mainPageNeedRefresh = mainPageNeedRefresh;
	}
}
