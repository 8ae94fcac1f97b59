/*
 * Lists the rows returned by the LISTMYSIGNLOCATIONS and LISTMYSIGNACTIVITIES requests for
 * app.Friend_Id as two tabs, picked by swiping a header that is two screens wide. The first load,
 * and each tab switch, clears the list and sends a Jason request. Its reply reaches mHandler,
 * which parses Jason.Jason_String, appends one page of NewsBean rows to listAdapter and records
 * each row's id in Id. onScroll requests the next page once the last row is visible, and tapping a
 * row stores its id in app.String_EventId before opening Activity_Event. app.Event_Type is shared
 * state (0 activities, 1 locations) that chooses both the request and how its reply is parsed.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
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
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.AsyncImageLoader.ImageCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_MySign extends ListActivity implements OnScrollListener {
	NewsBean newbean = new NewsBean();// 用来接收数据
	private List<NewsBean> dataList = new ArrayList<NewsBean>();// 用来接收数据
	private List<NewsBean> dataList2 = new ArrayList<NewsBean>();// 用来接收数据
	private Myapp app;
	private Context context;
	/**
	 * Header page now shown, 0 or 1; the swipe code never moves it outside that range, and page 0
	 * is the locations tab.
	 */
	private int Adindex = 0;
	/**
	 * Page_index counts pages received for the current tab; Pages is the page total read from the
	 * first reply's Pager, and paging stops once Page_index reaches it.
	 */
	private int Page_index = 0, Pages, PageSize;
	/**
	 * Ids of the shown rows in list order, so a tapped position indexes it directly; it is cleared
	 * together with the adapter on each tab switch.
	 */
	private ArrayList<String> Id = new ArrayList<String>();
	private ArrayList<String> Title = new ArrayList<String>();
	private ArrayList<String> Start = new ArrayList<String>();
	private ArrayList<String> End = new ArrayList<String>();
	private ArrayList<String> Image = new ArrayList<String>();
	private AsyncImageLoader imageLoader2 = new AsyncImageLoader();// 图片的异步加载类
	private ListView list;
	private HorizontalScrollView ad;
	private ImageButton search;
	private ImageView point;

	private ProgressDialog progressdialog;
	private MyImageAndTextListAdapter2 listAdapter;

	Adapter_EventList ada;

	/**
	 * scrollX0 is the header offset the view last settled on, and scrollX1 is the offset when the
	 * finger lifted; their difference decides the swipe.
	 */
	private int scrollX0, scrollX1;
	public final long DETECT_TIME = 50;

	TextView title;

	/**
	 * Builds one map per entry of Title, reading Start and End at the same index, so those two
	 * lists must be at least as long as Title. Every row gets a freshly decoded placeholder
	 * drawable under "img".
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

	/********************** 判断运动停止 **********************/
	public void detectScrollX() {

		Callback callback = new Callback() {

			@Override
			public boolean handleMessage(Message message) {
				return false;
			}

		};

		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("scrollX0 = " + scrollX0);
				System.out.println("scrollX1 = " + scrollX1);
				// A right-to-left swipe only reloads when leaving page 0; on page 1 it just snaps
				// back to the current page.
				if (scrollX1 - scrollX0 > app.ScreenWidth / 6) {
					if (Adindex < 1) {
						Adindex++;
						app.Event_Type = 0;
						if (app.Event_Type == 0)
							title.setText(getString(R.string.Event));
						else
							title.setText(getString(R.string.Place));
						point.setImageResource(R.drawable.bg_point_2);
						// The list, its ids and its page count are emptied before the new request
						// so rows of the other type never mix with the incoming page and paging
						// starts again from the first page.
						listAdapter.clear();
						Id.clear();
						Page_index = Pages = 0;
						String[] para = { app.Friend_Id };
						if (app.Event_Type == 0)
							Jason.getRequest(Jason.LISTMYSIGNACTIVITIES, para, mHandler);
						else
							Jason.getRequest(Jason.LISTMYSIGNLOCATIONS, para, mHandler);
						progressdialog.show();
					}

					ad.smoothScrollTo(Adindex * app.ScreenWidth, 0);
					scrollX0 = Adindex * app.ScreenWidth;

				}

				else if (scrollX0 - scrollX1 > app.ScreenWidth / 6) {
					if (Adindex > 0) {
						Adindex--;

						app.Event_Type = 1;

						if (app.Event_Type == 0)
							title.setText(getString(R.string.Event));
						else
							title.setText(getString(R.string.Place));
						point.setImageResource(R.drawable.bg_point_1);
						listAdapter.clear();
						Id.clear();
						Page_index = Pages = 0;

						String[] para = { app.Friend_Id };
						if (app.Event_Type == 0)
							Jason.getRequest(Jason.LISTMYSIGNACTIVITIES, para, mHandler);
						else
							Jason.getRequest(Jason.LISTMYSIGNLOCATIONS, para, mHandler);
						progressdialog.show();

					}
					ad.smoothScrollTo(Adindex * app.ScreenWidth, 0);
					scrollX0 = Adindex * app.ScreenWidth;
				}

				else {
					// Snaps to the nearest page edge for a small move. For example, with width
					// 720, scrollX0 720 and scrollX1 650, the move of 70 is under 120. 650 % 720
					// is 650, which is not below 360, so the offset becomes (0 + 1) * 720 = 720.
					if (scrollX1 % app.ScreenWidth < app.ScreenWidth >> 1) {
						scrollX0 = (scrollX1 / app.ScreenWidth)
								* app.ScreenWidth;
					} else {
						scrollX0 = (scrollX1 / app.ScreenWidth + 1)
								* app.ScreenWidth;
					}
					ad.smoothScrollTo(scrollX0, 0);
				}

			}
		}, DETECT_TIME);

	}

	/**
	 * Decodes the resource into a new Bitmap on each call; getData calls it once per row.
	 */
	public Drawable parse2Drawable(Context context, int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		return bd;
	}

	// 异步加载图片，加载完成后放入列表并刷新
	public void loadImage(Activity activity, ArrayList<String> imgUrl,
			final BaseAdapter adapter, final List<Map<String, Object>> list,
			final String tag) {

		// The loop ends at the first null URL, while empty URLs are skipped. list needs an entry
		// at each index reached, and that entry must be a HashMap for the cast to succeed.
		int length = imgUrl.size();
		for (int i = 0; i < length && imgUrl.get(i) != null; i++) {
			final HashMap<String, Object> map = (HashMap<String, Object>) list
					.get(i);
			if (imgUrl.get(i) == null || imgUrl.get(i).length() <= 0) {
				continue;
			}
			// The callback fills the row map under tag and refreshes the whole adapter, so each
			// finished image redraws the visible rows.
			imageLoader2.loadDrawable(imgUrl.get(i),
					new ImageCallback() {

						@Override
						public void imageLoaded(Drawable imgDrawable) {
							// 加载好图片后，存到列表中
							map.put(tag, imgDrawable);
							// 同时刷新到对应的位置
							adapter.notifyDataSetChanged();
						}

					});
		}

	}

	public void show(String message) {
		// Building a dialog on a finishing activity would fail when a late network reply arrives,
		// so the message is dropped instead. The button only closes the dialog.
		if (isFinishing()) return;
		Dialog dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// requestFeature has to run before setContentView, which Android enforces by throwing, so
		// this order must be kept.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = this;

		app = (Myapp) (Activity_MySign.this).getApplication();

		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);

		setContentView(R.layout.mysign);

		// Forced to 1 so the first load is the locations tab, matching header page 0 and
		// bg_point_1.
		app.Event_Type = 1;
		listAdapter = new MyImageAndTextListAdapter2(this, dataList);

		title = (TextView) findViewById(R.id.title);

		if (app.Event_Type == 0)
			title.setText(getString(R.string.Event));
		else
			title.setText(getString(R.string.Place));
		title.setBackgroundResource(R.drawable.bg_nav);

		point = (ImageView) findViewById(R.id.point);

		ad = (HorizontalScrollView) findViewById(R.id.ad);
		ad.setHorizontalScrollBarEnabled(true);
		// Posted so the scroll runs after layout, leaving the header at offset 0 to agree with
		// Adindex 0 and scrollX0 0.
		ad.post(new Runnable() {
			@Override
			public void run() {
				ad.fullScroll(View.FOCUS_LEFT);
			}
		});
		ad.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_UP:
					scrollX1 = ad.getScrollX();
					detectScrollX();

					break;
				}
				// Returning false lets the HorizontalScrollView keep handling the drag itself;
				// this listener only records the offset on release.
				return false;
			}
		});

		LinearLayout imglist = (LinearLayout) findViewById(R.id.imglist);
		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) imglist
				.getLayoutParams();
		// One screen width per tab page, which is what the Adindex * ScreenWidth offsets in
		// detectScrollX assume.
		lp1.width = app.ScreenWidth * 2;
		imglist.setLayoutParams(lp1);

		list = (ListView) this.findViewById(android.R.id.list);

		list.setSelector(R.drawable.cell_press);

		list.setOnScrollListener(this);

		setListAdapter(listAdapter);

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Id holds the rows' ActivityId or LocationId in list order; Event_Type is the
				// shown tab's.
				app.String_EventId = Id.get(arg2);
				startActivity(new Intent(Activity_MySign.this, Activity_Event.class));
				// The transition is only applied when app.Android_Version is above 5.
				if (app.Android_Version > 5)
					overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});

		// The first request sends no page number; onScroll adds one for later pages.
		String[] para = { app.Friend_Id };

		if (app.Event_Type == 0)
			Jason.getRequest(Jason.LISTMYSIGNACTIVITIES, para, mHandler);
		else
			Jason.getRequest(Jason.LISTMYSIGNLOCATIONS, para, mHandler);
		progressdialog.show();
	}

	// 请求结果通过Handler传回，并在这里渲染到UI
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 1 means a reply is in Jason.Jason_String, and 2 means the network failed. Any
			// parse error, including a non-numeric Pages, is caught and only closes the dialog.
			case 1:

				JSONObject jobj;
				String status;
				try {
					jobj = new JSONObject(Jason.Jason_String);
					status = jobj.getString("Status");
					System.out.println("status = " + status);
					if (status.equals("OK")) {
						// Pager totals are read only from a tab's first page, since Page_index is
						// reset to 0 on each switch.
						if (Page_index == 0) {
							Pages = Integer.parseInt(jobj.getJSONObject(
									"Pager").getString("Pages"));
							PageSize = Integer.parseInt(jobj.getJSONObject(
									"Pager").getString("PageSize"));
						}
						JSONArray Data = (JSONArray) jobj.get("Data");

						// Cleared before each page is filled, so addSubList receives only this
						// page's beans. Title, Start, End and Image, unlike Id, keep growing
						// across pages and tabs.
						dataList2.clear();
						// Activity rows use ActivityId and show Location in both the address and
						// content fields, with no image; the list is aligned right, under header
						// page 1.
						if (app.Event_Type == 0) {
							for (int i = 0; i < Data.length(); i++) {
								Id.add(Data.getJSONObject(i).getString(
										"ActivityId"));
								Title.add(Data.getJSONObject(i).getString(
										"Title"));
								Start.add(Data.getJSONObject(i).getString(
										"Location"));
								End.add(Data.getJSONObject(i).getString(
										"Location"));
								Image.add("");

								NewsBean bean = new NewsBean();
								bean.setTitle(Data.getJSONObject(i).getString(
										"Title"));
								bean.setAddress(Data.getJSONObject(i)
										.getString("Location"));
								bean.setContent(Data.getJSONObject(i)
										.getString("Location"));

								bean.setImage("");

								dataList2.add(bean);
							}

							listAdapter.addSubList(dataList2);
							Page_index++;

							LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) list
									.getLayoutParams();
							lp1.gravity = Gravity.RIGHT;
							list.setLayoutParams(lp1);
						} else {

							// Location rows use LocationId, leave the address empty and store Type
							// as the image value; the list is aligned left, under header page 0.
							for (int i = 0; i < Data.length(); i++) {
								Id.add(Data.getJSONObject(i).getString(
										"LocationId"));
								Title.add(Data.getJSONObject(i).getString(
										"Title"));
								Start.add(Data.getJSONObject(i).getString(
										"Location"));
								End.add("");
								Image.add(Data.getJSONObject(i)
										.getString("Type"));

								NewsBean bean = new NewsBean();
								bean.setTitle(Data.getJSONObject(i).getString(
										"Title"));
								bean.setAddress("");
								bean.setContent(Data.getJSONObject(i)
										.getString("Location"));
								bean.setImage(Data.getJSONObject(i).getString(
										"Type"));

								dataList2.add(bean);

							}

							listAdapter.addSubList(dataList2);
							Page_index++;

							LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) list
									.getLayoutParams();
							lp1.gravity = Gravity.LEFT;
							list.setLayoutParams(lp1);

						}

					} else {
						// Any status other than "OK" shows the server's ErrMsg, and the dialog is
						// still dismissed below.
						show(jobj.getString("ErrMsg"));
					}

					progressdialog.dismiss();

				} catch (Exception e) {
					progressdialog.dismiss();
				}
				break;
			case 2:// 联网失败
				progressdialog.dismiss();
				show("联网失败");
				break;

			}

		}

	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Triggers when the last row is visible. While a page is pending its dialog shows and no
		// second request is sent (each relayout, as a row's image arrives, calls this again).
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			if (Page_index < Pages && !progressdialog.isShowing()) {
				// Page numbers sent are Page_index + 1. After the first reply Page_index is 1, so
				// page 2 is requested. With Pages 3, pages 2 and 3 are fetched and then no more.
				String[] para = { app.Friend_Id, Page_index + 1 + "" };
				if (app.Event_Type == 0)
					Jason.getRequest(Jason.LISTMYSIGNACTIVITIES, para, mHandler);
				else
					Jason.getRequest(Jason.LISTMYSIGNLOCATIONS, para, mHandler);
				progressdialog.show();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops image loading and finishes the activity, and the key still goes to super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			imageLoader2.Clear();
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Map-based row adapter that renders getData() maps with css_eventlist.
	 */
	public class Adapter_EventList extends BaseAdapter {
		private LayoutInflater mInflater;
		public List<Map<String, Object>> mData;

		/**
		 * The three list parameters are not read. Rows come from getData() once, at construction,
		 * so later changes to Title, Start or End are not seen by this adapter.
		 */
		public Adapter_EventList(Context context, List<String> relist1,
				List<String> relist2, List<String> relist3) {
			mInflater = LayoutInflater.from(context);

			mData = getData();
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
			ViewHolder holder = null;
			if (convertView == null) {
				// Rows are inflated with no parent and reused through the ViewHolder tag, so every
				// field is set again on each call below.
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
			// Reset on each bind so a reused row does not keep another row's background.
			holder.reLayout.setBackgroundColor(Color.TRANSPARENT);
			// A non-Drawable "img" value leaves the previous image in the recycled row.
			try {
				holder.imageview
						.setImageDrawable((Drawable) mData.get(position).get(
								"img"));
			} catch (Exception e) {
			}
			holder.textview_name.setText((String) mData.get(position)
					.get("name"));
			holder.textview_time.setText((String) mData.get(position)
					.get("time"));
			holder.textview_add
					.setText((String) mData.get(position).get("add"));
			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		private class ViewHolder {
			RelativeLayout reLayout;
			ImageView imageview;
			TextView textview_name;
			TextView textview_time;
			TextView textview_add;
		}
	}

}
