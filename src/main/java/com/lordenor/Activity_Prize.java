/*
 * Shows a prize and lets the user claim it by shaking the phone. onCreate asks Jason for the prize
 * info through mHandler. That handler stores the prize id in Myapp, shows the prize name, and
 * fetches the prize picture back into the same handler. While the activity is resumed,
 * accelerometer readings reach onSensorChanged, which turns a strong enough change into a prize
 * request carrying the stored id; mHandler_prize handles the answer. The isShow flag blocks
 * further shakes until the user confirms the resulting dialog, and confirming also resets the
 * shake timing state.
 */
package com.lordenor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

public class Activity_Prize extends Activity implements SensorListener {
	
	private Context context;
	private Myapp app;
	private ProgressDialog progressdialog;
	
	private SensorManager sensorMgr; 
	/**
	 * Time of the last accepted shake. 0 means unset, and the first sensor event after a reset
	 * fills it with the current time, so shakes within the next second are ignored.
	 */
	private long lastShakeTime = 0; 
	private static final int SHAKE_THRESHOLD = 2500; 
	private long lastUpdate;
	private float x, y, z, last_x, last_y, last_z;
	/**
	 * True from a prize request until the dialog from show is confirmed; onSensorChanged returns
	 * at once while it is set.
	 */
	private boolean isShow = false;
	
	ImageView img;
	TextView pic_text;
	
	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 	// 无标题
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.shake);
		context = this;
		app = (Myapp) getApplication();
		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);
		((TextView)findViewById(R.id.title)).setBackgroundResource(R.drawable.bg_nav);
		img = (ImageView)findViewById(R.id.pic);
		pic_text = (TextView)findViewById(R.id.pic_text);
		pic_text.setBackgroundResource(R.drawable.pic_text);
		pic_text.setVisibility(View.INVISIBLE);
		
		ImageButton chakan = (ImageButton)findViewById(R.id.chakan);
		chakan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_Prize.this, Activity_PrizeList.class));
				if (app.Android_Version > 5)
					overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
		
		// The answer arrives in mHandler, which also closes the progress dialog shown next.
		Jason.getRequest(Jason.PRIZEINFO, null, mHandler);
		progressdialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Uses the older SensorListener API. registerListener returns false when the accelerometer
		// cannot be used, and the listener is then removed again.
		boolean accelSupported = sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,
                        SensorManager.SENSOR_DELAY_GAME);
		if (!accelSupported) {
			sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
		}
	}
	
	@Override
	protected void onPause() {
		// Listening stops while the screen is away; onResume starts it again.
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(this,SensorManager.SENSOR_ACCELEROMETER);
			sensorMgr = null;
		}
		super.onPause();
	}

	@Override  
	public void onAccuracyChanged(int sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		if (isShow) return;
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			long curTime = System.currentTimeMillis();
			
			if (lastShakeTime == 0) {
				lastShakeTime = curTime;
			}
			// Samples closer than 100 ms to the previous one are skipped, so diffTime is always
			// above 100 when a rate is computed.
			if ((curTime - lastUpdate) > 100) {
				long diffTime = (curTime - lastUpdate);  
				lastUpdate = curTime;  
				x = values[SensorManager.DATA_X];
				y = values[SensorManager.DATA_Y];  
				z = values[SensorManager.DATA_Z];  
				float acceChangeRate = 0;
				
				// last_x is 0 before the first sample and after a dialog reset, so that sample
				// only seeds the last values. Example: component sums of 12 and then 42, 110 ms
				// apart, give 30 / 110 * 10000 ≈ 2727, which is above the 2500 threshold.
				if (last_x != 0)
					acceChangeRate = (Math.abs(x + y + z - last_x - last_y - last_z) / diffTime) * 10000;  
				if (acceChangeRate > SHAKE_THRESHOLD) {  
					// Requires more than a second since the last accepted shake or since the
					// timing was seeded, so one movement sends at most one request.
					if (curTime - lastShakeTime > 1000) {
						isShow = true;
						lastShakeTime = curTime;
						// app.PrizeId is set by mHandler once the prize info has loaded.
						String para[] = {app.PrizeId};
						Jason.getRequest(Jason.PRIZE, para, mHandler_prize);
						progressdialog.show();
					}
				}  
				last_x = x;  
				last_y = y;  
				last_z = z;  
			}
		}
	}
	
	private Handler mHandler_prize = new Handler() {
		public void handleMessage(Message msg) {
	    	progressdialog.dismiss();
	        // Every message closes the progress dialog first. what 1 means the reply text is in
	        // Jason.Jason_String, 2 a network failure, and 5 a picture in Jason.Jason_Bitmap.
	        switch (msg.what) {
		        case 1:	
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status");
					System.out.println("status = " + status);
					if (status.equals("OK"))
					{
						show("您的中奖号码为：" + jobj.getJSONObject("Data").getString("PrizeCode"));
					}
					else 
						show(jobj.getString("ErrMsg"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
	        	
		        case 2:	
		        	show("联网失败");
		        	break;
		        case 5:	
		        	img.setImageDrawable(new BitmapDrawable(Jason.Jason_Bitmap)); 
		        	break;
	        }
	    }
	};
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
	    	progressdialog.dismiss();
	        switch (msg.what) {
		        case 1:	
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status");
					System.out.println("status = " + status);
					if (status.equals("OK"))
					{
						JSONObject Data = jobj.getJSONObject("Data");
						// Kept on Myapp so the shake request in onSensorChanged can send it.
						app.PrizeId = Data.getString("Id");
						pic_text.setText(Data.getString("Name"));
						pic_text.setVisibility(View.VISIBLE);
						// The image reply comes back to this handler as what 5 and fills img.
						Jason.getRequest_Img(Data.getString("Images"), mHandler);
					}
					else 
						show(jobj.getString("ErrMsg"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
	        	
		        case 2:	
		        	show("联网失败");
		        	break;
		        case 5:	
		        	img.setImageDrawable(new BitmapDrawable(Jason.Jason_Bitmap)); 
		        	break;
	        }
	    }
	};
	
	public void show(String message){
		if (isFinishing()) return;
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirming re-arms shaking: clearing last_x, lastUpdate and lastShakeTime makes
				// the next samples seed fresh values, as at start.
				isShow = false;
				last_x = 0;
				lastUpdate = 0; 
				lastShakeTime = 0;
			}
		}).show();
	}
	
	/**
	 * Writes digits from the highest place down. Example: nNum 7 with nDigit 3 gives nBase 100,
	 * then the digits 0, 0, 7, so "007". A number wider than nDigit keeps all its extra digits in
	 * the first part, so 1234 with 3 gives "12", "3", "4", that is "1234".
	 */
	private String numToStrWithZero(int nNum, int nDigit)
	{
		// 按位数补零的数字转化为字符串
		int nBase = 1;
		for(int i = 0; i < nDigit - 1; i ++)
			nBase *= 10;

		String strNum = "";
		while(nBase != 0)
		{
			strNum += (nNum / nBase);
			nNum %= nBase;
			nBase /= 10;
		}

		return strNum;
	}
}
