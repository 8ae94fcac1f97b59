/*
 * Runs a discovery screen with two tabs, a swipeable strip of recommended pictures, a category
 * list and a bottom bar of screens. onCreate builds the views and asks Jason for the DISCOVERY
 * data of app.CityId. The reply comes back to mHandler, which fills both tabs' arrays and category
 * lists and requests the left tab's first picture. Each picture reply adds one page to imglist,
 * and 500 ms later ImgHandler asks for the next, so pictures load one at a time in list order
 * until AdLoadIndex reaches Adcount. Switching tabs restarts that chain for the other list, and
 * releasing a touch on the strip calls detectScrollX to snap it to a whole page.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Find extends Activity {


	/**
	 * Application object shared across screens. This screen reads CityId, ScreenWidth,
	 * ScreenHeight, login state and counts from it, and writes Event_Type, CategoryId,
	 * String_EventTitle and String_EventId before opening the next screen.
	 */
	private Myapp app;
	private Context context;
	/**
	 * Banner strip that scrolls sideways over imglist. imglist is Adcount pages of app.ScreenWidth
	 * each, so a scroll offset divided by ScreenWidth gives a page number.
	 */
	private HorizontalScrollView ad;
	private LinearLayout imglist;
	private ScrollView scroll;
	private ListView list;
	private Button left;
	private Button right;
	private ProgressDialog progressdialog;


	/**
	 * Position, in the shown tab's recommendation array, of the picture now requested. ImgHandler
	 * raises it by one per step and a tab switch sets it back to 0. After the last picture it
	 * equals Adcount, so isBanner fails for any later reply.
	 */
	private int AdLoadIndex = 0;





	/**
	 * Slot of this screen in the bottom bar: that button is drawn pressed and gets no click
	 * listener.
	 */
	private static final byte BOOTOM_INDEX = 1;
	private ImageView[] bottom_button = new ImageView[5];



	/**
	 * True while the left tab (ActivityRecommends, picture key "Image") is shown, false for the
	 * right tab (LocationRecommends, key "RecommendPhoto"). It picks the array, the picture key
	 * and the category lists everywhere.
	 */
	private boolean isLeft = true;
	JSONArray ActivityRecommends;
	JSONArray LocationRecommends;
	JSONArray ActivityCategories;
	JSONArray LocationCategories;
	
	/**
	 * Ids and names kept in matching order, built from the category arrays. A list row's position
	 * indexes both, since the adapter is built from the names list.
	 */
	ArrayList<String> ActivityCategories_Id = new ArrayList<String>();
	ArrayList<String> ActivityCategories_Name = new ArrayList<String>();
	ArrayList<String> LocationCategories_Id = new ArrayList<String>();
	ArrayList<String> LocationCategories_Name = new ArrayList<String>();
	
	/**
	 * Shows a message with a single OK button that only closes the dialog; a reply that arrives
	 * after the screen has finished shows none.
	 */
	public void show(String str)
	{
		if (isFinishing()) return;
		new AlertDialog.Builder(context)
		.setMessage(str)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						
					}
				}).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Registers this screen with MyApplication, whose exit() the back-key dialog calls.
		MyApplication
		.getInstance().addActivity(this);
		// Must come before setContentView below, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(
    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		app = (Myapp) getApplication();
		context = this;
		// Shown from the DISCOVERY request until the first message reaches mHandler, which
		// dismisses it on every message. Because it is cancelable, back can close it early.
		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);
		
		setContentView(R.layout.find);
		// Starts on the left tab, matching isLeft = true; the tabs write 0 or 1 here.
		app.Event_Type = 0;
		
		TextView title = ((TextView) findViewById(R.id.title));
		title.setBackgroundResource(R.drawable.bg_nav);
		
		
		
		
		

		left = (Button) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.tab_left_press);
		left.setTextColor(0xff32879d);
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when the right tab is shown. Reaching that state needs
				// LocationRecommends, which the reply sets after ActivityRecommends, so
				// ActivityRecommends is not null here.
				if(!isLeft)
				{
					isLeft = true;
					app.Event_Type = 0;

					left.setTextColor(0xff32879d);
					left.setBackgroundResource(R.drawable.tab_left_press);
					right.setTextColor(0xffffffff);
					right.setBackgroundResource(R.drawable.tab_right_normal);
					
					// Switching tabs restarts the banner strip. Adcount, AdLoadIndex, the snapped
					// page, the strip width and its child views are all reset, and the old list's
					// next image step is dropped (a picture of it still on its way is dropped by
					// isBanner), before the first image of the new list is requested.
					Adcount = ActivityRecommends.length();
					AdLoadIndex = 0;
					Adindex = 0;
					scrollX0 = 0;
					ImgHandler.removeMessages(1);
					FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) imglist.getLayoutParams();
					lp1.width = Adcount*app.ScreenWidth;
					imglist.setLayoutParams(lp1);
					imglist.removeAllViews();
					
					
					// Rebuilt from the left tab's names, so row positions match
					// ActivityCategories_Id.
					Adapter_EventCategoryList ada = new Adapter_EventCategoryList(context,ActivityCategories_Name);
					list.setAdapter(ada);
					
					// Posted to run after this click is handled, once the new width and the
					// emptied strip are in place.
					ad.post(new Runnable() 
					{ 
				        public void run() { 
				        	ad.fullScroll(ScrollView.FOCUS_LEFT); 
				        } 
				    });  
					
					
					// Returns false so the strip still scrolls by itself. On release it records
					// scrollX1 and lets detectScrollX snap to a page.
					ad.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int action = event.getAction();
							switch (action) {
							case MotionEvent.ACTION_UP:
								scrollX1 = ad.getScrollX();
								detectScrollX();
								break;
							}
							return false;
						}
					});
					
					
					
					// Starts the chain with picture 0. An empty list throws here, the exception is
					// swallowed, and no picture is requested.
					try {
						Jason.getRequest_Img(ActivityRecommends.getJSONObject(AdLoadIndex).getString("Image"), 
								mHandler);
					} catch (Exception e) {
					}
				}
			}
		});
		right = (Button) findViewById(R.id.right);
		right.setBackgroundResource(R.drawable.tab_right_normal);
		right.setTextColor(0xffffffff);
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing to switch to until the city's recommendations have arrived.
				if(isLeft && LocationRecommends != null)
				{
					isLeft = false;
					app.Event_Type = 1;
					left.setTextColor(0xffffffff);
					left.setBackgroundResource(R.drawable.tab_left_normal);
					right.setTextColor(0xff32879d);
					right.setBackgroundResource(R.drawable.tab_right_press);
					
					// Same reset as the left tab, sized by LocationRecommends, whose pictures sit
					// under "RecommendPhoto" rather than "Image".
					Adcount = LocationRecommends.length();
					AdLoadIndex = 0;
					Adindex = 0;
					scrollX0 = 0;
					ImgHandler.removeMessages(1);
					FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) imglist.getLayoutParams();
					lp1.width = Adcount*app.ScreenWidth;
					imglist.setLayoutParams(lp1);
					imglist.removeAllViews();
					
					Adapter_EventCategoryList ada = new Adapter_EventCategoryList(context,LocationCategories_Name);
					list.setAdapter(ada);
					
					
					ad.post(new Runnable() 
					{ 
				        public void run() { 
				        	ad.fullScroll(ScrollView.FOCUS_LEFT); 
				        } 
				    });  
					
					
					
					
					ad.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int action = event.getAction();
							switch (action) {
							case MotionEvent.ACTION_UP:
								scrollX1 = ad.getScrollX();
								detectScrollX();
								break;
							}
							return false;
						}
					});
					 
					System.out.println("aaaaaaaaaaaaaaaaaaaa");
					
					try {
						Jason.getRequest_Img(LocationRecommends.getJSONObject(AdLoadIndex).getString("RecommendPhoto"), 
								mHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		
		scroll = (ScrollView) findViewById(R.id.scroll);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
		// Height is the screen height minus fixed pixel amounts totalling 270; a 1280 px tall
		// screen gives 1010.
		lp.height = app.ScreenHeight - 87 - 66 - 87 - 30;
		scroll.setLayoutParams(lp);
		
		ad = (HorizontalScrollView) findViewById(R.id.ad);
		ad.setHorizontalScrollBarEnabled(false);
		imglist = (LinearLayout) findViewById(R.id.imglist);
		
		list = (ListView) findViewById(R.id.list);
		list.setSelector(R.drawable.cell_press);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// arg2 is the row position. It picks the Id and Name of the shown tab's category,
				// which the next screen reads from app.
				if(isLeft)
				{
					app.CategoryId = ActivityCategories_Id.get(arg2);
					app.String_EventTitle = ActivityCategories_Name.get(arg2);
				}
				else
				{
					app.CategoryId = LocationCategories_Id.get(arg2);
					app.String_EventTitle = LocationCategories_Name.get(arg2);
				}
				startActivity(new Intent(Activity_Find.this,Activity_EventList.class));
				// The fade transition is applied only when app.Android_Version is above 5;
				// otherwise the default transition runs.
				if (app.Android_Version > 5) {
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}

			}
		});



		
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
		bottom.setBackgroundResource(R.drawable.bg_menu);
		
		ImageView new_0 = (ImageView)findViewById(R.id.new_0);
		// The badges stay visible unless the count string is exactly "0".
		if(app.Dynamic_Count.equals("0"))
			new_0.setVisibility(View.INVISIBLE);
		
		ImageView new_1 = (ImageView)findViewById(R.id.new_1);
		if(app.News_Count.equals("0"))
			new_1.setVisibility(View.INVISIBLE);
		
		
		
		// Each button except BOOTOM_INDEX opens its screen and finishes this one. Buttons 0, 3 and
		// 4 need a login; without one they open Activity_Teach with Teach_index and
		// Teach_Bottom_index set to that button's values.
		for(int i=0;i<Const.BOTTOM_ID.length;i++)
		{
			bottom_button[i] = (ImageView) findViewById(Const.BOTTOM_ID[i]);
			if(i == BOOTOM_INDEX)
			{
				bottom_button[i].setBackgroundResource(Const.BOTTOM_DRAWABLE_PRESSED[i]);
			}
			else
			{
				bottom_button[i].setBackgroundResource(Const.BOTTOM_DRAWABLE_NORMAL[i]);
				// Copied into a final local so each listener keeps its own button number.
				final int index = i;
				bottom_button[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						switch(index)
						{
						case 0:
							if(app.isLogin)
							{
								startActivity(new Intent(
										Activity_Find.this,
										Activity_Dynamic.class));
								if (app.Android_Version > 5) {
									overridePendingTransition(R.anim.fade, R.anim.hold);
								}
								finish();
							}
							else
							{
								app.Teach_index = 0;
								app.Teach_Bottom_index = 0;
								startActivity(new Intent(
										Activity_Find.this,
										Activity_Teach.class));
								if (app.Android_Version > 5) {
									overridePendingTransition(R.anim.fade, R.anim.hold);
								}
								finish();
							}
							break;
						case 1:
							startActivity(new Intent(
									Activity_Find.this,
									Activity_Find.class));
							if (app.Android_Version > 5) {
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
							finish();
							break;
						case 2:
							startActivity(new Intent(
									Activity_Find.this,
									Activity_Plusone.class));
							if (app.Android_Version > 5) {
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
							finish();
							break;
						case 3:
							if(app.isLogin)
							{
								startActivity(new Intent(
										Activity_Find.this,
										Activity_Message.class));
								if (app.Android_Version > 5) {
									overridePendingTransition(R.anim.fade, R.anim.hold);
								}
								finish();
							}
							else
							{
								app.Teach_index = 3;
								app.Teach_Bottom_index = 3;
								startActivity(new Intent(
										Activity_Find.this,
										Activity_Teach.class));
								if (app.Android_Version > 5) {
									overridePendingTransition(R.anim.fade, R.anim.hold);
								}
								finish();
							}
							break;
						case 4:
							if(app.isLogin)
							{
								startActivity(new Intent(
										Activity_Find.this,
										Activity_Me.class));
								if (app.Android_Version > 5) {
									overridePendingTransition(R.anim.fade, R.anim.hold);
								}
								finish();
							}
							else
							{
								app.Teach_index = 5;
								app.Teach_Bottom_index = 4;
								startActivity(new Intent(
										Activity_Find.this,
										Activity_Teach.class));
								if (app.Android_Version > 5) {
									overridePendingTransition(R.anim.fade, R.anim.hold);
								}
								finish();
							}
							break;
						}

					}
				});
			}
		}
		
		
		// mHandler reads message 1 as the reply, taken from Jason.Jason_String, and shows a
		// failure message for 2.
		String[] para = {app.CityId};
		Jason.getRequest(Jason.DISCOVERY, para, mHandler);
		progressdialog.show();
		
	}
	
	
    /**
     * Receives Jason's replies for both the page data and the pictures, told apart by msg.what. 1
     * is page data, 2 a failure, 5 a picture in Jason.Jason_Bitmap with its address in msg.obj,
     * and 6 a picture reply that only moves the chain on. Any other code just closes the progress
     * dialog.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
        	progressdialog.dismiss();
            switch (msg.what) {
                case 1:
                {
                    try {
						 final JSONObject jobj = new JSONObject(Jason.Jason_String);
						 String status = jobj.getString("Status");
						 System.out.println("status = "+status);
					        // Any other Status shows the server's ErrMsg. Any exception while
					        // parsing is swallowed, which leaves the screen empty with no message.
					        if(status.equals("OK"))
					        {
					        	JSONObject Data = jobj.getJSONObject("Data");
					        	
					        	ActivityRecommends = (JSONArray) Data.get("ActivityRecommends");
					        	LocationRecommends = (JSONArray) Data.get("LocationRecommends");
					        	
					        	System.out.println("LocationRecommends = "+LocationRecommends.length());
					        	
					        	// The left tab is shown first, so its count sizes the strip: 4
					        	// recommendations on a 720 px screen make imglist 2880 px wide.
					        	Adcount = ActivityRecommends.length();
					        	FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) imglist.getLayoutParams();
					        	lp1.width = Adcount*app.ScreenWidth;
					        	imglist.setLayoutParams(lp1);
					        	
					        	// Cleared before refilling so a repeated reply does not add rows
					        	// twice.
					        	ActivityCategories_Id.clear();
					        	ActivityCategories_Name.clear();
					        	LocationCategories_Id.clear();
					        	LocationCategories_Name.clear();
					        	
					        	ActivityCategories = (JSONArray) Data.get("ActivityCategories");
					        	LocationCategories = (JSONArray) Data.get("LocationCategories");
					        	int i;
					        	for(i=0;i<ActivityCategories.length();i++)
					        	{
					        		ActivityCategories_Id.add(ActivityCategories.getJSONObject(i).getString("Id"));
					        		ActivityCategories_Name.add(ActivityCategories.getJSONObject(i).getString("Name"));
					        	}
					        	for(i=0;i<LocationCategories.length();i++)
					        	{
					        		LocationCategories_Id.add(LocationCategories.getJSONObject(i).getString("Id"));
					        		LocationCategories_Name.add(LocationCategories.getJSONObject(i).getString("Name"));
					        	}
					        	Adapter_EventCategoryList ada = new Adapter_EventCategoryList(context,ActivityCategories_Name);
								list.setAdapter(ada);
								
								
								
								ad.post(new Runnable() 
								{ 
							        public void run() { 
							        	ad.fullScroll(ScrollView.FOCUS_LEFT); 
							        } 
							    });  
								
								
								
								
								// Installed only after a good reply, so the strip is not snapped
								// before Adcount is set.
								ad.setOnTouchListener(new OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										int action = event.getAction();
										switch (action) {
										case MotionEvent.ACTION_UP:
											scrollX1 = ad.getScrollX();
											detectScrollX();
											break;
										}
										return false;
									}
								});
					        	
					        	
					        	// AdLoadIndex is 0 here, so this asks for the left tab's first
					        	// picture; the rest follow through case 5 and ImgHandler.
					        	Jason.getRequest_Img(ActivityRecommends.getJSONObject(AdLoadIndex).getString("Image"), 
								mHandler);
					     
					        }
					        else
					        {
					        	show(jobj.getString("ErrMsg"));
					        }

                        
                        
                    }catch (Exception e) {
                    } 
                    break;
                }
                case 2:
                {
                	show("联网失败");
                    break;
                }
                
                case 5:
                {
                	// A picture of the list shown before a tab switch is dropped, and its chain with it.
                	if (!isBanner(msg.obj)) break;
                	try {
                		// Captured now because AdLoadIndex moves on. A click then opens the
                		// recommendation this picture belongs to, read from the tab shown at click
                		// time, which owns the strip since a switch empties it.
                		final int ii = AdLoadIndex;
                		ImageView img = new ImageView(context);
                		
                		img.setImageBitmap(Jason.Jason_Bitmap);
                		
                		// One page of imglist wide (app.ScreenWidth) and as high as the 258 px strip.
                		img.setLayoutParams(new LinearLayout.LayoutParams(app.ScreenWidth, 258));
                		img.setScaleType(ImageView.ScaleType.FIT_XY);
                		
                		img.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									if(isLeft)
										app.String_EventId = ActivityRecommends.getJSONObject(ii).getString("Id");
									else
										app.String_EventId = LocationRecommends.getJSONObject(ii).getString("Id");
								} catch (Exception e) {
								}
								startActivity(new Intent(
										Activity_Find.this,
										Activity_Event.class));
								if (app.Android_Version > 5) {
									overridePendingTransition(R.anim.fade, R.anim.hold);
								}
							}
						});
                		
                		// Pages are appended in request order, so child i shows recommendation i,
                		// matching the page numbers detectScrollX snaps to.
                		imglist.addView(img);
                		
                		// When the first picture arrives, the outer scroll view is sent back to
                		// its top after this message is handled.
                		if(AdLoadIndex == 0)
        				{
        					scroll.post(new Runnable() 
        					{ 
        				        public void run() { 
        				        	scroll.fullScroll(ScrollView.FOCUS_UP); 
        				        } 
        				    });  
        				}
                	} catch (Exception e) {
                	}finally{
                		// Placed in finally so a picture that failed to build still moves the
                		// chain on; the 500 ms delay spaces out the requests.
                		ImgHandler.sendMessageDelayed(ImgHandler.obtainMessage(1),500L);
                	}
                    break;
                }
                case 6:
                {
                	if (!isBanner(msg.obj)) break;
                	// Moves on to the next picture without adding a page for this one.
                	ImgHandler.sendMessageDelayed(ImgHandler.obtainMessage(1),500L);
                    break;
                }
                
            }
        }
    };
    
    /**
     * Whether an image reply (its address in msg.obj) is for the banner being loaded: AdLoadIndex
     * of the shown tab's list.
     */
    private boolean isBanner(Object url) {
    	// A null or non-matching address, or an AdLoadIndex past the end of the list, gives false.
    	try {
    		return url.equals(isLeft ? ActivityRecommends.getJSONObject(AdLoadIndex).getString("Image")
    				: LocationRecommends.getJSONObject(AdLoadIndex).getString("RecommendPhoto"));
    	} catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * Takes one step of the picture chain per message 1: it moves AdLoadIndex on and requests that
     * picture unless AdLoadIndex has reached Adcount. With 3 recommendations, picture 0 comes from
     * the reply or tab switch, then 1 and 2 follow; the step after picture 2 leaves AdLoadIndex at
     * 3 and ends the chain.
     */
    private Handler ImgHandler = new Handler() {

        public void handleMessage(Message msg) {
			// A screen that was left asks for no more: the request would take Jason's one image
			// slot, and its reply, from the screen opened next.
			if (isFinishing()) return;
			try {
				AdLoadIndex++;
				System.out.println("AdLoadIndex = "+AdLoadIndex);
				System.out.println("Adcount = "+Adcount);
				if(AdLoadIndex < Adcount)
				{
					// Each tab keeps its picture address under a different key.
					if(isLeft)
						Jason.getRequest_Img(ActivityRecommends.getJSONObject(AdLoadIndex).getString("Image"), 
								mHandler);
					else
						Jason.getRequest_Img(LocationRecommends.getJSONObject(AdLoadIndex).getString("RecommendPhoto"), 
								mHandler);
				}
			} catch (Exception e) {
			}
        }
    };
    
 // 记录开始的滚动位置
 	private int scrollX0;
 	// 记录停止时的滚动位置
 	private int scrollX1;
 	/**
 	 * Page the strip is snapped to, from 0 to Adcount - 1; detectScrollX moves it by one per
 	 * swipe.
 	 */
 	private int Adindex = 0;
 	private int Adcount;
 	// 设置等待的时长为50毫秒
 	public final long DETECT_TIME = 50;
 	
 	/**
 	 * Waits DETECT_TIME, then compares the release position scrollX1 with the last snapped
 	 * position scrollX0. A move of more than a sixth of the screen goes one page that way, kept
 	 * between 0 and Adcount - 1; a smaller move snaps to the nearest page edge. With a 720 px
 	 * width the threshold is 120. On page 1 of 3 or more, with scrollX0 at 720, a release at 900
 	 * goes to page 2 (1440), and a release at 800 snaps back to 720.
 	 */
 	public void detectScrollX() {
 		new Handler.Callback() {
 			@Override
 			public boolean handleMessage(Message msg) {
 				return false;
 			}
 		};
 		// The new Handler belongs to the main thread that handles the touch, so the Runnable runs
 		// there after the release event has been processed.
 		new Handler().postDelayed(new Runnable() {
 			@Override
 			public void run() {
 				System.out.println("scrollX0 = " + scrollX0);
 				System.out.println("scrollX1 = " + scrollX1);
 				// 当滚动后向左或者向右的位置超过屏幕宽度的1/6时，代表有偏移
 				if (scrollX1 - scrollX0 > app.ScreenWidth/6) {
 					// 向左偏移
 					if (Adindex < Adcount - 1)
 						Adindex++;
 					ad.smoothScrollTo(Adindex*app.ScreenWidth, 0);
 					scrollX0 = Adindex*app.ScreenWidth;
 				} else if (scrollX0 - scrollX1 > app.ScreenWidth/6) {
 					// 向右偏移
 					if (Adindex > 0)
 						Adindex--;
 					ad.smoothScrollTo(Adindex*app.ScreenWidth, 0);
 					scrollX0 = Adindex*app.ScreenWidth;
 				} else {
 					// 不偏移
 					if(scrollX1%app.ScreenWidth < app.ScreenWidth>>1)
 						scrollX0 = scrollX1/app.ScreenWidth*app.ScreenWidth;
 					else
 						scrollX0 = (scrollX1/app.ScreenWidth+1)*app.ScreenWidth;
 					ad.smoothScrollTo(scrollX0, 0);
 				}

 			}
 		}, DETECT_TIME);
 	}
 	
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) { 
 	     
 	    if(KeyEvent.KEYCODE_BACK == keyCode){
 	         
 	        // The confirm dialog is shown and takes the key; other keys go on to super below.
 	        new AlertDialog.Builder(this) 
 	        .setTitle("退出程序") 
 	        .setMessage("确定要退出程序吗？") 
 	        .setPositiveButton("确定", 
 	            new DialogInterface.OnClickListener() { 
 	                public void onClick(DialogInterface dialog, 
 	                        int whichButton) { 
 	                	MyApplication.getInstance().exit();
 	                } 
 	            }) 
 	        .setNegativeButton("取消", 
 	            new DialogInterface.OnClickListener() { 
 	                public void onClick(DialogInterface dialog, 
 	                        int whichButton) { 
 	                } 
 	            }).show(); 
 	        return true;
 	    }
 	     
 	    return super.onKeyDown(keyCode, event); 
 	 }
 	

	
	
	
}
