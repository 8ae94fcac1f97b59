/*
 * Runs one background worker thread that serves an app's HTTP calls: GET requests to the data API
 * and the map search, two kinds of POST, and image downloads with an on-disk cache. Screens call
 * the static request methods. Each one stores the handler and any extra inputs, then writes one of
 * four volatile URL slots, and the worker thread polls those slots. Results come back through
 * static fields (Jason_String, Jason_Bitmap, cookie), and a Handler message whose what code marks
 * success or failure. Each call is tried at most twice where a retry exists, and its slot is
 * cleared once the call is handled.
 */
package com.lordenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Jason implements Runnable {

	/**
	 * Connection and stream state for the call in progress, shared by all the connect methods;
	 * this works because only the single worker thread runs them, and each finally block resets
	 * these to null for the next call.
	 */
	private HttpURLConnection conn = null;
	private InputStream inputStream = null;
	private OutputStream outputStrean = null;
	
	
	/**
	 * Points at the image cache directory; connectimg sets it on each image request while external
	 * storage is mounted.
	 */
	public static File filepath;

	// 请求线程由new Jason()启动，运行期间为true
	public static volatile boolean isRun = false;
	
	public Jason() {
		isRun = true;
		new Thread(this).start();
	}
	
	public void run() {
		// Each pass checks the four slots in a fixed order (GET, multipart POST, form POST,
		// image), so one pass can serve several pending requests in turn; setting isRun to false
		// ends the thread after the current pass.
		while (isRun) {
			if (strUrl != null) {
				connectget();
			}
			if (strUrl_post != null) {
				connectpost();
			}
			if (strUrl_post2 != null) {
				connectpost2();
			}
			if (strUrl_img != null) {
				connectimg();
			}
		}
	}
	
	/**
	 * Serves an image from the cache if it is there, and otherwise downloads it, with one retry.
	 * It then scales and saves the image, and posts what=5 (ready) or what=6 (failed) with the URL
	 * as msg.obj so the receiver can tell which image arrived.
	 */
	private void connectimg() {
		// 本次的地址（回复的msg.obj）：回调里可能已放入下一张图的请求
		String url = strUrl_img;
		try {
			String ImgName = null;
			try {
				System.out.println("strUrl_img = " + url);
				// The cache file name is the last path segment; for URLs holding the checked
				// substring it also gets the segment before it. For example, with .../abc/def.jpg,
				// tmp stops two characters before the last slash ('.../ab'), giving 'def.jpg_ab'.
				int i = url.lastIndexOf("/");
				ImgName = url.substring(i + 1, url.length());
				if (url.indexOf("sinaimg") != -1) {
					String tmp = url.substring(0, i - 1);
					ImgName = ImgName + "_"
							+ tmp.substring(tmp.lastIndexOf("/") + 1, tmp.length());
				}
				boolean a = false;
				File file = null;
				// If storage is not mounted, a stays true, the cache is skipped, and the image is
				// downloaded; saveImg then writes nothing.
				if (android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					// 检查SD中是否有该文件
					filepath = new File("/sdcard/plusone");
					if (!filepath.exists()) {
						filepath.mkdirs();
					}
					if (!filepath.isDirectory()) {
						filepath.mkdirs();
					}
					file = new File(filepath + "/" + ImgName);
				} else {
					a = true;
				}

				// A cache hit decodes the stored file and reports what=5 without scaling, because
				// the saved copy was already scaled when it was downloaded.
				if ((a == false) && (file != null) && (file.exists())) {
					FileInputStream mis = null;
					try {
						mis = new FileInputStream(file);
						Jason_Bitmap = BitmapFactory.decodeStream(mis);
						if (handler_img != null) {
							Message msg = new Message();
							msg.what = 5;
							msg.obj = url;
							handler_img.sendMessage(msg);
						}
					} catch (Exception e) {
						// No such Img
					} finally {
						if (mis != null) {
							mis.close();
						}
					}
					// Returning here still runs the outer finally, which clears the slot and
					// ImgWidth.
					return;
				}
			} catch (Exception e) {
				if (handler_img != null) {
					Message msg = new Message();
					msg.what = 6;
					msg.obj = url;
					handler_img.sendMessage(msg);
				}
				return;
			}

			// 下载
			try {
				System.out.println("strUrl_img = " + url);
				System.out.println("00000");
				// Download path: connect timeout 10 s, read timeout 20 s; the decoded bitmap goes
				// into the shared Jason_Bitmap that the handler reads.
				conn = (HttpURLConnection) (new URL(url))
						.openConnection();
				conn.setDoInput(true);
				System.out.println("11111");

				// set connection timeout and socket read timeout
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);

				conn.setRequestMethod("GET");
				conn.setRequestProperty("accept", "*/*");
				System.out.println("22222");
				inputStream = conn.getInputStream();
				Jason_Bitmap = BitmapFactory.decodeStream(inputStream);
				// 没读到图片（读到一半断开、不是图片）算下载失败
				if (Jason_Bitmap == null) {
					throw new IOException("no picture");
				}
				// Width 0 means keep the native size; otherwise the height keeps the aspect ratio
				// through integer division, e.g. ImgWidth 200 on a 400x300 image gives 200x150.
				if (ImgWidth != 0) {
					Jason_Bitmap = Bitmap.createScaledBitmap(Jason_Bitmap,
							ImgWidth,
							ImgWidth * Jason_Bitmap.getHeight()
									/ Jason_Bitmap.getWidth(), true);
				}
				// The scaled bitmap is what gets cached, so a later cache hit returns the same
				// size.
				saveImg(ImgName, Jason_Bitmap);
				if (handler_img != null) {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = url;
					handler_img.sendMessage(msg);
				}
			} catch (Exception e) {
				// 下载
				try {
					System.out.println("strUrl_img = " + url);
					System.out.println("00000");
					// Any failure of the first attempt, including a missing picture or a decode
					// failure, leads to one identical retry before failure is reported.
					conn = (HttpURLConnection) (new URL(url))
							.openConnection();
					conn.setDoInput(true);
					System.out.println("11111");

					// set connection timeout and socket read timeout
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);

					conn.setRequestMethod("GET");
					conn.setRequestProperty("accept", "*/*");
					System.out.println("22222");
					inputStream = conn.getInputStream();
					Jason_Bitmap = BitmapFactory.decodeStream(inputStream);
					if (Jason_Bitmap == null) {
						throw new IOException("no picture");
					}
					if (ImgWidth != 0) {
						Jason_Bitmap = Bitmap.createScaledBitmap(Jason_Bitmap,
								ImgWidth,
								ImgWidth * Jason_Bitmap.getHeight()
										/ Jason_Bitmap.getWidth(), true);
					}
					saveImg(ImgName, Jason_Bitmap);
					if (handler_img != null) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = url;
						handler_img.sendMessage(msg);
					}

				} catch (Exception ee) {
					// Both attempts failed, so what=6 tells the screen the image with this URL is
					// unavailable.
					if (handler_img != null) {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = url;
						handler_img.sendMessage(msg);
					}
				}
			}
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
				// The check is by reference, so a new request stored while this one ran survives.
				// If the same String object was stored again, it is cleared as if already done.
				if (strUrl_img == url) {
					strUrl_img = null;
					ImgWidth = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 50 under the cache directory, overwriting any file of
	 * that name. Errors are only logged, so a failed save never turns a successful download into a
	 * failure.
	 */
	private void saveImg(String ImgName, Bitmap bitmap) {
		try {
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				File mFile = new File("/sdcard/plusone/" + ImgName);
				BufferedOutputStream bos = null;
				bos = new BufferedOutputStream(new FileOutputStream(mFile));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
				bos.flush();
				bos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error" + ImgName);
		}
	}
	
	/**
	 * Performs a GET with the current cookie (connect 5 s, read 10 s) and one retry. It stores the
	 * body in Jason_String and sends what=1 on success or what=2 after both attempts fail. The
	 * handler is captured at the start so the reply goes to the screen that asked, even if another
	 * screen has replaced handler since.
	 */
	private void connectget() {
		// 取本次的地址和回调：请求期间别的界面可能已放入新的请求
		String url = strUrl;
		Handler hand = handler;
		try {
			try {
				System.out.println("strUrl = " + url);
				System.out.println("00000");
				conn = (HttpURLConnection) (new URL(url)).openConnection();
				conn.setDoInput(true);
				System.out.println("11111");

				// set connection timeout and socket read timeout
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);

				conn.setRequestMethod("GET");
				conn.setRequestProperty("accept", "*/*");
				conn.setRequestProperty("Cookie", cookie);
				System.out.println("22222");
				inputStream = conn.getInputStream();
				System.out.println("33333");
				Jason_String = getString(inputStream);
				// Only the register, login, Sina Weibo login and logout endpoints replace the
				// session cookie. getCookie needs conn still open, so this must run before the
				// finally block disconnects it; a response with no Set-Cookie headers leaves
				// cookie as an empty string.
				if ((url.indexOf("data/api/" + Jason_Method[LOGIN]) != -1)
						|| (url.indexOf("data/api/" + Jason_Method[SINAWEIBOLOGIN]) != -1)
						|| (url.indexOf("data/api/" + Jason_Method[REGISTER]) != -1)
						|| (url.indexOf("data/api/" + Jason_Method[LOGOUT]) != -1)) {
					cookie = getCookie();

				}
				System.out.println("Jason_String = " + Jason_String);
				if (hand != null) {
					Message msg = new Message();
					msg.what = 1;
					hand.sendMessage(msg);
				}
			} catch (Exception e) {

				// Retry with the same URL, handler and cookie; a success here sends the same
				// what=1 as the first attempt.
				try {
					System.out.println("strUrl = " + url);
					System.out.println("00000");
					conn = (HttpURLConnection) (new URL(url)).openConnection();
					conn.setDoInput(true);
					System.out.println("11111");

					// set connection timeout and socket read timeout
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);

					conn.setRequestMethod("GET");
					conn.setRequestProperty("accept", "*/*");
					conn.setRequestProperty("Cookie", cookie);
					System.out.println("22222");
					inputStream = conn.getInputStream();
					System.out.println("33333");
					Jason_String = getString(inputStream);
					if ((url.indexOf("data/api/" + Jason_Method[LOGIN]) != -1)
							|| (url.indexOf("data/api/" + Jason_Method[SINAWEIBOLOGIN]) != -1)
							|| (url.indexOf("data/api/" + Jason_Method[REGISTER]) != -1)
							|| (url.indexOf("data/api/" + Jason_Method[LOGOUT]) != -1)) {
						cookie = getCookie();

					}
					System.out.println("Jason_String = " + Jason_String);
					if (hand != null) {
						Message msg = new Message();
						msg.what = 1;
						hand.sendMessage(msg);
					}
				} catch (Exception ee) {
					System.out.println("eeeeeeeee");
					// Both attempts failed; what=2 is sent, and Jason_String keeps whatever value
					// it had before.
					if (hand != null) {
						Message msg = new Message();
						msg.what = 2;
						hand.sendMessage(msg);
					}
				}
			}
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
				// Same reference check as for images, so a GET queued during this call is kept for
				// the next pass.
				if (strUrl == url) {
					strUrl = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uploads the file in UploadData as the multipart part 'avatar' with type image/jpeg and the
	 * session cookie. The response body goes to Jason_String, with what=3 on success or what=4 on
	 * failure. There is no retry, and the handler is read at send time rather than captured.
	 */
	private void connectpost() {
		try {
			System.out.println("strUrl_post = " + strUrl_post);
			HttpPost request = new HttpPost(strUrl_post);
			request.addHeader("Cookie", cookie);
			// 在HttpPost方法中装入参数
			MultipartEntity multipartEntity = new MultipartEntity();
			FileBody body = new FileBody(UploadData, "image/jpeg");
			multipartEntity.addPart("avatar", body);
			HttpClient httpClient= new DefaultHttpClient();
			request.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(request);
			Jason_String = EntityUtils.toString(response.getEntity());
			System.out.println("Jason_String = " + Jason_String);
			if (handler != null) {
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		} finally {
			// Cleared unconditionally, so a request stored while this upload ran is dropped.
			strUrl_post = null;
		}
	}
	
	/**
	 * Sends PostString as a POST body to the map endpoint and reports what=3 with the reply in
	 * Jason_String, or what=4 on any failure; only a connect timeout is set.
	 */
	private void connectpost2() {
		try {
			// Reset first, so a failure leaves Jason_String null rather than holding the previous
			// reply.
			Jason_String = null;
			System.out.println("strUrl_post2 = " + strUrl_post2);
			System.out.println("PostString = " + PostString);
			conn = (HttpURLConnection) (new URL(strUrl_post2))
					.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// set connection timeout and socket read timeout
			conn.setConnectTimeout(20000);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("charset", "UTF-8");
			// The body must be written before getInputStream, which completes the request;
			// getBytes() uses the platform default charset.
			outputStrean = conn.getOutputStream();
			outputStrean.write(PostString.getBytes());
			outputStrean.flush();
			inputStream = conn.getInputStream();
			Jason_String = getString(inputStream);
			if (handler != null) {
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (outputStrean != null) {
					outputStrean.close();
					outputStrean = null;
				}
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
				// Cleared whatever the outcome, with no identity check, unlike the GET and image
				// slots.
				strUrl_post2 = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected String getCookie() { // 从Web服务器的Http响应中获得Cookie数据。
		StringBuffer cookie = new StringBuffer();
		String headerName = null;
		String cookieValue = null;
		// Walks header fields by index until none is left. Index 0 holds the status line and has a
		// null key, so the null check skips it. Each Set-Cookie value is joined with a trailing
		// ';', e.g. two headers give 'a=1;b=2;'.
		for (int i = 0; (cookieValue = conn.getHeaderField(i)) != null; i++) {
			headerName = conn.getHeaderFieldKey(i);

			if (headerName != null && headerName.equalsIgnoreCase("set-cookie"))
				cookie.append(cookieValue + ";");
		}
		return cookie.toString();
	}
	
	/**
	 * Builds a map search GET: MAP_URL, then one '&name=value' pair per parameter taken from
	 * Jason_Parameter[routine], then '&batch=' + batch. The parameter array may not be longer than
	 * that row, and the row must not be null when parameters are given.
	 */
	protected static void getMapRequest(byte routine, String parameter[],
			Handler hand, int batch) {
		// The handler is written before the volatile strUrl write, so the worker, which reads
		// strUrl first, is sure to see this handler.
		handler = hand;
		String url = MAP_URL;
		if (parameter != null) {
			for (int i = 0; i < parameter.length; i++) {
				url = url + "&" + Jason_Parameter[routine][i] + "="
						+ parameter[i];
			}
		}
		strUrl = url + "&batch=" + batch;
	}

	protected static void getRequest(byte routine, String parameter[],
			Handler hand) {
		handler = hand;
		// 先拼好完整地址再交给请求线程，免得它取走一半
		String url = BASE_URL + Jason_Method[routine];
		if (parameter != null) {
			// Example: routine SEARCHUSERS with {"abc"} gives BASE_URL +
			// 'SearchUsers&Nickname=abc'; the values are appended exactly as passed.
			for (int i = 0; i < parameter.length; i++) {
				url = url + "&" + Jason_Parameter[routine][i] + "="
						+ parameter[i];
			}
		}
		strUrl = url;
	}
	
	/**
	 * Queues an image at its native size; the ImgWidth already set stays, and is normally 0
	 * because the worker resets it after each image.
	 */
	protected static void getRequest_Img(String st_img, Handler hand_img) {
		handler_img = hand_img;
		strUrl_img = st_img;
	}

	/**
	 * ImgWidth is set before the volatile strUrl_img write, so the worker sees the width that
	 * belongs to this URL.
	 */
	protected static void getRequest_Img(String st_img, Handler hand_img,
			int img_with) {
		handler_img = hand_img;
		ImgWidth = img_with;
		strUrl_img = st_img;
	}
	
	/**
	 * The file and handler are stored before strUrl_post, because the worker starts the upload as
	 * soon as it sees that slot.
	 */
	protected static void getRequest_Post(byte routine, String parameter[],
			Handler hand, File data) {
		handler = hand;
		UploadData = data;
		String url = BASE_URL + Jason_Method[routine];
		if (parameter != null) {
			for (int i = 0; i < parameter.length; i++) {
				url = url + "&" + Jason_Parameter[routine][i]
						+ "=" + parameter[i];
			}
		}
		strUrl_post = url;
	}
	
	protected static void getMap_Post(byte routine, String parameter[],
			Handler hand, int btach) {
		handler = hand;
		// For this POST, batch comes before the routine parameters; the request always goes to
		// MAP_URL2, whatever the routine.
		String post = MAP_POST + "&batch=" + btach;
		if (parameter != null) {
			for (int i = 0; i < parameter.length; i++) {
				post = post + "&" + Jason_Parameter[routine][i]
						+ "=" + parameter[i];
			}
		}
		// PostString must be in place before the slot is set, because connectpost2 reads it right
		// after seeing strUrl_post2.
		PostString = post;
		strUrl_post2 = MAP_URL2;
	}
	
	/**
	 * Reads the whole stream as UTF-8 text into one string. A read error is rethrown so the caller
	 * treats a cut-off reply as a failed request.
	 */
	protected static String getString(InputStream is) throws IOException {
		String backMsg = null;
		StringBuffer msg = new StringBuffer();
		try {
			InputStreamReader inputstreamreader = new InputStreamReader(is,
					"UTF-8");
			char[] chars = new char[10000];
			int realLength;
			// Reads up to 9999 characters per call and stops when read returns -1 at the end of
			// the stream.
			while ((realLength = inputstreamreader.read(chars, 0,
					chars.length - 1)) > 0) {
				msg.append(chars, 0, realLength);
			}
			backMsg = msg.toString();
		} catch (Exception e) {
			// 读到一半断开时交给调用者，按联网失败处理
			throw e;
		}
		return backMsg;
	}
	
	/**
	 * Shared results: GET and both POSTs write Jason_String, and images write Jason_Bitmap; a
	 * handler should read them on its message before the worker serves the next request.
	 */
	public static String Jason_String;
	public static Bitmap Jason_Bitmap;
	/**
	 * Session cookie sent with every GET and multipart POST; it is replaced only by responses from
	 * the login-type endpoints.
	 */
	public static String cookie;
	
	// 请求线程轮询这四个地址，volatile保证它看到界面线程的写入
	private static volatile String strUrl = null;
	private static volatile String strUrl_img = null;
	private static volatile String strUrl_post = null;
	private static volatile String strUrl_post2 = null;
	/**
	 * The handlers are plain fields; they are published through the volatile slot written after
	 * them.
	 */
	private static Handler handler;
	private static Handler handler_img;
	private static File UploadData;
	private static String PostString;
	/**
	 * Target width for the next downloaded image; 0 keeps the native size, and connectimg resets
	 * it to 0 once its request is done.
	 */
	public static int ImgWidth = 0;
	
	private static final String USER_AGENT = "Mozilla/4.5";
	// 系统属性lordenor.server把服务器、地图搜索和定位地址指向另一台主机
	private static final String SERVER = System.getProperty("lordenor.server");
	/**
	 * When the lordenor.server system property is set, that one value replaces both the API host
	 * and the map host.
	 */
	public static final String BASE_URL = (SERVER == null ? "http://203.0.113.10" : SERVER) + "/index.php?r=data/api/";
	private static final String MAP_HOST = SERVER == null ? "http://search1.mapabc.com" : SERVER;
	private static final String MAP_URL = MAP_HOST + "/sisserver?&config=BELSBXY&resType=json&cityCode=total&enc=utf-8";
	private static final String MAP_URL2 = MAP_HOST + "/sisserver";
	public static final String LATLNG_URL = MAP_HOST + "/position";
	private static final String MAP_POST = "config=BELSBXY&resType=json&cityCode=total&enc=utf-8&sr=1&srctype=POI";

	/**
	 * Route numbers index Jason_Method and Jason_Parameter in the same order, so a new route needs
	 * an entry at the same position in both arrays.
	 */
	public static final byte REGISTER = 0;
	public static final byte LOGIN = 1;
	public static final byte LOGOUT = 2;
	public static final byte EDITSIGN = 3;
	public static final byte EDITUSER = 4;
	public static final byte USERUPLOADAVATAR = 5;
	public static final byte USERUPLOADPHOTO = 6;
	public static final byte SEARCHUSERS = 7;
	public static final byte SEARCHACTIVITIESBYRADIUS = 8;
	public static final byte SIGNINACTIVITY = 9;
	public static final byte MAP_PLACE = 10;
	public static final byte SIGNINMAPLOCATION = 11;
	public static final byte DISCOVERY = 12;
	public static final byte ME = 13;
	public static final byte LISTEVENTS = 14;
	public static final byte LISTUSERPHOTOS = 15;
	public static final byte USER = 16;

	public static final byte FOLLOWUSER = 17;
	public static final byte LISTACTIVITYSIGNERS = 18;
	public static final byte LISTACTIVITYNEARBYUSERS = 19;
	public static final byte LISTACTIVITIES = 20;
	public static final byte ACTIVITY = 21;

	public static final byte LISTMESSAGETOMEUSERS = 22;
	public static final byte LISTFRIENDS = 23;
	public static final byte LISTFOLLOWERS = 24;
	public static final byte LISTMESSAGES = 25;
	public static final byte SENDMESSAGE = 26;
	public static final byte LISTNOTIFICATIONS = 27;
	public static final byte LISTUSERACTIVITIESBYDATE = 28;
	public static final byte ACTIVITYDATERANGE = 29;

	public static final byte LISTUSERACTIVITIESBYDATETIME = 30;
	public static final byte FOLLOWACTIVITY = 31;
	public static final byte PRIZEINFO = 32;
	public static final byte PRIZELIST = 33;
	public static final byte PRIZE = 34;
	public static final byte SINAWEIBOLOGIN = 35;

	public static final byte LISTLOCATIONS = 36;
	public static final byte LOCATION = 37;
	public static final byte USERDELETEPHOTO = 38;
	public static final byte LISTACTIVITYFOLLOWERS = 39;
	public static final byte LISTMAPLOCATIONSIGNERS = 40;
	public static final byte LISTLOCATIONNEARBYUSERS = 41;
	public static final byte COUNTERS = 42;

	public static final byte LISTMYSIGNACTIVITIES = 43;
	public static final byte LISTMYSIGNLOCATIONS = 44;
	public static final byte USERACTIVITYINTERSECTS = 45;
	public static final byte USERLOCATIONINTERSECTS = 46;
	public static final byte LISTUSERLOCATIONSBYDATE = 47;
	public static final byte LISTUSERLOCATIONSBYDATETIME = 48;
	public static final byte FOLLOWLOCATION = 49;
	public static final byte LISTACTIVITYPHOTOS = 50;
	public static final byte LISTLOCATIONPHOTOS = 51;

	/**
	 * API method names appended to BASE_URL; index 10 (MAP_PLACE) is null because that route only
	 * supplies parameter names for map requests.
	 */
	private static final String[] Jason_Method = { "Register", "Login",
			"Logout", "EditSign", "EditUser", "UserUploadAvatar",
			"UserUploadPhoto", "SearchUsers", "SearchActivitiesByRadius",
			"SignInActivity", null, "SignInMapLocation", "Discovery", "Me",
			"ListEvents", "ListUserPhotos", "User", "FollowUser",
			"ListActivitySigners", "ListActivityNearbyUsers", "ListActivities",
			"Activity", "ListMessageToMeUsers", "ListFriends",
			"ListFollowers", "ListMessages", "SendMessage",
			"ListNotifications", "ListUserActivitiesByDate",
			"ActivityDateRange", "ListUserActivitiesByDatetime",
			"FollowActivity", "PrizeInfo", "PrizeList", "Prize",
			"SinaWeiboLogin", "ListLocations", "Location", "UserDeletePhoto",
			"ListActivityFollowers", "ListMapLocationSigners",
			"ListLocationNearbyUsers", "Counters", "ListMySignActivities",
			"ListMySignLocations", "UserActivityIntersects",
			"UserLocationIntersects", "ListUserLocationsByDate",
			"ListUserLocationsByDatetime", "FollowLocation",
			"ListActivityPhotos", "ListLocationPhotos" };

	/**
	 * Parameter names per route, matched by position to the values callers pass; null rows are
	 * routes that take no parameters, so callers must pass null there.
	 */
	private static final String[][] Jason_Parameter = { { "Nickname", // Register
			"PasswordHash", "Sex", "DeviceToken", "InstallSource" },

			{ "Nickname", // Login
					"PasswordHash", "DeviceToken" }, null, { "Sign" }, // EditSign
			{ "Sex", "Email", "MobilePhoneNo" }, null, null,
			{ "Nickname" }, // SearchUsers
			{ "Lat", "Lng", "Radius" }, // SearchActivitiesByRadius
			{ "ActivityId", "Comment" }, // SignInActivity
			{ "cenX", "cenY", "searchName", "number", "range", "a_k" },
			{ "Id", "LocationName", "Lat", "Lng", "LocationAddress",
					"Type", "Comment" }, { "CityId" }, null, null,
			{ "UserId" }, { "UserId" }, { "UserId" }, { "ActivityId" },
			{ "ActivityId" }, { "CityId", "CategoryId", "CurrentPage" },
			{ "ActivityId" }, null, { "UserId" }, { "UserId" },
			{ "SenderId" }, { "ReceiverId", "Content" }, null,
			{ "Start", "End" }, { "ActivityId", "Start", "End" },
			{ "Datetime" }, { "ActivityId", "Date" }, null, { "Date" },
			{ "PrizeId" },
			{ "AccessToken", "AccessTokenSecret", "DeviceToken",
					"InstallSource" },
			{ "CityId", "CategoryId", "CurrentPage" }, { "LocationId" },
			{ "PhotoId" }, { "ActivityId" }, { "Id" }, { "LocationId" }, null,
			{ "UserId", "CurrentPage" }, { "UserId", "CurrentPage" },
			{ "UserId", "CurrentPage" }, { "UserId", "CurrentPage" },
			{ "Start", "End" }, { "Datetime" }, { "LocationId", "Date" },
			{ "ActivityId" }, { "LocationId" } };
}
