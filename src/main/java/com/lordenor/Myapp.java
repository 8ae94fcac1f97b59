/*
 * Keeps app-wide mutable state in one Application object (login and account details, city and
 * location strings, list-screen data, event and profile fields) and offers helpers used across
 * screens. The image loaders first look for a cached copy in /sdcard/plusone, named after the URL,
 * and otherwise download, decode and scale the picture, then store it through saveImg. MD5 turns
 * text into a lowercase hex digest. getLatLng and getCounters each make an HTTP GET, read a JSON
 * reply, retry once on any failure and return either a comma-joined pair or "N/A".
 */
package com.lordenor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONObject;

import weibo4android.http.RequestToken;

/**
 * Every field is public and has no accessor, so any code that gets this object can read or replace
 * the shared state directly.
 */
public class Myapp extends Application {

	public boolean isLogin, isShareSina;
	public String User_Name, User_Password, SinaUser_Token,
			SinaUser_TokenSecret, DeviceToken;
	public RequestToken requestToken;
	public int ScreenWidth, ScreenHeight, Android_Version;
	/**
	 * Eight slots in each array, all null until other code fills them.
	 */
	public Bitmap[] bitmap_yellow = new Bitmap[8];
	public Bitmap[] bitmap_blue = new Bitmap[8];
	public byte Event_Type;
	/**
	 * Starts at 5000; nothing here checks its range.
	 */
	public int Plusone_Distance = 5000;
	public byte Plusone_Content_Type;
	public String Plusone_Content_Name, Plusone_Content_Lat,
			Plusone_Content_Lng, Plusone_Content_Id, Plusone_Content_Place,
			Plusone_Content_Mapabc_Type;
	public int Plusone_Content_Img;

	// 首页变量
	public String CityId = "1", PrizeId, CategoryId, Latitude = "N/A",
			Longitude = "N/A";

	public int Cityindex;
	public int Teach_index, Teach_Bottom_index;
	// 短信息变量
	public ArrayList<String> List_Message_Img_SMS = new ArrayList<String>(),
			List_Message_Name_SMS = new ArrayList<String>(),
			List_Message_isNew_SMS = new ArrayList<String>(),
			List_Message_Time_SMS = new ArrayList<String>(),
			List_Message_Message_SMS = new ArrayList<String>();
	// 系统消息变量
	public ArrayList<String> List_Message_Img_NOTICE = new ArrayList<String>(),
			List_Message_Name_NOTICE = new ArrayList<String>(),
			List_Message_isNew_NOTICE = new ArrayList<String>(),
			List_Message_Time_NOTICE = new ArrayList<String>(),
			List_Message_Message_NOTICE = new ArrayList<String>();

	/**
	 * Five sample entries: the four String_MESSAGE arrays line up by index, so entry 2 pairs isNew
	 * "1" with the third message text.
	 */
	public String[] String_MESSAGE_Name = { "陈思远", "陈思远", "陈思远", "陈思远", "陈思远" };
	public String[] String_MESSAGE_isNew = { "0", "0", "1", "0", "1" };
	public String[] String_MESSAGE_Time = { "今天 12:35", "今天 12:35", "今天 12:35",
			"今天 12:35", "今天 12:35" };
	public String[] String_MESSAGE_Message = {
			"一、API中关于九宫缩放scale9Grid的介绍1、当定义flash.display. ... Palm的开发团队很自信，认为比刚发布google的Android更好，ALP 3.0会不会比Android发展的更 ...",
			"一、API中关于九宫缩放scale9Grid的介绍1、当定义flash.display. ... Palm的开发团队很自信",
			"一、API中关于九宫缩放scale9Grid的介绍1", "一、API中关于九宫缩放scale9Grid的介绍1、当定义",
			"一、API中关于九宫缩放scale9Grid的介绍1、当定义flash.displ" };

	// 聊天消息变量
	public ArrayList<String> List_SMS_Img = new ArrayList<String>(),
			List_SMS_isFromMe = new ArrayList<String>(),
			List_SMS_Time = new ArrayList<String>(),
			List_SMS_Message = new ArrayList<String>();

