package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

import stubserver.StubServer;

/**
 * Runs the app's screens in Robolectric against the stand-in server of stubs/; the test classes
 * extend it.
 */
@RunWith(RobolectricTestRunner.class)
public class Harness {

	/**
	 * There is one server for the whole JVM, shared by every test class; each test resets its
	 * state instead of restarting it.
	 */
	private static StubServer server;

	/** Starts the stand-in server once for the JVM and points the app at it. */
	public static StubServer server() {
		if (server == null) {
			// Port 0 lets the system pick any free port.
			server = StubServer.start(0);
			// The property must be set before the first screen is opened, since the app reads it
			// to find the server.
			System.setProperty("lordenor.server", server.url());
		}
		return server;
	}

	/** A 480x800 phone, a fresh server state and a signed-out app. */
	public static void setUp() {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(800);
		// State left by earlier tests is cleared, including accounts, check-ins and follows.
		server().reset();
		// Dropping the session cookie signs the app out.
		Jason.cookie = null;
	}

	@Before
	public void startFresh() {
		setUp();
	}

	@After
	public void endRequests() throws InterruptedException {
		tearDown();
	}

	/**
	 * Starts the app from its launcher and returns the home screen it opens, once that has shown
	 * the nearby places (the requests share Jason's slots, so a user waits for a screen to load).
	 */
	public static Activity home() throws Exception {
		final Activity_Load load = open(Activity_Load.class);
		// The loading screen starts home only after its own requests have been answered.
		waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
		final Activity home = follow(load);
		// The place list is filled last; once it has entries, home has finished loading.
		waitFor(() -> ((Myapp) home.getApplication()).List_Plusone_Id_Place.size() > 0);
		return home;
	}

	/** Ends the request thread and waits for it to stop. */
	public static void tearDown() throws InterruptedException {
		// This ends the request loop. Threads still inside Jason.run are then joined, up to 30 s
		// each, so no request from this test reaches the server after the next test's reset.
		Jason.isRun = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().equals(Jason.class.getName()) && frame.getMethodName().equals("run")) {
					thread.join(30000);
				}
			}
		}
	}

	/**
	 * From a fresh start, a guest taps the Me tab, takes the guide's own-account button and signs
	 * in on the login screen (or, with register, registers a new account from there); returns the
	 * Me screen that opens.
	 */
	public static Activity signIn(String name, String password, boolean register) throws Exception {
		Activity home = home();
		home.findViewById(R.id.bottom_4).performClick();
		Activity teach = follow(home);
		teach.findViewById(R.id.btn_jiayisignup).performClick();
		Activity login = follow(teach);
		if (register) {
			login.findViewById(R.id.register).performClick();
		}
		// When registering, the form is the screen that login started, not login itself.
		final Activity form = register ? follow(login) : login;
		((TextView) form.findViewById(R.id.edit_name)).setText(name);
		((TextView) form.findViewById(R.id.edit_password)).setText(password);
		form.findViewById(R.id.done).performClick();
		// A started screen is the sign of the server's reply to done.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		return follow(form);
	}

	public static <T extends Activity> T open(Class<T> type) {
		// setup() runs the screen through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(type, null).setup().get();
	}

	/** Opens the screen that from asked for, as the system would. */
	public static Activity follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started by " + from.getClass().getSimpleName(), intent);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName(), true, Harness.class.getClassLoader());
		// Passing the intent lets the screen read its extras as it would on a device.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Waits, as a user would, until the requests a screen sent are answered: Jason's request
	 * slots hold a request until its reply has been handed on.
	 */
	protected static void settle() throws Exception {
		waitFor(() -> {
			for (String slot : new String[] { "strUrl", "strUrl_post", "strUrl_post2" }) {
				Field field = Jason.class.getDeclaredField(slot);
				// The slots are private statics, so they are read by reflection. A non-null slot
				// is a request still waiting for its reply.
				field.setAccessible(true);
				if (field.get(null) != null) {
					return false;
				}
			}
			return true;
		});
		// Replies handed on are posted to the main looper; this runs them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the TextView id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The row of a home-screen list (a LinearLayout of rows) that shows that name, or null. */
	protected static View row(ViewGroup list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.name).equals(name)) {
				// The row's back view is the part that takes the tap.
				return list.getChildAt(i).findViewById(R.id.back);
			}
		}
		return null;
	}

	/** Presses and lets go of the Back key on the screen, as the system hands the key on. */
	protected static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Screens may post their reaction to Back, such as showing a dialog; this runs it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Back on a screen with an exit dialog asks before leaving, and Cancel keeps the screen. */
	protected static void backAsks(Activity activity) {
		pressBack(activity);
		assertEquals("确定要退出程序吗？", message());
		// The negative button is the one that keeps the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
	}

	/** The message of the latest alert dialog, or "" when none was shown. */
	protected static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	/** Runs the main looper, moving its clock on (delayed posts run too), until the condition holds. */
	protected static void waitTicking(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// Each round moves the looper clock 100 ms, so delayed posts run without waiting in
			// real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/** Runs the main looper until the condition holds (server replies arrive on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 30 s of real time, however far the looper clock has moved.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The sleep gives the server and request threads time to post their replies.
			Thread.sleep(10);
		}
	}
}
