/*
 * Shows one friend's profile. Each time the screen resumes, it requests the user data for the id
 * captured in onCreate, and mHandler fills the name, city, counts, follow button and avatar from
 * the JSON reply left in Jason.Jason_String, then rebuilds the list of shared activities and
 * locations. The follow button sends a second request whose reply goes to mHandler_follow, which
 * updates only the button text and follower count. Requests and replies meet through static fields
 * of Jason and the shared Myapp state, so each handler reads the latest stored reply rather than a
 * message payload. Buttons that open other screens pass the friend id through app.Friend_Id, and
 * users who are not logged in are sent to Activity_Teach instead.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于显示好友的信息界面
 */
public class Activity_Friend extends ListActivity {

	/**
	 * Set in onCreate to this activity; show builds its dialogs on it, so show must not run before
	 * onCreate.
	 */
	private Context context;
	/**
	 * Application object shared with other screens; Friend_Id and the Friend_* fields written here
	 * are read back later by this class, for example Friend_Sex in case 6.
	 */
	private Myapp app;
	/**
	 * One dialog shared by the load and follow requests; each handler dismisses it on every
	 * message it receives, whatever the case.
	 */
	private ProgressDialog progressdialog;
	
	NewsBean newbean = new NewsBean();

	/**
	 * Backing list handed to the adapter in onCreate; rows reach it only through listAdapter.
	 */
	private List<NewsBean> dataList = new ArrayList<NewsBean>();
	/**
	 * Scratch list of rows built from the intersect arrays before being passed to
	 * listAdapter.addSubList.
	 */
	private List<NewsBean> dataList2 = new ArrayList<NewsBean>();
	private MyImageAndTextListAdapter2 listAdapter;
	
	/**
	 * Page of the horizontal view; detectScrollX only moves it between 0 and 1.
	 */
	private int Adindex = 0;
	
	/**
	 * Kept from the last successful reply so detectScrollX can rebuild rows without a new request;
	 * until that reply arrives they are null, and the catch in detectScrollX skips its loop.
	 */
	JSONArray ActivityIntersects,LocationIntersects;
	/**
	 * scrollX0 is the page offset this class last scrolled to; detectScrollX compares scrollX1
	 * against it to decide the swipe direction.
	 */
	private int scrollX0, scrollX1;
	/**
	 * Delay in milliseconds before detectScrollX reads the offsets.
	 */
	public final long DETECT_TIME = 50;
	
