package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;

import org.junit.Test;

import stubserver.StubServer;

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

	/** The nearby events' reply breaking off half-way is a network failure, not an empty list. */
	@Test
	public void replyThatBreaksOffShowsNetworkFailure() throws Exception {
		// Only the nearby events' request is set to break off, so the failure message comes from
		// that reply alone.
		StubServer.cut = "SearchActivitiesByRadius";
		final Activity_Load load = Harness.open(Activity_Load.class);
		// Waits for Load to start its next screen; following it any earlier would find nothing
		// started.
		Harness.waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
		Harness.follow(load);
		assertEquals("联网失败", message());
	}

	/** An event page whose poster breaks off on the way still shows the event. */
	@Test
	public void eventPageShowsTheEventWhenItsPosterBreaksOff() throws Exception {
		Myapp app = (Myapp) Harness.home().getApplication();
		// Set before the event page opens, so its poster download is the one that breaks off.
		StubServer.cut = "/img/ev101-";
		app.Event_Type = 0;
		app.String_EventId = "101";
		Activity event = Harness.open(Activity_Event.class);
		Harness.settle();
		assertEquals("爵士之夜", text(event, R.id.name));
		assertEquals("延安东路523号", text(event, R.id.add));
	}

	/** A photo whose reply breaks off is skipped on the photo wall; the next one still shows. */
	@Test
	public void photoWallSkipsAPhotoThatBreaksOff() throws Exception {
		Activity me = Harness.signIn("小明", "123456", false);
		StubServer.cut = "/img/photo1002-"; // the first of 小明's two photos
		me.findViewById(R.id.img_back).performClick();
		ViewGroup table = (ViewGroup) Harness.follow(me).findViewById(R.id.table);
		// Two children are the second photo plus the add tile; the broken first photo leaves no
		// tile.
		Harness.waitFor(() -> table.getChildCount() == 2);
	}
}
