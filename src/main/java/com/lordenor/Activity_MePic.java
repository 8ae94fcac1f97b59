/*
 * Shows a two-column photo wall, loaded from the server one image at a time, and on the user's own
 * wall lets photos be added from the camera or gallery and deleted. Start-up asks for the photo
 * list; mHandler fills the parallel Id and Path lists from the reply and then downloads each Path
 * in turn, chaining later requests through ImgHandler. Each downloaded or uploaded bitmap passes
 * through photoBM into addPic, which places it in the shorter column and moves the add tile below
 * it. Adding uploads a 220-wide JPEG through a temporary file, and the reply inserts the new Id
 * and Path at Loadindex. Deleting sends the Id chosen by long press, and on success delPic
 * rebuilds the layout. The network layer reports results as a message's what, with the text or
 * bitmap read from Jason's static fields.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_MePic extends Activity{
	
	private Myapp app;

	private Context context;
	
	ScrollView scroll;
	
	RelativeLayout table;
	
	/**
	 * Next free top offset in pixels of the left (height1) and right (height2) column; both start
	 * at the 10 px top margin and grow by each tile's height plus a 10 px gap.
	 */
	int height1 = 10;
	int height2 = 10;
	
	ImageView add;
	
	/**
	 * Bitmaps of the placed tiles in placement order; delPic replays them to rebuild the layout.
	 */
	ArrayList<Bitmap> Pic_list = new ArrayList<Bitmap>();
	/**
	 * Number of placed tiles, and so the index the next tile gets; once it reaches 10 the add tile
	 * is no longer put back.
	 */
	int Pic_num = 0;
	
	private ProgressDialog progressdialog;
	
	/**
	 * Pic_list index of the tile last long-pressed, read when the delete item is chosen and again
	 * when the delete reply arrives.
	 */
	int del_index;
	
	/**
	 * Kept parallel: entries before Loadindex belong to placed tiles in tile order, the rest still
	 * wait to be downloaded.
	 */
	private ArrayList<String> Id = new ArrayList<String>();
	private ArrayList<String> Path = new ArrayList<String>();
	
	/**
	 * Position in Id and Path of the next image to download; while downloads run in order it also
	 * equals the number of placed tiles.
	 */
	private byte Loadindex = 0;
	
	/**
	 * True for the user's own wall. Activity_FriendPic returns false: the wall then lists
	 * app.Friend_Id's photos read-only, with no add tile and no delete.
	 */
	protected boolean isOwn() {
		return true;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	
		// Item ids come from two menus: 0 and 1 from the add tile, 2 from a photo tile's delete
		// menu. Request codes 2 (camera) and 1 (gallery) are what onActivityResult tells apart.
		final int index = item.getItemId();
	    if (index == 0){
	    	Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");		
			intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);	
			startActivityForResult(intent, 2);
	    }
	    else if (index == 1){
	    	Intent intent = new Intent();     
	    	intent.setType("image/*");       
	    	intent.setAction(Intent.ACTION_GET_CONTENT);    
	    	startActivityForResult(intent, 1);
	
	    }
	    else if (index == 2){
	    	 // Deletes by server Id; the tile goes only once mHandler_del sees an OK status.
	    	 String para[] = {Id.get(del_index)};
			  	
			 Jason.getRequest(Jason.USERDELETEPHOTO,para,mHandler_del); 
			 progressdialog.show();
	    }
	    // Every item is reported as handled here.
	    return true;
	}
	
	/**
	 * Set in onCreate to temp.jpg at the external storage root and overwritten by each upload.
	 */
	private File tempFile;
	 	/**
	 	 * Bitmap on its way to addPic: the photo being uploaded until its reply arrives, or
	 	 * briefly a downloaded image.
	 	 */
	 	Bitmap photoBM; 
	    protected String getAbsoluteImagePath(Uri uri) { 
	        String [] proj={MediaStore.Images.Media.DATA}; 
	        @SuppressWarnings("deprecation") 
	        Cursor cursor = managedQuery( uri, 
	                        proj,                 // Which columns to return 
	                        null,                 // WHERE clause; which rows to return (all rows) 
	                        null,                 // WHERE clause selection arguments (none) 
	                        null);                 // Order-by clause (default) 
	        // An exception here, such as the DATA column being absent, propagates to the catch in
	        // onActivityResult.
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
	        cursor.moveToFirst(); 
	 
	        return cursor.getString(column_index); 
	    } 
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // A cancelled pick or shot brings another result code and does nothing.
        if((resultCode == RESULT_OK)){
            // 如果是直接从相册获取    
            if(requestCode == 1){ 
                getContentResolver(); 
                    try     { 
                        Uri originalUri = data.getData();     // 获得图片的uri          
                        String currentImagePath = getAbsoluteImagePath(originalUri); 
                        // A failure while resolving the chosen file is swallowed and leaves photoBM
                        // as it was; a file that cannot be decoded leaves it null. If the last image
                        // was already placed, addPic has set it to null and nothing is uploaded. The
                        // file is decoded sampled down to about the tile's width, so a full-size
                        // photo fits in memory.
                        photoBM = scalePicture(currentImagePath, 220, 220); 
                    } 
                catch (Exception e) {} 
            } 
            
            // 如果是调用相机拍照时    
            else { 
                
                // No output file is put on the camera intent, so only the small bitmap in the
                // "data" extra comes back.
                photoBM = (Bitmap) data.getExtras().get("data"); 
                
                data.putExtra(MediaStore.EXTRA_OUTPUT, photoBM);  
            } 
              
            if (photoBM != null) 
            { 
                // Rescales to exactly 220 px wide, keeping the aspect ratio in integer pixels:
                // 640×480 becomes 220×165 (480*220/640). Multiplying before dividing keeps the
                // height from truncating to zero.
                photoBM = Bitmap.createScaledBitmap(photoBM, 220, photoBM.getHeight()*220/photoBM.getWidth(), true); 
                                                                        //保存到临时文件    
                try { 
                    // The JPEG goes to tempFile so the POST can send it as a file; a write failure
                    // is only logged and the upload is still sent.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile.getAbsolutePath())); 
                     
                    photoBM.compress(Bitmap.CompressFormat.JPEG, 100, bos); 
                    bos.close(); 
                } catch (FileNotFoundException e) { 
                    e.printStackTrace(); 
                } catch (IOException e) { 
                    e.printStackTrace(); 
                } 
               	
              	
              	// photoBM is not cleared here, because the upload reply (case 3) places it with
              	// addPic.
              	Jason.getRequest_Post(Jason.USERUPLOADPHOTO,null,mHandler,tempFile);
        		progressdialog.show();         
            } 
        } 
    } 
  
	 
	public static Bitmap scalePicture(String srcPath, int maxWidth, int maxHeight)  
	{  
	    Bitmap Result = null;  
	    try  
	    {  
	        // 只是解码图片边缘区域，并没有真正的加载图片  
	        BitmapFactory.Options opts = new BitmapFactory.Options();  
	        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
	        opts.inJustDecodeBounds = true;  
	        BitmapFactory.decodeFile(srcPath, opts);  
	  
	        int srcWidth = opts.outWidth;  
	        int srcHeight = opts.outHeight;  
	        int desWidth = 0;  
	        int desHeight = 0;  
	          
	        // srcWidth/maxWidth is integer division before widening, so a 1000 px wide file gives
	        // ratio 4.0, not 4.5.
	        double ratio = srcWidth/maxWidth;  
	        desWidth = maxWidth;  
	        desHeight =  (int) (srcHeight/ratio);       
	      
	        BitmapFactory.Options newOpts = new BitmapFactory.Options();  
	        // Sample size is the ratio plus one: 1000 px against 220 gives 5. A file narrower than
	        // maxWidth gives ratio 0 and sample size 1, a full decode.
	        newOpts.inSampleSize = (int)ratio + 1 ;  
	        newOpts.inJustDecodeBounds = false;  
	        newOpts.outWidth = desWidth;  
	        newOpts.outHeight = desHeight;  
	        Result = BitmapFactory.decodeFile(srcPath, newOpts);  
	      
	    } catch (Exception e)  
	    {  
	    }  
	    // Null if the file could not be decoded or any step threw.
	    return Result;  
	}  
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().addActivity(this);
		
		// 去除标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 系统全局变量
		app = ((Myapp) this.getApplication());			
		
		// 获取SDCard根目录
		this.context = this;
		tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		
		progressdialog = new ProgressDialog(context);
		progressdialog.setMessage("载入中，请稍候");
		progressdialog.setIndeterminate(true);
		// Cancelable, so the back key can dismiss the dialog while a request is still running.
		progressdialog.setCancelable(true);
		
		setContentView(R.layout.pic_me);
		
		// 设置背景
		RelativeLayout back = (RelativeLayout) findViewById(R.id.background);
		back.setBackgroundColor(Color.rgb(245, 245, 245));
		TextView head = (TextView)findViewById(R.id.title);
		head.setBackgroundResource(R.drawable.bg_nav);
		
		// 显示界面控件
		scroll = (ScrollView) findViewById(R.id.scroll);
		table = (RelativeLayout) findViewById(R.id.table);
		   	
   		Pic_list.clear();
		
		// One add tile is reused throughout; addPic and delPic detach it and re-add it after the
		// last photo.
		add = new ImageView(this);
		add.setBackgroundResource(R.drawable.addpic);
		//注册一个Context响应菜单
		add.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
		        public void onCreateContextMenu(ContextMenu menu, View v,
		                ContextMenuInfo menuInfo) {
		            // 第一个组别   第二个组内ID    第三个组内顺序号   第四个组内标题
		            menu.add(0, 0, 0, "手机拍照"); 
		            menu.add(0, 1, 1, "本地图片");
		        }
		           
		        
		    }
		    );
		
		// A plain tap opens the same context menu a long press would.
		add.setOnClickListener(new ImageView.OnClickListener() {			
			public void onClick(View v) {
				v.showContextMenu();
			}
		});
	
		// 220×220 at (10,10): the first slot of the left column, where the first photo will also
		// go.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(220,220);
		
		lp.leftMargin = 10;
	    lp.topMargin = 10;				
	    table.addView(add,lp);
	    // On someone else's wall the tile is hidden but stays in the layout, so addPic and delPic
	    // still move it.
	    if (!isOwn()) {
	    	head.setText("相册");
	    	add.setVisibility(View.GONE);
	    }
	    
	    Id.clear();Path.clear();
	    
	  	String para[] = {isOwn() ? app.Id : app.Friend_Id}; 	
	  	
    	// mHandler reads the list reply as what 1.
    	Jason.getRequest(Jason.LISTUSERPHOTOS,para,mHandler);
    	progressdialog.show();
    		
	}
	
	public void addPic(){
		
  		// Does nothing when photoBM is null, as after a failed decode or once the photo has been
  		// placed.
  		if(photoBM != null){
      		
      		table.removeView(add);
      		
      		final ImageView addimage = new ImageView(this);
      		
      		addimage.setBackgroundDrawable(new BitmapDrawable(photoBM));
      		
      		addimage.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
    		        public void onCreateContextMenu(ContextMenu menu, View v,
    		                ContextMenuInfo menuInfo) {
    		            // 第一个组别   第二个组内ID    第三个组内顺序号   第四个组内标题
    		            menu.add(0, 2, 2, "删除图片"); 
    		        }
    		    }
    		    );
    		
      		// Captured per tile so a long press reports this tile's index; delPic recreates every
      		// listener because indices shift after a removal.
      		final int picIndex = Pic_num;
      		
      		addimage.setOnLongClickListener(new ImageView.OnLongClickListener() {			
    			public boolean onLongClick(View v) {
    				del_index  = picIndex;
    				addimage.showContextMenu();
    				return true;
    			}
    		});
      		// Only the owner can long-press, so only the owner reaches the delete menu.
      		addimage.setLongClickable(isOwn());
      		
            RelativeLayout.LayoutParams lp;
            
        	lp = new RelativeLayout.LayoutParams(photoBM.getWidth(),photoBM.getHeight());
        	
        	// Shorter column wins, ties go left. From empty columns a 300 px tile goes left
        	// (height1 10 to 320), then a 200 px tile goes right (height2 10 to 220).
        	if(height1 <= height2){
        		lp.leftMargin = 10;
    		    lp.topMargin = height1;
    		    height1 += photoBM.getHeight() + 10;
    		     		
    		}
        	else{
        		// 250 puts the right column 20 px beyond a 220-wide left tile starting at 10.
        		lp.leftMargin = 250;
    		    lp.topMargin = height2;
    		    height2 += photoBM.getHeight() + 10;
    		}
		
        	table.addView(addimage,lp);
        		
        	Pic_num++;
        	
        	Pic_list.add(photoBM);
        	
        	// Cleared so the same bitmap is not placed twice; a caller that still needs its own
        	// bitmap restores it, as case 5 does.
        	photoBM = null;
        	
        	// The add tile returns only while fewer than 10 tiles exist, in the now shorter
        	// column; its height is not added, so the next photo takes its slot.
        	if(Pic_num < 10){
        		lp = new RelativeLayout.LayoutParams(220,220);	
    			
    			if(height1 <= height2){
    				lp.leftMargin = 10;
      		        lp.topMargin = height1;
    			}
    			else{
    				lp.leftMargin = 250;
      		        lp.topMargin = height2;
    			}
    			table.addView(add,lp);
        	}
        	      	
        	// Posted so the scroll runs after the new views are laid out and the content has its
        	// new height.
        	scroll.post(new Runnable(){ 
        		public void run() 
        		{ 
        		scroll.fullScroll(ScrollView.FOCUS_DOWN); 
        		} 
        		});  
      		
      		
        }
	}
	
	/**
	 * Removes one bitmap with its Id and Path and then rebuilds the whole layout from scratch, so
	 * columns repack and the indices stay dense. Loadindex steps back with them, so a download
	 * still to come keeps its picture.
	 */
	public void delPic(int index){
		
		// The index comes from del_index; all three lists shift down by one after it.
		Pic_list.remove(index);
		Id.remove(index);
		Path.remove(index);
		Loadindex--;
      		
      	// This removes the add tile too; it is re-added after the loop.
      	table.removeAllViews();
         
        height1 = 10; height2 = 10;
        Pic_num = 0;
        
        	
        // Replays addPic's placement for each remaining bitmap, with fresh listeners capturing the
        // new indices.
        while(Pic_num <  Pic_list.size()){
        	
        	final ImageView addimage = new ImageView(this);
      		
      		addimage.setBackgroundDrawable(new BitmapDrawable(Pic_list.get(Pic_num)));
      		
      		addimage.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
    		        public void onCreateContextMenu(ContextMenu menu, View v,
    		                ContextMenuInfo menuInfo) {
    		            // 第一个组别   第二个组内ID    第三个组内顺序号   第四个组内标题
    		            menu.add(0, 2, 2, "删除图片"); 
    		        }
    		    }
    		    );
    		
      		final int picIndex = Pic_num;
      		
      		addimage.setOnLongClickListener(new ImageView.OnLongClickListener() {			
    			public boolean onLongClick(View v) {
    				del_index  = picIndex;
    				addimage.showContextMenu();
    				return true;
    			}
    		});
      		
            RelativeLayout.LayoutParams lp;
            
        	lp = new RelativeLayout.LayoutParams(Pic_list.get(Pic_num).getWidth(),
        			Pic_list.get(Pic_num).getHeight());
        	
        	if(height1 <= height2){
        		lp.leftMargin = 10;
    		    lp.topMargin = height1;
    		    height1 += Pic_list.get(Pic_num).getHeight() + 10;    		     		
    		}
        	else{
        		lp.leftMargin = 250;
    		    lp.topMargin = height2;
    		    height2 += Pic_list.get(Pic_num).getHeight() + 10;
    		}
		
        	table.addView(addimage,lp);
        	
        	Pic_num++;
        	        	        	
        }
        
        // Same rule as in addPic: the add tile comes back only below 10 tiles.
        if(Pic_num < 10){
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(220,220);	
			
			if(height1 <= height2){
				lp.leftMargin = 10;
  		        lp.topMargin = height1;
			}
			else{
				lp.leftMargin = 250;
  		        lp.topMargin = height2;
			}
			table.addView(add,lp);
    	}
        
        
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity and is still passed on to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void show(String message) {
		// No dialog is built once the activity is finishing, since its window is going away.
		if (isFinishing()) return;
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							// The button only closes the dialog.
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
	
	
	
	/**
	 * Handles the delete reply: what 1 carries the server's JSON in Jason.Jason_String, 2 a
	 * network failure; the progress dialog is dismissed first.
	 */
	private Handler mHandler_del = new Handler() 		
    { 
		public void handleMessage(Message msg)
	    {
			progressdialog.dismiss();
			
    		switch(msg.what)
    		{
    				
    			case 1:    			
    				
    				try{
    					JSONObject jobj = new JSONObject(Jason.Jason_String);    	
        				// A reply that cannot be parsed or lacks Status is ignored and leaves the
        				// tile in place.
        				String status = jobj.getString("Status");
        		    	System.out.println("status = "+status);
        		    	
        		    	if(status.equals("OK")){
        		    		delPic(del_index);
            	        } 
        		    	else{  
        		    	    show(jobj.getString("ErrMsg"));
            	        }
    					
    				}
    				catch(Exception e){	    		
    				}
    				
    				break;
    				
    			case 2:
    				
    				show("联网失败");
    				break;
    				
    		}
    		
	    }
	};
	
	/**
	 * Sends the download of Path[Loadindex] once case 5's 500 ms delay runs out; the message
	 * itself carries nothing.
	 */
	private Handler ImgHandler = new Handler()
    {        	
        public void handleMessage(Message msg)
        {    
    		Jason.getRequest_Img(Path.get(Loadindex), mHandler);
		
        }
    };
	
	/**
	 * Receives the list reply (1), a downloaded image (5), a failed download (6), the upload reply
	 * (3) and network failures (2, 4); each message first dismisses the progress dialog.
	 */
	private Handler mHandler = new Handler() 		
    { 
		@SuppressWarnings("unused")
		public void handleMessage(Message msg)
	    {
			progressdialog.dismiss();
			
    		switch(msg.what)
    		{
    			case 1:
    		    	
    		    	try{
    		    		JSONObject jobj = new JSONObject(Jason.Jason_String);    	
        				String status = jobj.getString("Status");
        		    	System.out.println("status = "+status);
        		    	
        		    	if(status.equals("OK")){
        		    		// New entries are appended after any already in Id and Path.
        		    		JSONArray Data = (JSONArray) jobj.get("Data");
        		    		for(int i = 0;i < Data.length();i++){
        		    			
        		    			Id.add(Data.getJSONObject(i).getString("Id"));
        		    			Path.add(Data.getJSONObject(i).getString("Path"));
        		    		}
        		    		
        		    		
        		    		
        		    		if(Id.size() > 0){
        		    			Loadindex = 0;
        		    			// Downloads go strictly one at a time. A reply of 5 moves Loadindex
        		    			// forward, one of 6 drops the failed entry; either requests the next image.
        		    			Jason.getRequest_Img(Path.get(Loadindex), mHandler);
        		    			
        		    		}
        		    		else{
        		    			// An OK reply with no photos shows the empty-wall placeholder.
        		    			ImageView image = (ImageView) findViewById(R.id.none);    				
        			    		image.setVisibility(View.VISIBLE);
        		    		}
            	        } 
        		    	else{
        		    		 show(jobj.getString("ErrMsg"));
            	        }
    		    		
    		    	}
    		    	catch(Exception e){	    		
    		    		e.printStackTrace();
    		    		
    		    		// A reply that cannot be parsed shows the same placeholder as an empty
    		    		// wall.
    		    		ImageView image = (ImageView) findViewById(R.id.none);    				
    		    		image.setVisibility(View.VISIBLE);
    		    	}
    		    			
    			break;
    			
    			case 5:      				
    				
    				// Scaled to a 220 width, like uploaded photos, so both kinds share one layout. An
    				// upload's photo waiting in photoBM for its reply is kept aside meanwhile.
    				Bitmap upload = photoBM;
    				photoBM = Bitmap.createScaledBitmap(Jason.Jason_Bitmap, 220, 
    								Jason.Jason_Bitmap.getHeight()*220/Jason.Jason_Bitmap.getWidth(), true);
    				
    				addPic();    	    		
    				photoBM = upload;
    	    		
    	    		Loadindex++;
    	    		System.out.println("Id.size() = "+Id.size());
    	    		System.out.println("Loadindex = "+Loadindex);
    	   		
    	    		// The next download waits 500 ms through ImgHandler; after the last one
    	    		// nothing more is requested.
    	    		if(Loadindex < Id.size())
    		       		ImgHandler.sendMessageDelayed(ImgHandler.obtainMessage(1), 500);
    		        
    				
    				break;
    		        			
    			case 6:
    								
    				// A failed image download gets no tile, so its Id and Path are dropped to keep the
    				// later tiles at their positions in Id; the next one is tried right away, with no
    				// delay.
    				Id.remove(Loadindex);
    				Path.remove(Loadindex);
    				
    				// Removing shifts the next entry into Loadindex, so it is not incremented.
    				if(Loadindex < Id.size())
    	        		Jason.getRequest_Img(Path.get(Loadindex), mHandler);
    	                    	
                	break;	
    				
    			case 3:
    		    	
    		    	// The upload's reply carries the new photo's Id and Path; a refused upload adds
    		    	// no tile. The new tile follows the placed ones, so its Id and Path go in before
    		    	// the downloads still to come. The empty-wall placeholder goes with the first photo.
    		    	try{
    		    		JSONObject data = new JSONObject(Jason.Jason_String).getJSONObject("Data");
    		    		Id.add(Loadindex, data.getString("Id"));
    		    		Path.add(Loadindex++, data.getString("Path"));
    		    		addPic();
    		    		findViewById(R.id.none).setVisibility(View.GONE);
    		    	}
    		    	catch(Exception e){
    		    	}
    		    			
    			break;
    			
    			case 2:
    			// Both failure codes show the same network-failure dialog.
    			case 4:
    				
    				show("联网失败");
    				break;
    				
    		}
    		
	    }
	};


}
