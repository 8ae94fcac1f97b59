/*
 * Shows an activity feed split into three lists, Today, Yesterday and Latest, above a five-button
 * bottom bar that switches to sibling screens. onCreate builds the static screen, wires the bar,
 * issues a LISTEVENTS request through Jason with mHandler as the callback, and shows a progress
 * dialog. mHandler is bound to the main thread's looper and reads the reply text from the static
 * Jason.Jason_String. For each entry of the three arrays it inflates one css_dynamiclist row into
 * list0, list1 or list2. Row taps pass their target to the next screen by writing shared Myapp
 * fields (Friend_Id, String_EventId, Event_Type) before starting it, or by putting a map URL in
 * the intent extras.
 */
package com.lordenor;

import static com.lordenor.Const.BOTTOM_DRAWABLE_NORMAL;
import static com.lordenor.Const.BOTTOM_DRAWABLE_PRESSED;
import static com.lordenor.Const.BOTTOM_ID;
import static com.lordenor.Const.STRING_SEX;
import static com.lordenor.Const.USER_IMG_ID;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the dynamic layout providing title, scroll, list0 to list2, bottom, new_0, new_1 and
 * none, and on css_dynamiclist providing back, user, img, at, place, name, time and message. A
 * missing id makes findViewById return null, and the first call on that view throws.
 */
public class Activity_Dynamic extends Activity {
	/**
	 * Holds the same object as this, so the anonymous handler and listeners can hand it to the
	 * inflater and to dialog builders without qualifying the outer instance.
	 */
	private Context context;
	/**
	 * Application object cast to Myapp. Its public fields are how this screen hands ids to the
	 * screens it opens, so each listener must write them before calling startActivity.
	 */
	private Myapp app;
	/**
	 * Created in onCreate and dismissed as the first step of mHandler, whatever message arrives.
	 */
	private ProgressDialog progressdialog;
	/**
	 * Its height is fixed in onCreate from the screen height rather than left to the layout.
	 */
	private ScrollView scroll;
	/**
	 * Receive the rows built from Today, Yesterday and Latest respectively. Rows are only ever
	 * appended. The request is issued only from onCreate, so each instance fills them once.
	 */
	private LinearLayout list0, list1, list2;

	/**
	 * One slot per bottom-bar button. The loop in onCreate indexes it by BOTTOM_ID.length, so
	 * BOTTOM_ID may hold at most five ids or the store throws ArrayIndexOutOfBoundsException.
	 */
	private ImageView[] bottom_button = new ImageView[5];
	/**
	 * Position of the bar button that stands for this screen. That button gets the pressed
	 * drawable and no click listener, so tapping it does nothing.
	 */
	private static final byte BOOTOM_INDEX = 0;
	private boolean isLeft = true;
	/**
	 * Kept as fields rather than locals so each row's click listeners can look up their entry by
	 * index when tapped, long after handleMessage has returned. They are assigned only in mHandler
	 * and stay null until a successful reply arrives.
	 */
	JSONArray Today;
	JSONArray Yesterday;
	JSONArray Latest;

