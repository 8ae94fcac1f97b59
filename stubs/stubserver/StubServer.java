package stubserver;

// Stand-in for the app's own server (Jason.BASE_URL), the map POI search (mapabc "sisserver") and
// the position service (Myapp.getLatLng), which cannot be had here. A small HTTP server on the
// loopback interface (the JDK's com.sun.net.httpserver), state in memory (Store, from seed.json):
//   GET/POST /index.php?r=data/api/<Method>&Param=value...  the app's API (multipart upload, part "avatar")
//   POST     /sisserver                                     the map POI search (form body)
//   GET      /position                                      {"list":{"y":lat,"x":lng}}
//   GET      /img/<name>-<W>x<H>.png                        a generated solid-colour placeholder
//   GET      /upload/<name>                                 the bytes of an upload
// Start: StubServer.start(port) in-process (0 = a free port), or on its own:
//   java -cp <classes>:<android-all jar> stubserver.StubServer <port>   (run from the project folder)

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store = new Store();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	// Tests: a reply to an address that holds this text breaks off after its headers, as when the
	// network drops (a chunk is promised that never comes); reset() ends it.
	public static volatile String cut;

	private StubServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store.base = url();
		store.reset();
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				try {
					serve(x);
				} catch (Exception e) {
					e.printStackTrace();
					reply(x, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"), null);
				} finally {
					x.close();
				}
			}
		});
		http.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (Exception e) {
			throw new RuntimeException("stub server did not start", e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public void reset() {
		cut = null;
		try {
			store.reset();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.url());
	}

	private void serve(HttpExchange x) throws Exception {
		String path = x.getRequestURI().getRawPath();
		byte[] body = readAll(x.getRequestBody());
		if (path.startsWith("/img/")) {
			reply(x, 200, "image/png", image(path.substring(5)), null);
			return;
		}
		if (path.startsWith("/upload/")) {
			byte[] b;
			synchronized (store) {
				b = store.files.get(path);
			}
			if (b == null)
				reply(x, 404, "text/plain", "not found".getBytes("UTF-8"), null);
			else
				reply(x, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b, null);
			return;
		}
		Map<String, String> p = params(x.getRequestURI().getRawQuery());
		String type = x.getRequestHeaders().getFirst("Content-Type");
		byte[] file = null;
		String fileType = null;
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			Object[] part = multipart(body, type, "avatar");
			if (part != null) {
				file = (byte[]) part[0];
				fileType = (String) part[1];
			}
		} else if (body.length > 0) {
			p.putAll(params(new String(body, "UTF-8")));
		}
		JSONObject r;
		String[] cookie = new String[1];
		if (path.equals("/sisserver")) {
			r = store.poi(p);
		} else if (path.equals("/position")) {
			r = store.position();
		} else if (path.equals("/index.php") && p.containsKey("r") && p.get("r").startsWith("data/api/")) {
			r = store.api(p.get("r").substring(9), p, token(x.getRequestHeaders().get("Cookie")), cookie, file, fileType);
		} else {
			reply(x, 404, "text/plain", "not found".getBytes("UTF-8"), null);
			return;
		}
		reply(x, 200, "application/json; charset=utf-8", r.toString().getBytes("UTF-8"),
				cookie[0] == null ? null : "PHPSESSID=" + cookie[0] + "; path=/");
	}

	private static void reply(HttpExchange x, int code, String type, byte[] b, String cookie) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		if (cookie != null)
			x.getResponseHeaders().add("Set-Cookie", cookie);
		if (cut != null && x.getRequestURI().toString().contains(cut)) {
			x.getResponseHeaders().set("Transfer-Encoding", "chunked");
			x.getResponseHeaders().set("Connection", "close");
			b = "ffff\r\n".getBytes("UTF-8");
		}
		x.sendResponseHeaders(code, b.length);
		OutputStream o = x.getResponseBody();
		o.write(b);
		o.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}

	// The session token from the Cookie header(s) Jason sends back: "PHPSESSID=<t>; path=/;".
	private static String token(List<String> headers) {
		String t = null;
		if (headers != null)
			for (String h : headers) {
				Matcher m = Pattern.compile("PHPSESSID=([^;\\s]+)").matcher(h);
				while (m.find())
					t = m.group(1);
			}
		return t;
	}

	// Query or form pairs, URL-decoded as UTF-8; a value that is not valid %-encoding is kept raw.
	private static Map<String, String> params(String q) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		if (q == null)
			return p;
		boolean latin = true, high = false; // raw non-ASCII taken in as ISO-8859-1: back to UTF-8
		for (char c : q.toCharArray()) {
			if (c > 255)
				latin = false;
			if (c > 127)
				high = true;
		}
		if (high && latin)
			q = new String(q.getBytes("ISO-8859-1"), "UTF-8");
		for (String kv : q.split("&")) {
			if (kv.length() == 0)
				continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (IllegalArgumentException e) {
			}
			p.put(k, v);
		}
		return p;
	}

	// The bytes and content type of the part with the given name of a multipart/form-data body.
	private static Object[] multipart(byte[] body, String type, String name) throws Exception {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!m.find())
			return null;
		byte[] sep = ("--" + m.group(1)).getBytes("ISO-8859-1");
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int head = at + sep.length + 2; // skip the boundary and its CRLF
			int data = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), head);
			int next = indexOf(body, ("\r\n--" + m.group(1)).getBytes("ISO-8859-1"), head);
			if (data < 0 || next < 0)
				return null;
			String h = new String(body, head, data - head, "UTF-8");
			if (h.contains("name=\"" + name + "\"")) {
				byte[] b = new byte[next - data - 4];
				System.arraycopy(body, data + 4, b, 0, b.length);
				Matcher t = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(h);
				return new Object[] { b, t.find() ? t.group(1) : "image/jpeg" };
			}
			at = next + 2;
		}
		return null;
	}

	private static int indexOf(byte[] b, byte[] s, int from) {
		outer: for (int i = from; i <= b.length - s.length; i++) {
			for (int j = 0; j < s.length; j++)
				if (b[i + j] != s[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// A solid-colour PNG for the name; its size from a "-<W>x<H>" ending, else 120x120.
	private byte[] image(String name) throws IOException {
		synchronized (images) {
			byte[] b = images.get(name);
			if (b != null)
				return b;
			int w = 120, h = 120;
			Matcher m = Pattern.compile("-(\\d{1,4})x(\\d{1,4})\\.png$").matcher(name);
			if (m.find()) {
				w = Math.max(1, Integer.parseInt(m.group(1)));
				h = Math.max(1, Integer.parseInt(m.group(2)));
			}
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(img, "png", o);
			images.put(name, o.toByteArray());
			return o.toByteArray();
		}
	}
}
