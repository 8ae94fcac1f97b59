/*
 * Drives the account screens end to end under Robolectric against seeded server data. Each test
 * clicks views as a user would, follows each started screen and checks the resulting Myapp fields,
 * saved preferences, dialogs and toasts. Replies come back asynchronously, so steps that depend on
 * a reply poll with Harness.waitFor, while purely local steps idle the main looper instead. The
 * private helpers at the end chain the usual routes: guide page, login form, registration form,
 * microblog page, settings and logout.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import weibo4android.http.RequestToken;

/** The accounts jobs: guide, own-account sign-in, registration, microblog sign-in, settings, badges. */
public class AccountsTest extends Harness {

	/** A guest's action or tab lands on its guide page; the bar switches pages; Back asks, and Cancel keeps the screen. */
	@Test
	public void guideScreen() throws Exception {
		// Waits for the first event row, whose back view then opens a content screen.
		final Activity home = Harness.home();
		final LinearLayout events = (LinearLayout) home.findViewById(R.id.list0);
		Harness.waitFor(() -> events.getChildCount() > 0);
		events.getChildAt(0).findViewById(R.id.back).performClick();
		Activity content = Harness.follow(home);
		// As a guest, the sina action opens the Plusone guide page with the tab bar hidden, and
		// Back closes it without asking.
		content.findViewById(R.id.sina).performClick();
		Activity teach = Harness.follow(content);
		assertPage(teach, R.string.Plusone, R.drawable.bg_teach_jiaoji);
		assertEquals(View.INVISIBLE, teach.findViewById(R.id.bottom).getVisibility());
		pressBack(teach);
		assertTrue(teach.isFinishing());

		// Tabs 0, 3 and 4 lead a guest to the Dynamic, Message and Me guide pages; tabs 1 and 2
		// open Activity_Find and Activity_Plusone instead.
		home.findViewById(R.id.bottom_0).performClick();
		teach = Harness.follow(home);
		assertPage(teach, R.string.Dynamic, R.drawable.bg_teach_dongtai);
		teach.findViewById(R.id.bottom_3).performClick();
		assertPage(teach, R.string.Message, R.drawable.bg_teach_msg);
		teach.findViewById(R.id.bottom_4).performClick();
		assertPage(teach, R.string.Me, R.drawable.bg_teach_wo);
		teach.findViewById(R.id.bottom_1).performClick();
		Activity find = Harness.follow(teach);
		assertEquals(Activity_Find.class, find.getClass());
		find.findViewById(R.id.bottom_3).performClick();
		teach = Harness.follow(find);
		assertPage(teach, R.string.Message, R.drawable.bg_teach_msg);
		teach.findViewById(R.id.bottom_2).performClick();
		Activity plusone = Harness.follow(teach);
		assertEquals(Activity_Plusone.class, plusone.getClass());
		plusone.findViewById(R.id.bottom_4).performClick();
		teach = Harness.follow(plusone);
		assertPage(teach, R.string.Me, R.drawable.bg_teach_wo);
		backAsks(teach);
		// Confirming the exit question finishes both the guide page and the content screen opened
		// earlier.
		pressBack(teach);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(teach.isFinishing());
		assertTrue(content.isFinishing());
	}

	/** A known nickname and password sign in, the nickname is saved (the password is not) and the screen that asked opens. */
	@Test
	public void signInWithOwnAccount() throws Exception {
		Activity me = Harness.signIn("小明", "123456", false);
		assertEquals(Activity_Me.class, me.getClass());
		Myapp app = (Myapp) me.getApplication();
		assertTrue(app.isLogin);
		// The seeded account for 小明 has id "1".
		assertEquals("1", app.Id);
		SharedPreferences saved = me.getSharedPreferences("android", Context.MODE_PRIVATE);
		assertEquals("小明", saved.getString("User_Name", null));
		// Null, not "", shows the key was removed rather than emptied.
		assertNull(saved.getString("User_Password", null));
	}

