package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import org.junit.Test;

public class LoadTest extends Harness {

	@Test
	public void launcherOpensHomeScreen() throws Exception {
		Activity home = Harness.home();
		assertEquals(Activity_Plusone.class, home.getClass());
		assertTrue(Jason.isRun);
		Myapp app = (Myapp) home.getApplication();
		assertEquals(480, app.ScreenWidth);
		assertEquals(800, app.ScreenHeight);
		assertEquals(Build.VERSION.SDK_INT, app.Android_Version);
		assertEquals("31.2304", app.Latitude);
	}
}
