/*
 * Asks the server whether a newer build exists when the button is pressed. checkNewVersion sends
 * the installed versionCode. The result callback then either shows a dialog whose positive button
 * hands the download URL to ACTION_VIEW, or reports that the app is current. A null result is
 * reported as a failed connection.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ConnectionUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新
 */
public class CheckUpdate extends Activity implements ConnectWebAsyncTask.ConnectWebResult {

	private Button btn_checknew;
	private int versionCode;
	private String download_url, desc;// 最新版本的下载路径与描述

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkupdate);
		btn_checknew = (Button) findViewById(R.id.btn_checknew);
		btn_checknew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkNewVersion();
			}
		});
	}

	/**
	 * 用当前版本号向服务器询问最新版本
	 */
	private void checkNewVersion() {
		try {
			// If the package lookup throws, versionCode keeps its earlier value, which is 0 on the
			// first check, and the request is still sent.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("icurrentVer", versionCode + "");
		new ConnectWebAsyncTask(this, ConnectionUtil.CHECK_NEVERSION, mMap, this).execute("Post");
	}

	@Override
	public void onReturnConnectWebResult(JSONObject result) {
		if (result == null) {
			Toast.makeText(this, "连接服务器失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The reply must hold a "result" array whose first object has needUpdate, plus
			// download_url and desc when that is true. Any missing key or wrong type lands in the
			// JSONException branch, and the user sees no message.
			JSONObject version = result.getJSONArray("result").getJSONObject(0);
			if (version.getBoolean("needUpdate")) {
				// Kept in a field because the dialog's click listener reads it later.
				download_url = version.getString("download_url");
				desc = version.getString("desc");
				new AlertDialog.Builder(this).setTitle("版本更新").setMessage(desc)
						.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(download_url));
								startActivity(intent);
							}
						})
						.setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			} else {
				Toast.makeText(this, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
