/*
 * Fetches images by URL without blocking the caller. loadDrawable answers from an in-memory map of
 * soft references. On a miss it returns null and queues loadImgFromUrl on a pool of five threads,
 * which caches the result and posts callback.imageLoaded to the Handler's thread. loadImgFromUrl
 * reads an existing file named after the URL under /sdcard/plusone when storage is mounted,
 * otherwise reads the URL directly, and scales the bitmap to the requested size.
 */
package com.lordenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	public Map<String, SoftReference<Drawable>> imgCache;

	private ExecutorService executorService;
	
	private Handler handler;
	
	

	public AsyncImageLoader() {
		// The five pool threads write the cache while the UI thread reads it, so it is synchronized.
		imgCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

		executorService = Executors.newFixedThreadPool(5);

		// Handler() binds to the Looper of the constructing thread, so the loader must be built on
		// a thread that has one, and every callback then runs there.
		handler = new Handler();
		
	}
	
	// 请求一个图片地址
	public Drawable loadDrawable(final String imgUrl, final ImageCallback callback) {
		// 看缓存中是否存在
		if (imgCache.containsKey(imgUrl)) {
			// 得到缓存
			SoftReference<Drawable> softReference = imgCache.get(imgUrl);
			
			// 看是否被系统删除
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		// 添加任务到任务池，等待下载
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					//创建连接，获取图片信息
					final Drawable drawable = loadImgFromUrl(imgUrl);
					// 放到缓存中
					imgCache.put(imgUrl, new SoftReference<Drawable>(drawable));
					
					//处理返回
					handler.post(new Runnable() {
						@Override
						public void run() {
							//回调callback.imageLoaded()方法
							callback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					// A failed load caches nothing and never calls the callback.
					e.printStackTrace();
				}
				
			}
		});
		// Null means the image is still loading and will arrive through the callback. A URL whose
		// soft reference was cleared also reaches this point and is downloaded again.
		return null;
	}

	public void Clear(){
		this.imgCache.clear();
	}
	
	public Drawable loadImgFromUrl(String imageUrl, int w, int h) {
		Drawable drawable = null;
		// Null, empty or non-http URLs yield null. Through loadDrawable, that caches a reference
		// to null and calls back with null.
		if(imageUrl != null && imageUrl.length() != 0 && imageUrl.startsWith("http")) {
			Bitmap img = null;
			File file = null;
			System.out.println("imageUrl = " + imageUrl);
			int index = imageUrl.lastIndexOf("/");
			String name = imageUrl.substring(index + 1, imageUrl.length());
			boolean nonSD = false;
			if(imageUrl.indexOf("sinaimg") != -1) {
				String temp = imageUrl.substring(0, index - 1);
				name += "_" + temp.substring(temp.lastIndexOf("/") + 1, temp.length());
			}
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File f = new File("/sdcard/plusone");
				if(!f.exists()) {//判断文件目录是否存在
					f.mkdirs();
				}
				if (!f.isDirectory()) {
					f.mkdirs();
				}
				file = new File("/sdcard/plusone/"+name);
			} else {
				nonSD = true;
			} 
			if(!nonSD && file.exists()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
				} catch (FileNotFoundException e) {}
				img = BitmapFactory.decodeStream(fis);
				if (fis != null)
					try {
						fis.close();
					} catch (IOException e) {e.printStackTrace();}
	            // Scaled to exactly w by h, so the aspect ratio is not kept.
	            img = Bitmap.createScaledBitmap(img, w, h, true);
	            drawable = new BitmapDrawable(img);
			} else {
				InputStream is = null;
				try {
					URL url = new URL(imageUrl);
					is = url.openStream();
				} catch(Exception e) {}
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {e.printStackTrace();}
				drawable = new BitmapDrawable(bitmap);
			}
		}
		return drawable;
	}
	
	public Drawable loadImgFromUrl(String imageUrl) throws Exception {
		// Default size is 105 wide by 142 high.
		return loadImgFromUrl(imageUrl, 105, 142);
	}

	//外部接口
	public interface ImageCallback {
		void imageLoaded(Drawable drawable);
	}
}