	/**
	 * Five rows of three strings each: a "0" or "1" flag, a time label and the message text.
	 */
	public String[][] String_SMS_CONTENT = {
			{
					"0",
					"今天 12:35",
					"一、API中关于九宫缩放scale9Grid的介绍1、当定义flash.display. ... Palm的开发团队很自信，认为比刚发布google的Android更好，ALP 3.0会不会比Android发展的更 ..." },
			{
					"0",
					"今天 12:35",
					"一、API中关于九宫缩放scale9Grid的介绍1、当定义flash.display. ... Palm的开发团队很自信" },
			{ "1", "今天 12:35", "关于" }, { "0", "今天 12:35", "一" },
			{
					"1",
					"今天 12:35",
					"九宫缩放九宫缩放九宫缩放九宫缩放九宫缩放九宫缩放九宫缩放九宫缩放九宫缩放九宫缩放" } };

	// 首页版本变量
	public ArrayList<String> List_Sign_Id_Latest = new ArrayList<String>(),
			List_Sign_Img_Latest = new ArrayList<String>(),
			List_Sign_Sex_Latest = new ArrayList<String>(),
			List_Sign_Num_Latest = new ArrayList<String>(),
			List_Sign_Id_Today = new ArrayList<String>(),
			List_Sign_Img_Today = new ArrayList<String>(),
			List_Sign_Sex_Today = new ArrayList<String>(),
			List_Sign_Num_Today = new ArrayList<String>(),
			List_Sign_Id_Yesterday = new ArrayList<String>(),
			List_Sign_Img_Yesterday = new ArrayList<String>(),
			List_Sign_Sex_Yesterday = new ArrayList<String>(),
			List_Sign_Num_Yesterday = new ArrayList<String>(),
			List_Sign_Id = new ArrayList<String>(),
			List_Sign_Img = new ArrayList<String>(),
			List_Sign_Sex = new ArrayList<String>(),
			List_Sign_Num = new ArrayList<String>(),
			List_Sign_Distance = new ArrayList<String>();
	/**
	 * Sixteen rows of three strings each; every row ends with "0.5KM".
	 */
	public String[][] String_Sign_CONTENT = { { "0", "77", "0.5KM" },
			{ "0", "88", "0.5KM" }, { "1", "99", "0.5KM" },
			{ "0", "1", "0.5KM" }, { "1", "2", "0.5KM" }, { "1", "2", "0.5KM" },
			{ "1", "2", "0.5KM" }, { "1", "2", "0.5KM" }, { "1", "2", "0.5KM" },
			{ "1", "2", "0.5KM" }, { "1", "2", "0.5KM" }, { "1", "2", "0.5KM" },
			{ "1", "2", "0.5KM" }, { "1", "2", "0.5KM" }, { "1", "2", "0.5KM" },
			{ "1", "2", "0.5KM" } };
	public ArrayList<String> List_Want_Id = new ArrayList<String>(),
			List_Want_Img = new ArrayList<String>(),
			List_Want_Sex = new ArrayList<String>(),
			List_Want_Num = new ArrayList<String>();
	public ArrayList<String> List_Dynamic_Img_Today = new ArrayList<String>(),
			List_Dynamic_Id_Today = new ArrayList<String>(),
			List_Dynamic_Name_Today = new ArrayList<String>(),
			List_Dynamic_Place_Today = new ArrayList<String>(),
			List_Dynamic_Message_Today = new ArrayList<String>(),
			List_Dynamic_Time_Today = new ArrayList<String>(),
			List_Dynamic_Img_Yesterday = new ArrayList<String>(),
			List_Dynamic_Name_Yesterday = new ArrayList<String>(),
			List_Dynamic_Place_Yesterday = new ArrayList<String>(),
			List_Dynamic_Message_Yesterday = new ArrayList<String>(),
			List_Dynamic_Time_Yesterday = new ArrayList<String>(),
			List_Dynamic_Img_Earlier = new ArrayList<String>(),
			List_Dynamic_Name_Earlier = new ArrayList<String>(),
			List_Dynamic_Place_Earlier = new ArrayList<String>(),
			List_Dynamic_Message_Earlier = new ArrayList<String>(),
			List_Dynamic_Time_Earlier = new ArrayList<String>();

