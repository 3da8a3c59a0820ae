/*
 * Second step of registration: collects the verification code, the password twice, a nickname, a
 * major and a student flag, and checks them. It then adds them to the map passed on by
 * RegisterActivity, saves several to "userInfo" shared data and posts the map to the user-add
 * action. A Handler runs a roughly 60-second countdown that keeps the resend button disabled,
 * started on entry and again after each resend. Replies to resend and user-add requests both reach
 * onReturnConnectWebResult, which tells them apart only by the result string. "regist_success"
 * stores the user id, marks the login state and opens MainActivity.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.bean.UserRegisterMap;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.MajorArr;
import com.valrerix.medicalfigure.tool.ModelUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOkActivity extends Activity implements ConnectWebAsyncTask.ConnectWebResult {

	private EditText et_nickname;
	private EditText et_verification;
	private EditText et_repassword;
	private EditText et_password;
	private Button btn_ok;
	private Button btn_verification;
	private Spinner sp_major;
	private RadioGroup radioGroup;
	private Intent intentRegister;
	private ArrayList<String> majors;
	
	/**
	 * Start value of the countdown in seconds.
	 */
	private int RESEND_TIME_GAP = 59;
	/**
	 * Seconds left before a resend is allowed. resetVerifyRestTime, verifyRestTimeCountdown and
	 * requestForVerification all read it, and the first two also change it.
	 */
	private int resetTimeLeft;

	private String strVerifiCode;
	private String strPassword;
	private String strRepassword;
	private String nickname;
	private String major;
	/**
	 * Sent as "0" unless the yes radio button is checked. The value is turned into a string when
	 * it goes into the map and shared data.
	 */
	private Integer isStudent=0;
	
	/**
	 * Created together with the activity, so mRunnable runs on the thread that updates the button.
	 */
	Handler getVerificationBtnHandler = new Handler();	
	
	private AppApplication application;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_regist_ok);
		initView();
	}
		
	private void initView(){
		application = (AppApplication) getApplication();
		intentRegister = getIntent();
		et_nickname = (EditText)findViewById(R.id.registerok_et_name);
		sp_major = (Spinner)findViewById(R.id.register_ok_sp_major);

		radioGroup = (RadioGroup)findViewById(R.id.registerok_radiogroup);
		btn_ok = (Button)findViewById(R.id.registerok_btn_ok);
		
		et_verification = (EditText)findViewById(R.id.register_et_verification_code);				
		btn_verification = (Button)findViewById(R.id.register_btn_get_verification_code);
		et_password = (EditText)findViewById(R.id.register_et_password);
		et_repassword = (EditText)findViewById(R.id.register_et_repassword);
				
		btn_ok.setOnClickListener(listener);
		radioGroup.setOnCheckedChangeListener(changeListener);	
		// Categories held by the application. When that list is null or empty, the fixed
		// MajorArr.majorss array is shown instead.
		majors = application.getCatgory();
		sp_major.setPressed(true);
		String[] majorss = MajorArr.majorss;
		if(majors==null||majors.size()==0){
			sp_major.setAdapter(new ArrayAdapter<String>(RegisterOkActivity.this, R.layout.simple_spinner_item,majorss));
		}else{
			sp_major.setAdapter(new ArrayAdapter<String>(RegisterOkActivity.this, R.layout.simple_spinner_item, majors));
		}
		sp_major.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Saves the 1-based position as majorId, so the first entry gives "1" and the
				// third gives "3".
				ModelUtils.setShareData(RegisterOkActivity.this,"userInfo","majorId",(position+1)+"");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		//重新获取验证码操作
		resetVerifyRestTime();
		// The countdown starts on entry because RegisterActivity has already asked for a code. The
		// button stays disabled until it ends.
		btn_verification.setOnClickListener(listener);
	}
	
	@Override
	protected void onDestroy() {
		// Drops any queued tick, so the countdown does not touch the button after the activity is
		// destroyed.
		getVerificationBtnHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	/* start 重新获取验证码函数*/
	private void resetVerifyRestTime(){
		// The button can only be clicked once the last countdown has stopped reposting, so no
		// older tick is still queued when this posts a new one.
		resetTimeLeft = RESEND_TIME_GAP;
		getVerificationBtnHandler.postDelayed(mRunnable, 1000);
		btn_verification.setText("重新获取("+resetTimeLeft+"s)");
		btn_verification.setEnabled(false);
	}

	private void verifyRestTimeCountdown(){
		// The label starts at "(59s)". Each tick lowers the count and posts the next one, so after
		// 59 ticks the count is 0. The tick after that re-enables the button, roughly 60 seconds
		// after the start.
		if(resetTimeLeft>0){
			resetTimeLeft--;
			btn_verification.setText("重新获取("+resetTimeLeft+"s)");
			getVerificationBtnHandler.postDelayed(mRunnable, 1000);
		}else{
			btn_verification.setText("获取验证码");
			btn_verification.setEnabled(true);
		}
	}

	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				verifyRestTimeCountdown();
			} catch (Exception e) {
				// An exception thrown before postDelayed ends the countdown, and the button then
				// stays disabled.
				e.printStackTrace();
			}
		}
	};
	/* end 重新获取验证码函数*/

	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.register_btn_get_verification_code:
					// requestForVerification writes a label using the old count of 0.
					// resetVerifyRestTime overwrites it at once with 59 and disables the button.
					requestForVerification();
					resetVerifyRestTime();
					break;
				case R.id.registerok_btn_ok:
					// isInputDataValid also fills the fields that initData reads, so it must run
					// first.
					if(isInputDataValid()){
						initData();
					}
					break;
				default:
					break;
			}
		}
	};

	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other id leaves the previous value in place.
			switch (checkedId) {
			case R.id.registerok_radio_y:
				isStudent = 1;
				break;
			case R.id.registerok_radio_n:
				isStudent = 0;
				break;
			default:
				break;
			}		
		}
	};

	private boolean isInputDataValid(){
		boolean canPass = false;
		nickname = et_nickname.getText().toString().trim();		
		major = sp_major.getSelectedItem().toString().trim();
		strVerifiCode = et_verification.getText().toString().trim();
		strPassword = et_password.getText().toString().trim();
		strRepassword = et_repassword.getText().toString().trim();
		// Only the first failing check shows its toast. For example, a password "abc" with repeat
		// "abd" passes every emptiness check and stops at the mismatch.
		if("".equals(strVerifiCode)){
			Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();			
		}else if("".equals(strPassword)){
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();			
		}else if("".equals(strRepassword)){
			Toast.makeText(this, "重复密码不能为空！", Toast.LENGTH_SHORT).show();			
		}else if("".equals(nickname)){
			Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_SHORT).show();			
		}else if("".equals(major)){
			Toast.makeText(this, "专业不能为空！", Toast.LENGTH_SHORT).show();			
		}else if (!strRepassword.equals(strPassword)) {
			Toast.makeText(this, "重复密码与密码不一致！", Toast.LENGTH_SHORT).show();			
		}else{
			canPass = true;
		}
		
		return canPass;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts a new RegisterActivity, because the earlier one finished itself before
		// opening this screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(this,RegisterActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData(){
		// The map from RegisterActivity already holds "tuser.mobile", so the posted request
		// carries the phone number along with the entries added below.
		UserRegisterMap uMap = (UserRegisterMap) intentRegister.getExtras().get("userMap");
		HashMap<String, String> mMap = uMap.getMap();
		mMap.put("code",strVerifiCode);
		mMap.put("tuser.password", strPassword);
		mMap.put("tuser.neckName", nickname);
		mMap.put("tuser.cmajor",major);
		mMap.put("tuser.isStudent", isStudent+"");
		// The user type is always sent as "0".
		mMap.put("tuser.itype", "0");

		/*start 保存用户信息*/
		ModelUtils.setShareData(this,"userInfo","nickname",nickname);
		ModelUtils.setShareData(this,"userInfo","major",major);
		ModelUtils.setShareData(this,"userInfo","password",strPassword);
		ModelUtils.setShareData(this,"userInfo","isStudent",isStudent+"");
		/*end 保存用户信息*/
		getAddUserData(mMap);
	}

	private void getAddUserData(HashMap<String, String> mMap){
		// The reply is handled in onReturnConnectWebResult.
		new ConnectWebAsyncTask(this,"http://203.0.113.10/YiPaiDe/user/userAdd.action", mMap, this).execute("Post");
	}

	public void requestForVerification(){
		btn_verification.setText("重新获取("+resetTimeLeft+"s)");
		// the countdown itself is started by resetVerifyRestTime()
		HashMap<String, String> mMap = new HashMap<String,String>();
		// The phone number comes from the shared data saved by RegisterActivity.gotoRegistOK, not
		// from the intent.
		String phone = ModelUtils.getShareData(this, "userInfo", "phone");
		mMap.put("phone", phone);
		new ConnectWebAsyncTask(this, "http://203.0.113.10/YiPaiDe/checkphone/sendCode.action", mMap, this).execute("Post");
	}
	
	public void gotoMainActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing keeps the back key from returning to the registration form.
		finish();
	}

	@Override
	public void onReturnConnectWebResult(JSONObject jsonResult) {
		try {
			if(jsonResult!=null){
				String strResult = jsonResult.getString("result");
				if("regist_success".equals(strResult)){
					// "result1" holds the new user. Its userId is stored, and loginState "1" marks
					// the user as logged in.
					JSONObject jsonuser = jsonResult.getJSONObject("result1");
					if(jsonuser != null){
						String userId = jsonuser.getString("userId");
						ModelUtils.setShareData(this,"userInfo","userId",userId);
						ModelUtils.setShareData(this,"userInfo","loginState","1");//说明已经登录
					}
					Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
					gotoMainActivity();
				}else if("code_error".equals(strResult)){
					Toast.makeText(this, "验证码错误！", Toast.LENGTH_SHORT).show();
				}else if("code_out_of_date".equals(strResult)){
					Toast.makeText(this, "验证码已过期！", Toast.LENGTH_SHORT).show();
				}else if("phone_exist".equals(strResult)){
					Toast.makeText(this, "该手机号已存在，请直接登录！", Toast.LENGTH_SHORT).show();
				}else if("phone_formate_error".equals(strResult)){
					Toast.makeText(this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
				}else if("username_empty".equals(strResult)){
					Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
				}else if("password_empty".equals(strResult)){
					Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				}else if(!"success".equals(strResult)){
					Toast.makeText(this, "注册失败！", Toast.LENGTH_SHORT).show();
				}
			}else{
				// A null reply from either request is reported as a timeout.
				Toast.makeText(this, "请求超时...", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
