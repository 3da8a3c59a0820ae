/*
 * Drives the user's own profile page: it shows nickname, major, points and avatar, and sends each
 * menu entry to another screen. Every onResume posts the stored userId to the server.
 * onReturnConnectWebResult then stores the returned fields in instance fields and posts one of
 * three message codes to handler. The handler fills the labels, sends the user to login, or shows
 * a server error toast. The avatar comes from a local photo file when one exists, otherwise from
 * the returned icon URL. Logout copies the third-party login ids chosen by loginFlag into their
 * own preference groups before clearing userInfo, then goes to the home screen and ends the
 * process.
 */
package com.valrerix.medicalfigure.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.AboutActivity;
import com.valrerix.medicalfigure.CategoryDetailsActivity;
import com.valrerix.medicalfigure.CheckUpdate;
import com.valrerix.medicalfigure.FanKuiActivity;
import com.valrerix.medicalfigure.LoginActivity;
import com.valrerix.medicalfigure.ModifyMyDataActivity;
import com.valrerix.medicalfigure.MydetailsActivity;
import com.valrerix.medicalfigure.R;
import com.valrerix.medicalfigure.bean.PengyouListEntity;
import com.valrerix.medicalfigure.tool.AsynImageLoader;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ModelUtils;
import com.valrerix.medicalfigure.tool.UploadUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WodeFragment extends Fragment implements View.OnClickListener,
		ConnectWebAsyncTask.ConnectWebResult, UploadUtil.OnUploadProcessListener {

	static final String TAG = "WodeFragment";
	/**
	 * Message codes posted by onReturnConnectWebResult and switched on in handler.
	 */
	static final int MSG_RELOGIN = 0;
	static final int MSG_GET_USERINFO_OK = 1;
	static final int MSG_SERVER_ERROR = 2;

	/**
	 * Written by onReturnConnectWebResult before MSG_GET_USERINFO_OK is sent, then read by handler
	 * when it fills the labels.
	 */
	private String major, nickname, jifen, iconUrl;
	/**
	 * Read from the application once per view creation; values 1 and 2 select the qqUserInfo and
	 * weixinUserInfo groups in logout.
	 */
	private int loginFlag;
	private TextView tv_name, tv_major, tv_jifen,tv_myrepley, tv_mypic, tv_mycolle,
			tv_setting, tv_fankui, tv_about, tv_new, ibtn;
	private  ImageView iv_icon;
	private Button btn_logout;
	private View view;
	private AppApplication application;
	private ArrayList<PengyouListEntity> pengyouList = new ArrayList<PengyouListEntity>();
	/**
	 * Last decoded local avatar; it is null when the photo file is missing or cannot be decoded.
	 */
	private Bitmap bitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_wode, container, false);

		application = (AppApplication) getActivity().getApplication();
		loginFlag = application.getLoginFlag();

		// initView needs view assigned first, because it looks up every widget in it.
		initView();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the labels reload after returning from any screen opened from
		// here.
		getUserInfo();
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, so web results are applied
	 * to the views on that thread rather than inside the callback.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// the reply may arrive after the fragment has left its activity
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_RELOGIN:
				Toast.makeText(getActivity(), "获取用户信息失败，请重新登录",
						Toast.LENGTH_SHORT).show();
				// userInfo is cleared before the login screen opens, so the rejected userId is not
				// reused.
				ModelUtils.cleanShare(getActivity(), "userInfo");
				startActivity(new Intent(getActivity(), LoginActivity.class));
				break;
			case MSG_GET_USERINFO_OK:
				tv_name.setText("昵称：" + nickname);
				tv_major.setText("专业：" + major);
				tv_jifen.setText("积分：" + jifen);
				// The local file name embeds the stored userId, so userId 42 gives
				// /sdcard/myphoto42.jpg; a readable local photo takes priority over the server
				// icon.
				bitmap = BitmapFactory.decodeFile("/sdcard/myphoto"+ModelUtils.getShareData(getActivity(),"userInfo","userId")+".jpg");
				if (bitmap != null) {
					Log.v(TAG, "bitmap is not null");
					iv_icon.setImageBitmap(bitmap);
					
				} else {
					Log.v(TAG, "bitmap is null,icon url=" + iconUrl);
					// A malformed iconUrl is only logged, and the view keeps its current image.
					try {
						URL url = new URL(iconUrl);
						AsynImageLoader
								.onLoadImage(
										url,
										new AsynImageLoader.OnLoadImageListener() {

											@Override
											public void onLoadImage(Bitmap bitmap) {
												iv_icon.setImageBitmap(bitmap);
											}
										});
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}

				// Saves the fetched points as totalMark in userInfo, so later reads of that key
				// see the latest value.
				ModelUtils.setShareData(getActivity(), "userInfo", "totalMark",
						jifen);

				break;

			case MSG_SERVER_ERROR:
				Toast.makeText(getActivity(), "服务器异常！", Toast.LENGTH_SHORT)
						.show();
				break;

			}
		}
	};

	/**
	 * Binds every clickable entry to onClick; ibtn is the details entry.
	 */
	private void initView() {
		ibtn = (TextView) view.findViewById(R.id.wode_tv_details);
		tv_name = (TextView) view.findViewById(R.id.wode_tv_name);
		tv_major = (TextView) view.findViewById(R.id.wode_tv_major);
		tv_jifen = (TextView) view.findViewById(R.id.wode_tv_jifen);
		tv_myrepley = (TextView) view.findViewById(R.id.wode_tv_myreply);
		tv_mypic = (TextView) view.findViewById(R.id.wode_tv_mypic);
		tv_mycolle = (TextView) view.findViewById(R.id.wode_tv_mycolle);
		tv_setting = (TextView) view.findViewById(R.id.wode_tv_setting);
		tv_fankui = (TextView) view.findViewById(R.id.wode_tv_fankui);
		tv_about = (TextView) view.findViewById(R.id.wode_tv_about);
		tv_new = (TextView) view.findViewById(R.id.wode_tv_new);
		btn_logout = (Button) view.findViewById(R.id.wode_btn_logout);
		iv_icon = (ImageView) view.findViewById(R.id.wode_iv_myphoto);

		ibtn.setOnClickListener(this);
		tv_myrepley.setOnClickListener(this);
		tv_mypic.setOnClickListener(this);
		tv_mycolle.setOnClickListener(this);
		tv_setting.setOnClickListener(this);
		tv_fankui.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		tv_new.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The three CategoryDetailsActivity branches differ only in their title and from value
		// (picture, reply, collect); each passes the stored userId as id.
		switch (v.getId()) {
		case R.id.wode_tv_details:
			Intent intentSet = new Intent(getActivity(),MydetailsActivity.class);
			startActivity(intentSet);
			break;

		case R.id.wode_tv_mypic:
			Intent intent = new Intent(getActivity(),
					CategoryDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("titleText", "我的图片");
			bundle.putString("id",ModelUtils.getShareData(getActivity(),"userInfo","userId"));
			bundle.putString("from","picture");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.wode_tv_myreply:
			Intent intent2 = new Intent(getActivity(),
					CategoryDetailsActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("titleText", "我的回复");
			bundle2.putString("id",ModelUtils.getShareData(getActivity(),"userInfo","userId"));
			bundle2.putString("from","reply");
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		case R.id.wode_tv_mycolle:
			Intent intent3 = new Intent(getActivity(),
					CategoryDetailsActivity.class);
			Bundle bundle3 = new Bundle();
			bundle3.putString("titleText", "我的收藏");
			bundle3.putString("id",ModelUtils.getShareData(getActivity(),"userInfo","userId"));
			bundle3.putString("from","collect");
			intent3.putExtras(bundle3);
			startActivity(intent3);
			break;
		case R.id.wode_tv_setting:
			Intent intentSet2 = new Intent(getActivity(),ModifyMyDataActivity.class);
			startActivity(intentSet2);
			break;
		case R.id.wode_tv_fankui:
			fankui();
			break;
		case R.id.wode_tv_about:
			about();
			break;
		case R.id.wode_tv_new:
			newVersion();
			break;
		case R.id.wode_btn_logout:
			logout();
			break;
		}
	}

	private void newVersion() {
		Intent chekNewIntent = new Intent(getActivity(), CheckUpdate.class);
		startActivity(chekNewIntent);

	}

	private void about() {
		Intent intentAbout = new Intent(getActivity(), AboutActivity.class);
		startActivity(intentAbout);

	}

	private void fankui() {
		Intent intentFankui = new Intent(getActivity(), FanKuiActivity.class);
		startActivity(intentFankui);

	}

	private void logout() {

		// keep the third-party login ids before the session data is cleared
		if (loginFlag == 1) {
			ModelUtils.setShareData(getActivity(), "qqUserInfo", "outerId",
					ModelUtils.getShareData(getActivity(), "userInfo",
							"outerId"));
			ModelUtils.setShareData(getActivity(), "qqUserInfo", "userId",
					ModelUtils.getShareData(getActivity(), "userInfo", "userId"));

		} else if (loginFlag == 2) {
			ModelUtils.setShareData(getActivity(), "weixinUserInfo", "outerId",
					ModelUtils.getShareData(getActivity(), "userInfo",
							"outerId"));
			ModelUtils.setShareData(getActivity(), "weixinUserInfo", "userId",
					ModelUtils.getShareData(getActivity(), "userInfo", "userId"));
		}

		// Runs after the copies above; with any loginFlag other than 1 or 2 nothing is copied
		// before userInfo is cleared.
		ModelUtils.cleanShare(getActivity(), "userInfo");
		// After ShareSDK is stopped, the home screen is launched, the host activity finished and
		// this app's process killed, so no in-memory state survives logout.
		ShareSDK.stopSDK();
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
		getActivity().finish();
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.exit(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Finishes the host activity whenever this fragment is destroyed.
		getActivity().finish();
	}

	/**
	 * Posts the caller's map to the getSingleByUser endpoint; its reply goes through the same
	 * onReturnConnectWebResult parsing as getUserInfo.
	 */
	private void getSingleByUserData(HashMap<String, String> mMap) {
		new ConnectWebAsyncTask(
				getActivity(), "http://203.0.113.10/ExampleServer/user/getSingleByUser.action", mMap, this)
				.execute("Post");
	}

	/**
	 * Sends the stored userId as userid; the reply reaches handler through
	 * onReturnConnectWebResult.
	 */
	private void getUserInfo() {
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("userid",
				ModelUtils.getShareData(getActivity(), "userInfo", "userId"));
		Log.v(TAG,
				"请求用户信息:userid="
						+ ModelUtils.getShareData(getActivity(), "userInfo",
								"userId"));
		new ConnectWebAsyncTask(getActivity(),
				"http://203.0.113.10/ExampleServer/user/getSingleUserByUserId.action", paraMap, this)
				.execute("Post");
	}

	@Override
	public void onReturnConnectWebResult(JSONObject result) {

		if (result != null) {
			Log.v(TAG, "获取用户信息结束：" + result.toString());
			try {
				// A string result of user_does_not_exist triggers re-login; any other result is
				// read as the user object.
				if ("user_does_not_exist".equals(result.getString("result"))) {
					Message msg = Message.obtain();
					msg.what = MSG_RELOGIN;
					handler.sendMessage(msg);
				} else {
					// If result is not an object, or any of the four keys is missing, org.json
					// throws JSONException and the catch below reports a server error.
					JSONObject jsonUserInfo = result.getJSONObject("result");
					if (jsonUserInfo != null) {
						jifen = jsonUserInfo.getString("totalMark");
						major = jsonUserInfo.getString("cmajor");
						nickname = jsonUserInfo.getString("neckName");
						iconUrl = jsonUserInfo.getString("icon_Path");
						Log.v(TAG, "获取用户信息成功：" + "jifen=" + jifen + "major="
								+ major + "nickname=" + nickname + "iconUrl="
								+ iconUrl);
						Message msg = Message.obtain();
						msg.what = MSG_GET_USERINFO_OK;
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = MSG_SERVER_ERROR;
						handler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = MSG_SERVER_ERROR;
				handler.sendMessage(msg);
			}

		} else {
			// A null reply is also reported as a server error.
			Message msg = Message.obtain();
			msg.what = MSG_SERVER_ERROR;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The upload listener methods are left empty, so this screen ignores upload progress and
	 * results.
	 */
	@Override
	public void onUploadDone(int responseCode, String message, JSONObject result) {

	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {

	}
}
