package com.valrerix.medicalfigure.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 常用工具：SharedPreferences存取、异常信息、图片旋转角度与压缩、防连击
 */
public class ModelUtils {

	private static final int MAX_SIDE = 1280;
	private static long lastClickTime;

	public static void setShareData(Context context, String file, String key,
			String value) {
		SharedPreferences sp = context.getSharedPreferences(file,
				Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 读取保存的值，不存在时返回""
	 */
	public static String getShareData(Context context, String file, String key) {
		SharedPreferences sp = context.getSharedPreferences(file,
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void cleanShare(Context context, String file) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear()
				.commit();
	}

	public static String getErrorInfoFromException(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.close();
		return sw.toString();
	}

	/**
	 * 读取图片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 按旋转角度摆正图片，压缩后存为JPEG
	 */
	public static boolean compressBmpToFile(String path, File out) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / sample > MAX_SIDE
				|| opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return false;
		}
		int degree = readPictureDegree(path);
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		File parent = out.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(out);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 500毫秒内再次点击时返回true
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
