/*
 * Finishes a third-party login. When the application's login flag is 1, it asks the Tencent SDK
 * for the QQ profile, and uilistener passes the outcome to the handler. The handler saves the open
 * id, nickname, gender and icon path in "userInfo" and fills in the nickname field. The user then
 * picks a major and student status. The register button queues MSG_INIT_DATA, which posts the form
 * to outerUserAdd. A reply with a result object saves the user's id, major, student status, points
 * and loginState "1", then opens MainActivity. An auth error or cancel goes back to LoginActivity.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.MajorArr;
import com.valrerix.medicalfigure.tool.ModelUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherLoginActivity extends Activity implements ConnectWebAsyncTask.ConnectWebResult {

	private final String TAG = "OtherLoginActivity";

	private RadioGroup radioGroup;
	private RadioButton radio_y, radio_n;
	private Spinner sp_major;
	private EditText et_nickname;
	private Button btn_login;
	/**
	 * Stays 0 until a radio button is checked, and is sent as "0" or "1".
	 */
	private int isStudent;

	private String major;
	private String nickname;
	private String userId;
	private ArrayList<String> majors;

	/**
	 * Read once in onCreate; it decides which extra preferences file also gets the userId.
	 */
	private int loginFlag;
	private static final int MSG_INIT_DATA = 0x00;
	private static final int MSG_REGISTER = 0x01;
	private UserInfo mQQInfo;
	private static final int MSG_AUTH_CANCEL = 0x03;
	private static final int MSG_AUTH_ERROR = 0x04;
	private static final int MSG_AUTH_COMPLETE = 0x05;
	private static final int MSG_GET_USER_INFO_OK = 0x06;

	private AppApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate---------");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thirdpart_login);
		application = (AppApplication) getApplication();
		loginFlag = application.getLoginFlag();
		// Runs before initView; its results come back through the handler, which runs on the main
		// looper only after onCreate returns, so et_nickname exists by then.
		getOuterUserInfo();
		initView();

	}

	// 更新QQ用户登录信息
	// 获取用户头像，头像地址
	private void updateQQUserInfo() {
		// An invalid session goes straight to MSG_AUTH_ERROR, which returns to LoginActivity.
		if (application.getTencent().isSessionValid()) {
			mQQInfo = new UserInfo(this, application.getTencent().getQQToken());
			// The reply arrives in uilistener.
			mQQInfo.getUserInfo(uilistener);
			Log.v(TAG, "updateQQUserInfo finished---------------");
		} else {
			// 登录失败，返回重新登录
			Message msg = Message.obtain();
			msg.what = MSG_AUTH_ERROR;
			handler.sendMessage(msg);
		}

	}

	private void getOuterUserInfo() {
		// Only flag 1 starts a profile request; flag 2 does nothing here.
		if (application.getLoginFlag() == 1) {
			updateQQUserInfo();
		} else if (application.getLoginFlag() == 2) {

		}
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();
		finish();
	}

	private void initView() {
		Log.v(TAG, "initView");
		et_nickname = (EditText) findViewById(R.id.tplogin_et_name);
		sp_major = (Spinner) findViewById(R.id.tplogin_sp_major);
		radio_y = (RadioButton) findViewById(R.id.tplogin_radio_ok);
		radio_n = (RadioButton) findViewById(R.id.tplogin_radio_no);
		radioGroup = (RadioGroup) findViewById(R.id.tplogin_radiogroup);
		btn_login = (Button) findViewById(R.id.tplogin_btn_register);

		btn_login.setOnClickListener(listener);
		radioGroup.setOnCheckedChangeListener(changeListener);
		majors = application.getCatgory();
		int i = majors != null ? majors.size() : 0;
		final String[] majorss = MajorArr.majorss;
		// 设置专业信息适配器
		if (majors == null || majors.size() == 0) {
			sp_major.setAdapter(new ArrayAdapter<String>(this,
					R.layout.simple_spinner_item, majorss));
		} else {
			sp_major.setAdapter(new ArrayAdapter<String>(this,
					R.layout.simple_spinner_item, majors));
		}
		// 根据用户第三方账号信息加载用户名信息
		et_nickname.setText(ModelUtils.getShareData(this, "userInfo",
				"nickname"));

		// 保存专业Id
		sp_major.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// majorId is the 1-based position, so the first item gives "1", whichever list
				// fills the spinner.
				ModelUtils.setShareData(OtherLoginActivity.this,
						"userInfo", "majorId", (position + 1) + "");

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void register() {
		//start activity
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish() keeps this screen off the back stack after registration.
		finish();
	}

	private void initData() {
		HashMap<String, String> mMap = new HashMap<String, String>();
		nickname = et_nickname.getText().toString().trim();
		// The major is sent as the shown text, not as the stored majorId.
		major = sp_major.getSelectedItem().toString().trim();
		String outerId = ModelUtils.getShareData(OtherLoginActivity.this,
				"userInfo", "outerId");
		String iconPath = ModelUtils.getShareData(OtherLoginActivity.this,
				"userInfo", "iconPath");
		mMap.put("tuser.neckName", nickname);
		mMap.put("tuser.cmajor", major);
		mMap.put("tuser.isStudent", isStudent + "");
		// itype is always "1", whatever the loginFlag is.
		mMap.put("tuser.itype", "1");
		mMap.put("tuser.outerId", outerId);
		// outerId and iconPath were saved by the MSG_GET_USER_INFO_OK case; if that case never
		// ran, they hold whatever getShareData returns for missing keys.
		mMap.put("tuser.icon_Path", iconPath);
		getOuterUserAddData(mMap);
	}

	private void getOuterUserAddData(HashMap<String, String> mMap) {
		new ConnectWebAsyncTask(this,
				"http://203.0.113.10/YiPaiDe/user/outerUserAdd.action", mMap, this)
				.execute("Post");
	}

	@Override
	public void onReturnConnectWebResult(JSONObject result) {
		System.out.println("json++++" + result);
		try {
			// 连接服务器失败时 result 为 null
			JSONObject jsonObject = result == null ? null : result.getJSONObject("result");
			if (jsonObject != null) {
				userId = jsonObject.getString("userId");
				// 保存第三方登录用户信息
				if (loginFlag == 1) {
					ModelUtils.setShareData(OtherLoginActivity.this,
							"qqUserInfo", "userId",
							jsonObject.getString("userId"));
				} else if (loginFlag == 2) {
					ModelUtils.setShareData(OtherLoginActivity.this,
							"weixinUserInfo", "userId",
							jsonObject.getString("userId"));
				}

				ModelUtils.setShareData(OtherLoginActivity.this,
						"userInfo", "userId", userId);
				ModelUtils.setShareData(OtherLoginActivity.this,
						"userInfo", "major", major);
				ModelUtils.setShareData(OtherLoginActivity.this,
						"userInfo", "isStudent", isStudent + "");
				ModelUtils.setShareData(OtherLoginActivity.this,
						"userInfo", "totalMark",
						jsonObject.getString("totalMark"));
				// loginState "1" is the value MainActivity.checkLoginState tests, so the next
				// launch skips the login screen.
				ModelUtils.setShareData(OtherLoginActivity.this,
						"userInfo", "loginState", "1");
				Message msg = Message.obtain();
				// Registration finishes through the handler, after all the preferences above are
				// written.
				msg.what = MSG_REGISTER;
				handler.sendMessage(msg);
			} else {
				Toast.makeText(this, "登录失败，请重试！", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			Log.e(TAG, "第三方登录错误");
			e.printStackTrace();
		}

	}

	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other id leaves isStudent unchanged.
			switch (checkedId) {
			case R.id.tplogin_radio_ok:
				isStudent = 1;
				break;
			case R.id.tplogin_radio_no:
				isStudent = 0;
				break;
			}
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tplogin_btn_register:
				// 开始注册流程
				Message msg = Message.obtain();
				// The form is read and sent through the handler, not directly in the click
				// callback.
				msg.what = MSG_INIT_DATA;
				handler.sendMessage(msg);
				break;
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INIT_DATA:
				initData();
				break;
			case MSG_REGISTER:
				register();
				break;
			// Cancel and error are handled the same way: a toast, then back to LoginActivity.
			case MSG_AUTH_CANCEL: {
				Toast.makeText(OtherLoginActivity.this, "获取用户信息失败！",
						Toast.LENGTH_SHORT).show();
				Log.v(TAG, "返回LoginActivity");
				startActivity(new Intent(OtherLoginActivity.this,
						LoginActivity.class));
				finish();
				break;
			}
			case MSG_AUTH_ERROR: {
				Toast.makeText(OtherLoginActivity.this, "获取用户信息失败！",
						Toast.LENGTH_SHORT).show();
				Log.v(TAG, "返回LoginActivity");
				startActivity(new Intent(OtherLoginActivity.this,
						LoginActivity.class));
				finish();
				break;
			}
			case MSG_GET_USER_INFO_OK:
				try {
					// msg.obj is the raw SDK response from onComplete; a non-JSONObject response
					// or a missing key falls into the catch and shows the failure toast.
					JSONObject jsonresponse = (JSONObject) msg.obj;
					// The Tencent open id becomes outerId, which initData later sends to the
					// server.
					ModelUtils.setShareData(OtherLoginActivity.this,
							"userInfo", "outerId", application
									.getTencent().getOpenId());
					ModelUtils
							.setShareData(OtherLoginActivity.this,
									"userInfo", "nickname",
									jsonresponse.getString("nickname"));
					et_nickname.setText(jsonresponse.getString("nickname"));
					ModelUtils.setShareData(OtherLoginActivity.this,
							"userInfo", "gender",
							jsonresponse.getString("gender"));
					ModelUtils.setShareData(OtherLoginActivity.this,
							"userInfo", "iconPath",
							jsonresponse.getString("figureurl_qq_2"));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(OtherLoginActivity.this, "获取用户信息失败！",
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			}
		}
	};

	/**
	 * Each SDK callback only posts a message, so all screen and preference work happens in the
	 * handler.
	 */
	IUiListener uilistener = new IUiListener() {
		@Override
		public void onError(UiError e) {
			Message msg = Message.obtain();
			msg.what = MSG_AUTH_ERROR;
			handler.sendMessage(msg);

		}

		@Override
		public void onComplete(Object response) {
			Log.v(TAG, response.toString());
			Message msg = Message.obtain();
			msg.what = MSG_GET_USER_INFO_OK;
			msg.obj = response;
			handler.sendMessage(msg);

		}

		@Override
		public void onCancel() {
			Message msg = Message.obtain();
			msg.what = MSG_AUTH_CANCEL;
			handler.sendMessage(msg);
		}

	};

}