	/**
	 * Handles the user-data request from onResume and the avatar request it may start; both post
	 * here, so the progress dialog is dismissed for image messages too.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			progressdialog.dismiss();
			// Case 1 reads the reply text from Jason.Jason_String, case 2 reports a failed
			// connection, case 5 shows the bitmap left in Jason.Jason_Bitmap and case 6 falls back
			// to a default avatar.
			switch (msg.what) {
			case 1:
				// Any JSON error, such as a missing key, ends the update at that point with no
				// message, leaving the fields set so far in place.
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);

					String status = jobj.getString("Status");
					System.out.println("status = " + status);

					if (status.equals("OK")) {
						JSONObject data = jobj.getJSONObject("Data");

						// Stored in the shared app object; the avatar choice below and case 6 read
						// Friend_Sex back from there.
						app.Friend_Sign = data.getString("Sign");
						app.Friend_Nickname = data.getString("Nickname");
						app.Friend_AvatarImage = data.getString("AvatarImage");
						app.Friend_Sex = data.getString("Sex");
						app.Friend_Index = data.getString("Index");
						app.Friend_Signs = data.getString("Signs");
						app.Friend_Follows = data.getString("Follows");
						app.Friend_Followers = data.getString("Followers");
						app.Friend_CityId = data.getString("CityId");
						
						name.setText(app.Friend_Nickname);
						jiaoji.setText("交集指数：" + app.Friend_Index);
						// Only city ids "2" and "3" are mapped; any other id, including an unknown
						// one, is shown as 上海.
						if (app.Friend_CityId.equals("2")) {
							place.setText("北京");
						} else if (app.Friend_CityId.equals("3")) {
							place.setText("广州");
						} else {
							place.setText("上海");
						}
						intro.setText(app.Friend_Sign);

						// Every branch below sets the same texts, so the button shows 取消关注 only
						// when isFollowed is exactly "true" and 关注Ta otherwise; app.Sex does not
						// change the result, and a null app.Sex is harmless because "MALE".equals
						// is called on the literal.
						isFollowed = data.getString("isFollowed");
						if ("MALE".equals(app.Sex)) {
							if (isFollowed.equals("true")) {
								guanzhuta.setText("取消关注");
							} else {
								guanzhuta.setText("关注Ta");
							}
							text_0_name.setText("关注");
							text_1_name.setText("粉丝");
							text_2_name.setText("签到");
						} else if ("FEMALE".equals(app.Sex)) {
							if (isFollowed.equals("true")) {
								guanzhuta.setText("取消关注");
							} else {
								guanzhuta.setText("关注Ta");
							}
							text_0_name.setText("关注");
							text_1_name.setText("粉丝");
							text_2_name.setText("签到");
						} else {
							if (isFollowed.equals("true")) {
								guanzhuta.setText("取消关注");
							} else {
								guanzhuta.setText("关注Ta");
							}
							text_0_name.setText("关注");
							text_1_name.setText("粉丝");
							text_2_name.setText("签到");
						}
						
						text_0_num.setText(app.Friend_Follows);
						text_1_num.setText(app.Friend_Followers);
						text_2_num.setText(app.Friend_Signs);
						
						//设置好友的头像
						if (app.Friend_AvatarImage != null
								&& app.Friend_AvatarImage.length() != 0
								&& app.Friend_AvatarImage.startsWith("http"))Jason.getRequest_Img(app.Friend_AvatarImage, mHandler);
						else if (app.Friend_Sex.equals(Const.STRING_SEX[0]))img.setBackgroundResource(Const.USER_IMG_ID[0]);
						else if (app.Friend_Sex.equals(Const.STRING_SEX[1]))img.setBackgroundResource(Const.USER_IMG_ID[1]);
						else img.setBackgroundResource(Const.USER_IMG_ID[2]);
						
						LocationIntersects = data.getJSONArray("LocationIntersects");
						ActivityIntersects = data.getJSONArray("ActivityIntersects");
						
						// Activity rows are added before location rows and carry an empty image,
						// while location rows use their "Type" as the image value. Each reply
						// replaces the rows of the one before.
						dataList2.clear();
						listAdapter.clear();
						for (int i = 0; i < ActivityIntersects.length(); i++) {
							NewsBean bean = new NewsBean();
							bean.setTitle(ActivityIntersects.getJSONObject(i).getString("Name"));
							bean.setAddress(ActivityIntersects.getJSONObject(i).getString("Address"));
							bean.setContent(ActivityIntersects.getJSONObject(i).getString("Time"));
							bean.setImage("");
							dataList2.add(bean);
						}
						
						for (int i = 0; i < LocationIntersects.length(); i++) {
							NewsBean bean = new NewsBean();
							bean.setTitle(LocationIntersects.getJSONObject(i).getString("Name"));
							bean.setAddress(LocationIntersects.getJSONObject(i).getString("Address"));
							bean.setContent(LocationIntersects.getJSONObject(i).getString("Time"));
							bean.setImage(LocationIntersects.getJSONObject(i).getString("Type"));
							dataList2.add(bean);
						}
						// For example, 2 activities and 3 locations give five rows, the two
						// activities first.
						listAdapter.addSubList(dataList2);
						
					} else {
						// The server's ErrMsg is shown in a dialog, and the view keeps whatever it
						// showed before.
						show(jobj.getString("ErrMsg"));
					}

				} catch (Exception e) {
				}
				break;
			case 2:
				show("联网失败");
				break;
			case 5:
				// Uses the bitmap held in the shared Jason field, so it shows whichever image that
				// field last received.
				img.setBackgroundDrawable(new BitmapDrawable(Jason.Jason_Bitmap));
				break;
			case 6:
				// Same default avatar choice as case 1, keyed on the Friend_Sex stored by that
				// case.
				if (app.Friend_Sex.equals(Const.STRING_SEX[0]))
					img.setBackgroundResource(Const.USER_IMG_ID[0]);
				else if (app.Friend_Sex.equals(Const.STRING_SEX[1]))
					img.setBackgroundResource(Const.USER_IMG_ID[1]);
				else
					img.setBackgroundResource(Const.USER_IMG_ID[2]);
				break;
			}
		}
	};

	/**
	 * Handles the reply to the follow request sent by the guanzhuta button; it changes only the
	 * button text and the follower count.
	 */
	private Handler mHandler_follow = new Handler() {

		public void handleMessage(Message msg) {
			progressdialog.dismiss();
			switch (msg.what) {
			case 1:
				try {
					JSONObject jobj = new JSONObject(Jason.Jason_String);

					String status = jobj.getString("Status");
					System.out.println("status = " + status);

					if (status.equals("OK")) {
						JSONObject data = jobj.getJSONObject("Data");
						// Unlike mHandler, this calls equals on app.Sex, so a null app.Sex throws
						// and the catch below prints the trace, skipping the follower update and
						// the toast. All three branches set the same texts, with 加关注 rather than
						// 关注Ta for the not-followed state.
						isFollowed = data.getString("isFollowed");
						if (app.Sex.equals("MALE")) {
							if (isFollowed.equals("true")) {
								guanzhuta.setText("取消关注");
							} else {
								guanzhuta.setText("加关注");
							}
						} else if (app.Sex.equals("FEMALE")) {
							if (isFollowed.equals("true")) {
								guanzhuta.setText("取消关注");
							} else {
								guanzhuta.setText("加关注");
							}
						} else {
							if (isFollowed.equals("true")) {
								guanzhuta.setText("取消关注");
							} else {
								guanzhuta.setText("加关注");
							}
						}
						// The follower count comes from this reply, so text_1_num and
						// app.Friend_Followers stay in step after each press.
						app.Friend_Followers = data.getString("Followers");
						text_1_num.setText(app.Friend_Followers);
						Toast toast = Toast.makeText(getApplicationContext(), "更改成功", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0, 0);
						toast.show();
					} else {
						show(jobj.getString("ErrMsg"));
					}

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
	
	/**
	 * Decodes the resource into a full bitmap and wraps it; nothing is cached, so each call
	 * decodes again.
	 */
	public Drawable parse2Drawable(Context context,int drawableId){
		Bitmap bitmap = BitmapFactory.decodeResource(
				context.getResources(), 
				drawableId);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		return bitmapDrawable;
	}

	/**
	 * Dialog with one 确定 button whose listener does nothing; the dialog closes when the button is
	 * pressed.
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

	private ListView list;
	Adapter_EventList ada;
	private HorizontalScrollView ad;
	/**
	 * Looked up in onCreate and written by the handlers; the first request leaves only from
	 * onResume, after these are set.
	 */
	private TextView name, place, intro;
	TextView jiaoji;
	TextView text_0_num, text_1_num, text_2_num;
	TextView text_0_name, text_1_name, text_2_name;
	Button guanzhuta;
	private ImageView img;
	private ImageView point;

	ScrollView scroll;

	private String FriendId;
	/**
	 * Last isFollowed string from either reply; it is compared with "true" to choose the button
	 * text.
	 */
	String isFollowed;
	private ImageButton search;

	/**
	 * Each return to the screen sends a fresh user request, so counts changed on other screens
	 * show up again; the reply goes to mHandler, which dismisses the dialog shown here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		app.Friend_Id = FriendId;
		String[] para = { app.Friend_Id };
		Jason.getRequest(Jason.USER, para, mHandler);
		progressdialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);

		// requestFeature must come before setContentView, because Android rejects it once content
		// has been added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = Activity_Friend.this;
		app = (Myapp) getApplication();

		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);

		setContentView(R.layout.friend);

		// The adapter must exist before onResume sends the request, since mHandler clears and
		// fills it.
		listAdapter = new MyImageAndTextListAdapter2(Activity_Friend.this, dataList);
		// The friend id is kept here because other screens may change app.Friend_Id; onResume and
		// the buttons write it back before loading or opening a screen about this friend.
		FriendId = app.Friend_Id;
		
		// 1 matches page 0 of the horizontal view; detectScrollX sets 0 on page 1 and 1 again on
		// page 0.
		app.Event_Type = 1;
		
		////////////////// 消息///////////////////////////
		TextView title = (TextView) findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.bg_nav);
		ImageButton sms = (ImageButton) findViewById(R.id.sms);
		sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				app.Friend_Id = FriendId;

				// Pattern shared by the buttons here: logged-in users go to the target screen,
				// others get Activity_Teach with Teach_index 1, and the fade transition is applied
				// only when Android_Version is above 5.
				if (app.isLogin) {
					startActivity(new Intent(Activity_Friend.this,Activity_SMS.class));
					if (app.Android_Version > 5)
					overridePendingTransition(R.anim.fade, R.anim.hold);
				} else {
					app.Teach_index = 1;
					startActivity(new Intent(Activity_Friend.this,Activity_Teach.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				}

			}
		});
		////////////////// 背景图片 +信息 ///////////////////////////
		RelativeLayout re = (RelativeLayout) findViewById(R.id.info_back);
		re.setBackgroundResource(R.drawable.bg_info);

		RelativeLayout img_re = (RelativeLayout) findViewById(R.id.img_back);
		img_re.setBackgroundResource(R.drawable.bg_user_group);
		
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike sms and the list buttons, this does not write app.Friend_Id, so it relies
				// on the value onResume restored.
				if (app.isLogin) {
					startActivity(new Intent(Activity_Friend.this,Activity_FriendPic.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				} else {
					app.Teach_index = 1;
					startActivity(new Intent(Activity_Friend.this,Activity_Teach.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
		});
		
		name = (TextView) findViewById(R.id.name);
		place = (TextView) findViewById(R.id.place);
		intro = (TextView) findViewById(R.id.intro);

		guanzhuta = (Button) findViewById(R.id.guanzhuta);
		guanzhuta.setBackgroundResource(R.drawable.guanzhuta);
		guanzhuta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (app.isLogin) {
					// Uses app.Friend_Id as onResume set it; the reply goes to mHandler_follow,
					// which reads the new isFollowed state from it.
					String[] para = { app.Friend_Id };
					Jason.getRequest(Jason.FOLLOWUSER, para, mHandler_follow);
					progressdialog.show();
				} else {
					app.Teach_index = 1;
					startActivity(new Intent(Activity_Friend.this,Activity_Teach.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
		});

		RelativeLayout img_re2 = (RelativeLayout) findViewById(R.id.button_back);
		img_re2.setBackgroundResource(R.drawable.bg_guanzhuinfo);

		RelativeLayout button_0 = (RelativeLayout) findViewById(R.id.button_0);
		button_0.setBackgroundResource(R.drawable.me_button);
		button_0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.isLogin) {
					app.Friend_Id = FriendId;
					startActivity(new Intent(Activity_Friend.this,Activity_FollowerList.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				} else {
					app.Teach_index = 1;
					startActivity(new Intent(Activity_Friend.this,Activity_Teach.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				}

			}
		});
		text_0_num = (TextView) findViewById(R.id.text_0_num);
		text_0_name = (TextView) findViewById(R.id.text_0_name);

		RelativeLayout button_1 = (RelativeLayout) findViewById(R.id.button_1);
		button_1.setBackgroundResource(R.drawable.me_button);
		button_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.isLogin) {
					app.Friend_Id = FriendId;
					startActivity(new Intent(Activity_Friend.this,Activity_FansList.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				} else {
					app.Teach_index = 1;
					startActivity(new Intent(Activity_Friend.this,Activity_Teach.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
		});
		text_1_num = (TextView) findViewById(R.id.text_1_num);
		text_1_name = (TextView) findViewById(R.id.text_1_name);

		RelativeLayout button_2 = (RelativeLayout) findViewById(R.id.button_2);
		button_2.setBackgroundResource(R.drawable.me_button);
		button_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.isLogin) {
					app.Friend_Id = FriendId;
					startActivity(new Intent(Activity_Friend.this,Activity_MySign.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				} else {
					app.Teach_index = 1;
					startActivity(new Intent(Activity_Friend.this,Activity_Teach.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
		});
		text_2_num = (TextView) findViewById(R.id.text_2_num);
		text_2_name = (TextView) findViewById(R.id.text_2_name);

		jiaoji = (TextView) findViewById(R.id.jiaoji);
		jiaoji.setBackgroundResource(R.drawable.bg_jiaoji);

		// Scroll bar hidden; paging is done by detectScrollX with smoothScrollTo.
		ad = (HorizontalScrollView) findViewById(R.id.ad);
		ad.setHorizontalScrollBarEnabled(false);

		list = (ListView) findViewById(android.R.id.list);
		
		list.setSelector(R.drawable.cell_press);

		// Attaches listAdapter to the list found at android.R.id.list, which ListActivity requires
		// the layout to contain.
		setListAdapter(listAdapter);

		// Row taps do nothing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on back, then still passes the key to the default handling.
		if ((KeyEvent.KEYCODE_BACK == keyCode)) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One loader shared by every loadImage call.
	 */
	private AsyncImageLoader imageLoader2 = new AsyncImageLoader();
	 /**
	  * imgUrl:列表项图片地址，adapter:用于视图刷新，list:数据源，tag:存放图片的键
	  */  
	public void loadImage(Activity activity, ArrayList<String> imgUrl,
			final BaseAdapter adapter, List<Map<String, Object>> list, final String tag) {
		// Stops at the first null URL, so later entries are not requested; empty URLs are skipped
		// but the loop goes on. The list entry is read before the empty check, so list needs an
		// entry for each URL read, and each must be a HashMap or the cast throws.
		int size = imgUrl.size();
		for (int i = 0; i < size; ++i) {
			if (imgUrl.get(i) == null) {
				break;
			}
			// The map is taken into a final local so the callback, which runs later, can use it.
			final Map<String, Object> map = (HashMap<String, Object>) list.get(i);
			if (imgUrl.get(i) != null && imgUrl.get(i).length() > 0) {
				imageLoader2.loadDrawable(imgUrl.get(i),new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imgDrawable) {
						// Stores the drawable under tag in the row map and asks the adapter to
						// redraw, so the image shows once it arrives.
						map.put(tag, imgDrawable);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * After DETECT_TIME ms, it compares the two offsets: a move of more than a sixth of
	 * app.ScreenWidth changes page, otherwise the view snaps to the nearest page.
	 */
	public void detectScrollX() {
		Handler detectScrollHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		});

		detectScrollHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				System.out.println("scrollX0 = " + scrollX0);
				System.out.println("scrollX1 = " + scrollX1);
				// Example: with ScreenWidth 480 the threshold is 80, so scrollX1 = 100 and
				// scrollX0 = 0 counts as a move right toward page 1.
				if (scrollX1 - scrollX0 > app.ScreenWidth / 6) {
					if (Adindex < 1) {
						Adindex++;
						
						app.Event_Type = 0;
						
						point.setImageResource(R.drawable.bg_point_2);
						LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)list.getLayoutParams();  //获得当前控件的布局
			            lp1.gravity = Gravity.RIGHT;     //列表靠右显示

			            list.setLayoutParams(lp1);  //使设置好的布局参数应用到列表中
			            
						listAdapter.clear();
						try {
							for (int i = 0; i < ActivityIntersects.length(); i++) {
								NewsBean bean = new NewsBean();
								bean.setTitle(ActivityIntersects.getJSONObject(i).getString("Name"));
								bean.setAddress(ActivityIntersects.getJSONObject(i).getString("Address"));
								bean.setContent(ActivityIntersects.getJSONObject(i).getString("Time"));
								bean.setImage("");
								dataList2.add(bean);
							}
						} catch (Exception e) {
						}
						
						listAdapter.addSubList(dataList2);
						
					}
					// Runs even when Adindex is already 1, so a further swipe right just snaps
					// back to offset Adindex * ScreenWidth.
					ad.smoothScrollTo(Adindex * app.ScreenWidth, 0);
					scrollX0 = Adindex * app.ScreenWidth;
				} else if (scrollX0 - scrollX1 > app.ScreenWidth / 6) {
					if (Adindex > 0) {
						Adindex--;
						

						app.Event_Type = 1;
						
						point.setImageResource(R.drawable.bg_point_1);
						LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)list.getLayoutParams();  //获得当前控件的布局
			            lp1 .gravity = Gravity.LEFT;     //列表靠左显示
			            list.setLayoutParams(lp1);  //使设置好的布局参数应用到列表中
						
						listAdapter.clear();
						try {
							for (int i = 0; i < LocationIntersects.length(); i++) {
								NewsBean bean = new NewsBean();
								bean.setTitle(LocationIntersects.getJSONObject(i).getString("Name"));
								bean.setAddress(LocationIntersects.getJSONObject(i).getString("Address"));
								bean.setContent(LocationIntersects.getJSONObject(i).getString("Time"));
								bean.setImage(LocationIntersects.getJSONObject(i).getString("Type"));
								dataList2.add(bean);
							}
						} catch (Exception e) {
						}
						listAdapter.addSubList(dataList2);
					}
					ad.smoothScrollTo(Adindex * app.ScreenWidth, 0);

					scrollX0 = Adindex * app.ScreenWidth;
				} else {
					// 未超过阈值时对齐到最近的一页
					if (scrollX1 % app.ScreenWidth < app.ScreenWidth >> 1) {
						scrollX0 = (scrollX1 / app.ScreenWidth) * app.ScreenWidth;
					} else {
						scrollX0 = (scrollX1 / app.ScreenWidth + 1) * app.ScreenWidth;
					}
					ad.smoothScrollTo(scrollX0, 0);
				}
			}
		}, DETECT_TIME);
	}

	private int Pages, PageSize;
	private int Page_index = 0;

	/**
	 * Adapter over a list of maps keyed "img", "name", "time" and "add"; getCount and getView read
	 * mData directly, so it must be set before the list asks for rows.
	 */
	public class Adapter_EventList extends BaseAdapter {
		public List<Map<String, Object>> mData;// 这是数据源
		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int i) {
			return mData.get(i);//这是得到value值了
		}
		//getItemId这里是返回position的值了
		@Override
		public long getItemId(int i) {
			return i;
		}

		//这是数据源的适配器 这里使用的是ListView 是ADAPTER
		public View getView(int i, View v, ViewGroup parent) {
			// Inflates css_eventlist only when no recycled view is given, and stores the looked-up
			// children in a ViewHolder tag so reused rows skip findViewById.
			ViewHolder holder;
			if (v == null) {
				v = mInflater.inflate(R.layout.css_eventlist, null);
				holder = new ViewHolder();
				holder.reLayout = (RelativeLayout) v.findViewById(R.id.back);
				holder.imageview = (ImageView) v.findViewById(R.id.img);

				holder.textview_name = (TextView) v.findViewById(R.id.name);
				holder.textview_time = (TextView) v.findViewById(R.id.time);
				holder.textview_add = (TextView) v.findViewById(R.id.add);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Transparent, so the list background shows through each row.
			holder.reLayout.setBackgroundColor(Color.TRANSPARENT);
			
			try {
				// A value that is not a Drawable throws and is skipped, so a recycled row keeps
				// the image it showed before; a missing key gives null, which clears the image.
				holder.imageview.setImageDrawable((Drawable) mData.get(i).get("img"));
			} catch (Exception e) {
			}
			
			// A value that is not a String throws ClassCastException here, and nothing catches it.
			holder.textview_name.setText((String) mData.get(i).get("name"));
			holder.textview_time.setText((String) mData.get(i).get("time"));
			holder.textview_add.setText((String) mData.get(i).get("add"));
				
			return v;
		}

		// 封装的类 里面要哪个数据就设置哪个变量
		private class ViewHolder {

			RelativeLayout reLayout;
			
			ImageView imageview;
			TextView textview_name;
			TextView textview_time;
			TextView textview_add;
		}
	}
}
