package com.valrerix.medicalfigure.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 能识别单击的ViewPager，单击时报告当前页
 */
public class MyAdvViewPager extends ViewPager {

	private GestureDetector gestureDetector;
	private onSimpleClickListener simpleClickListener;

	public MyAdvViewPager(Context context) {
		super(context);
		init(context);
	}

	public MyAdvViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (simpleClickListener != null) {
					simpleClickListener.setOnSimpleClickListenr(getCurrentItem());
				}
				return true;
			}
		});
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	public void setOnSimpleClickListener(onSimpleClickListener listener) {
		simpleClickListener = listener;
	}

	public interface onSimpleClickListener {
		void setOnSimpleClickListenr(int position);
	}
}
