/*
 * Shows the photos of the event or place whose id is in app.String_EventId, laid out in two
 * columns. onCreate asks for the photo list, and mHandler stores each photo's LocationId and Path.
 * It then fetches the images one at a time through Jason.getRequest_Img, each reply leading to the
 * next. A picture that arrives is scaled to 220 pixels wide and placed by addPic in the shorter
 * column, and the next fetch waits 500 ms through ImgHandler.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_EventPic extends Activity {
	// 活动

	private Context context;
	private ProgressDialog progressdialog; // 进度

	private Myapp app;

	RelativeLayout table;
	ScrollView scroll;

	/**
	 * Running bottom edges of the left and right columns, each starting at a 10 pixel top margin.
	 */
	int height1=10,height2=10;

	Bitmap photoBM;
	
	ArrayList<Bitmap> Pic_list=new ArrayList<Bitmap>();
	int Pic_num = 0;
	
	int del_index;
	
	private ArrayList<String> Id = new ArrayList<String>();
	private ArrayList<String> Path = new ArrayList<String>();
	
	/**
	 * Index into Id and Path of the image being fetched; only the handlers advance it.
	 */
	private  int  Loadindex=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		app = (Myapp) getApplication();

		context = this;

		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);
		setContentView(R.layout.pic_me);
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.background);
		layout.setBackgroundColor(0xfff5f5f5);
		
		TextView title = (TextView) findViewById(R.id.title);
		if(app.Event_Type == 0)  title.setText("活动照片");
		else title.setText("地点照片");
		title.setBackgroundResource(R.drawable.bg_nav);

		scroll = (ScrollView) findViewById(R.id.scroll);
		table = (RelativeLayout) findViewById(R.id.table);
		
		Pic_list.clear();
		Id.clear();
		Path.clear();
		
		String[] para;
		if (app.Event_Type == 0) {
			para = new String[] {app.String_EventId};
			Jason.getRequest(Jason.LISTACTIVITYPHOTOS, para, mHandler);
		}else{
			para = new String[] {app.String_EventId};
			Jason.getRequest(Jason.LISTLOCATIONPHOTOS, para, mHandler);
		}
		progressdialog.show();
	}

	// 加载当前序号的图片
	private Handler ImgHandler = new Handler() {
		// Used only for the delay between images: it ignores the message and fetches the path at
		// the current Loadindex.
		public void handleMessage(Message msg) {
			Jason.getRequest_Img(Path.get(Loadindex), mHandler,app.ScreenWidth >> 1);
		}
	};
	
	private Handler mHandler = new Handler() {
		// Closes the progress dialog for every message, including each image reply.
		public void handleMessage(Message msg) {
			// 关闭进度
			progressdialog.dismiss();
			switch (msg.what) {
				case 1:
					try {
						JSONObject jobj = new JSONObject(Jason.Jason_String);
						String status = jobj.getString("Status");
						System.out.println("status = " + status);
						if (status.equals("OK")) {
							
							JSONArray Data = jobj.getJSONArray("Data");
							for (int i = 0; i < Data.length(); i++) {
								// LocationId is read for both events and places. Id sets how many
								// images are fetched, and Path gives the address for each at the
								// same index.
								Id.add(Data.getJSONObject(i).getString("LocationId"));
								Path.add(Data.getJSONObject(i).getString("Path"));
							}
							// An empty photo list sends no image request and leaves the page
							// blank.
							if(Id.size()>0)
							{
								Loadindex=0;
								Jason.getRequest_Img(Path.get(Loadindex), mHandler,app.ScreenWidth >> 1);
							}
						} else {
							show(jobj.getString("ErrMsg"));
						}
					} catch (Exception e) {
						show("联网失败");
					}
			
					break;
				case 2:
					show("联网失败");
					break;
				case 5:
					try
					{
						// Scales to 220 pixels wide, keeping the aspect ratio with integer
						// division: a 440 by 600 image becomes 220 by 300. Any failure here is
						// dropped, and the chain still moves on below.
						photoBM = Bitmap.createScaledBitmap(Jason.Jason_Bitmap, 220, Jason.Jason_Bitmap.getHeight()*220/Jason.Jason_Bitmap.getWidth(), true);	
						addPic();
					}
					catch(Exception e)
					{
						
					}
					Loadindex ++;
					if(Loadindex < Id.size()){
						ImgHandler.sendMessageDelayed(ImgHandler.obtainMessage(1),  500);
					}
					break;
				// Moves past the current path at once, with no delay and no picture added.
				case 6:
					Loadindex ++;
					if(Loadindex < Id.size()){
						Jason.getRequest_Img(Path.get(Loadindex), mHandler,app.ScreenWidth >> 1);
					}
					break;	
			}
		}

	};

	public void show(String message) {
		// A reply that arrives after the screen has finished shows no dialog.
		if (isFinishing()) return;
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		})
		.show();
	}

	/**
	 * Puts the picture in the shorter column, the left one on a tie. From 10 and 10, a 300 high
	 * picture goes left at 10 (left bottom 320) and a 200 high one right at 10 (right bottom 220).
	 * The next goes right again, since 320 > 220.
	 */
	public void addPic(){
		if(photoBM != null){
			ImageView addimage = new ImageView(this);
			addimage.setBackgroundDrawable(new BitmapDrawable(photoBM));
			// The index is copied so each listener keeps the number its picture had when added,
			// not the later Pic_num.
			int i = Pic_num;
			addimage.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					del_index=i;
					addimage.showContextMenu();
					return true;
				}
			});
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					photoBM.getWidth(), photoBM.getHeight());
			if(height1 <= height2)
			{
				lp.leftMargin = 10;
				lp.topMargin = height1;
				height1 += photoBM.getHeight()+10;
			}else{
				lp.leftMargin = 250;
				lp.topMargin = height2;
				height2 += photoBM.getHeight()+10;
			}
			table.addView(addimage, lp);
			Pic_num ++ ;
			Pic_list.add(photoBM);
			// Clearing photoBM means a second call adds nothing until the next image is scaled.
			photoBM = null;
			// Posted so the scroll runs after the new view has been laid out and reaches the real
			// bottom.
			scroll.post(new Runnable() {
				@Override
				public void run() {
					scroll.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}

	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCoder) {
			finish();
		}
		return super.onKeyDown(keyCoder, event);
	}
}
