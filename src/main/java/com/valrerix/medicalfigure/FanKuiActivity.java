/*
 * Collects feedback text and a phone number and posts them, with the stored user id, to the
 * server. A submit click copies both fields into content and phone and rejects empty content with
 * a toast. Otherwise it sends message 0 to the handler, whose initData builds the request map from
 * those fields. ConnectWebAsyncTask performs the request and returns the JSON reply through
 * onReturnConnectWebResult, which shows the outcome and closes the screen on success.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ModelUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FanKuiActivity extends Activity implements View.OnClickListener,ConnectWebAsyncTask.ConnectWebResult {

	private EditText et_fankui;
	private EditText et_phone;
	private Button btn_submit;
	private String content;//意见内容
	private String phone;//电话
	private TextView tv_left,tv_right,tv_title;


	/**
	 * Message 0 is the only case handled, and it runs initData, so submit must set content and
	 * phone before sending it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initData();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fankui);
		initView();
	}


	/**
	 * 初始化
	 */
	private void initView(){
		et_fankui=(EditText) findViewById(R.id.et_fankui);
		et_phone=(EditText) findViewById(R.id.et_phone);
		btn_submit=(Button) findViewById(R.id.btn_submit);
		tv_left=(TextView) findViewById(R.id.title_left);
		tv_right=(TextView) findViewById(R.id.title_right);
		tv_title=(TextView) findViewById(R.id.title_content);
		
		tv_title.setText("意见反馈");
		//标题栏左侧TextView
		Drawable drawable=getResources().getDrawable(R.drawable.left_back);
		// setCompoundDrawables draws nothing without bounds, so the back arrow is given bounds of
		// its own minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null,null);
		tv_right.setVisibility(View.INVISIBLE);
		//为按钮绑定监听器
		btn_submit.setOnClickListener(this);
		tv_left.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		case R.id.title_left:
			finish();
		default:
			break;
		}
	}


	private void initData() {
		HashMap<String, String> mMap = new HashMap<String, String>();
		// Keys are the request parameter names sent to the server; the user id is read through
		// ModelUtils from userInfo under userId.
		mMap.put("tsuggestion.feedback", content);
		mMap.put("tsuggestion.mobile", phone);
		mMap.put("Tsuggestion.t_user_ID", ModelUtils.getShareData(this, "userInfo", "userId"));

		getADDCommentData(mMap);
	}

	//向服务器发送意见
	private void getADDCommentData(HashMap<String, String> mMap) {
		final String ADD_COMMENT_URL  = "http://203.0.113.10/YiPaiDe/user/addTSuggestion.action";
		// This activity is both the task's context and its ConnectWebResult callback; "Post" is
		// passed as the execute argument.
		new ConnectWebAsyncTask(FanKuiActivity.this, ADD_COMMENT_URL, mMap, FanKuiActivity.this).execute("Post");

	}

	/**
	 * 提交
	 */
	private void submit() {
		content=et_fankui.getText().toString();
		phone=et_phone.getText().toString();
		// 判断内容是否为空
		if("".equals(content)||content==null){
			Toast.makeText(FanKuiActivity.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
		}else {
			Message msg=Message.obtain();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onReturnConnectWebResult(JSONObject result) {
		try {
			// Success means the result field equals "success". Any other value shows the
			// server-error toast. A reply without a result field throws JSONException, which is
			// only printed.
			if(result.getString("result").equals("success")){
				Toast.makeText(FanKuiActivity.this, "提交成功，感谢您的支持！", Toast.LENGTH_SHORT).show();
				this.finish();
			}else{
				Toast.makeText(FanKuiActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
}
