/*
 * Takes a phone number, checks it on the device and asks the server to send a verification code to
 * it. The request goes through ConnectWebAsyncTask with this activity as the callback, so the
 * reply arrives later in onReturnConnectWebResult. On a "success" reply, gotoRegistOK saves the
 * number under "userInfo" and opens RegisterOkActivity with a UserRegisterMap holding it. The back
 * key always leads to LoginActivity.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrerix.medicalfigure.bean.UserRegisterMap;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ModelUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements ConnectWebAsyncTask.ConnectWebResult {
	private EditText et_phone;
	private Button btn_next;
	/**
	 * Set in registerNext before the request is sent and read again in gotoRegistOK once the reply
	 * arrives.
	 */
	public String phone;

	/**
	 * Values the server may put in the reply's "result" field.
	 */
	private final String ERR_PHONE_EXIST = "phone_exist";
	private final String ERR_PHONE_FORMATE_ERROR = "phone_formate_error";
	private final String SUCCESS = "success";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_regist);
		initView();
	}
		
	private void initView(){		
		et_phone = (EditText)findViewById(R.id.register_et_phone);
		btn_next = (Button)findViewById(R.id.register_btn_next);
		btn_next.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_btn_next:
			registerNext();
				break;

			default:
				break;
			}			
		}
	};	

	private void registerNext(){	
		// Trimming means input of only spaces counts as empty.
		phone = et_phone.getText().toString().trim();
		if("".equals(phone)){
			Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
		}else{
			// "13812345678" matches: a 1, then a 3, then nine digits, 11 in all. "12812345678"
			// fails on its second digit, and "1381234567" fails because it has only ten digits.
			String regEx = "^1[358][0-9]{9}$";				
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(phone);			
			if(!matcher.matches()){
				Toast.makeText(this, "请检查手机号是否正确！", Toast.LENGTH_SHORT).show();
			}else{			
				requestForVerification();
			}
		}
	}

	public void gotoRegistOK() {
		UserRegisterMap uMap = new UserRegisterMap();
		Intent intent = new Intent();
		HashMap<String, String> userMap = new HashMap<String, String>();
		// RegisterOkActivity adds more entries to this same map and posts all of it, so this key
		// is the parameter that carries the phone number.
		userMap.put("tuser.mobile", phone);

		/*start 保存用户手机号码*/
		ModelUtils.setShareData(this,"userInfo","phone",phone);
		/*end 保存用户手机号码*/

		uMap.setMap(userMap);
		Bundle bundle=new Bundle();
		bundle.putSerializable("userMap", uMap);
		intent.putExtras(bundle);
		intent.setClass(this, RegisterOkActivity.class);
		// Finishing first removes this screen from the back stack, so RegisterOkActivity's back
		// handling has to start this activity again on its own.
		finish();
		startActivity(intent);		
	}

	//获取验证码中
	public void requestForVerification(){		
		HashMap<String, String> mMap = new HashMap<String,String>();
		mMap.put("phone", phone);
		// Returns at once. The JSON reply, or null, is delivered to onReturnConnectWebResult.
		new ConnectWebAsyncTask(this, "http://203.0.113.10/YiPaiDe/checkphone/sendCode.action", mMap, this).execute("Post");
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens LoginActivity and consumes the event. Other keys keep their default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(this,LoginActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReturnConnectWebResult(JSONObject jsonResult) {
		try {
			// A null reply is reported as a timeout.
			if(jsonResult!=null){
				String strResult = jsonResult.getString("result");
				if(SUCCESS.equals(strResult)){
					gotoRegistOK();					
				}
				else if (ERR_PHONE_EXIST.equals(strResult)) {
					Toast.makeText(this, "该手机号已存在！请直接登录！", Toast.LENGTH_SHORT).show();
				}
				else if(ERR_PHONE_FORMATE_ERROR.equals(strResult)){
					Toast.makeText(this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(this, "服务器异常！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请求超时...", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
