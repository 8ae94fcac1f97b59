/*
 * Shows a six-week month grid of the user's activities or locations (chosen by app.Event_Type)
 * and, under it, the events of a tapped day. onCreate and the two month buttons work out the first
 * and last of the 42 grid dates and send them through Jason.getRequest to mHandler. mHandler marks
 * each cell whose date appears in the reply's Data list and empties the event list. Tapping a
 * marked cell sends that cell's date to mHandler_list, which fills the event lists, rebuilds
 * Adapter_EventList and starts icon downloads. Tapping a list row stores its Id in
 * app.String_EventId and opens Activity_Event.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_MeAncal extends Activity {

	private Context context;
	private Myapp app;
	private ProgressDialog progressdialog;

	ImageButton done;
	TextView text_month;
	GridView ancal;
	private ListView list;
	Adapter_EventList ada;

	/**
	 * Parallel per-cell lists, all in the same 0..41 grid order: day-of-month label, "1"/"0" for
	 * in-month, follow flag, has-events flag, and the yyyy-MM-dd date used for matching and for
	 * day requests.
	 */
	ArrayList<String> Day = new ArrayList<String>();
	ArrayList<String> Light = new ArrayList<String>();
	ArrayList<String> canFollow = new ArrayList<String>();
	ArrayList<String> isActivity = new ArrayList<String>();
	ArrayList<String> Date = new ArrayList<String>();

	/**
	 * Month on display; month is 0-based as in Calendar (0..11) and the buttons wrap it across
	 * years. Local variables named day in the methods below shadow this field.
	 */
	int year, month, day;

	/**
	 * Parallel lists for the chosen day's events, where index i of each list belongs to list row
	 * i; Id is read by the list click and Image by loadImage.
	 */
	private ArrayList<String> Id = new ArrayList<String>();
	private ArrayList<String> Title = new ArrayList<String>();
	private ArrayList<String> Start = new ArrayList<String>();
	private ArrayList<String> End = new ArrayList<String>();
	private ArrayList<String> Image = new ArrayList<String>();
	private AsyncImageLoader imageLoader2 = new AsyncImageLoader();

	/**
	 * Grid position of the tapped cell, or -1 when none; it is passed to Adapter_Ancal each time
	 * the grid is rebuilt.
	 */
	private int Selectindex = -1;

	/**
	 * Handles replies to month-range requests: what 1 is a reply, 2 a failed request. It is built
	 * on the main thread with the activity, so it may touch views. It dismisses the progress
	 * dialog before anything else.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressdialog.dismiss();

			switch (msg.what) {
			case 1:
				try {
					// The reply is parsed from Jason.Jason_String, not from msg. A missing Status
					// or bad JSON ends in the outer catch and the network-failure alert.
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status");
					System.out.println("status = " + status);
					if (status.equals("OK")) {
						JSONArray ActivityDateList = new JSONArray();
						// A missing or non-array Data falls back to an empty array, so the grid is
						// still built with no day marked.
						try{
						ActivityDateList = jobj.getJSONArray("Data");
						}catch(Exception e){
							ActivityDateList = new JSONArray();
						}
						Day.clear();
						Light.clear();
						canFollow.clear();
						isActivity.clear();
						Date.clear();

						// make ancal: 42 cells, six weeks from the Sunday on or before the 1st
						Calendar calendar = Calendar.getInstance();
						calendar.set(year, month, 1);
						// Offset from the 1st back to the Sunday that opens the first row.
						// DAY_OF_WEEK runs from 1 (Sunday) to 7, so a 1st on a Wednesday (4) gives
						// -3 and a 1st on a Sunday gives 0; the first row always holds the 1st.
						int day = 1 - calendar.get(calendar.DAY_OF_WEEK);

						for (int i = 0; i < 42; i++) {
							// Each cell gets a fresh Calendar, reset to the 1st and shifted by day
							// + i. So i = 0 is the opening Sunday and i = 41 the closing Saturday,
							// and add rolls across month and year ends.
							Calendar cal = Calendar.getInstance();
							cal.set(year, month, 1);
							cal.add(Calendar.DAY_OF_YEAR, day + i);
							Day.add("" + cal.get(Calendar.DAY_OF_MONTH) + "");

							// set date string
							String date = cal.get(Calendar.YEAR)
									+ "-"
									+ (cal.get(Calendar.MONTH) < 9 ? ("0" + (cal
											.get(Calendar.MONTH) + 1))
											: (cal.get(Calendar.MONTH) + 1))
									+ "-"
									+ (cal.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + cal
											.get(Calendar.DAY_OF_MONTH))
											: cal.get(Calendar.DAY_OF_MONTH));
							// The date is yyyy-MM-dd. MONTH is 0-based, so values below 9 become
							// "01".."09", and days below 10 get a leading zero. This exact text is
							// compared with the reply and later sent in day requests.
							Date.add(date);

							// check
							boolean isactivity = false;
							// Linear search of the reply's dates; the cell is marked when any
							// entry's string form equals date exactly, so entries in another
							// format mark nothing.
							for (int j = 0; j < ActivityDateList.length(); j++) {
								if (ActivityDateList.get(j).toString()
										.equals(date)) {
									isactivity = true;
									break;
								}
							}
							// Every cell gets "0" here, so the grid tap handler always picks the
							// disabled done image.
							canFollow.add("0");

							// Light is "1" only for cells in the displayed month; the leading and
							// trailing days from neighbouring months get "0".
							if (cal.get(cal.MONTH) == month) {
								Light.add("1");
							} else {
								Light.add("0");
							}

							// is Activity
							if (isactivity) {
								isActivity.add("1");
							} else {
								isActivity.add("0");
							}
						}
						// Emptying these lists and rebuilding Adapter_EventList clears the list
						// under the grid, because getData reads these fields; Id and Image keep
						// their old entries.
						Title.clear();
						Start.clear();
						End.clear();
						ada = new Adapter_EventList(context, Title, Start, End);
						list.setAdapter(ada);
						// The selection is dropped because the grid now covers a different range
						// of dates.
						Selectindex = -1;
						Adapter_Ancal ada = new Adapter_Ancal(context, Day,
								Light, isActivity, canFollow, Selectindex);
						ancal.setAdapter(ada);

					} else {
						show(jobj.getString("ErrMsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					show("联网失败");
				}
				break;
			case 2:
				show("联网失败");
				break;
			}
		}
	};

	/**
	 * Handles replies to the single-day request sent from a grid tap. It uses the same what codes
	 * as mHandler and also dismisses the dialog first.
	 */
	private Handler mHandler_list = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressdialog.dismiss();

			switch (msg.what) {
			case 1:
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status");
					System.out.println("status = " + status);
					if (status.equals("OK")) {
						Id.clear();
						Title.clear();
						Start.clear();
						End.clear();
						Image.clear();

						JSONArray Data = (JSONArray) jobj.get("Data");
						for (int i = 0; i < Data.length(); i++) {
							// The id key follows app.Event_Type, matching the request chosen on
							// the grid tap: ActivityId for 0, LocationId otherwise. Location goes
							// into Start and so shows in the row's time text, and End stays empty.
							Id.add(Data.getJSONObject(i).getString(app.Event_Type == 0 ? "ActivityId" : "LocationId"));
							Title.add(Data.getJSONObject(i).getString("Title"));
							Start.add(Data.getJSONObject(i).getString(
									"Location"));
							End.add("");
							Image.add(Data.getJSONObject(i).getString("Image"));

						}
						// The adapter is rebuilt only after the lists are filled, because its data
						// comes from these fields through getData.
						ada = new Adapter_EventList(context, Title, Start, End);
						list.setAdapter(ada);
						
						// A fresh loader is created for each reply. A parse error in this
						// handler leaves the list as it was and shows the network-failure message.
						imageLoader2 = new AsyncImageLoader();
						// ada.mData holds maps that start with the placeholder picture; loadImage
						// replaces each map's img entry when its download finishes.
						loadImage(Activity_MeAncal.this, Image, ada, ada.mData, "img");
					} else {
						show(jobj.getString("ErrMsg"));
					}
				} catch (Exception e) {
					show("联网失败");
				}

				break;
			case 2:
				show("联网失败");
				break;
			}
		}
	};

	/**
	 * List adapter over maps keyed img, name, time and add. mData is built from the outer Title,
	 * Start and End fields by getData, not from the constructor's arguments, so those fields must
	 * be filled before it is created.
	 */
	public class Adapter_EventList extends BaseAdapter {

		private LayoutInflater mInflater;
		public List<Map<String, Object>> mData;

		public Adapter_EventList(Context context, List<String> Title,
				List<String> Start, List<String> End) {
			mInflater = LayoutInflater.from(context);
			mData = getData();
		}

		private class ViewHolder {
			RelativeLayout reLayout;
			ImageView imageview;
			TextView textview_name;
			TextView textview_time;
			TextView textview_add;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated once and then reused through convertView. The ViewHolder sits in
			// the view tag, so findViewById runs only on inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.css_eventlist, null);
				holder = new ViewHolder();
				holder.reLayout = (RelativeLayout) convertView
						.findViewById(R.id.back);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.img);
				holder.textview_name = (TextView) convertView
						.findViewById(R.id.name);
				holder.textview_time = (TextView) convertView
						.findViewById(R.id.time);
				holder.textview_add = (TextView) convertView
						.findViewById(R.id.add);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.reLayout.setBackgroundColor(Color.TRANSPARENT);

			holder.imageview.setImageDrawable((Drawable) mData.get(position)
					.get("img"));
			holder.textview_name.setText((String) mData.get(position)
					.get("name"));
			holder.textview_time.setText((String) mData.get(position)
					.get("time"));
			holder.textview_add.setText((String) mData.get(position).get("add"));

			return convertView;
		}
	}

	/**
	 * Builds one map per Title entry and takes Start and End at the same index, so both must be at
	 * least as long as Title. Every row starts with the bundled img drawable until loadImage swaps
	 * it.
	 */
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		int length = Title.size();
		for (int i = 0; i < length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			Drawable drawable = parse2Drawable(context, R.drawable.img);
			map.put("img", drawable);
			map.put("name", Title.get(i));
			map.put("time", Start.get(i));
			map.put("add", End.get(i));
			list.add(map);
		}
		return list;
	}

	/**
	 * Decodes the resource into a new Bitmap on each call; getData calls it once per row, so rows
	 * do not share a bitmap.
	 */
	public Drawable parse2Drawable(Context context, int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);

		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

		return bitmapDrawable;
	}

	/**
	 * One-button alert whose button only closes it. It returns at once while the activity is
	 * finishing, so no dialog opens on a window that is going away.
	 */
	public void show(String str) {
		if (isFinishing()) return;
		new AlertDialog.Builder(context).setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Requests each URL through imageLoader2. Its callback puts the result under tag in the map at
	 * the same index and then refreshes the adapter. The loop stops at the first null URL, leaving
	 * later rows on the placeholder. Entries of list must be HashMaps, as getData makes them, and
	 * imgUrl must not be longer than list.
	 */
	public void loadImage(Activity activity, ArrayList<String> imgUrl,
			final BaseAdapter adapter, final List<Map<String, Object>> list,
			final String tag) {
		int length = imgUrl.size();
		int i;
		for (i = 0; (i < length && imgUrl.get(i) != null); i++) {
			final HashMap<String, Object> map = (HashMap<String, Object>) list
					.get(i);
			imageLoader2.loadDrawable(imgUrl.get(i),
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imgDrawable) {
							map.put(tag, imgDrawable);
							adapter.notifyDataSetChanged();
						}

					});

		}
	}

	/**
	 * Shared Calendar. onCreate reads today's year, month and day from it before it is first
	 * changed. After that it is only set to the 1st of a month to read that day's weekday.
	 */
	Calendar calendar = Calendar.getInstance();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// requestFeature has to come before setContentView, which is why the title bar is removed
		// before the layout is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		app = (Myapp) getApplication();
		// Shown after every request and dismissed at the start of each handler message. Because it
		// is cancelable, the user can close it while a request is still pending.
		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);
		setContentView(R.layout.ancal);
		((RelativeLayout) findViewById(R.id.background))
				.setBackgroundColor(0xffffffff);
		((TextView) findViewById(R.id.title)).setBackgroundResource(R.drawable.bg_nav);

		done = (ImageButton) findViewById(R.id.done);
		done.setVisibility(View.INVISIBLE);

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		text_month = (TextView) findViewById(R.id.month);
		text_month.setText(year + "年" + (month + 1) + "月");

		ancal = (GridView) findViewById(R.id.ancal);
		ancal.setBackgroundColor(0xffffffff);
		// Seven columns make each of the six rows of 42 cells one week, from Sunday to Saturday.
		ancal.setNumColumns(7);
		ancal.setCacheColorHint(0);
		ancal.setSelector(R.drawable.touming);
		ancal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid adapter is rebuilt with the new Selectindex to show the selection, and
				// the event list is emptied at once. Only a cell marked "1" in isActivity sends a
				// request; an unmarked cell leaves the list empty.
				Selectindex = position;
				if (canFollow.get(Selectindex).equals("1")) {
					done.setImageResource(R.drawable.done);
				} else {
					done.setImageResource(R.drawable.done_disable);
				}

				Adapter_Ancal ada = new Adapter_Ancal(context, Day, Light,
						isActivity, canFollow, Selectindex);
				ancal.setAdapter(ada);
				list.setAdapter(null);

				if (isActivity.get(Selectindex).equals("1")) {
					// The single-day request is chosen by app.Event_Type and carries the cell's
					// yyyy-MM-dd date; its reply goes to mHandler_list.
					if(app.Event_Type==0){
						String []para = {Date.get(Selectindex)};
						Jason.getRequest(Jason.LISTUSERACTIVITIESBYDATETIME, para, mHandler_list);
					}else{
						String []para = {Date.get(Selectindex)};
						Jason.getRequest(Jason.LISTUSERLOCATIONSBYDATETIME, para, mHandler_list);
					}
					progressdialog.show();
				}
			}
		});

		ImageButton button1 = (ImageButton) findViewById(R.id.Button01);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Steps back one month, wrapping from January (0) to December (11) of the previous
				// year.
				if (month > 0) {
					month--;
				} else {
					year--;
					month = 11;
				}

				text_month.setText(year + "年" + (month + 1) + "月");

				// request the date range shown for the new month
				calendar.set(year, month, 1);
				int day = 1 - calendar.get(calendar.DAY_OF_WEEK);

				Calendar cal1 = Calendar.getInstance();
				cal1.set(year, month, 1);
				cal1.add(Calendar.DAY_OF_YEAR, day);
				String date_start = cal1.get(Calendar.YEAR)
						+ "-"
						+ (cal1.get(Calendar.MONTH) < 9 ? ("0" + (cal1
								.get(Calendar.MONTH) + 1))
								: (cal1.get(Calendar.MONTH) + 1))
						+ "-"
						+ (cal1.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + cal1
								.get(Calendar.DAY_OF_MONTH))
								: cal1.get(Calendar.DAY_OF_MONTH));

				// Adding 41 days to the first cell gives the last of the 42 cells, so the request
				// covers exactly the dates mHandler lays out.
				cal1.add(Calendar.DAY_OF_YEAR, 42 - 1);
				String date_end = cal1.get(Calendar.YEAR)
						+ "-"
						+ (cal1.get(Calendar.MONTH) < 9 ? ("0" + (cal1
								.get(Calendar.MONTH) + 1))
								: (cal1.get(Calendar.MONTH) + 1))
						+ "-"
						+ (cal1.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + cal1
								.get(Calendar.DAY_OF_MONTH))
								: cal1.get(Calendar.DAY_OF_MONTH));

				// The reply goes to mHandler, which builds the grid from the year and month fields
				// as they stand when the reply arrives.
				if(app.Event_Type==0){
					String []para = {date_start,date_end};
					Jason.getRequest(Jason.LISTUSERACTIVITIESBYDATE, para, mHandler);
				}else{
					String []para = {date_start,date_end};
					Jason.getRequest(Jason.LISTUSERLOCATIONSBYDATE, para, mHandler);
				}
				
				
				progressdialog.show();

			}
		});
		ImageButton button2 = (ImageButton) findViewById(R.id.Button02);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Steps forward one month, wrapping from December (11) to January (0) of the next
				// year.
				if (month < 11) {
					month++;
				} else {
					year++;
					month = 0;
				}

				text_month.setText(year + "年" + (month + 1) + "月");

				// request the date range shown for the new month
				calendar.set(year, month, 1);
				// Same range computation as the previous-month button and onCreate; all three must
				// stay in step with mHandler's 42-cell layout.
				int day = 1 - calendar.get(calendar.DAY_OF_WEEK);

				Calendar cal1 = Calendar.getInstance();
				cal1.set(year, month, 1);
				cal1.add(Calendar.DAY_OF_YEAR, day);
				String date_start = cal1.get(Calendar.YEAR)
						+ "-"
						+ (cal1.get(Calendar.MONTH) < 9 ? ("0" + (cal1
								.get(Calendar.MONTH) + 1))
								: (cal1.get(Calendar.MONTH) + 1))
						+ "-"
						+ (cal1.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + cal1
								.get(Calendar.DAY_OF_MONTH))
								: cal1.get(Calendar.DAY_OF_MONTH));

				cal1.add(Calendar.DAY_OF_YEAR, 42 - 1);
				String date_end = cal1.get(Calendar.YEAR)
						+ "-"
						+ (cal1.get(Calendar.MONTH) < 9 ? ("0" + (cal1
								.get(Calendar.MONTH) + 1))
								: (cal1.get(Calendar.MONTH) + 1))
						+ "-"
						+ (cal1.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + cal1
								.get(Calendar.DAY_OF_MONTH))
								: cal1.get(Calendar.DAY_OF_MONTH));

				if(app.Event_Type==0){
					String []para = {date_start,date_end};
					Jason.getRequest(Jason.LISTUSERACTIVITIESBYDATE, para, mHandler);
				}else{
					String []para = {date_start,date_end};
					Jason.getRequest(Jason.LISTUSERLOCATIONSBYDATE, para, mHandler);
				}
				
				progressdialog.show();

			}
		});

		list = (ListView) findViewById(R.id.list);
		list.setSelector(R.drawable.cell_press);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes Id, which mHandler_list fills in row order. The chosen id
				// is handed over through app.String_EventId, not through the Intent.
				app.String_EventId = Id.get(position);
				startActivity(new Intent(Activity_MeAncal.this, Activity_Event.class));
				if (app.Android_Version > 5) {
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
		});

		// get ancal
		calendar.set(year, month, 1);
		// First load for today's month, using the same Sunday offset and 41-day span as the month
		// buttons.
		int day = 1 - calendar.get(calendar.DAY_OF_WEEK);

		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		cal.add(Calendar.DAY_OF_YEAR, day);
		String date_start = cal.get(Calendar.YEAR)
				+ "-"
				+ (cal.get(Calendar.MONTH) < 9 ? ("0" + (cal
						.get(Calendar.MONTH) + 1)) : (cal.get(Calendar.MONTH) + 1))
				+ "-"
				+ (cal.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + cal
						.get(Calendar.DAY_OF_MONTH)) : cal
						.get(Calendar.DAY_OF_MONTH));

		cal.add(Calendar.DAY_OF_YEAR, 42 - 1);
		String date_end = cal.get(Calendar.YEAR)
				+ "-"
				+ (cal.get(Calendar.MONTH) < 9 ? ("0" + (cal
						.get(Calendar.MONTH) + 1)) : (cal.get(Calendar.MONTH) + 1))
				+ "-"
				+ (cal.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + cal
						.get(Calendar.DAY_OF_MONTH)) : cal
						.get(Calendar.DAY_OF_MONTH));

		if(app.Event_Type==0){
			String []para = {date_start,date_end};
			Jason.getRequest(Jason.LISTUSERACTIVITIESBYDATE, para, mHandler);
		}else{
			String []para = {date_start,date_end};
			Jason.getRequest(Jason.LISTUSERLOCATIONSBYDATE, para, mHandler);
		}
		progressdialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here, and the key is then still passed to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
