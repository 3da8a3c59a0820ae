package com.valrerix.medicalfigure.tool;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valrerix.medicalfigure.R;

/**
 * 列表图片的显示设置
 */
public class Options {

	public static DisplayImageOptions getListOptions() {
		return builder().build();
	}

	public static DisplayImageOptions getMainListOptions() {
		return builder().considerExifParams(true).build();
	}

	private static DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.logo)
				.showImageOnFail(R.drawable.logo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
