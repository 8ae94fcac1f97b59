/*
 * Signs a user in with nickname and password. Two text watchers keep Name and Password in step
 * with the fields and switch the done image. The done click checks lengths, sends the LOGIN
 * request with mHandler as the reply target and shows the progress dialog, which the handler
 * dismisses. On success the handler copies the profile into Myapp, saves only the nickname, reads
 * the counters, marks the user signed in and returns to the screen chosen by app.Teach_index.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Activity_Login extends Activity {

	private Myapp app;
	private Context context;
	private ProgressDialog progressdialog;
	private EditText edit_name;
	private EditText edit_password;
	private ImageButton cancel_name;
	private ImageButton cancel_password;
	private ImageButton done;

	/**
	 * Hold the field texts, refreshed by the watchers on every edit; null until a field first
	 * changes.
	 */
	private String Name;
	private String Password;

	/**
	 * Modal message with a single OK button that only closes it; every error here goes through it.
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
	 * Runs on the main thread, since it is created with the activity; what 1 means a reply is in
	 * Jason.Jason_String, and what 2 means the request failed.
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
						// A reply that is not JSON or lacks one of the Data fields lands in the
						// catch and shows the same network message as case 2.
						JSONObject jobj = new JSONObject(Jason.Jason_String);
						String status = jobj.getString("Status");
						if(status.equals("OK"))
						{
							JSONObject data = jobj.getJSONObject("Data");

							// The typed values are taken only now, after the server accepted them.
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

							SharedPreferences settings = getSharedPreferences("android", Context.MODE_PRIVATE);
							settings.edit().putString("User_Name",app.User_Name).commit();
							// Only the nickname survives a restart; the password key is removed,
							// so Activity_Load reads it back as empty.
							settings.edit().remove("User_Password").commit();

							// The counters come back as "feed,news": "7,2" gives Dynamic_Count "7"
							// and News_Count "2"; "N/A" keeps the old values.
							String result = app.getCounters(Jason.BASE_URL + "Counters");
							if(!result.equals("N/A"))
							{
								app.News_Count = result.substring(result.indexOf(",") + 1,result.length());
								app.Dynamic_Count = result.substring(0,result.indexOf(","));
							}

							Toast toast = Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.BOTTOM, 0, 0);
							toast.show();

							app.isLogin=true;

							// 回到要求登录的界面：0/3/5来自底部标签，其余界面仍在下面
							if(app.Teach_index==0)
							{
								startActivity(new Intent(Activity_Login.this,Activity_Dynamic.class));
							}
							else if(app.Teach_index==3)
							{
								startActivity(new Intent(Activity_Login.this,Activity_Plusone.class));
							}
							else if(app.Teach_index==5)
							{
								startActivity(new Intent(Activity_Login.this,Activity_Me.class));
							}
							// The transition call is skipped on SDK level 5 and below.
							if(app.Android_Version>5)
							{
								overridePendingTransition(R.anim.fade,R.anim.hold);
							}
							finish();
						}else
						{
							// The server's own text, such as "昵称或密码错误" for a wrong password.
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
		MyApplication.getInstance().addActivity(this);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);  //隐藏标题栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止休眠

		context = this;
		setContentView(R.layout.login);

		app = (Myapp)getApplication();

		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);

		TextView title = (TextView)findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.bg_nav);

		done = (ImageButton)findViewById(R.id.done);
		done.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 与注册相同的长度检查
				try
				{
					// GB2312 counts a Chinese character as two bytes, so "小明" (4 bytes) passes
					// while "abc" (3 bytes) returns silently with no message.
					if(Name==null||Name.getBytes("GB2312").length<4)
					{
						return;
					}
					else if(Name.length()>12)
					{
						show("昵称长度过长，最多12个字符。");
						return;
					}
					if(Password==null||Password.getBytes("GB2312").length<4)
					{
						return;
					}
					else if(Password.length()>12)
					{
						show("密码长度过长，最多12个字符。");
						return;
					}
				}catch(Exception e)
				{
				}

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏键盘
				imm.hideSoftInputFromWindow(edit_name.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edit_password.getWindowToken(), 0);

				// Parameters go in this order: the URL-encoded nickname, the password passed
				// through app.MD5, and the device id read by Activity_Load.
				String [] para = new String []{URLEncoder.encode(Name),app.MD5(Password),app.DeviceToken};
				Jason.getRequest(Jason.LOGIN,para,mHandler);

				// Shown after the request is queued; mHandler dismisses it on either reply.
				progressdialog.show();
			}});

		Button register = (Button)findViewById(R.id.register);
		register.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Activity_Login.this, Activity_Register.class));
				if(app.Android_Version>5)
				{
					overridePendingTransition(R.anim.fade,R.anim.hold);
				}
				finish();
			}});

		RelativeLayout name_back = (RelativeLayout)findViewById(R.id.name_back);
		name_back.setBackgroundResource(R.drawable.login_name);
		cancel_name = (ImageButton) findViewById(R.id.cancel_name);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_name.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				Name = edit_name.getText().toString();
				cancel_name.setVisibility(Name.length()==0 ? View.INVISIBLE : View.VISIBLE);
				updateDone();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		cancel_name.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edit_name.setText("");
			}});

		RelativeLayout password_back = (RelativeLayout)findViewById(R.id.password_back);
		password_back.setBackgroundResource(R.drawable.login_password);
		cancel_password = (ImageButton) findViewById(R.id.cancel_password);
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_password.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				Password = edit_password.getText().toString();
				cancel_password.setVisibility(Password.length()==0 ? View.INVISIBLE : View.VISIBLE);
				updateDone();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		cancel_password.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				edit_password.setText("");
			}});

		// 填入保存的帐号
		cancel_name.setVisibility(View.INVISIBLE);
		cancel_password.setVisibility(View.INVISIBLE);
		done.setBackgroundResource(R.drawable.done_disable);
		if(app.User_Name!=null)
			edit_name.setText(app.User_Name);
		if(app.User_Password!=null)
			edit_password.setText(app.User_Password);
	}

	/**
	 * Only the done image changes here; clicks are handled either way and rechecked in the click
	 * handler. The name is measured in GB2312 bytes and the password in characters, each needing
	 * at least 4.
	 */
	private void updateDone()
	{
		try
		{
			if(Name!=null&&Name.getBytes("GB2312").length>=4&&Password!=null&&Password.length()>=4)
				done.setBackgroundResource(R.drawable.done);
			else
				done.setBackgroundResource(R.drawable.done_disable);
		}catch(Exception e)
		{
		}
	}
}
