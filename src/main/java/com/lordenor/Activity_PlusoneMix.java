/*
 * Shows the users linked to one piece of content, identified by app.Plusone_Content_Id, under two
 * tabs. The left tab ("上新", newest) fills three grids (latest, today, yesterday) from a single
 * request. The right tab ("距离最近", nearest) fills one grid sorted by distance. Switching tabs swaps
 * which of two ScrollViews is visible. Each tab's data is requested only until one load succeeds,
 * and is stored in lists on the shared Myapp object that both the adapters and the item click
 * listeners read. Tapping any user other than oneself opens Activity_Friend.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_PlusoneMix extends Activity 
{
	/**
	 * Application-wide object that holds the content id and type, the current user's Id, and every
	 * list the grids draw from, so this screen's data outlives the activity.
	 */
	private Myapp app;
	private Context context;
	private Button left;
	private Button right;
	private ProgressDialog progressdialog;
	/**
	 * Also makes a tap on the tab that is already active do nothing, so that tab's grids are not
	 * rebuilt.
	 */
	private boolean isLeft=true;//选中的是上新 还是 距离最近
	private ScrollView scroll;
	private ScrollView scroll1;
	GridView userlist;
	GridView userlist0;
	GridView userlist1;
	GridView userlist2;
	/**
	 * Set to true only by mHandler after an "OK" reply is parsed, so a failed or malformed load is
	 * requested again the next time the left tab is shown.
	 */
	boolean hasleft;
	/**
	 * Same rule as hasleft, but set by mHandler_nearby for the right tab.
	 */
	boolean hasright;
    /**
     * Pixel height added per grid row on the left tab; the height formulas below assume four users
     * per row.
     */
    private static final int GridView_Height = 177;
    /**
     * Taller per-row height for the distance grid, whose cells also show a distance.
     */
    private static final int GridView_Height_Distance = 200;
	
	LinearLayout list;
	LinearLayout list0;
	LinearLayout list1;
	LinearLayout list2;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Android requires requestFeature to run before setContentView; calling it after the
		// layout is set throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		app=(Myapp)getApplication();//获得Myapp
		context = this;
		
		 // One dialog serves both requests. It is cancelable, so the user can close it while a
		 // reply is still pending.
		 progressdialog=new ProgressDialog(this); 
         progressdialog.setMessage("载入中，请稍候");
         progressdialog.setIndeterminate(true);
         progressdialog.setCancelable(true); 
         
		setContentView(R.layout.plusonemix);
		
		((TextView)findViewById(R.id.title)).setBackgroundResource(R.drawable.bg_nav);
		
		
		
		ImageButton address = (ImageButton)findViewById(R.id.address);											
    	address.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View arg0) {
				finish();
			}
    	});
    	
    	// The initial styling matches isLeft=true, so the left tab starts out looking selected.
    	left=(Button)findViewById(R.id.left);
    	left.setBackgroundResource(R.drawable.tab_left_press);
    	left.setTextColor(0xff32879d);
    	left.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) {
				if(!isLeft)
				{
					isLeft=true;
					left.setTextColor(0xff32879d);
			    	left.setBackgroundResource(R.drawable.tab_left_press);
			    	right.setTextColor(0xffffffff);
			    	right.setBackgroundResource(R.drawable.tab_right_normal);
			    	// Only the tab styling and isLeft change here; addLeft decides whether a
			    	// network request is needed.
			    	addLeft();//加入上新
				}
			}
    	});
    	
    	right=(Button)findViewById(R.id.right);
    	right.setBackgroundResource(R.drawable.tab_right_normal);
    	right.setTextColor(0xffffffff);
    	right.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) {
				if(isLeft){
					isLeft=false;
			    	left.setTextColor(0xffffffff);
			    	left.setBackgroundResource(R.drawable.tab_left_normal);
			    	right.setTextColor(0xff32879d);
			    	right.setBackgroundResource(R.drawable.tab_right_press);
			    	addRight();
				}
			}
    	});
    	
    	// Builds the default left tab and starts its first request.
    	addLeft();//加入"上新"
	}
	
	//加入"距离最近"
	public void addRight()
	{
		// Both scroll views are reset to the top on every switch. post() defers the scroll until
		// the view can handle it.
		scroll=(ScrollView)findViewById(R.id.scroll);//上新
        scroll.post(new Runnable() { 
            public void run() { 
           	 scroll.fullScroll(ScrollView.FOCUS_UP);//滚到顶
            } 
	   	});
        // Hides the left tab's content; the two ScrollViews are the two tabs.
        scroll.setVisibility(View.INVISIBLE);
        
		scroll1=(ScrollView)findViewById(R.id.scroll1);
        scroll1.post(new Runnable() { 
            public void run() { 
            	scroll1.fullScroll(ScrollView.FOCUS_UP);//滚到顶
            } 
	   	});
        scroll1.setVisibility(View.VISIBLE);
        
        list= (LinearLayout)findViewById(R.id.list);
		userlist=(GridView)findViewById(R.id.userlist);
		// A cache color hint of 0 makes the grid's scroll cache transparent.
		userlist.setCacheColorHint(0);
		userlist.setSelector(R.drawable.touming);
		{
			userlist.setOnItemClickListener(new AdapterView.OnItemClickListener()		//设置每个item的点击响应事件
 			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
				{
					// The click position indexes List_Sign_Id. That list is filled in the same
					// loop as the lists the adapter draws, so position i is the same user in both.
					app.Friend_Id=app.List_Sign_Id.get(arg2);
					// Tapping one's own entry does nothing.
					if(!app.Friend_Id.equals(app.Id))
					{
						startActivity(new Intent(Activity_PlusoneMix.this,Activity_Friend.class));//加载好友页面
						if(app.Android_Version>5) overridePendingTransition(R.anim.fade, R.anim.hold); //淡入动画效果
					}
				}
 			});
		}
        		
		// Once hasright is true, switching back only shows the grid that is already filled.
		if(!hasright)
		{
			// Content type 0 uses the activity endpoint; any other value uses the location
			// endpoint. The reply format is the same, so one handler serves both.
			if(app.Plusone_Content_Type==0)
			{
				String[] para={app.Plusone_Content_Id};
    		    Jason.getRequest(Jason.LISTACTIVITYNEARBYUSERS,para,mHandler_nearby);
    		    progressdialog.show();
			}
			else
			{
				String[] para={app.Plusone_Content_Id};
    		    Jason.getRequest(Jason.LISTLOCATIONNEARBYUSERS,para,mHandler_nearby);
    		    progressdialog.show();
			}
		}
	}
	
	public void addLeft()//加入"上新","今日","昨日"
	{
		// The same scroll reset as in addRight, but with visibility reversed to show the left tab.
		scroll=(ScrollView)findViewById(R.id.scroll);//上新
        scroll.post(new Runnable() { 
            public void run() { 
           	 scroll.fullScroll(ScrollView.FOCUS_UP);//滚到顶
            } 
	   	});
        scroll.setVisibility(View.VISIBLE);
        
		scroll1=(ScrollView)findViewById(R.id.scroll1);
        scroll1.post(new Runnable() { 
            public void run() { 
            	scroll1.fullScroll(ScrollView.FOCUS_UP);//滚到顶
            } 
	   	});
        scroll1.setVisibility(View.INVISIBLE);
		
        // Each of the three grids gets a listener that reads its own Id list: Latest, Today or
        // Yesterday.
        list0= (LinearLayout)findViewById(R.id.list0);
		userlist0=(GridView)findViewById(R.id.userlist0);
		userlist0.setCacheColorHint(0);
		userlist0.setSelector(R.drawable.touming);
		{
			userlist0.setOnItemClickListener(new AdapterView.OnItemClickListener()		//设置每个item的点击响应事件
 			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
				{
					// Each grid's position indexes only its own section list. Reusing another
					// section's list here would open the wrong user.
					app.Friend_Id=app.List_Sign_Id_Latest.get(arg2);
					if(!app.Friend_Id.equals(app.Id))
					{
						startActivity(new Intent(Activity_PlusoneMix.this,Activity_Friend.class));//加载好友页面
						if(app.Android_Version>5) overridePendingTransition(R.anim.fade, R.anim.hold); //淡入动画效果
					}
				}
 			});
		}
        
		list1= (LinearLayout)findViewById(R.id.list1);
		userlist1=(GridView)findViewById(R.id.userlist1);
		userlist1.setCacheColorHint(0);
		userlist1.setSelector(R.drawable.touming);
		{
			userlist1.setOnItemClickListener(new AdapterView.OnItemClickListener()		//设置每个item的点击响应事件
 			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
				{
					app.Friend_Id=app.List_Sign_Id_Today.get(arg2);
					if(!app.Friend_Id.equals(app.Id))
					{
						startActivity(new Intent(Activity_PlusoneMix.this,Activity_Friend.class));//加载好友页面
						if(app.Android_Version>5) overridePendingTransition(R.anim.fade, R.anim.hold); //淡入动画效果
					}
				}
 			});
		}
        
		list2= (LinearLayout)findViewById(R.id.list2);
		userlist2=(GridView)findViewById(R.id.userlist2);
		userlist2.setCacheColorHint(0);
		userlist2.setSelector(R.drawable.touming);
		{
			userlist2.setOnItemClickListener(new AdapterView.OnItemClickListener()		//设置每个item的点击响应事件
 			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
				{
					app.Friend_Id=app.List_Sign_Id_Yesterday.get(arg2);
					if(!app.Friend_Id.equals(app.Id))
					{
						startActivity(new Intent(Activity_PlusoneMix.this,Activity_Friend.class));//加载好友页面
						if(app.Android_Version>5) overridePendingTransition(R.anim.fade, R.anim.hold); //淡入动画效果
					}
				}
 			});
		}
		// Content type 0 requests activity signers, otherwise map-location signers. Both replies
		// go to mHandler.
		if(!hasleft)
		{
			if(app.Plusone_Content_Type==0)
			{
				String[] para={app.Plusone_Content_Id};
    		    Jason.getRequest(Jason.LISTACTIVITYSIGNERS,para,mHandler);
    		    progressdialog.show();
			}
			else
			{
				String[] para={app.Plusone_Content_Id};
    		    Jason.getRequest(Jason.LISTMAPLOCATIONSIGNERS,para,mHandler);
    		    progressdialog.show();
			}
		}
		
	}
	
	 /**
	  * What = 1 means the reply text is ready in Jason.Jason_String. What = 2 means the request
	  * failed.
	  */
	 private Handler mHandler = new Handler() 	//上新
     { 
          public void handleMessage(Message msg) 
          {
               switch(msg.what) 
               {
	               case 1: 
	               {
	            	  try
	            	  {
	            		  // The reply is read from a static field shared by all requests, not from
	            		  // the message itself.
	            		  JSONObject jobj = new JSONObject(Jason.Jason_String); 
		            	  String status = jobj.getString("Status");  //注意区间大小写 
		            	  System.out.println("status = " + status); 
		            	  
		            	  if(status.equals("OK"))
		            	  {  
		            		  JSONObject Data = jobj.getJSONObject("Data");  
		            		  
		            		  // Data must be an object holding three arrays. A missing key or a
		            		  // wrong type throws, which the catch below handles.
		            		  JSONArray Latest = (JSONArray)Data.get("Latest"); 
		            		  JSONArray Today = (JSONArray)Data.get("Today"); 
		            		  JSONArray Yesterday = (JSONArray)Data.get("Yesterday"); 
		            		  
			            	  // All twelve lists are cleared before refilling, so a repeated load
			            	  // replaces the entries instead of appending to them.
			            	  app.List_Sign_Id_Latest.clear();
			            	  app.List_Sign_Img_Latest.clear();
			            	  app.List_Sign_Sex_Latest.clear();
			            	  app.List_Sign_Num_Latest.clear();
			            	  app.List_Sign_Id_Today.clear();
			            	  app.List_Sign_Img_Today.clear();
			            	  app.List_Sign_Sex_Today.clear();
			            	  app.List_Sign_Num_Today.clear();
			            	  app.List_Sign_Id_Yesterday.clear();
			            	  app.List_Sign_Img_Yesterday.clear();
			            	  app.List_Sign_Sex_Yesterday.clear();
			            	  app.List_Sign_Num_Yesterday.clear();
		            		  for(int i=0;i<Latest.length();i++)  
		            		  { 
		            			  app.List_Sign_Id_Latest.add(Latest.getJSONObject(i).getString("Id"));
		            			  app.List_Sign_Img_Latest.add(Latest.getJSONObject(i).getString("AvatarImage"));
		            			  app.List_Sign_Sex_Latest.add(Latest.getJSONObject(i).getString("Sex"));
		            			  app.List_Sign_Num_Latest.add(Latest.getJSONObject(i).getString("Index"));
		                      }
		            		  
		            		  for(int i=0;i<Today.length();i++)  
		            		  { 
		            			  app.List_Sign_Id_Today.add(Today.getJSONObject(i).getString("Id"));
		            			  app.List_Sign_Img_Today.add(Today.getJSONObject(i).getString("AvatarImage"));
		            			  app.List_Sign_Sex_Today.add(Today.getJSONObject(i).getString("Sex"));
		            			  app.List_Sign_Num_Today.add(Today.getJSONObject(i).getString("Index"));
		                      }
		            		  
		            		  for(int i=0;i<Yesterday.length();i++)  
		            		  { 
		            			  app.List_Sign_Id_Yesterday.add(Yesterday.getJSONObject(i).getString("Id"));
		            			  app.List_Sign_Img_Yesterday.add(Yesterday.getJSONObject(i).getString("AvatarImage"));
		            			  app.List_Sign_Sex_Yesterday.add(Yesterday.getJSONObject(i).getString("Sex"));
		            			  app.List_Sign_Num_Yesterday.add(Yesterday.getJSONObject(i).getString("Index"));
		                      }
		            		  
		            		  // The adapters are given the app lists themselves, and each grid
		            		  // shows one section.
		            		  Adapter_UserList ada0 = new Adapter_UserList(context,app.List_Sign_Img_Latest,app.List_Sign_Sex_Latest,app.List_Sign_Num_Latest); 
		        			  userlist0.setAdapter(ada0); 
		        			  
		            		  Adapter_UserList ada1 = new Adapter_UserList(context,app.List_Sign_Img_Today,app.List_Sign_Sex_Today,app.List_Sign_Num_Today); 
		        			  userlist1.setAdapter(ada1); 
		        			  
		            		  Adapter_UserList ada2 = new Adapter_UserList(context,app.List_Sign_Img_Yesterday,app.List_Sign_Sex_Yesterday,app.List_Sign_Num_Yesterday); 
		        			  userlist2.setAdapter(ada2); 
		        			  
		        			  // Rows are ((n-1)/4)+1, which rounds up. For example, with 9 users:
		        			  // (8/4)+1 = 3 rows, so 3*177+20 = 551 pixels.
		        			  RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams)list0.getLayoutParams();
		        			  if(app.List_Sign_Id_Latest.size()==0)
		        			  {
		        				  // An empty section still keeps a 20-pixel strip, the same margin
		        				  // added to non-empty sections.
		        				  lp0.height = 20; 
		        			  }
		        			  else
		        			  {
		        				  lp0.height = (((app.List_Sign_Id_Latest.size()-1)/4)+1)*GridView_Height+20; 
		        			  }
		        			  list0.setLayoutParams(lp0);
		        			  
		        			  RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)list1.getLayoutParams();
		        			  if(app.List_Sign_Id_Today.size()==0)
		        			  {
		        				  lp1.height = 20; 
		        			  }
		        			  else
		        			  {
		        				  lp1.height = (((app.List_Sign_Id_Today.size()-1)/4)+1)*GridView_Height+20; 
		        			  }
		        			  list1.setLayoutParams(lp1);
		        			  
		        			  RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)list2.getLayoutParams();
		        			  if(app.List_Sign_Id_Yesterday.size()==0)
		        			  {
		        				  lp2.height = 20; 
		        			  }
		        			  else
		        			  {
		        				  lp2.height = (((app.List_Sign_Id_Yesterday.size()-1)/4)+1)*GridView_Height+20; 
		        			  }
		        			  list2.setLayoutParams(lp2);
		        			  
		        			  // Marked loaded only here, after all three grids and heights are
		        			  // set.
		        			  hasleft=true;
		        		  	  progressdialog.dismiss();
		            	  }
		            	  else  
		            	  {   
		            		  progressdialog.dismiss();
		    	        	// A non-"OK" status shows the server's ErrMsg and leaves hasleft
		    	        	// false, so the request is retried later.
		    	        	show(jobj.getString("ErrMsg"));
		            	  }
	            	  }
	            	  catch(Exception e)
	            	  {
	            		  // Any parse, key or cast failure only closes the spinner. No message is
	            		  // shown and hasleft stays false.
	            		  progressdialog.dismiss();
	            	  }
	            	  break;
	               }
	               case 2:
	               {
	            	   progressdialog.dismiss();
	            	   // The text means the network connection failed.
	            	   show("联网失败");
	            	   break;
	               }
	               
               }
          } 
     }; 
     
     /**
      * Uses the same what codes as mHandler, but this reply's Data is a flat array of users that
      * each carry a Distance.
      */
     private Handler mHandler_nearby = new Handler() //距离最近
 	 { 
      public void handleMessage(Message msg) 
      {
           switch(msg.what) 
           {
	           case 1: 
	           {
	        	  try
	        	  {
	        		  JSONObject jobj = new JSONObject(Jason.Jason_String); 
	            	  String status = jobj.getString("Status");  //注意区间大小写 
	            	  System.out.println("status = " + status); 
	            	  
	            	  if(status.equals("OK"))
	            	  {  
	            		  JSONArray Data = (JSONArray)jobj.get("Data");  
	            		  
		            	  // Cleared even when the reply is empty.
		            	  app.List_Sign_Id.clear();
		            	  app.List_Sign_Img.clear();
		            	  app.List_Sign_Sex.clear();
		            	  app.List_Sign_Num.clear();
		            	  app.List_Sign_Distance.clear();
		            	  
		            	  if(Data.length()>0)
		            	  {
		            		  for(int i=0;i<Data.length();i++)  
		            		  { 
		            			  app.List_Sign_Id.add(Data.getJSONObject(i).getString("Id"));
		            			  app.List_Sign_Img.add(Data.getJSONObject(i).getString("AvatarImage"));
		            			  app.List_Sign_Sex.add(Data.getJSONObject(i).getString("Sex"));
		            			  app.List_Sign_Num.add(Data.getJSONObject(i).getString("Index"));
		            			  app.List_Sign_Distance.add(Data.getJSONObject(i).getString("Distance"));
		                      }
		            		  
		        			  RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams)list.getLayoutParams();
		        			  // For example, with 5 users: ((5-1)/4)+1 = 2 rows, so 2*200+20 = 420
		        			  // pixels. This runs only when Data is non-empty, so n-1 is never
		        			  // negative here.
		        			  lp0.height = (((app.List_Sign_Id.size()-1)/4)+1)*GridView_Height_Distance+20; 
		        			  list.setLayoutParams(lp0);
		            		  
		            		  Adapter_UserList_Distance ada0 = new Adapter_UserList_Distance(context,app.List_Sign_Img,app.List_Sign_Sex,app.List_Sign_Num,app.List_Sign_Distance); 
		        			  userlist.setAdapter(ada0); 
		            	  }
		        			  // An empty result shows the "none" placeholder instead of sizing the
		        			  // grid.
		        			  if(Data.length()==0)
			            	  {
		        				  ImageView none = (ImageView)findViewById(R.id.none);
			            		  none.setVisibility(View.VISIBLE); 
			            	  }
	        			  
		            	  // An empty but valid reply still counts as loaded, so it is not
		            	  // requested again.
		            	  hasright=true;
	        		  	  progressdialog.dismiss();
	            	  }
	            	  else  
	            	  {   
	            		  progressdialog.dismiss();
	    	        	show(jobj.getString("ErrMsg"));
	            	  }
	        	  }
	        	  catch(Exception e)
	        	  {
	        		  progressdialog.dismiss();
	        		  // A parse failure also shows the placeholder but leaves hasright false.
	        		  ImageView none = (ImageView)findViewById(R.id.none);
	        		  none.setVisibility(View.VISIBLE); 
	        	  }
	              break;
	           }
	           case 2:
	           {
	        	   progressdialog.dismiss();
	        	   show("联网失败");
	        	   break;
	           }
	           
           }
      } 
 };
 
	
	//定义全局的消息框 
    public void show(String str)
    { 
    	 // The dialog is built on the activity context, so a reply that arrives after the
    	 // screen was left shows nothing.
    	 if(isFinishing()) return;
    	 // The dialog is built on the activity context, which is why show() returns early once the
    	 // activity is finishing.
    	 AlertDialog.Builder builder = new AlertDialog.Builder(context); 
    	 builder.setMessage(str); 
    	 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
    	 { 
	    	 public void onClick(DialogInterface dialog, int whichButton) 
	    	 { 
	    		 // The "确定" (OK) button only closes the dialog.
	    		 return; 
	    	 } 
    	 }); 
    	 builder.show(); 
    } 
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	      // Back finishes the activity explicitly, and the event is still passed on to the default
	      // handling.
	      if(KeyEvent.KEYCODE_BACK == keyCode)  
	      {  
	    	  finish();
	      }  
	      return super.onKeyDown(keyCode, event);
	}
}
