/*
 * Loads the URL passed in the "url" extra into a script-enabled WebView and watches each
 * navigation for an oauth_verifier parameter. The first one found goes through app.pin to
 * OAuthActivity, and this screen closes.
 */
package com.lordenor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the microblog sign-in page. When the page goes to the sign-in callback, its
 * oauth_verifier is kept in app.pin and OAuthActivity finishes the binding.
 */
public class Activity_Web extends Activity {

	private Myapp app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.web);
		app = (Myapp) getApplication();

		WebView wv = (WebView) findViewById(R.id.web);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL carrying the parameter counts, whatever its value; a wrong value is only
				// caught later in OAuthActivity.
				String pin = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (pin == null) {
					// False lets the WebView load ordinary pages itself.
					return false;
				}
				app.pin = pin;
				startActivity(new Intent(Activity_Web.this, OAuthActivity.class));
				finish();
				return true;
			}
		});
		Bundle extras = getIntent().getExtras();
		// Without the extra the view stays blank.
		if (extras != null && extras.containsKey("url")) {
			wv.loadUrl(extras.getString("url"));
		}
	}
}