	public ArrayList<String> List_Plusone_Img_Event = new ArrayList<String>(),
			List_Plusone_Id_Event = new ArrayList<String>(),
			List_Plusone_Title_Event = new ArrayList<String>(),
			List_Plusone_Location_Event = new ArrayList<String>(),
			List_Plusone_Lat_Event = new ArrayList<String>(),
			List_Plusone_Lng_Event = new ArrayList<String>(),
			List_Plusone_Radius_Event = new ArrayList<String>();
	public ArrayList<String> List_Plusone_Img_Place = new ArrayList<String>(),
			List_Plusone_Id_Place = new ArrayList<String>(),
			List_Plusone_Title_Place = new ArrayList<String>(),
			List_Plusone_Location_Place = new ArrayList<String>(),
			List_Plusone_Lat_Place = new ArrayList<String>(),
			List_Plusone_Lng_Place = new ArrayList<String>(),
			List_Plusone_Radius_Place = new ArrayList<String>();
	/**
	 * Both start as "0", the same text form that getCounters builds its pair from.
	 */
	public String Dynamic_Count = "0", News_Count = "0";

	// 我的加壹变量
	public String Email, MobilePhoneNo, Sex, Id, Signs, pin, Sign, AvatarImage,
			Followers, Follows;

	// 他人资料变量
	public String Friend_Nickname, Friend_Signs, Friend_Sex,
			Friend_Index, Friend_Followers, Friend_Follows, Friend_Id, Friend_Sign,
			Friend_AvatarImage, Friend_CityId;

	// 创建/查看活动变量
	public String String_EventEnd, String_EventStart, String_EventTitle,
			String_EventTime, String_EventPlace, String_EventLocation,
			String_EventPrice, String_EventImg, String_EventDetail,
			String_EventName, String_EventAdd, String_EventId,
			String_EventLng, String_EventLat;

