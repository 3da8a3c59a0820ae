/*
 * Full-screen viewer: it loads the image named by the "imagestr" extra through the shared
 * ImageLoader and closes when the image is tapped.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrerix.medicalfigure.tool.Options;

/**
 * 查看大图，点击关闭
 */
public class EnlargeActivity extends Activity {

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enlarge);
		imageView = (ImageView) findViewById(R.id.enlarge_imageview);
		// Used as the full image URI as given, unlike the list screens, which add the server
		// prefix themselves.
		String imagestr = getIntent().getStringExtra("imagestr");
		ImageLoader.getInstance().displayImage(imagestr, imageView, Options.getListOptions());
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
