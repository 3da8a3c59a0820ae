/*
 * Static "About" screen: it sets the title, shows a back arrow on the left title view that closes
 * the screen, and hides the right title view.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于
 */
public class AboutActivity extends Activity {

	private TextView tv_left, tv_right, tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		tv_left = (TextView) findViewById(R.id.title_left);
		tv_right = (TextView) findViewById(R.id.title_right);
		tv_title = (TextView) findViewById(R.id.title_content);
		tv_title.setText("关于");
		//标题栏左侧TextView
		Drawable drawable = getResources().getDrawable(R.drawable.left_back);
		// setCompoundDrawables draws nothing unless bounds are set, so the bounds come from the
		// drawable's own minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		// INVISIBLE rather than GONE keeps the view's space in the title bar layout.
		tv_right.setVisibility(View.INVISIBLE);
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