	/**
	 * Copies the first length items into a new list. If length is larger than the array, the index
	 * exception is swallowed and the list keeps what was added before it: an array of 5 with
	 * length 8 gives 5 items. A zero or negative length gives an empty list.
	 */
	public ArrayList<String> getData(String[] string_list, int length) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			for (int i = 0; i < length; i++) {
				list.add(string_list[i]);
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing Activity_Plusone forward and closes the
	 * activities above it in its task; if none is running, a new one is started.
	 */
	public void kill(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, Activity_Plusone.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Hashes the bytes of val in the default charset and returns 32 lowercase hex characters, or
	 * null if the digest cannot be computed.
	 */
	public String MD5(String val) {
		byte[] source = val.getBytes();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			StringBuffer buf = new StringBuffer();
			byte[] digest = md.digest();
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned before formatting: byte -1 becomes 255
				// and prints "ff", byte 10 prints "0a".
				buf.append(String.format("%02x", b & 0xff));
			}

			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Scans Const.PLACE_TYPE row by row for a keyword that occurs anywhere in str. The first row
	 * that matches picks the image from PLACE_IMG_ID at the same index, so row order decides ties.
	 * With no match, entry 12 is used.
	 */
	public int getPlaceImgId(String str) {
		int id = 0;
		for (int i = 0; i < Const.PLACE_TYPE.length; i++) {
			for (int j = 0; j < Const.PLACE_TYPE[i].length; j++) {
				if (str.indexOf(Const.PLACE_TYPE[i][j]) >= 0) {
					id = Const.PLACE_IMG_ID[i];
					return id;
				}
			}
		}
		return Const.PLACE_IMG_ID[12];
	}

	/**
	 * Returns a drawable scaled to exactly w by h, so the aspect ratio is not kept. It reads from
	 * the cache when the file exists; otherwise it downloads, scales, caches the scaled copy and
	 * returns it. The cached copy is scaled to w by h again on later reads.
	 */
	public Drawable loadImgFromUrl(String imageUrl, int w, int h) {
		System.out.println("imageUrl = " + imageUrl);
		int x = imageUrl.lastIndexOf("/");
		String name = imageUrl.substring(x + 1, imageUrl.length());

		// For URLs that contain this marker, text from just before the last slash is added as a
		// suffix, so the cache name depends on more than the final segment.
		if (imageUrl.indexOf("sinaimg") != -1) {
			String temp = imageUrl.substring(0, x - 1);
			name += "_" + temp.substring(temp.lastIndexOf("/") + 1, temp.length());
		}
		File file = null;
		boolean isFailed = false;
		Drawable image = null;
		// saveImg writes into this folder without creating it, so the folder must exist before the
		// download branch saves.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File dir = new File("/sdcard/plusone");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			file = new File("/sdcard/plusone/" + name);
		} else {
			// With no mounted storage there is no file to check, and every call downloads.
			isFailed = true;
		}
		if (isFailed || !file.exists()) {
			InputStream in = null;
			try {
				in = new URL(imageUrl).openStream();
			} catch (Exception e) {
			}
			Bitmap oldbitmap = BitmapFactory.decodeStream(in);
			// No image when the address could not be opened or gave no picture
			if (oldbitmap == null) {
				return null;
			}
			Bitmap bitmap = Bitmap.createScaledBitmap(oldbitmap, w, h, true);
			if (in != null) {
				try {
					// The stream is closed only after decodeStream has read it all.
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			saveImg(name, bitmap);
			image = new BitmapDrawable(bitmap);
		} else {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
			} catch (FileNotFoundException e) {
			}
			Bitmap oldbitmap = BitmapFactory.decodeStream(in);
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Bitmap bitmap = Bitmap.createScaledBitmap(oldbitmap, w, h, true);
			image = new BitmapDrawable(bitmap);
		}
		return image;
	}

	/**
	 * Same cache-or-download path as the drawable version, but it keeps the aspect ratio by fixing
	 * the width at w and deriving the height.
	 */
	public Bitmap loadImgFromUrl(String imageUrl, int w) {
		System.out.println("imageUrl = " + imageUrl);
		int x = imageUrl.lastIndexOf("/");
		String name = imageUrl.substring(x + 1, imageUrl.length());
		if (imageUrl.indexOf("sinaimg") != -1) {
			String temp = imageUrl.substring(0, x - 1);
			name += "_" + temp.substring(temp.lastIndexOf("/") + 1, temp.length());
		}
		File file = null;
		boolean isFailed = false;
		Bitmap image = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File dir = new File("/sdcard/plusone");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			file = new File("/sdcard/plusone/" + name);
		} else {
			isFailed = true;
		}
		if (isFailed || !file.exists()) {
			InputStream in = null;
			try {
				in = new URL(imageUrl).openStream();
			} catch (Exception e) {
			}
			Bitmap oldbitmap = BitmapFactory.decodeStream(in);
			if (oldbitmap == null) {
				return null;
			}
			// Integer math on the height: a 400 by 300 source with w = 200 gives 300 * 200 / 400 =
			// 150. Multiplying before dividing keeps the precision.
			Bitmap bitmap = Bitmap.createScaledBitmap(oldbitmap, w, oldbitmap.getHeight() * w / oldbitmap.getWidth(), true);
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			saveImg(name, bitmap);
			image = bitmap;
		} else {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
			} catch (FileNotFoundException e) {
			}
			Bitmap oldbitmap = BitmapFactory.decodeStream(in);
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Bitmap bitmap = Bitmap.createScaledBitmap(oldbitmap, w, oldbitmap.getHeight() * w / oldbitmap.getWidth(), true);
			image = bitmap;
		}
		return image;
	}

	/**
	 * Static variant with no scaling. The full decoded bitmap is cached and wrapped in a drawable.
	 */
	public static Drawable loadImgFromUrl(String imageUrl) {
		System.out.println("imageUrl = " + imageUrl);
		int x = imageUrl.lastIndexOf("/");
		String name = imageUrl.substring(x + 1, imageUrl.length());

		if (imageUrl.indexOf("sinaimg") != -1) {
			String temp = imageUrl.substring(0, x - 1);
			name += "_" + temp.substring(temp.lastIndexOf("/") + 1, temp.length());
		}
		File file = null;
		boolean isFailed = false;
		Drawable image = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File("/sdcard/plusone");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			file = new File("/sdcard/plusone/" + name);
		} else {
			isFailed = true;
		}
		if (isFailed || !file.exists()) {
			InputStream in = null;
			try {
				in = new URL(imageUrl).openStream();
			} catch (Exception e) {
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A failed download is not cached: an empty file would be read back ever after
			if (bitmap != null) {
				saveImg(name, bitmap);
			}
			image = new BitmapDrawable(bitmap);
		} else {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
			} catch (FileNotFoundException e) {
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			image = new BitmapDrawable(bitmap);
		}
		return image;
	}

