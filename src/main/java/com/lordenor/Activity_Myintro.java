/*
 * Edits the user's signature. The screen opens with app.Sign in a field, and the go button sends
 * the field's URL-encoded text through Jason.getRequest with mHandler. The reply, read from the
 * shared Jason.Jason_String, updates app.Sign only when Status is OK; a network failure or a
 * server error shows a dialog instead. The sent text is held in sign, so the handler stores
 * exactly what was sent and not what the field holds when the reply arrives.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Activity_Myintro extends Activity {
	
	private Myapp app;
	private ProgressDialog progressdialog;
	private EditText input;
	
	  /**
	   * Created with the activity on the main thread, so replies run there and may touch app and
	   * the views.
	   */
	  private Handler mHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// Dismissed for every message before it is read; code 1 carries the JSON reply and
	    		// code 2 a network failure, and other codes only dismiss.
	    		progressdialog.dismiss();
	    		
	    		switch (msg.what) {
	    		    case 1:
	    		    	try{
	    		    		
                         	JSONObject jobj=new JSONObject(Jason.Jason_String);
                        	String status=jobj.getString("Status");
                        	System.out.println("status = "+status);
                        	if( status.equals("OK")){
                             
                             // sign was set by the click that sent the request, so app.Sign gets
                             // the text the server answered OK to.
                             app.Sign=sign;
                             Toast toast = Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT); 
                             toast.setGravity(Gravity.BOTTOM, 0, 0);
                             toast.show(); 
                             // Closes only on Status OK; an error or an unparsable reply shows a
                             // message and keeps the text for another try.
                             Activity_Myintro.this.finish();
                        	}
                        	else
                        		show(jobj.getString("ErrMsg"));
	    		    	}catch(Exception e){show("联网失败");} 
	    		   break;
	    		    case 2:show("联网失败");break;
	    		}	}};
	/**
	 * Written on each send; the handler reads it when the reply arrives.
	 */
	String sign;

	
	   @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			MyApplication.getInstance().addActivity(this);
			 // requestFeature must come before setContentView below, or Android throws.
			 this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);//去掉标题 
		     this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮 
		     app = (Myapp)this.getApplication();
		     progressdialog = new ProgressDialog(this);
	         progressdialog.setMessage("载入中，请稍候");
	         progressdialog.setIndeterminate(true);
	         progressdialog.setCancelable(true);
	         setContentView(R.layout.myintro);
	         
	         TextView title = (TextView) findViewById(R.id.title);  
	         title.setBackgroundResource(R.drawable.bg_nav);  

	         RelativeLayout inputback = (RelativeLayout)findViewById(R.id.inputback);
	         LayoutParams lp=(LayoutParams)inputback.getLayoutParams();
	         // The input area gets the screen height minus 444 in total: on a 1280-high screen
	         // that is 836, and below 444 the result is negative.
	         lp.height=app.ScreenHeight-87-327-30;
	         inputback.setLayoutParams(lp);
	         
	         
	         input=(EditText)findViewById(R.id.input);
	         input.setText(app.Sign);
	         
	         RelativeLayout plusback=(RelativeLayout)findViewById(R.id.plusone_back);  
	         plusback.setBackgroundResource(R.drawable.bg_lordenor); 
		      
			 Button button=(Button)findViewById(R.id.plusone);
			 button.setBackgroundResource(R.drawable.go); 
			 button.setOnClickListener(new Button.OnClickListener(){
	    					@Override
	    					public void onClick(View v) {
	    						 sign=input.getText().toString();
	                              // Empty text sends nothing and gives no feedback; the progress
	                              // dialog shows only once a request is made.
	                              if(sign!=null&&sign.length()>0)
	                              {
	                      		  // The one-argument URLEncoder.encode uses the platform default
	                      		  // charset and turns spaces into '+'.
	                      		  String[] para={URLEncoder.encode(sign)};
	                              Jason.getRequest(Jason.EDITSIGN, para, mHandler); 
	                              progressdialog.show();
	                              }
	    					}
	    				});
	         
		   
		} 
	   public void show(String message){
		   	 // A reply that arrives after finish() opens no dialog.
		   	 if (isFinishing()) return;
		     	 new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定" , new  DialogInterface.OnClickListener(){
		    	 @Override
		    	 public void onClick(DialogInterface dialog, int whichButton) { 
		    		 
		    		
		    	 }})
		    	 .show();
		    	 
		    }
		   
		   @Override
		   public boolean onKeyDown(int keyCode, KeyEvent event) {
		           // Back closes the screen even while a request is pending; a later reply still
		           // reaches mHandler, which then shows no dialog.
		           if (KeyEvent.KEYCODE_BACK == keyCode){
		                   finish();
		           }
		           return super.onKeyDown(keyCode, event); 
	}

}
