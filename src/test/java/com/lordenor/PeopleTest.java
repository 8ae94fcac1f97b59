/*
 * Drives the app's social screens under Robolectric by clicking and typing into real views, then
 * reading what the screens show. Each test signs in or registers, clicks, takes the started screen
 * with Harness.follow, and waits with Harness.waitFor wherever a reply must come back first,
 * usually until no progress dialog shows. The private helpers chain the same way: each starts from
 * a given screen, mostly the Me screen, and returns the next one once loaded, so one helper's
 * result feeds the next call. Expected names and counts follow from the server's starting users
 * and records and from earlier steps of the same test.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The feed, profiles, following and fans, user search, messages and chat. */
public class PeopleTest extends Harness {

	@Test
	public void feed() throws Exception {
		Activity me = Harness.signIn("甲一", "123456", true);
		Activity feed = feed(me);
		// 甲一 follows no one yet, so the feed shows its empty view.
		assertEquals(View.VISIBLE, feed.findViewById(R.id.none).getVisibility());
		backAsks(feed);
		// bottom_4 is the Me tab; switchUser and followUser start from the screen it opens.
		feed.findViewById(R.id.bottom_4).performClick();
		me = Harness.follow(feed);

		// 乙二 writes a signature, checks in at the nearest event and follows 甲一 and 小明.
		me = switchUser(me, "乙二", true);
		((ListView) me.findViewById(R.id.list1)).performItemClick(null, 1, 1);
		final Activity intro = Harness.follow(me);
		((TextView) intro.findViewById(R.id.input)).setText("周末爬山");
		// plusone saves the signature, and the editor finishes only once the save comes back, so
		// the test waits for that before leaving.
		intro.findViewById(R.id.plusone).performClick();
		Harness.waitFor(() -> intro.isFinishing());
		me.findViewById(R.id.bottom_2).performClick();
		Activity home = Harness.follow(me);
		final ViewGroup events = (ViewGroup) home.findViewById(R.id.list0);
		// The events list fills only after its reply, so the test waits for a row before reading
		// row 0.
		Harness.waitFor(() -> events.getChildCount() > 0);
		// The nearest event's name is read off the screen rather than fixed, and reused below for
		// the feed row and the map query.
		String event = text(events.getChildAt(0), R.id.name);
		// The back view of an event row opens the check-in screen, where plusone posts 好热闹 as the
		// comment.
		events.getChildAt(0).findViewById(R.id.back).performClick();
		final Activity plus = Harness.follow(home);
		((TextView) plus.findViewById(R.id.input)).setText("好热闹");
		plus.findViewById(R.id.plusone).performClick();
		Harness.waitFor(() -> plus.isFinishing());
		home.findViewById(R.id.bottom_4).performClick();
		me = Harness.follow(home);
		// These follows are made as 乙二, so they become 甲一's feed rows once 甲一 follows her.
		followUser(me, "甲一");
		followUser(me, "小明");

		// 甲一 follows them back and sees what they did, grouped by day, with avatars.
		me = switchUser(me, "甲一", false);
		// 甲一 follows both back, and the feed then carries what they did.
		followUser(me, "乙二");
		followUser(me, "小明");
		feed = feed(me);
		ViewGroup today = (ViewGroup) feed.findViewById(R.id.list0);
		// Rows come newest first, so 乙二's last act, following 小明, leads. In line, hidden parts are
		// left empty, which gives the trailing spaces: place 小明 shown and message hidden gives "乙二
		// 关注了 小明 ".
		assertEquals("乙二 关注了 小明 ", line(today.getChildAt(0)));
		assertEquals("乙二 关注了我  ", line(today.getChildAt(1)));
		assertEquals("乙二 @ " + event + " 好热闹", line(today.getChildAt(2)));
		assertEquals("乙二 更改了签名  周末爬山", line(today.getChildAt(3)));
		// list1 holds yesterday's rows, here 小明's check-in at 爵士之夜 with the comment 第一排.
		assertEquals("小明 @ 爵士之夜 第一排", line(((ViewGroup) feed.findViewById(R.id.list1)).getChildAt(0)));
		// getCreatedFromResId tells which drawable resource built the background, because a
		// Drawable carries no resource id of its own.
		assertEquals(R.drawable.bg_user_female,
				shadowOf(((ImageView) today.getChildAt(0).findViewById(R.id.img)).getBackground()).getCreatedFromResId());
		// A positive intrinsic width shows that a loaded picture was put into the ImageView.
		assertTrue(((ImageView) feedRow(feed, "小明").findViewById(R.id.img)).getDrawable().getIntrinsicWidth() > 0);

		// Names open profiles; objects open the event, place, map or photo wall they name.
		assertEquals("乙二", text(open(feed, feedRow(feed, "乙二 更改了签名"), R.id.name), R.id.name));
		// The place view of a "wants to go" row opens that event or place, and its name view shows
		// the title.
		assertEquals("爵士之夜", text(open(feed, feedRow(feed, "小明 想去 爵士之夜"), R.id.place), R.id.name));
		assertEquals("人民公园", text(open(feed, feedRow(feed, "小明 想去 人民公园"), R.id.place), R.id.name));
		// A check-in row opens a map whose WebView URL carries the URL-encoded place name as q.
		Activity map = open(feed, feedRow(feed, "乙二 @"), R.id.place);
		assertTrue(shadowOf((WebView) map.findViewById(R.id.web)).getLastLoadedUrl().contains("q=" + URLEncoder.encode(event)));
		map = open(feed, feedRow(feed, "小明 @ 老吉士酒家"), R.id.place);
		assertTrue(shadowOf((WebView) map.findViewById(R.id.web)).getLastLoadedUrl().contains("q=" + URLEncoder.encode("老吉士酒家")));
		// A photo row opens the photo wall; the test waits until its table holds two children.
		final ViewGroup wall = (ViewGroup) open(feed, feedRow(feed, "小明 上传了照片在"), R.id.place).findViewById(R.id.table);
		Harness.waitFor(() -> wall.getChildCount() == 2);

		// 甲一 follows 小丽 from 小明's row and then sees her new avatar.
		final Activity f = open(feed, feedRow(feed, "小明 关注了 小丽"), R.id.place);
		// On a follow row the place view names the followed user, so it opens her profile.
		assertEquals("小丽", text(f, R.id.name));
		// After the click the button should read 取消关注, meaning 甲一 now follows 小丽.
		toggleFollow(f, "取消关注");
		// Leaving through the Me tab and opening the feed again reloads it, so 小丽's avatar upload
		// now shows among the followed users' rows.
		feed.findViewById(R.id.bottom_4).performClick();
		feed = feed(Harness.follow(feed));
		assertTrue(((ImageView) feedRow(feed, "小丽 上传了头像").findViewById(R.id.img)).getDrawable().getIntrinsicWidth() > 0);
	}

