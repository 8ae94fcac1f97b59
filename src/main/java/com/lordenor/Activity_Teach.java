/*
 * Shows one guide page chosen by app.Teach_index, taking its title text and image from the
 * matching Const.TRACH_ID row. It offers two ways on: a button that opens the login screen, and a
 * button that starts the Sina Weibo OAuth flow on a Timer thread. On pages 0, 3 and 5 a bottom
 * menu appears. Its slots either switch the page in place, by rewriting app.Teach_index and
 * app.Teach_Bottom_index, or open another screen and finish this one. Both indexes live on the
 * shared Myapp object, so the next onCreate reads them again, and the Back key uses the same page
 * test to choose between an exit dialog and finishing.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import weibo4android.Weibo;
import weibo4android.WeiboException;

public class Activity_Teach extends Activity
{
	/**
	 * Shared application object: this screen reads and writes Teach_index and Teach_Bottom_index,
	 * reads Android_Version, and caches the OAuth requestToken on it.
	 */
	private Myapp app;
	private ProgressDialog progressdialog;	
	/**
	 * Replaced on every Sina button tap, and the previous one is cancelled first.
	 */
	private Timer timer;
	private Context context;
	private ImageButton btn_jiayisignup;
	private ImageButton btn_sinasignup;
	TextView title;
	private ImageView img;
	/**
	 * Filled only on the menu pages; on other pages its slots stay null.
	 */
	private ImageView[] bottom_button = new ImageView[5];
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
		context=this; 
		// requestFeature has to run before setContentView further down, or the platform rejects
		// it.
		getWindow().requestFeature ( Window.FEATURE_NO_TITLE );
		getWindow().addFlags ( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );	
		app = (Myapp)getApplication();
		
		progressdialog  = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
        progressdialog.setIndeterminate(true);
        progressdialog.setCancelable(true);
        
		setContentView(R.layout.teach);  
		title = (TextView) findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.bg_nav);
		
		img = (ImageView) findViewById(R.id.img);
		
		btn_jiayisignup = (ImageButton)findViewById(R.id.btn_jiayisignup);
		btn_jiayisignup.setOnClickListener(new OnClickListener()  
		{   public void onClick(View v)   
		    { 
	    	 startActivity(new Intent(Activity_Teach.this, Activity_Login.class));
	    	 // The fade transition is applied only when app.Android_Version is above 5; otherwise
	    	 // the default animation runs.
	    	 if (    app.Android_Version > 5 ) 
	    	 { 
	    		 overridePendingTransition(R.anim.fade, R.anim.hold);
	    	 }   
	    	 finish();
            }  
		});	
		
		btn_sinasignup = (ImageButton)findViewById(R.id.btn_sinasignup);
		btn_sinasignup.setOnClickListener(new OnClickListener()  
		{   public void onClick(View v)   
		    { 
	    	 // Cancelling the old timer before making a new one keeps repeated taps from leaving
	    	 // earlier timer threads alive; a delay of 0 runs timerTask once, straight away, off
	    	 // the UI thread.
	    	 if(timer!=null) timer.cancel();
	    	 timer = new Timer();
	    	 timer.schedule(new timerTask(),0); 
	    	 progressdialog.show();
            }  
		});	
		
		// Teach_index selects the Const.TRACH_ID row: column 0 is the title text resource and
		// column 1 the image resource.
		title.setText(Const.TRACH_ID[app.Teach_index][0]);
		img.setBackgroundResource(Const.TRACH_ID[app.Teach_index][1]);
		
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
		
		if(app.Teach_index==0||app.Teach_index==3||app.Teach_index==5)
		{
			bottom.setBackgroundResource(R.drawable.bg_menu);
			for(int i=0;i<Const.BOTTOM_ID.length;i++)
			{	
				bottom_button[i] = (ImageView) this.findViewById(Const.BOTTOM_ID[i]);					
				// The slot whose number equals Teach_Bottom_index starts in its pressed drawable,
				// and the others in their normal one.
				if(i==app.Teach_Bottom_index)
				{
					bottom_button[i].setBackgroundResource(Const.BOTTOM_DRAWABLE_PRESSED[i]);
				}
				else
				{
					bottom_button[i].setBackgroundResource(Const.BOTTOM_DRAWABLE_NORMAL[i]);
				}
				// A final copy of the loop counter, so each listener knows which slot it belongs
				// to.
				final int j=i;
		    	bottom_button[i].setOnClickListener(new OnClickListener()
		    	{  public void onClick(View v)   
		           {   
		                switch (j)   
		                {     
			                case 0:  
			                	// Slots 0, 3 and 4 change the page without leaving this activity:
			                	// unhighlight the old slot, store the new indexes, highlight the
			                	// new slot, then reload the title and image from the new row.
			                	bottom_button[app.Teach_Bottom_index].setBackgroundResource(Const.BOTTOM_DRAWABLE_NORMAL[app.Teach_Bottom_index]);
			                	app.Teach_Bottom_index=0;
			                	app.Teach_index = 0;
			                	bottom_button[app.Teach_Bottom_index].setBackgroundResource(Const.BOTTOM_DRAWABLE_PRESSED[app.Teach_Bottom_index]);
			                	title.setText(Const.TRACH_ID[app.Teach_index][0]);
			            		img.setBackgroundResource(Const.TRACH_ID[app.Teach_index][1]);			                	
				        	     break;				        	     
				        	     
			                case 1:
				        	     // Slots 1 and 2 open another screen and finish this one, so Back
				        	     // from there does not return here.
				        	     Intent intent_Find = new Intent(Activity_Teach.this , Activity_Find.class );    
				        		 startActivity(intent_Find); 
				        		 if (    app.Android_Version > 5 ) 
				        		 { 
				        		 overridePendingTransition(R.anim.fade, R.anim.hold);
				        		 }
				        		 finish();
				        	     break;
				        	     
			                case 2:  
				        	     Intent intent_Plusone = new Intent(Activity_Teach.this , Activity_Plusone.class );    
				        		 startActivity(intent_Plusone); 
				        		 if (    app.Android_Version > 5 ) 
				        		 { 
				        		 overridePendingTransition(R.anim.fade, R.anim.hold);
				        		 }
				        		 finish();
				        	     break;
				        	     
			                case 3:  
			                	bottom_button[app.Teach_Bottom_index].setBackgroundResource(Const.BOTTOM_DRAWABLE_NORMAL[app.Teach_Bottom_index]);
			                	app.Teach_Bottom_index=3;
			                	app.Teach_index = 3;
			                	bottom_button[app.Teach_Bottom_index].setBackgroundResource(Const.BOTTOM_DRAWABLE_PRESSED[app.Teach_Bottom_index]);
			                	title.setText(Const.TRACH_ID[app.Teach_index][0]);
			            		img.setBackgroundResource(Const.TRACH_ID[app.Teach_index][1]);
				                break;
				                
				            case 4:  
				                bottom_button[app.Teach_Bottom_index].setBackgroundResource(Const.BOTTOM_DRAWABLE_NORMAL[app.Teach_Bottom_index]);
				                app.Teach_Bottom_index=4;
				                // Slot and page numbers differ here: tapping slot 4 sets
				                // Teach_Bottom_index to 4 but Teach_index to 5, so the title and
				                // image come from Const.TRACH_ID[5].
				                app.Teach_index = 5;
				                bottom_button[app.Teach_Bottom_index].setBackgroundResource(Const.BOTTOM_DRAWABLE_PRESSED[app.Teach_Bottom_index]);
				                title.setText(Const.TRACH_ID[app.Teach_index][0]);
			            		img.setBackgroundResource(Const.TRACH_ID[app.Teach_index][1]);
				            	 break;		                	
		                }    
		           } 
		    	});
			}
		}
		else
		{
			// INVISIBLE rather than GONE, so the bar keeps its space in the layout.
			bottom.setVisibility(View.INVISIBLE);
		}
    }		
	
	@Override 
	public boolean onKeyDown ( int keyCode, KeyEvent event )
	{ 			
		if ( KeyEvent. KEYCODE_BACK == keyCode ) 
		{
			// Same page test as onCreate: on menu pages Back asks before exiting the whole app
			// through MyApplication.
			if(app.Teach_index==0||app.Teach_index==3||app.Teach_index==5)
			{
				new AlertDialog.Builder(this).setTitle("退出程序").setMessage("确定要退出程序吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {							
								MyApplication.getInstance().exit();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {								
							}
						}).show();
				return true;
			}
			else
			{
				// Other pages close this screen, and the key still goes on to the superclass
				// below.
				finish();
			}
		}	
		// On the menu pages the dialog takes the key; other keys go on to the superclass.
		return super.onKeyDown ( keyCode, event );	
	} 
	/**
	 * Runs on the Timer's thread, so the network call inside getOAuthRequestToken does not block
	 * the UI.
	 */
	public class timerTask extends TimerTask
	{        
	    public void run()
	    { 
	    	 Weibo weibo = OAuthConstant.getInstance().getWeibo();	    
			   try 
			   {  		   
				    // The request token is fetched once and kept on app; later taps reuse it
				    // without a network call.
				    if(app.requestToken==null)
				    {
				    	app.requestToken = weibo.getOAuthRequestToken();
				    }
				    OAuthConstant.getInstance().setRequestToken(app.requestToken);
				    // The extra parameter is appended to the authentication URL, which goes to
				    // Activity_Web under the key "url".
				    String Url=app.requestToken.getAuthenticationURL()+"&from=xweibo";
				    Intent intent = new Intent(Activity_Teach.this,Activity_Web.class);	              
	            	Bundle b = new Bundle();
	            	b.putString("url",Url);
	            	intent.putExtras(b);
		   			startActivity(intent);
		   			if (    app.Android_Version > 5 ) 
		   			{ 
		   				overridePendingTransition(R.anim.fade, R.anim.hold);
		   			}			   			
		   			progressdialog.dismiss();
			   } 
			   catch (WeiboException e) 
			   {
				   e.printStackTrace();
				   // On failure the dialog is closed and a short toast is shown, both posted to
				   // the UI thread through runOnUiThread.
				   runOnUiThread(new Runnable() { public void run() {
					   progressdialog.dismiss();
					   Toast.makeText(context, "新浪微博绑定失败", Toast.LENGTH_SHORT).show();
				   }});
			   }	    	
	    }
	  }
}
