/*
 * Searches users by the text typed into the input field and lists the matches. Enter or the Search
 * key URL-encodes the query and hands it to Jason.getRequest with mHandler as the callback. The
 * reply arrives as a Message. On success the handler parses the JSON left in Jason.Jason_String
 * into five parallel lists and binds them to an Adapter_UserSearchList. Tapping a row copies that
 * user's fields onto the shared Myapp object as Friend_* values and opens Activity_Friend. A clear
 * button beside the field empties it and is visible only while text is present.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_UserSearchList extends Activity
{
	private boolean isLeft=true;
	private int page=0;
	private int Total,Pages,CurrentPage;
	EditText edit;
	private Myapp app;
	private Context context;		
	private ProgressDialog  progressdialog;
	private ListView list;

	private ImageButton search;
	/**
	 * Kept in step with the field by the text watcher below, so the key handlers read the current
	 * text without touching the view.
	 */
	private String String_Search;
	private ImageButton cancel;
	
	/**
	 * Five parallel lists: entry i in each belongs to the same user, in the order the server
	 * returned them.
	 */
	private ArrayList<String> Id= new ArrayList<String>(); 
	private ArrayList<String> Sex= new ArrayList<String>(); 
	private ArrayList<String> Nickname= new ArrayList<String>(); 
	private ArrayList<String> AvatarImage= new ArrayList<String>(); 
	private ArrayList<String> Index= new ArrayList<String>(); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		context=this;
		app = (Myapp)getApplication();
		setContentView(R.layout.usersearchlist);
		
		progressdialog  = new ProgressDialog(context);	
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);
	
		TextView title = (TextView)this.findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.bg_nav);
		
		RelativeLayout searchback = (RelativeLayout) findViewById(R.id.searchback);
		searchback.setBackgroundResource(R.drawable.search_bg);
        
		search = (ImageButton) findViewById(R.id.search);		
		
		edit = (EditText) findViewById(R.id.input);   
		edit.setOnKeyListener(new OnKeyListener()
		{
			@Override 
			public boolean onKey ( View v, int keyCode, KeyEvent event ) 
			{
				boolean kstate = false;
				if ( keyCode == KeyEvent.KEYCODE_ENTER )
				{
					// Only the key-down half of Enter starts a search, and only when there is
					// text.
					if (event.getAction()==KeyEvent.ACTION_DOWN&&String_Search!=null&&String_Search.length()>0)
					{
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity_UserSearchList.this.INPUT_METHOD_SERVICE);
						if (imm.isActive()) 
						{
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
						}
					
						// The lists are emptied before each new search so results from an earlier
						// query don't carry over; the list lets go of the adapter that reads them
						// until the reply sets a new one.
						Id.clear();
						Sex.clear();
						Nickname.clear();
						AvatarImage.clear();
						Index.clear();
						list.setAdapter(null);
						// The query is URL-encoded with the platform default charset before it
						// goes into the request.
						String[] para = {URLEncoder.encode(String_Search)}; 
						Jason.getRequest(Jason.SEARCHUSERS,para,mHandler); 
						progressdialog.show();
					}
					// Enter is consumed even when no search is sent, for example on ACTION_UP or
					// with an empty field, so the field never receives it.
					kstate=true;
				}
				return	 kstate;
			}			
		});
		edit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{}
			@Override  
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{}    
			@Override  
			public void afterTextChanged(Editable s) 
			{
				// cancel is looked up further down in onCreate; this works because the watcher
				// fires only on later edits, after that assignment.
				String_Search = edit.getText().toString();
				if (String_Search==null||String_Search.length()==0)
				{
					cancel.setVisibility(View.INVISIBLE);
				}
				else
				{
					cancel.setVisibility(View.VISIBLE);
				}
			}
		});   
		cancel = (ImageButton) this.findViewById(R.id.cancel);
		cancel.setVisibility(View.INVISIBLE);
		cancel.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				// Clearing the text fires the watcher, which empties String_Search and hides this
				// button again.
				edit.setText(""); 
			}
		});   
		
		list = (ListView)findViewById(R.id.list); 
		list.setSelector(R.drawable.cell_press);
		list.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)	
			{
				// Tapping your own entry (Id equal to app.Id) does nothing; any other row copies
				// that user's five fields onto app and opens Activity_Friend.
				if(!Id.get(position).equals(app.Id))
				{
					app.Friend_Id=Id.get(position);
					app.Friend_Sex=Sex.get(position);
					app.Friend_Nickname=Nickname.get(position);
					app.Friend_AvatarImage=AvatarImage.get(position);
					app.Friend_Index=Index.get(position);
					Intent intentuser2 = new Intent(Activity_UserSearchList.this , Activity_Friend.class );					    
					startActivity(intentuser2);
					if (app.Android_Version > 5 ) {
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}		
				}
			}
		});  
	}
	  
	// what == 1: response received, what == 2: network failure
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The dialog is closed first, whatever the message type.
			progressdialog.dismiss();
			switch (msg.what)
			{
			case 1:    
				try 
				{
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status"); 
					System.out.println("status = " + status);
					if(status.equals("OK"))
					{
						JSONObject Pager = jobj.getJSONObject("Pager");
						// Paging values arrive as strings and are parsed to int; a non-numeric
						// value throws into the empty catch below, so no rows are bound.
						Total =Integer.parseInt(Pager.getString("Total"));
						Pages =Integer.parseInt(Pager.getString("Pages"));
						CurrentPage =Integer.parseInt(Pager.getString("CurrentPage"));
									
						JSONObject Data = jobj.getJSONObject("Data");
						JSONArray Users = (JSONArray)Data.get("Users");  
						// Users are appended to the lists; the Enter path empties them beforehand.
						for(int i=0;i<Users.length();i++)
						{
							Id.add(Users.getJSONObject(i).getString("Id"));
							Sex.add(Users.getJSONObject(i).getString("Sex"));
							Nickname.add(Users.getJSONObject(i).getString("Nickname"));
							AvatarImage.add(Users.getJSONObject(i).getString("AvatarImage")); 
							Index.add(Users.getJSONObject(i).getString("Index"));  					
						}			
						
						Adapter_UserSearchList ada = new Adapter_UserSearchList(context,AvatarImage,Nickname,Sex,Id,Index);
						list.setAdapter(ada);
						
						// The placeholder image is hidden once a successful reply is bound, even
						// one with zero users.
						ImageView none = (ImageView) findViewById(R.id.none);				
						none.setVisibility(View.GONE);
					}
					else
					{
						// Any status other than "OK" shows the server's ErrMsg text in a dialog.
						String errmsg = jobj.getString("ErrMsg"); 
						show(errmsg);
					}
				} 
				catch (Exception e) 
				{
				}
				break;	
			case 2: 
				show("联网失败");
				break;	
			}		
		}
	};
 
	
	@Override 
	public boolean onKeyDown ( int keyCode, KeyEvent event ) 
	{ 
		if ( KeyEvent.KEYCODE_BACK == keyCode ) 
		{
			finish();
		}
		// The Search key sends the same request as Enter but leaves the lists as they are, so the
		// reply's users are added after any already listed.
		if ( KeyEvent.KEYCODE_SEARCH == keyCode ) 
		{
			if (String_Search!=null&&String_Search.length()>0)
			{
				String[] para = {URLEncoder.encode(String_Search)}; 
				Jason.getRequest(Jason.SEARCHUSERS,para,mHandler); 
				progressdialog.show();
			}
		}
		return super.onKeyDown ( keyCode, event );
	} 
	/**
	 * A message dialog whose single button only closes it.
	 */
	public  void show(String message)
	{
		new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{}
		})
		.show(); 
	}	
}
