package com.lordenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.webkit.WebView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

/** Discovery, category lists, event and place pages, calendar, photos, map, event search. */
public class DiscoveryTest extends Harness {

	@Test
	public void discoveryShowsTheCitysRecommendationsAndCategories() throws Exception {
		// The Find tab opens on the events side; the helper returns only once three event banners
		// are in the strip, so the category list below has been filled.
		Activity find = find(Harness.home(), 3);
		ListView categories = (ListView) find.findViewById(R.id.list);
		assertEquals("演出", categories.getAdapter().getItem(0));
		assertEquals(4, categories.getAdapter().getCount());
		// a drag of 200 px to the left snaps the strip to the second banner
		HorizontalScrollView ad = (HorizontalScrollView) find.findViewById(R.id.ad);
		// Each event shares down time t and moves on by 100 ms. The finger goes from x 400 to 200,
		// which is 200 px to the left.
		long t = android.os.SystemClock.uptimeMillis();
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 100, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 200, 100, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, 100, 0));
		waitTicking(() -> {
			ad.computeScroll(); // no frames are drawn here: move the strip's scroller on
			// One banner is one screen wide, so the second banner begins at a scroll of 480 px.
			return ad.getScrollX() == 480;
		});

		// This switches to places. The strip refills with four place banners, and the categories
		// change with it.
		find.findViewById(R.id.right).performClick();
		banners(find, 4);
		assertEquals("美食", categories.getAdapter().getItem(0));
		Activity place = banner(find, 1);
		assertEquals("大光明电影院", text(place, R.id.name));

		// A null view is enough here, because the list acts on the position alone.
		categories.performItemClick(null, 0, 0);
		Activity list = Harness.follow(find);
		assertEquals("美食", text(list, R.id.title));
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// The first page holds six rows.
		waitTicking(() -> rows.getAdapter().getCount() == 6);
		NewsBean row = (NewsBean) rows.getAdapter().getItem(0);
		assertEquals("老吉士酒家", row.getTitle());
		assertEquals("天平路41号", row.getContent());

		// Discovery is a tab screen, so Back asks before leaving the app.
		backAsks(find);
	}

	/**
	 * The place tab waits for the city's recommendations; switched while the banners load one by
	 * one, the strip shows each place banner once, and no picture of the other tab's list.
	 */
	@Test
	public void tabsSwitchedBeforeTheBannersHaveLoaded() throws Exception {
		Harness.home();
		// The activity is only created, not started. The tab tap then lands before the city's
		// reply has been handled on the main looper.
		ActivityController<Activity_Find> opening = Robolectric.buildActivity(Activity_Find.class).create();
		opening.get().findViewById(R.id.right).performClick(); // before the reply is handled
		Activity find = opening.start().postCreate(null).resume().visible().get();
		LinearLayout strip = (LinearLayout) find.findViewById(R.id.imglist);
		Harness.waitFor(() -> strip.getChildCount() == 1); // the next event banner is due in 500 ms
		find.findViewById(R.id.right).performClick();
		Harness.waitFor(() -> strip.getChildCount() == 1); // the first place banner, at the same moment
		banners(find, 4);
		assertEquals("美食", ((ListView) find.findViewById(R.id.list)).getAdapter().getItem(0));
		// These are the place banners' pictures as first loaded. After the round trip through the
		// events tab they must come back the same and in the same order.
		int[] places = colours(strip);

		find.findViewById(R.id.left).performClick();
		Harness.waitFor(() -> strip.getChildCount() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // asks for the second
		// The looper stays idle until the requested picture's reply is posted to it.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10); // until its picture has come, then back to the places
		}
		find.findViewById(R.id.right).performClick();
		banners(find, 4);
		assertArrayEquals(places, colours(strip));
	}

	/** Left while its banners load, Discovery asks for no more: the next screen gets its own picture. */
	@Test
	public void discoveryLeftWhileItsBannersLoad() throws Exception {
		Activity me = Harness.signIn("小明", "123456", false);
		me.findViewById(R.id.bottom_1).performClick();
		Activity find = Harness.follow(me);
		LinearLayout strip = (LinearLayout) find.findViewById(R.id.imglist);
		Harness.waitFor(() -> strip.getChildCount() == 1); // the next banner is due in 500 ms
		// Leaving for the Me tab while the strip still has banners to load.
		find.findViewById(R.id.bottom_4).performClick();
		Activity again = Harness.follow(find);
		// Thirty ticks of 100 ms move the clock on 3000 ms, well past the 500 ms steps of the
		// strip's chain.
		for (int tick = 0; tick < 30; tick++) { // three seconds: the strip's next steps were due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertEquals(1, strip.getChildCount());
		// The Me screen's picture arrived, so the strip did not hold the request slots after
		// Discovery was left.
		assertTrue(again.findViewById(R.id.img).getBackground() instanceof BitmapDrawable);
	}

	/** On a screen 720 px wide each banner is a page of the strip wide. */
	@Test
	public void bannersAreAsWideAsTheScreen() throws Exception {
		// The width is set before Find opens, because the strip sizes its banners when it lays
		// them out.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(720);
		Activity find = find(Harness.home(), 3);
		// The second banner starts one banner width in, which is 720 px.
		assertEquals(720, ((LinearLayout) find.findViewById(R.id.imglist)).getChildAt(1).getLeft());
	}

	@Test
	public void categoryListLoadsEveryPageAndOpensARow() throws Exception {
		Activity find = find(Harness.home(), 3);
		((ListView) find.findViewById(R.id.list)).performItemClick(null, 0, 0);
		Activity list = Harness.follow(find);
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// the first page shows a part of its last row, which asks for the second
		waitTicking(() -> rows.getAdapter().getCount() >= 7);
		// Scrolls to the seventh row, the first row of the second page.
		rows.setSelection(6);
		// A single 100 ms tick gives the list one chance to ask for another page.
		waitTicking(() -> true);
		// The count stays at seven, so the second page ended the list.
		assertEquals(7, rows.getAdapter().getCount());
		NewsBean last = (NewsBean) rows.getAdapter().getItem(6);
		rows.performItemClick(null, 6, 6);
		Activity event = opened(list);
		assertEquals(last.getTitle(), text(event, R.id.name));
		assertEquals(last.getContent(), text(event, R.id.time));
	}

	@Test
	public void eventAndPlacePagesShowWhoCheckedInAndWhoFollows() throws Exception {
		Activity home = goHome(Harness.signIn("观众甲", "123456", true));
		checkIn(home, R.id.list0, "爵士之夜");
		checkIn(home, R.id.list1, "老吉士酒家");
		Activity find = find(home, 3);
		Activity event = banner(find, 0);
		assertEquals("爵士之夜", text(event, R.id.name));
		assertEquals("延安东路523号", text(event, R.id.add));
		assertTrue(((ImageView) event.findViewById(R.id.img)).getBackground() != null);
		// The check-in just made by this user is included in the count.
		assertEquals("3个人在这里签到", text(event, R.id.sign_title));
		assertEquals("2个人想来这里", text(event, R.id.want_title));
		GridView signers = (GridView) event.findViewById(R.id.sign_GridView_menu);
		// The grid is sized to its cells: three signers at 116 px each.
		assertEquals(3 * 116, signers.getWidth());
		signers.performItemClick(null, 1, 1); // 0 is the user's own
		assertEquals("小红", profile(event));

		find.findViewById(R.id.right).performClick();
		banners(find, 4);
		Activity place = banner(find, 0);
		assertEquals("老吉士酒家", text(place, R.id.name));
		assertEquals("4个人在这里签到", text(place, R.id.sign_title));
		assertEquals("1个人想来这里", text(place, R.id.want_title));
		((GridView) place.findViewById(R.id.want_GridView_menu)).performItemClick(null, 0, 0);
		assertEquals("小雨", profile(place));
	}

	@Test
	public void calendarFollowsTheItemOnTheChosenDay() throws Exception {
		Activity find = find(goHome(Harness.signIn("观众乙", "123456", true)), 3);
		Activity event = banner(find, 0);
		// A signed-in user gets the calendar here; a guest gets the guide instead.
		event.findViewById(R.id.go).performClick();
		Activity ancal = calendar(event);
		GridView grid = (GridView) ancal.findViewById(R.id.ancal);
		// the event runs from two days ago to two days on: today can be followed, 3 days off not
		int today = todayCell();
		assertEquals(R.drawable.kal_tile2, tile(grid, today));
		// Stepping back three days keeps the cell index non-negative. For example, with today in
		// cell 1 the test checks cell 4 instead.
		assertEquals(R.drawable.kal_tile, tile(grid, today >= 3 ? today - 3 : today + 3));
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, 1);
		// Changing month swaps the grid's adapter, so the test waits for a new adapter object
		// rather than a count.
		Object shown = grid.getAdapter();
		ancal.findViewById(R.id.Button02).performClick();
		waitTicking(() -> grid.getAdapter() != shown);
		// Calendar.MONTH counts from 0, hence the + 1. January is MONTH 0 and shows as 1.
		assertEquals(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", text(ancal, R.id.month));
		Object next = grid.getAdapter();
		ancal.findViewById(R.id.Button01).performClick();
		waitTicking(() -> grid.getAdapter() != next);
		// Coming back to this month must mark today again as a day that can be followed.
		assertEquals(R.drawable.kal_tile2, tile(grid, today));
		Activity followed = follow(event, today);
		assertEquals("爵士之夜", text(followed, R.id.name));
		assertEquals("3个人想来这里", text(followed, R.id.want_title));

		find.findViewById(R.id.right).performClick();
		banners(find, 4);
		Activity place = follow(banner(find, 0), today);
		assertEquals("老吉士酒家", text(place, R.id.name));
		assertEquals("2个人想来这里", text(place, R.id.want_title));
	}

	/**
	 * On the page's calendar picks the day at cell and taps done; then opens the calendar again,
	 * taps that day and returns the page its one followed item opens.
	 */
	private static Activity follow(Activity page, int cell) throws Exception {
		page.findViewById(R.id.go).performClick();
		Activity ancal = calendar(page);
		((GridView) ancal.findViewById(R.id.ancal)).performItemClick(null, cell, cell);
		ancal.findViewById(R.id.done).performClick();
		// The choice must be stored before the calendar is opened again to read the day back.
		waitTicking(() -> ancal.isFinishing());
		page.findViewById(R.id.go).performClick();
		Activity again = calendar(page);
		((GridView) again.findViewById(R.id.ancal)).performItemClick(null, cell, cell);
		ListView day = (ListView) again.findViewById(R.id.list);
		// The day's list has no adapter until its reply arrives. Exactly one row means only the
		// item just followed.
		waitTicking(() -> day.getAdapter() != null && day.getAdapter().getCount() == 1);
		day.performItemClick(null, 0, 0);
		return opened(again);
	}

	private static int tile(GridView grid, int cell) {
		View tile = grid.getAdapter().getView(cell, null, grid).findViewById(R.id.back);
		// This is the drawable resource the tile's background was created from: kal_tile2 for days
		// that can be followed, kal_tile for the rest.
		return shadowOf(tile.getBackground()).getCreatedFromResId();
	}

	@Test
	public void photosFillTwoColumnsAtHalfTheScreenWidth() throws Exception {
		Activity event = banner(find(Harness.home(), 3), 0);
		event.findViewById(R.id.des_back).performClick();
		Activity content = Harness.follow(event);
		assertEquals("180元", text(content, R.id.price));
		content.findViewById(R.id.img).performClick();
		Activity pics = Harness.follow(content);
		RelativeLayout table = (RelativeLayout) pics.findViewById(R.id.table);
		waitTicking(() -> table.getChildCount() == 3);
		// each photo (300x400) came scaled to half the screen width, then to the 220 px tile
		assertEquals(240, Jason.Jason_Bitmap.getWidth());
		assertEquals(220, table.getChildAt(2).getLayoutParams().width);
		RelativeLayout.LayoutParams first = (RelativeLayout.LayoutParams) table.getChildAt(0).getLayoutParams();
		RelativeLayout.LayoutParams second = (RelativeLayout.LayoutParams) table.getChildAt(1).getLayoutParams();
		assertEquals(10, first.leftMargin);
		// Each column is 240 px wide with a 10 px margin, so the second column begins at 240 + 10
		// = 250.
		assertEquals(250, second.leftMargin);
	}

	/** A wall of 128 photos loads them all and stops. */
	@Test
	public void photoWallLoadsMoreThan127Photos() throws Exception {
		// The third event banner is the one whose wall holds 128 photos.
		Activity event = banner(find(Harness.home(), 3), 2);
		event.findViewById(R.id.des_back).performClick();
		Activity content = Harness.follow(event);
		content.findViewById(R.id.img).performClick();
		RelativeLayout table = (RelativeLayout) Harness.follow(content).findViewById(R.id.table);
		for (int n = 32; n <= 128; n += 32) { // a quarter at a time, each within a wait's 30 s
			final int count = n;
			waitTicking(() -> table.getChildCount() >= count);
		}
		// An extra 600 ms would let any further request run. The count must still be exactly 128,
		// with nothing repeated and nothing past the last photo.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(128, table.getChildCount());
	}

	@Test
	public void mapButtonLoadsTheItemsCoordinates() throws Exception {
		Activity event = banner(find(Harness.home(), 3), 0);
		event.findViewById(R.id.map).performClick();
		Activity map = Harness.follow(event);
		WebView web = (WebView) map.findViewById(R.id.web);
		// The map is loaded at zoom 18 on the event's latitude and longitude.
		assertEquals("http://ditu.google.cn/maps?z=18&q=31.225004,121.475801", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void guestWhoFollowsGoesToTheGuide() throws Exception {
		// home() leaves the app signed out.
		Activity event = banner(find(Harness.home(), 3), 0);
		event.findViewById(R.id.go).performClick();
		assertEquals(Activity_Teach.class, Harness.follow(event).getClass());
	}

	@Test
	public void eventSearchClearButtonShowsWhileTheFieldHoldsText() throws Exception {
		Activity search = Harness.open(Activity_EventSearchList.class);
		View cancel = search.findViewById(R.id.cancel);
		TextView input = (TextView) search.findViewById(R.id.input);
		// The clear button is hidden while the field is empty.
		assertEquals(View.INVISIBLE, cancel.getVisibility());
		input.setText("爵士");
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		assertEquals("", input.getText().toString());
		assertEquals(View.INVISIBLE, cancel.getVisibility());
	}

	private static Activity goHome(Activity me) throws Exception {
		// bottom_2 is the home tab.
		me.findViewById(R.id.bottom_2).performClick();
		return Harness.follow(me);
	}

	/** The Find tab from a screen with the bottom bar, once its event banners have loaded. */
	private static Activity find(Activity from, int banners) throws Exception {
		from.findViewById(R.id.bottom_1).performClick();
		Activity find = Harness.follow(from);
		banners(find, banners);
		return find;
	}

	/**
	 * Waits for the strip to hold count banners, then lets the image chain's last 500 ms tick
	 * pass, so the chain has ended.
	 */
	private static void banners(Activity find, int count) throws Exception {
		LinearLayout strip = (LinearLayout) find.findViewById(R.id.imglist);
		waitTicking(() -> strip.getChildCount() == count);
		// 600 ms covers the chain's 500 ms step, so no banner can arrive after this returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The colour of each banner's picture (each of the stand-in's pictures has one). */
	private static int[] colours(LinearLayout strip) {
		int[] colours = new int[strip.getChildCount()];
		for (int i = 0; i < colours.length; i++) {
			colours[i] = ((BitmapDrawable) ((ImageView) strip.getChildAt(i)).getDrawable()).getBitmap().getPixel(0, 0);
		}
		return colours;
	}

	/** Taps banner i and returns the event or place page once it has loaded. */
	private static Activity banner(Activity find, int i) throws Exception {
		((LinearLayout) find.findViewById(R.id.imglist)).getChildAt(i).performClick();
		return opened(find);
	}

	private static Activity opened(Activity from) throws Exception {
		Activity page = Harness.follow(from);
		// The page's check-in title is filled only once its reply has come, so non-empty text
		// means the page has loaded.
		waitTicking(() -> text(page, R.id.sign_title).length() > 0);
		return page;
	}

	/** The nickname on the profile screen that from opened. */
	private static String profile(Activity from) throws Exception {
		Activity friend = Harness.follow(from);
		assertEquals(Activity_Friend.class, friend.getClass());
		waitTicking(() -> text(friend, R.id.name).length() > 0);
		return text(friend, R.id.name);
	}

	private static Activity calendar(Activity event) throws Exception {
		Activity ancal = Harness.follow(event);
		GridView grid = (GridView) ancal.findViewById(R.id.ancal);
		// The grid gets its adapter only after the month has been built.
		waitTicking(() -> grid.getAdapter() != null);
		return ancal;
	}

	/** Position of today in the calendar grid, which starts on the Sunday on or before the 1st. */
	private static int todayCell() {
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DATE);
		c.set(Calendar.DATE, 1);
		// DAY_OF_WEEK is 1 for Sunday. If the 1st is a Wednesday (4), cells 0 to 2 are blank, and
		// the 10th is at 3 + 9 = 12.
		return c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
	}

	/** Checks in at the home screen's row called name (list0 events, list1 places). */
	private static void checkIn(Activity home, int list, String name) throws Exception {
		LinearLayout rows = (LinearLayout) home.findViewById(list);
		// Rows are added only when the home screen's lists arrive.
		waitTicking(() -> row(rows, name) != null);
		row(rows, name).performClick();
		Activity content = Harness.follow(home);
		content.findViewById(R.id.plusone).performClick();
		Harness.waitFor(() -> shadowOf(content).peekNextStartedActivity() != null);
		// The screen the check-in started is taken off the queue unopened, which leaves the
		// content screen's queue empty.
		shadowOf(content).getNextStartedActivity();
	}
}
