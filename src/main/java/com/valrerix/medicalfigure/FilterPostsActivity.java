/*
 * Shows the posts of one category by placing a ZhuyeFragment under a title bar with a back arrow.
 * The launching intent's from extra chooses the mode. Only the value "category" loads the
 * fragment, using the serialized CategoryListEntity in the list extra and the title in the
 * titleText extra.
 */
package com.valrerix.medicalfigure;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valrerix.medicalfigure.bean.CategoryListEntity;
import com.valrerix.medicalfigure.fragment.ZhuyeFragment;

public class FilterPostsActivity extends FragmentActivity{
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private TextView textView;
	private TextView tv_back;
	private TextView tv_right;
	private String titleText;
	private CategoryListEntity listEntity;
	private String from;
	private final String TAG="FilterPostsActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posts_details);
		Intent intent = getIntent();
		//得到从哪里传过来的
		from = intent.getStringExtra("from");
		textView = (TextView) findViewById(R.id.title_content);
		//标题栏左侧TextView
		Drawable drawable=getResources().getDrawable(R.drawable.left_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_back = (TextView) findViewById(R.id.title_left);
		tv_right = (TextView) findViewById(R.id.title_right);
		tv_back.setCompoundDrawables(drawable, null, null,null);
		tv_right.setCompoundDrawables(null, null, null,null);
		tv_back.setOnClickListener(new BackListener());
		//如果是从分类过来的，获取点击的条目的列表实体对象和标题栏显示的内容
		if("category".equals(from)){
			listEntity = (CategoryListEntity) getIntent().getSerializableExtra("list");
			Log.v(TAG, "当前是category listEntity="+listEntity.toString());
			titleText = getIntent().getStringExtra("titleText");
			manager = getSupportFragmentManager();
			transaction = manager.beginTransaction();
			// The fragment gets the category id as text; for example, classId 7 becomes "7".
			ZhuyeFragment zhuyeFragment = new ZhuyeFragment(listEntity.getClassId()+"");
			transaction.replace(R.id.fragment_include, zhuyeFragment);
			// commitAllowingStateLoss commits even after the activity state has been saved,
			// accepting that the change may be lost on restore.
			transaction.commitAllowingStateLoss();
		}
		textView.setText(titleText);
	}
	/**
	 * Closes the screen when the left title text is tapped.
	 */
	class BackListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}

	}

}
