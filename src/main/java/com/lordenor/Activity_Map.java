/*
 * Shows a full-screen web page whose address comes from the launching intent's "url" extra, and
 * keeps the screen on while it is open.
 */
package com.lordenor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

public class Activity_Map extends Activity {

	Myapp app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		app=(Myapp) getApplication();
		setContentView(R.layout.web);
		WebView wv=(WebView) findViewById(R.id.web);
		wv.getSettings().setSavePassword(false);
		wv.requestFocusFromTouch();
		
		Intent i = getIntent();
        if( i.equals( null ) )
            return;
        Bundle b = i.getExtras();
        if( b == null )
          return;
        // JavaScript and zoom are turned on only for a "url" extra; without one the WebView stays
        // blank with default settings.
        if( b.containsKey("url") ) {
        	wv.getSettings().setJavaScriptEnabled(true);
        	wv.getSettings().setSupportZoom(true);
        	wv.getSettings().setBuiltInZoomControls(true);
        	wv.loadUrl(b.getString("url"));
        }
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	  // Back finishes the activity, and the key is then still passed on to the default handling.
	  if (KeyEvent.KEYCODE_BACK == keyCode)
	  {
		  this.finish();
	  }
	  return super.onKeyDown(keyCode, event);
	}
}
