/*
 * Completes Sina Weibo binding. onCreate trades the request token held by OAuthConstant for an
 * access token using app.pin, then saves the token and secret in Myapp and in the "android"
 * preferences. It then either finishes, when sharing, or sends a login request. mHandler takes the
 * reply, copies the profile and counters into Myapp, marks the user logged in and opens the screen
 * chosen by Teach_index before finishing.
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
import android.view.Gravity;
import android.widget.Toast;

import org.json.JSONObject;

import java.net.URLEncoder;

import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class OAuthActivity extends Activity {
	private ProgressDialog progressdialog;;
	private Context context;
	 private Myapp app;
    @Override
    public	void	onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app=(Myapp)getApplication();
        context=this;
        progressdialog= new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);
        SharedPreferences		settings	=getSharedPreferences("android",	MODE_PRIVATE);
        AccessToken accessToken=null;
        RequestToken requestToken =null;
		try {
			 requestToken=OAuthConstant.getInstance().getRequestToken();
			  accessToken=	requestToken.getAccessToken(app.pin);
			  OAuthConstant.getInstance().setAccessToken(accessToken);
		} catch (WeiboException e) {
			 Toast toast = Toast.makeText(getApplicationContext(), "新浪微博绑定失败",Toast.LENGTH_SHORT);
		     toast.setGravity(Gravity.BOTTOM, 0, 0);
		     toast.show();
		     app.isShareSina=false;
			 finish();
	     	 return;
		}
		app.SinaUser_Token=OAuthConstant.getInstance().getToken();
		app.SinaUser_TokenSecret=OAuthConstant.getInstance().getTokenSecret();
		settings.edit().putString("SinaUser_Token",app.SinaUser_Token).commit();
		settings.edit().putString("SinaUser_TokenSecret",app.SinaUser_TokenSecret).commit();
		 Toast toast = Toast.makeText(getApplicationContext(), "新浪微博绑定成功",Toast.LENGTH_SHORT);
	     toast.setGravity(Gravity.BOTTOM, 0, 0);
	     toast.show();
		 // When isShareSina is set, the activity stops after saving the token and sends no login
		 // request.
		 if(app.isShareSina==true)
				{
				    finish();
					return;
				}
		 // Login parameters in order: token, secret, device token and the URL-encoded third
		 // channel string. The progress dialog shown next stays up until mHandler gets a message.
		 String[] para = { app.SinaUser_Token, app.SinaUser_TokenSecret,app.DeviceToken,URLEncoder.encode(Const.STRING_CHANNEL[2])};
  		 Jason.getRequest(Jason.SINAWEIBOLOGIN,
  				  para, mHandler);
  		progressdialog.show();
    }
    /**
     * The no-argument Handler is tied to the looper of the thread creating the activity. For
     * message 1 the response is read from the static Jason.Jason_String, not from msg, while
     * message 2 only reports a network failure.
     */
    private	Handler				mHandler		=new	Handler()	{
   	 public	void	handleMessage(final	Message msg) {
   		progressdialog.dismiss();
   		 switch (msg.what) {
		case 1:
			try {
				JSONObject jobj = new JSONObject(Jason.Jason_String);
				String status = jobj.getString("Status");
				System.out.println("status = " + status);
				if (status.equals("OK")) {
					JSONObject data = jobj.getJSONObject("Data");	
					 app.User_Name=data.getString("Nickname"); 
					 app.Id=data.getString("Id"); 
					 app.Sign=data.getString("Sign"); 
					 app.Signs=data.getString("Signs"); 
					 app.Follows=data.getString("Follows"); 
					 app.Followers=data.getString("Followers"); 
					 app.Sex=data.getString("Sex"); 
					 app.AvatarImage=data.getString("AvatarImage"); 
					 app.Email=data.getString("Email"); 
					 app.MobilePhoneNo=data.getString("MobilePhoneNo"); 
					 // The counters result is split at the first comma, so "3,7" gives
					 // Dynamic_Count "3" and News_Count "7". "N/A" leaves both counts unchanged.
					 String result= app.getCounters(Jason.BASE_URL + "Counters");
						if (!result.equals("N/A")) {
							app.News_Count = result.substring(result.indexOf(",") + 1, result.length());
							app.Dynamic_Count = result.substring(0, result.indexOf(","));
						}
						//显示登陆成功信息
						Toast toast = Toast.makeText(getApplicationContext(), "登录成功",Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0, 0);
					    toast.show();
						MyApplication.getInstance().deleteLastActivity();
						app.isLogin=true;
						// Teach_index picks the next screen from 0 to 5. Values 1 and 2 call
						// deleteLastActivity a second time, and any other value opens nothing and
						// just finishes.
						if( app.Teach_index==0)
						{
							startActivity(new Intent(OAuthActivity.this,Activity_Dynamic.class));
						}
						else if( app.Teach_index==1)
						{
							MyApplication.getInstance().deleteLastActivity();
							startActivity(new Intent(OAuthActivity.this,Activity_Friend.class));
						}
						else if( app.Teach_index==2)
						{
							MyApplication.getInstance().deleteLastActivity();
							startActivity(new Intent(OAuthActivity.this,Activity_PlusoneContent.class));
						}
						else if( app.Teach_index==3)
						{
							startActivity(new Intent(OAuthActivity.this,Activity_Plusone.class));
						}
						else if( app.Teach_index==4)
						{
							startActivity(new Intent(OAuthActivity.this,Activity_Event.class));
						}
						else if( app.Teach_index==5)
						{
							startActivity(new Intent(OAuthActivity.this,Activity_Me.class));
						}
						if(app.Android_Version>5)
						{
					    overridePendingTransition(R.anim.fade, R.anim.hold);
						}
					    finish();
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
    public void show(String message)
	{
	 	// Dialog with one confirm button whose listener does nothing, so clicking it only
	 	// dismisses the dialog.
	 	new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.show();
	}
}
