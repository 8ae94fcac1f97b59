/*
 * Shows a six-week grid of days and, below it, a list of items for the selected day. onCreate and
 * the previous/next buttons work out the grid's first and last dates and send a date-range
 * request. mHandler then rebuilds five parallel per-cell lists (Day, Light, canFollow, isActivity,
 * Date) from the reply and installs fresh adapters. Tapping a cell records Selectindex and, for
 * days marked with activity, requests that day's items; mHandler_list loads these into the
 * Id/Title/Start/End/Image lists and shows them through Adapter_EventList, with images filled in
 * later. The done button sends a follow request for the selected date, mHandler_follow closes the
 * screen on success, and app.Event_Type picks between the two request families and JSON layouts
 * throughout.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Ancal extends Activity {

	/**
	 * Seven-column grid of 42 day cells; its adapter is replaced whenever the days or the
	 * selection change.
	 */
	GridView ancal;
	
	TextView text_month;
	/**
	 * Day, Light, canFollow, isActivity and Date are parallel lists of 42 entries indexed by grid
	 * position and rebuilt together in mHandler; Light, canFollow and isActivity hold "1" or "0".
	 */
	ArrayList<String>Day = new ArrayList<String>();
	ArrayList<String>Light = new ArrayList<String>();
	ArrayList<String>canFollow = new ArrayList<String>();
	ArrayList<String>isActivity = new ArrayList<String>();

	ImageButton done;
	
    /**
     * Each cell's date as yyyy-MM-dd, the form compared with the server's date lists and sent in
     * follow and per-day requests.
     */
    ArrayList<String> Date = new ArrayList<String>();
	
    private ListView list;
    /**
     * Id, Title, Start, End and Image are parallel per-row lists for the selected day's items,
     * filled by mHandler_list; Id is read by list position when a row is tapped.
     */
    private ArrayList<String> Id = new ArrayList<String>();
	private ArrayList<String> Title = new ArrayList<String>();
	private ArrayList<String> Start = new ArrayList<String>();
	private ArrayList<String> End = new ArrayList<String>();
	private ArrayList<String> Image = new ArrayList<String>();
	/**
	 * A new loader is created for each result list before its images are requested.
	 */
	private AsyncImageLoader imageLoader2 = new AsyncImageLoader();
	Adapter_EventList ada;
	
	/**
	 * Shared calendar whose date is reset to the 1st of the shown month before each grid
	 * computation.
	 */
	Calendar calendar = Calendar.getInstance();  
	/**
	 * month is 0-based as in Calendar, so 0 is January and 11 is December; the header text shows
	 * month+1.
	 */
	int year,month,day;
	/**
	 * Grid position of the tapped cell, or -1 when none is selected; the done button acts only
	 * when it is 0 or more.
	 */
	private int Selectindex = -1;
	private Context context;
	private ProgressDialog progressdialog;
	private Myapp app;

	/**
	 * Builds one row map per Title entry and reads Start and End at the same index, so Start and
	 * End must be at least as long as Title. Each row starts with its own placeholder decoded from
	 * R.drawable.img under key "img", which loadImage later replaces.
	 */
	public List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int length = Title.size();
        for(int i = 0 ; i < length ; i ++) {
	        Map<String, Object> map = new HashMap<String, Object>();
	        Drawable drawable = parse2Drawable(context,R.drawable.img);
	        map.put("img", drawable);
	        map.put("name", Title.get(i));
	        map.put("time", Start.get(i));
	        map.put("add", End.get(i));
	        list.add(map);  
        }
        
        return list;
    }
	
	/**
	 * Decodes the resource into a new Bitmap on every call, so each row gets a separate drawable
	 * object.
	 */
	public Drawable parse2Drawable(Context context, int id){
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        BitmapDrawable bitmapDrawable=new BitmapDrawable(bitmap);
        return bitmapDrawable;
    }
	
	/**
	 * Holds the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		RelativeLayout reLayout;
		TextView textview_name;
		TextView textview_time;
		TextView textview_add;
		ImageView imageview;
	}
	
	public class Adapter_EventList extends BaseAdapter{
		
		private LayoutInflater mInflater;
		/**
		 * The field initializer runs when the adapter is constructed, so mData is a snapshot of
		 * Title, Start and End at that moment; after those lists change, a new adapter must be
		 * built to show them.
		 */
		public List<Map<String, Object>> mData = getData();

		public Adapter_EventList(Context context,List<String> relist1,List<String> relist2,List<String> relist3)
		{
			// Only the inflater is kept; rows come from mData.
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return mData.size();
		}

		public Object getItem(int position)
		{

			return mData.get(position);
		}

		public long getItemId(int position)
		{

			return position;
		}

		/**
		 * A recycled convertView reuses its ViewHolder, so every field, including the background,
		 * is set again on each call to overwrite the previous row's values.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.css_eventlist, null);
				holder = new ViewHolder();
				holder.reLayout = (RelativeLayout) convertView.findViewById(R.id.back);
				holder.imageview = (ImageView) convertView.findViewById(R.id.img);
				holder.textview_name = (TextView) convertView.findViewById(R.id.name);
				holder.textview_time = (TextView) convertView.findViewById(R.id.time);
				holder.textview_add = (TextView) convertView.findViewById(R.id.add);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.reLayout.setBackgroundColor(Color.TRANSPARENT);
			holder.imageview.setImageDrawable((Drawable) mData.get(position).get("img"));
			holder.textview_name.setText((String) mData.get(position).get("name"));
			holder.textview_time.setText((String) mData.get(position).get("time"));
			holder.textview_add.setText((String) mData.get(position).get("add"));
			return convertView;
		}
	}
	
	/**
	 * Builds the dialog on context, which onCreate sets to this activity; the single button has an
	 * empty handler, so pressing it only closes the dialog.
	 */
	public void show(String str)
    {
    	 // A reply that arrives after the screen has finished shows no dialog.
    	 if (isFinishing()) return;
    	 new AlertDialog.Builder(context).setMessage(str)
    	 .setPositiveButton("\u786e\u5b9a",new DialogInterface.OnClickListener()			
  		 {    
  			 public void onClick(DialogInterface dialog, int whichButton)
             { 
          	       
             }    
  		  }).show();
    }
	
	/**
	 * Starts one load per URL and pairs imgUrl entry i with row map i, so both lists must be in
	 * the same order. The loop stops at the first null URL, which leaves that row and every later
	 * one with the placeholder. Each callback puts the drawable under tag in its own row map and
	 * calls notifyDataSetChanged so the list redraws.
	 */
	public void loadImage(final Activity activity,final ArrayList<String> imgUrl,final BaseAdapter adapter,final List<Map<String, Object>> list,final String tag)
    {
		final int length = imgUrl.size();
        for(int i = 0 ;i<length && (imgUrl.get(i) != null) ;i++)
        {
        	final HashMap<String, Object> map = (HashMap<String, Object>) list.get(i);
        	imageLoader2.loadDrawable(imgUrl.get(i), new AsyncImageLoader.ImageCallback() {
        	public void imageLoaded(Drawable imgDrawable) 
        	{ 
        		map.put(tag, imgDrawable);
        		adapter.notifyDataSetChanged();
        	}
			});
        }
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // Android requires requestFeature before setContentView, so this must stay ahead of the
        // layout call below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = Activity_Ancal.this;     
        // app holds state shared with other screens: Event_Type picks the activity or location
        // request family, and String_EventId is sent with the follow and activity range requests.
        app = (Myapp) getApplication();

        progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("\u8f7d\u5165\u4e2d\uff0c\u8bf7\u7a0d\u5019");
		progressdialog.setIndeterminate(true);
		// Cancelable, so the user can close the spinner while a request is still pending.
		progressdialog.setCancelable(true);
		
		setContentView(R.layout.ancal);
		
		RelativeLayout back = (RelativeLayout)findViewById(R.id.background);
		back.setBackgroundColor(Color.WHITE);
		TextView title = (TextView)findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.bg_nav);
		
		done = (ImageButton)findViewById(R.id.done);
		// Sends a follow request only when a cell is selected and its canFollow entry is "1"; the
		// parameters are the current String_EventId and that cell's Date.
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Selectindex >= 0 && canFollow.get(Selectindex).equals("1")){
					if(app.Event_Type == 0){
						String []para={app.String_EventId,Date.get(Selectindex)};
						Jason.getRequest(Jason.FOLLOWACTIVITY,para,mHandler_follow);
					}
					else{
						String []para={app.String_EventId,Date.get(Selectindex)};
						Jason.getRequest(Jason.FOLLOWLOCATION,para,mHandler_follow);
					}
					progressdialog.show();
				}
			}
		});

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		
		text_month = (TextView)findViewById(R.id.month);
		// The header shows the year and month+1, each followed by a fixed suffix, so month 0 shows
		// as 1.
		text_month.setText(year + "\u5e74" + (month+1) + "\u6708");
		
		ancal = (GridView)findViewById(R.id.ancal);
		ancal.setBackgroundColor(Color.WHITE);
		ancal.setNumColumns(7);
		ancal.setCacheColorHint(0);
		ancal.setSelector(R.drawable.touming);
		// Records the tapped position, switches the done icon between enabled and disabled, and
		// rebuilds the grid adapter with the new Selectindex so the cell can be drawn as selected.
		// The item list is cleared at once, and only days whose isActivity entry is "1" trigger a
		// per-day request whose reply goes to mHandler_list.
		ancal.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Selectindex = arg2;
				if(canFollow.get(Selectindex).equals("1") || (app.Event_Type==1)){
					done.setImageResource(R.drawable.done);
				}
				else{
					done.setImageResource(R.drawable.done_disable);
				}
				Adapter_Ancal ada = new Adapter_Ancal(context,Day,Light,isActivity,canFollow,Selectindex);
				ancal.setAdapter(ada);
				list.setAdapter(null);
				if(isActivity.get(Selectindex).equals("1")){
					if(app.Event_Type == 0){
						String []para={Date.get(Selectindex)};
						Jason.getRequest(Jason.LISTUSERACTIVITIESBYDATETIME,para,mHandler_list);
					}
					else{
						String []para={Date.get(Selectindex)};
						Jason.getRequest(Jason.LISTUSERLOCATIONSBYDATETIME,para,mHandler_list);
					}
					progressdialog.show();
				}
			}
		});
		
		ImageButton last = (ImageButton)findViewById(R.id.Button01);
		// Steps back one month, wrapping from January (0) to December (11) of the previous year,
		// then requests the 42-day range for the new month; the grid itself is rebuilt later in
		// mHandler.
		last.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(month>0){
					month --;
				}
				else{
					year --;
					month = 11;
				}
				text_month.setText(year + "\u5e74" + (month+1) + "\u6708");

				calendar.set(year, month, 1);
				// DAY_OF_WEEK runs from 1 (Sunday) to 7, so num is 0 or negative: if the 1st is a
				// Wednesday (4), num is -3 and the range begins on the Sunday three days earlier.
				int num = 1 - calendar.get(Calendar.DAY_OF_WEEK);
				
				Calendar c = Calendar.getInstance();
				c.set(year,month, 1);
				c.add(Calendar.DAY_OF_YEAR, num);
				// Zero-pads month and day to two digits, so month 3 and day 7 give "-03-07",
				// matching the yyyy-MM-dd strings built in mHandler.
				String d1 = c.get(Calendar.YEAR)+"-"+
				((c.get(Calendar.MONTH)+1)<10?"0"+(c.get(Calendar.MONTH)+1):(c.get(Calendar.MONTH)+1))+"-"+
				(c.get(Calendar.DATE)<10?"0"+c.get(Calendar.DATE):c.get(Calendar.DATE));
				
				// Another 41 days reaches the 42nd cell, the last day shown in the six-week grid.
				c.add(Calendar.DAY_OF_YEAR, 41);
				String d2 = c.get(Calendar.YEAR)+"-"+
				((c.get(Calendar.MONTH)+1)<10?"0"+(c.get(Calendar.MONTH)+1):(c.get(Calendar.MONTH)+1))+"-"+
				(c.get(Calendar.DATE)<10?"0"+c.get(Calendar.DATE):c.get(Calendar.DATE));

				if(app.Event_Type == 0){
					String []para={app.String_EventId,d1,d2};
					Jason.getRequest(Jason.ACTIVITYDATERANGE,para,mHandler);
				}
				else{
					// Location requests carry only the date range, with no event ID.
					String []para={d1,d2};
					Jason.getRequest(Jason.LISTUSERLOCATIONSBYDATE,para,mHandler);
				}
				progressdialog.show();
				
			}
		});
		
		ImageButton next = (ImageButton)findViewById(R.id.Button02);
		// Steps forward one month, wrapping from December (11) to January (0) of the next year,
		// then sends the same range request as the previous-month button.
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(month<11){
					month ++;
				}
				else{
					year ++;
					month = 0;
				}
				text_month.setText(year + "\u5e74" + (month+1) + "\u6708");

				calendar.set(year, month, 1);
				int num = 1 - calendar.get(Calendar.DAY_OF_WEEK);
				
				Calendar c = Calendar.getInstance();
				c.set(year,month, 1);
				c.add(Calendar.DAY_OF_YEAR, num);
				String d1 = c.get(Calendar.YEAR)+"-"+
				((c.get(Calendar.MONTH)+1)<10?"0"+(c.get(Calendar.MONTH)+1):(c.get(Calendar.MONTH)+1))+"-"+
				(c.get(Calendar.DATE)<10?"0"+c.get(Calendar.DATE):c.get(Calendar.DATE));
				
				c.add(Calendar.DAY_OF_YEAR, 41);
				String d2 = c.get(Calendar.YEAR)+"-"+
				((c.get(Calendar.MONTH)+1)<10?"0"+(c.get(Calendar.MONTH)+1):(c.get(Calendar.MONTH)+1))+"-"+
				(c.get(Calendar.DATE)<10?"0"+c.get(Calendar.DATE):c.get(Calendar.DATE));
				
				if(app.Event_Type == 0){
					String []para={app.String_EventId,d1,d2};
					Jason.getRequest(Jason.ACTIVITYDATERANGE,para,mHandler);
				}
				else{
					String []para={d1,d2};
					Jason.getRequest(Jason.LISTUSERLOCATIONSBYDATE,para,mHandler);
				}
				progressdialog.show();
			}
		});
		
		list = (ListView)findViewById(R.id.list);
        list.setSelector(R.drawable.cell_press);
        // Stores the tapped row's Id in the shared String_EventId before opening Activity_Event;
        // this screen's follow and activity range requests later send that same field.
        list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			    app.String_EventId = Id.get(arg2);
			    Intent intent = new Intent(Activity_Ancal.this,Activity_Event.class);
				startActivity(intent);
				// The fade transition is applied only when Android_Version is above 5.
				if(app.Android_Version > 5){
				overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
		});
        
        // The grid shows 42 days (6 weeks), starting on the week day before the 1st of the month
        calendar.set(year, month, 1);
        // If the 1st is a Sunday, DAY_OF_WEEK is 1, num is 0 and the first cell is the 1st itself.
        int num = 1 - calendar.get(Calendar.DAY_OF_WEEK);
		
		Calendar c = Calendar.getInstance();
		c.set(year,month, 1);
		c.add(Calendar.DAY_OF_YEAR, num);
		String d1 = c.get(Calendar.YEAR)+"-"+
		((c.get(Calendar.MONTH)+1)<10?"0"+(c.get(Calendar.MONTH)+1):(c.get(Calendar.MONTH)+1))+"-"+
		(c.get(Calendar.DATE)<10?"0"+c.get(Calendar.DATE):c.get(Calendar.DATE));
		
		// d1 and d2 bound the same 42 cells that mHandler later fills, so the server's date lists
		// cover every cell shown.
		c.add(Calendar.DAY_OF_YEAR, 41);
		String d2 = c.get(Calendar.YEAR)+"-"+
		((c.get(Calendar.MONTH)+1)<10?"0"+(c.get(Calendar.MONTH)+1):(c.get(Calendar.MONTH)+1))+"-"+
		(c.get(Calendar.DATE)<10?"0"+c.get(Calendar.DATE):c.get(Calendar.DATE));

		if(app.Event_Type == 0){
			String []para={app.String_EventId,d1,d2};
			Jason.getRequest(Jason.ACTIVITYDATERANGE,para,mHandler);
		}
		else{
			String []para={d1,d2};
			Jason.getRequest(Jason.LISTUSERLOCATIONSBYDATE,para,mHandler);
		}
		progressdialog.show();
		
    }
	
	private TimerTask TimeTimerTask = new TimerTask() {
		@Override
		public void run() {
			calendar.set(year, month, 1);
			int num = 1 - calendar.get(Calendar.DAY_OF_WEEK);
			
			Calendar c = Calendar.getInstance();
			c.set(year,month, 1);
			c.add(Calendar.DAY_OF_YEAR, num);
			String d1 = c.get(Calendar.YEAR)+"-"+
			((c.get(Calendar.MONTH)+1)<10?"0"+(c.get(Calendar.MONTH)+1):(c.get(Calendar.MONTH)+1))+"-"+
			(c.get(Calendar.DATE)<10?"0"+c.get(Calendar.DATE):c.get(Calendar.DATE));
			
			c.add(Calendar.DAY_OF_YEAR, 41);
			String d2 = c.get(Calendar.YEAR)+"-"+
			((c.get(Calendar.MONTH)+1)<10?"0"+(c.get(Calendar.MONTH)+1):(c.get(Calendar.MONTH)+1))+"-"+
			(c.get(Calendar.DATE)<10?"0"+c.get(Calendar.DATE):c.get(Calendar.DATE));

			if(app.Event_Type == 0){
				String []para={app.String_EventId,d1,d2};
				Jason.getRequest(Jason.ACTIVITYDATERANGE,para,mHandler);
			}
			else{
				String []para={d1,d2};
				Jason.getRequest(Jason.LISTUSERLOCATIONSBYDATE,para,mHandler);
			}
			
		}        
	};  
	
	/**
	 * A what of 1 means a reply is in Jason.Jason_String, and 2 means the request failed; the
	 * progress dialog is dismissed first in both cases.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			progressdialog.dismiss();
			switch(msg.what)
			{
				case 1:
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);
				    String status = jobj.getString("Status");
				    System.out.println("status = " + status);
					// Any status other than "OK" shows the server's ErrMsg; a JSON error anywhere
					// in parsing falls into the catch, which shows a fixed error text.
					if(status.equals("OK")){
						if(app.Event_Type == 0){
							// Event_Type 0 expects Data as an object holding two date arrays;
							// these are read before the lists are cleared, so a missing key throws
							// and the previous grid stays in place.
							JSONObject Data = jobj.getJSONObject("Data");
							JSONArray CanFollowDateList = Data.getJSONArray("CanFollowDateList");
							JSONArray ActivityDateList = Data.getJSONArray("ActivityDateList");
							Day.clear();
							Light.clear();
							canFollow.clear();
							isActivity.clear();
							Date.clear();
							Calendar calendar = Calendar.getInstance();	
							calendar.set(year, month, 1);
							int num = 1 - calendar.get(Calendar.DAY_OF_WEEK);
							// Cell i gets the date num+i days from the 1st; with num -3, cell 0 is
							// three days before the 1st and cell 3 is the 1st.
							for(int i = 0; i<42; i++){
								Calendar c = Calendar.getInstance();
								c.set(year,month, 1);
								c.add(Calendar.DAY_OF_YEAR, num+i);
								
								Day.add(c.get(Calendar.DATE)+"");
								// MONTH<9 is the same test as MONTH+1<10, so this yields the same
								// yyyy-MM-dd form as the range strings.
								String date = c.get(Calendar.YEAR) + "-" + 
								     ((c.get(Calendar.MONTH)<9)?("0" + (c.get(Calendar.MONTH)+1)):(c.get(Calendar.MONTH)+1)) + "-" +
								     ((c.get(Calendar.DATE)<10)?("0" + c.get(Calendar.DATE)):c.get(Calendar.DATE));
								Date.add(date);
								boolean canfollow = false;
								boolean isactivity = false;
								// Each cell scans both lists in full, so a reply costs 42 passes
								// over each list; duplicate dates in a list change nothing.
								for(int j = 0; j < CanFollowDateList.length(); j ++){
									if(CanFollowDateList.get(j).toString().equals(date)){
										canfollow = true;
										break;
									}
								}
								for(int j = 0; j < ActivityDateList.length(); j ++){
									if(ActivityDateList.get(j).toString().equals(date)){
										isactivity = true;
										break;
									}
								}
								if(canfollow || (app.Event_Type==1))
									canFollow.add("1");
								else
									canFollow.add("0");
								
								// Light marks cells inside the shown month, while leading and
								// trailing cells from neighbouring months get "0".
								if(c.get(Calendar.MONTH) == month) 
									Light.add("1");
								else
									Light.add("0");
								if(isactivity)
									isActivity.add("1");
								else
									isActivity.add("0");
							}
							// Clears the item rows and installs an empty list adapter, since the
							// new grid starts with no selection.
							Title.clear();
					        Start.clear();
					        End.clear();
					        ada = new Adapter_EventList(context,Title,Start,End);
					        list.setAdapter(ada);
							Selectindex = -1;
							Adapter_Ancal ada = new Adapter_Ancal(context,Day,Light,isActivity,canFollow,Selectindex);
							ancal.setAdapter(ada);
						}
						else{
							// Event_Type 1 expects Data as a plain array of dates; if it is
							// missing or not an array, the empty array stays and no cell is
							// marked.
							JSONArray Data = new JSONArray();
							try{
							Data = jobj.getJSONArray("Data");
							}
							catch(Exception e){
								
							}
							Day.clear();
							Light.clear();
							canFollow.clear();
							isActivity.clear();
							Date.clear();
							Calendar calendar = Calendar.getInstance();	
							calendar.set(year, month, 1);
							int num = 1 - calendar.get(Calendar.DAY_OF_WEEK);
							for(int i = 0; i<42; i++){
								Calendar c = Calendar.getInstance();
								c.set(year,month, 1);
								c.add(Calendar.DAY_OF_YEAR, num+i);
								
								Day.add(c.get(Calendar.DATE)+"");
								String date = c.get(Calendar.YEAR) + "-" + 
								     ((c.get(Calendar.MONTH)<9)?("0" + (c.get(Calendar.MONTH)+1)):(c.get(Calendar.MONTH)+1)) + "-" +
								     ((c.get(Calendar.DATE)<10)?("0" + c.get(Calendar.DATE)):c.get(Calendar.DATE));
								Date.add(date);
								boolean isactivity = false;
								try{
								for(int j = 0; j < Data.length(); j ++){
									if(Data.get(j).toString().equals(date)){
										isactivity = true;
										break;
									}
								}
								}catch(Exception e){
									
								}
								// For locations every cell can be followed.
								canFollow.add("1");
								
								if(c.get(Calendar.MONTH) == month) 
									Light.add("1");
								else
									Light.add("0");
								if(isactivity)
									isActivity.add("1");
								else
									isActivity.add("0");
							}
							Title.clear();
					        Start.clear();
					        End.clear();
					        ada = new Adapter_EventList(context,Title,Start,End);
					        list.setAdapter(ada);
							Selectindex = -1;
							Adapter_Ancal ada = new Adapter_Ancal(context,Day,Light,isActivity,canFollow,Selectindex);
							ancal.setAdapter(ada);
						}
					}
					else{
						show(jobj.getString("ErrMsg"));
					}	
				} catch (Exception e) {
					e.printStackTrace();
					show("\u8054\u7f51\u5931\u8d25");
				}
				break;
				
				case 2:
					show("\u8054\u7f51\u5931\u8d25");
				break;
			}
		}
	};
	
	/**
	 * The progress dialog is dismissed on each branch: success closes the screen, a failed status
	 * shows ErrMsg, a JSON error closes the dialog with no message, and a what of 2 shows a fixed
	 * error text.
	 */
	private Handler mHandler_follow = new Handler(){
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);
				    String status = jobj.getString("Status");
				    System.out.println("status = " + status);
					if(status.equals("OK")){
						// After a successful follow the dialog is dismissed and the activity closed,
						// as on every other path the dialog is dismissed.
						progressdialog.dismiss();
						finish();
					}
					else{
						progressdialog.dismiss();
						show(jobj.getString("ErrMsg"));
					}	
				} catch (Exception e) {
					progressdialog.dismiss();
				}
				
				break;
				
				case 2:
					progressdialog.dismiss();
					show("\u8054\u7f51\u5931\u8d25");
				break;
			}
		}
	};
	
	/**
	 * Replaces the five item lists from the reply, then builds a new adapter whose mData snapshots
	 * the new Title, Start and End, and starts image loading against that adapter's row maps.
	 */
	private Handler mHandler_list = new Handler(){
		public void handleMessage(Message msg)
		{
			progressdialog.dismiss();
			switch(msg.what)
			{
				case 1:
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);
				    String status = jobj.getString("Status");
				    System.out.println("status = " + status);
					if(status.equals("OK")){
						Id.clear();
						Title.clear();
				        Start.clear();
				        End.clear();
				        Image.clear();
				        // Data must be a JSONArray; a failed cast or a missing key throws into the
				        // catch, which shows a fixed error text.
				        JSONArray Data = (JSONArray) jobj.get("Data");
						 for(int i = 0 ; i< Data.length() ;i++)
					        {
					        	// Activity rows use ActivityId, Title, Start and End. Location
					        	// rows use LocationId, Place as the title, Address in the time
					        	// slot, and a single space for the third text.
					        	if(app.Event_Type == 0){
					        		Id.add(Data.getJSONObject(i).getString("ActivityId"));
					        		Title.add(Data.getJSONObject(i).getString("Title"));
					        		Start.add(Data.getJSONObject(i).getString("Start"));
					        		End.add(Data.getJSONObject(i).getString("End"));
					        		Image.add(Data.getJSONObject(i).getString("Image"));
					        	}
					        	else{
					        		Id.add(Data.getJSONObject(i).getString("LocationId"));
					        		Title.add(Data.getJSONObject(i).getString("Place"));
					        		Start.add(Data.getJSONObject(i).getString("Address"));
					        		End.add(" ");
					        		Image.add(Data.getJSONObject(i).getString("Image"));	
					        	}
					        }
						 ada = new Adapter_EventList(context,Title,Start,End);
				         list.setAdapter(ada);
				         imageLoader2 = new AsyncImageLoader();
						 loadImage(Activity_Ancal.this,Image,ada,ada.mData,"img");
					}
					else{
						show(jobj.getString("ErrMsg"));
					}	
				} catch (Exception e) {
					show("\u8054\u7f51\u5931\u8d25");
				}
				
				break;
				
				case 2:
					show("\u8054\u7f51\u5931\u8d25");
				break;
			}
		}
	};
	
	/**
	 * Back finishes the activity, and the key is still passed on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
      if(KeyEvent.KEYCODE_BACK == keyCode)
	  {
		  finish();
	  }
      return super.onKeyDown(keyCode, event);
     }
}
