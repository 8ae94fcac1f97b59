/*
 * Robolectric tests that drive the app's Me screen and the screens it opens: profile counts, the
 * lists and buttons, the check-in list, the followed-days calendar, the photo wall, profile
 * editing, the signature and the shake lottery. Each test signs in through Harness or as a guest,
 * taps real views, and follows each started Intent into the next Activity. It then reads the
 * outcome from views, toasts, dialogs, the Myapp application fields or the server's own profile.
 * The private helpers below supply the shared steps: picking gallery images through the Gallery
 * provider, waiting for the photo wall, and building context menus to select items.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Each test starts from a fresh sign-in, so its numbers come only from that user's data on the
 * server. Typical expected counts are 4, 5 and 9 for a seeded user and 0, 0 and 0 for a new one.
 */
public class MeTest extends Harness {

	@Test
	public void meShowsTheProfileAndOpensItsScreens() throws Exception {
		// A guest reaches Me only through the guide and the login screen, so this also checks that
		// path ends on Me.
		Activity me = guestSignsIn(Harness.home(), "小明");
		counts(me, "4", "5", "9");
		assertEquals("小明", text(me, R.id.name));
		assertEquals("上海", text(me, R.id.place));
		assertEquals("喜欢音乐和美食", text(me, R.id.intro));
		// The server's avatar is 100 pixels wide, so a width of 100 means the download has been
		// placed; 0 means no bitmap yet.
		Harness.waitFor(() -> avatar(me) == 100);

		ListView list0 = me.findViewById(R.id.list0), list1 = me.findViewById(R.id.list1);
		list0.performItemClick(null, 0, 0);
		assertEquals(Activity_UserSearchList.class, opened(me));
		// The rows of list1 in order; the same positions are tapped in other tests (1 for the
		// signature, 2 for info, 3 for settings).
		Class<?>[] rows = { Activity_MeAncal.class, Activity_Myintro.class, Activity_Myinfo.class, Activity_Option.class };
		for (int i = 0; i < rows.length; i++) {
			list1.performItemClick(null, i, i);
			assertEquals(rows[i], opened(me));
		}
		// The context menu's item 1 also opens the calendar, but it must set Event_Type to 1,
		// unlike the plain row tap.
		me.onContextItemSelected(menuItem(list1, 1));
		assertEquals(Activity_MeAncal.class, opened(me));
		Myapp app = (Myapp) me.getApplication();
		assertEquals(1, app.Event_Type);
		int[] buttons = { R.id.button_0, R.id.button_1, R.id.button_2, R.id.lottery, R.id.img_back };
		Class<?>[] lists = { Activity_FollowerList.class, Activity_FansList.class, Activity_MySign.class,
				Activity_Prize.class, Activity_MePic.class };
		// Friend_Id is preset to "8" before each tap. The follower, fan and check-in lists (i < 3)
		// must reset it to "1"; the lottery and the photo wall must leave it unchanged.
		for (int i = 0; i < buttons.length; i++) {
			app.Friend_Id = "8";
			me.findViewById(buttons[i]).performClick();
			assertEquals(lists[i], opened(me));
			assertEquals(i < 3 ? "1" : "8", app.Friend_Id);
		}

		backAsks(me);
	}

	@Test
	public void checkInsListEventsAndPlacesPageByPage() throws Exception {
		Activity me = Harness.signIn("签到达人", "123456", true);
		me.findViewById(R.id.bottom_2).performClick();
		Activity here = Harness.follow(me);
		Myapp app = (Myapp) here.getApplication();
		Harness.waitFor(() -> app.List_Plusone_Id_Place.size() > 0);
		// Seven check-ins: i = 0..5 take rows 0..5 of list1, and i = 6 takes row 0 (6 % 6) of
		// list0. The sign-in count afterwards must read 7.
		for (int i = 0; i < 7; i++) {
			ViewGroup rows = here.findViewById(i < 6 ? R.id.list1 : R.id.list0);
			rows.getChildAt(i % 6).findViewById(R.id.back).performClick();
			final Activity content = Harness.follow(here);
			content.findViewById(R.id.plusone).performClick();
			// Waiting for the next started activity confirms each check-in finished before the
			// next row is tapped.
			Harness.waitFor(() -> shadowOf(content).peekNextStartedActivity() != null);
		}
		here.findViewById(R.id.bottom_4).performClick();
		me = Harness.follow(here);
		counts(me, "0", "0", "7");
		me.findViewById(R.id.button_2).performClick();
		Activity sign = Harness.follow(me);
		ListView list = sign.findViewById(android.R.id.list);
		// The check-in list pages six at a time. The wait ends at six or more, and after settling
		// the count must be exactly six, so a second page would fail the assert.
		waitTicking(() -> list.getCount() >= 6);
		Harness.settle();
		assertEquals(6, list.getCount());
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < 6; i++) {
			titles.add(title(list, i));
		}
		// Compared as sets because the order of the six rows is not checked, only that they are
		// the first six place titles.
		assertEquals(new HashSet<String>(app.List_Plusone_Title_Place.subList(0, 6)), titles);
		list.performItemClick(null, 5, 5);
		assertEquals(Activity_Event.class, opened(sign));
		// The opened event's id must map back, through the place id list, to the title of the
		// tapped row 5.
		assertEquals(title(list, 5), app.List_Plusone_Title_Place.get(app.List_Plusone_Id_Place.indexOf(app.String_EventId)));

