/*
 * Runs once at launch: makes sure the request thread exists, stores screen size, SDK level, device
 * id and the saved account fields on the shared Myapp, then looks up the position on a worker
 * thread. Only after that lookup returns, back on the main thread, does it open Activity_Plusone
 * and close itself, so the home screen starts with the position either set or left as it was.
 */
package com.lordenor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * The launcher: starts the request thread, reads the screen, the saved account and the position,
 * then opens the home screen.
 */
public class Activity_Load extends Activity {

	private Myapp app;
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker thread run
	 * there.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.load);
		app = (Myapp) getApplication();

		// 再次启动时请求线程已在运行
		if (!Jason.isRun) {
			new Jason();
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		app.ScreenWidth = dm.widthPixels;
		app.ScreenHeight = dm.heightPixels;
		app.Android_Version = Build.VERSION.SDK_INT;
		// Sent later as the third login parameter.
		app.DeviceToken = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// 恢复保存的帐号和新浪微博授权
		SharedPreferences settings = getSharedPreferences("android", MODE_PRIVATE);
		app.User_Name = settings.getString("User_Name", "");
		app.User_Password = settings.getString("User_Password", "");
		app.SinaUser_Token = settings.getString("SinaUser_Token", "");
		app.SinaUser_TokenSecret = settings.getString("SinaUser_TokenSecret", "");

		// 定位不能在界面线程里联网
		new Thread() {
			public void run() {
				final String latlng = app.getLatLng(Jason.LATLNG_URL);
				handler.post(new Runnable() {
					public void run() {
						// A reply of "31.2,121.4" splits at its first comma into Latitude "31.2"
						// and Longitude "121.4"; "N/A" leaves both unchanged.
						if (!latlng.equals("N/A")) {
							app.Latitude = latlng.substring(0, latlng.indexOf(","));
							app.Longitude = latlng.substring(latlng.indexOf(",") + 1);
						}
						startActivity(new Intent(Activity_Load.this, Activity_Plusone.class));
						if (app.Android_Version > 5) {
							overridePendingTransition(R.anim.fade, R.anim.hold);
						}
						finish();
					}
				});
			}
		}.start();
	}
}