	/** A wrong password shows the server's message; too short a name or password sends nothing. */
	@Test
	public void signInErrors() throws Exception {
		Activity teach = guide();
		teach.findViewById(R.id.btn_jiayisignup).performClick();
		Activity login = Harness.follow(teach);
		// The dialog shown before typing; it stays the latest when a click sends nothing.
		Dialog before = ShadowDialog.getLatestDialog();
		// "abc" is 3 GB2312 bytes, below Activity_Login's minimum of 4.
		type(login, "abc", "123456");
		assertSame(before, ShadowDialog.getLatestDialog());
		// A 3-byte password fails the same check.
		type(login, "小明", "123");
		assertSame(before, ShadowDialog.getLatestDialog());
		type(login, "小明", "654321");
		// Waits past the progress dialog to the server's error message.
		awaitDialog(before);
		assertEquals("昵称或密码错误", message());
		assertFalse(((Myapp) login.getApplication()).isLogin);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** A new nickname, password and sex create the account and sign in; the password is not saved. */
	@Test
	public void register() throws Exception {
		Activity form = registerForm(guide());
		// sex_1 ends up as "MALE", the entry at index 1 of Const.STRING_SEX.
		form.findViewById(R.id.sex_1).performClick();
		type(form, "新来的", "abcd1234");
		Activity me = next(form);
		assertEquals(Activity_Me.class, me.getClass());
		Myapp app = (Myapp) me.getApplication();
		assertTrue(app.isLogin);
		assertEquals("MALE", app.Sex);
		SharedPreferences saved = me.getSharedPreferences("android", Context.MODE_PRIVATE);
		assertEquals("新来的", saved.getString("User_Name", null));
		assertNull(saved.getString("User_Password", null));
		// a new account has the welcome notice and no feed yet
		assertEquals(View.INVISIBLE, me.findViewById(R.id.new_0).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.new_1).getVisibility());
	}

