/*
 * Logs a user in three ways: phone and password checked by the server, QQ through the Tencent
 * client, and WeChat through ShareSDK. Button taps and SDK callbacks post messages to the handler,
 * which runs each next step on the UI thread. Every server request returns to
 * onReturnConnectWebResult, which tells the replies apart by their "result" field. A password
 * login takes two round trips: authentication first, then the profile request, and then login()
 * decides where to go. The flow state lives in shared fields: phone, password, isLoginOk,
 * isGotUserinfo and loginFlag.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.MajorArr;
import com.valrerix.medicalfigure.tool.ModelUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面，内容为输入手机号码、密码；判断用户是否用QQ微信登录过，有QQ微信登录按钮；有注册按钮；输入完成，点击登录按钮，连接服务器进行用户名密码核对；
 * 注册按钮点击，进入注册界面；点击QQ、微信登陆按钮，先判断用户信息是否存在，若存在则验证登录，不存在则转入OtherLoginActivity
 */
public class LoginActivity extends Activity implements
		ConnectWebAsyncTask.ConnectWebResult, PlatformActionListener {
	/**
	 * Static so that the static initQQOpenidAndToken can reach the Tencent client; it is assigned
	 * in initView, so that method depends on onCreate having run first.
	 */
	private static AppApplication application;
	private EditText et_phone, et_password;
	private ImageView iv_qq, iv_weixin;
	private Button btn_login;
	private TextView tv_register;
	/**
	 * Captured by initData and read later by login and by the profile request, so it always holds
	 * the latest attempt's value.
	 */
	private String phone;
	private String password;
	private static final String TAG = "LoginActivity";
	/**
	 * Set only after a profile reply has been stored; login opens the main screen only when this
	 * is true.
	 */
	private boolean isGotUserinfo = false;
	/**
	 * Outcome of the last authentication reply, which decides the loginState that login writes.
	 */
	private boolean isLoginOk = false;
	private String userid;
	private UserInfo mQQInfo;// QQ登陆信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	/**
	 * A null result means no reply arrived and shows the timeout toast. A missing "result" key
	 * throws JSONException, which is only printed, so the user sees nothing.
	 */
	@Override
	public void onReturnConnectWebResult(JSONObject result) {
		try {
			Log.v(TAG, "called me......");
			if (result != null) {
				// 验证登录成功
				if (result.getString("result").trim().equals("true")) {
					isLoginOk = true;
					// Keyed by the phone captured in initData, with this activity as callback, so
					// the profile reply comes back to this method and reaches the last branch.
					HashMap<String, String> mMap = new HashMap<String, String>();
					mMap.put("mobile", phone);
					Log.v(TAG, "登录验证成功，开始请求用户信息");
					// 获取用户信息
					new ConnectWebAsyncTask(
							this,
							"http://203.0.113.10/YiPaiDe/user/getSingleUser.action",
							mMap, this).execute("Post");
					// 登录失败，登录密码错误
				} else if (result.getString("result").trim().equals("false")) {
					isLoginOk = false;
					Message msg = Message.obtain();
					msg.what = MSG_LOGIN;
					handler.sendMessage(msg);
				} else if (result.getString("result").trim()
						.equals("outer_user_does_not_exist")) {
					isLoginOk = false;

					// The server does not know this openid, so OtherLoginActivity opens while this
					// screen stays underneath.
					startActivity(new Intent(this, OtherLoginActivity.class));
				} else if (result.getString("result").trim()
						.equals("outer_user_exist")) {
					Log.v(TAG, "用户授权过，直接登录。。。。。。。");
					// The openid is known, so the profile is read from "result1". loginState is
					// written directly because this path has no password check, and finish removes
					// the login screen.
					JSONObject userJson = result.getJSONObject("result1");
					userid = userJson.getString("userId");
					Log.v(TAG, "请求用户信息成功，用户id" + userid);
					ModelUtils.setShareData(this, "userInfo", "userId",
							userJson.getString("userId"));
					ModelUtils.setShareData(this, "userInfo", "nickname",
							userJson.getString("neckName"));
					ModelUtils.setShareData(this, "userInfo", "phone",
							userJson.getString("mobile"));
					ModelUtils.setShareData(this, "userInfo", "password",
							userJson.getString("password"));
					ModelUtils.setShareData(this, "userInfo", "major",
							userJson.getString("cmajor"));
					ModelUtils.setShareData(this, "userInfo", "majorId",
							majorId(userJson.getString("cmajor")));
					ModelUtils.setShareData(this, "userInfo", "iconPath",
							userJson.getString("icon_Path"));
					ModelUtils.setShareData(this, "userInfo", "isStudent",
							userJson.getString("isStudent"));
					ModelUtils.setShareData(this, "userInfo", "totalMark",
							userJson.getString("totalMark"));
					ModelUtils.setShareData(this, "userInfo", "loginState", "1");
					startActivity(new Intent(this, MainActivity.class));
					Log.v(TAG, "跳转结束");
					finish();
				} else {
					// Reached by the profile reply, whose "result" holds an object. getString
					// returns that object's text, which matches none of the strings above. The
					// profile is stored but loginState is not; login() writes it from isLoginOk.
					JSONObject userJson = result.getJSONObject("result");
					userid = userJson.getString("userId");
					Log.v(TAG, "请求用户信息成功，用户id" + userid);
					ModelUtils.setShareData(this, "userInfo", "userId",
							userJson.getString("userId"));
					ModelUtils.setShareData(this, "userInfo", "nickname",
							userJson.getString("neckName"));
					ModelUtils.setShareData(this, "userInfo", "phone",
							userJson.getString("mobile"));
					ModelUtils.setShareData(this, "userInfo", "password",
							userJson.getString("password"));
					ModelUtils.setShareData(this, "userInfo", "major",
							userJson.getString("cmajor"));
					ModelUtils.setShareData(this, "userInfo", "majorId",
							majorId(userJson.getString("cmajor")));
					ModelUtils.setShareData(this, "userInfo", "iconPath",
							userJson.getString("icon_Path"));
					ModelUtils.setShareData(this, "userInfo", "isStudent",
							userJson.getString("isStudent"));
					ModelUtils.setShareData(this, "userInfo", "totalMark",
							userJson.getString("totalMark"));
					isGotUserinfo = true;
					Message msg = Message.obtain();
					msg.what = MSG_LOGIN;
					handler.sendMessage(msg);
				}
			} else {
				Toast.makeText(this, "请求超时...", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据openid获取用户信息
	 */
	private void getUserByOuterId() {
		// initQQOpenidAndToken sets the openid before MSG_AUTH_COMPLETE is posted, so the lookup
		// uses the account that was just authorized.
		Log.v(TAG, "outerId=" + application.getTencent().getOpenId());
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("userkey", application.getTencent().getOpenId());
		// 获取用户信息
		new ConnectWebAsyncTask(this,
				"http://203.0.113.10/YiPaiDe/user/getSingleUser_Outer.action",
				mMap, this).execute("Post");
	}

	@SuppressWarnings("static-access")
	private void initView() {
		application = (AppApplication) getApplication();
		// 判断登录状态
		if (ModelUtils.getShareData(this, "userInfo", "loginState").equals("1")) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		et_phone = (EditText) findViewById(R.id.login_et_username);
		et_password = (EditText) findViewById(R.id.login_et_password);
		iv_qq = (ImageView) findViewById(R.id.login_iv_qq);
		iv_weixin = (ImageView) findViewById(R.id.login_iv_wechat);
		btn_login = (Button) findViewById(R.id.login_btn_login);
		tv_register = (TextView) findViewById(R.id.login_tv_register);
		btn_login.setOnClickListener(listener);
		tv_register.setOnClickListener(listener);
		iv_qq.setOnClickListener(listener);
		iv_weixin.setOnClickListener(listener);
	}

	/**
	 * The login tap goes through the handler like the other steps. The WeChat tap initializes
	 * ShareSDK again before each weixinLogin.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn_login:
				Message msg = Message.obtain();
				msg.what = MSG_INIT_DATA;
				handler.sendMessage(msg);
				break;
			case R.id.login_tv_register:
				startActivity(new Intent(LoginActivity.this,
						RegisterActivity.class));
				break;
			case R.id.login_iv_qq:
				qqLogin();
				break;
			case R.id.login_iv_wechat:
				initSDK(LoginActivity.this);
				weixinLogin();
				break;
			}
		}

	};
	private static final int MSG_INIT_DATA = 0x0;
	private static final int MSG_LOGIN = 0x1;
	private static final int MSG_AUTH_CANCEL = 0x3;
	private static final int MSG_AUTH_ERROR = 0x4;
	private static final int MSG_AUTH_COMPLETE = 0x5;
	private static final int MSG_GET_USER_INFO_OK = 0x6;
	/**
	 * Created without a Looper on the UI thread, so each message is handled there. This lets SDK
	 * callbacks reach Toasts and start activities safely.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INIT_DATA:
				initData();
				break;
			case MSG_LOGIN:

				login();
				break;
			case MSG_AUTH_CANCEL:
				// 取消授权
				Toast.makeText(LoginActivity.this, "授权取消！", Toast.LENGTH_SHORT)
						.show();
				break;

			case MSG_AUTH_ERROR:
				// 授权失败
				if (loginFlag == 2) {
					Toast.makeText(LoginActivity.this, "请安装微信客户端！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case MSG_AUTH_COMPLETE:
				// 授权成功
				getUserByOuterId();
				break;
			case MSG_GET_USER_INFO_OK:
				try {
					// msg.obj must be a JSONObject with nickname, gender and figureurl_qq_1. A
					// wrong type or a missing key falls into the catch and shows the failure
					// toast.
					JSONObject jsonresponse = (JSONObject) msg.obj;
					ModelUtils.setShareData(LoginActivity.this, "userInfo",
							"outerId", application.getTencent().getOpenId());
					ModelUtils.setShareData(LoginActivity.this, "userInfo",
							"nickname", jsonresponse.getString("nickname"));
					ModelUtils.setShareData(LoginActivity.this, "userInfo",
							"gender", jsonresponse.getString("gender"));
					ModelUtils.setShareData(LoginActivity.this, "userInfo",
							"iconPath", jsonresponse.getString("figureurl_qq_1"));

					startActivity(new Intent(LoginActivity.this,
							OtherLoginActivity.class));

				} catch (Exception e) {
					// 失败
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "授权失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	/**
	 * Time of the last back press that showed the hint. It starts at 0, so the first press always
	 * shows the toast.
	 */
	private long mExitTime;

	/**
	 * QQ授权成功作回调处理
	 */
	IUiListener qqloginListener = new BaseUiListener() {

		@Override
		protected void doComplete(JSONObject values) {
			Log.d(TAG, "QQ授权成功");
			initQQOpenidAndToken(values);
			Message msg = Message.obtain();
			msg.what = MSG_AUTH_COMPLETE;
			handler.sendMessage(msg);
		}
	};

	/**
	 * QQ登录授权
	 */
	private void qqLogin() {
		Log.v(TAG, "QQ授权开始");
		loginFlag = 1;
		application.setLoginFlag(loginFlag);
		// When the session is already valid, no login call is made and no message is posted, so
		// the tap has no visible effect.
		if (!application.getTencent().isSessionValid()) {
			application.getTencent().login(this, "all", qqloginListener);
		}
	}

	/**
	 * Turns Tencent callbacks into handler messages. A null response or an empty JSON object
	 * counts as an error, and only a non-empty object reaches doComplete, which does nothing
	 * unless it is overridden.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Message msg = Message.obtain();
				msg.what = MSG_AUTH_ERROR;
				handler.sendMessage(msg);
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Message msg = Message.obtain();
				msg.what = MSG_AUTH_ERROR;
				handler.sendMessage(msg);
				return;
			}
			doComplete(jsonResponse);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Message msg = Message.obtain();
			msg.what = MSG_AUTH_ERROR;
			handler.sendMessage(msg);
		}

		@Override
		public void onCancel() {
			Message msg = Message.obtain();
			msg.what = MSG_AUTH_CANCEL;
			handler.sendMessage(msg);
		}
	};

	/**
	 * 初始化QQopenid 和 accessToken
	 */
	public static void initQQOpenidAndToken(JSONObject jsonObject) {
		// Values are applied only when all three are non-empty. A missing key throws from
		// getString; the error is caught and logged, and the client keeps its earlier token and
		// openid.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				application.getTencent().setAccessToken(token, expires);
				application.getTencent().setOpenId(openId);
			}
		} catch (Exception e) {
			Log.v(TAG, "initQQOpenidAndToken出错");
			e.printStackTrace();
		}
	}

	// **********************微信**************************

	// 标记第三方登录标识
	private int loginFlag;

	/**
	 * 微信登录授权
	 */
	private void weixinLogin() {
		Log.v(TAG, "微信登录");
		// Flag 2 marks WeChat, so MSG_AUTH_ERROR shows the install hint; the flag is also copied
		// to the application.
		loginFlag = 2;
		application.setLoginFlag(loginFlag);
		Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
		wechat.setPlatformActionListener(this);
		wechat.SSOSetting(false);
		// The outcome arrives through this activity's onComplete, onError or onCancel, because it
		// was set as the platform listener.
		wechat.showUser(null);// 授权并获取用户信息
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = Message.obtain();
		msg.what = MSG_AUTH_CANCEL;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
		Log.d(TAG, "onComplete---->>>");
		// Reads the id, name, gender and icon from the platform's local store, not from the result
		// map.
		String outerId = platform.getDb().getUserId();
		String nickname = platform.getDb().getUserName();
		String gender = platform.getDb().getUserGender();
		String iconPath = platform.getDb().getUserIcon();
		String info = outerId + " | " + nickname + " | " + gender + " | "
				+ iconPath;
		Log.d(TAG, "第三方登录信息：" + info);
		if (outerId == null || "".equals(outerId)) {
			Toast.makeText(this, "╯﹏╰，没有获取到数据，请再试一次...",
					Toast.LENGTH_SHORT).show();
		} else {
			if (loginFlag == 2) {
				// A returning WeChat user is recognised by a match with the saved "weixinUserInfo"
				// outerId. On a match, the saved userId is copied and loginState is set. Otherwise
				// the profile is stored without loginState and OtherLoginActivity opens to finish
				// signing up.
				if (ModelUtils.getShareData(this, "weixinUserInfo", "outerId")
						.equals(outerId)) {
					// 保存用户信息
					ModelUtils.setShareData(this, "userInfo", "loginState", "1");
					ModelUtils.setShareData(this, "userInfo", "userId",
							ModelUtils.getShareData(this, "weixinUserInfo", "userId"));
					ModelUtils.setShareData(this, "userInfo", "outerId",
							outerId);
					ModelUtils.setShareData(this, "userInfo", "nickname",
							nickname);
					ModelUtils.setShareData(this, "userInfo", "gender", gender);
					ModelUtils.setShareData(this, "userInfo", "iconPath",
							iconPath);
					// 直接跳转至主界面
					startActivity(new Intent(this, MainActivity.class));
				} else {
					// 跳转注册界面
					ModelUtils.setShareData(this, "userInfo", "outerId",
							outerId);
					ModelUtils.setShareData(this, "userInfo", "nickname",
							nickname);
					ModelUtils.setShareData(this, "userInfo", "gender", gender);
					ModelUtils.setShareData(this, "userInfo", "iconPath",
							iconPath);
					startActivity(new Intent(this, OtherLoginActivity.class));
				}
			}
		}

		// Runs whether or not an id was found, and removes the platform's stored account while it
		// is still valid.
		if (platform.isValid()) {
			platform.removeAccount(true);
			Log.i("cabcd", "1111111111111111111111111");
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Log.d(TAG, "onError---->>>");
		Log.d(TAG, "arg2----111111111111111>>>" + throwable.toString());
		// Posts the same message as QQ errors. Because loginFlag is 2 here, the handler shows the
		// install hint.
		Message msg = Message.obtain();
		msg.what = MSG_AUTH_ERROR;
		handler.sendMessage(msg);
		Log.i("Throwable", throwable.toString());
	}

	private void initSDK(Context context) {
		ShareSDK.initSDK(context);
	}

	// **********************其他********************************
	/**
	 * 初始化数据，请求服务端进行验证的设置
	 */
	private void initData() {
		// Trimming makes whitespace-only input count as empty in login(). The request is still
		// sent when a field is empty; the empty check happens only in login after a reply.
		phone = et_phone.getText().toString().trim();
		password = et_password.getText().toString().trim();
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("mobile", phone);
		mMap.put("pwd", password);
		getAuthenticationData(mMap);
	}

	/**
	 * 根据服务端验证结果处理登录
	 */
	private void login() {
		// Runs after a reply: isLoginOk decides loginState and isGotUserinfo decides navigation. A
		// "false" reply writes "0" and shows the mismatch toast. The else-if is the exact
		// complement, so empty input shows the "cannot be empty" toast instead.
		if (phone != null && !"".equals(phone) && password != null
				&& !"".equals(password)) {
			// 判断是否密码手机号是否匹配
			if (isLoginOk) {
				ModelUtils.setShareData(this, "userInfo", "loginState", "1");
			} else {
				ModelUtils.setShareData(this, "userInfo", "loginState", "0");
				Toast.makeText(getApplicationContext(), "用户名或密码不正确！",
						Toast.LENGTH_SHORT).show();
			}
			if (isGotUserinfo) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
		} else if (phone == null || "".equals(phone) || password == null
				|| "".equals(password)) {
			Toast.makeText(this, "用户名或密码不能为空！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 专业的编号：它在分类中的位置加一，与注册时所存的一致
	 */
	private String majorId(String major) {
		// Uses the application's category list, or falls back to MajorArr when that list is null
		// or empty. For example, a major at index 2 gives "3", and a major not in the list gives
		// indexOf -1, so "0".
		List<String> majors = application.getCatgory();
		if (majors == null || majors.size() == 0) {
			majors = Arrays.asList(MajorArr.majorss);
		}
		return (majors.indexOf(major) + 1) + "";
	}

	/**
	 * 向服务器发送请求
	 */
	private void getAuthenticationData(HashMap<String, String> mMap) {
		new ConnectWebAsyncTask(this,
				"http://203.0.113.10/YiPaiDe/user/authentication.action",
				mMap, this).execute("Post");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断两次点击是否在两秒之内，是则返回桌面，否则Toast提示
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次返回桌面", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// 模拟返回桌面
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			// Returning true consumes every back press, so this activity never finishes through
			// the back key.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
