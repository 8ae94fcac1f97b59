/*
 * Shows a paged list of events, or of places when Event_Type is not 0, for the city and category
 * held on Myapp. onCreate sends the first request through Jason.getRequest. mHandler parses each
 * reply from Jason.Jason_String and appends its rows to the parallel lists Id, Title, Start, End
 * and Image, and as NewsBean objects to listAdapter, then moves Page_index on. onScroll asks for
 * the next page when the last row comes into view. Tapping a row stores its Id on Myapp and opens
 * Activity_Event, so the Id list must stay aligned with the adapter's rows.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_EventList extends ListActivity implements
		AbsListView.OnScrollListener {
	// 活动
	private Context context;
	private ProgressDialog progressdialog; // 进度
	private ImageButton search;

	private Myapp app;

	Adapter_EventList ada;

	private ListView list;
	private MyImageAndTextListAdapter listAdapter;

	NewsBean newbean = new NewsBean();
	private List<NewsBean> dataList = new ArrayList<NewsBean>();
	private List<NewsBean> dataList2 = new ArrayList<NewsBean>();

	/**
	 * Page_index counts pages received so far. Pages and PageSize come from the first reply's
	 * Pager block and stay 0 until then, which also keeps onScroll from paging.
	 */
	private int PageSize, Pages, Page_index = 0;

	/**
	 * Parallel lists with one entry per row in arrival order; index i in each belongs to the same
	 * row.
	 */
	private ArrayList<String> Id = new ArrayList<String>();
	private ArrayList<String> Title = new ArrayList<String>();
	private ArrayList<String> Start = new ArrayList<String>();
	private ArrayList<String> End = new ArrayList<String>();
	private ArrayList<String> Image = new ArrayList<String>();

	private AsyncImageLoader imageLoader2 = new AsyncImageLoader();

	/**
	 * Builds one map per Title entry, pairing it with Start and End at the same index, so those
	 * lists must be at least as long as Title. Each map gets a freshly decoded copy of the
	 * R.drawable.img placeholder under "img".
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
	 * Row adapter whose mData is the list getData returns at construction time.
	 */
	public class Adapter_EventList extends BaseAdapter {
		// 自定义控件集合
		private class ViewHolder {
			RelativeLayout reLayout;
			ImageView imageview;
			TextView textview_name;
			TextView textview_time;
			TextView textview_add;
		}

		public List<Map<String, Object>> mData;
		private LayoutInflater mInflater;

		public Adapter_EventList(Context context, List<String> relist1,
				List<String> relist2, List<String> relist3) {
			this.mInflater = LayoutInflater.from(context);
			mData = getData();
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {

			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled row and its ViewHolder when convertView is given, and inflates
		 * css_eventlist only for new rows. It then fills the image and the three texts from the
		 * row's map.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.css_eventlist, null);
				holder = new ViewHolder();
				holder.reLayout = (RelativeLayout) convertView
						.findViewById(R.id.back);
				holder.imageview = (ImageView) convertView.findViewById(R.id.img);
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
			if (position % 2 == 0)
				holder.reLayout.setBackgroundColor(Color.TRANSPARENT);
			else
				holder.reLayout.setBackgroundColor(Color.TRANSPARENT);
			
			Drawable temp = (Drawable) mData.get(position).get("img");
			
			holder.imageview.setImageDrawable(temp);
			holder.textview_name.setText((String) mData.get(position).get("name"));

			String s = (String) mData.get(position).get("time");
			holder.textview_time.setText(s);

			s = (String) mData.get(position).get("add");
			holder.textview_add.setText(s);

			return convertView;
		}
	}

	private boolean isLeft = true;
	/**
	 * Runs on the main thread for each reply: 1 carries a JSON page in Jason.Jason_String, 2 a
	 * network failure. The dialog is dismissed on every outcome of 1 and 2, so onScroll can send
	 * the next request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status");
					System.out.println("status = " + status);
					if (status.equals("OK")) {
						// Pager is read only on the first page; later pages keep the counts taken
						// from it.
						if (Page_index == 0) {
							Pages = Integer.parseInt(jobj.getJSONObject(
									"Pager").getString("Pages"));
							PageSize = Integer.parseInt(jobj.getJSONObject(
									"Pager").getString("PageSize"));
						}

						JSONArray Data = (JSONArray) jobj.get("Data");
						
						// dataList2 is reused for every page and holds just this page's beans
						// before they go to listAdapter.
						dataList2.clear();
						
						// Events map Title, Start and End. Places use Place as the title, Address
						// in the Start slot and an empty End, so both kinds fill the same five
						// lists.
						if(app.Event_Type == 0)
						{
							for (int i = 0; i < Data.length(); i++) {
								Id.add(Data.getJSONObject(i).getString("Id"));
	
								String title = Data.getJSONObject(i).getString("Title");
								Title.add(title);
	
								Start.add(Data.getJSONObject(i).getString("Start"));
								End.add(Data.getJSONObject(i).getString("End"));
								
								Image.add(Data.getJSONObject(i).getString("Image"));
								
								NewsBean bean = new NewsBean();
								bean.setTitle(Data.getJSONObject(i).getString("Title"));
								bean.setAddress(Data.getJSONObject(i).getString("End"));
								bean.setContent(Data.getJSONObject(i).getString("Start"));
								bean.setImage(Data.getJSONObject(i).getString("Image"));
								
								dataList2.add(bean);
							}
							listAdapter.addSubList(dataList2);
							// Counted only after every row of the page has been added.
							Page_index ++;
						}
						else
						{
							for (int i = 0; i < Data.length(); i++) {
								Id.add(Data.getJSONObject(i).getString("Id"));
	
								String title = Data.getJSONObject(i).getString("Place");
								Title.add(title);
	
								Start.add(Data.getJSONObject(i).getString("Address"));
								End.add("");
								
								Image.add(Data.getJSONObject(i).getString("Image"));
								
								NewsBean bean = new NewsBean();
								bean.setTitle(Data.getJSONObject(i).getString("Place"));
								bean.setAddress("");
								bean.setContent(Data.getJSONObject(i).getString("Address"));
								bean.setImage(Data.getJSONObject(i).getString("Image"));
								
								dataList2.add(bean);
							}
							listAdapter.addSubList(dataList2);
							Page_index ++;
						}

					} else {
						// A non-OK status shows the server's ErrMsg and leaves Page_index
						// unchanged.
						show(jobj.getString("ErrMsg"));
					}
					progressdialog.dismiss();
				} catch (Exception e) {
					// A page that breaks off part way keeps none of its rows, so each list stays
					// one entry to a row shown; the page is asked for again by the next scroll.
					int rows = listAdapter.getCount();
					Id.subList(rows, Id.size()).clear();
					Title.subList(rows, Title.size()).clear();
					Start.subList(rows, Start.size()).clear();
					End.subList(rows, End.size()).clear();
					Image.subList(rows, Image.size()).clear();
					progressdialog.dismiss();
					show("联网失败");
				}

				break;
			case 2:
				progressdialog.dismiss();
				show("联网失败");
				break;
			default:
				break;
			}
		}

	};

	// 加载图片
	public void loadImage(final Activity activity,
			final ArrayList<String> imgUrl, final BaseAdapter adapter,
			final List<Map<String, Object>> list, final String tag) {
		// Starts one asynchronous load per URL and stops at the first null. Each callback stores
		// its drawable under tag in the map at the same index and refreshes adapter. list needs an
		// entry for every URL before the null, and each entry must be a HashMap for the cast.
		int length = imgUrl.size();
		for (int i = 0; i < length; i++) {
			if (imgUrl.get(i) == null) {
				break;
			}
			final HashMap<String, Object> map = (HashMap<String, Object>) list
					.get(i);
			imageLoader2.loadDrawable(imgUrl.get(i),
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imgDrawable) {
							map.put(tag, imgDrawable);
							adapter.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * Decodes the resource into a new Bitmap on each call and wraps it in a BitmapDrawable.
	 */
	public Drawable parse2Drawable(Context context, int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		return bitmapDrawable;
	}

	// 提示框; a reply that arrives after the screen has finished shows none
	public void show(String message) {
		if (isFinishing()) return;
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(
				"确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;

		app = (Myapp) getApplication();

		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);

		setContentView(R.layout.eventlist);

		// The adapter starts over the empty dataList, and each page is appended through
		// addSubList.
		listAdapter = new MyImageAndTextListAdapter(this, dataList);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(app.String_EventTitle);
		title.setBackgroundResource(R.drawable.bg_nav);

		list = (ListView) findViewById(android.R.id.list);
		list.setSelector(R.drawable.cell_press);
		list.setOnScrollListener(this);

		setListAdapter(listAdapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes Id directly. This holds because Id gets one entry per row
				// appended and loses a failed page's entries.
				app.String_EventId = Id.get(position);
				startActivity(new Intent(Activity_EventList.this,
						Activity_Event.class));
				if(app.Android_Version > 5) 
					overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
		
		// The first request sends only city and category, with no page number. Both branches pass
		// the same parameters and differ only in the request type.
		String[] para;
		if(app.Event_Type == 0)
		{
			para = new String[] { app.CityId, app.CategoryId};
			Jason.getRequest(Jason.LISTACTIVITIES, para, mHandler);
		}
		else
		{
			para = new String[] { app.CityId, app.CategoryId};
			Jason.getRequest(Jason.LISTLOCATIONS, para, mHandler);
		}
		// The dialog stays up until mHandler receives the reply, and onScroll sends nothing while
		// it shows.
		progressdialog.show();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible and another page exists; pages count from 1, so
		// Page_index 1 with Pages 3 asks for page 2. While a page is pending its dialog shows and
		// no second request is sent (each relayout, as a row's image arrives, calls this again).
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& (Page_index < Pages) && !progressdialog.isShowing()) {
			String[] para;
			if(app.Event_Type == 0)
			{
				// The third parameter is the next page's number as text; the 1 is added before the
				// string concatenation.
				para = new String[] { app.CityId, app.CategoryId, Page_index+1+""};
				Jason.getRequest(Jason.LISTACTIVITIES, para, mHandler);
			}
			else
			{
				para = new String[] { app.CityId, app.CategoryId,Page_index+1+""};
				Jason.getRequest(Jason.LISTLOCATIONS, para, mHandler);
			}
			progressdialog.show();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCoder) {
			// Empties the image loader's cache before leaving.
			imageLoader2.Clear();
			finish();
		}
		return super.onKeyDown(keyCoder, event);
	}

}
