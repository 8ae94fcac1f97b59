/*
 * Runs the sign-up screen: two text watchers copy the nickname and password fields into Name and
 * Password and restyle the done button, three image toggles set Sex_index, and the done click
 * checks lengths before passing the values to Jason.getRequest with mHandler. mHandler then parses
 * the shared Jason.Jason_String reply. On success it copies the account fields into the Myapp
 * instance, saves the user name in preferences, loads counters, and opens a screen chosen by
 * Teach_index before finishing. The back key returns to Activity_Login instead.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Activity_Register extends Activity {
    	
	private Myapp app;
	private Context context;
	private ProgressDialog progressdialog;
	private EditText edit_name;
	private EditText edit_password;
	private ImageButton cancel_name;
	private ImageButton cancel_password;
	
	/**
	 * Mirrors of the two edit fields, null until their first text change; the done click returns
	 * silently while either is still null.
	 */
	private String Name;
	private String Password;
	/**
	 * Index into Const.STRING_SEX; the default 0 matches sex_0 being drawn pressed in onCreate.
	 */
	private int Sex_index;	
	private ImageView sex_0;
	private ImageView sex_1;
	private ImageView sex_2;
	ImageButton done;    

	/**
	 * Builds the dialog from the stored context field; the confirm button only dismisses it.
	 */
	public void show(String message)
	{
		new AlertDialog.Builder(context)
		.setMessage(message)
	     .setPositiveButton("确定",new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
        	}
    	}).show();	
	}	


    /**
     * Created during activity construction, so it is bound to that thread's looper. Every message
     * first dismisses the progress dialog, whatever its what value.
     */
    private Handler mHandler = new Handler() {         
        @Override 
        public void handleMessage(Message msg) { 
        	progressdialog.dismiss();
        	switch(msg.what)
        	{
        		case 1:
					try
					{
						// Any JSON error or missing key below jumps to the catch and shows the
						// connection-failure message.
						JSONObject jobj = new JSONObject(Jason.Jason_String);
						String status = jobj.getString("Status");	
						System.out.println("status = " + status);						
						if(status.equals("OK"))
						{
							JSONObject data = jobj.getJSONObject("Data");
							
							// Name and Password are read when the reply arrives, so they hold
							// whatever the fields contain at that moment.
							app.User_Name=Name;
							app.User_Password=Password;
							
							app.Id = data.getString("Id"); 
							app.Sign = data.getString("Sign"); 
							app.Signs = data.getString("Signs"); 
							app.Follows = data.getString("Follows"); 
							app.Followers = data.getString("Followers"); 
							app.Sex = data.getString("Sex"); 
							app.AvatarImage = data.getString("AvatarImage"); 
							app.Email = data.getString("Email"); 
							app.MobilePhoneNo = data.getString("MobilePhoneNo"); 
		 
							// Each edit() is committed separately: the name is stored, and any
							// saved User_Password entry is removed.
							SharedPreferences settings = getSharedPreferences("android", Context.MODE_PRIVATE); 			
							settings.edit().putString("User_Name",app.User_Name).commit(); 
							settings.edit().remove("User_Password").commit();
							
							// "N/A" leaves both counts unchanged; otherwise the text before the
							// first comma is the dynamic count and the rest is the news count. For
							// example, "3,7" gives Dynamic_Count "3" and News_Count "7". A reply
							// without a comma makes substring throw, which lands in the catch.
							String result = app.getCounters(Jason.BASE_URL + "Counters");
							
							if(!result.equals("N/A"))
							{
						    	app.News_Count = result.substring(result.indexOf(",") + 1,result.length());
						    	app.Dynamic_Count = result.substring(0,result.indexOf(","));				    	
							}							
								                        	
                        	
							Toast toast = Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT); 
							toast.setGravity(Gravity.BOTTOM, 0, 0); 
							toast.show(); 			
							
							// Set only after every field above was read without an exception.
							app.isLogin=true;
							
							// Only 0, 3 and 5 start another screen; for any other value the
							// activity still finishes and nothing new is opened.
							if(app.Teach_index==0)
							{
								startActivity(new Intent(Activity_Register.this,Activity_Dynamic.class));	
							}
							else if(app.Teach_index==3)
							{
								startActivity(new Intent(Activity_Register.this,Activity_Plusone.class));
							}
							else if(app.Teach_index==5)
							{
								startActivity(new Intent(Activity_Register.this,Activity_Me.class));
							}
															
							if(app.Android_Version>5)
							{
					            overridePendingTransition(R.anim.fade,R.anim.hold);
							}
							

							finish();
						}else
						{
							// A Status other than "OK" shows the server's ErrMsg and keeps the
							// form open for another try.
							show(jobj.getString("ErrMsg"));						
						}
					}catch(Exception e)
					{
						show("联网失败");
					}			        		
					break;	
				case 2:
					show("联网失败");					
					break;
        	}
        } 
    };    	

    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
		// Adds this activity to the MyApplication instance.
		MyApplication.getInstance().addActivity(this);
		    	
    	// requestFeature has to run before setContentView, or the framework throws.
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);  //隐藏标题栏
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止休眠
    	
    	context = this;
        setContentView(R.layout.register);        
        
        app = (Myapp)getApplication();
 
        progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		// Cancelable, so the user can dismiss it while the request is still running; mHandler
		// calls dismiss again when the reply comes.
		progressdialog.setCancelable(true);		
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.bg_nav);	
		
		done = (ImageButton)findViewById(R.id.done);
		done.setOnClickListener(new OnClickListener() {						
			public void onClick(View v) {	
				try
				{																		
					if(Name!=null)
					{			
						// The minimum counts GB2312 bytes, where a Chinese character is 2 bytes
						// and ASCII is 1. "ab" is 2 bytes and returns with no message, while "张三"
						// is 4 bytes and passes. The maximum counts characters, so 13 characters
						// shows the error.
						if(Name.getBytes("GB2312").length<4)
						{
							return;
						}
						else if(Name.length()>12)
						{
							showError("昵称长度过长，最多12个字符。");
							return;
						}
					}
					else
					{
						return;
					}
									
					if(Password!=null)
					{			
						if(Password.getBytes("GB2312").length<4)
						{
							return;
						}
						else if(Password.length()>12)
						{
							showError("密码长度过长，最多12个字符。");
							return;
						}
					}		
					else
					{
						return;
					}
				}catch(Exception e)
				{
					
				}						
				
                // Hides the keyboard for both fields, since either one may have focus.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏键盘
                imm.hideSoftInputFromWindow(edit_name.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edit_password.getWindowToken(), 0);	
                
                // The values are positional: the encoded name, the MD5 of the password, the sex
                // label, the device token, then the encoded channel entry at index 2.
                String [] para = new String []{URLEncoder.encode(Name),app.MD5(Password),Const.STRING_SEX[Sex_index],app.DeviceToken,URLEncoder.encode(Const.STRING_CHANNEL[2])};                                              	
            	Jason.getRequest(Jason.REGISTER,para,mHandler);	
            	
            	// Shown after the request is issued; mHandler's dismiss closes it.
            	progressdialog.show();
			}}); 
		
		RelativeLayout name_back = (RelativeLayout)findViewById(R.id.name_back);
		name_back.setBackgroundResource(R.drawable.login_name);	
		edit_name = (EditText) findViewById(R.id.edit_name);
		// cancel_name is looked up further down, and this watcher only fires on later edits, after
		// onCreate has finished.
		edit_name.addTextChangedListener(new TextWatcher(){			
		      public void afterTextChanged(Editable s) {//输入完以后
		    	  Name = edit_name.getText().toString();	
		    	  if(Name==null||Name.length()==0)
			    	{
		    		  cancel_name.setVisibility(View.INVISIBLE);
			    	}
			    	else
			    	{
			    		cancel_name.setVisibility(View.VISIBLE);			    		
			    	}
		    	  
		    	  try
		    	  {
			    	  // Only the background changes and the button stays clickable, so the click
			    	  // handler repeats the checks. The name needs 4 GB2312 bytes here, while the
			    	  // password needs 4 characters.
			    	  if(Name!=null&&Name.getBytes("GB2312").length>=4)
			    	  {
			    		  if(Password!=null&&Password.length()>=4)
				    	  {
			    			  done.setBackgroundResource(R.drawable.done);
				    	  }	    	  
			    		  else
				    	  {
				    		  done.setBackgroundResource(R.drawable.done_disable);				    		  
				    	  }	    		       	  
			    	  }
			    	  else
			    	  {
			    		  done.setBackgroundResource(R.drawable.done_disable);			    		  
			    	  }	  
		    	  }catch(Exception e)
		    	  {
		    		  
		    	  }   	      		    	  
		      }
		      public void beforeTextChanged(CharSequence s, int start, //输入前
		        int count, int after) {}
		      public void onTextChanged(CharSequence s, int start, int //键盘点击
		        before, int count) {}
		});			 
		
		cancel_name = (ImageButton) findViewById(R.id.cancel_name);
		cancel_name.setVisibility(View.INVISIBLE);
		cancel_name.setOnClickListener(new OnClickListener() {						
			public void onClick(View v) {										
						// Clearing the text fires the watcher, which hides this button again.
						edit_name.setText("");
			}});
		
		RelativeLayout password_back = (RelativeLayout)findViewById(R.id.password_back);
		password_back.setBackgroundResource(R.drawable.login_password);		
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_password.addTextChangedListener(new TextWatcher(){			
		      public void afterTextChanged(Editable s) {//输入完以后
		    	  Password = edit_password.getText().toString();	
			    	
		    	  if(Password==null||Password.length()==0)
			    	{
		    		  cancel_password.setVisibility(View.INVISIBLE);
			    	}
			    	else
			    	{
			    		cancel_password.setVisibility(View.VISIBLE);
			    	}

		    	  try
		    	  {
			    	  // Mirrors the name watcher, so whichever field changes last decides the done
			    	  // button's look.
			    	  if(Password!=null&&Password.length()>=4)
			    	  {
			    		  if(Name!=null&&Name.getBytes("GB2312").length>=4)
				    	  {
				    		  done.setBackgroundResource(R.drawable.done);
				    	  }	    	  
			    		  else
				    	  {
			    			  done.setBackgroundResource(R.drawable.done_disable);				    		  
				    	  }	    		       	  
			    	  }
			    	  else
			    	  {
			    		  done.setBackgroundResource(R.drawable.done_disable);			    		  
			    	  }	  
		    	  }catch(Exception e)
		    	  {
		    		  
		    	  }   	 
		      }
		      
		      public void beforeTextChanged(CharSequence s, int start, //输入前
		        int count, int after) {}
		      public void onTextChanged(CharSequence s, int start, int //键盘点击
		        before, int count) {}
		});						
		
		
				
		cancel_password = (ImageButton) findViewById(R.id.cancel_password);
		cancel_password.setVisibility(View.INVISIBLE);
		cancel_password.setOnClickListener(new OnClickListener() {						
			public void onClick(View v) {							
						edit_password.setText("");
			}});
		

		sex_0 = (ImageView)findViewById(R.id.sex_0);	
		sex_0.setBackgroundResource(R.drawable.btn_sexual_press_01);	
		// Each toggle sets its index and redraws all three images, so exactly one shows the
		// pressed state. sex_1 and sex_2 are assigned below, before any click can happen.
		sex_0.setOnClickListener(new OnClickListener() {						
		public void onClick(View v) {							
					Sex_index=0;
										
					sex_0.setBackgroundResource(R.drawable.btn_sexual_press_01);	
					sex_1.setBackgroundResource(R.drawable.btn_sexual_normal_02);
					sex_2.setBackgroundResource(R.drawable.btn_sexual_normal_03);	
		}});
		
		sex_1 = (ImageView)findViewById(R.id.sex_1);	
		sex_1.setBackgroundResource(R.drawable.btn_sexual_normal_02);	
		sex_1.setOnClickListener(new OnClickListener() {						
		public void onClick(View v) {							
					Sex_index=1;
										
					sex_0.setBackgroundResource(R.drawable.btn_sexual_normal_01);	
					sex_1.setBackgroundResource(R.drawable.btn_sexual_press_02);
					sex_2.setBackgroundResource(R.drawable.btn_sexual_normal_03);	
		}});
		
		sex_2 = (ImageView)findViewById(R.id.sex_2);	
		sex_2.setBackgroundResource(R.drawable.btn_sexual_normal_03);	
		sex_2.setOnClickListener(new OnClickListener() {						
		public void onClick(View v) {							
					Sex_index=2;
										
					sex_0.setBackgroundResource(R.drawable.btn_sexual_normal_01);	
					sex_1.setBackgroundResource(R.drawable.btn_sexual_normal_02);	
					sex_2.setBackgroundResource(R.drawable.btn_sexual_press_03);	
		}});

	}        	  
    
	/**
	 * Same dialog as show(), but built from this instead of the context field.
	 */
	public void showError(String message)
	{
		new AlertDialog.Builder(this)
		.setMessage(message)
	     .setPositiveButton("确定",new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
        	}
    	}).show();	
	}
    
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back opens the login screen and finishes this one; the event is still passed on to
		// super.
		if (KeyEvent.KEYCODE_BACK == keyCode) { 	
		    startActivity(new Intent(Activity_Register.this, Activity_Login.class));
		    
			if(app.Android_Version>5)
			{
	            overridePendingTransition(R.anim.fade,R.anim.hold);
			}
						
            finish();            
    	} 
    	return super.onKeyDown(keyCode, event); 
    } 
	
}
