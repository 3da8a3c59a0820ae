/*
 * Shows the profile saved in the "userInfo" preferences: nickname, phone, major, points and
 * student status. A back arrow in the title returns RESULT_OK with the intent that started the
 * screen. initView must run before initData, because it sets up the preferences and the views that
 * initData fills.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MydetailsActivity extends Activity implements View.OnClickListener {
	private ImageView iv_myhead;
	private TextView tv_title;
	private TextView tv_title_left;
	private TextView tv_title_right;
	private TextView tv_username;
	private TextView tv_major;
	private TextView tv_phone;
	private TextView tv_jifen;
	private TextView tv_isStudent;

	private Intent lastIntent;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydetails);

		initView();
		initData();
	}

	private void initData() {
		/**
		 * 初始化个人详情界面的数据
		 */

		iv_myhead.setImageResource(R.drawable.ic_launcher);
		// A missing key gives null, and string joining then shows the text "null".
		tv_username.setText("用户名：" + sp.getString("nickname", null));
		tv_phone.setText("我的手机号：" + sp.getString("phone", null));
		tv_major.setText("我的专业：" + sp.getString("major", null));
		tv_jifen.setText("我的积分：" + sp.getString("totalMark", null) + "分");
		// isStudent is stored as a number string; 0 shows 否 and any other number shows 是.
		String s = Integer.parseInt(sp.getString("isStudent", null)) == 0 ? "否" : "是";
		tv_isStudent.setText("是否是学生：" + s);
	}

	private void initView() {
		/**
		 * 初始化控件
		 */
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Kept so that Back() can return the caller's intent unchanged.
		lastIntent = getIntent();
		iv_myhead = (ImageView) findViewById(R.id.mydetails_iv_myphoto);
		tv_title = (TextView) findViewById(R.id.title_content);
		tv_title_left = (TextView) findViewById(R.id.title_left);
		tv_title_right = (TextView) findViewById(R.id.title_right);
		tv_username = (TextView) findViewById(R.id.mydetails_tv_username);
		tv_major = (TextView) findViewById(R.id.mydetails_tv_major);
		tv_phone = (TextView) findViewById(R.id.mydetails_tv_myphone);
		tv_jifen = (TextView) findViewById(R.id.mydetails_tv_myjifen);
		tv_isStudent = (TextView) findViewById(R.id.mydetails_tv_isstudent);

		// 显示左边图标
		Drawable drawable = getResources().getDrawable(R.drawable.left_back);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_title_left.setOnClickListener(this);
		tv_title_left.setCompoundDrawables(drawable, null, null, null);
		tv_title.setText("详细信息");
	}

	@Override
	public void onClick(View v) {
		/**
		 * 控件监听
		 */
		switch (v.getId()) {
		case R.id.title_left:
			Back();
			break;
		default:
			break;
		}

	}

	private void Back() {
		// The same intent that started this screen is sent back with RESULT_OK.
		this.setResult(Activity.RESULT_OK, lastIntent);
		this.finish();
	}

}