	@Test
	public void profile() throws Exception {
		// A guest opens 小红 from the check-ins of a recommended event; following asks to sign in.
		Activity home = Harness.home();
		// As a guest, bottom_1 opens the discovery screen, whose banners appear only after their
		// reply.
		home.findViewById(R.id.bottom_1).performClick();
		Activity find = Harness.follow(home);
		final ViewGroup banners = (ViewGroup) find.findViewById(R.id.imglist);
		Harness.waitFor(() -> banners.getChildCount() > 0);
		banners.getChildAt(0).performClick();
		Activity event = Harness.follow(find);
		final GridView signers = (GridView) event.findViewById(R.id.sign_GridView_menu);
		Harness.waitFor(() -> signers.getAdapter() != null && !loading());
		// Cell 0 of the check-in grid is 小红, and tapping it opens her profile.
		signers.performItemClick(null, 0, 0);
		final Activity f = Harness.follow(event);
		// The profile counts as loaded once text_1_num has text and no dialog is loading.
		Harness.waitFor(() -> text(f, R.id.text_1_num).length() > 0 && !loading());
		assertEquals("小红", text(f, R.id.name));
		// The counters, in order: text_0_num, text_1_num, text_2_num. text_1_num is her follower
		// count, as the follow toggles below show.
		assertEquals("2 3 3", text(f, R.id.text_0_num) + " " + text(f, R.id.text_1_num) + " " + text(f, R.id.text_2_num));
		f.findViewById(R.id.guanzhuta).performClick();
		// A guest who taps follow gets Activity_Teach instead of a change.
		Activity teach = Harness.follow(f);
		assertEquals(Activity_Teach.class, teach.getClass());

		// 小明 signs in there and is back on her profile, with the places and events both visited.
		teach.findViewById(R.id.btn_jiayisignup).performClick();
		final Activity login = Harness.follow(teach);
		((TextView) login.findViewById(R.id.edit_name)).setText("小明");
		((TextView) login.findViewById(R.id.edit_password)).setText("123456");
		// done signs in, and the login screen finishes once that comes back.
		login.findViewById(R.id.done).performClick();
		Harness.waitFor(() -> login.isFinishing());
		// Pausing and resuming f does what Back from the screens above would do, and the profile
		// then loads again for 小明.
		back(f);
		final ListView list = (ListView) f.findViewById(android.R.id.list);
		// Besides the three shared rows, the wait needs her avatar background set, so the checks
		// below see a fully loaded screen.
		Harness.waitFor(() -> list.getCount() == 3 && !loading() && f.findViewById(R.id.img).getBackground() != null);
		assertEquals(Arrays.asList("爵士之夜", "老吉士酒家", "大光明电影院"), names(list));
		// 交集指数 counts the events and places both users checked in at: three here, matching the
		// list.
		assertEquals("交集指数：3 上海 周末去看演出", text(f, R.id.jiaoji) + " " + text(f, R.id.place) + " " + text(f, R.id.intro));
		// 小明 already follows 小红, so the button offers to unfollow.
		assertEquals("取消关注", text(f, R.id.guanzhuta));
		toggleFollow(f, "加关注");
		// Unfollowing drops her follower count from 3 to 2, and following again brings it back to
		// 3.
		assertEquals("2", text(f, R.id.text_1_num));
		toggleFollow(f, "取消关注");
		assertEquals("3", text(f, R.id.text_1_num));

		// Message, avatar and the three counters open her chat, wall and lists.
		int[] ids = { R.id.sms, R.id.img, R.id.button_0, R.id.button_2, R.id.button_1 };
		Class<?>[] screens = { Activity_SMS.class, Activity_FriendPic.class, Activity_FollowerList.class,
				Activity_MySign.class, Activity_FansList.class };
		// Each click must start the matching screen. peek reads the next started intent without
		// taking it, and getNextStartedActivity takes it, so the next click is checked on its own.
		for (int i = 0; i < ids.length; i++) {
			f.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(f).peekNextStartedActivity().getComponent().getClassName());
			// The last intent, for the fans list, stays queued so that list(f) below opens it.
			if (i < ids.length - 1)
				shadowOf(f).getNextStartedActivity();
		}

