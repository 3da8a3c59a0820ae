/*
 * Profile editor: initData fills the views from the "userInfo" shared-preference store and from
 * the saved photo file. The name, phone and password rows are edited through a small input dialog,
 * and the save button posts all values to the server. save keeps the values it sent in fields so
 * that onReturnConnectWebResult can write those same values to preferences, and only after the
 * server answers "success"; a failure leaves preferences unchanged. Changing the photo goes
 * through SelectPicActivity and writes the local photo file at once, with no server call.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ConnectionUtil;
import com.valrerix.medicalfigure.tool.MajorArr;
import com.valrerix.medicalfigure.tool.ModelUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料
 */
public class ModifyMyDataActivity extends Activity implements View.OnClickListener, ConnectWebAsyncTask.ConnectWebResult {

	/**
	 * Request code matched in onActivityResult; results for any other code are ignored.
	 */
	private static final int TO_SELECT_PHOTO = 3;

	private TextView tv_left, tv_right, tv_title;
	private ImageView iv_myphoto;
	private TextView tv_changephoto, tv_name, tv_phone, tv_password;
	private Spinner sp_major;
	private RadioGroup radioGroup;
	private RadioButton radio_yes;
	private Button btn_save;
	private ArrayList<String> majors;
	private String userId;
	/**
	 * Snapshot of what save sent, kept until the reply arrives, so preferences store the sent
	 * values rather than whatever the views show by then.
	 */
	private String nickname, phone, password, major, isStudent;
	private int majorPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_data_modify);
		initView();
		initData();
	}

	private void initView() {
		tv_left = (TextView) findViewById(R.id.title_left);
		tv_right = (TextView) findViewById(R.id.title_right);
		tv_title = (TextView) findViewById(R.id.title_content);
		iv_myphoto = (ImageView) findViewById(R.id.modifydata_iv_myphoto);
		tv_changephoto = (TextView) findViewById(R.id.modifydata_tv_changephoto);
		tv_name = (TextView) findViewById(R.id.modifydata_tv_name);
		tv_phone = (TextView) findViewById(R.id.modifydata_tv_phone);
		tv_password = (TextView) findViewById(R.id.modifydata_tv_password);
		sp_major = (Spinner) findViewById(R.id.modifydata_sp_major);
		radioGroup = (RadioGroup) findViewById(R.id.modifydata_radiogroup);
		radio_yes = (RadioButton) findViewById(R.id.modifydata_radio_yes);
		btn_save = (Button) findViewById(R.id.modifydata_btn_save);

		tv_title.setText("修改资料");
		//标题栏左侧TextView
		Drawable drawable = getResources().getDrawable(R.drawable.left_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_left.setCompoundDrawables(drawable, null, null, null);
		tv_right.setVisibility(View.INVISIBLE);

		tv_left.setOnClickListener(this);
		tv_changephoto.setOnClickListener(this);
		tv_name.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		tv_password.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	/**
	 * 显示保存的个人资料
	 */
	private void initData() {
		// userId must be read first, because getPhotoPath builds the path from it.
		userId = ModelUtils.getShareData(this, "userInfo", "userId");
		tv_name.setText(ModelUtils.getShareData(this, "userInfo", "nickname"));
		tv_phone.setText(ModelUtils.getShareData(this, "userInfo", "phone"));
		tv_password.setText(ModelUtils.getShareData(this, "userInfo", "password"));

		// Prefers the category list held by the application and falls back to the fixed array when
		// that is null or empty, for example before any screen has stored it.
		majors = ((AppApplication) getApplication()).getCatgory();
		if (majors == null || majors.size() == 0) {
			majors = new ArrayList<String>(Arrays.asList(MajorArr.majorss));
		}
		sp_major.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, majors));
		// indexOf returns -1 when the saved major is not in the list; the spinner then keeps its
		// first entry.
		int position = majors.indexOf(ModelUtils.getShareData(this, "userInfo", "major"));
		if (position >= 0) {
			sp_major.setSelection(position);
		}

		// Any stored value other than "1", a missing one included, checks "no".
		if ("1".equals(ModelUtils.getShareData(this, "userInfo", "isStudent"))) {
			radioGroup.check(R.id.modifydata_radio_yes);
		} else {
			radioGroup.check(R.id.modifydata_radio_no);
		}

		File photo = new File(getPhotoPath());
		if (photo.exists()) {
			iv_myphoto.setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
		}
	}

	/**
	 * 头像保存的位置，WodeFragment从这里读取
	 */
	private String getPhotoPath() {
		// Example: userId "42" gives /sdcard/myphoto42.jpg.
		return "/sdcard/myphoto" + userId + ".jpg";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.modifydata_tv_changephoto:
			startActivityForResult(new Intent(this, SelectPicActivity.class), TO_SELECT_PHOTO);
			break;
		case R.id.modifydata_tv_name:
			showModifyDialog("修改昵称", tv_name);
			break;
		case R.id.modifydata_tv_phone:
			showModifyDialog("修改手机号", tv_phone);
			break;
		case R.id.modifydata_tv_password:
			showModifyDialog("修改密码", tv_password);
			break;
		case R.id.modifydata_btn_save:
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出输入框修改一项资料，确定后写回该TextView
	 */
	private void showModifyDialog(String title, final TextView textView) {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_dialog_modify, null);
		final EditText editText = (EditText) view.findViewById(R.id.editText);
		// The dialog starts with the row's current text; the row changes only on OK, and only on
		// screen until save is pressed.
		editText.setText(textView.getText());
		new AlertDialog.Builder(this).setTitle(title).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						textView.setText(editText.getText().toString());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void save() {
		nickname = tv_name.getText().toString().trim();
		phone = tv_phone.getText().toString().trim();
		password = tv_password.getText().toString().trim();
		major = sp_major.getSelectedItem().toString();
		// The position is kept along with the name so the reply handler can derive majorId from
		// it.
		majorPosition = sp_major.getSelectedItemPosition();
		// "1" and "0" match the values initData reads back.
		isStudent = radio_yes.isChecked() ? "1" : "0";

		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("tuser.userId", userId);
		mMap.put("tuser.neckName", nickname);
		mMap.put("tuser.mobile", phone);
		mMap.put("tuser.password", password);
		mMap.put("tuser.cmajor", major);
		mMap.put("tuser.isStudent", isStudent);
		// The reply comes back to onReturnConnectWebResult on this activity.
		new ConnectWebAsyncTask(this, ConnectionUtil.USER_UPDATE, mMap, this).execute("Post");
	}

	@Override
	public void onReturnConnectWebResult(JSONObject result) {
		if (result == null) {
			Toast.makeText(this, "请求超时...", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Only the exact string "success" commits; a missing "result" key lands in the catch
			// and shows the same failure toast.
			if ("success".equals(result.getString("result"))) {
				ModelUtils.setShareData(this, "userInfo", "nickname", nickname);
				ModelUtils.setShareData(this, "userInfo", "phone", phone);
				ModelUtils.setShareData(this, "userInfo", "password", password);
				ModelUtils.setShareData(this, "userInfo", "major", major);
				// 与注册时一致：专业Id为列表位置加一
				ModelUtils.setShareData(this, "userInfo", "majorId", (majorPosition + 1) + "");
				ModelUtils.setShareData(this, "userInfo", "isStudent", isStudent);
				Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, or any other request code, changes nothing.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			String photoPath = data.getStringExtra("photo_path");
			File photo = new File(getPhotoPath());
			// The picked image goes through compressBmpToFile into the fixed photo path; the view
			// is refreshed from that file only when the call returns true.
			if (ModelUtils.compressBmpToFile(photoPath, photo)) {
				iv_myphoto.setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
			} else {
				Toast.makeText(this, "头像保存失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
