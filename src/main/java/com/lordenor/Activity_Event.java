/*
 * Shows one event or one place, chosen by app.Event_Type, with a poster, name, time and address
 * and two grids of users who signed in or want to come. onCreate picks a layout by screen height,
 * wires the buttons and grids, then calls Jason.getRequest with app.String_EventId and mHandler
 * and shows a progress dialog. mHandler treats message 1 as a reply held in Jason.Jason_String. It
 * fills the views, copies the details into app's String_Event fields and refills app's parallel
 * user lists, which the grid click listeners then index by position. Message 2 or any parse error
 * dismisses the dialog and shows a failure dialog.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Event extends Activity {
	private Context context = null;
	private Myapp app;
	private ImageButton map;
	private ImageView img;
	private TextView name, time, add;
	RelativeLayout want_back, sign_back;
	TextView want_title, sign_title;
	Button go;
	private GridView Sign_MenuGrid, want_MenuGrid;
	private ProgressDialog progressdialog;
	Adapter_UserList ada;
	private static final int GridView_Width = 111;

	/**
	 * Created as an instance field, so the Handler binds to the looper of the thread building the
	 * activity, the main thread, and handleMessage can touch views directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:

				try {

					// Any parse or missing-key error from here on falls through to the outer
					// catch, which dismisses the dialog and says the load failed. A partly filled
					// screen is left as it was.
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					// getString throws when Status is missing, which goes to the outer catch as a
					// failed load.
					String status = jobj.getString("Status");
					System.out.println("status = "+status);
					// The button label comes from the response only in event mode, and is read
					// before Status is checked. A reply without that key leaves the label empty,
					// so an error reply still shows its ErrMsg.
					if(app.Event_Type==0)
						go.setText(jobj.optString("Label.Activity.FollowActivity"));
					
					else
						go.setText("我想去");

					// Any status other than OK takes the else branch and shows the server's
					// ErrMsg, which must be present or the outer catch runs instead.
					if (status.equals("OK")) {
						// Each Data.getString below requires its key. A missing one throws to the
						// outer catch after the earlier views and app fields have already been
						// set.
						JSONObject Data = jobj.getJSONObject("Data");
						if(app.Event_Type==0){
							img.setBackgroundDrawable(app.loadImgFromUrl(
									Data.getString("Image"), 105, 142));
							name.setText(Data.getString("Title"));
							time.setText(Data.getString("Start"));
							add.setText(Data.getString("Location"));
	
							app.String_EventTitle = Data.getString("Title");
							app.String_EventLocation = Data
									.getString("Location");
							app.String_EventLat = Data.getString("Lat");
							app.String_EventLng = Data.getString("Lng");
	
							app.String_EventImg = Data.getString("Image");
							app.String_EventPlace = Data.getString("Place");
							app.String_EventDetail = Data.getString("Detail");
							app.String_EventPrice = Data.getString("Price");
							app.String_EventStart = Data.getString("Start");
							app.String_EventEnd = Data.getString("End");
	
							// Starts as an empty array so that, if getJSONArray throws for a
							// missing key, the both-empty check further down still reads length 0.
							JSONArray Signers = new JSONArray();
							try {
								Signers = jobj.getJSONArray("Signers");
								if(Signers.length()!=0){
									sign_title.setText(Signers.length() + "个人在这里签到");
									// The four lists are cleared and refilled together so index i
									// means the same user in each. The click listener reads ids,
									// and the adapter reads images, sexes and numbers. An empty
									// array skips this, so the lists keep whatever an earlier
									// screen put there.
									app.List_Sign_Id_Latest.clear();
									app.List_Sign_Img_Latest.clear();
									app.List_Sign_Sex_Latest.clear();
									app.List_Sign_Num_Latest.clear();
									for (int i = 0; i < Signers.length(); i++) {
										app.List_Sign_Id_Latest.add(Signers
												.getJSONObject(i).getString("UserId"));
										app.List_Sign_Img_Latest.add(Signers
												.getJSONObject(i).getString(
														"AvatarImage"));
										app.List_Sign_Sex_Latest.add(Signers
												.getJSONObject(i).getString("Sex"));
										// Logged-out users see "??" instead of the Index, one per
										// entry, so the number list stays as long as the others.
										if(app.isLogin)
											app.List_Sign_Num_Latest.add(Signers.getJSONObject(i)
												.getString("Index"));
										else
											app.List_Sign_Num_Latest.add("??");
									}										

									// The sign grid is 116 px a cell, as wide as the signers just loaded.
									((View) Sign_MenuGrid.getParent()).getLayoutParams().width = Signers.length() * 116;
									// ada is shared by both grids and ends up holding whichever
									// adapter was built last.
									ada = new Adapter_UserList(context,
											app.List_Sign_Img_Latest,
											app.List_Sign_Sex_Latest,
											app.List_Sign_Num_Latest);
									Sign_MenuGrid.setAdapter(ada);
								}else{
									sign_title.setText("还没有人在这里签到");
								}
							} catch (Exception e) {
								// Reached when Signers is absent or an entry lacks a field. In the
								// second case the lists keep the entries added before the failure.
								sign_title.setText("还没有人在这里签到");
							}
	
							// Same empty start as Signers, for the same end check.
							JSONArray Followers = new JSONArray();
							try {
								Followers = jobj.getJSONArray("Followers");
								
								if(Followers.length()!=0){
									want_title.setText(Followers.length() + "个人想来这里");
									// Same parallel-list rule as the sign lists. The want click
									// listener reads List_Want_Id by grid position.
									app.List_Want_Id.clear();
									app.List_Want_Img.clear();
									app.List_Want_Sex.clear();
									app.List_Want_Num.clear();
									for (int i = 0; i < Followers.length(); i++) {
										app.List_Want_Id.add(Followers
												.getJSONObject(i).getString("UserId"));
										app.List_Want_Img.add(Followers
												.getJSONObject(i).getString("AvatarImage"));
										app.List_Want_Sex.add(Followers
												.getJSONObject(i).getString("Sex"));
										if(app.isLogin)
											app.List_Want_Num.add(Followers.getJSONObject(i)
												.getString("Index"));
										else
											app.List_Want_Num.add("??");
									}
	
									// Unlike the sign grid, the want grid keeps the fixed 464
									// width set in onCreate whatever the follower count.
									ada = new Adapter_UserList(context,
											app.List_Want_Img, app.List_Want_Sex,
											app.List_Want_Num);
									want_MenuGrid.setAdapter(ada);
								}else{
									want_title.setText("还没有人想来这里");
								}
								
	
							} catch (Exception e) {
								want_title.setText("还没有人想来这里");
							}
	
							// Only when both arrays are empty are both panels hidden and the
							// R.id.none image shown. For example, 0 signers and 3 followers keep
							// both panels visible.
							if(Signers.length()==0&&Followers.length()==0){
								sign_back.setVisibility(View.INVISIBLE);
								want_back.setVisibility(View.INVISIBLE);
								ImageView none = (ImageView) findViewById(R.id.none);
								none.setVisibility(View.VISIBLE);
							}
						}else{
							// Place mode uses DefaultPhoto, Place and Address, puts the address in
							// the time view and hides add. String_EventPrice, Start and End are
							// not written here and keep their earlier values.
							img.setBackgroundDrawable(app.loadImgFromUrl(
									Data.getString("DefaultPhoto"), 105, 142));
							name.setText(Data.getString("Place"));
							time.setText(Data.getString("Address"));
							add.setVisibility(View.INVISIBLE);
	
							app.String_EventTitle = Data.getString("Place");
							app.String_EventLocation = Data
									.getString("Address");
							app.String_EventLat = Data.getString("Lat");
							app.String_EventLng = Data.getString("Lng");
	
							app.String_EventImg = Data.getString("DefaultPhoto");
							app.String_EventPlace = Data.getString("Place");
							app.String_EventDetail = Data.getString("Description");
	
							JSONArray Signers = new JSONArray();
							try {
								Signers = jobj.getJSONArray("Signers");
								if(Signers.length()!=0){
									sign_title.setText(Signers.length() + "个人在这里签到");
									app.List_Sign_Id_Latest.clear();
									app.List_Sign_Img_Latest.clear();
									app.List_Sign_Sex_Latest.clear();
									app.List_Sign_Num_Latest.clear();
									for (int i = 0; i < Signers.length(); i++) {
										app.List_Sign_Id_Latest.add(Signers
												.getJSONObject(i).getString("UserId"));
										app.List_Sign_Img_Latest.add(Signers
												.getJSONObject(i).getString(
														"AvatarImage"));
										app.List_Sign_Sex_Latest.add(Signers
												.getJSONObject(i).getString("Sex"));
										if(app.isLogin)
											app.List_Sign_Num_Latest.add(Signers.getJSONObject(i)
												.getString("Index"));
										else
											app.List_Sign_Num_Latest.add("??");
									}										
									// The sign grid is 116 px a cell, as wide as the signers just loaded.
									((View) Sign_MenuGrid.getParent()).getLayoutParams().width = Signers.length() * 116;
									ada = new Adapter_UserList(context,
											app.List_Sign_Img_Latest,
											app.List_Sign_Sex_Latest,
											app.List_Sign_Num_Latest);
									Sign_MenuGrid.setAdapter(ada);
								}else{
									sign_title.setText("还没有人在这里签到");
								}
							} catch (Exception e) {
								sign_title.setText("还没有人在这里签到");
							}
	
							JSONArray Followers = new JSONArray();
							try {
								Followers = jobj.getJSONArray("Followers");
								if(Followers.length()!=0){
									want_title.setText(Followers.length() + "个人想来这里");
									app.List_Want_Id.clear();
									app.List_Want_Img.clear();
									app.List_Want_Sex.clear();
									app.List_Want_Num.clear();
									for (int i = 0; i < Followers.length(); i++) {
										// In place mode a follower's id comes from Id and the
										// number column from Friends, not UserId and Index as in
										// event mode.
										app.List_Want_Id.add(Followers
												.getJSONObject(i).getString("Id"));
										app.List_Want_Img.add(Followers
												.getJSONObject(i).getString("AvatarImage"));
										app.List_Want_Sex.add(Followers
												.getJSONObject(i).getString("Sex"));
										if(app.isLogin)
											app.List_Want_Num.add(Followers.getJSONObject(i)
												.getString("Friends"));
										else
											app.List_Want_Num.add("??");
									}
	
									ada = new Adapter_UserList(context,
											app.List_Want_Img, app.List_Want_Sex,
											app.List_Want_Num);
									want_MenuGrid.setAdapter(ada);
								}else{
									want_title.setText("还没有人想来这里");
								}
							} catch (Exception e) {
								want_title.setText("还没有人想来这里");
							}
	
							if(Signers.length()==0&&Followers.length()==0){
								sign_back.setVisibility(View.INVISIBLE);
								want_back.setVisibility(View.INVISIBLE);
								ImageView none = (ImageView) findViewById(R.id.none);
								none.setVisibility(View.VISIBLE);
							}
						}
					
						// Dismissed only after both lists are handled, so the spinner stays up
						// through the whole fill.
						progressdialog.dismiss();
						
						
					} else {
						progressdialog.dismiss();
						show(jobj.getString("ErrMsg"));
					}
				} catch (Exception e) {
					progressdialog.dismiss();
					show("联网失败");
				}

				break;
			// Message 2 is handled as a failed connection, with the same dialog text as a parse
			// failure.
			case 2:
				progressdialog.dismiss();
				
				show("联网失败");
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// requestFeature has to run before setContentView below, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = this;
		app = (Myapp) getApplication();
		// The dialog is cancelable, so back can close it while the request is still outstanding.
		progressdialog = new ProgressDialog(context);progressdialog.setMessage("载入中，请稍候");progressdialog.setIndeterminate(true);progressdialog.setCancelable(true);

		// Only a height of exactly 800 gets event_800. Every other height uses the event layout.
		if (app.ScreenHeight == 800)
			this.setContentView(R.layout.event_800);
		else
			this.setContentView(R.layout.event);

		TextView title = (TextView) findViewById(R.id.title);
		if(app.Event_Type==0)
			title.setText(getString(R.string.EventContent));
		else
			title.setText(getString(R.string.PlaceContent));
		title.setBackgroundResource(R.drawable.bg_nav);

		map = (ImageButton) findViewById(R.id.map);
		map.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The map query is built from the latitude and longitude stored by the last reply.
				// Before any reply, it uses whatever app held already.
				String Url = "http://ditu.google.cn/maps?z=18&q="
						+ app.String_EventLat + "," + app.String_EventLng;
				Intent intent = new Intent(Activity_Event.this,
						Activity_Map.class);
				Bundle b = new Bundle();
				b.putString("url", Url);
				intent.putExtras(b);
				startActivity(intent);
				// The fade transition is applied only when Android_Version is above 5. The same
				// check recurs for each screen this one opens.
				if (app.Android_Version > 5)
					overridePendingTransition(R.anim.fade, R.anim.hold);

			}
		});

		RelativeLayout img_back = (RelativeLayout) findViewById(R.id.img_back);
		img_back.setBackgroundResource(R.drawable.bg_haibao);

		RelativeLayout info_back = (RelativeLayout) findViewById(R.id.info_back);
		info_back.setBackgroundResource(R.drawable.bg_info);

		img = (ImageView) findViewById(R.id.img);

		RelativeLayout des_back = (RelativeLayout) findViewById(R.id.des_back);
		des_back.setBackgroundResource(R.drawable.bg_infotitle);
		des_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The detail screen is opened with no extras.
				startActivity(new Intent(Activity_Event.this,
						Activity_EventContent.class));
				if (app.Android_Version > 5)
					overridePendingTransition(R.anim.fade, R.anim.hold);

			}
		});

		name = (TextView) findViewById(R.id.name);

		time = (TextView) findViewById(R.id.time);

		add = (TextView) findViewById(R.id.add);

		go = (Button) findViewById(R.id.go);
		go.setBackgroundResource(R.drawable.go);
		go.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Logged-in users go to Activity_Ancal. Others get Teach_index set to 4 before
				// Activity_Teach starts, so that value has to be in place first.
				if(app.isLogin){
					startActivity(new Intent(Activity_Event.this,Activity_Ancal.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				}else{
					app.Teach_index = 4;
					startActivity(new Intent(Activity_Event.this,Activity_Teach.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				}

			}
		});

		sign_back = (RelativeLayout) findViewById(R.id.sign_back);
		sign_back.setBackgroundResource(R.drawable.bg_userlist);
		
		sign_title = (TextView) findViewById(R.id.sign_title);

		LinearLayout Sign_grid = (LinearLayout) findViewById(R.id.sign_grid_top);
		// The cast requires sign_grid_top's parent to be a FrameLayout, otherwise it throws
		// ClassCastException.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) Sign_grid
				.getLayoutParams();
		// Width is 116 per entry in List_Sign_Sex_Latest as it stands at creation, that is, from
		// the previous screen's data. For example, 4 entries give 464, the fixed width used for
		// the want grid. A reply with signers resizes it to them.
		lp.width = (app.List_Sign_Sex_Latest.size() * 116);
		lp.height = LayoutParams.WRAP_CONTENT;
		Sign_grid.setLayoutParams(lp);

		Sign_MenuGrid = (GridView) findViewById(R.id.sign_GridView_menu);
		// A transparent cache hint and selector keep the grid background and user cells from being
		// tinted on scroll or press.
		Sign_MenuGrid.setCacheColorHint(0);
		Sign_MenuGrid
				.setSelector(R.drawable.touming);
		Sign_MenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, which matches List_Sign_Id_Latest because the
				// adapter was built from the parallel lists. Tapping your own entry (Friend_Id
				// equal to app.Id) opens nothing, but Friend_Id is still overwritten.
				app.Friend_Id = app.List_Sign_Id_Latest
						.get(arg2);
				if(!app.Friend_Id.equals(app.Id)){
					startActivity(new Intent(Activity_Event.this,
							Activity_Friend.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				}

			}
		});

		want_back = (RelativeLayout) findViewById(R.id.want_back);
		want_back.setBackgroundResource(R.drawable.bg_userlist);
		
		want_title = (TextView) findViewById(R.id.want_title);

		LinearLayout want_grid = (LinearLayout) findViewById(R.id.want_grid_top);
		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) want_grid
				.getLayoutParams();
		// Fixed at 464, the width of four 116-wide cells.
		lp1.width = 464;
		lp1.height = LayoutParams.WRAP_CONTENT;
		want_grid.setLayoutParams(lp1);

		want_MenuGrid = (GridView) findViewById(R.id.want_GridView_menu);
		want_MenuGrid.setCacheColorHint(0);
		want_MenuGrid
				.setSelector(R.drawable.touming);
		want_MenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same position-to-id lookup as the sign grid, using List_Want_Id.
				app.Friend_Id = app.List_Want_Id
						.get(arg2);
				if(!app.Friend_Id.equals(app.Id)){
					startActivity(new Intent(Activity_Event.this,
							Activity_Friend.class));
					if (app.Android_Version > 5)
						overridePendingTransition(R.anim.fade, R.anim.hold);
				}

			}
		});

		// The only request parameter is the current event or place id. Event_Type picks the
		// ACTIVITY or LOCATION request.
		String[] para = { app.String_EventId };
		if(app.Event_Type==0)
			Jason.getRequest(Jason.ACTIVITY, para, mHandler);
		else
			Jason.getRequest(Jason.LOCATION, para, mHandler);
		// The dialog is shown after the request call and is dismissed only by mHandler or by the
		// user cancelling it.
		progressdialog.show();

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Shows an OK-only message dialog whose button does nothing beyond closing it.
	 */
	public void show(String str) {
		// A reply that arrives after the screen has finished shows no dialog.
		if (isFinishing()) return;
		Dialog alertDialog = new AlertDialog.Builder(context).setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the screen, and the key is still passed on to the superclass afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

}
