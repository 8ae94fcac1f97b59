/*
 * Shows a messaging screen with two tabs over one ListView: a left tab listing conversations and a
 * right tab listing notices. Each server call goes through Jason.getRequest with one of three
 * Handlers. On what 1 a handler parses the JSON text left in Jason.Jason_String, and on what 2 it
 * reports a network failure. Parsed rows are kept in parallel ArrayLists, so a tab switch can
 * rebuild its adapter from memory. The write button fetches the friend list and opens a context
 * menu to pick a recipient, and the bottom bar swaps to the other main screens.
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
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every handler dismisses the shared progressdialog before anything else, so each request shown
 * below is paired with progressdialog.show().
 */
public class Activity_Message extends Activity {
	private Button left, right;
	private ListView list;
	/**
	 * Both flags start false and are set after a what 1 reply. LoadNotice decides whether the
	 * notice tab sends a request or reuses the cached lists.
	 */
	boolean LoadSms, LoadNotice;
	/**
	 * Kept as a field because the context-menu listener reads it when the menu opens, after the
	 * handler has returned.
	 */
	JSONArray Data;

	private ImageButton write;
	private ProgressDialog progressdialog ;
    private Context context ;
    
    private Myapp app ;

	/**
	 * This bottom-bar position is drawn pressed and gets no click listener.
	 */
	private static final byte BOOTOM_INDEX = 3;
	private ImageView[] bottom_button = new ImageView[5];

	/**
	 * True while the conversation tab is showing; the tab listeners act only when it changes.
	 */
	private boolean isLeft = true;

	/**
	 * Filled in menu order while the recipient menu is built, so menu item id i indexes it.
	 */
	ArrayList<String> FriendId = new ArrayList<String>();
	
	/**
	 * Time, Content and isNew are parallel: index i of each describes the same notice.
	 */
	ArrayList<String> Time = new ArrayList<String>();
	ArrayList<String> Content = new ArrayList<String>();
	ArrayList<String> isNew = new ArrayList<String>();