	/**
	 * Builds the fixed parts of the screen and starts the asynchronous load. The feed rows appear
	 * only later, when mHandler receives the reply.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration has to happen on every creation, because the bar never returns to an
		// existing screen. It starts a new activity and finishes the current one.
		MyApplication.getInstance().addActivity(this);
		// requestFeature must run before setContentView, otherwise the framework throws. That is
		// why it precedes the layout inflation below.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display awake for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		app = (Myapp) this.getApplication();
		context = this;
		// Built before the request so handleMessage can always dismiss it. It shows an
		// indeterminate spinner with the message "loading, please wait".
		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		// Cancelable means the user can close the spinner with back while the request is pending.
		// The reply still arrives at mHandler and still builds the rows.
		progressdialog.setCancelable(true);
		setContentView(R.layout.dynamic);
		// Resetting the shared counter to "0" here means the new_0 check a few lines down always
		// finds "0" and hides that badge on this screen.
		app.Dynamic_Count = "0";

		TextView title = (TextView) findViewById(R.id.title);
		// The title's drawable background replaces whatever the layout set.
		title.setBackgroundResource(R.drawable.bg_nav);

		scroll = (ScrollView) findViewById(R.id.scroll);
		// The runnable is queued on the view's message queue, so it runs after onCreate returns
		// and the first layout has happened, scrolling the content to its top edge.
		scroll.post(new Runnable() {
			public void run() {
				scroll.fullScroll(View.FOCUS_UP);
			}
		});
		// The cast requires the scroll view's parent in the dynamic layout to be a RelativeLayout;
		// any other parent throws ClassCastException here.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scroll
				.getLayoutParams();
		// The list area gets the screen height minus three fixed amounts. For example, with
		// app.ScreenHeight of 800 the height is 800 - 87 - 87 - 30 = 596 pixels. app.ScreenHeight
		// must already be set when this screen opens.
		lp.height = app.ScreenHeight - 87 - 87 - 30;
		scroll.setLayoutParams(lp);

		list0 = (LinearLayout) findViewById(R.id.list0);
		list1 = (LinearLayout) findViewById(R.id.list1);
		list2 = (LinearLayout) findViewById(R.id.list2);

		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
		// The bar container's background is set in code, like the title's.
		bottom.setBackgroundResource(R.drawable.bg_menu);
		// Badge over the first bar button. It is hidden when the counter reads "0" and otherwise
		// left as the layout declares it.
		final ImageView new_0 = (ImageView) findViewById(R.id.new_0);
		if (app.Dynamic_Count.equals("0")) {
			new_0.setVisibility(View.INVISIBLE);
		}
		final ImageView new_1 = (ImageView) findViewById(R.id.new_1);
		// News_Count must be non-null, since equals is called on it. Any value other than "0",
		// including an empty string, leaves this badge visible.
		if (app.News_Count.equals("0")) {
			new_1.setVisibility(View.INVISIBLE);
		}
		// Walks the bar ids in order. BOTTOM_DRAWABLE_PRESSED and BOTTOM_DRAWABLE_NORMAL must be
		// at least as long as BOTTOM_ID, because they are indexed by the same i.
		for (int i = 0; i < BOTTOM_ID.length; i++) {
			bottom_button[i] = (ImageView) findViewById(BOTTOM_ID[i]);
			// Only the button at BOOTOM_INDEX is drawn pressed, marking the current screen.
			if (i == BOOTOM_INDEX) {
				bottom_button[i].setBackgroundResource(BOTTOM_DRAWABLE_PRESSED[i]);
			} else {
				// Every other button gets the normal drawable plus a listener that navigates away.
				bottom_button[i].setBackgroundResource(BOTTOM_DRAWABLE_NORMAL[i]);
				// A final copy of the loop counter is needed because the anonymous listener cannot
				// capture the changing loop variable.
				final int index = i;
				bottom_button[i].setOnClickListener(new ImageView.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Each case starts its target screen and then finishes this one. Back from
						// the target therefore does not return to this feed.
						switch (index) 
						{
						case 0:
							// Starts a fresh instance of this same feed screen, which would reload
							// the data.
							startActivity(new Intent(Activity_Dynamic.this,
									Activity_Dynamic.class));
							// The transition override must be called right after startActivity to
							// replace the default animation. It is applied only when
							// app.Android_Version is greater than 5; otherwise the platform
							// default animation plays.
							if (app.Android_Version > 5) {
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
							// Finishing after the start removes this instance from the back stack,
							// keeping a single bar screen open at a time.
							finish();
							break;
						// Cases 1 to 4 repeat the start, animate, finish pattern of case 0. Only
						// the target class changes: Find, Plusone, Message, Me.
						case 1:
							startActivity(new Intent(Activity_Dynamic.this,
									Activity_Find.class));
							if (app.Android_Version > 5) {
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
							finish();
							break;
						case 2:
							startActivity(new Intent(Activity_Dynamic.this,
									Activity_Plusone.class));
							if (app.Android_Version > 5) {
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
							finish();
							break;
						case 3:
							startActivity(new Intent(Activity_Dynamic.this,
									Activity_Message.class));
							if (app.Android_Version > 5) {
								overridePendingTransition(R.anim.fade, R.anim.hold);
							}
							finish();
							break;
						case 4:
							startActivity(new Intent(Activity_Dynamic.this,
									Activity_Me.class));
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
		// Fires the feed request with no parameters. The outcome comes back to mHandler as what 1,
		// with the body left in Jason.Jason_String, or what 2 on a network failure.
		Jason.getRequest(Jason.LISTEVENTS, null, mHandler);
		// The spinner is shown after the request is issued. The handler's dismiss is what closes
		// it.
		progressdialog.show();
	}

	/**
	 * Runs on the main thread, so every view it creates and adds is touched from the UI thread.
	 * The whole of case 1 shares one try block, so the first exception stops the rest of the
	 * rendering.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so the spinner closes for success, failure and any
			// other what value alike.
			progressdialog.dismiss();
			switch (msg.what) {
			// The request completed. Parse the reply and build the rows.
			case 1:
				try {
					// Jason.Jason_String is static and shared, so it holds the body of whichever
					// request wrote it last. Invalid JSON throws and lands in the catch below,
					// which shows the empty-state image.
					JSONObject jobj = new JSONObject(Jason.Jason_String);
					// getString throws JSONException when the key is missing. A reply without
					// Status ends in the catch, not in the error dialog.
					String status = jobj.getString("Status");
					// Prints the status to standard output for debugging.
					System.out.println("status = " + status);
					// Only the exact string "OK" counts as success. Any other status, such as "ok"
					// or "FAIL", goes to the error dialog with ErrMsg.
					if (status.equals("OK")) {
						// The casts require Data to be an object and Today, Yesterday and Latest
						// to be arrays. Anything else throws ClassCastException, which the catch
						// (Exception) also absorbs.
						JSONObject Data = (JSONObject) jobj.get("Data");
						Today = (JSONArray) Data.get("Today");
						Yesterday = (JSONArray) Data.get("Yesterday");
						Latest = (JSONArray) Data.get("Latest");
						
						// The placeholder shows only when all three arrays are empty. If any one
						// has entries the loops run, and the empty arrays simply add nothing to
						// their lists.
						if(Today.length() == 0 && Yesterday.length() == 0 && Latest.length() == 0)
						{
							ImageView image = (ImageView) findViewById(R.id.none);
							image.setVisibility(View.VISIBLE);
							// This break leaves the whole switch, not just the if, so none of the
							// three loops run.
							break;
						}
						
						// Builds one row per Today entry into list0. The type checks below are
						// separate ifs, but a row has a single Type string, so at most one branch
						// runs. An entry with an unrecognised Type inflates a row that is never
						// added and so is silently skipped.
						for (int i = 0 ; i < Today.length() ; i++)
						{
							// The index is frozen per iteration so each row's listeners look up
							// their own entry in Today when tapped.
							final int ii = i;
							// Inflating with a null root means the row's own layout_ attributes
							// are not applied when it is added to list0. Its children still carry
							// RelativeLayout params, which the message-collapsing casts below
							// require.
							View convertView = LayoutInflater.from(context).inflate(R.layout.css_dynamiclist, null);
							RelativeLayout reLayout = (RelativeLayout) convertView.findViewById(R.id.back);
							RelativeLayout user = (RelativeLayout) convertView.findViewById(R.id.user);
							ImageView imageview = (ImageView) convertView.findViewById(R.id.img);
							TextView textview_at = (TextView) convertView.findViewById(R.id.at);
							TextView textview_place = (TextView) convertView.findViewById(R.id.place);
							TextView textview_name = (TextView) convertView.findViewById(R.id.name);
							TextView textview_time = (TextView) convertView.findViewById(R.id.time);
							TextView textview_message = (TextView) convertView.findViewById(R.id.message);
							// Opaque light-grey background for the row body, plus the user-block
							// drawable, set the same way for every entry.
							reLayout.setBackgroundColor(0xfff5f5f5);
							user.setBackgroundResource(R.drawable.bg_user);

							// A missing Type key throws here. That aborts the remaining rows of
							// all three lists, while rows already added stay on screen.
							String Type = Today.getJSONObject(i).getString("Type");
							
							// Avatar upload: the label reads "uploaded an avatar", the place field
							// is hidden, and only the name is tappable.
							if(Type.equals("UserUploadAvatar"))
							{
								JSONObject temp = Today.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								// Picks the avatar. A value starting with "http" is loaded from
								// that URL. Otherwise Sex selects a bundled image: STRING_SEX[0]
								// gives USER_IMG_ID[0], STRING_SEX[1] gives USER_IMG_ID[1], and
								// any other value, including an empty string, gives
								// USER_IMG_ID[2].
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									// Loaded synchronously inside the handler. If loadImgFromUrl
									// throws, the outer catch ends rendering for every row after
									// this one.
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("上传了头像");
								// INVISIBLE hides the text but keeps its space in the row, so the
								// label spacing stays the same as in rows that show a place.
								textview_place.setVisibility(View.INVISIBLE);
								textview_name.setText(Info.getString("Nickname"));
								// The tap reads SenderId from Today at click time, using the
								// frozen index. If that lookup throws, Friend_Id keeps whatever
								// value it held before, and Activity_Friend still opens with it.
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Today.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								// Time is shown exactly as the server sent it; no formatting
								// happens here.
								textview_time.setText(Today.getJSONObject(i).getString("Time"));
								// Hiding alone would leave an empty gap, because INVISIBLE still
								// takes space. Setting the height to 0 collapses the message line
								// so the row shrinks.
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								// Appended after all fields are filled, so the rows in list0 keep
								// the order of the Today array.
								list0.addView(convertView);
							}
							// Photo upload: the label reads "uploaded a photo in" followed by the
							// fixed place text "album". Both the place and the name are tappable.
							if(Type.equals("UserUploadPhoto"))
							{
								JSONObject temp = Today.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("上传了照片在");
								textview_place.setText("相册");
								// Tapping the album sets Friend_Id to this entry's sender and
								// opens Activity_FriendPic rather than the profile screen.
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Today.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_FriendPic.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								// The name tap targets the same sender as the album tap but opens
								// Activity_Friend.
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Today.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Today.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list0.addView(convertView);
							}
							// Signature change: the same avatar and name handling as above, but
							// the message line carries the new signature.
							if(Type.equals("UserEditSign"))
							{
								JSONObject temp = Today.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("更改了签名");
								textview_place.setVisibility(View.INVISIBLE);
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Today.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Today.getJSONObject(i).getString("Time"));
								// A missing Sign key throws and aborts rendering. An empty Sign
								// collapses the message line exactly as in the rows that never
								// show one.
								String Sign = Info.getString("Sign");
								if (Sign!=null && Sign.length()!=0)
								{
									textview_message.setText(Sign);
								}
								else
								{
									textview_message.setVisibility(View.INVISIBLE);
									RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
									lp1.height = 0;
									textview_message.setLayoutParams(lp1);
								}
								list0.addView(convertView);
							}
							// Follow of a user: the place field names who was followed, unless
							// that is the current user.
							if(Type.equals("FollowUser"))
							{
								JSONObject temp = Today.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									// This is the only avatar load wrapped in its own try. A
									// failure leaves the image view without a drawable, and the
									// row is still built and added.
									try {
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
									} catch(Exception e) {}
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								// Compares the followed id with the logged-in id in app.Id. For
								// example, FollowUserId "42" with app.Id "42" takes the else
								// branch and reads "followed me" with no place text. With app.Id
								// "7" it shows the followed user's name, and the name is tappable.
								String FollowUserId = Info.getString("FollowUserId");
								if(!FollowUserId.equals(app.Id))
								{
									textview_at.setText("关注了");
									textview_place.setText(Info.getString("FollowUserName"));
									// The listener holds the row's own Info object and reads
									// FollowUserId from it when tapped, so it opens the followed
									// user's profile, not the sender's.
									textview_place.setOnClickListener(new TextView.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												app.Friend_Id = Info.getString("FollowUserId");
											} catch (Exception e) {
											}
											startActivity(new Intent(Activity_Dynamic.this,
													Activity_Friend.class));
											if (app.Android_Version > 5) {
												overridePendingTransition(R.anim.fade, R.anim.hold);
											}
										}
									});
								}
								else
								{
									// No listener is attached in this case, so there is nothing to
									// tap where the place would be.
									textview_at.setText("关注了我");
									textview_place.setVisibility(View.INVISIBLE);
								}
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Today.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Today.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list0.addView(convertView);
							}
							// Interest in an activity: the label reads "wants to go", followed by
							// the activity name.
							if(Type.equals("FollowActivity"))
							{
								JSONObject temp = Today.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("想去");
								textview_place.setText(Info.getString("ActivityName"));
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// String_EventId is set inside the try, but Event_Type
											// = 0 is set outside it. If ActivityId is missing,
											// String_EventId keeps its previous value while
											// Event_Type is still 0 and Activity_Event still
											// opens.
											app.String_EventId = Info.getString("ActivityId");
										} catch (Exception e) {
										}
										app.Event_Type = 0;
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Event.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Today.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Today.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list0.addView(convertView);
							}
							// Interest in a location: it is built like the activity case, but the
							// place text comes from Place and the tap passes a location id.
							if(Type.equals("FollowLocation"))
							{
								JSONObject temp = Today.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("想去");
								textview_place.setText(Info.getString("Place"));
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// Event_Type 1 together with LocationId tells
											// Activity_Event it is showing a location. Both are
											// written before startActivity because the next screen
											// reads them from app.
											app.Event_Type = 1;
											app.String_EventId = Info.getString("LocationId");
										} catch (Exception e) {
										}
										
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Event.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Today.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										// Tapping one's own name does nothing in this type. When
										// SenderId equals app.Id, no profile screen opens. If the
										// SenderId lookup failed, the previous Friend_Id is
										// compared instead.
										if(!app.Friend_Id.equals(app.Id))
										{
											startActivity(new Intent(Activity_Dynamic.this,
													Activity_Friend.class));
											if (app.Android_Version > 5) {
												overridePendingTransition(R.anim.fade, R.anim.hold);
											}
										}
									}
								});
								textview_time.setText(Today.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list0.addView(convertView);
							}
							// Check-in at an activity: the label is "@", the place is the activity
							// name, and tapping it opens a map instead of an event screen.
							if(Type.equals("SignActivity"))
							{
								JSONObject temp = Today.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								// Only this type tolerates a missing Sex key. It falls back to
								// "MALE", which then goes through the same STRING_SEX comparison
								// as any server value.
								String Sex = "MALE";
								try {
									Sex = Info.getString("Sex");
								} catch(Exception e) {}
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("@");
								// The activity name is read from the key ActvityName. The map tap
								// below reads the same key, so both must change together.
								textview_place.setText(Info.getString("ActvityName"));
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// Builds a maps search URL. The name is URL-encoded
											// with the single-argument URLEncoder.encode, which
											// uses the platform default charset, so "A B" becomes
											// "A+B". Lat and Lng are appended unencoded as
											// "&ll=lat,lng", for example "&ll=31.2,121.5".
											String sUrl = Info.getString("ActvityName");
											sUrl = URLEncoder.encode(sUrl);
											sUrl = "http://ditu.google.cn/maps?f=q&source=s_q&hl=zh-CN&geocode=&q=" +sUrl 
													+"&ll="+Info.getString("Lat")+","+Info.getString("Lng");
											// The URL travels to Activity_Map under the extra key
											// "url". Any exception in building it, such as a
											// missing Lat, is swallowed, and no screen opens.
											Intent intent = new Intent(Activity_Dynamic.this,Activity_Map.class);  
											Bundle b = new Bundle();
											b.putString("url", sUrl);
											intent.putExtras(b);
											startActivity(intent);  
										} catch(Exception e) {}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Today.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										if(!app.Friend_Id.equals(app.Id))
										{
											startActivity(new Intent(Activity_Dynamic.this,
													Activity_Friend.class));
											if (app.Android_Version > 5) {
												overridePendingTransition(R.anim.fade, R.anim.hold);
											}
										}
									}
								});
								textview_time.setText(Today.getJSONObject(i).getString("Time"));
								// A missing Comment key throws and aborts rendering. An empty
								// comment collapses the message line.
								String Comment = Info.getString("Comment");
								if (Comment!=null && Comment.length()!=0)
								{
									textview_message.setText(Comment);
								}
								else
								{
									textview_message.setVisibility(View.INVISIBLE);
									RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
									lp1.height = 0;
									textview_message.setLayoutParams(lp1);
								}
								list0.addView(convertView);
							}
							// Check-in at a map location: the same as the activity check-in, but
							// the name and URL come from LocationName.
							if(Type.equals("SignMapLocation"))
							{
								JSONObject temp = Today.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("@");
								textview_place.setText(Info.getString("LocationName"));
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											String sUrl = Info.getString("LocationName");
											sUrl = URLEncoder.encode(sUrl);
											sUrl = "http://ditu.google.cn/maps?f=q&source=s_q&hl=zh-CN&geocode=&q=" +sUrl
													+"&ll="+Info.getString("Lat")+","+Info.getString("Lng");
											Intent intent = new Intent(Activity_Dynamic.this,Activity_Map.class);  
											Bundle b = new Bundle();
											b.putString("url", sUrl);
											intent.putExtras(b);
											startActivity(intent);  
										} catch(Exception e) {}
										// This override sits after the try, so it runs even when
										// building the URL failed and no activity was started.
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								// Unlike the check-in at an activity, this name tap has no own-id
								// check and always opens Activity_Friend.
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Today.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Today.getJSONObject(i).getString("Time"));
								String Comment = Info.getString("Comment");
								if (Comment!=null && Comment.length()!=0)
								{
									textview_message.setText(Comment);
								}
								else
								{
									textview_message.setVisibility(View.INVISIBLE);
									RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
									lp1.height = 0;
									textview_message.setLayoutParams(lp1);
								}
								list0.addView(convertView);
							}
						}

						// Builds the Yesterday rows into list1. It handles the same eight Type
						// values as the Today loop with the same per-type logic, only tested in a
						// different order, and listeners look up SenderId in Yesterday instead.
						for (int i = 0 ; i < Yesterday.length() ; i++)
						{
							final int ii = i;
							// As in the Today loop, each entry gets its own freshly inflated row,
							// so no views are shared between entries.
							View convertView = LayoutInflater.from(context).inflate(R.layout.css_dynamiclist, null);
							RelativeLayout reLayout = (RelativeLayout) convertView.findViewById(R.id.back);
							RelativeLayout user = (RelativeLayout) convertView.findViewById(R.id.user);
							ImageView imageview = (ImageView) convertView.findViewById(R.id.img);
							TextView textview_at = (TextView) convertView.findViewById(R.id.at);
							TextView textview_place = (TextView) convertView.findViewById(R.id.place);
							TextView textview_name = (TextView) convertView.findViewById(R.id.name);
							TextView textview_time = (TextView) convertView.findViewById(R.id.time);
							TextView textview_message = (TextView) convertView.findViewById(R.id.message);
							reLayout.setBackgroundColor(0xfff5f5f5);
							user.setBackgroundResource(R.drawable.bg_user);
							
							String Type = Yesterday.getJSONObject(i).getString("Type");
							// Location interest: Event_Type 1 plus LocationId on tap, and the
							// own-name check on the sender.
							if(Type.equals("FollowLocation"))
							{
								JSONObject temp = Yesterday.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("想去");
								textview_place.setText(Info.getString("Place"));
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Event_Type = 1;
											app.String_EventId = Info.getString("LocationId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Event.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// Reads from Yesterday at click time with the frozen
											// index. The comparison below then decides whether the
											// profile screen opens.
											app.Friend_Id = Yesterday.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										if(!app.Friend_Id.equals(app.Id))
										{
											startActivity(new Intent(Activity_Dynamic.this,
													Activity_Friend.class));
											if (app.Android_Version > 5) {
												overridePendingTransition(R.anim.fade, R.anim.hold);
											}
										}
									}
								});
								textview_time.setText(Yesterday.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list1.addView(convertView);
							}
							// Check-in at an activity: the Sex fallback to "MALE", the ActvityName
							// key, and the map URL are built exactly as in the Today loop.
							if(Type.equals("SignActivity"))
							{
								JSONObject temp = Yesterday.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = "MALE";
								try {
									Sex = Info.getString("Sex");
								} catch(Exception e) {}
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("@");
								textview_place.setText(Info.getString("ActvityName"));
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// The URL is built only when the place is tapped, from
											// the Info object captured for this row.
											String sUrl = Info.getString("ActvityName");
											sUrl = URLEncoder.encode(sUrl);
											sUrl = "http://ditu.google.cn/maps?f=q&source=s_q&hl=zh-CN&geocode=&q=" +sUrl
													+"&ll="+Info.getString("Lat")+","+Info.getString("Lng");
											Intent intent = new Intent(Activity_Dynamic.this,Activity_Map.class);  
											Bundle b = new Bundle();
											b.putString("url", sUrl);
											intent.putExtras(b);
											startActivity(intent);  
										} catch(Exception e) {}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Yesterday.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										if(!app.Friend_Id.equals(app.Id))
										{
											startActivity(new Intent(Activity_Dynamic.this,
													Activity_Friend.class));
											if (app.Android_Version > 5) {
												overridePendingTransition(R.anim.fade, R.anim.hold);
											}
										}
									}
								});
								textview_time.setText(Yesterday.getJSONObject(i).getString("Time"));
								String Comment = Info.getString("Comment");
								if (Comment!=null && Comment.length()!=0)
								{
									textview_message.setText(Comment);
								}
								else
								{
									textview_message.setVisibility(View.INVISIBLE);
									RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
									lp1.height = 0;
									textview_message.setLayoutParams(lp1);
								}
								list1.addView(convertView);
							}
							// Map-location check-in for Yesterday. The transition override again
							// runs whether or not the map screen started.
							if(Type.equals("SignMapLocation"))
							{
								JSONObject temp = Yesterday.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("@");
								textview_place.setText(Info.getString("LocationName"));
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											String sUrl = Info.getString("LocationName");
											sUrl = URLEncoder.encode(sUrl);
											sUrl = "http://ditu.google.cn/maps?f=q&source=s_q&hl=zh-CN&geocode=&q=" +sUrl
													+"&ll="+Info.getString("Lat")+","+Info.getString("Lng");
											Intent intent = new Intent(Activity_Dynamic.this,Activity_Map.class);  
											Bundle b = new Bundle();
											b.putString("url", sUrl);
											intent.putExtras(b);
											startActivity(intent);  
										} catch(Exception e) {}
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Yesterday.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Yesterday.getJSONObject(i).getString("Time"));
								String Comment = Info.getString("Comment");
								if (Comment!=null && Comment.length()!=0)
								{
									textview_message.setText(Comment);
								}
								else
								{
									textview_message.setVisibility(View.INVISIBLE);
									RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
									lp1.height = 0;
									textview_message.setLayoutParams(lp1);
								}
								list1.addView(convertView);
							}
							// Activity interest: Event_Type is set to 0 after the id lookup, so it
							// is 0 even if ActivityId was missing.
							if(Type.equals("FollowActivity"))
							{
								JSONObject temp = Yesterday.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("想去");
								textview_place.setText(Info.getString("ActivityName"));
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.String_EventId = Info.getString("ActivityId");
										} catch (Exception e) {
										}
										app.Event_Type = 0;
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Event.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Yesterday.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Yesterday.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list1.addView(convertView);
							}
							// User follow: a guarded avatar load, and the self-follow label when
							// FollowUserId equals app.Id.
							if(Type.equals("FollowUser"))
							{
								JSONObject temp = Yesterday.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									try {
										imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
										} catch(Exception e) {}
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								// The same id comparison as in the Today loop decides between the
								// followed user's name and the "followed me" label.
								String FollowUserId = Info.getString("FollowUserId");
								if(!FollowUserId.equals(app.Id))
								{
									textview_at.setText("关注了");
									textview_place.setText(Info.getString("FollowUserName"));
									textview_place.setOnClickListener(new TextView.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												app.Friend_Id = Info.getString("FollowUserId");
											} catch (Exception e) {
											}
											startActivity(new Intent(Activity_Dynamic.this,
													Activity_Friend.class));
											if (app.Android_Version > 5) {
												overridePendingTransition(R.anim.fade, R.anim.hold);
											}
										}
									});
								}
								else
								{
									textview_at.setText("关注了我");
									textview_place.setVisibility(View.INVISIBLE);
								}
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Yesterday.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Yesterday.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list1.addView(convertView);
							}
							// Signature change: the message line shows Sign, or collapses when it
							// is empty.
							if(Type.equals("UserEditSign"))
							{
								JSONObject temp = Yesterday.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("更改了签名");
								textview_place.setVisibility(View.INVISIBLE);
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Yesterday.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Yesterday.getJSONObject(i).getString("Time"));
								String Sign = Info.getString("Sign");
								if (Sign!=null && Sign.length()!=0)
								{
									textview_message.setText(Sign);
								}
								else
								{
									textview_message.setVisibility(View.INVISIBLE);
									RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
									lp1.height = 0;
									textview_message.setLayoutParams(lp1);
								}
								list1.addView(convertView);
							}
							// Photo upload: the album tap opens Activity_FriendPic for the sender
							// found in Yesterday at click time.
							if(Type.equals("UserUploadPhoto"))
							{
								JSONObject temp = Yesterday.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("上传了照片在");
								textview_place.setText("相册");
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Yesterday.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_FriendPic.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Yesterday.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Yesterday.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list1.addView(convertView);
							}
							// Avatar upload: the place is hidden, the message is collapsed, and
							// the name opens the sender's profile.
							if(Type.equals("UserUploadAvatar"))
							{
								JSONObject temp = Yesterday.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("上传了头像");
								textview_place.setVisibility(View.INVISIBLE);
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Yesterday.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Yesterday.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								// The last branch of the Yesterday loop. Rows land in list1 in
								// array order.
								list1.addView(convertView);
							}
						}
						
						// Builds the Latest rows into list2. It uses the same eight Type branches
						// as the other loops, in yet another order, with listeners that look up
						// SenderId in Latest.
						for (int i = 0 ; i < Latest.length() ; i++)
						{
							final int ii = i;
							View convertView = LayoutInflater.from(context).inflate(R.layout.css_dynamiclist, null);
							RelativeLayout reLayout = (RelativeLayout) convertView.findViewById(R.id.back);
							RelativeLayout user = (RelativeLayout) convertView.findViewById(R.id.user);
							ImageView imageview = (ImageView) convertView.findViewById(R.id.img);
							TextView textview_at = (TextView) convertView.findViewById(R.id.at);
							TextView textview_place = (TextView) convertView.findViewById(R.id.place);
							TextView textview_name = (TextView) convertView.findViewById(R.id.name);
							TextView textview_time = (TextView) convertView.findViewById(R.id.time);
							TextView textview_message = (TextView) convertView.findViewById(R.id.message);
							reLayout.setBackgroundColor(0xfff5f5f5);
							user.setBackgroundResource(R.drawable.bg_user);
							
							String Type = Latest.getJSONObject(i).getString("Type");
							// Location interest in Latest: the place tap writes Event_Type 1 and
							// LocationId, and the name tap skips the current user's own id.
							if(Type.equals("FollowLocation"))
							{
								JSONObject temp = Latest.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("想去");
								textview_place.setText(Info.getString("Place"));
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Event_Type = 1;
											app.String_EventId = Info.getString("LocationId");
										} catch (Exception e) {
										}
										
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Event.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// If this lookup fails, the equals check below
											// compares the stale Friend_Id with app.Id. Friend_Id
											// must then be non-null, or equals throws.
											app.Friend_Id = Latest.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										if(!app.Friend_Id.equals(app.Id))
										{
											startActivity(new Intent(Activity_Dynamic.this,
													Activity_Friend.class));
											if (app.Android_Version > 5) {
												overridePendingTransition(R.anim.fade, R.anim.hold);
											}
										}
									}
								});
								textview_time.setText(Latest.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list2.addView(convertView);
							}
							// Check-in at an activity in Latest: the same Sex fallback,
							// ActvityName key and map tap, with no transition override.
							if(Type.equals("SignActivity"))
							{
								JSONObject temp = Latest.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = "MALE";
								try {
									Sex = Info.getString("Sex");
								} catch(Exception e) {}
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("@");
								textview_place.setText(Info.getString("ActvityName"));
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// Encoding and the "url" extra are handled exactly as
											// in the other two lists, so Activity_Map gets the
											// same URL format from all three.
											String sUrl = Info.getString("ActvityName");
											sUrl = URLEncoder.encode(sUrl);
											sUrl = "http://ditu.google.cn/maps?f=q&source=s_q&hl=zh-CN&geocode=&q=" +sUrl
													+"&ll="+Info.getString("Lat")+","+Info.getString("Lng");
											Intent intent = new Intent(Activity_Dynamic.this,Activity_Map.class);  
											Bundle b = new Bundle();
											b.putString("url", sUrl);
											intent.putExtras(b);
											startActivity(intent);  
										} catch(Exception e) {}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Latest.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										if(!app.Friend_Id.equals(app.Id))
										{
											startActivity(new Intent(Activity_Dynamic.this,
													Activity_Friend.class));
											if (app.Android_Version > 5) {
												overridePendingTransition(R.anim.fade, R.anim.hold);
											}
										}
									}
								});
								textview_time.setText(Latest.getJSONObject(i).getString("Time"));
								String Comment = Info.getString("Comment");
								if (Comment!=null && Comment.length()!=0)
								{
									textview_message.setText(Comment);
								}
								else
								{
									textview_message.setVisibility(View.INVISIBLE);
									RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
									lp1.height = 0;
									textview_message.setLayoutParams(lp1);
								}
								list2.addView(convertView);
							}
							// Avatar upload in Latest: only the name is tappable.
							if(Type.equals("UserUploadAvatar"))
							{
								JSONObject temp = Latest.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("上传了头像");
								textview_place.setVisibility(View.INVISIBLE);
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Latest.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Latest.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list2.addView(convertView);
							}
							// Photo upload in Latest: both the album and the name taps resolve the
							// sender through the frozen index into Latest.
							if(Type.equals("UserUploadPhoto"))
							{
								JSONObject temp = Latest.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("上传了照片在");
								textview_place.setText("相册");
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Latest.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_FriendPic.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Latest.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Latest.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list2.addView(convertView);
							}
							// Signature change in Latest: the message line depends on Sign being
							// present and non-empty.
							if(Type.equals("UserEditSign"))
							{
								JSONObject temp = Latest.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("更改了签名");
								textview_place.setVisibility(View.INVISIBLE);
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Latest.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Latest.getJSONObject(i).getString("Time"));
								String Sign = Info.getString("Sign");
								if (Sign!=null && Sign.length()!=0)
								{
									textview_message.setText(Sign);
								}
								else
								{
									textview_message.setVisibility(View.INVISIBLE);
									RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
									lp1.height = 0;
									textview_message.setLayoutParams(lp1);
								}
								list2.addView(convertView);
							}
							// User follow in Latest: the avatar load is guarded, so a bad image
							// URL does not stop the remaining rows.
							if(Type.equals("FollowUser"))
							{
								JSONObject temp = Latest.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									try {
										imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
									} catch(Exception e) {}
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								// The string comparison with app.Id picks the label. app.Id must
								// be set before this screen loads, though a null there only makes
								// equals return false.
								String FollowUserId = Info.getString("FollowUserId");
								if(!FollowUserId.equals(app.Id))
								{
									textview_at.setText("关注了");
									textview_place.setText(Info.getString("FollowUserName"));
									textview_place.setOnClickListener(new TextView.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												app.Friend_Id = Info.getString("FollowUserId");
											} catch (Exception e) {
											}
											startActivity(new Intent(Activity_Dynamic.this,
													Activity_Friend.class));
											if (app.Android_Version > 5) {
												overridePendingTransition(R.anim.fade, R.anim.hold);
											}
										}
									});
								}
								else
								{
									textview_at.setText("关注了我");
									textview_place.setVisibility(View.INVISIBLE);
								}
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Latest.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Latest.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list2.addView(convertView);
							}
							// Activity interest in Latest: the place tap opens Activity_Event with
							// Event_Type 0.
							if(Type.equals("FollowActivity"))
							{
								JSONObject temp = Latest.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("想去");
								textview_place.setText(Info.getString("ActivityName"));
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.String_EventId = Info.getString("ActivityId");
										} catch (Exception e) {
										}
										app.Event_Type = 0;
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Event.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Latest.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Latest.getJSONObject(i).getString("Time"));
								textview_message.setVisibility(View.INVISIBLE);
								RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
								lp1.height = 0;
								textview_message.setLayoutParams(lp1);
								list2.addView(convertView);
							}
							// Map-location check-in in Latest. This is the final branch, and its
							// row is the last kind appended to list2.
							if(Type.equals("SignMapLocation"))
							{
								JSONObject temp = Latest.getJSONObject(i);
								JSONObject Info = (JSONObject) temp.get("Info");
								String AvatarImage = Info.getString("AvatarImage");
								String Sex = Info.getString("Sex");
								if (AvatarImage!=null && AvatarImage.length()!=0 && AvatarImage.startsWith("http"))
								{
									imageview.setImageDrawable(Myapp.loadImgFromUrl(AvatarImage));
								}
								else
								{
									if (Sex.equals(STRING_SEX[0]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[0]);
									}
									else if (Sex.equals(STRING_SEX[1]))
									{
										imageview.setBackgroundResource(USER_IMG_ID[1]);
									}
									else
									{
										imageview.setBackgroundResource(USER_IMG_ID[2]);
									}
								}
								textview_at.setText("@");
								textview_place.setText(Info.getString("LocationName"));
								textview_place.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											String sUrl = Info.getString("LocationName");
											sUrl = URLEncoder.encode(sUrl);
											sUrl = "http://ditu.google.cn/maps?f=q&source=s_q&hl=zh-CN&geocode=&q=" +sUrl 
													+"&ll="+Info.getString("Lat")+","+Info.getString("Lng");
											Intent intent = new Intent(Activity_Dynamic.this,Activity_Map.class);  
											Bundle b = new Bundle();
											b.putString("url", sUrl);
											intent.putExtras(b);
											startActivity(intent);  
										} catch(Exception e) {}
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_name.setText(Info.getString("Nickname"));
								textview_name.setOnClickListener(new TextView.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											app.Friend_Id = Latest.getJSONObject(ii).getString("SenderId");
										} catch (Exception e) {
										}
										startActivity(new Intent(Activity_Dynamic.this,
												Activity_Friend.class));
										if (app.Android_Version > 5) {
											overridePendingTransition(R.anim.fade, R.anim.hold);
										}
									}
								});
								textview_time.setText(Latest.getJSONObject(i).getString("Time"));
								String Comment = Info.getString("Comment");
								if (Comment!=null && Comment.length()!=0)
								{
									textview_message.setText(Comment);
								}
								else
								{
									textview_message.setVisibility(View.INVISIBLE);
									RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) textview_message.getLayoutParams();
									lp1.height = 0;
									textview_message.setLayoutParams(lp1);
								}
								list2.addView(convertView);
							}
						}
					} 
					else
					{
						// The server answered with a non-OK status, so its ErrMsg text is shown in
						// a dialog and no rows are built. A reply without ErrMsg throws instead
						// and lands in the catch below.
						show(jobj.getString("ErrMsg"));
					}
				} catch (Exception e) {
					// Any failure in case 1 prints the stack trace and reveals the empty-state
					// image. Rows already appended before the failure stay, so the placeholder can
					// appear alongside a partial feed.
					e.printStackTrace();
			          ImageView image = (ImageView) findViewById(R.id.none);
		              image.setVisibility(View.VISIBLE);
				}
				break;
			// Network failure: a dialog says the connection failed, and the lists stay empty. The
			// placeholder is not shown in this case.
			case 2:
				show("联网失败");
				break;
			}
		}
	};

	/**
	 * Shows a modal message with a single OK button. Must be called on the main thread, as
	 * mHandler does.
	 */
	public void show(String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens an exit confirmation. Confirming calls MyApplication's exit, which acts on
		// the activities registered with addActivity. The dialog takes the key; other keys go
		// on to super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			new AlertDialog.Builder(Activity_Dynamic.this)
					.setTitle("退出程序")
					.setMessage("确定要退出程序吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MyApplication.getInstance().exit();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								// Cancel only closes the dialog, and the activity stays as it was.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			// Returning true consumes the key, so the default back handling, which would finish
			// this activity, never runs while the dialog is asked.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