		View ad = sign.findViewById(R.id.ad);
		// Scrolling the banner one screen width (480) and releasing it switches the list from
		// places to events. The event list then holds the one event check-in, opened with
		// Event_Type 0.
		ad.scrollTo(480, 0);
		ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		waitTicking(() -> list.getCount() == 1);
		assertEquals(sign.getString(R.string.Event), text(sign, R.id.title));
		assertEquals(app.List_Plusone_Title_Event.get(0), title(list, 0));
		list.performItemClick(null, 0, 0);
		assertEquals(Activity_Event.class, opened(sign));
		assertEquals(app.List_Plusone_Id_Event.get(0), app.String_EventId);
		assertEquals(0, app.Event_Type);
	}

	@Test
	public void calendarMarksFollowedDaysMonthByMonth() throws Exception {
		Activity me = Harness.signIn("小明", "123456", false);
		counts(me, "4", "5", "9");
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH) + 1;
		int today = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// The grid index of today. The first cell is the 1st's weekday (Sunday = 1) minus 1, so
		// day d sits at DAY_OF_WEEK(1st) - 2 + d. Example: the 1st on a Wednesday (4) and today
		// the 15th give cell 17.
		int cell = c.get(Calendar.DAY_OF_WEEK) - 2 + today;

		((ListView) me.findViewById(R.id.list1)).performItemClick(null, 0, 0);
		Activity cal = Harness.follow(me);
		GridView grid = cal.findViewById(R.id.ancal);
		// 42 cells fill six weeks of seven days.
		waitTicking(() -> grid.getChildCount() == 42);
		// Of the four cells from today, the first two must show a followed-day dot and the next
		// two must not.
		assertEquals("1100", marks(grid, cell, 4));
		Object shown = grid.getAdapter();
		cal.findViewById(R.id.Button02).performClick();
		// Button02 moves one month forward; month % 12 + 1 wraps December (12) to 1.
		assertTrue(text(cal, R.id.month).endsWith("年" + (month % 12 + 1) + "月"));
		// The wait needs a new adapter, not just 42 children, because the old month's grid already
		// has 42.
		waitTicking(() -> grid.getAdapter() != shown && grid.getChildCount() == 42);
		cal.findViewById(R.id.Button01).performClick();
		// Going back must restore the same marks, so they are rebuilt per month rather than kept
		// from the later month.
		waitTicking(() -> text(cal, R.id.month).endsWith("年" + month + "月") && marks(grid, cell, 4).equals("1100"));
		openDay(cal, cell, "印象派画展", "108");

		// Item 1 of list1's context menu opens the same calendar for followed places, which marks
		// a different pattern: only cell + 2.
		me.onContextItemSelected(menuItem(me.findViewById(R.id.list1), 1));
		Activity places = Harness.follow(me);
		GridView grid2 = places.findViewById(R.id.ancal);
		waitTicking(() -> grid2.getChildCount() == 42);
		assertEquals("0010", marks(grid2, cell, 4));
		openDay(places, cell + 2, "人民公园", "216");
	}

	@Test
	public void photoWallAddsDeletesAndStopsAtTen() throws Exception {
		// A new user starts with no photos, so the wall shows its empty notice before any pick.
		Activity me = Harness.signIn("相册主人", "123456", true);
		counts(me, "0", "0", "0");
		Activity_MePic wall = emptyWall(me);
		pick(wall, Color.RED);
		pick(wall, Color.BLUE);
		pick(wall, Color.GREEN);
		ViewGroup table = wall.findViewById(R.id.table);
		// Three photos plus the add tile make four children.
		assertEquals(4, table.getChildCount());
		assertEquals(View.GONE, wall.findViewById(R.id.none).getVisibility());
		// After deleting tile 0 (red), the next tile 1 is green. Only blue is left, with the add
		// tile, which reopening confirms.
		for (int tile : new int[] { 0, 1 }) {
			View photo = table.getChildAt(tile);
			photo.performLongClick();
			wall.onContextItemSelected(menuItem(photo, 2));
			// Computed before waiting so the wait expects exactly one tile fewer than the count at
			// this delete.
			int left = table.getChildCount() - 1;
			waitTicking(() -> table.getChildCount() == left);
		}

		me.findViewById(R.id.img_back).performClick();
		Activity_MePic again = (Activity_MePic) Harness.follow(me);
		ViewGroup table2 = again.findViewById(R.id.table);
		waitTicking(() -> table2.getChildCount() == 2);
		int pixel = ((BitmapDrawable) table2.getChildAt(0).getBackground()).getBitmap().getPixel(50, 50);
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
		// One photo plus nine picks reach ten. On the ninth pick the table already has ten
		// children, so pick expects the add tile to be removed instead of a new child.
		for (int i = 0; i < 9; i++) {
			pick(again, Color.GREEN);
		}
		assertEquals(10, table2.getChildCount());
		assertNull(again.add.getParent());
	}

	/**
	 * Each tile deletes its own photo while the wall still downloads: a photo whose download
	 * fails, a delete and an upload between two downloads keep the tiles and the Ids in step.
	 */
	@Test
	public void photoWallKeepsTilesAndPhotosInStepWhileLoading() throws Exception {
		Activity me = Harness.signIn("相册主人", "123456", true);
		counts(me, "0", "0", "0");
		Activity_MePic wall = emptyWall(me);
		pick(wall, Color.RED);
		// Red's file is gone but its photo stays listed, so on reopening its download fails and
		// the wall must skip it.
		serverLosesUploads();
		pick(wall, Color.GREEN);
		pick(wall, Color.BLUE);
		pick(wall, Color.YELLOW);

		Activity_MePic again = reopen(me);
		// Only green has arrived when reopen returns: red failed and the next download is still
		// waiting.
		assertEquals("G", tiles(again));
		View green = ((ViewGroup) again.findViewById(R.id.table)).getChildAt(0);
		green.performLongClick();
		again.onContextItemSelected(menuItem(green, 2));
		Harness.settle();
		// Green is deleted while blue and yellow are still loading; they must still land as "BY"
		// with no gap or shifted tile.
		loaded(again);
		assertEquals("BY", tiles(again));

		Activity_MePic third = reopen(me);
		// Cyan is uploaded between downloads. It is placed after blue, the tile shown so far, and
		// yellow still arrives after it.
		choose(third, Color.CYAN);
		Harness.settle();
		loaded(third);
		assertEquals("BCY", tiles(third));
		Activity_MePic last = reopen(me);
		loaded(last);
		// A fresh wall lists the photos in server order, so cyan now comes last.
		assertEquals("BYC", tiles(last));
	}

	@Test
	public void profileInfoSavesSexOnlyKeepingEmailAndPhoneAndAvatar() throws Exception {
		Activity me = Harness.signIn("资料用户", "123456", true);
		counts(me, "0", "0", "0");
		// Registers Gallery under the "media" authority so the content Uri from photo() resolves
		// to its file.
		Robolectric.setupContentProvider(Gallery.class, "media");
		ListView list1 = me.findViewById(R.id.list1);
		list1.performItemClick(null, 2, 2);
		Activity info = Harness.follow(me);
		// Tapping the mail field before typing; the typed email and phone must survive the second
		// save unchanged.
		info.findViewById(R.id.edit_mail).performClick();
		((TextView) info.findViewById(R.id.edit_mail)).setText("me@example.com");
		((TextView) info.findViewById(R.id.edit_phone)).setText("13912345678");
		View face = info.findViewById(R.id.img_back);
		face.performClick();
		// Item 1 of the avatar's menu starts a gallery pick for a result; the red image's Uri is
		// returned to it.
		info.onContextItemSelected(menuItem(face, 1));
		Intent chooser = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo(info, Color.RED)));
		saved(info);
		// After the first save the server holds an uploaded avatar address rather than none.
		assertTrue(serverMe().getString("AvatarImage").startsWith("http"));

		list1.performItemClick(null, 2, 2);
		Activity info2 = Harness.follow(me);
		assertEquals("13912345678", text(info2, R.id.edit_phone));
		// sex_0 is saved as "FEMALE" on the server.
		info2.findViewById(R.id.sex_0).performClick();
		View avatar = info2.findViewById(R.id.img_back);
		avatar.performClick();
		info2.onContextItemSelected(menuItem(avatar, 1));
		// This time item 1 starts a crop request, answered with a 100x100 green bitmap in the
		// "data" extra.
		Intent crop = shadowOf(info2).getNextStartedActivityForResult().intent;
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.GREEN);
		shadowOf(info2).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		saved(info2);

		JSONObject server = serverMe();
		assertEquals("FEMALE", server.getString("Sex"));
		assertEquals("me@example.com", server.getString("Email"));
		assertEquals("13912345678", server.getString("MobilePhoneNo"));
		resume(me);
		// The Me avatar is 180 pixels wide after the second save, and its centre pixel must be
		// green, so the cropped image replaced the red one.
		Harness.waitFor(() -> avatar(me) == 180);
		assertTrue(Color.green(((BitmapDrawable) me.findViewById(R.id.img).getBackground()).getBitmap().getPixel(90, 90)) > 200);
		me.findViewById(R.id.lottery).performClick();
		// With a phone number saved, the lottery opens directly instead of asking for one as in
		// the test below.
		assertEquals(Activity_Prize.class, opened(me));
	}

	@Test
	public void signatureShowsOnMeAndInFollowersFeeds() throws Exception {
		final Activity me = Harness.signIn("小明", "123456", false);
		counts(me, "4", "5", "9");
		((ListView) me.findViewById(R.id.list1)).performItemClick(null, 1, 1);
		Activity intro = Harness.follow(me);
		((TextView) intro.findViewById(R.id.input)).setText("周末去看展");
		intro.findViewById(R.id.plusone).performClick();
		Harness.waitFor(() -> intro.isFinishing());
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		// Me is only paused while the intro screen is open; resuming it makes it read the new
		// signature.
		resume(me);
		assertEquals("周末去看展", text(me, R.id.intro));

		((ListView) me.findViewById(R.id.list1)).performItemClick(null, 3, 3);
		Activity settings = Harness.follow(me);
		((ListView) settings.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// Row 0 of settings asks for confirmation; OK leads to the next screen, where a second
		// user signs in as a guest.
		ok();
		Harness.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Activity her = guestSignsIn(Harness.follow(settings), "小红");
		counts(her, "2", "3", "3");
		her.findViewById(R.id.bottom_0).performClick();
		Activity feed = Harness.follow(her);
		ViewGroup today = feed.findViewById(R.id.list0);
		Harness.waitFor(() -> today.getChildCount() > 0);
		String rows = "";
		for (int i = 0; i < today.getChildCount(); i++) {
			// Rows are joined as "name:message " so one assert message shows the whole feed if the
			// signature is missing.
			rows += text(today.getChildAt(i), R.id.name) + ":" + text(today.getChildAt(i), R.id.message) + " ";
		}
		assertTrue(rows, rows.contains("小明:周末去看展 "));
	}

	@Test
	public void lotteryDrawsOnAShakeAfterTheWinnersList() throws Exception {
		Activity me = Harness.signIn("小明", "123456", false);
		counts(me, "4", "5", "9");
		SensorManager sensors = (SensorManager) me.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer must exist before the prize screen starts, so that the screen can
		// register for it on setup.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		me.findViewById(R.id.lottery).performClick();
		// Built with a controller, not followed, so winners() can pause and resume this same
		// screen.
		ActivityController<Activity_Prize> screen = Robolectric.buildActivity(Activity_Prize.class,
				shadowOf(me).getNextStartedActivity()).setup();
		Activity prize = screen.get();
		Harness.waitFor(() -> ((ImageView) prize.findViewById(R.id.pic)).getDrawable() instanceof BitmapDrawable);
		assertEquals("iPod nano 一台", text(prize, R.id.pic_text));
		// Before the draw the signed-in user is not among the winners, so finding them afterwards
		// shows the draw was recorded.
		assertFalse(winners(screen).contains("小明"));

		shake(sensors);
		Harness.waitFor(() -> message().startsWith("您的中奖号码为："));
		ok();
		// A second shake on the same day must be refused rather than draw again.
		shake(sensors);
		Harness.waitFor(() -> message().startsWith("你今天已经摇过奖了"));
		assertTrue(winners(screen).contains("小明"));
	}

	@Test
	public void lotteryWithoutPhoneAsksForOneAndEmptySignatureSendsNothing() throws Exception {
		Activity me = Harness.signIn("没有手机", "123456", true);
		counts(me, "0", "0", "0");
		// Without an uploaded avatar, Me shows the female placeholder drawable.
		assertEquals(R.drawable.bg_user_female, shadowOf(me.findViewById(R.id.img).getBackground()).getCreatedFromResId());
		me.findViewById(R.id.lottery).performClick();
		// No phone on file: the lottery asks for one, and OK opens the profile info screen instead
		// of the prize screen.
		assertEquals("填写正确手机号码就可永久参加抽奖", message());
		ok();
		assertEquals(Activity_Myinfo.class, opened(me));

		((ListView) me.findViewById(R.id.list1)).performItemClick(null, 1, 1);
		Activity intro = Harness.follow(me);
		((TextView) intro.findViewById(R.id.input)).setText("");
		Dialog last = ShadowDialog.getLatestDialog();
		intro.findViewById(R.id.plusone).performClick();
		// The same latest dialog means pressing send with empty text opened no progress or error
		// dialog, and the screen stays open.
		assertSame(last, ShadowDialog.getLatestDialog());
		assertFalse(intro.isFinishing());

		// Blanks are sent and refused; Back has closed the screen before the refusal arrives.
		((TextView) intro.findViewById(R.id.input)).setText("  ");
		intro.findViewById(R.id.plusone).performClick();
		// Sending blanks opens this dialog; it must still be the latest after the refusal arrives,
		// so no new dialog is shown on the closed screen.
		Dialog pending = ShadowDialog.getLatestDialog();
		pressBack(intro);
		Harness.settle();
		assertTrue(intro.isFinishing());
		assertSame(pending, ShadowDialog.getLatestDialog());
	}

	/** The gallery's media provider: a picked image's content Uri names a file in the cache. */
	public static class Gallery extends ContentProvider {
		/**
		 * Nothing to set up; query derives its answer from the Uri alone.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers any projection with one row: the cache file named by the Uri's last segment plus
		 * ".png", which is exactly where photo() wrote it.
		 */
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { getContext().getCacheDir() + "/" + uri.getLastPathSegment() + ".png" });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/** A guest on a tab screen taps Me, gets the guide and signs in from it; returns Me. */
	private static Activity guestSignsIn(Activity tab, String name) throws Exception {
		// Tapping Me as a guest must show the guide screen, not Me itself.
		tab.findViewById(R.id.bottom_4).performClick();
		Activity teach = Harness.follow(tab);
		assertEquals(Activity_Teach.class, teach.getClass());
		teach.findViewById(R.id.btn_jiayisignup).performClick();
		final Activity login = Harness.follow(teach);
		((TextView) login.findViewById(R.id.edit_name)).setText(name);
		((TextView) login.findViewById(R.id.edit_password)).setText("123456");
		login.findViewById(R.id.done).performClick();
		// Login finishes asynchronously, so the screen after it is only read once an activity has
		// been started.
		Harness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Harness.follow(login);
	}

	/** A new 300x400 image of one colour in the gallery; returns its content Uri. */
	private static Uri photo(Context context, int color) throws Exception {
		Bitmap image = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		// nanoTime gives each image its own file and Uri, so repeated picks of one colour never
		// overwrite each other.
		String name = "" + System.nanoTime();
		FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), name + ".png"));
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The last path segment is the file name, which Gallery.query maps back to the cache file.
		return Uri.parse("content://media/external/images/media/" + name);
	}

	/** Chooses a new image of one colour from the gallery on the wall's add tile. */
	private static void choose(Activity_MePic wall, int color) throws Exception {
		wall.add.performClick();
		// Item 1 of the add tile's context menu is the gallery pick; it must ask with
		// ACTION_GET_CONTENT.
		wall.onContextItemSelected(menuItem(wall.add, 1));
		Intent request = shadowOf(wall).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		shadowOf(wall).receiveResult(request, Activity.RESULT_OK, new Intent().setData(photo(wall, color)));
	}

	/** Picks a new image on the wall and waits for its tile. */
	private static void pick(Activity_MePic wall, int color) throws Exception {
		final ViewGroup table = wall.findViewById(R.id.table);
		// Counted before choosing, so the wait compares against the table as it was.
		final int tiles = table.getChildCount();
		choose(wall, color);
		final boolean more = tiles < 10;
		// Under ten children, one new tile must appear and the add tile must stay. At ten, the
		// count stays and the add tile is detached, as the ten-photo cap requires.
		waitTicking(() -> table.getChildCount() == tiles + (more ? 1 : 0) && (wall.add.getParent() != null) == more);
	}

	/** Opens a new user's photo wall from Me, once it shows that it has no photos. */
	private static Activity_MePic emptyWall(Activity me) throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		me.findViewById(R.id.img_back).performClick();
		Activity_MePic wall = (Activity_MePic) Harness.follow(me);
		// The wall is only returned once its load has finished and found no photos.
		waitTicking(() -> wall.findViewById(R.id.none).getVisibility() == View.VISIBLE);
		return wall;
	}

	/**
	 * Opens the photo wall from Me and waits for its first tile, letting no time pass: the next
	 * download waits 500 ms.
	 */
	private static Activity_MePic reopen(Activity me) throws Exception {
		me.findViewById(R.id.img_back).performClick();
		Activity_MePic wall = (Activity_MePic) Harness.follow(me);
		// Returns as soon as one photo tile shows, so the tests can act while the rest are still
		// loading.
		Harness.waitFor(() -> tiles(wall).length() == 1);
		return wall;
	}

	/** Waits until the wall has asked for each of its photos and placed those that came. */
	private static void loaded(Activity_MePic wall) throws Exception {
		Field index = Activity_MePic.class.getDeclaredField("Loadindex");
		Field ids = Activity_MePic.class.getDeclaredField("Id");
		Field img = Jason.class.getDeclaredField("strUrl_img");
		index.setAccessible(true);
		ids.setAccessible(true);
		img.setAccessible(true);
		// Loading is done when Jason's static strUrl_img is null and Loadindex has reached the
		// size of the Id list. Loadindex is read as a byte.
		waitTicking(() -> img.get(null) == null && (byte) index.get(wall) == ((List<?>) ids.get(wall)).size());
	}

	/** The wall's photo tiles in order, each named by its colour: R, G, B, Y, C (cyan) and so on. */
	private static String tiles(Activity_MePic wall) {
		ViewGroup table = wall.findViewById(R.id.table);
		String names = "";
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) != wall.add) {
				int pixel = ((BitmapDrawable) table.getChildAt(i).getBackground()).getBitmap().getPixel(50, 50);
				// Each channel above 128 adds a bit: red 4, green 2, blue 1. Pure blue gives index
				// 1, "B"; cyan gives 2 + 1 = 3, "C"; yellow gives 4 + 2 = 6, "Y".
				names += "KBGCRMYW".charAt((Color.red(pixel) > 128 ? 4 : 0) + (Color.green(pixel) > 128 ? 2 : 0)
						+ (Color.blue(pixel) > 128 ? 1 : 0));
			}
		}
		return names;
	}

	/** The stand-in server loses the files uploaded so far; their photos stay listed. */
	private static void serverLosesUploads() throws Exception {
		// Reaches the server's private store by reflection and clears its files map only, so the
		// photo entries that point to those files remain.
		Field store = StubServer.class.getDeclaredField("store");
		store.setAccessible(true);
		Object data = store.get(Harness.server());
		Field files = data.getClass().getDeclaredField("files");
		files.setAccessible(true);
		// Clears while holding the store object's monitor, so it cannot interleave with code that
		// locks the same object.
		synchronized (data) {
			((Map<?, ?>) files.get(data)).clear();
		}
	}

	/** Presses done on the profile info screen and waits for it to save and close. */
	private static void saved(final Activity info) throws Exception {
		info.findViewById(R.id.done).performClick();
		Harness.waitFor(() -> info.isFinishing());
		// The toast confirms the server accepted the save, not just that the screen closed.
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the winners list from the lottery screen, reads it and comes back. */
	private static String winners(ActivityController<Activity_Prize> screen) throws Exception {
		screen.get().findViewById(R.id.chakan).performClick();
		// Pausing the prize screen mirrors leaving it for the list. resume() afterwards brings it
		// back, so a later shake still reaches it.
		screen.pause();
		final Activity list = Harness.follow(screen.get());
		final ListView rows = list.findViewById(R.id.list);
		Harness.waitFor(() -> rows.getAdapter() != null);
		String names = "";
		for (int i = 0; i < rows.getCount(); i++) {
			// Items are joined with spaces, so the result is one string that callers search with
			// contains.
			names += rows.getAdapter().getItem(i) + " ";
		}
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.resume();
		return names;
	}

	/** Shakes the phone: strong accelerometer samples 150 ms apart for 1.5 s. */
	private static void shake(SensorManager sensors) throws Exception {
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Eleven samples alternate +15 and -15 on every axis, with 150 ms after each, giving a
		// strong reversing motion over about 1.5 s.
		for (int i = 0; i < 11; i++) {
			float g = i % 2 == 0 ? 15 : -15;
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(sensor, new float[] { g, g, g }).build());
			Thread.sleep(150);
		}
	}

	/** The profile the server keeps for the signed-in user. */
	private static JSONObject serverMe() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Jason.BASE_URL + "Me").openConnection();
		// Sends the app's own cookie, so the server answers with the signed-in user's profile; the
		// fields are under "Data".
		c.setRequestProperty("Cookie", Jason.cookie);
		return new JSONObject(Jason.getString(c.getInputStream())).getJSONObject("Data");
	}

	/**
	 * Waits for the first count to be filled in, then compares all three joined by spaces, so a
	 * failure shows every count at once.
	 */
	private static void counts(final Activity me, String follows, String fans, String signs) throws Exception {
		// Counts arrive from the server after Me opens, so reading them at once would see empty
		// text.
		Harness.waitFor(() -> text(me, R.id.text_0_num).length() > 0);
		assertEquals(follows + " " + fans + " " + signs,
				text(me, R.id.text_0_num) + " " + text(me, R.id.text_1_num) + " " + text(me, R.id.text_2_num));
	}

	/** Taps a day of the calendar: its one followed item is listed, and the row opens it. */
	private static void openDay(Activity cal, int cell, String title, String id) throws Exception {
		GridView grid = cal.findViewById(R.id.ancal);
		// Tapping the cell lists that day's followed items below the grid; the test expects
		// exactly one.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		ListView list = cal.findViewById(R.id.list);
		waitTicking(() -> list.getCount() == 1);
		assertEquals(title, text(list.getChildAt(0), R.id.name));
		list.performItemClick(null, 0, 0);
		assertEquals(Activity_Event.class, opened(cal));
		assertEquals(id, ((Myapp) cal.getApplication()).String_EventId);
	}

	/** "1" for each of n grid cells from the first that shows a followed-day dot, else "0". */
	private static String marks(GridView grid, int first, int n) {
		String marks = "";
		for (int i = first; i < first + n; i++) {
			// Only the dot image's visibility is read, so the day numbers themselves do not affect
			// the result.
			marks += grid.getChildAt(i).findViewById(R.id.ItemImage).getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return marks;
	}

	/** Presses the latest dialog's OK button. */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted, such as the next dialog or the next
		// started activity, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Brings the Me screen back to the front, as when the screen it opened closes. */
	private static void resume(Activity me) {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnResume(me);
	}

	/** The width of the avatar picture Me shows. */
	private static int avatar(Activity me) {
		Drawable d = me.findViewById(R.id.img).getBackground();
		// 0 while the background is not a bitmap, for example the placeholder drawable, so waits
		// on a given width only pass once the downloaded picture is set.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	private static MenuItem menuItem(View view, int id) {
		// Lets the view fill a fresh context menu the way a long press would, then picks the item
		// by id. Menu.findItem returns null if the view adds no such item.
		ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
		view.createContextMenu(menu);
		return menu.findItem(id);
	}

	private static Class<?> opened(Activity from) throws Exception {
		// getNextStartedActivity removes the Intent it returns, so each call checks the next
		// screen opened and none is counted twice.
		return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static String title(ListView list, int row) {
		// The adapter's items are NewsBean rows, so the title comes from the data rather than the
		// row's views.
		return ((NewsBean) list.getAdapter().getItem(row)).getTitle();
	}
}