	private Handler mHandler_friends = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	    	// Runs on the thread that owns the Handler, which is this activity's main thread since
	    	// the Handler is created there.
	    	progressdialog.dismiss();
			switch (msg.what) {
			case 1:
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status");
					System.out.println("status = " + status);
					if (status.equals("OK")) {
						Data = (JSONArray) jobj.get("Data");
						FriendId.clear();
						if (Data.length() == 0) {
							show("好友列表为空");
						} else {
							// The menu is rebuilt every time it opens, with one item per Data
							// entry; item id and order are the array index i.
							write.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						         public void onCreateContextMenu(ContextMenu menu, View v,
						        		 ContextMenu.ContextMenuInfo menuInfo) {
						           menu.setHeaderTitle("选择收件人");
									for (int i = 0; i < Data.length(); i++) {
										try {
											FriendId.add(Data.getJSONObject(i).getString("UserId"));
										} catch (JSONException e) {
										}
										try {
											menu.add(0, i, i, Data.getJSONObject(i).getString("Nickname"));
										} catch (Exception e) {
										}
									}
						         }
						       });
							// Opens the recipient menu built by the listener above
							write.showContextMenu();
							}
					} else {
						show( jobj.getString("ErrMsg"));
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
	 * The item id is the index i given in menu.add, so it selects the matching UserId in FriendId.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		   // Opens the conversation with the chosen recipient
		    int index= item.getItemId();
		    app.Friend_Id = FriendId.get(index);
			startActivity(new Intent(Activity_Message.this, Activity_SMS.class));
			// The fade transition is applied only when app.Android_Version is above 5.
			if (app.Android_Version>5)
				overridePendingTransition(R.anim.fade,R.anim.hold);
		    return true;
		   }
		   
	
	private Handler mHandler_notice = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	    	progressdialog.dismiss();
			switch (msg.what) {
			case 1:
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status");
					System.out.println("status = " + status);
					if (status.equals("OK")) {
						JSONArray Data = jobj.getJSONArray("Data");
						// isNew is stored as "1" when the field's string form is "true" and as "0"
						// otherwise. For example, "true" gives "1" and "false" gives "0".
						for (int i=0;i<Data.length();i++)
						{
							Time.add(Data.getJSONObject(i).getString("SentTime"));
							Content.add(Data.getJSONObject(i).getString("Content"));
							if (Data.getJSONObject(i).getString("isNew").equals("true"))
								isNew.add("1");
							else
								isNew.add("0");
						}
					} else {
						show(jobj.getString("ErrMsg"));
					}
				} catch (Exception e) {
				}
		    	// This sits outside the try, so the adapter is set even after an error status or a
		    	// parse failure, showing whatever the lists already hold.
		    	Adapter_MessageListNotice ada = new Adapter_MessageListNotice(context,Time,Content, isNew);
		    	list.setAdapter(ada);
		    	// An empty listener replaces the conversation listener, so tapping a notice does
		    	// not index SMS_ID with a notice position.
		    	list.setOnItemClickListener(new ListView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
					}
				});
				// After this, switching back to the notice tab reuses the stored lists without a
				// new request.
				LoadNotice = true;
				break;
			case 2:
				show("联网失败");
				break;
			}
		}
	};
	
	/**
	 * These parallel lists feed Adapter_MessageList in the order given at its construction;
	 * position i in the list is entry i in each.
	 */
	ArrayList<String> SMS_ID = new ArrayList<String>();
	ArrayList<String> SMS_Nickname = new ArrayList<String>();
	ArrayList<String> SMS_isReceived = new ArrayList<String>();
	ArrayList<String> SMS_ago = new ArrayList<String>();
	ArrayList<String> SMS_Sex = new ArrayList<String>();
	ArrayList<String> SMS_Content = new ArrayList<String>();
	ArrayList<String> SMS_AvatarImage = new ArrayList<String>();
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	    	progressdialog.dismiss();
			switch (msg.what) {
			case 1:
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status");
					System.out.println("status = " + status);
					if (status.equals("OK")) {
						JSONArray Data = jobj.getJSONArray("Data");
						if (Data.length() == 0) {
							ImageView none = (ImageView) findViewById(R.id.none);
							none.setVisibility(View.VISIBLE);
							// This break leaves the switch directly, so LoadSms is not set on an
							// empty reply.
							break;
						}
						else
						{
						for (int i=0;i<Data.length();i++)
						{
							SMS_ID.add(Data.getJSONObject(i).getString("UserId"));
							SMS_Nickname.add(Data.getJSONObject(i).getString("Nickname"));
							SMS_isReceived.add(Data.getJSONObject(i).getString("isReceived"));
							SMS_ago.add(Data.getJSONObject(i).getString("ago"));
							SMS_Sex.add(Data.getJSONObject(i).getString("Sex"));
							SMS_Content.add(Data.getJSONObject(i).getString("Content"));
							SMS_AvatarImage.add(Data.getJSONObject(i).getString("AvatarImage"));
						}
				    	Adapter_MessageList ada = new Adapter_MessageList(context,SMS_AvatarImage,SMS_Nickname,SMS_ago,SMS_Content, SMS_isReceived);
				    	list.setAdapter(ada);
				    	list.setOnItemClickListener(new ListView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
								// The list position picks the partner's UserId, which Activity_SMS
								// is opened for through app.Friend_Id.
								app.Friend_Id = SMS_ID.get(position);
								startActivity(new Intent(Activity_Message.this, Activity_SMS.class));
								if (app.Android_Version>5)
									overridePendingTransition(R.anim.fade,R.anim.hold);
							}
						});
						}
					} else {
						show(jobj.getString("ErrMsg"));
					}
				} catch (Exception e) {
					// A reply that cannot be parsed shows the same empty-state picture as an empty
					// list.
					ImageView none = (ImageView) findViewById(R.id.none);
					none.setVisibility(View.VISIBLE);
				}
				LoadSms = true;
				break;
			case 2:
				show("联网失败");
				break;
			}
		}
	};
		
	/**
	 * Builds a one-button alert on context, so it only works after onCreate has set that field.
	 * The button's listener is empty, and clicking it just closes the dialog.
	 */
	public void show(String message)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		b.show();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// requestFeature must come before setContentView below; Android rejects it once content is
		// set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		app = (Myapp)getApplication();
		context = this;
	    // Created before any request is sent, because every handler dismisses it on reply.
	    progressdialog= new ProgressDialog(context);
	    progressdialog.setMessage("载入中，请稍候");
	    progressdialog.setIndeterminate(true);
	    progressdialog.setCancelable(true);
		setContentView(R.layout.message);
		// Because this runs before the News_Count check below, the new_1 badge is always hidden on
		// this screen.
		app.News_Count = "0";

		TextView title =(TextView)findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.bg_nav);

		write = (ImageButton) findViewById(R.id.write);
		write.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] para = { app.Id };
				// The reply goes to mHandler_friends, which builds and opens the recipient menu.
				Jason.getRequest(Jason.LISTFRIENDS, para, mHandler_friends);
				progressdialog.show();
			}
		});

		left = (Button) findViewById(R.id.left);
		left.setBackgroundResource(R.drawable.tab_left_press);
		left.setTextColor(0xFF32879D);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A click on the tab already showing does nothing.
				if (!isLeft) {
					isLeft = true;
					left.setTextColor(0xFF32879D);
					left.setBackgroundResource(R.drawable.tab_left_press);
					right.setTextColor(0xFFFFFFFF);
					right.setBackgroundResource(R.drawable.tab_right_normal);
					list.setSelection(0);
					// The empty-state picture belongs to this tab: shown when there are no conversations.
					findViewById(R.id.none).setVisibility(SMS_ID.isEmpty() ? View.VISIBLE : View.GONE);
			    	// The adapter is rebuilt from the cached conversation lists; no new request is
			    	// made.
			    	Adapter_MessageList ada = new Adapter_MessageList(context,SMS_AvatarImage,SMS_Nickname,SMS_ago,SMS_Content, SMS_isReceived);
			    	list.setAdapter(ada);
			    	list.setOnItemClickListener(new ListView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							app.Friend_Id = SMS_ID.get(position);
							startActivity(new Intent(Activity_Message.this, Activity_SMS.class));
							if (app.Android_Version>5)
								overridePendingTransition(R.anim.fade,R.anim.hold);
						}
					});
				}
			}
		});

		right = (Button) findViewById(R.id.right);
		right.setBackgroundResource(R.drawable.tab_right_normal);
		right.setTextColor(0xFFFFFFFF);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLeft) {
					isLeft = false;
					left.setTextColor(0xFFFFFFFF);
					left.setBackgroundResource(R.drawable.tab_left_normal);
					right.setTextColor(0xFF32879D);
					right.setBackgroundResource(R.drawable.tab_right_press);
					list.setSelection(0);
					// The empty-state picture is hidden on the notice tab whatever the notice
					// count.
					findViewById(R.id.none).setVisibility(View.GONE);
					if (!LoadNotice)
					{
						// The notices are fetched only on the first switch to this tab; later
						// switches take the else branch.
						Jason.getRequest(Jason.LISTNOTIFICATIONS, null, mHandler_notice);
						progressdialog.show();
					}
					else
					{
				    	Adapter_MessageListNotice ada = new Adapter_MessageListNotice(context,Time,Content, isNew);
				    	list.setAdapter(ada);
				    	list.setOnItemClickListener(new ListView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
							}
						});
					}
				}
			}
		});

		// The tab listeners above refer to list but only run on a click, after this assignment.
		list = (ListView) findViewById(R.id.list);
		list.setSelector(R.drawable.cell_press);
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) list
				.getLayoutParams();
		// The list height is the screen height less fixed amounts totalling 300. For example, a
		// ScreenHeight of 800 gives 500.
		lp.height = app.ScreenHeight - 87 - 66 - 87
				- 60;
		list.setLayoutParams(lp);


		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
		bottom.setBackgroundResource(R.drawable.bg_menu);

		ImageView new_0 = (ImageView) findViewById(R.id.new_0);
		// Each badge stays visible unless its count string is exactly "0".
		if (app.Dynamic_Count.equals("0"))
			new_0.setVisibility(View.INVISIBLE);
		ImageView new_1 = (ImageView) findViewById(R.id.new_1);
		if (app.News_Count.equals("0"))
			new_1.setVisibility(View.INVISIBLE);
		
		// This assumes Const.BOTTOM_ID has at most 5 entries, the size of bottom_button.
		for (int i = 0; i < Const.BOTTOM_ID.length; i++) {
			bottom_button[i] = (android.widget.ImageView) findViewById(Const.BOTTOM_ID[i]);
			if (i == BOOTOM_INDEX) {
				bottom_button[i]
						.setBackgroundResource(Const.BOTTOM_DRAWABLE_PRESSED[i]);
			} else {
				bottom_button[i]
						.setBackgroundResource(Const.BOTTOM_DRAWABLE_NORMAL[i]);

				// Copied to a final local so the anonymous listener can capture this iteration's
				// value.
				final int index = i;
				bottom_button[i]
						.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								switch (index) {
								case 0:
									startActivity(new Intent(Activity_Message.this,
											Activity_Dynamic.class));
									if (app.Android_Version>5)
										overridePendingTransition(R.anim.fade,R.anim.hold);
									// Each tab finishes this activity after starting the next one.
									finish();
									break;
								case 1:
									startActivity(new Intent(Activity_Message.this,
											Activity_Find.class));
									if (app.Android_Version>5)
										overridePendingTransition(R.anim.fade,R.anim.hold);
									finish();
									break;
								case 2:
									startActivity(new Intent(Activity_Message.this,
											Activity_Plusone.class));
									if (app.Android_Version>5)
										overridePendingTransition(R.anim.fade,R.anim.hold);
									finish();
									break;
								case 3:
									startActivity(new Intent(Activity_Message.this,
											Activity_Message.class));
									if (app.Android_Version>5)
										overridePendingTransition(R.anim.fade,R.anim.hold);
									finish();
									break;
								case 4:
									startActivity(new Intent(Activity_Message.this,
											Activity_Me.class));
									if (app.Android_Version>5)
										overridePendingTransition(R.anim.fade,R.anim.hold);
									finish();
									break;
								}
							}
						});
			}
		}
		// The conversation tab is the default (isLeft starts true), so its data is requested at
		// startup.
		Jason.getRequest(Jason.LISTMESSAGETOMEUSERS, null, mHandler);
		progressdialog.show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back asks for confirmation. Confirming calls exit() on the same MyApplication
			// instance this activity registered with in onCreate.
			new AlertDialog.Builder(this)
			.setTitle("退出程序")
			.setMessage("确定要退出程序吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MyApplication.getInstance().exit();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.show();
			return true;
		}
		// Back is taken by the dialog; other keys go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
