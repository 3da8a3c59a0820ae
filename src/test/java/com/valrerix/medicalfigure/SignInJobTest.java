/*
 * Drives the sign-in screens end to end in Robolectric against the server from ServerTestBase.
 * Each test reaches LoginActivity through the splash and MainActivity and acts on views by id. It
 * then checks the activity started next, the toasts, the "userInfo" preferences and the user the
 * server stored. The tests cover password login, registration with a verification code, and first
 * and repeat QQ and WeChat logins, along with their refusals. The helpers keep one order: the
 * splash must have saved its categories and had its three seconds before MainActivity forwards to
 * login, and the home page must settle before the my tab is opened.
 */
package com.valrerix.medicalfigure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.valrerix.medicalfigure.tool.ModelUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.wechat.friends.Wechat;

public class SignInJobTest extends ServerTestBase {

	/**
	 * Walks a fresh start to the login screen. The splash is ready once its categories are saved
	 * under "catgorys", the three-second idle lets its delayed start run, and the signed-out
	 * MainActivity then forwards to LoginActivity.
	 */
	private LoginActivity loginScreen() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		waitFor(() -> !ModelUtils.getShareData(index, "catgorys", "catgory").equals(""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(next(index, MainActivity.class), LoginActivity.class);
	}

	/**
	 * Blocks until the activity has asked to start another. It only peeks, so the intent is left
	 * for the following next().
	 */
	private void waitForStart(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
	}

	/**
	 * Reads a shared-preferences value through the app's own helper, so assertions see exactly
	 * what the screens stored.
	 */
	private String pref(String file, String key) {
		return ModelUtils.getShareData(RuntimeEnvironment.getApplication(), file, key);
	}

	/**
	 * Opens the my tab and returns all its text. It first waits for the home page's empty-content
	 * text, because the tab is tapped on a MainActivity that has just started. The wait for the
	 * points label shows that the profile has filled the header.
	 */
	private String myTab(MainActivity main) {
		waitFor(() -> screenText(main.getWindow().getDecorView()).contains("暂无内容"));
		tap(main, R.id.main_wode);
		waitFor(() -> screenText(main.getWindow().getDecorView()).contains("积分："));
		return screenText(main.getWindow().getDecorView());
	}

	@Test
	public void phoneAndPasswordLogIn() throws Exception {
		// The server returns the new user's id, which a successful login must store as userId.
		String userId = registerOnServer("13800000001", "secret", "李医生");
		LoginActivity login = loginScreen();
		type(login, R.id.login_et_username, "13800000001");
		type(login, R.id.login_et_password, "secret");
		tap(login, R.id.login_btn_login);
		// Login answers asynchronously, so the next activity is awaited before it is followed.
		waitForStart(login);
		MainActivity main = next(login, MainActivity.class);
		assertEquals(userId, pref("userInfo", "userId"));
		assertEquals("1", pref("userInfo", "loginState"));
		assertTrue(myTab(main).contains("昵称：李医生"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
		registerOnServer("13800000001", "secret", "李医生");
		LoginActivity login = loginScreen();
		type(login, R.id.login_et_username, "13800000001");
		type(login, R.id.login_et_password, "wrong");
		tap(login, R.id.login_btn_login);
		// A registered phone with a wrong password draws the wrong-credentials toast. Clearing the
		// password then draws the empty-fields toast.
		waitForToast("用户名或密码不正确！");
		type(login, R.id.login_et_password, "");
		tap(login, R.id.login_btn_login);
		waitForToast("用户名或密码不能为空！");
		server.stop(); // a failed request reaches the screen as null
		type(login, R.id.login_et_password, "secret");
		tap(login, R.id.login_btn_login);
		// With the server stopped, even the right password fails and the timeout toast is shown.
		waitForToast("请求超时...");
		assertNull(shadowOf(login).getNextStartedActivity());
		// None of the three attempts starts an activity, and loginState reads "0" here, unlike the
		// empty value left by a start with no attempt in missingClientsLogNobodyIn.
		assertEquals("0", pref("userInfo", "loginState"));
	}

	@Test
	public void registerThenLoggedIn() throws Exception {
		LoginActivity login = loginScreen();
		tap(login, R.id.login_tv_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.register_et_phone, "13900000002");
		tap(register, R.id.register_btn_next);
		waitForStart(register);
		RegisterOkActivity ok = next(register, RegisterOkActivity.class);
		TextView resend = (TextView) ok.findViewById(R.id.register_btn_get_verification_code);
		// Opening the code screen sends a code and starts the resend countdown at 59 s, with the
		// button disabled.
		assertEquals("重新获取(59s)", resend.getText().toString());
		assertFalse(resend.isEnabled());
		// Sixty-one seconds of main-looper time run the countdown out, which restores the label
		// and enables the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", resend.getText().toString());
		assertTrue(resend.isEnabled());
		// Resending must produce a different code on the server and restart the countdown at 59 s.
		String first = server.lastCode("13900000002");
		tap(ok, R.id.register_btn_get_verification_code);
		waitFor(() -> !first.equals(server.lastCode("13900000002")));
		assertEquals("重新获取(59s)", resend.getText().toString());

		type(ok, R.id.register_et_verification_code, server.lastCode("13900000002"));
		type(ok, R.id.register_et_password, "pw123");
		// The repeated password "pw12" differs from "pw123", so the first confirm is refused with
		// the mismatch toast.
		type(ok, R.id.register_et_repassword, "pw12");
		type(ok, R.id.registerok_et_name, "王护士");
		((Spinner) ok.findViewById(R.id.register_ok_sp_major)).setSelection(5);
		// With major position 5 selected and this radio tapped, the server record below must hold
		// cmajor "儿科" and isStudent "1".
		tap(ok, R.id.registerok_radio_y);
		tap(ok, R.id.registerok_btn_ok);
		waitForToast("重复密码与密码不一致！");
		type(ok, R.id.register_et_repassword, "pw123");
		tap(ok, R.id.registerok_btn_ok);
		waitForToast("注册成功！");
		MainActivity main = next(ok, MainActivity.class);
		assertEquals("1", pref("userInfo", "loginState"));
		// Fetches the server's stored user by phone. Its userId must match the saved preference,
		// and its name, major, student flag and password must match the form. The whole record is
		// the assertion message, so a failure shows it.
		String user = post("user/getSingleUser.action", "mobile", "13900000002").getJSONObject("result").toString();
		assertTrue(user, user.contains("\"userId\":" + pref("userInfo", "userId")));
		assertTrue(user, user.contains("\"neckName\":\"王护士\"") && user.contains("\"cmajor\":\"儿科\"")
				&& user.contains("\"isStudent\":\"1\"") && user.contains("\"password\":\"pw123\""));

		// the saved data serves 设置: a changed nickname is saved with the chosen password
		myTab(main);
		tap(main, R.id.wode_tv_setting);
		ModifyMyDataActivity modify = next(main, ModifyMyDataActivity.class);
		// The nickname is changed on the settings screen and then saved.
		edit(modify, R.id.modifydata_tv_name, "王医生");
		tap(modify, R.id.modifydata_btn_save);
		waitForToast("保存成功！");
		// After logout a new MainActivity forwards to login. Signing in again with the
		// registration password must bring back the edited nickname, which proves the edit reached
		// the server.
		logOut(main);
		login = next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
		type(login, R.id.login_et_username, "13900000002");
		type(login, R.id.login_et_password, "pw123");
		tap(login, R.id.login_btn_login);
		// No activity is followed here, so the stored login state is polled instead.
		waitFor(() -> "1".equals(pref("userInfo", "loginState")));
		assertEquals("王医生", pref("userInfo", "nickname"));
	}

	@Test
	public void registerErrors() throws Exception {
		registerOnServer("13800000001", "secret", "李医生");
		LoginActivity login = loginScreen();
		tap(login, R.id.login_tv_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		// A number refused as malformed and then one already registered each get their own toast.
		// Only the third number opens the code screen.
		type(register, R.id.register_et_phone, "12800000003");
		tap(register, R.id.register_btn_next);
		waitForToast("请检查手机号是否正确！");
		type(register, R.id.register_et_phone, "13800000001");
		tap(register, R.id.register_btn_next);
		waitForToast("该手机号已存在！请直接登录！");
		type(register, R.id.register_et_phone, "13800000003");
		tap(register, R.id.register_btn_next);
		waitForStart(register);
		RegisterOkActivity ok = next(register, RegisterOkActivity.class);
		String code = server.lastCode("13800000003");
		// Types a code that is sure to be wrong: if the real code is "000000" the test sends
		// "111111", otherwise "000000".
		type(ok, R.id.register_et_verification_code, code.equals("000000") ? "111111" : "000000");
		type(ok, R.id.register_et_password, "pw");
		type(ok, R.id.register_et_repassword, "pw");
		type(ok, R.id.registerok_et_name, "赵");
		tap(ok, R.id.registerok_btn_ok);
		waitForToast("验证码错误！");
		// A zero lifetime plus a few milliseconds of sleep expires the genuine code, so it is now
		// refused as expired rather than as wrong.
		server.setCodeLifetimeMillis(0);
		Thread.sleep(5);
		type(ok, R.id.register_et_verification_code, code);
		tap(ok, R.id.registerok_btn_ok);
		waitForToast("验证码已过期！");
		assertNull(shadowOf(ok).getNextStartedActivity());
	}

	@Test
	public void qqFirstTimeCompletesProfile() throws Exception {
		// Gives the QQ login an account whose open id has no user on the server, so login must go
		// through OtherLoginActivity to complete the profile.
		Tencent.standInAccount("qq-open-1", "小张", "男", "http://203.0.113.10/YiPaiDe/pic/logo/logo.png");
		LoginActivity login = loginScreen();
		tap(login, R.id.login_iv_qq);
		waitForStart(login);
		OtherLoginActivity other = next(login, OtherLoginActivity.class);
		// The open id must be saved under outerId before the form is used.
		waitFor(() -> pref("userInfo", "outerId").equals("qq-open-1"));
		type(other, R.id.tplogin_et_name, "小张医生");
		((Spinner) other.findViewById(R.id.tplogin_sp_major)).setSelection(1);
		// Major position 1 and the radio tapped here must reach the server as cmajor "外科" and
		// isStudent "1".
		tap(other, R.id.tplogin_radio_ok);
		tap(other, R.id.tplogin_btn_register);
		waitForStart(other);
		MainActivity main = next(other, MainActivity.class);
		assertTrue(myTab(main).contains("昵称：小张医生"));
		// Reads the outer user back by its QQ key; this action returns the record under "result1".
		String user = post("user/getSingleUser_Outer.action", "userkey", "qq-open-1").getJSONObject("result1").toString();
		assertTrue(user, user.contains("\"userId\":" + pref("userInfo", "userId")) && user.contains("\"cmajor\":\"外科\"")
				&& user.contains("\"isStudent\":\"1\""));
	}

	@Test
	public void qqKnownAccountGoesStraightIn() throws Exception {
		// Creates the outer user for "qq-open-2" first, so the QQ login finds it and goes straight
		// to MainActivity. The header must then show the server's nickname, not the one the QQ
		// account supplies.
		String userId = post("user/outerUserAdd.action", "tuser.neckName", "老周", "tuser.cmajor", "眼科", "tuser.isStudent", "0",
				"tuser.itype", "1", "tuser.outerId", "qq-open-2", "tuser.icon_Path", "").getJSONObject("result").getString("userId");
		Tencent.standInAccount("qq-open-2", "周", "男", "");
		LoginActivity login = loginScreen();
		tap(login, R.id.login_iv_qq);
		waitForStart(login);
		MainActivity main = next(login, MainActivity.class);
		assertEquals(userId, pref("userInfo", "userId"));
		assertEquals("1", pref("userInfo", "loginState"));
		assertTrue(myTab(main).contains("昵称：老周"));
	}

	@Test
	public void wechatFirstTimeThenAfterLogoutStraightInAsSameUser() throws Exception {
		Wechat.standInAccount("wx-1", "小王", "女", "");
		LoginActivity login = loginScreen();
		tap(login, R.id.login_iv_wechat);
		waitForStart(login);
		OtherLoginActivity other = next(login, OtherLoginActivity.class);
		// The profile form is prefilled with the WeChat nickname and is registered unchanged.
		assertEquals("小王", ((TextView) other.findViewById(R.id.tplogin_et_name)).getText().toString());
		tap(other, R.id.tplogin_btn_register);
		waitForStart(other);
		MainActivity main = next(other, MainActivity.class);
		assertTrue(myTab(main).contains("昵称：小王"));
		String userId = pref("userInfo", "userId");

		// Logout leaves loginState empty, not "0".
		logOut(main);
		assertEquals("", pref("userInfo", "loginState"));

		// The second WeChat login finds the user made above, skips the profile form and keeps the
		// same userId.
		LoginActivity again = loginScreen();
		tap(again, R.id.login_iv_wechat);
		waitForStart(again);
		MainActivity back = next(again, MainActivity.class);
		assertEquals(userId, pref("userInfo", "userId"));
		assertTrue(myTab(back).contains("昵称：小王"));
	}

	@Test
	public void missingClientsLogNobodyIn() {
		// Neither client was given an account. WeChat answers with the install toast, while QQ
		// must start nothing and leave the login state empty.
		LoginActivity login = loginScreen();
		tap(login, R.id.login_iv_wechat);
		waitForToast("请安装微信客户端！");
		tap(login, R.id.login_iv_qq);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", pref("userInfo", "loginState"));
	}
}