		// From her fans to 小丽's profile and back: the screen still shows and follows 小红.
		Activity fans = list(f);
		// 小丽 is found by name, since the server sets the order of the fans list.
		assertEquals("小丽", text(profile(fans, names(fans).indexOf("小丽")), R.id.name));
		// On returning, the screen must still hold 小红's name, list and follow state, not 小丽's.
		back(f);
		Harness.waitFor(() -> !loading());
		assertEquals("小红", text(f, R.id.name));
		assertEquals(3, list.getCount());
		// 小明 still follows her, so one more toggle unfollows and the count drops to 2.
		toggleFollow(f, "加关注");
		assertEquals("2", text(f, R.id.text_1_num));
	}

	@Test
	public void followingAndFans() throws Exception {
		// 丙三 is new, so its own fans list starts empty.
		Activity me = Harness.signIn("丙三", "123456", true);
		followUser(me, "小红");
		// button_1 opens the fans list and button_0 the following list, both on one's own screen
		// and on another's profile.
		me.findViewById(R.id.button_1).performClick();
		assertEquals(Arrays.asList(), names(list(me)));
		me.findViewById(R.id.button_0).performClick();
		Activity following = list(me);
		assertEquals(Arrays.asList("小红"), names(following));
		// Row 0 is 小红, the only user 丙三 follows.
		Activity f = profile(following, 0);
		f.findViewById(R.id.button_0).performClick();
		assertEquals(Arrays.asList("小丽", "小明"), names(list(f)));
		f.findViewById(R.id.button_1).performClick();
		Activity fans = list(f);
		// 丙三 leads 小红's fans as her newest follower.
		assertEquals(Arrays.asList("丙三", "小雨", "小丽", "小明"), names(fans));
		((ListView) fans.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertNull("one's own row opens nothing", shadowOf(fans).getNextStartedActivity());
		assertEquals("小明", text(profile(fans, 3), R.id.name));
	}

	@Test
	public void userSearch() throws Exception {
		Activity me = Harness.signIn("小新", "123456", true);
		((ListView) me.findViewById(R.id.list0)).performItemClick(null, 0, 0);
		// Row 0 of list0 on the Me screen opens the user search.
		Activity s = Harness.follow(me);
		// Enter with an empty box sends nothing, so no progress dialog appears.
		key(s.findViewById(R.id.input), KeyEvent.KEYCODE_ENTER);
		assertFalse("an empty query sends nothing", loading());
		((TextView) s.findViewById(R.id.input)).setText("小");
		key(s.findViewById(R.id.input), KeyEvent.KEYCODE_ENTER);
		final ListView list = (ListView) s.findViewById(R.id.list);
		Harness.waitFor(() -> list.getAdapter() != null && !loading());
		// The first reply holds one page of five names.
		assertEquals(Arrays.asList("小明", "小红", "小刚", "小丽", "小强"), names(list));
		assertEquals(R.drawable.icn_jiaoji_male, shadowOf(row(list, 0).findViewById(R.id.sex).getBackground()).getCreatedFromResId());
		// The Search key repeats the same query, which brings the next page and appends it, giving
		// eight names in all.
		s.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Harness.waitFor(() -> list.getAdapter().getCount() > 5 && !loading());
		assertEquals(Arrays.asList("小明", "小红", "小刚", "小丽", "小强", "小美", "小雨", "小新"), names(list));
		// Row 7 is 小新, the signed-in user.
		list.performItemClick(null, 7, 7);
		assertNull("one's own row opens nothing", shadowOf(s).getNextStartedActivity());
		assertEquals("小雨", text(profile(s, 6), R.id.name));

		// Enter searches anew: the earlier rows go at once, so a row tapped while it loads (the
		// loading dialog closed) is none of them; then the new rows show.
		((TextView) s.findViewById(R.id.input)).setText("小红");
		key(s.findViewById(R.id.input), KeyEvent.KEYCODE_ENTER);
		// Cancelling the progress dialog lets the tap below reach the list while the new search is
		// still pending.
		ShadowDialog.getLatestDialog().cancel();
		// y = 10 falls inside the first row slot, so the tap would hit any earlier row still drawn
		// there.
		tap(list, list.getWidth() / 2, 10);
		Harness.waitFor(() -> list.getAdapter() != null && !loading());
		assertEquals(Arrays.asList("小红"), names(list));
	}

	@Test
	public void messages() throws Exception {
		Activity me = Harness.signIn("丁四", "123456", true);
		Activity m = messages(me);
		// A new user has no conversations, so the empty view shows.
		assertEquals(View.VISIBLE, m.findViewById(R.id.none).getVisibility());
		backAsks(m);
		// With nobody followed, write answers with an alert instead of a recipient menu.
		m.findViewById(R.id.write).performClick();
		Harness.waitFor(() -> !loading());
		assertEquals("好友列表为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// right switches to the notices tab, which holds the welcome notice.
		m.findViewById(R.id.right).performClick();
		final ListView list = (ListView) m.findViewById(R.id.list);
		Harness.waitFor(() -> !loading() && list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View r = row(list, 0);
		assertEquals("欢迎来到+1！", text(r, R.id.message));
		// imgnew marks a notice not seen before.
		assertEquals(View.VISIBLE, r.findViewById(R.id.imgnew).getVisibility());
		assertEquals("the notices are not covered", View.GONE, m.findViewById(R.id.none).getVisibility());
		// Back on the left tab, the conversations are still empty.
		m.findViewById(R.id.left).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.none).getVisibility());

		m.findViewById(R.id.bottom_4).performClick();
		me = Harness.follow(m);
		// Following 小红 makes her a recipient that write can offer.
		followUser(me, "小红");
		m = messages(me);
		m.findViewById(R.id.write).performClick();
		Harness.waitFor(() -> !loading());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择收件人", shadowOf(menu).getTitle().toString());
		// The menu lists followed users, and item 0 is 小红.
		assertEquals("小红", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		Activity sms = Harness.follow(m);
		assertEquals(Activity_SMS.class, sms.getClass());
		// The picked user's id reaches the chat through Myapp.Friend_Id, here 2.
		assertEquals("2", ((Myapp) sms.getApplication()).Friend_Id);
	}

	@Test
	public void chat() throws Exception {
		// Both users are registered in turn; 甲一 then opens 乙二's profile through search.
		Activity me = Harness.signIn("乙二", "123456", true);
		me = switchUser(me, "甲一", true);
		Activity f = profile(search(me, "乙二"), 0);
		f.findViewById(R.id.sms).performClick();
		Activity sms = Harness.follow(f);
		ViewGroup table = (ViewGroup) sms.findViewById(R.id.table);
		Harness.waitFor(() -> !loading());
		// Tapping send with an empty box posts nothing.
		sms.findViewById(R.id.send).performClick();
		assertFalse("an empty message is not sent", loading());
		send(table, "你好");
		// bubble tells sent from received by the order of the row's views.
		assertEquals("me:你好", bubble(table, 0));

		me = switchUser(me, "乙二", false);
		// 乙二's count adds her welcome notice and 甲一's unread message.
		assertEquals("welcome notice and the message", "2", ((Myapp) me.getApplication()).News_Count);
		// new_1 marks new news on the screen shown after signing in.
		assertEquals(View.VISIBLE, me.findViewById(R.id.new_1).getVisibility());
		Activity m = messages(me);
		View r = row((ListView) m.findViewById(R.id.list), 0);
		assertEquals("甲一 你好", text(r, R.id.name) + " " + text(r, R.id.message));
		assertEquals(View.VISIBLE, r.findViewById(R.id.imgnew).getVisibility());
		// Opening the conversation loads its one message as a received bubble.
		table = chat(m, 1);
		assertEquals("them:你好", bubble(table, 0));
		send(table, "收到");
		assertEquals("me:收到", bubble(table, 1));

		me = switchUser(me, "甲一", false);
		m = messages(me);
		// The conversation row now shows the newest message, 乙二's reply.
		assertEquals("收到", text(row((ListView) m.findViewById(R.id.list), 0), R.id.message));
		// Seen from 甲一, 你好 is sent and 收到 is received.
		table = chat(m, 2);
		assertEquals("me:你好", bubble(table, 0));
		assertEquals("them:收到", bubble(table, 1));
	}

	/** From the Me screen: settings, log out, then sign in (or register) as name from the Me tab. */
	private static Activity switchUser(Activity me, String name, boolean register) throws Exception {
		((ListView) me.findViewById(R.id.list1)).performItemClick(null, 3, 3);
		// Row 3 of list1 opens the options; row 0 there logs out once the confirm dialog's
		// positive button is pressed.
		final Activity option = Harness.follow(me);
		((ListView) option.findViewById(R.id.list)).performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logging out answers later, so the test waits for the next screen to start before
		// following to it.
		Harness.waitFor(() -> shadowOf(option).peekNextStartedActivity() != null);
		Activity home = Harness.follow(option);
		home.findViewById(R.id.bottom_4).performClick();
		Activity teach = Harness.follow(home);
		teach.findViewById(R.id.btn_jiayisignup).performClick();
		Activity login = Harness.follow(teach);
		// To register, the login screen's register button opens the form; otherwise the login
		// screen itself takes the name.
		if (register) {
			login.findViewById(R.id.register).performClick();
		}
		final Activity form = register ? Harness.follow(login) : login;
		((TextView) form.findViewById(R.id.edit_name)).setText(name);
		((TextView) form.findViewById(R.id.edit_password)).setText("123456");
		form.findViewById(R.id.done).performClick();
		// The next screen starts only when the sign-in reply comes back. Callers then use it as
		// the Me screen.
		Harness.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		return Harness.follow(form);
	}

	/** From the Me screen: the user search for text, once rows show. */
	private static Activity search(Activity me, String text) throws Exception {
		((ListView) me.findViewById(R.id.list0)).performItemClick(null, 0, 0);
		// Row 0 of list0 on the Me screen opens the search.
		Activity s = Harness.follow(me);
		((TextView) s.findViewById(R.id.input)).setText(text);
		key(s.findViewById(R.id.input), KeyEvent.KEYCODE_ENTER);
		final ListView list = (ListView) s.findViewById(R.id.list);
		// The wait needs at least one row, so the query must match someone.
		Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return s;
	}

	/** From the Me screen: finds name, opens the profile and follows. */
	private static void followUser(Activity me, String name) throws Exception {
		Activity s = search(me, name);
		// The name must be on the first page of results, or indexOf gives -1.
		toggleFollow(profile(s, names((ListView) s.findViewById(R.id.list)).indexOf(name)), "取消关注");
	}

	private static void toggleFollow(final Activity f, final String label) throws Exception {
		// label is what the button should read after the click: 取消关注 once following, 加关注 once not.
		f.findViewById(R.id.guanzhuta).performClick();
		Harness.waitFor(() -> text(f, R.id.guanzhuta).equals(label) && !loading());
	}

	/** Opens the profile in a row of a user list, loaded. */
	private static Activity profile(Activity from, int row) throws Exception {
		((ListView) from.findViewById(R.id.list)).performItemClick(null, row, row);
		// The profile counts as loaded once text_0_num has text.
		final Activity f = Harness.follow(from);
		Harness.waitFor(() -> text(f, R.id.text_0_num).length() > 0);
		return f;
	}

	/** The user list from a started by a counter button, loaded. */
	private static Activity list(Activity from) throws Exception {
		// This follows the screen started by the previous click, so the caller clicks the counter
		// first.
		Activity l = Harness.follow(from);
		final ListView list = (ListView) l.findViewById(R.id.list);
		Harness.waitFor(() -> list.getAdapter() != null);
		return l;
	}

	private static List<String> names(Activity a) {
		return names((ListView) a.findViewById(R.id.list));
	}

	private static List<String> names(ListView list) {
		// Rows are taken from the adapter, not from the ListView's children, so rows that are not
		// laid out are counted too.
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			l.add(text(row(list, i), R.id.name));
		return l;
	}

	/** Row i of a list as its adapter draws it. */
	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row.
		return list.getAdapter().getView(i, null, list);
	}

	private static Activity feed(Activity me) throws Exception {
		// bottom_0 opens the feed.
		me.findViewById(R.id.bottom_0).performClick();
		Activity feed = Harness.follow(me);
		Harness.waitFor(() -> !loading());
		return feed;
	}

	/** A feed row as "name at place message", leaving out what it hides. */
	private static String line(View r) {
		// With name 小明, at @, and place 爵士之夜 and message 第一排 both shown, the result is "小明 @ 爵士之夜
		// 第一排".
		return text(r, R.id.name) + " " + text(r, R.id.at) + " "
				+ (r.findViewById(R.id.place).getVisibility() == View.VISIBLE ? text(r, R.id.place) : "") + " "
				+ (r.findViewById(R.id.message).getVisibility() == View.VISIBLE ? text(r, R.id.message) : "");
	}

	/** The first feed row whose line starts with prefix. */
	private static View feedRow(Activity feed, String prefix) {
		// Today's, yesterday's and older rows are searched in that order, so the newest match
		// wins.
		for (int id : new int[] { R.id.list0, R.id.list1, R.id.list2 }) {
			ViewGroup g = (ViewGroup) feed.findViewById(id);
			for (int i = 0; i < g.getChildCount(); i++)
				if (line(g.getChildAt(i)).startsWith(prefix))
					return g.getChildAt(i);
		}
		throw new AssertionError("no row " + prefix);
	}

	/** Taps view id of a feed row and returns the screen it opens, loaded. */
	private static Activity open(Activity feed, View row, int id) throws Exception {
		row.findViewById(id).performClick();
		final Activity a = Harness.follow(feed);
		// A screen without a name view only waits for the loading dialog to close.
		Harness.waitFor(() -> !loading() && (a.findViewById(R.id.name) == null || text(a, R.id.name).length() > 0));
		return a;
	}

	private static Activity messages(Activity me) throws Exception {
		// bottom_3 opens the messages screen.
		me.findViewById(R.id.bottom_3).performClick();
		Activity m = Harness.follow(me);
		Harness.waitFor(() -> !loading());
		return m;
	}

	/** Opens the chat of the first conversation, with its rows. */
	private static ViewGroup chat(Activity m, final int rows) throws Exception {
		((ListView) m.findViewById(R.id.list)).performItemClick(null, 0, 0);
		final ViewGroup table = (ViewGroup) Harness.follow(m).findViewById(R.id.table);
		// The wait needs exactly rows bubbles, so a missing or extra message keeps it waiting.
		Harness.waitFor(() -> table.getChildCount() == rows);
		return table;
	}

	private static void send(final ViewGroup table, String text) throws Exception {
		Activity sms = (Activity) table.getContext();
		// The count before sending is kept so the wait sees the new bubble appended.
		final int n = table.getChildCount();
		((TextView) sms.findViewById(R.id.input)).setText(text);
		sms.findViewById(R.id.send).performClick();
		Harness.waitFor(() -> table.getChildCount() == n + 1);
	}

	/** A chat row: who sent it (a sent bubble comes before the avatar) and its text. */
	private static String bubble(ViewGroup table, int i) {
		ViewGroup r = (ViewGroup) table.getChildAt(i);
		// A sent row starts with its content view, a received row with the avatar.
		return (r.getChildAt(0).getId() == R.id.content ? "me:" : "them:") + text(r, R.id.message);
	}

	/** A finger put down and lifted at x, y of the view. */
	private static void tap(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both events share the same down time and point, and the up comes 50 ms later, which
		// makes a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void key(View v, int code) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Returns to a screen left below others, as Back on the screens above it does. */
	private static void back(Activity a) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
	}

	private static boolean loading() {
		// Only a showing ProgressDialog counts as loading; alert dialogs do not.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ProgressDialog && d.isShowing();
	}

}
