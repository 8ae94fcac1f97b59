/*
 * Shows the message thread with one friend and lets the user send a new message to that friend.
 * onCreate caches the yellow and blue bubble slice bitmaps on the application object, sizes the
 * scroll area, wires the input and send button, then asks Jason.getRequest for the message list
 * with mHandler as the callback. mHandler parses the reply into four parallel lists on app, sizes
 * the per-row arrays and calls initView, which inflates one row per message and paints a sliced
 * bubble background once layout reports each row's size. A confirmed send reaches mHandler_send,
 * which resets the input and appends one row through addView.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_SMS extends Activity {
	ScrollView scroll;
	RelativeLayout sendback;
	EditText input;
	private Myapp app;
	private Context context;
	/**
	 * One bubble container per loaded row, indexed like the app.List_SMS lists; isDraw, w and h
	 * are parallel to it and are replaced by mHandler before each initView call.
	 */
	RelativeLayout[] content;
	private boolean[] isDraw;
	private int[] w,h;
	/**
	 * Row counter of initView kept as a field; each layout listener captures its own final copy,
	 * because this field has moved on by the time layout runs.
	 */
	private int i;
	/**
	 * Text of the last send click; addView reads this field when the send reply arrives instead of
	 * receiving the text as a parameter.
	 */
	String Content;
	/**
	 * Last measured input height, set in afterTextChanged; mHandler_send compares it with 76 to
	 * decide whether to restore the input and its background.
	 */
	private int h_input;
	private LinearLayout table;
	/**
	 * Shown when each request starts and dismissed as the first step of both handlers, whatever
	 * the result.
	 */
	private ProgressDialog progressdialog;
	/**
	 * Modal alert with one button whose listener does nothing beyond the dialog's default
	 * dismissal.
	 */
	public void show(String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//禁止睡眠
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		app = (Myapp) getApplication();
		context = this;
		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
        progressdialog.setCancelable(true);
        setContentView(R.layout.sms);
        // The decoded slices live on the application object, so only null slots are decoded and
        // later instances reuse them; each Const drawable array must be at least as long as the
        // matching app array.
        for(int i=0;i<app.bitmap_yellow.length;i++)
        {
	        if(app.bitmap_yellow[i]==null)
	        {
	        	app.bitmap_yellow[i] = BitmapFactory.decodeResource(getResources(),Const.BITMAP_YELLOW_DRAWABLE[i]);
	        }
	        
        }
        for(int i=0;i<app.bitmap_blue.length;i++)
        {
	        if(app.bitmap_blue[i]==null)
	        	app.bitmap_blue[i] = BitmapFactory.decodeResource(getResources(),Const.BITMAP_BLUE_DRAWABLE[i]);
        }
        ((TextView)findViewById(R.id.title)).setBackgroundResource(R.drawable.bg_nav);
        scroll = (ScrollView)findViewById(R.id.scroll);
        table = (LinearLayout)findViewById(R.id.table);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
		// The scroll area gets the screen height minus 217, e.g. a screen height of 800 gives 583.
		lp.height = app.ScreenHeight - 90 - 87 - 40;
		scroll.setLayoutParams(lp);
        sendback = (RelativeLayout)findViewById(R.id.sendback);
        sendback.setBackgroundResource(R.drawable.bg_sendmsg);
        input = (EditText)findViewById(R.id.input);
        // The field cannot take focus at start; the first click turns on focus in touch mode, and
        // later clicks leave it that way.
        input.setFocusable(false);
        input.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				input.setFocusableInTouchMode(true);
			}
		});
        input.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// getMeasuredHeight returns the size from the last measure pass, which can lag the
				// text change. Only heights above 76 grow the background, to height plus 14 (100
				// gives 114); it is never shrunk here.
				h_input = input.getMeasuredHeight();
				if(h_input>76)
				{
					RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) sendback.getLayoutParams();
					lp1.height = h_input + 14;
					sendback.setLayoutParams(lp1);
				}
			}
		});
        Button send = (Button)findViewById(R.id.send);
        send.setBackgroundResource(R.drawable.send);
        send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Content = input.getText().toString();
				// Empty text sends nothing and shows no dialog.
				if (Content != null && Content.length() > 0) {
					String[] para = new String[] { app.Friend_Id,
							URLEncoder.encode(Content) };
					Jason.getRequest(Jason.SENDMESSAGE, para, mHandler_send);
					progressdialog.show();
				}
			}
		});
		String[] para = new String[] { app.Friend_Id};
		// The thread loads once per onCreate; nothing in onResume refreshes it.
		Jason.getRequest(Jason.LISTMESSAGES, para, mHandler);
		progressdialog.show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressdialog.dismiss();
			// 1 means a reply is ready in Jason.Jason_String and 2 a network failure; any other
			// value only closes the dialog.
			switch (msg.what) {
			case 1:
				try {
					// The response body is read from the shared Jason.Jason_String, not from the
					// Message. A parse or field error shows the failure message and leaves the
					// rows shown unchanged.
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status");
					System.out.println("status = " + status);
					if (status.equals("OK")) {//返回对话列表成功
						JSONArray Data = (JSONArray) jobj.get("Data");
						//-----------------这里得到了对话列表--------------------------------
						app.List_SMS_isFromMe.clear();
						app.List_SMS_Img.clear();
						app.List_SMS_Time.clear();
						app.List_SMS_Message.clear();
						for(int i=0;i<Data.length();i++)
						{
							String temp = Data.getJSONObject(i).getString("Id");
							// The "1"/"0" flag set here selects both the row layout and the bubble
							// colour in initView.
							if (temp.equals(app.Id)) {
								app.List_SMS_isFromMe.add("1");// 1代表发的，0代表收的
							} else
								app.List_SMS_isFromMe.add("0");
							app.List_SMS_Img.add(Data.getJSONObject(i).getString("AvatarImage"));
							app.List_SMS_Time.add(Data.getJSONObject(i).getString("ago"));
							app.List_SMS_Message.add(Data.getJSONObject(i).getString("Content"));
						}
						// New arrays start all false and zero, so every row is drawn afresh by its
						// layout listener.
						isDraw = new boolean[app.List_SMS_isFromMe.size()];
						w = new int[app.List_SMS_isFromMe.size()];
						h = new int[app.List_SMS_isFromMe.size()];
						content = new RelativeLayout[app.List_SMS_isFromMe.size()];
						initView();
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
			}
		}
	};
	private Handler mHandler_send = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressdialog.dismiss();
			switch (msg.what) {
			case 1:
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status");
					System.out.println("status = " + status);
					if (status.equals("OK")) {//发送成功
						// On a confirmed send the text is cleared and the soft keyboard is hidden
						// from the input's window.
						input.setText("");
						InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
						// If the input had grown past 76, both it and its background go back to 76
						// and 90.
						if (h_input > 76) {
							RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams) input.getLayoutParams();
							lp0.height = 76;
							input.setLayoutParams(lp0);
							RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) sendback.getLayoutParams();
							lp1.height = 76 + 14;
							sendback.setLayoutParams(lp1);
						}
						JSONObject Data = jobj.getJSONObject("Data");
						// The avatar comes from the reply's Data object, while the message text
						// comes from Content.
						addView(Data.getString("AvatarImage"));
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
			}
		}
	};
	/**
	 * Appends one sent-message row at the end of the table, using the same layout and blue slices
	 * as initView's "1" rows, with an empty time label.
	 */
	private void addView(String img)
	{
		View newconvertView = LayoutInflater.from(this).inflate(R.layout.css_smslist_1, null);
		RelativeLayout user = (RelativeLayout)newconvertView.findViewById(R.id.user);
		LinearLayout reLayout = (LinearLayout)newconvertView.findViewById(R.id.back);
        RelativeLayout content = (RelativeLayout)newconvertView.findViewById(R.id.content);
        ImageView imageview = (ImageView)newconvertView.findViewById(R.id.img);
        TextView textview_time = (TextView)newconvertView.findViewById(R.id.time);
        TextView textview_message = (TextView)newconvertView.findViewById(R.id.message);
        reLayout.setBackgroundColor(Color.TRANSPARENT);
        user.setBackgroundResource(R.drawable.bg_user);
        try {
        	// A failure to load the avatar is ignored and the row appears without it.
        	imageview.setImageDrawable(app.loadImgFromUrl(img, 100, 100));
		} catch (Exception e) {
		}
        textview_time.setText("");
        textview_message.setText(Content);
        final ViewTreeObserver vto = content.getViewTreeObserver();
        // The listener is not removed and has no isDraw guard, so the bubble is rebuilt and the
        // scroll repeated on every layout pass that reaches it.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Bitmap bitmap;
				int w = content.getMeasuredWidth();
				int h = content.getMeasuredHeight();
				// A row wider than 310 is clamped to 310 and not drawn this pass; the resulting
				// layout runs the listener again with w at most 310, e.g. 400 becomes 310, and
				// then the bubble is drawn.
				if(w<=310)
				{
					// 用八张切片拼出气泡背景
					bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					Paint paint = new Paint();
					// Blue slices: corners at x 0 and w-32, bottom row at y h-23, edges tiled one
					// pixel at a time. For w=200, h=80 the top edge gets 148 copies at x 20..167
					// and the sides get 31 copies at y 26..56.
					canvas.drawBitmap(app.bitmap_blue[0], 0, 0, paint);
					for (int i = 0; i < w - 20 - 32; i++)
						canvas.drawBitmap(app.bitmap_blue[1], 20 + i, 0, paint);
					canvas.drawBitmap(app.bitmap_blue[2], w - 32, 0, paint);
					for (int i = 0; i < h - 26 - 23; i++)
						canvas.drawBitmap(app.bitmap_blue[3], 0, 26 + i, paint);
					for (int i = 0; i < h - 26 - 23; i++)
						canvas.drawBitmap(app.bitmap_blue[4], w - 32, 26 + i, paint);
					canvas.drawBitmap(app.bitmap_blue[5], 0, h - 23, paint);
					for (int i = 0; i < w - 20 - 32; i++)
						canvas.drawBitmap(app.bitmap_blue[6], 20 + i, h - 23, paint);
					canvas.drawBitmap(app.bitmap_blue[7], w - 32, h - 23, paint);
					content.setBackgroundDrawable(new BitmapDrawable(bitmap));
					// Posting defers the scroll until after the current layout, so fullScroll sees
					// the new content height.
					scroll.post(new Runnable() {
						public void run() {
							scroll.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
				else
				{
					System.out.println("---------------------------------w = " + w);
					LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) content.getLayoutParams();
					lp1.width = 310;
					content.setLayoutParams(lp1);	
				}
			}
		});
        table.addView(newconvertView);
        table.invalidate();
	}
	/**
	 * Builds one row per list entry: "1" rows use css_smslist_1 and blue slices, all others use
	 * css_smslist_0 and yellow slices.
	 */
	private void initView()
	{
		for(i=0;i<app.List_SMS_isFromMe.size();i++)
		{
			View newconvertView;
			if (!app.List_SMS_isFromMe.get(i).equals("1")) {
				newconvertView = LayoutInflater.from(this).inflate(R.layout.css_smslist_0, null);
			}
			else
			{
				newconvertView = LayoutInflater.from(this).inflate(R.layout.css_smslist_1, null);
			}
	        RelativeLayout user = (RelativeLayout)newconvertView.findViewById(R.id.user);
			LinearLayout reLayout = (LinearLayout)newconvertView.findViewById(R.id.back);
	        content[i] = (RelativeLayout)newconvertView.findViewById(R.id.content);
	        ImageView imageview = (ImageView)newconvertView.findViewById(R.id.img);
	        TextView textview_time = (TextView)newconvertView.findViewById(R.id.time);
	        TextView textview_message = (TextView)newconvertView.findViewById(R.id.message);
	        reLayout.setBackgroundColor(Color.TRANSPARENT);
			user.setBackgroundResource(R.drawable.bg_user);
	        try {
				imageview.setImageDrawable(app.loadImgFromUrl(app.List_SMS_Img.get(i), 100, 100));
			} catch (Exception e) {
			}
			textview_time.setText(app.List_SMS_Time.get(i));
			textview_message.setText(app.List_SMS_Message.get(i));
	        final ViewTreeObserver vto = content[i].getViewTreeObserver();
	        // The listener reads this copy, not the field i, which has reached the list size by
	        // the time layout runs.
	        final int index = i;
	        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Bitmap bitmap;
					// After a bubble is drawn, later layout passes skip the row; the clamp branch
					// leaves the flag false, so the next pass draws.
					if(!isDraw[index])
					{
						w[index] = content[index].getMeasuredWidth();
						h[index] = content[index].getMeasuredHeight();
						if(w[index]>310)
						{
			        		System.out.println("---------------------------------w = " + w[index]);
							LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) content[index].getLayoutParams();
							lp1.width = 310;
							content[index].setLayoutParams(lp1);
						}
						else
						{
							if (!app.List_SMS_isFromMe.get(index).equals("1")) {
								bitmap = Bitmap.createBitmap(w[index], h[index], Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas(bitmap);
								Paint paint = new Paint();
								// Yellow slices use a 31-pixel left and 22-pixel right margin with
								// 27 on top and 22 on the bottom. For w=200, the top edge gets 147
								// copies at x 31..177 and the right corner sits at 178.
								canvas.drawBitmap(app.bitmap_yellow[0], 0, 0, paint);
								for(int i=0;i<w[index]-31-22;i++)
									canvas.drawBitmap(app.bitmap_yellow[1], 31+i, 0, paint);
								canvas.drawBitmap(app.bitmap_yellow[2], w[index]-22, 0, paint);
								for(int i=0;i<h[index]-27-22;i++)
									canvas.drawBitmap(app.bitmap_yellow[3], 0, 27+i, paint);
								for(int i=0;i<h[index]-27-22;i++)
									canvas.drawBitmap(app.bitmap_yellow[4], w[index]-22, 27+i, paint);
								canvas.drawBitmap(app.bitmap_yellow[5], 0, h[index]-22, paint);
								for(int i=0;i<w[index]-31-22;i++)
									canvas.drawBitmap(app.bitmap_yellow[6], 31+i, h[index]-22, paint);
								canvas.drawBitmap(app.bitmap_yellow[7], w[index]-22, h[index]-22, paint);
								content[index].setBackgroundDrawable(new BitmapDrawable(bitmap));
								// Only the last row scrolls the view to the bottom, once its own
								// bubble is drawn.
								if(index==app.List_SMS_isFromMe.size()-1)
								{
									scroll.post(new Runnable() {
										public void run() {
											scroll.fullScroll(ScrollView.FOCUS_DOWN);
										}
									});
								}
							}
							else {
								bitmap = Bitmap.createBitmap(w[index], h[index], Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas(bitmap);
								Paint paint = new Paint();
								canvas.drawBitmap(app.bitmap_blue[0], 0, 0, paint);
								for (int i = 0; i < w[index] - 20 - 32; i++)
									canvas.drawBitmap(app.bitmap_blue[1], 20 + i, 0, paint);
								canvas.drawBitmap(app.bitmap_blue[2], w[index] - 32, 0, paint);
								for (int i = 0; i < h[index] - 26 - 23; i++)
									canvas.drawBitmap(app.bitmap_blue[3], 0, 26 + i, paint);
								for (int i = 0; i < h[index] - 26 - 23; i++)
									canvas.drawBitmap(app.bitmap_blue[4], w[index] - 32, 26 + i, paint);
								canvas.drawBitmap(app.bitmap_blue[5], 0, h[index] - 23, paint);
								for (int i = 0; i < w[index] - 20 - 32; i++)
									canvas.drawBitmap(app.bitmap_blue[6], 20 + i, h[index] - 23, paint);
								canvas.drawBitmap(app.bitmap_blue[7], w[index] - 32, h[index] - 23, paint);
								content[index].setBackgroundDrawable(new BitmapDrawable(bitmap));
								content[index].setBackgroundDrawable(new BitmapDrawable(bitmap));
								if(index==app.List_SMS_isFromMe.size()-1)
								{
									scroll.post(new Runnable() {
										public void run() {
											scroll.fullScroll(ScrollView.FOCUS_DOWN);
										}
									});
								}
							}
							isDraw[index] = true;
						}
					}
				}
			});
	        // Each row is inserted at position i of the table rather than appended.
	        table.addView(newconvertView, i);
	        table.invalidate();
		}
	}
	/*
	 * 模拟按回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 按返回键：

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// finish() runs on key down, and the event is still passed to the superclass.
			finish();
			// 直接结束当前页面
		}
		// 执行系统的功能：

		return super.onKeyDown(keyCode, event);
	}

}
