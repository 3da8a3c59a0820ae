/*
 * A splash screen shows a fullscreen image for three seconds, then opens MainActivity, while it
 * fetches the post categories. The category request starts in onCreate. Its reply is saved as text
 * under catgorys/catgory through ModelUtils, then turned into a list of category names handed to
 * AppApplication. The switch to MainActivity is a delayed post that does not wait for the request,
 * so it happens whether or not the reply has arrived.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.bean.CategoryListEntity;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ModelUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class IndexActivity extends Activity implements ConnectWebAsyncTask.ConnectWebResult{
	
	private ImageView iv_index;
	private ArrayList<String> catgorys;
	private AppApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initData();
		super.onCreate(savedInstanceState);
		try {
			application = (AppApplication) getApplication();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.activity_index);
			iv_index = (ImageView) findViewById(R.id.iv_index);
			// The listener is empty, so tapping the image neither skips the wait nor does anything
			// else.
			iv_index.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// If the user has left during the 3000 ms delay, the activity is finishing and
					// MainActivity is not started.
					if (isFinishing()) {
						return;
					}
					Intent intent = new Intent(IndexActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}
			}, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 跳转到首页
	 */
	private void into(View view){
		startActivity(new Intent(this,MainActivity.class));
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		HashMap<String, String> mMap = new HashMap<String, String>();
		getCategoryData(mMap);
	}

	/**
	 * 从服务器获取分类
	 */
	private void getCategoryData(HashMap<String, String> mMap) {
		final String CATEGORY_URL  = "http://203.0.113.10/YiPaiDe/user/getBulletinClass.action";
		new ConnectWebAsyncTask(IndexActivity.this, CATEGORY_URL, mMap, this)
		.execute("Post");
	}

	@Override
	public void onReturnConnectWebResult(JSONObject result) {
		ModelUtils.setShareData(this, "catgorys", "catgory", result.toString());
		catgorys = new ArrayList<String>();
		ArrayList<CategoryListEntity> cles = CategoryListEntity.getCategoryListData(result);
		// Names keep the order of the parsed list: entry i gives name i.
		for (int i = 0; i < cles.size(); i++) {
			catgorys.add(cles.get(i).getCategoryName());
		}
		application.setCatgory(catgorys);
	}

}