	/** A nickname taken (by an account made here) shows the server's message; 13 characters the length one. */
	@Test
	public void registerErrors() throws Exception {
		// Signing in with true and then logging out leaves the nickname 阿甲 already taken for the
		// form below.
		Activity home = logout(Harness.signIn("阿甲", "abcd", true));
		home.findViewById(R.id.bottom_4).performClick();
		Activity form = registerForm(Harness.follow(home));
		Dialog before = ShadowDialog.getLatestDialog();
		type(form, "阿甲", "abcd");
		awaitDialog(before);
		assertEquals("该昵称已被注册", message());
		// Thirteen characters hit the local length check, so the message appears without waiting
		// for a reply.
		type(form, "一二三四五六七八九十一二三", "abcd");
		assertEquals("昵称长度过长，最多12个字符。", message());
		assertFalse(((Myapp) form.getApplication()).isLogin);
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	/** The microblog account signs in through the sign-in page: a new user first, the same one next time. */
	@Test
	public void microblogSignIn() throws Exception {
		// A first sign-in creates a user whose nickname begins with 微博用户.
		Activity me = microblog(guide(), "weibo-a");
		assertEquals(Activity_Me.class, me.getClass());
		Myapp app = (Myapp) me.getApplication();
		assertTrue(app.isLogin);
		assertTrue(app.User_Name.startsWith("微博用户"));
		String id = app.Id;
		SharedPreferences saved = me.getSharedPreferences("android", Context.MODE_PRIVATE);
		// Both tokens are saved, and Activity_Load reads them back on the next start.
		assertEquals(app.SinaUser_Token, saved.getString("SinaUser_Token", null));
		assertEquals(app.SinaUser_TokenSecret, saved.getString("SinaUser_TokenSecret", null));
		Activity home = logout(me);
		home.findViewById(R.id.bottom_4).performClick();
		// The same account signing in again maps back to the same Id.
		microblog(Harness.follow(home), "weibo-a");
		assertTrue(app.isLogin);
		assertEquals(id, app.Id);
	}

	/** A callback with another verifier fails the binding and signs nobody in. */
	@Test
	public void microblogWrongVerifier() throws Exception {
		Activity web = signInPage(guide());
		WebView page = (WebView) web.findViewById(R.id.web);
		// RequestToken.signIn builds the callback URL the sign-in page would go to for the
		// account.
		String callback = RequestToken.signIn(shadowOf(page).getLastLoadedUrl(), "weibo-a");
		// The callback keeps an oauth_verifier, only with value 1, so Activity_Web still hands it
		// on and OAuthActivity rejects it.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback.replaceAll("oauth_verifier=[0-9]+", "oauth_verifier=1"));
		Activity oauth = Harness.follow(web);
		assertEquals("新浪微博绑定失败", ShadowToast.getTextOfLatestToast());
		assertTrue(oauth.isFinishing());
		assertNull(shadowOf(oauth).getNextStartedActivity());
		assertFalse(((Myapp) oauth.getApplication()).isLogin);
	}

	/** Logout asks, forgets the account, tells the server and goes home signed out; about shows its text. */
	@Test
	public void settingsLogout() throws Exception {
		Activity me = Harness.signIn("小红", "123456", false);
		// Kept to check below that logging out replaces the session cookie.
		String session = Jason.cookie;
		Activity option = option(me);
		ListView list = (ListView) option.findViewById(R.id.list);
		// Row 2 is the about entry, whose text mentions "+1".
		clickRow(list, 2);
		assertTrue(message().contains("+1"));
		clickRow(list, 0);
		assertEquals("您确定要注销您的帐号吗？", message());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Activity home = next(option);
		assertEquals(Activity_Plusone.class, home.getClass());
		Myapp app = (Myapp) home.getApplication();
		assertFalse(app.isLogin);
		assertNotEquals(session, Jason.cookie);
		SharedPreferences saved = home.getSharedPreferences("android", Context.MODE_PRIVATE);
		// Each key reads "" rather than the null default, so logout writes empty values instead of
		// removing the keys.
		for (String key : new String[] { "User_Name", "User_Password", "SinaUser_Token", "SinaUser_TokenSecret" }) {
			assertEquals(key, "", saved.getString(key, null));
		}
		home.findViewById(R.id.bottom_4).performClick();
		Activity teach = Harness.follow(home);
		teach.findViewById(R.id.btn_jiayisignup).performClick();
		Activity login = Harness.follow(teach);
		// Activity_Login fills its fields from app.User_Name and app.User_Password, so empty
		// fields show those were cleared too.
		assertEquals("", ((TextView) login.findViewById(R.id.edit_name)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.edit_password)).getText().toString());
	}

	/** The default city menu sets the city that Discovery and the event lists then show. */
	@Test
	public void defaultCity() throws Exception {
		Activity me = Harness.signIn("小红", "123456", false);
		Activity option = option(me);
		clickRow((ListView) option.findViewById(R.id.list), 1);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView cities = menu.getListView();
		// City row 1 is {"2", "北京"} in Const.STRING_CITYLIST, giving Cityindex 1 and CityId "2".
		clickRow(cities, 1);
		final Myapp app = (Myapp) me.getApplication();
		assertEquals(1, app.Cityindex);
		assertEquals("2", app.CityId);
		pressBack(option);
		me.findViewById(R.id.bottom_1).performClick();
		Activity find = Harness.follow(me);
		final LinearLayout banners = (LinearLayout) find.findViewById(R.id.imglist);
		// Waits for the banner row to fill before using the list and the first banner.
		Harness.waitFor(() -> banners.getChildCount() > 0);
		clickRow((ListView) find.findViewById(R.id.list), 0);
		final ListView shows = (ListView) Harness.follow(find).findViewById(android.R.id.list);
		Harness.waitFor(() -> shows.getCount() > 0);
		// The first show listed for the chosen city.
		assertEquals("京剧名段", ((NewsBean) shows.getItemAtPosition(0)).getTitle());
		banners.getChildAt(0).performClick();
		assertEquals(Activity_Event.class, Harness.follow(find).getClass());
		assertEquals("121", app.String_EventId);
		// the home screen detects the city from the places nearby (Shanghai here)
		final int places = app.List_Plusone_Id_Place.size();
		find.findViewById(R.id.bottom_2).performClick();
		Harness.follow(find);
		// The wait is on the place list growing, since the city is detected from those places.
		Harness.waitFor(() -> app.List_Plusone_Id_Place.size() > places);
		assertEquals(0, app.Cityindex);
		assertEquals("1", app.CityId);
	}

