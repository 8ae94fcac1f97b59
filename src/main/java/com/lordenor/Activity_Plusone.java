/*
 * Shows two lists near the user's position (events within a chosen radius, then pages of places)
 * and lets a draggable rule set that radius. onCreate clears the shared event lists and sends the
 * event request. mHandler appends rows from each reply and chains on to the first place request,
 * and handler asks for the next place page when a scroll ends near the bottom. The radius lives in
 * app.Plusone_Distance in 500 m steps; the title, the rule panel and its 3 s auto-close timer are
 * kept in step through showRule and flag. Tapping a row copies that entry into app's content
 * fields before opening the detail activity, and the bottom buttons switch to sibling screens.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Plusone extends Activity{
	private Context context;
	private Myapp app;
	private ProgressDialog progressdialog;
	
	private LinearLayout list0;
	private LinearLayout list1;
	private ScrollView scroll;			
	/**
	 * Counts the replies in the current chain. It is 0 while the event request is out, then goes
	 * up by one per place page, and it is handed to each place request; choosing a new radius
	 * resets it to 0. Being a byte, it can hold at most 127.
	 */
	private byte Net_index=0;
	
	/**
	 * Half the rule marker's width in pixels. Finger positions are clamped to [half, ScreenWidth -
	 * half], and the marker is drawn at x - half.
	 */
	public static final int half=23;	
	/**
	 * Pixel width of one 500 m step on the rule; step k from the left edge, counting from 0, means
	 * (k + 1) * 500 m.
	 */
	public static final int del=48;
	/**
	 * True while the rule panel is open and the list is pushed down by 82 px. Each open and close
	 * path flips it, so the margin shift is applied once each way.
	 */
	boolean showRule=false;
    /**
     * Set when a touch starts on the rule marker; onTouchEvent only tracks the finger while it is
     * true and clears it on release.
     */
    boolean flag=false;
    RelativeLayout re;
    RelativeLayout fenge0;
    
    /**
     * Timer and task for the 3 s auto-close. Both are cancelled and nulled whenever the panel is
     * closed by a tap or the marker is touched.
     */
    private Timer timer;
	private TimerTask TimeTimerTask;
	 
	ImageView fold;
	ImageView rule;
	AbsoluteLayout rule_back;
	TextView title;
	
	//////////////////底部菜单////////////////////////////
	private ImageView[] bottom_button = new ImageView[5];
	/**
	 * Index of this screen's own button; it gets the pressed image and no click listener.
	 */
	private final static byte BOOTOM_INDEX = 2;
	
	/**
	 * The TimerTask runs on the timer's own thread, so it only posts here, and this handler, bound
	 * to the main thread, changes the views.
	 */
	private Handler myHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	        	// Fires 3 s after the rule panel opens; it ends the timer's thread and collapses the
	        	// panel only if it is still open. It undoes exactly the +82 px margin and the height
	        	// cut applied when opening.
	        	if(timer!=null){
	        		timer.cancel();
	        		timer=null;
	        	}
	        	if(showRule){
	        		showRule=false;
					fold.setBackgroundResource(R.drawable.btn_fold);
					rule_back.setVisibility(View.INVISIBLE);
					RelativeLayout.LayoutParams lp2=(RelativeLayout.LayoutParams) scroll.getLayoutParams();
					lp2.height=app.ScreenHeight-87-87-40;
					lp2.topMargin=lp2.topMargin-82;
					scroll.setLayoutParams(lp2);			    
		        }
	        }
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with MyApplication, whose exit() the back-key dialog calls.
		MyApplication.getInstance().addActivity(this);
		context=this;
		// Must come before setContentView, because window features cannot be requested once the
		// content is set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		app = (Myapp)getApplication();
		progressdialog= new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);
		
		setContentView(R.layout.plusone);  
		
		// The event lists live on the application object and rows are tied to them by position, so
		// they are emptied before the first reply arrives.
		app.List_Plusone_Img_Event.clear();			
		app.List_Plusone_Id_Event.clear();			
		app.List_Plusone_Title_Event.clear();			
		app.List_Plusone_Location_Event.clear();			
		app.List_Plusone_Radius_Event.clear();
		app.List_Plusone_Lat_Event.clear();
		app.List_Plusone_Lng_Event.clear();
		
		/////////////滑动规则栏/////////////////////////////////////////
		fold=(ImageView)findViewById(R.id.fold);		
    	fold.setBackgroundResource(R.drawable.btn_fold);
    	
    	title=(TextView)findViewById(R.id.title);		    	
    	title.setText("附近"+app.Plusone_Distance+"米");
    	title.setBackgroundResource(R.drawable.bg_nav);
    	// Opening cuts the list height by 82 px and moves it down by 82 px to make room for the
    	// rule, then schedules a one-shot task 3 s later that closes the panel through myHandler.
    	// Closing reverses both changes and cancels the timer, so a stale task cannot close a
    	// panel that is reopened later.
    	title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(showRule){
					showRule=false;
					fold.setBackgroundResource(R.drawable.btn_fold);
					rule_back.setVisibility(View.INVISIBLE);
					RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) scroll.getLayoutParams();
					lp.height=app.ScreenHeight-87-87-40;
					lp.topMargin=lp.topMargin-82;
					scroll.setLayoutParams(lp);
					if(TimeTimerTask!=null){		
						TimeTimerTask.cancel();
						TimeTimerTask=null;
					}
					if(timer!=null){
						timer.cancel();
						timer.purge();
						timer=null;
					}
				}else{
					showRule=true;
					fold.setBackgroundResource(R.drawable.btn_unfold);
					rule_back.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) scroll.getLayoutParams();
					lp.height=app.ScreenHeight-87-87-82-40;
					lp.topMargin=lp.topMargin+82;
					scroll.setLayoutParams(lp);	
					timer = new Timer();
					TimeTimerTask = new TimerTask() {
					    public void run() {
					     	 Message msg = new Message();
					     	 myHandler.sendMessage(msg);
					    }
					};
					timer.schedule(TimeTimerTask, 3000 );
				}
			}
		});
    	
    	rule_back=(AbsoluteLayout)findViewById(R.id.rule_back);
    	rule_back.setVisibility(View.INVISIBLE);
    	rule=(ImageView)findViewById(R.id.rule);   
    	
    	
    	// Places the marker at the step for the current radius: 1500 m gives (3 - 1) * 48 = 96 px
    	// from the left.
    	int x2=(app.Plusone_Distance/500-1)*del;    	
		AbsoluteLayout.LayoutParams params2=new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,x2,0);
		rule.setLayoutParams(params2);
		
		// Touching the marker arms the drag and stops the auto-close, so the panel stays open
		// while dragging. Returning false leaves the event unconsumed here; the drag itself is
		// followed in onTouchEvent.
		rule.setOnTouchListener(new View.OnTouchListener() {						
			public boolean onTouch(View v, MotionEvent event) {
				flag=true;
				if(TimeTimerTask!=null){		
					TimeTimerTask.cancel();
					TimeTimerTask=null;
				}
				if(timer!=null){
					timer.cancel();
					timer.purge();
					timer=null;
				}
				return false;
			}
		});

		
    	
    	re=(RelativeLayout)findViewById(R.id.re);	
    	fenge0=(RelativeLayout)findViewById(R.id.fenge0);
    	
		scroll=(ScrollView)findViewById(R.id.scroll);		
		// Posted so it runs after layout, starting the list at its top.
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(ScrollView.FOCUS_UP);
			}
		});  
		// Each finger lift queues message 1 to handler 500 ms later, giving a fling time to settle
		// before the bottom check.
		scroll.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{					
					case MotionEvent.ACTION_UP:						
						handler.sendMessageDelayed(
								handler.obtainMessage(1), 500);
						break;
					default:
						break;		
				}
				return false;
			}		
		});
		// Screen height minus 87 + 87 + 40 px of fixed bars; the rule panel code adds and removes
		// 82 more from this same value.
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) scroll.getLayoutParams();
		lp.height=app.ScreenHeight-87-87-40;
		scroll.setLayoutParams(lp);
		
		list0=(LinearLayout)findViewById(R.id.list0);		
		// The event request takes latitude, longitude and radius in that order, and its reply
		// arrives at mHandler as message 1.
		String[] para=new String[]{app.Latitude,app.Longitude,""+app.Plusone_Distance};
		Jason.getRequest(Jason.SEARCHACTIVITIESBYRADIUS, para, mHandler);	
		progressdialog.show();
		
		list1=(LinearLayout)findViewById(R.id.list1);		
		
		/////////////////////底部菜单/////////////////// 
		RelativeLayout bottom=(RelativeLayout)findViewById(R.id.bottom);
		bottom.setBackgroundResource(R.drawable.bg_menu);
		
		ImageView new_0=(ImageView)findViewById(R.id.new_0);
		// The badges are hidden when the app-wide counts are the string "0".
		if(app.Dynamic_Count.equals("0"))
			new_0.setVisibility(View.INVISIBLE);
		
		ImageView new_1=(ImageView)findViewById(R.id.new_1);
		if(app.News_Count.equals("0"))
			new_1.setVisibility(View.INVISIBLE);
		
		// Every item except the current screen navigates and then finishes this activity. Items 0,
		// 3 and 4 need a login; without one they open Activity_Teach with Teach_index and
		// Teach_Bottom_index set to 0/0, 3/3 or 5/4. The transition override runs only when
		// Android_Version is above 5.
		for (int i = 0; i < Const.BOTTOM_ID.length; i++) {
			bottom_button[i] = (ImageView) findViewById(Const.BOTTOM_ID[i]);			
			if (i == BOOTOM_INDEX) {						
				bottom_button[i].setBackgroundResource(Const.BOTTOM_DRAWABLE_PRESSED[i]);
			} else {			
				bottom_button[i].setBackgroundResource(Const.BOTTOM_DRAWABLE_NORMAL[i]);
				final int index = i;				
				bottom_button[i].setOnClickListener(new OnClickListener() {							
					@Override
					public void onClick(View v) {
						switch (index) {								
							case 0: {		
								if(app.isLogin){
									startActivity(new Intent(
											Activity_Plusone.this, Activity_Dynamic.class));
									if (app.Android_Version > 5)
										overridePendingTransition(R.anim.fade,
												R.anim.hold);
									finish();
								}else{
									app.Teach_index=0;
									app.Teach_Bottom_index=0;
									startActivity(new Intent(
											Activity_Plusone.this, Activity_Teach.class));
									if (app.Android_Version > 5)
										overridePendingTransition(R.anim.fade,
												R.anim.hold);
									finish();
								}		
							}
								break;
							case 1: {		
								startActivity(new Intent(
										Activity_Plusone.this, Activity_Find.class));
								if (app.Android_Version > 5)
									overridePendingTransition(R.anim.fade,
											R.anim.hold);
								finish();
							}
								break;							
							case 2: {		
								startActivity(new Intent(
										Activity_Plusone.this, Activity_Find.class));
								if (app.Android_Version > 5)
									overridePendingTransition(R.anim.fade, R.anim.hold);		
								finish();
							}
								break;
							case 3: {		
								if(app.isLogin){
									startActivity(new Intent(
											Activity_Plusone.this, Activity_Message.class));
									if (app.Android_Version > 5)
										overridePendingTransition(R.anim.fade, R.anim.hold);	
									finish();
								}else{
									app.Teach_index=3;
									app.Teach_Bottom_index=3;
									startActivity(new Intent(
											Activity_Plusone.this, Activity_Teach.class));
									if (app.Android_Version > 5)
										overridePendingTransition(R.anim.fade,
												R.anim.hold);
									finish();
								}		
							}
								break;
							case 4: {		
								if(app.isLogin){
									startActivity(new Intent(Activity_Plusone.this, Activity_Me.class));				
									if (app.Android_Version > 5)
										overridePendingTransition(R.anim.fade, R.anim.hold);
									finish();
								}else{
									app.Teach_index=5;
									app.Teach_Bottom_index=4;
									startActivity(new Intent(
											Activity_Plusone.this, Activity_Teach.class));
									if (app.Android_Version > 5)
										overridePendingTransition(R.anim.fade,
												R.anim.hold);
									finish();
								}
							}
								break;
							}
					}
				});
			}
		}		
	}
	
	/**
	 * Treats the scroll as at the bottom when the content height is within 40 px of the visible
	 * bottom edge. For example, content 2000, scrollY 1200 and height 780 give 2020, so the next
	 * place page is requested with the current Net_index.
	 */
	Handler handler = new Handler(){					
		public void handleMessage(Message msg)
	    {    
	        super.handleMessage(msg);
	        switch(msg.what)
			{				
				case 1:
					if(re.getMeasuredHeight()<=(scroll.getScrollY()+scroll.getHeight()+40))
					{		
						// The place request takes longitude before latitude, then the URL-encoded
						// category list, 15 and the radius.
						String[] para2=new String[]
						{app.Longitude,app.Latitude,
						 URLEncoder.encode("餐饮相关|中餐厅|综合酒楼|外国餐厅|快餐厅|住宿服务相关|宾馆酒店|休闲餐饮场所|购物相关场所|商场|购物中心|普通商场|家电电子卖场|综合家电商场|家居建材市场|家具建材综合市场|家具城|体育用品店|邮局|电讯营业厅|体育休闲服务场所|运动场所|综合体育馆|休闲场所|娱乐场所|影剧院相关|电影院|音乐厅|剧场|医疗保健服务场所|综合医院|旅游景点|公园广场|商务住宅相关|飞机场|火车站|银行|生活服务场所|旅行社|学校"),
						 "15",app.Plusone_Distance+"",
						 "YOUR_MAPABC_KEY"};
						Jason.getMap_Post(Jason.MAP_PLACE, para2, mHandler, Net_index);
						progressdialog.show();
					}
					break;
			}		
		}
	};
		
	/**
	 * Message 1 answers the event request, 3 answers a place page, and 2 or 4 report a failure;
	 * the success cases read the reply text from Jason.Jason_String.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A parse failure shows the failure message; the chain still moves on to the place
				// request below, so the progress dialog stays open until that request answers.
				try {
					JSONObject jobj=new JSONObject(Jason.Jason_String);
					String status=jobj.getString("Status");	
					
					System.out.println("status = "+status);
					// Only a Status of "OK" adds rows; any other status adds nothing but still
					// chains on to the place request.
					if(status.equals("OK")){
						JSONArray Data=(JSONArray)jobj.get("Data");
						for(int i=0;i<Data.length();i++){
							app.List_Plusone_Img_Event.add(Data.getJSONObject(i).getString("Title"));
							
							app.List_Plusone_Id_Event.add(Data.getJSONObject(i).getString("Id"));
							app.List_Plusone_Title_Event.add(Data.getJSONObject(i).getString("Title"));
							app.List_Plusone_Location_Event.add(Data.getJSONObject(i).getString("Location"));
							app.List_Plusone_Lat_Event.add(Data.getJSONObject(i).getString("Lat"));
							app.List_Plusone_Lng_Event.add(Data.getJSONObject(i).getString("Lng"));
							// Drops the fraction without rounding, so "123.8" becomes "123米"; a
							// value with no dot is kept whole.
							String temp=Data.getJSONObject(i).getString("Radius");							
							if(temp.indexOf(".")!=-1)
								temp=temp.substring(0,temp.indexOf("."));
							app.List_Plusone_Radius_Event.add(temp+"米");	
							
							View convertView = LayoutInflater.from(context).inflate(R.layout.css_plusonelist, null);
							RelativeLayout reLayout=(RelativeLayout)convertView.findViewById(R.id.back);
							ImageView imageview=(ImageView)convertView.findViewById(R.id.img);
							TextView textview_place=(TextView)convertView.findViewById(R.id.place);
							TextView textview_name=(TextView)convertView.findViewById(R.id.name);
							TextView textview_distance=(TextView)convertView.findViewById(R.id.distance);							
							
							// Captured as a final copy so each click reads its own row; because
							// the event lists start empty, i is also that entry's list index.
							final int ii=i;
							reLayout.setBackgroundResource(R.drawable.bg_dongtaicell);
							reLayout.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									app.Plusone_Content_Img=R.drawable.img3;
									app.Plusone_Content_Name=app.List_Plusone_Title_Event.get(ii);
									app.Plusone_Content_Place=app.List_Plusone_Location_Event.get(ii);
									app.Plusone_Content_Id=app.List_Plusone_Id_Event.get(ii);
									app.Plusone_Content_Lat=app.List_Plusone_Lat_Event.get(ii);
									app.Plusone_Content_Lng=app.List_Plusone_Lng_Event.get(ii);
									app.Plusone_Content_Type=0;
									
									startActivity(new Intent(
											Activity_Plusone.this, Activity_PlusoneContent.class));
									if (app.Android_Version > 5)
										Activity_Plusone.this.overridePendingTransition(R.anim.fade,R.anim.hold);
								}
							});
							imageview.setBackgroundResource(R.drawable.img3);
							textview_name.setText(app.List_Plusone_Title_Event.get(i));
							textview_place.setText(app.List_Plusone_Location_Event.get(i));		
							textview_distance.setText(app.List_Plusone_Radius_Event.get(i));
							list0.addView(convertView,i);
							
							
						}
					}
				}catch (Exception e) {
					show("联网失败");
				}				
				// Moves to 1, so the first place request and the city check in message 3 both see
				// the first page.
				Net_index++;
				
				String[] para2=new String[]
				{app.Longitude,app.Latitude,
				 URLEncoder.encode("餐饮相关|中餐厅|综合酒楼|外国餐厅|快餐厅|住宿服务相关|宾馆酒店|休闲餐饮场所|购物相关场所|商场|购物中心|普通商场|家电电子卖场|综合家电商场|家居建材市场|家具建材综合市场|家具城|体育用品店|邮局|电讯营业厅|体育休闲服务场所|运动场所|综合体育馆|休闲场所|娱乐场所|影剧院相关|电影院|音乐厅|剧场|医疗保健服务场所|综合医院|旅游景点|公园广场|商务住宅相关|飞机场|火车站|银行|生活服务场所|旅行社|学校"),
				 "15",app.Plusone_Distance+"",
				 "YOUR_MAPABC_KEY"};
				Jason.getMap_Post(Jason.MAP_PLACE, para2, mHandler, Net_index);		
				break;
			
			// Codes 2 and 4 both mean the request failed. After the event request (2) the counter
			// moves on to the first place page; after a place page (4) it stays, so a retry asks
			// for the same page again.
			case 2:		
			case 4:			
				progressdialog.dismiss();
				show("联网失败");
				if(msg.what==2)
					Net_index++;
				break;
			case 3:
				try {
					System.out.println("Jason.Jason_String = "+Jason.Jason_String);
					JSONObject jobj=new JSONObject(Jason.Jason_String);
					String status=jobj.getString("message");	
					
					System.out.println("status = "+status);
					if(status.equals("ok")){
						JSONArray Data=(JSONArray)jobj.get("poilist");
						for(int i=0;i<Data.length();i++){
							// Only the first item of the first place page sets the city: citycode
							// "010" picks index 1, "020" picks index 2, anything else picks 0, and
							// CityId is read from that row of Const.STRING_CITYLIST.
							if(Net_index==1&&i==0){
								String temp=Data.getJSONObject(i).getString("citycode");
								if(temp.equals("010"))
									app.Cityindex=1;
								else if(temp.equals("020"))
									app.Cityindex=2;
								else
									app.Cityindex=0;									
								app.CityId=Const.STRING_CITYLIST[app.Cityindex][0];
							}
																																		
							
							app.List_Plusone_Img_Place.add(Data.getJSONObject(i).getString("type"));						
							app.List_Plusone_Id_Place.add(Data.getJSONObject(i).getString("pguid"));
							app.List_Plusone_Title_Place.add(Data.getJSONObject(i).getString("name"));
							app.List_Plusone_Location_Place.add(Data.getJSONObject(i).getString("address"));
							app.List_Plusone_Lat_Place.add(Data.getJSONObject(i).getString("y"));
							app.List_Plusone_Lng_Place.add(Data.getJSONObject(i).getString("x"));
							String temp=Data.getJSONObject(i).getString("distance");							
							if(temp.indexOf(".")!=-1)
								temp=temp.substring(0,temp.indexOf("."));		
							
							app.List_Plusone_Radius_Place.add(temp+"米");	
							
							
							View convertView = LayoutInflater.from(context).inflate(R.layout.css_plusonelist, null);
							RelativeLayout reLayout=(RelativeLayout)convertView.findViewById(R.id.back);
							ImageView imageview=(ImageView)convertView.findViewById(R.id.img);
							TextView textview_place=(TextView)convertView.findViewById(R.id.place);
							TextView textview_name=(TextView)convertView.findViewById(R.id.name);
							TextView textview_distance=(TextView)convertView.findViewById(R.id.distance);
							// The place lists grow across pages and are not indexed by i, so the
							// row keeps the index just added; the first row of page two therefore
							// points past page one's entries.
							final int ii=app.List_Plusone_Id_Place.size()-1;
							reLayout.setBackgroundResource(R.drawable.bg_dongtaicell);
							reLayout.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									app.Plusone_Content_Mapabc_Type=app.List_Plusone_Img_Place.get(ii);
									// Content type 1 marks a place entry, against 0 for an event,
									// and the image is looked up from the place's type string.
									app.Plusone_Content_Img=app.getPlaceImgId(app.List_Plusone_Img_Place.get(ii));
									app.Plusone_Content_Name=app.List_Plusone_Title_Place.get(ii);
									app.Plusone_Content_Place=app.List_Plusone_Location_Place.get(ii);
									app.Plusone_Content_Id=app.List_Plusone_Id_Place.get(ii);
									app.Plusone_Content_Lat=app.List_Plusone_Lat_Place.get(ii);
									app.Plusone_Content_Lng=app.List_Plusone_Lng_Place.get(ii);
									app.Plusone_Content_Type=1;
									
									startActivity(new Intent(
											Activity_Plusone.this, Activity_PlusoneContent.class));
									if (app.Android_Version > 5)
										Activity_Plusone.this.overridePendingTransition(R.anim.fade,R.anim.hold);
								}
							});	
							int imgid=app.getPlaceImgId(app.List_Plusone_Img_Place.get(ii));							
							imageview.setBackgroundResource(imgid);
							textview_name.setText(app.List_Plusone_Title_Place.get(app.List_Plusone_Title_Place.size()-1));
							textview_place.setText(app.List_Plusone_Location_Place.get(app.List_Plusone_Location_Place.size()-1));		
							textview_distance.setText(app.List_Plusone_Radius_Place.get(app.List_Plusone_Radius_Place.size()-1));	
							list1.addView(convertView);
						}								
					}else
						progressdialog.dismiss();	
				}catch (Exception e) {
					e.printStackTrace();
					progressdialog.dismiss();
				}
				// Advances after every place reply, parsed or not, so the next bottom-of-list
				// request asks for the following page.
				Net_index++;
				progressdialog.dismiss();
				break;
			}
		}
	};
	/**
	 * Returns without a dialog when the activity is finishing, so a late network reply does not
	 * build a dialog on a closing window. The OK button only dismisses the dialog.
	 */
	public void show(String str)
	{				
			if(isFinishing()) return;
			new AlertDialog.Builder(this)				
			.setMessage(str)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							
						}
			}).show();			
	}
	/**
	 * Receives the drag that starts on the rule marker. While moving, the title shows the snapped
	 * radius but the marker follows the finger; on release the position is snapped again and
	 * stored.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		if(flag){
			int x2=(int)e.getX();			
			if(x2<half)
				x2=half;			
			if(x2>(app.ScreenWidth-half))
				x2=app.ScreenWidth-half;			
						
			// snap to the nearest 500m step on the rule
			int biao=0;
			// Snaps to the nearest multiple of del measured from half. For example, x2 = 100 gives
			// 77 % 48 = 29, which is not under 24, so it rounds up to 96 and the title reads 1500
			// m. The marker itself still follows the raw finger position; only the title is
			// snapped during the drag.
			if(((x2-half)%del)<del/2)					
				biao=(x2-half)/del*del;				
			else
				biao=(x2-half)/del*del+del;								
			title.setText("附近"+((biao/del+1)*500)+"米");	
			
			AbsoluteLayout.LayoutParams params=new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,x2-half,0);
			rule.setLayoutParams(params);
					
			if (e.getAction() == MotionEvent.ACTION_UP) {
				// On release, x = 100 gives 77 % 48 = 29, so x snaps to 48 + 48 + 23 = 119. The
				// radius becomes ((119 - 23) / 48 + 1) * 500 = 1500 m, with the marker at 96 px.
				int x=(int)e.getX();
				if(x<half)
					x=half;				
				if(x>(app.ScreenWidth-half))
					x=app.ScreenWidth-half;
				
				if(((x-half)%del)<del/2)
					x=(x-half)/del*del+half;					
				else
					x=(x-half)/del*del+del+half;
				app.Plusone_Distance=((x-half)/del+1)*500;
				title.setText("附近"+app.Plusone_Distance+"米");							
				AbsoluteLayout.LayoutParams params2=new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,x-half,0);
				rule.setLayoutParams(params2);
				
				// Closes the panel with the same 82 px reversal as a title tap.
				this.rule_back.setVisibility(View.INVISIBLE);
				this.fold.setBackgroundResource(R.drawable.btn_fold);	
				RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) scroll.getLayoutParams();
				lp.height=app.ScreenHeight-87-87-40;
				lp.topMargin=lp.topMargin-82;
				scroll.setLayoutParams(lp);				
				showRule=false;				
				flag=false;
				
				/////////////////刷新数据////////////////////////----------------------------------------------------------
				list0.removeAllViews();
				list1.removeAllViews();
				app.List_Plusone_Img_Event.clear();
				app.List_Plusone_Id_Event.clear();
				app.List_Plusone_Title_Event.clear();
				app.List_Plusone_Location_Event.clear();
				app.List_Plusone_Radius_Event.clear();
				app.List_Plusone_Lat_Event.clear();
				app.List_Plusone_Lng_Event.clear();
				
				Net_index=0;					
				String[] para2=new String[]
				{app.Latitude,app.Longitude,""+app.Plusone_Distance};
				Jason.getRequest(Jason.SEARCHACTIVITIESBYRADIUS, para2, mHandler);	
				progressdialog.show();				
			}		
		}
		return super.onTouchEvent(e);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			new AlertDialog.Builder(this)
			.setTitle("退出程序")
			.setMessage("确定要退出程序吗？")
			.setPositiveButton(
					"确定",
					new DialogInterface.OnClickListener() {	
						public void onClick(DialogInterface dialog, int whichButton) {
							// Confirming hands shutdown to MyApplication.exit(); cancelling only
							// closes the dialog.
							MyApplication.getInstance().exit();
						}
					})
			.setNegativeButton(
					"取消",
					new DialogInterface.OnClickListener() {	
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).show();
			return true;
			
		}
		
		// Back is taken by the exit dialog; other keys go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
