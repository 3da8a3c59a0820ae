package com.valrerix.medicalfigure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.valrerix.medicalfigure.tool.Bimp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Permission;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.friends.Wechat;
import standin.MediaStoreProvider;
import standin.StandInServer;

/**
 * Each test gets a fresh stand-in server; the app's own URLs reach it through the JVM's HTTP proxy
 * setting, so nothing leaves this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port.
		server = StandInServer.start(0);
		// HttpURLConnection sends plain HTTP through http.proxyHost. The fixed host in the app's
		// URLs then reaches the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Each test gets an empty media store under the authority "media".
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	@After
	public void stopServer() {
		server.stop();
		// Static state would carry into the next test. Leftover Bimp pictures, for example, would
		// change the grid counts.
		Tencent.standInAccount(null, null, null, null);
		Wechat.standInAccount(null, null, null, null);
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
	}

	/** Runs the main looper until the condition holds: requests and uploads run on real threads. */
	protected void waitFor(Callable<Boolean> condition) {
		// Gives up after 10 seconds, checking every 20 ms.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// Idling runs the callbacks that worker threads posted to the main looper.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Any exception from the condition fails the test.
			throw new AssertionError(e);
		}
		fail("condition not reached in time");
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity that {@code from} started last, of the given class, brought up as Android would. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		// The last started intent must target cls, or the test fails here.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs the work that setup posted.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	protected void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs what the click posted, so callers see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps 退出登录, which ends the process: the exit is refused so that the test run goes on. */
	protected void logOut(Activity main) {
		SecurityManager before = System.getSecurityManager();
		// Allowing every permission leaves the rest of the test unaffected and lets finally put
		// back the old manager. Only the exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			main.findViewById(R.id.wode_btn_logout).performClick();
			fail("the process was not ended");
		} catch (SecurityException expected) {
		} finally {
			// Restored even when the click does not exit.
			System.setSecurityManager(before);
		}
	}

	/** A request straight to the stand-in server, for setting the scene (as another phone would). */
	protected JSONObject post(String action, String... keyValues) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/YiPaiDe/" + action).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			// Keys are sent as given and values URL-encoded as UTF-8. keyValues must hold pairs,
			// so its length must be even.
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Registers a user on the server as another phone would; returns the user id. */
	protected String registerOnServer(String phone, String password, String name) throws Exception {
		post("checkphone/sendCode.action", "phone", phone);
		// The code is read back from the server's record of the code it sent to this phone.
		JSONObject r = post("user/userAdd.action", "tuser.mobile", phone, "code", server.lastCode(phone), "tuser.password", password,
				"tuser.neckName", name, "tuser.cmajor", "内科", "tuser.isStudent", "1", "tuser.itype", "0");
		return r.getJSONObject("result1").getString("userId");
	}

	/** Registers the user and logs in on the login screen, which leaves the saved data as a user finds it. */
	protected String loggedInAs(String phone, String password, String name) throws Exception {
		String userId = registerOnServer(phone, password, name);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_username, phone);
		type(login, R.id.login_et_password, password);
		tap(login, R.id.login_btn_login);
		// Login has finished once it starts the next screen.
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		return userId;
	}

	/** Changes a field of 设置 through its dialog. */
	protected void edit(Activity a, int id, String value) {
		tap(a, id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText(value);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(value, ((TextView) a.findViewById(id)).getText().toString());
	}

	protected static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text the screen shows, in order, for assertions and for the start command. */
	protected static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Hidden or gone views are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// " | " separates one text from the next.
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
