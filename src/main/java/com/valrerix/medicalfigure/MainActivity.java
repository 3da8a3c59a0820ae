/*
 * Runs the main screen once a saved login flag is found; otherwise it opens the login screen and
 * closes itself. With a login, it builds a four-tab host that a radio group drives, then starts a
 * version check through its own handler. The handler first reads the installed version code, then
 * posts that code to the server. The reply reaches onReturnConnectWebResult, which may show an
 * update dialog whose button opens the download address. Title-right starts picture selection and
 * forwards the picked photo to PostsImgActivity, and the back key needs two presses within 2
 * seconds to go to the home screen.
 */
package com.valrerix.medicalfigure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerix.medicalfigure.fragment.FenleiFragment;
import com.valrerix.medicalfigure.fragment.PengyouFragment;
import com.valrerix.medicalfigure.fragment.WodeFragment;
import com.valrerix.medicalfigure.fragment.ZhuyeFragment;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ModelUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
		ConnectWebAsyncTask.ConnectWebResult {

	/**
	 * Tab tags, also used as indicator text; index i pairs with cls[i], and the radio listener
	 * selects tabs by positions 0 to 3, so the order must match cls.
	 */
	String tabs[] = { "zhuye", "fenlei", "pengyou", "wode" };
	/**
	 * Fragment class for each tab, in the same order as tabs.
	 */
	Class<?> cls[] = new Class<?>[] { ZhuyeFragment.class,
			FenleiFragment.class, PengyouFragment.class, WodeFragment.class };
	private FragmentTabHost mTabHost;
	private RadioGroup show;
	private TextView title, title_right, title_left;
	/**
	 * Time of the last back press; it starts at 0, so the first press always shows the toast.
	 */
	private long mExitTime;
	/**
	 * Request code for SelectPicActivity, matched again in onActivityResult.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	private final String TAG = "MainActivity";
	/**
	 * Handler message codes; the first reads the installed version, the second asks the server for
	 * the newest one.
	 */
	private final int GET_CURRENT_VERSION_CODE = 0;
	private final int GET_NEWEST_VERSION_CODE = 1;
	private String versionName;
	/**
	 * Set by getVersionCode and sent by getNewVersionData, which runs only from the message that
	 * getVersionCode posts.
	 */
	private int versionCode;
	String download_url, desc;// 最新版本的下载路径与描述

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("main", "create main");
		// Any exception during setup, the login check included, is turned into a text report and
		// posted to the server with this activity as the callback.
		try {
			super.onCreate(savedInstanceState);
			if (checkLoginState()) {
				setContentView(R.layout.activity_main);
				initView();
			} else {
				// finish() keeps this screen off the back stack, so leaving the login screen does
				// not return to an empty main screen.
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
		} catch (Exception e) {
			// 访问服务器，返回错误信息
			System.out.println(ModelUtils.getErrorInfoFromException(e));
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("message", ModelUtils.getErrorInfoFromException(e));
			new ConnectWebAsyncTask(this,
					"http://203.0.113.10/YiPaiDe/bulletion/errorMessage.action", map,
					this).execute("Post");
		}
	}

	/**
	 * @return 检查登录状态，是否应该直接进入软件
	 */
	private boolean checkLoginState() {
		// Only the exact string "1" under loginState in userInfo counts as logged in.
		return ModelUtils.getShareData(this, "userInfo", "loginState").equals(
				"1");

	}

	private void initView() {

		title = (TextView) findViewById(R.id.title_content);
		title_right = (TextView) findViewById(R.id.title_right);
		title_left = (TextView) findViewById(R.id.title_left);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// create the tabhost concrete onto the frameLayout which is defined in
		// the
		// acticvity but the tabwidget was defined in the FragmentTabHost class
		// ,but the method of this class named setup was found the viewID to set
		// the tabwidget
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The main screen has no back button in its title bar.
		title_left.setVisibility(View.GONE);
		title_right.setOnClickListener(this);
		// Tabs are added in array order, each with its tag as indicator text.
		for (int i = 0; i < tabs.length; ++i) {
			mTabHost.addTab(mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i]),
					cls[i], null);
		}

		show = (RadioGroup) findViewById(R.id.main_show);
		show.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_zhuye:
					mTabHost.setCurrentTabByTag(tabs[0]);
					title.setText(getString(R.string.main_zhuye));
					break;
				case R.id.main_fenlei:
					mTabHost.setCurrentTabByTag(tabs[1]);
					title.setText(getString(R.string.main_fenlei));
					break;
				case R.id.main_pengyou:
					mTabHost.setCurrentTabByTag(tabs[2]);
					title.setText(getString(R.string.main_pengyou));
					break;
				case R.id.main_wode:
					// Without a login the login screen opens, but the "wode" tab is still switched
					// to below.
					if (!checkLoginState()) {
						startActivity(new Intent(MainActivity.this,
								LoginActivity.class));
					}
					mTabHost.setCurrentTabByTag(tabs[3]);
					title.setText(getString(R.string.main_wode));
					break;
				default:
					break;
				}

			}
		});
		// Toggling the first button fires the listener above, so the first tab and its title are
		// shown at start.
		RadioButton tv = (RadioButton) show.getChildAt(0);
		tv.toggle();
		// 获取版本信息
		Message msg = Message.obtain();
		// sendMessage queues the message on the main looper, so the version check runs only after
		// onCreate returns.
		msg.what = GET_CURRENT_VERSION_CODE;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.title_right:
			intent = new Intent(MainActivity.this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);// 返回自定义图片
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: mExitTime 10000, press at 11500 gives 1500 ms, not over 2000, so the home
			// screen opens; a press at 13000 gives 3000 ms and only shows the toast again.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(MainActivity.this, "再按一次返回桌面",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// Sends the user to the launcher instead of finishing, so this activity stays
				// alive.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			// Back is consumed in both branches, so the default finish never runs.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_SELECT_PHOTO) {
				// Extras from SelectPicActivity are passed on; photo_path is renamed picPath for
				// PostsImgActivity.
				Uri photoUri = data.getParcelableExtra("photoUri");
				String picPath = data.getStringExtra("photo_path");
				Intent intent = new Intent(MainActivity.this,
						PostsImgActivity.class);
				intent.putExtra("photoUri", photoUri);
				intent.putExtra("picPath", picPath);
				startActivity(intent);
			}
		}

	}

	/**
	 * 获取当前版本号
	 * 
	 * @return
	 * @throws Exception
	 */
	private int getVersionCode() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		versionName = packInfo.versionName;
		versionCode = packInfo.versionCode;
		Log.v(TAG, "当前版本号：" + versionCode);

		// 版本号获取成功后，给handler发送请求，获取服务器上的最新版本号
		Message msg = Message.obtain();
		// The server request is queued only after the version was read; if getPackageInfo throws,
		// the handler prints the error and no request is sent.
		msg.what = GET_NEWEST_VERSION_CODE;
		handler.sendMessage(msg);
		return versionCode;
	}

	/**
	 * Created on the main thread, so both steps of the version check run there in order.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_CURRENT_VERSION_CODE:
				try {
					getVersionCode();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_NEWEST_VERSION_CODE:
				getNewVersionData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取服务器上的最大版本号码
	 */
	private void getNewVersionData() {
		HashMap<String, String> mMap = new HashMap<String, String>();
		// The installed version code is sent as a decimal string.
		mMap.put("icurrentVer", versionCode + "");
		new ConnectWebAsyncTask(this,
				"http://203.0.113.10/YiPaiDe/user/getNewVersion", mMap, this)
				.execute("Post");
	}

	/**
	 * 获取最新版本数据
	 * 
	 * @param result
	 */
	@Override
	public void onReturnConnectWebResult(JSONObject result) {

		try {
			// A null result is treated as a failed connection.
			if (result != null) {
				// Expects {"result":[{needUpdate, download_url, desc}]} and reads only the first
				// element; a missing key throws JSONException, which is printed, and no dialog is
				// shown.
				JSONArray jarr = result.getJSONArray("result");
				boolean needUpdate = jarr.getJSONObject(0).getBoolean(
						"needUpdate");
				if (needUpdate) {
					// Kept in a field so the positive button can read it later, when it is
					// clicked.
					download_url = jarr.getJSONObject(0).getString(
							"download_url");
					desc = jarr.getJSONObject(0).getString("desc");
					AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
							"版本更新").setMessage(desc);

					// Both helpers change the same builder, so their return values can be ignored.
					setPositiveButton(builder);
					setNegativeButton(builder);
					builder.create().show();
				}

			} else {
				Toast.makeText(this, "连接服务器失败！", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder) {
		return builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				// ACTION_VIEW on the address lets the system choose the app that opens it.
				Uri content_url = Uri.parse(download_url);
				intent.setData(content_url);
				startActivity(intent);
			}
		});

	}

	private AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder) {

		return builder.setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

}
