/*
 * Builds the user's own profile screen: a header with avatar, name, city and signature, three
 * counters that open follow, fan and sign lists, two menu lists, a lottery button and a five-tab
 * bottom bar. Profile data is read from and written to fields on the shared Myapp object, and some
 * fields such as Friend_Id and Event_Type are set just before a screen starts. Each resume
 * refreshes city, signature and avatar and sends a request. Its replies arrive on mHandler, which
 * reads the reply text and bitmap from static fields on Jason and fills in the counters.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

public class Activity_Me extends Activity {

	private static final int GridView_Width = 111;
	/**
	 * Position of this screen's own tab in the bottom bar; that tab gets the pressed drawable and
	 * no click listener.
	 */
	private static final byte BOOTOM_INDEX = 4;
	private Context context;
	private Myapp app;
	private ScrollView scroll;
	private ImageView img;
	private TextView name;
	private TextView place;
	private TextView intro;
	private ProgressDialog progressdialog;
	/**
	 * One slot per bottom tab, filled by the loop over Const.BOTTOM_ID in onCreate, so that array
	 * must have at most five entries.
	 */
	private ImageView[] bottom_button = new ImageView[5];
	TextView text_0_num;
	TextView text_1_num;
	TextView text_2_num;
	Button lottery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the MyApplication singleton, the same object whose exit() the
		// back dialog calls.
		MyApplication.getInstance().addActivity(this);
		// The no-title request must come before setContentView below, or the framework
		// throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		app = (Myapp) getApplication();
		// The dialog is built once and reused: onResume shows it on every resume and mHandler
		// dismisses it.
		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);
		setContentView(R.layout.me);
		TextView title = (TextView) findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.bg_nav);
		RelativeLayout info_back = (RelativeLayout) findViewById(R.id.info_back);
		info_back.setBackgroundResource(R.drawable.bg_info);
		RelativeLayout img_back = (RelativeLayout) findViewById(R.id.img_back);
		img_back.setBackgroundResource(R.drawable.bg_user_group);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Activity_Me.this, Activity_MePic.class));
				// The fade transition is applied only when app.Android_Version exceeds 5,
				// otherwise the default animation runs; the same check follows every startActivity
				// in this class.
				if (app.Android_Version > 5) {
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
		});
		img = (ImageView) findViewById(R.id.img);
		name = (TextView) findViewById(R.id.name);
		name.setText(app.User_Name);
		place = (TextView) findViewById(R.id.place);
		intro = (TextView) findViewById(R.id.intro);
		intro.setText(app.Sign);
		lottery = (Button) findViewById(R.id.lottery);
		lottery.setBackgroundResource(R.drawable.lottery);
		lottery.setText("我要抽奖");
		lottery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or empty phone number goes through show(), whose OK button opens
				// Activity_Myinfo; any other value opens the prize screen directly.
				if (app.MobilePhoneNo == null
						|| app.MobilePhoneNo.length() == 0)
					show();
				else {
					startActivity(new Intent(Activity_Me.this,
							Activity_Prize.class));
					if (app.Android_Version > 5) {
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}
				}
			}
		});
		RelativeLayout button_back = (RelativeLayout) findViewById(R.id.button_back);
		button_back.setBackgroundResource(R.drawable.bg_guanzhuinfo);
		RelativeLayout button_0 = (RelativeLayout) findViewById(R.id.button_0);
		button_0.setBackgroundResource(R.drawable.me_button);
		button_0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Friend_Id is set to the user's own Id before each of the three counter screens
				// starts, so the started screen finds that Id on the shared app object.
				app.Friend_Id = app.Id;
				startActivity(new Intent(Activity_Me.this,
						Activity_FollowerList.class));
				if (app.Android_Version > 5) {
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
		});
		text_0_num = (TextView) findViewById(R.id.text_0_num);
		RelativeLayout button_1 = (RelativeLayout) findViewById(R.id.button_1);
		button_1.setBackgroundResource(R.drawable.me_button);
		button_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				app.Friend_Id = app.Id;
				startActivity(new Intent(Activity_Me.this,
						Activity_FansList.class));
				if (app.Android_Version > 5) {
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
		});
		text_1_num = (TextView) findViewById(R.id.text_1_num);
		RelativeLayout button_2 = (RelativeLayout) findViewById(R.id.button_2);
		button_2.setBackgroundResource(R.drawable.me_button);
		button_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				app.Friend_Id = app.Id;
				startActivity(new Intent(Activity_Me.this,
						Activity_MySign.class));
				if (app.Android_Version > 5) {
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
		});
		text_2_num = (TextView) findViewById(R.id.text_2_num);
		scroll = (ScrollView) findViewById(R.id.scroll);
		// Posting defers the jump to the top until the view has been laid out, when the ScrollView
		// has measured its content.
		scroll.post(new Runnable() {
			public void run() {
				scroll.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scroll
				.getLayoutParams();
		// The scroll height is the screen height minus fixed pixel heights of the other bars. For
		// example, a ScreenHeight of 800 leaves 800 - 555 = 245. Screens shorter than 555 px give
		// a negative height.
		lp.height = app.ScreenHeight - 87 - 214 - 107 - 87 - 60;
		scroll.setLayoutParams(lp);
		ImageView fenge0 = (ImageView) findViewById(R.id.fenge0);
		fenge0.setBackgroundResource(R.drawable.bg_devide);
		ListView list0 = (ListView) findViewById(R.id.list0);
		list0.setSelector(R.drawable.cell_press);
		// Both menu lists are built through app.getData from Const arrays, passing the full length
		// of each array.
		Adapter_EventCategoryList ada0 = new Adapter_EventCategoryList(this,
				app.getData(Const.ME_LIST_0, Const.ME_LIST_0.length));
		list0.setAdapter(ada0);
		list0.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the first row of list0 has an action; taps on any other row do nothing.
				switch (position) {
				case 0:
					startActivity(new Intent(Activity_Me.this,
							Activity_UserSearchList.class));
					if (app.Android_Version > 5) {
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}
					break;
				}
			}
		});
		ImageView fenge1 = (ImageView) findViewById(R.id.fenge1);
		fenge1.setBackgroundResource(R.drawable.bg_devide);
		ListView list1 = (ListView) findViewById(R.id.list1);
		list1.setSelector(R.drawable.cell_press);
		Adapter_EventCategoryList ada1 = new Adapter_EventCategoryList(this,
				app.getData(Const.ME_LIST_1, Const.ME_LIST_1.length));
		list1.setAdapter(ada1);
		// Long-pressing list1 offers two items with ids 0 and 1, which onContextItemSelected turns
		// into app.Event_Type.
		list1.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				menu.add(0, 0, 0, getString(R.string.Event));
				menu.add(0, 1, 1, getString(R.string.Place));
			}
		});
		list1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// Event_Type must be set before Activity_MeAncal starts; a plain tap always
					// uses type 0, the same as the first context-menu item.
					app.Event_Type = 0;
					startActivity(new Intent(Activity_Me.this,
							Activity_MeAncal.class));
					if (app.Android_Version > 5) {
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}
					break;
				case 1:
					startActivity(new Intent(Activity_Me.this,
									Activity_Myintro.class));
					if (app.Android_Version > 5) {
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}
					break;
				case 2:
					startActivity(new Intent(Activity_Me.this, Activity_Myinfo.class));
					if (app.Android_Version > 5) {
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}
					break;
				case 3:
					startActivity(new Intent(Activity_Me.this, Activity_Option.class));
					if (app.Android_Version > 5) {
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}
					break;
				}
			}
		});
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
		bottom.setBackgroundResource(R.drawable.bg_menu);
		ImageView new_0 = (ImageView) findViewById(R.id.new_0);
		// A badge is hidden only when its count string is exactly "0". This runs only in onCreate,
		// so a count that changes later does not hide the badge until the screen is rebuilt.
		if (app.Dynamic_Count.equals("0"))
			new_0.setVisibility(ImageView.INVISIBLE);
		ImageView new_1 = (ImageView) findViewById(R.id.new_1);
		if (app.News_Count.equals("0"))
			new_1.setVisibility(ImageView.INVISIBLE);
		// For example, with five ids, i = 4 is this screen's tab and is only highlighted, while i
		// = 0 to 3 get normal drawables and listeners that open another tab's screen.
		for (int i = 0; i < Const.BOTTOM_ID.length; i++) {
			bottom_button[i] = (ImageView) findViewById((Const.BOTTOM_ID[i]));
			if (i == BOOTOM_INDEX) {
				bottom_button[i].setBackgroundResource(Const.BOTTOM_DRAWABLE_PRESSED[i]);
			} else {
				bottom_button[i].setBackgroundResource(Const.BOTTOM_DRAWABLE_NORMAL[i]);
				// Copied to a final local so each anonymous listener keeps its own tab index.
				final int index = i;
				bottom_button[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (index) {
						case 0:
							startActivity(new Intent(Activity_Me.this,	Activity_Dynamic.class));
							if (app.Android_Version > 5) {
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
							// Finishing after the start means switching tabs replaces this screen
							// instead of leaving it under the new one.
							finish();
							break;
						case 1:
							startActivity(new Intent(Activity_Me.this,Activity_Find.class));
							if (app.Android_Version > 5) {
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
							finish();
							break;
						case 2:
							startActivity(new Intent(Activity_Me.this,Activity_Plusone.class));
							if (app.Android_Version > 5) {
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
							finish();
							break;
						case 3:
							startActivity(new Intent(Activity_Me.this,Activity_Message.class));
							if (app.Android_Version > 5) {
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
							finish();
							break;
						case 4:
							startActivity(new Intent(Activity_Me.this,	Activity_Me.class));
							if (app.Android_Version > 5) {
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
							finish();
							break;
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();
		// The menu item id is cast to a byte and used as the event type; see the ids added by
		// list1's context menu in onCreate.
		app.Event_Type = (byte) index;
		startActivity(new Intent(this, Activity_MeAncal.class));
		if (app.Android_Version > 5) {
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Column 1 of the city-table row picked by app.Cityindex is the shown city name; the same
		// lookup is repeated when the counts arrive.
		place.setText(Const.STRING_CITYLIST[app.Cityindex][1]);
		intro.setText(app.Sign);
		lottery.setText("我要抽奖");
		// Only a non-empty address starting with "http" is fetched, and mHandler's cases 5 and 6
		// handle the result. Any other value shows the default picture for app.Sex at once.
		if (app.AvatarImage != null && app.AvatarImage.length() != 0&& app.AvatarImage.startsWith("http"))
			Jason.getRequest_Img(app.AvatarImage, mHandler);
		else {
			// STRING_SEX[0] maps to USER_IMG_ID[0], STRING_SEX[1] to USER_IMG_ID[1], and any other
			// value to USER_IMG_ID[2]; case 6 below makes the same choice.
			if (app.Sex.equals(Const.STRING_SEX[0]))
				img.setBackgroundResource(Const.USER_IMG_ID[0]);
			else if (app.Sex.equals(Const.STRING_SEX[1]))
				img.setBackgroundResource(Const.USER_IMG_ID[1]);
			else
				img.setBackgroundResource(Const.USER_IMG_ID[2]);
		}
		// Request 13 reloads the counts each time the screen resumes. The progress dialog is
		// dismissed by its reply.
		Jason.getRequest(Jason.ME, null, mHandler);
		progressdialog.show();
	}

	/**
	 * The no-argument Handler is created with the activity on the UI thread, so handleMessage runs
	 * on that thread and may update views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only the count replies (1 and 2) dismiss the dialog; the image reply (5 or 6) can
			// arrive before them.
			if (msg.what < 5)
				progressdialog.dismiss();

			switch (msg.what) {
			case 1:
				try {
					// The reply text comes from the static Jason.Jason_String rather than from the
					// message, which carries only the outcome code.
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					String status = jobj.getString("Status");
					System.out.println("status = " + status);
					// A Status of "OK" needs a Data object with Signs, Follows and Followers
					// strings, which are stored on app and shown. Any other status shows the
					// server's ErrMsg text.
					if (status.equals("OK")) {
						JSONObject data = jobj.getJSONObject("Data");

						app.Signs = data.getString("Signs");
						app.Follows = data.getString("Follows");
						app.Followers = data.getString("Followers");

						place.setText(Const.STRING_CITYLIST[app.Cityindex][1]);
						text_0_num.setText(app.Follows);
						text_1_num.setText(app.Followers);
						text_2_num.setText(app.Signs);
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
				// The fetched image is read from the static Jason.Jason_Bitmap and wrapped as the
				// avatar background.
				img.setBackgroundDrawable(new BitmapDrawable(Jason.Jason_Bitmap));
				break;

			case 6:
				if (app.Sex.equals(Const.STRING_SEX[0]))
					img.setBackgroundResource(Const.USER_IMG_ID[0]);
				else if (app.Sex.equals(Const.STRING_SEX[1]))
					img.setBackgroundResource(Const.USER_IMG_ID[1]);
				else
					img.setBackgroundResource(Const.USER_IMG_ID[2]);
				break;
			}
		}
	};

	/**
	 * Plain alert whose OK button only closes it; used for server error messages and connection
	 * failures.
	 */
	public void show(String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	/**
	 * Lottery prompt shown when no phone number is stored; its OK button opens Activity_Myinfo,
	 * where the number can be entered.
	 */
	public void show() {
		new AlertDialog.Builder(context)
				.setMessage("填写正确手机号码就可永久参加抽奖")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startActivity(new Intent(Activity_Me.this,
								Activity_Myinfo.class));
						if (app.Android_Version > 5) {
							overridePendingTransition(R.anim.fade, R.anim.hold);
						}
					}
				}).show();
	}

	/**
	 * Back shows the exit dialog and takes the key, so the screen stays unless the user confirms.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Confirming calls the application-wide exit(), and cancelling leaves this screen
			// open.
			new AlertDialog.Builder(this).setTitle("退出程序")
					.setMessage("确定要退出程序吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							MyApplication.getInstance().exit();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
