/*
 * Lets a logged-in user check in at the event or place held in the shared Myapp fields, with an
 * optional message and an optional Sina Weibo post. The check-in button uses SIGNINACTIVITY when
 * Plusone_Content_Type is 0 and SIGNINMAPLOCATION otherwise, sends URL-encoded parameters through
 * Jason.getRequest, and leaves mHandler to handle the result. The Weibo toggle flips
 * app.isShareSina. If no token pair is stored, it offers binding, which runs timerTask to fetch a
 * request token and open Activity_Web. Users who are not logged in are sent to Activity_Teach with
 * Teach_index set to 2.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import weibo4android.Weibo;
import weibo4android.WeiboException;

public class Activity_PlusoneContent extends Activity 
{	
	private Context context;
	private Myapp app;
	private ProgressDialog progressdialog;
	private TextView name;
	private TextView place;
    private EditText input;
    private ImageView sina;
	private Timer timer;
	
	/**
	 * Dismisses the dialog the check-in button showed. It then treats what 1 as a reply to parse
	 * and what 2 as a network failure.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{ 
			progressdialog.dismiss();
			
			switch (msg.what)
	        { 
				case 1: //签到
					try{
						// On a Status of OK it shows a toast and replaces this screen with
						// Activity_PlusoneMix; any other Status shows the reply's ErrMsg. A parse
						// error or a missing key is swallowed, so nothing is shown.
						JSONObject jobj= new JSONObject(Jason.Jason_String);
						String status = jobj.getString("Status");
						System.out.println("status = " + status);
						
						if (status.equals("OK")) //成功
						{
							Toast toast = Toast.makeText(getApplicationContext(), "签到成功", Toast.LENGTH_SHORT); 		         
				            toast.setGravity(Gravity.BOTTOM, 0, 0); 		         
				            toast.show();
				            
							startActivity(new Intent(Activity_PlusoneContent.this, Activity_PlusoneMix.class));
							if(app.Android_Version>5)
					    		overridePendingTransition(R.anim.fade, R.anim.hold);
							finish();
						}
						else
						{
							String ErrMsg = jobj.getString("ErrMsg");
				            show(ErrMsg);
						}
					} catch (Exception err){}
		        	break;
		       
		        case 2: //联网失败
					show("联网失败"); 
		        	break;
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);	//加入退出管理列表
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);	//去掉标题
        getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON); //屏幕常量
        context = this;
        app = (Myapp)getApplication();	//全局变量及方法
        
        progressdialog = new ProgressDialog(this);
 	    progressdialog.setMessage("载入中，请稍候");
 		progressdialog.setIndeterminate(true);
 		progressdialog.setCancelable(true);
 		
		setContentView(R.layout.plusonecontent);

		TextView title = (TextView)findViewById(R.id.title);		//title
		title.setBackgroundResource(R.drawable.bg_nav);
		
		name = (TextView)findViewById(R.id.name);		//基本信息
		name.setText(app.Plusone_Content_Name);
		
		place = (TextView)findViewById(R.id.place);	 	
		place.setText(app.Plusone_Content_Place);
		
		RelativeLayout inputback = (RelativeLayout)findViewById(R.id.inputback);
	    RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)inputback.getLayoutParams();
	   	// The input area gets the height left after subtracting fixed amounts of 87, 104, 327 and
	   	// 30 from app.ScreenHeight. For an 800-pixel screen that is 800 - 548 = 252.
	   	lp.height = app.ScreenHeight - 87 - 104 - 327 - 30;
	   	inputback.setLayoutParams(lp);
	   	
	   	input = (EditText)findViewById(R.id.input);		//输入
	   	 
	    RelativeLayout plusone_back = (RelativeLayout)findViewById(R.id.plusone_back);
	    plusone_back.setBackgroundResource(R.drawable.bg_lordenor);
	    
	    sina = (ImageView)findViewById(R.id.sina);
	    // The icon mirrors app.isShareSina, which lives in Myapp and so carries over from earlier
	    // screens.
	    if(app.isShareSina)
	    	sina.setBackgroundResource(R.drawable.btn_sina_press);
	    else
	    	sina.setBackgroundResource(R.drawable.btn_sina_normal);
	    sina.setOnClickListener(new View.OnClickListener()
	   	{			            	
        	public void onClick(View v) 
            {
            	// When not logged in, tapping the icon leaves the flag unchanged and opens
            	// Activity_Teach instead.
            	if(!app.isLogin)
            	{
            		app.Teach_index = 2;
					startActivity(new Intent(Activity_PlusoneContent.this, Activity_Teach.class));
					if(app.Android_Version>5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
            	}
            	else
            	{
            		app.isShareSina = !app.isShareSina;	//点击分享新浪微博
            	
            		if(app.isShareSina)
			    	{
			    		sina.setBackgroundResource(R.drawable.btn_sina_press);
			    	}
            		else
                    {
            			sina.setBackgroundResource(R.drawable.btn_sina_normal); 
                    }	
            		
            		// Binding is offered only when sharing has just been switched on and either
            		// token is null or empty; switching it off never prompts.
            		if( app.isShareSina && (app.SinaUser_Token==null || app.SinaUser_Token.length() == 0 || app.SinaUser_TokenSecret==null || app.SinaUser_TokenSecret.length() == 0))
                    {
                		showSina();
                    }
            	}          	
            }
        });
	    
	   	ImageButton go = (ImageButton)findViewById(R.id.plusone);		//签到按钮
	    go.setOnClickListener(new View.OnClickListener()
	    {
		    public void onClick(View v) 
		    {				
		    	if(app.isLogin)	 //登陆后有联网权限
		    	{	
		    		// The dialog is shown before the requests start and is dismissed by mHandler.
		    		progressdialog.show();
		    		
		        	String str = input.getText().toString();
		        	// Empty input takes the path with the default Weibo text and sends no message
		        	// parameter to the server.
		        	if(str==null || str.length()<=0)	//默认内容
		        	{
		        		if(app.isShareSina)
				    	{
		        			OAuthConstant oauth = OAuthConstant.getInstance();
		        		    Weibo weibo = oauth.getWeibo();
		        		    weibo.setToken(app.SinaUser_Token, app.SinaUser_TokenSecret);
			    		 	// A failed post is swallowed, so the check-in request below is still
			    		 	// sent.
			    		 	try {
			    		 		weibo.updateStatus("我使用+1签到了#"+app.Plusone_Content_Name+"#,下载地址 http://www.app.example/",app.Plusone_Content_Lat,app.Plusone_Content_Lng); 
			    		 	} catch (Exception e) {
			    		 	}
				    	}
		        		// Type 0 sends only the content id. Other types also send the name,
		        		// latitude, longitude, place and Mapabc type, with the text fields
		        		// URL-encoded.
		        		if(app.Plusone_Content_Type==0)
		        		{
		        			String[] para = {app.Plusone_Content_Id};
			            	Jason.getRequest(Jason.SIGNINACTIVITY,para, mHandler);
		        		}
		        		else
		        		{
		        			String[] para = {app.Plusone_Content_Id,URLEncoder.encode(app.Plusone_Content_Name),app.Plusone_Content_Lat,app.Plusone_Content_Lng,
		            				URLEncoder.encode(app.Plusone_Content_Place),URLEncoder.encode(app.Plusone_Content_Mapabc_Type)};
		        			Jason.getRequest(Jason.SIGNINMAPLOCATION,para, mHandler);
		        		}
		        	}
		        	else
		        	{
		        		if(app.isShareSina)
				    	{
		        			OAuthConstant oauth = OAuthConstant.getInstance();
		        		    Weibo weibo = oauth.getWeibo();
		        		    weibo.setToken(app.SinaUser_Token, app.SinaUser_TokenSecret);
			    		 	try {
			    		 		weibo.updateStatus(str+" 我使用+1签到了#"+app.Plusone_Content_Name+"# ,下载地址 http://www.app.example/",app.Plusone_Content_Lat,app.Plusone_Content_Lng); 
			    		 	} catch (Exception e) {
			    		 	}
				    	}
		        		if(app.Plusone_Content_Type==0)
		        		{
		        			// With input present, the encoded message is added as the last
		        			// parameter in both request kinds.
		        			String[] para = {app.Plusone_Content_Id,URLEncoder.encode(str)};
			            	Jason.getRequest(Jason.SIGNINACTIVITY,para, mHandler);
		        		}
		        		else
		        		{
		        			String[] para = {app.Plusone_Content_Id,URLEncoder.encode(app.Plusone_Content_Name),app.Plusone_Content_Lat,app.Plusone_Content_Lng,
		            				URLEncoder.encode(app.Plusone_Content_Place),URLEncoder.encode(app.Plusone_Content_Mapabc_Type),URLEncoder.encode(str)};
		        			Jason.getRequest(Jason.SIGNINMAPLOCATION,para, mHandler);
		        		}
		        	}	        	
		    	}
		    	else	//没登陆
		        {
		    		app.Teach_index = 2;
					startActivity(new Intent(Activity_PlusoneContent.this, Activity_Teach.class));
					if(app.Android_Version>5)
			    		overridePendingTransition(R.anim.fade, R.anim.hold);
		        }
		    }
        });
	    
	}
	/**
	 * Shows a message in a dialog with a single confirm button, unless the screen was left.
	 */
	public void show(String str)
	{
		if(isFinishing()) return;
		new AlertDialog.Builder(context)
		.setMessage(str)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton)
			{
			}
		})
		.show();
	}
	
	@Override 
	public void onResume()
	{
		super.onResume();
		// Only the off state is reapplied on return from another screen; an on state keeps the
		// icon it already had.
		if(!app.isShareSina)
	    	sina.setBackgroundResource(R.drawable.btn_sina_normal);
	}
	
	private void showSina()
	{
		new AlertDialog.Builder(this)
		.setTitle("新浪微博")
		.setMessage("您的帐号尚未绑定新浪微博，现在绑定吗？")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton)
			{
				// The token fetch runs on the Timer's own thread with zero delay, so the network
				// call stays off the UI thread. A Timer left from an earlier binding is ended first.
				if(timer!=null) timer.cancel();
				timer=new Timer();
				timer.schedule(new timerTask(), 0);
				progressdialog.show();
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton)
			{
				// Declining to bind turns sharing back off, so no post is tried without tokens.
				app.isShareSina = false;
				sina.setBackgroundResource(R.drawable.btn_sina_normal);
			}
		})
		.show();
	}
	
	/**
	 * Back finishes the screen explicitly and still passes the key on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)	//重载按键事件
	{		
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			finish();				
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Scheduled by showSina with zero delay, so run executes on the Timer's own thread rather than
	 * the UI thread.
	 */
	public class timerTask extends TimerTask
    {
    	@Override
        public void run() 
        {
    		OAuthConstant oauth = OAuthConstant.getInstance();
    		final Weibo weibo = oauth.getWeibo();  
    		  
    		try {  
    			// A request token already held in app.requestToken is reused rather than fetched
    			// again. The same object is then given to OAuthConstant.
    			if(app.requestToken==null)
                	app.requestToken = weibo.getOAuthRequestToken();	//获取Token  
    			
                oauth.setRequestToken(app.requestToken);  
                // The authentication URL gets "&from=xweibo" appended and is passed to
                // Activity_Web under the key "url".
                String Url = app.requestToken.getAuthenticationURL()+"&from=xweibo";
                Intent intent = new Intent(Activity_PlusoneContent.this,Activity_Web.class);
                Bundle b = new Bundle();
                b.putString("url",Url);
                intent.putExtras(b);
                startActivity(intent);
                progressdialog.dismiss();
    		}  
            catch (WeiboException e) {  
            	e.printStackTrace();  
            	// The failure path switches to the UI thread with runOnUiThread before touching
            	// the dialog and showing the toast.
            	runOnUiThread(new Runnable() { public void run() {
            		progressdialog.dismiss();
            		Toast.makeText(context, "新浪微博绑定失败", Toast.LENGTH_SHORT).show();
            	}});
            }  	
    	}
    }
}