	/** After a sign-in the tab bars show the badges for the server's new-item counters. */
	@Test
	public void badges() throws Exception {
		Activity me = Harness.signIn("小明", "123456", false);
		Myapp app = (Myapp) me.getApplication();
		// the seed gives 小明 7 unseen feed entries, 1 unread message and 1 unread notice
		assertEquals("7", app.Dynamic_Count);
		assertEquals("2", app.News_Count);
		assertEquals(View.VISIBLE, me.findViewById(R.id.new_0).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.new_1).getVisibility());
		me.findViewById(R.id.bottom_2).performClick();
		Activity home = Harness.follow(me);
		// The home screen's tab bar shows the same two badges.
		assertEquals(View.VISIBLE, home.findViewById(R.id.new_0).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.new_1).getVisibility());
	}

	private static Activity guide() throws Exception {
		Activity home = Harness.home();
		// Tab 4 as a guest opens the Me guide page.
		home.findViewById(R.id.bottom_4).performClick();
		return Harness.follow(home);
	}

	private static Activity registerForm(Activity teach) throws Exception {
		teach.findViewById(R.id.btn_jiayisignup).performClick();
		Activity login = Harness.follow(teach);
		login.findViewById(R.id.register).performClick();
		return Harness.follow(login);
	}

	private static Activity signInPage(final Activity teach) throws Exception {
		teach.findViewById(R.id.btn_sinasignup).performClick();
		// The page starts only after background work, so this waits for the start instead of
		// idling.
		Harness.waitFor(() -> shadowOf(teach).peekNextStartedActivity() != null);
		return Harness.follow(teach);
	}

	/** Signs in on the microblog's page as the page would, through Activity_Web's own client. */
	private static Activity microblog(Activity teach, String account) throws Exception {
		Activity web = signInPage(teach);
		WebView page = (WebView) web.findViewById(R.id.web);
		String callback = RequestToken.signIn(shadowOf(page).getLastLoadedUrl(), account);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
		// next waits for OAuthActivity to open the signed-in screen.
		return next(Harness.follow(web));
	}

	private static Activity option(Activity me) throws Exception {
		// Row 3 of list1 is 设置 in Const.ME_LIST_1.
		clickRow((ListView) me.findViewById(R.id.list1), 3);
		return Harness.follow(me);
	}

	private static Activity logout(Activity me) throws Exception {
		Activity option = option(me);
		clickRow((ListView) option.findViewById(R.id.list), 0);
		// The positive button confirms the logout question.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		return next(option);
	}

	private static Activity next(final Activity from) throws Exception {
		// For screens started after a server reply, which arrive after the click returns.
		Harness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Harness.follow(from);
	}

	private static void clickRow(ListView list, int position) {
		// Idling first lets the list lay out its rows so getChildAt finds one; idling after runs
		// what the click posted.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the progress dialog shown after before to give way to a message. */
	private static void awaitDialog(final Dialog before) throws Exception {
		Harness.waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
	}

	private static void type(Activity form, String name, String password) {
		((TextView) form.findViewById(R.id.edit_name)).setText(name);
		((TextView) form.findViewById(R.id.edit_password)).setText(password);
		// setText fires the form's text watchers, so Name and Password are current when done is
		// clicked.
		form.findViewById(R.id.done).performClick();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs whatever the button's listener posted to the main thread before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertPage(Activity teach, int title, int picture) {
		assertEquals(teach.getString(title), ((TextView) teach.findViewById(R.id.title)).getText().toString());
		// Compares the resource id the img view's background was made from.
		assertEquals(picture, shadowOf(teach.findViewById(R.id.img).getBackground()).getCreatedFromResId());
	}
}
