/*
 * Shows an event search screen: a text box whose clear button is visible only while the box holds
 * text, and a list whose rows each open Activity_Event. The back key goes to a fresh
 * Activity_EventList instead of returning to the previous screen. onCreate wires every widget, and
 * the text watcher and clear button work together through the shared edit and cancel fields.
 */
package com.lordenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity_EventSearchList extends Activity{

private Context context;
private Myapp app;
private ListView list;
 
private boolean isLeft=true;

EditText edit;
private ImageButton search;
private ImageButton cancel;

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
MyApplication.getInstance().addActivity(this);
// The window feature must be requested before setContentView below, which Android requires for
// requestFeature to take effect.
getWindow().requestFeature(Window.FEATURE_NO_TITLE);
getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  
context=this;
app=(Myapp)getApplication(); 

setContentView(R.layout.eventsearchlist);
 
 
TextView title=(TextView)findViewById(R.id.title);
title.setBackgroundResource(R.drawable.bg_nav);

RelativeLayout searchback=(RelativeLayout)findViewById(R.id.searchback);
searchback.setBackgroundResource(R.drawable.search_bg);

search=(ImageButton)findViewById(R.id.search);
search.setOnClickListener(new OnClickListener(){public void onClick(View arg0){
}});


edit=(EditText)findViewById(R.id.input);
edit.addTextChangedListener(new TextWatcher(){
@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {
}
@Override
public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {

}
@Override
public void afterTextChanged(Editable s) {

	// Reads the text from edit rather than from s; both hold the new text, so an empty box hides
	// the clear button and any other text shows it.
	String temp=edit.getText().toString();
	if(temp==null||temp.length()==0){
		cancel.setVisibility(View.INVISIBLE);
	}else{
		cancel.setVisibility(View.VISIBLE);	
	}
}});

// The watcher above is registered before cancel is looked up. This works because the watcher only
// touches cancel on a later text change.
cancel=(ImageButton)findViewById(R.id.cancel);
cancel.setVisibility(View.INVISIBLE);
cancel.setOnClickListener(new OnClickListener(){public void onClick(View arg0){
	// Clearing the text fires afterTextChanged with an empty string, and that call hides this
	// button again.
	edit.setText("");
}});  
 

list=(ListView) findViewById(R.id.list); 
list.setSelector(R.drawable.cell_press);  
list.setOnItemClickListener(new OnItemClickListener(){
@Override
public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	 
// Every row opens the same Activity_Event, because the row position and id are ignored.
startActivity(new Intent(Activity_EventSearchList.this,Activity_Event.class));
// The fade and hold transition is applied only when app.Android_Version is greater than 5;
// otherwise the default animation plays.
if(app.Android_Version>5){
overridePendingTransition(R.anim.fade, R.anim.hold);
}  
}});

}





public boolean onKeyDown(final int keyCode,final KeyEvent event){
if(KeyEvent.KEYCODE_BACK==keyCode){

// Back starts Activity_EventList and finishes this screen, then still passes the key on to super.
startActivity(new Intent(this, Activity_EventList.class));
if(app.Android_Version>5){
overridePendingTransition(R.anim.fade, R.anim.hold);
} 

this.finish();
}
return super.onKeyDown(keyCode,event);
}	






}
