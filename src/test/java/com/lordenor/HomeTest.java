/*
 * Drives the home screen in Robolectric against the stub server: nearby events and places, paging,
 * the distance ruler, opening rows, checking in with microblog sharing, who-is-here lists and
 * refused check-ins. Each step taps a view, follows the screen it started, then waits either for
 * the latest progress dialog to close (settled) or for a condition through Harness.waitFor. The
 * helpers open, checkIn, register, signOut and tab chain screens in the order a user would tap
 * them, so each one expects the previous screen's replies to be in. Signed-in state is read from
 * the Myapp application object, and Harness resets the server before every test.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import weibo4android.Weibo;
import weibo4android.http.RequestToken;

public class HomeTest extends Harness {

	/** Events and places near the position, icons by type, paging, the ruler, Back, rows and tabs. */
	@Test
	public void nearby() throws Exception {
		final Activity home = Harness.home();
		final ViewGroup events = home.findViewById(R.id.list0), places = home.findViewById(R.id.list1);
		// Place rows keep arriving after home() returns; 15 is the first page, which nextPage
		// grows to 23.
		Harness.waitFor(() -> places.getChildCount() == 15);
		assertEquals(11, events.getChildCount());
		assertEquals("城市摄影展", text(events.getChildAt(0), R.id.name));
		assertEquals("282米", text(events.getChildAt(0), R.id.distance));
		View cinema = row(places, "大光明电影院");
		assertEquals(R.drawable.icn_scene_05, resource(cinema, R.id.img));

		nextPage(home);

		home.findViewById(R.id.title).performClick();
		// Tapping the title shows the ruler. The press goes to the ruler view, but the move and
		// the release go to the activity's own onTouchEvent. A drag from x 23 to 60 gives a 1000 m
		// radius, and both lists then reload with fewer rows.
		home.findViewById(R.id.rule).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 23));
		home.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 60));
		home.onTouchEvent(touch(MotionEvent.ACTION_UP, 60));
		assertEquals("附近1000米", ((TextView) home.findViewById(R.id.title)).getText().toString());
		Harness.waitFor(() -> events.getChildCount() == 5 && places.getChildCount() == 10);

		backAsks(home);

		// open looks in the event rows first and only then in the place rows.
		Activity content = open(home, "老吉士酒家");
		assertEquals("老吉士酒家", ((TextView) content.findViewById(R.id.name)).getText().toString());
		assertEquals("天平路41号", ((TextView) content.findViewById(R.id.place)).getText().toString());

		assertEquals(Activity_Find.class, tab(home, R.id.bottom_1).getClass());
		assertEquals(Activity_Teach.class, tab(home, R.id.bottom_3).getClass());
	}

	/** Checks in at an event with a comment, binding the microblog to share it, and at a place. */
	@Test
	public void checkIn() throws Exception {
		// STATUSES is static, so it is cleared here to make indexes 0 and 1 this test's two posts.
		Weibo.STATUSES.clear();
		Activity home = tab(Harness.signIn("阿明", "123456", true), R.id.bottom_2);
		Myapp app = (Myapp) home.getApplication();
		Activity content = open(home, "爵士之夜");
		content.findViewById(R.id.sina).performClick();
		assertEquals("您的帐号尚未绑定新浪微博，现在绑定吗？", shadowOf(latestDialog()).getMessage());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> shadowOf(content).peekNextStartedActivity() != null);
		Activity web = Harness.follow(content);
		WebView page = web.findViewById(R.id.web);
		// The URL that signIn returns for the loaded authorize page goes to the page's
		// WebViewClient, as if the browser had been redirected there; that completes the binding.
		String back = RequestToken.signIn(shadowOf(page).getLastLoadedUrl(), "aming@weibo");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
		// The screen that the bind screen starts closes itself straight away.
		assertTrue(Harness.follow(web).isFinishing());
		assertTrue(app.isShareSina && app.SinaUser_Token.length() > 0);

		assertEquals(Activity_PlusoneMix.class, checkIn(content, "人好多").getClass());
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		// When the comment is empty, no leading text comes before the check-in phrase, as the
		// second post shows.
		assertEquals("人好多 我使用+1签到了#爵士之夜# ,下载地址 http://www.app.example/ @31.225004,121.475801",
				Weibo.STATUSES.get(0));
		// Reads the stub's API directly, to show the server stored the comment and not only the
		// app.
		assertTrue(get("ListMySignActivities&UserId=" + app.Id).contains("\"Comment\":\"人好多\""));

		checkIn(open(home, "老吉士酒家"), "");
		assertEquals("我使用+1签到了#老吉士酒家#,下载地址 http://www.app.example/ @31.232199,121.476852",
				Weibo.STATUSES.get(1));
	}

	/** Two users check in at one event and one place; the second sees who came and who is near. */
	@Test
	public void whoIsHere() throws Exception {
		Activity home = tab(Harness.signIn("阿甲", "123456", true), R.id.bottom_2);
		Myapp app = (Myapp) home.getApplication();
		String first = app.Id;
		checkIn(open(home, "爵士之夜"), "");
		checkIn(open(home, "老吉士酒家"), "");
		// The second user registers from the Me tab's guide; register returns the finishing form,
		// and following it opens the next screen.
		home = signOut(home);
		home = tab(Harness.follow(register(tab(home, R.id.bottom_4), "阿乙")), R.id.bottom_2);
		checkIn(open(home, "老吉士酒家"), "");
		Activity mix = checkIn(open(home, "爵士之夜"), "");

		final GridView latest = mix.findViewById(R.id.userlist0);
		Harness.waitFor(() -> latest.getChildCount() > 1);
		// Latest check-ins list the newest first, so the second user is at 0 and the first at 1.
		assertEquals(app.Id, app.List_Sign_Id_Latest.get(0));
		assertEquals(first, app.List_Sign_Id_Latest.get(1));
		View cell = latest.getChildAt(1);
		assertEquals("2", text(cell, R.id.num));
		assertEquals(R.drawable.bg_user_female, resource(cell, R.id.img));
		assertEquals(R.drawable.icn_jiaoji_female, resource(cell, R.id.sex));
		// Tapping your own cell starts no screen.
		latest.performItemClick(latest.getChildAt(0), 0, 0);
		assertNull(shadowOf(mix).getNextStartedActivity());
		latest.performItemClick(cell, 1, 1);
		final Activity friend = Harness.follow(mix);
		// Also waits for settled, so that the friend screen's request is done before the mix
		// screen is used again.
		Harness.waitFor(() -> ((TextView) friend.findViewById(R.id.name)).getText().toString().equals("阿甲") && settled());

		mix.findViewById(R.id.right).performClick();
		final GridView near = mix.findViewById(R.id.userlist);
		Harness.waitFor(() -> near.getChildCount() > 0);
		// The near grid follows the order of List_Sign_Id, so this index picks the first user's
		// cell.
		int i = app.List_Sign_Id.indexOf(first);
		assertEquals("0.8KM", text(near.getChildAt(i), R.id.distance));
		assertEquals("2", text(near.getChildAt(i), R.id.num));
	}

	/**
	 * A guest is sent to the guide, a second check-in is refused (its screen left, nothing shows),
	 * and nobody near shows "none".
	 */
	@Test
	public void errors() throws Exception {
		Activity home = Harness.home();
		// The second page of places is loaded before the row is looked up.
		nextPage(home);
		Activity content = open(home, "百联又一城");
		content.findViewById(R.id.sina).performClick();
		assertEquals(Activity_Teach.class.getName(),
				shadowOf(content).getNextStartedActivity().getComponent().getClassName());
		// After the guest is sent to the guide and registers there, the same content screen checks
		// in again, now signed in.
		content.findViewById(R.id.plusone).performClick();
		Activity teach = Harness.follow(content);
		assertEquals(Activity_Teach.class, teach.getClass());
		register(teach, "阿丙");

		Activity mix = checkIn(content, "");
		mix.findViewById(R.id.right).performClick();
		final View none = mix.findViewById(R.id.none);
		Harness.waitFor(() -> none.getVisibility() == View.VISIBLE);

		Activity left = open(home, "百联又一城");
		left.findViewById(R.id.plusone).performClick();
		// Cancels the loading dialog and leaves the screen before the reply comes. If the latest
		// dialog is still this one after settle, no message was shown for the screen that was
		// left.
		AlertDialog loading = latestDialog();
		loading.cancel();
		pressBack(left);
		Harness.settle();
		assertSame(loading, latestDialog());

		final Activity again = open(home, "百联又一城");
		again.findViewById(R.id.plusone).performClick();
		// Skips the progress dialog, waiting for the refusal's own alert to be showing.
		Harness.waitFor(() -> !(latestDialog() instanceof ProgressDialog) && latestDialog().isShowing());
		assertEquals("你今天已经在这里签到过了", shadowOf(latestDialog()).getMessage());
	}

	/** Scrolls the places to the bottom and waits for the next page. */
	private static void nextPage(Activity home) throws Exception {
		final ViewGroup places = home.findViewById(R.id.list1);
		Harness.waitFor(() -> places.getChildCount() == 15);
		ScrollView scroll = home.findViewById(R.id.scroll);
		// ScrollView clamps this to the bottom. The release is what makes the screen check for the
		// end of the list, and 600 ms lets its delayed posts run.
		scroll.scrollTo(0, 100000);
		scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Harness.waitFor(() -> places.getChildCount() == 23);
	}

	/** Opens the check-in screen from the home screen's row of that name. */
	private static Activity open(Activity home, String name) throws Exception {
		final ViewGroup places = home.findViewById(R.id.list1);
		Harness.waitFor(() -> places.getChildCount() > 0);
		View row = row(home.findViewById(R.id.list0), name);
		(row != null ? row : row(places, name)).performClick();
		return Harness.follow(home);
	}

	/** Types the comment, taps check-in and returns the who-is-here screen it opens. */
	private static Activity checkIn(final Activity content, String comment) throws Exception {
		((TextView) content.findViewById(R.id.input)).setText(comment);
		content.findViewById(R.id.plusone).performClick();
		Harness.waitFor(() -> shadowOf(content).peekNextStartedActivity() != null);
		Activity mix = Harness.follow(content);
		// The mix screen's own request has its reply once its progress dialog is gone.
		Harness.waitFor(HomeTest::settled);
		return mix;
	}

	/** On the guide, takes the own-account button and registers; returns the finished form. */
	private static Activity register(Activity teach, String name) throws Exception {
		teach.findViewById(R.id.btn_jiayisignup).performClick();
		Activity login = Harness.follow(teach);
		login.findViewById(R.id.register).performClick();
		final Activity form = Harness.follow(login);
		((TextView) form.findViewById(R.id.edit_name)).setText(name);
		((TextView) form.findViewById(R.id.edit_password)).setText("123456");
		form.findViewById(R.id.done).performClick();
		Harness.waitFor(() -> form.isFinishing());
		return form;
	}

	/** Me, settings, sign out; returns the home screen that opens. */
	private static Activity signOut(Activity home) throws Exception {
		Activity me = tab(home, R.id.bottom_4);
		((ListView) me.findViewById(R.id.list1)).performItemClick(null, 3, 3);
		final Activity option = Harness.follow(me);
		((ListView) option.findViewById(R.id.list)).performItemClick(null, 0, 0);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> shadowOf(option).peekNextStartedActivity() != null);
		Activity next = Harness.follow(option);
		Harness.waitFor(HomeTest::settled);
		return next;
	}

	/** Taps a view that opens a screen, each side once its server replies are in. */
	private static Activity tab(Activity from, int id) throws Exception {
		// Waiting before the tap keeps a reply still due for the old screen from landing after the
		// new one opens; waiting after lets the new screen load.
		Harness.waitFor(HomeTest::settled);
		from.findViewById(id).performClick();
		Activity to = Harness.follow(from);
		Harness.waitFor(HomeTest::settled);
		return to;
	}

	/** The latest progress dialog is gone: the screen's request has its reply. */
	private static boolean settled() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Before any dialog has been shown, d is null and this counts as settled.
		return d == null || !d.isShowing();
	}

	private static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int resource(View cell, int id) {
		// getCreatedFromResId gives the drawable resource the background was built from, so icons
		// can be compared by id.
		return shadowOf(cell.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String get(String routine) throws Exception {
		// routine is added to the stub's data API path. The "\\A" delimiter makes next() return
		// the whole reply as one token.
		try (Scanner in = new Scanner(new URL(Harness.server().url() + "/index.php?r=data/api/" + routine)
				.openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	private static MotionEvent touch(int action, float x) {
		// Only x varies; y stays at 40, and both the down time and the event time are now.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, 40, 0);
	}
}
