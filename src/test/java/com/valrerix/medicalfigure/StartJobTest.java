/*
 * Checks the start path. The splash loads 17 categories into the application and the preferences,
 * and after three seconds opens MainActivity, which forwards a signed-out user to LoginActivity
 * and finishes.
 */
package com.valrerix.medicalfigure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.tool.ModelUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartJobTest extends ServerTestBase {

	@Test
	public void splashFetchesCategoriesThenSendsANewUserToLogin() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		AppApplication app = (AppApplication) index.getApplication();
		waitFor(() -> app.getCatgory() != null);
		assertEquals(17, app.getCatgory().size());
		assertEquals("内科", app.getCatgory().get(0));
		assertTrue(ModelUtils.getShareData(index, "catgorys", "catgory").contains("内科"));
		// Advances the main looper's clock by three seconds so the splash's delayed start of
		// MainActivity runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = next(index, MainActivity.class);
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing()); // no blank screen under the login screen
	}
}
