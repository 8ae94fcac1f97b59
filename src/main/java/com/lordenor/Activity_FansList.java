/*
 * Loads one page of users for app.Friend_Id and lists them through Adapter_UserSearchList.
 * onCreate sends the request with routine() and the user id, then shows a progress dialog. The
 * reply arrives in mHandler, which parses Jason.Jason_String into five parallel lists that the
 * adapter and the row click both read by the same index. Failures and non-OK statuses are shown
 * with show().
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one page of users for app.Friend_Id fetched through routine() (ListFollowers here);
 * tapping a row loads that user into the shared Friend_ fields and opens their profile.
 */
public class Activity_FansList extends Activity{

private boolean isLeft=true;

private Context context;
private Myapp app;
private ListView list;
 
private ProgressDialog progressdialog;
private int Total;
private int Pages;
private int CurrentPage;

private int page = 0; 
 
/**
 * These five lists stay the same length because each Data entry appends one value to all of them
 * in a single loop pass. List row i therefore maps to index i in each list.
 */
private ArrayList<String> Id=new ArrayList<String>();
private ArrayList<String> Sex=new ArrayList<String>();
private ArrayList<String> Nickname=new ArrayList<String>();
private ArrayList<String> AvatarImage=new ArrayList<String>();
private ArrayList<String> Index=new ArrayList<String>();

EditText edit;
private ImageButton search;
private ImageButton cancel;  
private String String_Search;

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
MyApplication.getInstance().addActivity(this);
getWindow().requestFeature(Window.FEATURE_NO_TITLE);
getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 
context=this;
app=(Myapp)getApplication();

setContentView(R.layout.userlist);

// The dialog is cancelable by the user, and mHandler also dismisses it for every message, whatever
// the outcome.
progressdialog=new ProgressDialog(context);
progressdialog.setMessage("载入中，请稍候");
progressdialog.setIndeterminate(true);
progressdialog.setCancelable(true);

TextView title=(TextView)findViewById(R.id.title);
title.setBackgroundResource(R.drawable.bg_nav);
title.setText("关注列表");

list=(ListView)findViewById(R.id.list);
list.setSelector(R.drawable.cell_press);
list.setOnItemClickListener(new OnItemClickListener(){

@Override
public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		long arg3) {
	
	// Tapping the row for the signed-in user (app.Id) does nothing.
	if(!Id.get(arg2).equals(app.Id)){
		// This overwrites app.Friend_Id, the same field this screen used as its query, with the
		// tapped user before Activity_Friend opens.
		app.Friend_Id=Id.get(arg2);
		app.Friend_Sex=Sex.get(arg2);
		app.Friend_Nickname=Nickname.get(arg2);
		app.Friend_AvatarImage=AvatarImage.get(arg2);
		app.Friend_Index=Index.get(arg2);
		startActivity(new Intent(Activity_FansList.this,Activity_Friend.class));
		if(app.Android_Version>5){
		overridePendingTransition(R.anim.fade, R.anim.hold);
		} 
	}
	
}});

// The user id is read only once, here, so later changes to app.Friend_Id do not reload this list.
String[] para={app.Friend_Id};
Jason.getRequest(routine(),para,mHandler);
progressdialog.show();

}  

/**
 * Routine 24 ListFollowers (this user's fans); Activity_FollowerList uses 23 ListFriends instead.
 */
protected byte routine(){
return Jason.LISTFOLLOWERS;
}

public boolean onKeyDown(final int keyCode,final KeyEvent event){
if(KeyEvent.KEYCODE_BACK==keyCode){

	// Finishes without starting another screen, so the activity below this one in the stack is
	// shown.
	this.finish();
 
}
return super.onKeyDown(keyCode,event);
}		

 	 
private Handler mHandler=new Handler(){public void handleMessage(Message msg){
// Dismissed first, so every reply code clears the spinner, including codes not handled below.
progressdialog.dismiss();
switch(msg.what){
// Code 1 carries a reply whose text is read from Jason.Jason_String.
case 1:
try{ 
	JSONObject jobj=new JSONObject(Jason.Jason_String);
	String status=jobj.getString("Status");
	System.out.println("status = "+status);	
	if(status.equals("OK")){
		JSONObject Pager = jobj.getJSONObject("Pager");
		// parseInt throws on non-numeric text, and the catch below then reports it as a network
		// failure.
		Total= Integer.parseInt(Pager.getString("Total"));
		Pages = Integer.parseInt(Pager.getString("Pages"));
		CurrentPage = Integer.parseInt(Pager.getString("CurrentPage"));		
			 
		// Each entry needs all five keys. A missing key throws partway through the loop, leaving
		// earlier rows appended while no adapter is set.
		JSONArray Data = (JSONArray) jobj.get("Data");
		for(int i=0;i<Data.length();i++){
				Id.add(Data.getJSONObject(i).getString("UserId"));
				Sex.add(Data.getJSONObject(i).getString("Sex"));
				Nickname.add(Data.getJSONObject(i).getString("Nickname"));
				AvatarImage.add(Data.getJSONObject(i).getString("AvatarImage"));
				Index.add(Data.getJSONObject(i).getString("Index"));
				}

		// The adapter is built from the lists themselves, in the argument order avatar, nickname,
		// sex, id, index.
		Adapter_UserSearchList ada=new Adapter_UserSearchList(context,AvatarImage,Nickname,Sex,Id,Index);			
		list.setAdapter(ada);
				
	}else{
		show(jobj.getString("ErrMsg"));
	}
}catch(Exception e){
		// Any JSON or number error gets the same failure message as reply code 2.
		e.printStackTrace();
		show("联网失败");
}
break;
// Code 2 shows the failure message; any other code only dismisses the dialog.
case 2:
	show("联网失败");
break;

}
}};

/**
 * Shows str in an alert with a single confirm button, and that button only closes the alert.
 */
public void show(String str){
	new AlertDialog.Builder(context)
	.setMessage(str)
	.setPositiveButton("确定",
	new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog,int whichButton) {
	
	}
	}).show();
}

}
