/*
 * Shows an image file scaled to fit a given area and lets the user draw black strokes on it with a
 * finger. Touch events grow a Path, and each onDraw paints that path into a mutable bitmap copy,
 * so strokes are baked in and survive when the path is cleared on lift. reset and remove rebuild
 * the bitmap from the file, erasing all strokes, and getBitmap hands out the drawn result.
 */
package com.valrerix.medicalfigure.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TuyaView extends ImageView {
	private Matrix matrix;
	// 边框画笔的宽度
	private int paintWidth = 2;
	// 路径
	private Path path = new Path();
	// 声明一个画布
	private Canvas myCanvas;
	// 图片地址
	private String PICNAME;
	// 涂鸦的图片,Bitmap中文是位图的意思，这里是图片的意思
	private Bitmap srcBitmap, tuyaBitmap;
	// 坐标
	float touchX = 10;
	float touchY = 10;
	// 画笔
	private Paint paint;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param picname
	 *            图片地址
	 * @param pictureW
	 *            显示区域宽度
	 * @param pictureH
	 *            显示区域高度
	 */
	public TuyaView(Context context, String picname, int pictureW, int pictureH) {
		super(context);
		// 允许长按
		setLongClickable(true);
		// 从制定路径获取图片
		PICNAME = picname;
		Log.e("PICNAME", PICNAME);
		// 获得图片的参数
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds, only outWidth and outHeight are filled and decodeFile returns
		// null, so srcBitmap stays null until the full decode below.
		options.inJustDecodeBounds = true; // the decoder will return null(no
											// bitmap)
		srcBitmap = BitmapFactory.decodeFile(PICNAME, options);

		// 设置图片的宽度
		// 长度和缩放比率
		float scaleW = (float) pictureW / (float) options.outWidth;
		float scaleH = (float) pictureH / (float) options.outHeight;
		float scale = 1;
		// Takes the smaller ratio so the whole image fits: a 1000x500 image in a 500x500 area
		// gives ratios of 0.5 and 1.0, so the scale is 0.5 and the result is 500x250.
		if (scaleW > scaleH) {
			scale = scaleH;
		} else {
			scale = scaleW ;
		}
		// 这里确定了缩放比例
		 matrix = new Matrix();
		matrix.preScale(scale, scale);
		srcBitmap = BitmapFactory.decodeFile(PICNAME);
		// 缩放
		tuyaBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
				srcBitmap.getHeight(), matrix, true).copy(Bitmap.Config.RGB_565, true);
		// 按照图片的宽度给画笔一个宽度
		paintWidth = pictureW / 7;
		// 初始化画笔
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		// paintWidth is a seventh of the display width: a 700-pixel area gives 100-pixel strokes.
		paint.setStrokeWidth(paintWidth);
         //清理内存
		if (!srcBitmap.isRecycled()) {
			srcBitmap.recycle(); // 释放Bitmap所占用的内存
			System.gc();  //释放java内存
		}
	}

	// 将画布变成图片
	public Bitmap getBitmap() {
		return tuyaBitmap;
	}

	/**
	 * Unlike reset, this leaves srcBitmap decoded and also starts a fresh canvas and path.
	 */
	public void remove() {
		// 原始图片已被回收时重新读取
		if (srcBitmap.isRecycled()) {
			srcBitmap = BitmapFactory.decodeFile(PICNAME);
		}
		tuyaBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
				srcBitmap.getHeight(), matrix, true).copy(Bitmap.Config.RGB_565, true);
		myCanvas = new Canvas(tuyaBitmap);
		path = new Path();
		postInvalidate();
	}

	public void reset() {
		Log.v("TuyaView", "reset");
		// 判断是否图片已经被回收，如果已经回收的话，那么重新获取原始图片，覆盖之前的图片。
		if (srcBitmap.isRecycled()) {
			srcBitmap = BitmapFactory.decodeFile(PICNAME);
		}
		// 载入初始图片
		tuyaBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
				srcBitmap.getHeight(), matrix, true).copy(Bitmap.Config.RGB_565, true);
		if (!srcBitmap.isRecycled()) {
			srcBitmap.recycle(); // 释放Bitmap所占用的内存
			System.gc();
		}
		// 请求绘图
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 创建画布
		myCanvas = new Canvas(tuyaBitmap);
		myCanvas.drawPath(path, paint);
		// 将涂鸦后的图片画到视图的画布上
		canvas.drawBitmap(tuyaBitmap, 0, 0, new Paint());
	}

	// 处理按下、移动、抬起事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			path.moveTo(touchX, touchY);
			postInvalidate();
		}
		if (MotionEvent.ACTION_MOVE == event.getAction()) {
			path.lineTo(touchX, touchY);
			postInvalidate();
		}
		if (MotionEvent.ACTION_UP == event.getAction()) {
			// Only the path is dropped; lines already painted into tuyaBitmap stay.
			path = new Path();// 清除轨迹
		}
		return super.onTouchEvent(event);
	}
}
