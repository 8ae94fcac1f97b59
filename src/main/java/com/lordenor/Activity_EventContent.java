/*
 * Shows the details of one event or one place, all read from fields already set on the shared
 * Myapp object; onCreate sends no request of its own. Event_Type picks the heading, and any value
 * other than 0 gets the place heading. When Event_Type is 1, the start, end and price rows are
 * hidden. Tapping the poster opens Activity_EventPic. mHandler reads the shared Jason.Jason_String
 * reply when it receives message 1 and reports failures through show.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class Activity_EventContent extends Activity {
	// 活动
	private Context context;
	private ProgressDialog progressdialog; // 进度
	private Myapp app;
	
	private String Place,Lat,Lng;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// requestFeature has to come before setContentView, or Android throws when the feature is
		// requested.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		
		app = (Myapp) getApplication();
		
		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);
		
		setContentView(R.layout.eventcontent);
		
		TextView title = (TextView) findViewById(R.id.title);
		if(app.Event_Type == 0)  title.setText(getString(R.string.EventContent));
		else title.setText(getString(R.string.PlaceContent));
		title.setBackgroundResource(R.drawable.bg_nav);
		
		RelativeLayout img_back = (RelativeLayout) findViewById(R.id.img_back);
		img_back.setBackgroundResource(R.drawable.bg_haibao);
		
		RelativeLayout info_back = (RelativeLayout) findViewById(R.id.info_back);
		info_back.setBackgroundResource(R.drawable.bg_info);
		
		ImageView img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Activity_EventContent.this, Activity_EventPic.class));
				// The custom transition is applied only when Android_Version is above 5, and it
				// has to follow startActivity directly to take effect.
				if(app.Android_Version > 5) 
					overridePendingTransition(R.anim.fade, R.anim.hold);	
			}
		});
		TextView name = (TextView) findViewById(R.id.name);
		TextView start = (TextView) findViewById(R.id.start);
		TextView end = (TextView) findViewById(R.id.end);
		TextView add = (TextView) findViewById(R.id.add);
		
		TextView start_title = (TextView) findViewById(R.id.start_title);
		TextView end_title = (TextView) findViewById(R.id.end_title);
		TextView price_title = (TextView) findViewById(R.id.price_title);
		
		// If the poster fails to load, the exception is only printed, so the text fields below are
		// still filled.
		try{
    		img.setBackgroundDrawable(app.loadImgFromUrl(app.String_EventImg,105,142));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		name.setText(app.String_EventTitle);
		start.setText(app.String_EventStart);
		end.setText(app.String_EventEnd);
		add.setText(app.String_EventLocation);
		
		TextView price = (TextView) findViewById(R.id.price);
		price.setText(app.String_EventPrice);
		
		TextView jianjie = (TextView) findViewById(R.id.jianjie);
		jianjie.setText(app.String_EventDetail);
		
		// INVISIBLE rather than GONE keeps the hidden rows' space, so the name, address and
		// description stay where the layout places them.
		if(app.Event_Type == 1)
		{
			start_title.setVisibility(View.INVISIBLE);
			end_title.setVisibility(View.INVISIBLE);
			price_title.setVisibility(View.INVISIBLE);
			
			start.setVisibility(View.INVISIBLE);
			end.setVisibility(View.INVISIBLE);
			price.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Every message first closes the progress dialog. Message 1 parses Jason.Jason_String and
	 * shows ErrMsg when Status is not OK, and any parse error is dropped silently. Message 2
	 * reports a network failure, and other codes do nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 关闭进度
			progressdialog.dismiss();
			switch (msg.what) {
		    		case 1:
		    			try {
		    				JSONObject jobj = new JSONObject(Jason.Jason_String);
		    				String status = jobj.getString("Status");
		    				System.out.println("status = " + status);
		    				if(status.equals("OK"))
		    				{
		    					jobj = jobj.getJSONObject("Data");
			    				
		    				}
		    				else {
		    					show(jobj.getString("ErrMsg"));
		    				}	
		    				
		    			} catch (Exception e) {
		    			   
		    			}
		    			
		    			break;
					case 2:
						show("联网失败");
						break;
					default:
						break;
					
			}
		}

	};
	
	/**
	 * Shows message in a dialog whose single button only closes it.
	 */
	public void show(String message) {
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		})
		.show();
	}
	
	
	/**
	 * Back finishes the screen, and the key is still passed to the superclass, whose result is
	 * returned.
	 */
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCoder) {
			finish();
		}
		return super.onKeyDown(keyCoder, event);
	}
}
