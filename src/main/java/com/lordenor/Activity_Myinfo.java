/*
 * Lets the user edit their profile: a sex choice from three image toggles, an email and a phone
 * number, plus an avatar taken with the camera or picked from storage. The done button sends the
 * three values through Jason.getRequest, and every reply comes back to mHandler, which reads the
 * shared Jason.Jason_String or Jason.Jason_Bitmap. On Status OK the handler copies the values into
 * the Myapp object. When a new avatar has been prepared, that success also starts a second post
 * that sends tempFile before the screen closes. Images come back through startActivityForResult;
 * onActivityResult rescales them to 180x180, writes them over tempFile and sets uploadImg so the
 * upload is chained.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class Activity_Myinfo extends Activity{

/**
 * Shown while a request runs and dismissed at the top of every handler message; being cancelable,
 * the user can hide it without stopping the request.
 */
private ProgressDialog progressdialog;
/**
 * Set only after a new avatar has been written to tempFile; it decides whether a successful
 * profile edit is followed by the avatar upload or closes the screen at once.
 */
private boolean uploadImg;
  /**
   * Filled only by the request-code-1 branch of onActivityResult.
   */
  Bitmap photoBM;  
  private Uri  mImageCaptureUri;
  ImageView img;
  RelativeLayout img_back;
  
   private TextView username;
   private EditText edit_mail;
   private ImageButton cancel_mail;
   private EditText edit_phone;
   private ImageButton cancel_phone;
   private ImageView sex_0;
   private ImageView sex_1;
   private ImageView sex_2;
   
   /**
    * Mirror the text of the mail and phone fields; they start empty, are refreshed in onCreate and
    * by the text watchers, and the done button sends them as they are.
    */
   private String Mail="";
   private String Phone="";
   /**
    * 0, 1 or 2, an index into Const.STRING_SEX; set from app.Sex in onCreate and by the three sex
    * toggles.
    */
   private int Sex_index;
   ImageButton done;

	/**
	 * The one image file for this screen, temp.jpg in external storage: camera output, crop output
	 * and the upload body all use it, so each new pick overwrites the last.
	 */
	private File tempFile;
	private Myapp app; 
	private Context  context;

	    /**
	     * Created with the activity on the main thread, so messages run there and may touch views
	     * and the Myapp fields; each case reads the reply Jason left in its static fields.
	     */
	    private Handler mHandler = new Handler() {
	    	
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// Dismissed for every message, even the image load that never showed it; case 1
	    		// shows it again when it chains the upload.
	    		progressdialog.dismiss();
	    		
	    		// Codes 1 and 3 carry JSON replies, 2 and 4 a network failure, 5 a downloaded
	    		// image; any other code only dismisses the dialog.
	    		switch (msg.what) {
	    		    case 1:
	    		    	try{
	    		    		
                         	JSONObject jobj=new JSONObject(Jason.Jason_String);
                        	String status=jobj.getString("Status");
                        	System.out.println("status = "+status);
                        	if( status.equals("OK")){
                             JSONObject data=jobj.getJSONObject("Data");
                             
                             // The Myapp copies change only after the server answers OK, so a
                             // failed edit leaves the stored profile as it was.
                             app.Sex=Const.STRING_SEX[Sex_index];
                             app.Email=Mail;
                             app.MobilePhoneNo=Phone;
                             
                             if(uploadImg)
                             {
                                // tempFile holds the 180x180 JPEG written in onActivityResult; no
                                // Toast and no finish() here, so the screen stays open for the
                                // upload's reply.
                                Jason.getRequest_Post(Jason.USERUPLOADAVATAR, null, mHandler,tempFile);
                     	        progressdialog.show();
                             }
                             else
                             {
                         	    Toast toast = Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT); 
                             	toast.setGravity(Gravity.BOTTOM, 0, 0);
                             	toast.show(); 
                         	    finish();
                             }
            			    
                        	}
                        	else
                        	{
                        		// Server errors show ErrMsg; a reply without Status or ErrMsg
                        		// throws and lands in the catch, which shows the network-failure
                        		// text.
                        		show(jobj.getString("ErrMsg"));
                        	}
	    		    	}catch(Exception e){show("联网失败");} 
	    		   break;
	    		    case 2:show("联网失败");break;
	    		    case 3:
	    		    	try{
	    		    		
                         	JSONObject jobj=new JSONObject(Jason.Jason_String);
                        	String status=jobj.getString("Status");
                        	System.out.println("status = "+status);
                        	if( status.equals("OK")){
                             // Only the AvatarImage field of Data is kept; a parse failure or a
                             // missing key shows the network-failure message and leaves the screen
                             // open.
                             JSONObject data=(JSONObject) jobj.get("Data");
                             app.AvatarImage=data.getString("AvatarImage");
                             
                             
                        	    Toast toast = Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT); 
                            	toast.setGravity(Gravity.BOTTOM, 0, 0);
                            	toast.show(); 
                        	    finish();
            				    
                        	}
                        	else
                        	{
                        		show(jobj.getString("ErrMsg"));
                        	}
	    		    	}catch(Exception e){show("联网失败");} 
	    		   break;
	    		    case 4:show("联网失败");break;
	    		    case 5:
	    		    	// Draws the avatar downloaded by getRequest_Img in onCreate over the large
	    		    	// background.
	    		    	img_back.setBackgroundResource(R.drawable.bg_user_large);
	    		    	img.setBackgroundDrawable(new BitmapDrawable(Jason.Jason_Bitmap));
	    		    	break;
	    		}	}};

		@Override
		public boolean onContextItemSelected(MenuItem item) {

			    // Ids 0 and 1 are the two entries added by the context-menu listener in onCreate;
			    // any other id does nothing but still reports the item as handled.
			    int index= item.getItemId(); 
			    if(index==0)
			    {
			    	// The camera writes the full-size shot straight into tempFile; its result,
			    	// code 2, starts the crop step.
			    	Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, 2);
			    }
			    else if(index==1)
			    {
			       // Asks any image picker for a 1:1, 100x100 crop; the result comes back under
			       // code 3, as a "data" bitmap or as a Uri.
			       Intent intent = new Intent();
	                intent.setType("image/*");
	                intent.setAction(Intent.ACTION_GET_CONTENT);  
	                intent.putExtra("crop", "true");
	                intent.putExtra("outputX", 100);  
	                intent.putExtra("outputY", 100);  
	                intent.putExtra("aspectX", 1);  
	                intent.putExtra("aspectY", 1);  
	                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile)); 
	                intent.putExtra("outputFormat", "JPEG");  
	                intent.putExtra("return-data", true);  
	                startActivityForResult(Intent.createChooser(intent, "选择图片"), 3);  
			    }
			    
			    return true;
		}

		/**
		 * Maps a MediaStore content Uri to a file path by querying its DATA column and reading the
		 * first row; getColumnIndexOrThrow throws for a Uri without that column, and both callers
		 * catch it.
		 */
		protected String getAbsoluteImagePath(Uri uri) {  
			String[] proj = { MediaStore.Images.Media.DATA };  
			Cursor cursor = managedQuery(uri, proj, null, null, null);  
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);      
			//将光标移至开头 ，这个很重要，不小心很容易引起越界 
			cursor.moveToFirst();   
			//最后根据索引值获取图片路径   
			String path = cursor.getString(column_index);  
			return path; } 
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A cancelled or failed activity returns here, leaving tempFile, the avatar view and
			// uploadImg unchanged.
			if (resultCode != RESULT_OK){ 
				return; }
			if(requestCode==1)
			{
			// Code 1 decodes the whole picture, without scaling, into photoBM; any failure, such
			// as a null Intent, is swallowed.
			ContentResolver resolver = getContentResolver();  
			//照片的原始资源地址   
				try { Uri originalUri = data.getData();   
				String path=getAbsoluteImagePath(originalUri);   
				BitmapFactory.Options opts = new BitmapFactory.Options();   
				photoBM= BitmapFactory.decodeFile(path,opts);
				 } catch (Exception e) { }        
				}
			else if(requestCode==2)
			{
				// Same path as tempFile, so the crop reads the camera shot and writes its 100x100
				// output back over it; the result arrives as code 4 in the final branch.
				File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(picture), "image/*");
				intent.putExtra("crop", "true");
				
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 100);
				intent.putExtra("outputY", 100);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
				intent.putExtra("outputFormat", "JPEG");
				
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 4);
				
				
			}
			// 裁剪图片结果
			else if(requestCode == 3)
			{ try {
				
				// The cropped bitmap is stretched to 180x180 and written over tempFile as JPEG
				// quality 100; that file is what request 5 uploads. A picker that returns no bitmap
				// in "data" gives the picture's Uri, and the picture is read from there.
				Bitmap picked = (Bitmap) data.getParcelableExtra("data");
				if (picked == null)
					picked = scalePicture(getAbsoluteImagePath(data.getData()), 180, 180);
				Bitmap photo = Bitmap.createScaledBitmap(picked, 180, 180, true);
				
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile.getAbsolutePath()));   
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.close();
				
				img_back.setBackgroundResource(R.drawable.bg_user_large);
		    	img.setBackgroundDrawable(new BitmapDrawable(photo));
				// Set last, so it turns true only once the file is written and the preview shown.
				uploadImg=true;
				} catch (Exception e) { }
			}
			
			else
			{
				try {
				// Reached for code 4, the camera crop, and for any other code; a result with no
				// extras changes nothing, and extras without a "data" bitmap throw inside
				// createScaledBitmap and end in the catch.
				Bundle extras = data.getExtras();
				
				if (extras != null)
				{
				
				Bitmap photo = Bitmap.createScaledBitmap((Bitmap) extras.getParcelable("data"), 180, 180, true);
				
				  BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile.getAbsolutePath()));  
				    photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				    bos.close();
				
				img_back.setBackgroundResource(R.drawable.bg_user_large);
		    	img.setBackgroundDrawable(new BitmapDrawable(photo));
				uploadImg=true;
				}
				} catch (Exception e) { } }
			}

		/**
		 * Decodes an image file at reduced size, judged from its width against maxWidth; returns
		 * null when decoding fails or throws.
		 */
		public static Bitmap scalePicture(String path, int maxWidth, int maxHeight) { 
			Bitmap bitmap = null; 
			try { //第一步 获取原始大小 
			BitmapFactory.Options opts = new BitmapFactory.Options(); 
			// This first pass reads only outWidth and outHeight, without decoding the full bitmap.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts); 
			int width = opts.outWidth; 
			int height = opts.outHeight; //算出缩放的尺寸，保持高宽比缩放  
			// Integer division: width 1000 over 480 gives ratio 2, so height 1500 becomes 750 and
			// inSampleSize becomes 3; a width below the target gives ratio 0, and the height
			// division then yields infinity, cast to Integer.MAX_VALUE.
			double ratio1 = width / maxWidth; 
			width = maxWidth; 
			height = (int) (height / ratio1); 
			//第二步再重新把图片读入内存，按采样比例缩小   
			BitmapFactory.Options newOpts = new BitmapFactory.Options(); 
			int scale = (int)(ratio1); 
			// Sample size is the width ratio plus one: for a 1000-wide file and maxWidth 180,
			// ratio 5 gives inSampleSize 6.
			newOpts.inSampleSize = scale + 1; 
			newOpts.inJustDecodeBounds = false; //重新指定缩放图片尺寸   
			newOpts.outWidth = width; 
			newOpts.outHeight = height; 
			bitmap = BitmapFactory.decodeFile(path, newOpts); 
			}catch (Exception e) { }  return bitmap; }

		

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
          super.onCreate(savedInstanceState);
          MyApplication.getInstance().addActivity(this);
          // requestFeature must run before setContentView below, or Android throws.
          this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);//去掉标题 
	      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮 
	      
	      
          // Kept for the dialogs built in show().
          context=this;
          setContentView(R.layout.myinfo);
          app = (Myapp)this.getApplication();
          
          uploadImg=false;
          progressdialog = new ProgressDialog(context);
          progressdialog.setMessage("载入中，请稍候");
          progressdialog.setIndeterminate(true);
          progressdialog.setCancelable(true);
          
        
          
          // Created before any listener can fire, since the context menu, onActivityResult and the
          // upload all read it.
          tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");          
          done=(ImageButton)findViewById(R.id.done); 
          done.setOnClickListener(new OnClickListener(){
   			@Override
   			public void onClick(View arg0) {
   				
   				 // Hides the keyboard from both fields before the request starts.
   				 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
   			        imm.hideSoftInputFromWindow(edit_mail.getWindowToken(), 0); //强制隐藏键盘 
   			        imm.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0); //强制隐藏键盘 

                      // Request 4 sends sex, mail and phone in this order; Mail and Phone start from
                      // the fields and are kept current by the text watchers.
                      String[] para={ Const.STRING_SEX[Sex_index] , Mail  ,  Phone};
                      // The drawable set by the text watchers only changes the look; this click
                      // sends whatever Mail and Phone hold, even when they are shorter than four
                      // characters.
                      Jason.getRequest(Jason.EDITUSER, para, mHandler); 
                      // Shown after the request is issued; the handler dismisses it on whichever
                      // message arrives.
                      progressdialog.show();
                   
                   
   			}});
              
          img_back=(RelativeLayout)findViewById(R.id.img_back);
          // The menu offers camera (id 0) and gallery (id 1); a plain tap on the avatar area opens
          // it through openContextMenu, so no long press is needed.
          img_back.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
         	 
              @Override
              public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) { 
                menu.add(0, 0, 0,"手机拍照");
                menu.add(0, 1, 1,"本地图片");
              }});

          img_back.setOnClickListener(new Button.OnClickListener(){
   			@Override
   			public void onClick(View view) {
   				openContextMenu(view);  
   				
                                        
   			}});

          img=(ImageView)findViewById(R.id.img);
          
          
          // Only an address starting with "http" is fetched, and the handler's image case draws
          // the result; an empty or other value keeps the layout's default.
          if(!(app.AvatarImage==null||app.AvatarImage.length()==0))
          if(app.AvatarImage.startsWith("http"))
          Jason.getRequest_Img(app.AvatarImage, mHandler);

          username=(TextView)findViewById(R.id.username);
          username.setText("昵称："+app.User_Name);
          
          edit_mail=(EditText)findViewById(R.id.edit_mail);
          edit_mail.setText(app.Email);
          // Read back before the watcher is attached, so Mail matches the field although setText
          // fired no watcher; a null app.Email ends up here as an empty string.
          Mail=edit_mail.getText().toString();
          // The field starts unfocusable so it takes no focus when the screen opens; a tap makes
          // it focusable in touch mode.
          edit_mail.setFocusable(false);
          edit_mail.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) { 
				edit_mail.setFocusableInTouchMode(true);
				
			}});
          edit_mail.addTextChangedListener(new TextWatcher()
          {
   		       @Override
   		       public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3){ 
   		    	  
   		    	  
   		       }
   		       @Override
   		       public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   		    	   
   		    	   
                      
   		       }    
   		       @Override
   		       public void afterTextChanged(Editable s) {
   		    	Mail=edit_mail.getText().toString();
   		    	if(Mail==null||Mail.length()==0)
   		    		cancel_mail.setVisibility(View.INVISIBLE);
   				else
   				    cancel_mail.setVisibility(View.VISIBLE);
   		    	if(Mail==null||Mail.length()<4)
   		    		done.setBackgroundResource(R.drawable.done_disable); 
   		    	else if(Phone==null||Phone.length()<4)
   		    		done.setBackgroundResource(R.drawable.done_disable);
   		    	else
   		    	  	done.setBackgroundResource(R.drawable.done);
   		    	
   		       }});
           cancel_mail =  (ImageButton)findViewById(R.id.cancel_mail);
           // The initial setText ran before the watcher existed, so the clear button's first
           // visibility is set here from app.Email.
           if(app.Email==null||app.Email.length()==0)
        	   cancel_mail.setVisibility(View.INVISIBLE);
           cancel_mail.setOnClickListener(new OnClickListener(){
   			@Override
   			public void onClick(View v) {
   				// Clearing goes through the watcher, which hides this button and greys the done
   				// drawable.
   				edit_mail.setText("");		
   			}});
          
           edit_phone=(EditText)findViewById(R.id.edit_phone);
           edit_phone.setText(app.MobilePhoneNo);
           Phone=edit_phone.getText().toString();
           edit_phone.setFocusable(false);
           edit_phone.setOnClickListener(new OnClickListener(){

 			@Override
 			public void onClick(View arg0) { 
 				edit_phone.setFocusableInTouchMode(true);
 				
 			}});           
           edit_phone.addTextChangedListener(new TextWatcher()
           {
    		       @Override
    		       public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3){   
    		       }
    		       @Override
    		       public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
    		    	   
    		       }    
    		       @Override
    		       public void afterTextChanged(Editable s) {
    		    	// Mirrors the mail watcher with the checks swapped; the result is the same
    		    	// both-at-least-four rule.
    		    	Phone=edit_phone.getText().toString(); 
    		    	if(Phone==null||Phone.length()==0)
    		    		cancel_phone.setVisibility(View.INVISIBLE);
    				else
    				    cancel_phone.setVisibility(View.VISIBLE);
    		    	if(Phone==null||Phone.length()<4)
    		    		done.setBackgroundResource(R.drawable.done_disable); 
    		    	else if(Mail==null||Mail.length()<4 )
    		    		done.setBackgroundResource(R.drawable.done_disable);
    		    	else
    		    	  	done.setBackgroundResource(R.drawable.done); 
    		    	
    		       }});
            cancel_phone =  (ImageButton)findViewById(R.id.cancel_phone);
            if(app.MobilePhoneNo==null||app.MobilePhoneNo.length()==0)
         	   cancel_phone.setVisibility(View.INVISIBLE);
            cancel_phone.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				edit_phone.setText("");			
    			}});
           
            sex_0=(ImageView)findViewById(R.id.sex_0);
            sex_0.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				// Each toggle stores its index and shows only its own button pressed; nothing
    				// is sent until done is tapped.
    				Sex_index=0;
    				sex_0.setBackgroundResource(R.drawable.btn_sexual_press_01);
                	sex_1.setBackgroundResource(R.drawable.btn_sexual_normal_02);
                	sex_2.setBackgroundResource(R.drawable.btn_sexual_normal_03);
    				
    			}});
            sex_1=(ImageView)findViewById(R.id.sex_1);
            sex_1.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				Sex_index=1;
    				sex_0.setBackgroundResource(R.drawable.btn_sexual_normal_01);
                	sex_1.setBackgroundResource(R.drawable.btn_sexual_press_02);
                	sex_2.setBackgroundResource(R.drawable.btn_sexual_normal_03);
    				
    			}});
            sex_2=(ImageView)findViewById(R.id.sex_2);
            sex_2.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				Sex_index=2;
    				sex_0.setBackgroundResource(R.drawable.btn_sexual_normal_01);
                	sex_1.setBackgroundResource(R.drawable.btn_sexual_normal_02);
                	sex_2.setBackgroundResource(R.drawable.btn_sexual_press_03);
    				
    			}});
            // Any app.Sex other than the first two entries of Const.STRING_SEX selects index 2.
            if(app.Sex.equals(Const.STRING_SEX[0]))
            {
               Sex_index=0;
               sex_0.setBackgroundResource(R.drawable.btn_sexual_press_01);
               sex_1.setBackgroundResource(R.drawable.btn_sexual_normal_02);
               sex_2.setBackgroundResource(R.drawable.btn_sexual_normal_03);
            	
            }
            else if(app.Sex.equals(Const.STRING_SEX[1]))
            {
            	 Sex_index=1;
            	 sex_0.setBackgroundResource(R.drawable.btn_sexual_normal_01);
                 sex_1.setBackgroundResource(R.drawable.btn_sexual_press_02);
                 sex_2.setBackgroundResource(R.drawable.btn_sexual_normal_03);
            	 
            }
            else
            {
            	Sex_index=2;
            	sex_0.setBackgroundResource(R.drawable.btn_sexual_normal_01);
                sex_1.setBackgroundResource(R.drawable.btn_sexual_normal_02);
                sex_2.setBackgroundResource(R.drawable.btn_sexual_press_03);
            }

     
   }
   
   
   /**
    * The same dialog as show(), but built on this and without the isFinishing check; the OK button
    * only closes it.
    */
   public void showError(String message){
	   
	   	 new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定" , new  DialogInterface.OnClickListener(){
		 @Override
		 public void onClick(DialogInterface dialog, int whichButton) { 
			 
			
		 }})
		 .show();
		 
	}
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
           // Finishes on back, then still passes the key to the default handling.
           if (KeyEvent.KEYCODE_BACK == keyCode){
                   finish();
           }
           return super.onKeyDown(keyCode, event); 
}

   public void show(String message){
	   // A reply that arrives after the screen has started finishing opens no dialog.
	   if (isFinishing()) return;
     	 new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定" , new  DialogInterface.OnClickListener(){
    	 @Override
    	 public void onClick(DialogInterface dialog, int whichButton) { 
    		 
    		
    	 }})
    	 .show();
    	 
    }

}
