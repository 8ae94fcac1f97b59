/*
 * Lists the prize winners for today's date. onCreate builds a yyyy-MM-dd date and asks Jason for
 * the prize list through mHandler. The handler reads the JSON reply from Jason.Jason_String,
 * collects each entry's Nickname and hands them to Adapter_PrizeList for the ListView. Error
 * messages and network failures are shown in a dialog.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_PrizeList extends Activity {
	
	private boolean isLeft = true;
	private int page = 0;
	private int CurrentPage, Pages, Total;
	private String String_Search;
	
	private ArrayList<String> Id = new ArrayList<String>();
	private ArrayList<String> Sex = new ArrayList<String>();
	private ArrayList<String> Nickname = new ArrayList<String>();
	private ArrayList<String> AvatarImage = new ArrayList<String>();
	private ArrayList<String> Index = new ArrayList<String>();
	
	private Context context;
	private Myapp app;
	private ListView list;
	private ImageButton cancel, search;
	private ProgressDialog progressdialog;
	EditText edit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the MyApplication instance.
		MyApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 	// 无标题
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		app = (Myapp) getApplication();
		setContentView(R.layout.prizelist);
		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);
		((TextView)findViewById(R.id.title)).setBackgroundResource(R.drawable.bg_nav);
		list = (ListView)findViewById(R.id.list);
		list.setSelector(R.drawable.cell_press);
		// Item taps are accepted but do nothing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH starts at 0, so the month is shifted by one and padded while the raw
		// value is below 9; days are padded below 10. Example: 5 March gives MONTH 2 and day 5,
		// written as "-03-05".
		String date = cal.get(Calendar.YEAR) + "-" + ((cal.get(Calendar.MONTH) < 9) ? ("0" + (cal.get(Calendar.MONTH) + 1)) : (cal.get(Calendar.MONTH) + 1)) + "-" + ((cal.get(Calendar.DAY_OF_MONTH) < 10) ?  ("0" + cal.get(Calendar.DAY_OF_MONTH)) : (cal.get(Calendar.DAY_OF_MONTH)));
		String[] para = {date};
		Jason.getRequest(Jason.PRIZELIST, para, mHandler);
		progressdialog.show();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
	    	// Closes the progress dialog for any message. what 1 carries a reply in
	    	// Jason.Jason_String, and what 2 means a network failure.
	    	progressdialog.dismiss();
	        switch (msg.what) {
		        case 1:	
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status");
					System.out.println("status = " + status);
					if (status.equals("OK"))
					{
						// If Data is not an array, the cast throws and the catch only prints the
						// error, so the list is not filled.
						JSONArray Data = (JSONArray) jobj.get("Data");
						for (int i = 0; i< Data.length(); i++) {
							// Names are appended in the order of the reply array, and the adapter
							// shows them in that order.
							Nickname.add(Data.getJSONObject(i).getString("Nickname"));
						}
						Adapter_PrizeList ada = new Adapter_PrizeList(context, Nickname);
						list.setAdapter(ada);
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
	        }
	    }
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the default handling.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void show(String message){
		// The OK button only closes the dialog.
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}
}