	/**
	 * Writes bm as JPEG at quality 100 to the cache folder under name. It does nothing when
	 * storage is not mounted and only prints errors, so callers learn of no failure.
	 */
	private static void saveImg(String name, Bitmap bm) {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File("/sdcard/plusone/" + name);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				// JPEG has no alpha channel, so transparent pixels are not kept in the cached
				// file.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error" + name);
		}
	}

	/**
	 * Returns the reply's "list" object as "y,x": a reply {"list":{"x":"116.3","y":"39.9"}} gives
	 * "39.9,116.3". On any exception it tries the same request once more. If that also fails, it
	 * returns "N/A", the same text that Latitude and Longitude start with.
	 */
	public String getLatLng(String strUrl) {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {
			System.out.println("strUrl = " + strUrl);

			System.out.println("00000");
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setDoInput(true);
			System.out.println("11111");
			// A connect limit of 5 s and a read limit of 10 s bound each attempt, so two failing
			// attempts take about 30 s at most.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "*/*");
			System.out.println("22222");
			inputStream = conn.getInputStream();
			System.out.println("33333");
			// Jason.getString turns the stream into the text that is then parsed as JSON.
			String response = Jason.getString(inputStream);
			JSONObject Data = new JSONObject(response).getJSONObject("list");
			String output = Data.getString("y") + "," + Data.getString("x");
			return output;

		} catch (Exception e) {
			// one retry before giving up
			try {
				System.out.println("strUrl = " + strUrl);

				System.out.println("00000");
				conn = (HttpURLConnection) new URL(strUrl).openConnection();
				conn.setDoInput(true);
				System.out.println("11111");
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("accept", "*/*");
				System.out.println("22222");
				inputStream = conn.getInputStream();
				System.out.println("33333");
				String response = Jason.getString(inputStream);
				JSONObject Data = new JSONObject(response).getJSONObject("list");
				String output = Data.getString("y") + "," + Data.getString("x");
				return output;

			} catch (Exception e1) {
			}
		} finally {
			// Runs after a return value is chosen or after both attempts fail, and closes the
			// stream and connection last assigned.
			try {
				if (inputStream != null)
					inputStream.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "N/A";
	}

	/**
	 * Same single-retry GET as getLatLng, but it sends the session cookie and returns
	 * "events,news", where news is notifications plus messages. With counts "3", "2" and "4" it
	 * returns "3,6".
	 */
	public String getCounters(String strUrl) {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {
			System.out.println("strUrl = " + strUrl);

			System.out.println("00000");
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setDoInput(true);
			System.out.println("11111");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("accept", "*/*");
			// Jason.cookie is sent as the Cookie header, so the counters reflect whichever session
			// that field holds when the call is made.
			conn.setRequestProperty("Cookie", Jason.cookie);
			System.out.println("22222");
			inputStream = conn.getInputStream();
			System.out.println("33333");
			String response = Jason.getString(inputStream);
			System.out.println("result = " + response);
			JSONObject Data = new JSONObject(response).getJSONObject("Data");
			// The counts arrive as strings and are parsed to int before adding. Non-numeric text
			// throws NumberFormatException, which triggers the retry and then "N/A".
			int News = Integer.parseInt(Data.getString("NewNotificationsCount"))
					+ Integer.parseInt(Data.getString("NewMessagesCount"));
			String output = Data.getString("NewEventsCount") + "," + News;
			return output;

		} catch (Exception e) {
			// one retry before giving up
			try {
				System.out.println("strUrl = " + strUrl);

				System.out.println("00000");
				conn = (HttpURLConnection) new URL(strUrl).openConnection();
				conn.setDoInput(true);
				System.out.println("11111");
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("accept", "*/*");
				conn.setRequestProperty("Cookie", Jason.cookie);
				System.out.println("22222");
				inputStream = conn.getInputStream();
				System.out.println("33333");
				String response = Jason.getString(inputStream);
				System.out.println("result = " + response);
				JSONObject Data = new JSONObject(response)
						.getJSONObject("Data");
				int News = Integer.parseInt(Data
						.getString("NewNotificationsCount"))
						+ Integer.parseInt(Data.getString("NewMessagesCount"));
				String output = Data.getString("NewEventsCount") + "," + News;
				return output;
			} catch (Exception e1) {
			}
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only when both attempts threw, because each successful attempt returns from
		// inside its try.
		return "N/A";
	}

}
