package com.valrerix.medicalfigure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valrerix.app.AppApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MediaStoreProvider;

/**
 * The start command (README): launches IndexActivity in Robolectric against the stand-in server on
 * -Dstandin.port, through the splash to its first screen, and prints what that screen shows. With
 * -Dphone and -Dpassword it logs in on the login screen as a user would and prints the main tabs.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("standin.port", "8080"));
		// The photo picker queries MediaStore, which Robolectric does not provide by itself.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		AppApplication app = (AppApplication) index.getApplication();
		settle(() -> app.getCatgory() != null);
		System.out.println("splash: categories from the server: " + app.getCatgory());
		// Splash delay, as in the tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity screen = follow(index);
		if (screen instanceof MainActivity) {
			screen = follow(screen); // not logged in: MainActivity sends the user to LoginActivity
		}
		if (screen instanceof LoginActivity && System.getProperty("phone") != null) {
			print(screen);
			((TextView) screen.findViewById(R.id.login_et_username)).setText(System.getProperty("phone"));
			((TextView) screen.findViewById(R.id.login_et_password)).setText(System.getProperty("password"));
			screen.findViewById(R.id.login_btn_login).performClick();
			Activity login = screen;
			settle(() -> shadowOf(login).peekNextStartedActivity() != null);
			screen = follow(screen);
		}
		// Never true, so it always waits the full 3 seconds for late replies before printing.
		settle(() -> false);
		print(screen);
	}

	/**
	 * Builds the activity `from` started, or returns `from` when it started nothing.
	 */
	private Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return from;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) loadClass(intent.getComponent().getClassName());
		Activity next = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs work posted during setup, such as request callbacks.
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	private static Class<?> loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets requests come back for up to three seconds, or until the condition holds. */
	private static void settle(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// 150 rounds of 20 ms make the 3 second limit.
		for (int i = 0; i < 150 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(Activity screen) {
		System.out.println("screen " + screen.getClass().getSimpleName() + ": "
				+ ServerTestBase.screenText(screen.getWindow().getDecorView()));
	}
}
