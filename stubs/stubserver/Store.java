/*
 * Answers each API call with a JSON reply built from in-memory maps and record lists. reset
 * rebuilds them all from the seed. api turns the session token into a user and passes the call on
 * to call, which picks the routine by method name. poi and position answer the map and position
 * queries from the same data. All four entry points are synchronized on the store, so changes run
 * one at a time. Anything thrown inside call comes back as a Status ERR reply.
 */
package stubserver;

// Stand-in for the app's own server (Jason.BASE_URL), the map POI search (mapabc "sisserver") and
// the position service (Myapp.getLatLng), which cannot be had here. This class holds the state in
// memory, read from seed.json at start and changed by the calls; every answer is computed from it.
// The routines answer with the JSON keys the app's callers parse; all scalars
// are JSON strings, never null.

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {
	static final int PAGE = 5; // rows per page of the paged lists
	static final double NEAR = 2000; // metres for the "nearby users" lists
	static final String NOUSER = "请先登录";

	static class User {
		String id, nick, pass, sex, sign, email, phone, city, avatar = "";
		double lat = Double.NaN, lng = Double.NaN;
		long posTime, feedSeen;
	}

	static class Item { // an event (kind 'A') or a place (kind 'L'); a map POI is a place
		char kind;
		String id, title, place = "", address, type = "", city, cat, image, banner, detail, price = "";
		String startTime = "", endTime = "";
		double lat, lng;
		int startDay, days;
		boolean recommend;
	}

	static class Rec { // one timed record: a follow, check-in, want, sign, photo, message, notice, win
		String user, to, item, text, date, path;
		char kind;
		long time;
		boolean flag; // message read / notification new
	}

	String base = "";
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, String> weibo = new HashMap<String, String>();
	final Map<String, Item> events = new LinkedHashMap<String, Item>();
	final Map<String, Item> places = new LinkedHashMap<String, Item>();
	final List<Rec> follows = new ArrayList<Rec>(), checkins = new ArrayList<Rec>(),
			wants = new ArrayList<Rec>(), signs = new ArrayList<Rec>(), avatars = new ArrayList<Rec>(),
			photos = new ArrayList<Rec>(), messages = new ArrayList<Rec>(), notes = new ArrayList<Rec>(),
			wins = new ArrayList<Rec>(), draws = new ArrayList<Rec>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> lastSearch = new HashMap<String, String>();
	JSONObject seed;
	int seq, uploads; // uploads is not reset: the app caches images by file name

	// ------------------------------------------------------------------ seed

	static JSONObject readSeed() throws Exception {
		InputStream in = Store.class.getResourceAsStream("seed.json");
		byte[] b;
		if (in != null) {
			b = StubServer.readAll(in);
		} else {
			File f = new File("stubs/stubserver/seed.json");
			if (!f.exists())
				f = new File("seed.json");
			b = Files.readAllBytes(f.toPath());
		}
		return new JSONObject(new String(b, "UTF-8"));
	}

	synchronized void reset() throws Exception {
		if (seed == null)
			seed = readSeed();
		users.clear(); sessions.clear(); weibo.clear(); events.clear(); places.clear();
		follows.clear(); checkins.clear(); wants.clear(); signs.clear(); avatars.clear();
		photos.clear(); messages.clear(); notes.clear(); wins.clear(); draws.clear();
		files.clear(); lastSearch.clear();
		seq = 1000;
		long now = System.currentTimeMillis();
		JSONArray a = seed.getJSONArray("Users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.id = o.getString("Id"); u.nick = o.getString("Nickname"); u.pass = md5(o.getString("Password"));
			u.sex = o.getString("Sex"); u.city = o.getString("CityId"); u.sign = o.getString("Sign");
			u.email = o.getString("Email"); u.phone = o.getString("MobilePhoneNo");
			if (o.getBoolean("Avatar"))
				u.avatar = "/img/avatar" + u.id + "-100x100.png";
			u.lat = o.getDouble("Lat"); u.lng = o.getDouble("Lng");
			u.feedSeen = dayStart(-1);
			users.put(u.id, u);
		}
		a = seed.getJSONArray("Events");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Item e = item('A', o);
			e.title = o.getString("Title"); e.place = o.getString("Place"); e.detail = o.getString("Detail");
			e.price = o.getString("Price"); e.startDay = o.getInt("StartDay"); e.days = o.getInt("Days");
			e.startTime = o.getString("StartTime"); e.endTime = o.getString("EndTime");
			events.put(e.id, e);
		}
		a = seed.getJSONArray("Places");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Item p = item('L', o);
			p.title = o.getString("Name"); p.type = o.getString("Type"); p.detail = o.getString("Description");
			places.put(p.id, p);
		}
		a = seed.getJSONArray("Follows");
		for (int i = 0; i < a.length(); i++)
			follows.add(rec(a.getJSONObject(i), "From", "To"));
		a = seed.getJSONArray("Checkins");
		for (int i = 0; i < a.length(); i++) {
			Rec r = rec(a.getJSONObject(i), "User", null);
			r.text = a.getJSONObject(i).getString("Comment");
			checkins.add(r);
		}
		a = seed.getJSONArray("Wants");
		for (int i = 0; i < a.length(); i++) {
			Rec r = rec(a.getJSONObject(i), "User", null);
			r.date = day(dayStart(a.getJSONObject(i).getInt("Date")));
			wants.add(r);
		}
		a = seed.getJSONArray("Signs");
		for (int i = 0; i < a.length(); i++) {
			Rec r = rec(a.getJSONObject(i), "User", null);
			r.text = a.getJSONObject(i).getString("Sign");
			signs.add(r);
		}
		a = seed.getJSONArray("Avatars");
		for (int i = 0; i < a.length(); i++)
			avatars.add(rec(a.getJSONObject(i), "User", null));
		a = seed.getJSONArray("Photos");
		for (int i = 0; i < a.length(); i++) {
			Rec r = rec(a.getJSONObject(i), "User", null);
			r.kind = 'U';
			r.item = "" + (++seq);
			r.path = "/img/photo" + r.item + "-300x400.png";
			photos.add(r);
		}
		for (Item it : all()) { // the seeded photos of events and places
			JSONObject o = null;
			JSONArray s = seed.getJSONArray(it.kind == 'A' ? "Events" : "Places");
			for (int i = 0; i < s.length(); i++)
				if (s.getJSONObject(i).getString("Id").equals(it.id))
					o = s.getJSONObject(i);
			for (int n = 1; n <= o.getInt("Photos"); n++) {
				Rec r = new Rec();
				r.kind = it.kind; r.to = it.id; r.item = "" + (++seq); r.time = now - n * 3600000L;
				r.path = "/img/" + (it.kind == 'A' ? "ev" : "pl") + it.id + "p" + n + "-" + (240 + 40 * n) + "x320.png";
				photos.add(r);
			}
		}
		a = seed.getJSONArray("Messages");
		for (int i = 0; i < a.length(); i++) {
			Rec r = rec(a.getJSONObject(i), "From", "To");
			r.text = a.getJSONObject(i).getString("Content");
			r.flag = a.getJSONObject(i).getBoolean("Read");
			messages.add(r);
		}
		a = seed.getJSONArray("Notifications");
		for (int i = 0; i < a.length(); i++) {
			Rec r = rec(a.getJSONObject(i), "User", null);
			r.text = a.getJSONObject(i).getString("Content");
			r.flag = a.getJSONObject(i).getBoolean("New");
			notes.add(r);
		}
		a = seed.getJSONArray("Winners");
		for (int i = 0; i < a.length(); i++) {
			Rec r = rec(a.getJSONObject(i), "User", null);
			r.date = day(r.time);
			r.text = prizeCode(r.date);
			wins.add(r);
			draws.add(r);
		}
	}

	Item item(char kind, JSONObject o) throws JSONException {
		Item it = new Item();
		it.kind = kind;
		it.id = o.getString("Id"); it.city = o.getString("CityId"); it.cat = o.getString("CategoryId");
		it.address = o.getString("Address"); it.lat = o.getDouble("Lat"); it.lng = o.getDouble("Lng");
		it.recommend = o.getBoolean("Recommend");
		String n = (kind == 'A' ? "ev" : "pl") + it.id;
		it.image = "/img/" + n + "-210x284.png";
		it.banner = "/img/" + n + "b-480x258.png";
		return it;
	}

	// A record from the seed: "Day"/"Time" (a past day) or "Ago" (minutes before now, today).
	Rec rec(JSONObject o, String who, String to) throws JSONException {
		Rec r = new Rec();
		r.user = o.getString(who);
		if (to != null)
			r.to = o.getString(to);
		if (o.has("Activity")) {
			r.kind = 'A'; r.item = o.getString("Activity");
		} else if (o.has("Location")) {
			r.kind = 'L'; r.item = o.getString("Location");
		}
		long now = System.currentTimeMillis();
		if (o.has("Ago")) {
			r.time = Math.max(now - o.getInt("Ago") * 60000L, Math.min(now, dayStart(0)));
		} else {
			String[] hm = o.getString("Time").split(":");
			r.time = Math.min(now, dayStart(o.getInt("Day")) + (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * 60000L);
		}
		return r;
	}

	// ------------------------------------------------------------------ helpers

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder b = new StringBuilder();
			for (byte x : d)
				b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static long dayStart(int offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_YEAR, offset);
		return c.getTimeInMillis();
	}

	static String fmt(String f, long t) {
		return new SimpleDateFormat(f).format(new Date(t));
	}

	static String day(long t) {
		return fmt("yyyy-MM-dd", t);
	}

	static String when(long t) { // the feed's time text
		if (t >= dayStart(0))
			return fmt("HH:mm", t);
		if (t >= dayStart(-1))
			return "昨天 " + fmt("HH:mm", t);
		return fmt("MM-dd HH:mm", t);
	}

	static String ago(long t) {
		long m = (System.currentTimeMillis() - t) / 60000;
		if (m < 1)
			return "刚刚";
		if (m < 60)
			return m + "分钟前";
		if (m < 24 * 60)
			return (m / 60) + "小时前";
		return (m / (24 * 60)) + "天前";
	}

	static double dist(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.sqrt(h));
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static int page(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(p.get("CurrentPage").trim()));
		} catch (Exception e) {
			return 1;
		}
	}

	static String v(Map<String, String> p, String k) { // a parameter, "" when missing
		String s = p.get(k);
		return s == null ? "" : s.trim();
	}

	// JSON object from key/value pairs; scalars become strings.
	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				Object x = kv[i + 1];
				if (x == null)
					x = "";
				if (!(x instanceof JSONObject || x instanceof JSONArray))
					x = String.valueOf(x);
				j.put((String) kv[i], x);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return j;
	}

	static JSONObject ok(Object data) {
		JSONObject j = o("Status", "OK");
		put(j, "Data", data);
		return j;
	}

	static JSONObject err(String msg) {
		return o("Status", "ERR", "ErrMsg", msg);
	}

	static JSONObject put(JSONObject j, String k, Object v) {
		try {
			j.put(k, v instanceof JSONObject || v instanceof JSONArray ? v : String.valueOf(v));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return j;
	}

	static JSONObject pager(JSONObject reply, int total, int page, int size) {
		int pages = Math.max(1, (total + size - 1) / size);
		return put(reply, "Pager", o("Total", total, "Pages", pages, "CurrentPage", page, "PageSize", size));
	}

	static <T> List<T> slice(List<T> l, int page, int size) {
		int from = Math.min(l.size(), (page - 1) * size);
		return l.subList(from, Math.min(l.size(), from + size));
	}

	String u(String path) {
		return path == null || path.length() == 0 ? "" : base + path;
	}

	List<Item> all() {
		List<Item> l = new ArrayList<Item>(events.values());
		l.addAll(places.values());
		return l;
	}

	Item find(char kind, String id) {
		return kind == 'A' ? events.get(id) : places.get(id);
	}

	String start(Item e) {
		return day(dayStart(e.startDay)) + " " + e.startTime;
	}

	String end(Item e) {
		return day(dayStart(e.startDay + e.days - 1)) + " " + e.endTime;
	}

	boolean ended(Item e) {
		return e.kind == 'A' && e.startDay + e.days - 1 < 0;
	}

	List<String> dates(Item e) { // the days an event runs
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < e.days; i++)
			l.add(day(dayStart(e.startDay + i)));
		return l;
	}

	boolean following(String a, String b) {
		for (Rec r : follows)
			if (r.user.equals(a) && r.to.equals(b))
				return true;
		return false;
	}

	int count(List<Rec> l, String user, boolean to) {
		int n = 0;
		for (Rec r : l)
			if ((to ? r.to : r.user).equals(user))
				n++;
		return n;
	}

	// Items (kind+id) both users checked in at.
	Set<String> intersect(String a, String b) {
		Set<String> s = new HashSet<String>(), both = new HashSet<String>();
		if (a == null || b == null || a.equals(b))
			return both;
		for (Rec r : checkins)
			if (r.user.equals(a))
				s.add(r.kind + r.item);
		for (Rec r : checkins)
			if (r.user.equals(b) && s.contains(r.kind + r.item))
				both.add(r.kind + r.item);
		return both;
	}

	String index(String me, String other) {
		return "" + intersect(me, other).size();
	}

	JSONObject profile(User u) {
		return o("Id", u.id, "Nickname", u.nick, "Sign", u.sign, "Signs", count(checkins, u.id, false),
				"Follows", count(follows, u.id, false), "Followers", count(follows, u.id, true), "Sex", u.sex,
				"AvatarImage", u(u.avatar), "Email", u.email, "MobilePhoneNo", u.phone, "CityId", u.city);
	}

	// A user row as the user lists read it (both UserId and Id; Index and Friends).
	JSONObject userRow(User u, String me) {
		String ix = index(me, u.id);
		return o("UserId", u.id, "Id", u.id, "Nickname", u.nick, "Sex", u.sex, "AvatarImage", u(u.avatar),
				"Index", ix, "Friends", ix);
	}

	JSONArray users(List<String> ids, String me) {
		JSONArray a = new JSONArray();
		for (String id : ids)
			a.put(userRow(users.get(id), me));
		return a;
	}

	String session(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		sessions.put(t, u.id);
		return t;
	}

	User newUser(String nick, String pass, String sex) {
		User u = new User();
		u.id = "" + (users.size() + 1);
		while (users.containsKey(u.id))
			u.id = "" + (Integer.parseInt(u.id) + 1);
		u.nick = nick; u.pass = pass; u.sex = sex; u.sign = ""; u.email = ""; u.phone = ""; u.city = "1";
		u.feedSeen = System.currentTimeMillis();
		users.put(u.id, u);
		note(u.id, "欢迎来到+1！");
		return u;
	}

	void note(String user, String text) {
		Rec r = new Rec();
		r.user = user; r.text = text; r.flag = true; r.time = System.currentTimeMillis();
		notes.add(r);
	}

	String prizeCode(String date) {
		return date.replace("-", "") + "-" + String.format("%04d", ++seq % 10000);
	}

	void moved(User u, double lat, double lng) {
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			u.lat = lat; u.lng = lng; u.posTime = System.currentTimeMillis();
		}
	}

	// ------------------------------------------------------------------ the API

	// One call of index.php?r=data/api/<method>. token is the session cookie value (or null);
	// cookie[0] receives a new session token for the routines that set one; file is an upload.
	synchronized JSONObject api(String method, Map<String, String> p, String token, String[] cookie, byte[] file, String fileType) {
		User me = token == null || !sessions.containsKey(token) ? null : users.get(sessions.get(token));
		if (!method.equals("SearchUsers"))
			lastSearch.remove(token == null ? "" : token);
		try {
			return call(method, p, me, token, cookie, file, fileType);
		} catch (Exception e) {
			e.printStackTrace();
			return err("服务器错误：" + e);
		}
	}

	JSONObject call(String m, Map<String, String> p, User me, String token, String[] cookie, byte[] file, String fileType) throws Exception {
		String meId = me == null ? null : me.id;
		long now = System.currentTimeMillis();

		if (m.equals("Register")) {
			String nick = v(p, "Nickname"), pass = v(p, "PasswordHash").toLowerCase(), sex = v(p, "Sex");
			if (nick.length() == 0 || pass.length() == 0)
				return err("昵称和密码不能为空");
			for (User x : users.values())
				if (x.nick.equals(nick))
					return err("该昵称已被注册");
			if (!sex.equals("FEMALE") && !sex.equals("MALE"))
				sex = "UNKNOWN";
			User u = newUser(nick, pass, sex);
			cookie[0] = session(u);
			return ok(profile(u));
		}
		if (m.equals("Login")) {
			String nick = v(p, "Nickname"), pass = v(p, "PasswordHash");
			for (User x : users.values())
				if (x.nick.equals(nick) && x.pass.equalsIgnoreCase(pass)) {
					cookie[0] = session(x);
					return ok(profile(x));
				}
			return err("昵称或密码错误");
		}
		if (m.equals("SinaWeiboLogin")) {
			String t = v(p, "AccessToken");
			if (t.length() == 0 || t.equals("null"))
				return err("新浪微博授权失败");
			User u = users.get(weibo.get(t));
			if (u == null) {
				String nick;
				int n = 1;
				do {
					nick = "微博用户" + n++;
				} while (nickTaken(nick));
				u = newUser(nick, md5(UUID.randomUUID().toString()), "UNKNOWN");
				weibo.put(t, u.id);
			}
			cookie[0] = session(u);
			return ok(profile(u));
		}
		if (m.equals("Logout")) {
			if (token != null)
				sessions.remove(token);
			cookie[0] = UUID.randomUUID().toString().replace("-", "");
			return o("Status", "OK", "Data", o());
		}
		if (m.equals("Discovery")) {
			String city = v(p, "CityId");
			if (city(city) == null)
				return err("没有这个城市");
			JSONArray ar = new JSONArray(), lr = new JSONArray(), ac = new JSONArray(), lc = new JSONArray();
			for (Item e : events.values())
				if (e.recommend && e.city.equals(city))
					ar.put(o("Id", e.id, "Image", u(e.banner), "Title", e.title));
			for (Item l : places.values())
				if (l.recommend && l.city.equals(city))
					lr.put(o("Id", l.id, "RecommendPhoto", u(l.banner), "Place", l.title));
			JSONArray s = seed.getJSONArray("ActivityCategories");
			for (int i = 0; i < s.length(); i++)
				ac.put(o("Id", s.getJSONObject(i).getString("Id"), "Name", s.getJSONObject(i).getString("Name")));
			s = seed.getJSONArray("LocationCategories");
			for (int i = 0; i < s.length(); i++)
				lc.put(o("Id", s.getJSONObject(i).getString("Id"), "Name", s.getJSONObject(i).getString("Name")));
			return ok(o("ActivityRecommends", ar, "LocationRecommends", lr, "ActivityCategories", ac, "LocationCategories", lc));
		}
		if (m.equals("ListActivities") || m.equals("ListLocations")) {
			boolean ev = m.equals("ListActivities");
			String city = v(p, "CityId"), cat = v(p, "CategoryId");
			List<Item> l = new ArrayList<Item>();
			for (Item it : (ev ? events : places).values())
				if (it.city.equals(city) && it.cat.equals(cat))
					l.add(it);
			if (ev)
				Collections.sort(l, new Comparator<Item>() {
					public int compare(Item a, Item b) {
						return a.startDay - b.startDay;
					}
				});
			int pg = page(p);
			JSONArray d = new JSONArray();
			for (Item it : slice(l, pg, PAGE))
				d.put(ev ? o("Id", it.id, "Title", it.title, "Start", start(it), "End", end(it), "Image", u(it.image),
						"Location", it.address, "Place", it.place)
						: o("Id", it.id, "Place", it.title, "Address", it.address, "Image", u(it.image), "Type", it.type));
			return pager(ok(d), l.size(), pg, PAGE);
		}
		if (m.equals("Activity") || m.equals("Location")) {
			boolean ev = m.equals("Activity");
			Item it = find(ev ? 'A' : 'L', v(p, ev ? "ActivityId" : "LocationId"));
			JSONObject r;
			if (it == null) {
				r = err(ev ? "活动不存在" : "地点不存在");
			} else {
				JSONObject d = ev ? o("Id", it.id, "Title", it.title, "Start", start(it), "End", end(it),
						"Location", it.address, "Lat", it.lat, "Lng", it.lng, "Image", u(it.image), "Place", it.place,
						"Detail", it.detail, "Price", it.price)
						: o("Id", it.id, "Place", it.title, "Address", it.address, "Lat", it.lat, "Lng", it.lng,
								"DefaultPhoto", u(it.image), "Description", it.detail, "Type", it.type);
				r = ok(d);
				List<String> s = new ArrayList<String>(), f = new ArrayList<String>();
				for (Rec c : byTime(checkins))
					if (c.kind == it.kind && c.item.equals(it.id) && !s.contains(c.user))
						s.add(c.user);
				for (Rec c : byTime(wants))
					if (c.kind == it.kind && c.item.equals(it.id) && !f.contains(c.user))
						f.add(c.user);
				put(r, "Signers", users(s, meId));
				put(r, "Followers", users(f, meId));
			}
			put(r, "Label.Activity.FollowActivity", "我想去");
			return r;
		}
		if (m.equals("SearchActivitiesByRadius")) {
			double lat = num(v(p, "Lat")), lng = num(v(p, "Lng")), rad = num(v(p, "Radius"));
			if (Double.isNaN(lat) || Double.isNaN(lng))
				return err("无法获取您的位置");
			if (Double.isNaN(rad))
				rad = 5000;
			if (me != null)
				moved(me, lat, lng);
			List<Object[]> l = new ArrayList<Object[]>();
			for (Item e : events.values()) {
				double d = dist(lat, lng, e.lat, e.lng);
				if (d <= rad && !ended(e))
					l.add(new Object[] { d, e });
			}
			sortByDistance(l);
			JSONArray a = new JSONArray();
			for (Object[] x : l) {
				Item e = (Item) x[1];
				a.put(o("Id", e.id, "Title", e.title, "Location", e.address, "Place", e.place, "Lat", e.lat, "Lng", e.lng,
						"Radius", String.format("%.1f", x[0]), "Start", start(e), "End", end(e), "Image", u(e.image)));
			}
			return ok(a);
		}
		if (m.equals("User")) {
			User u = users.get(v(p, "UserId"));
			if (u == null)
				return err("用户不存在");
			JSONObject d = profile(u);
			put(d, "Index", index(meId, u.id));
			put(d, "isFollowed", meId != null && following(meId, u.id) ? "true" : "false");
			JSONArray la = new JSONArray(), aa = new JSONArray();
			Set<String> both = intersect(meId, u.id), done = new HashSet<String>();
			for (Rec c : byTime(checkins))
				if (c.user.equals(u.id) && both.contains(c.kind + c.item) && done.add(c.kind + c.item)) {
					Item it = find(c.kind, c.item);
					if (c.kind == 'A')
						aa.put(o("ActivityId", it.id, "Name", it.title, "Address", it.address, "Time", fmt("yyyy-MM-dd HH:mm", c.time)));
					else
						la.put(o("LocationId", it.id, "Name", it.title, "Address", it.address, "Time", fmt("yyyy-MM-dd HH:mm", c.time), "Type", it.type));
				}
			put(d, "LocationIntersects", la);
			put(d, "ActivityIntersects", aa);
			return ok(d);
		}
		if (m.equals("ListFollowers") || m.equals("ListFriends")) {
			boolean fans = m.equals("ListFollowers");
			String id = v(p, "UserId");
			if (!users.containsKey(id))
				return err("用户不存在");
			List<String> l = new ArrayList<String>();
			for (Rec r : byTime(follows))
				if ((fans ? r.to : r.user).equals(id))
					l.add(fans ? r.user : r.to);
			int pg = page(p), size = Math.max(1, l.size()); // no caller sends a page: one page of all
			return pager(ok(users(slice(l, pg, size), meId)), l.size(), pg, size);
		}
		if (m.equals("SearchUsers")) {
			String q = v(p, "Nickname");
			List<String> l = new ArrayList<String>();
			if (q.length() > 0)
				for (User x : users.values())
					if (x.nick.toLowerCase().contains(q.toLowerCase()))
						l.add(x.id);
			// No caller sends CurrentPage: the same query sent again in a row by the same
			// session gives the next page (the Search key repeats the query and appends);
			// after the last page it starts again at page 1.
			String key = token == null ? "" : token;
			int pg;
			if (p.containsKey("CurrentPage"))
				pg = page(p);
			else {
				String last = lastSearch.get(key);
				pg = last != null && last.startsWith(q + "\n") ? Integer.parseInt(last.substring(q.length() + 1)) + 1 : 1;
				if ((pg - 1) * PAGE >= l.size())
					pg = 1;
			}
			lastSearch.put(key, q + "\n" + pg);
			return pager(ok(o("Users", users(slice(l, pg, PAGE), meId))), l.size(), pg, PAGE);
		}
		if (m.equals("ListUserPhotos")) {
			String id = v(p, "UserId");
			if (!users.containsKey(id))
				return err("用户不存在");
			JSONArray a = new JSONArray();
			for (Rec r : photos)
				if (r.kind == 'U' && r.user.equals(id))
					a.put(o("Id", r.item, "Path", u(r.path), "UserId", id));
			return ok(a);
		}
		if (m.equals("ListActivityPhotos") || m.equals("ListLocationPhotos")) {
			boolean ev = m.equals("ListActivityPhotos");
			Item it = find(ev ? 'A' : 'L', v(p, ev ? "ActivityId" : "LocationId"));
			if (it == null)
				return err(ev ? "活动不存在" : "地点不存在");
			JSONArray a = new JSONArray();
			for (Rec r : photos)
				if (r.kind == it.kind && r.to.equals(it.id))
					a.put(o("Id", r.item, "LocationId", it.id, "ActivityId", it.id, "Path", u(r.path)));
			return ok(a);
		}
		if (m.equals("ActivityDateRange")) {
			Item e = events.get(v(p, "ActivityId"));
			if (e == null)
				return err("活动不存在");
			String s = v(p, "Start"), t = v(p, "End"), today = day(now);
			JSONArray can = new JSONArray();
			for (String d : dates(e))
				if (d.compareTo(s) >= 0 && d.compareTo(t) <= 0 && d.compareTo(today) >= 0)
					can.put(d);
			return ok(o("CanFollowDateList", can, "ActivityDateList", wantDays(meId, 'A', s, t)));
		}
		if (m.equals("PrizeInfo")) {
			JSONObject z = seed.getJSONObject("Prize");
			return ok(o("Id", z.getString("Id"), "Name", z.getString("Name"), "Images", u("/img/prize" + z.getString("Id") + "-200x200.png")));
		}
		if (m.equals("PrizeList")) {
			String d = v(p, "Date");
			JSONArray a = new JSONArray();
			for (Rec r : wins)
				if (r.date.equals(d))
					a.put(o("Nickname", users.get(r.user).nick, "UserId", r.user, "PrizeCode", r.text, "Time", fmt("HH:mm", r.time)));
			return ok(a);
		}
		if (m.equals("ListMapLocationSigners") || m.equals("ListActivitySigners")) {
			boolean ev = m.equals("ListActivitySigners");
			String id = v(p, ev ? "ActivityId" : "Id");
			if (ev && !events.containsKey(id))
				return err("活动不存在");
			List<String> latest = new ArrayList<String>(), td = new ArrayList<String>(), yd = new ArrayList<String>();
			for (Rec c : byTime(checkins))
				if (c.kind == (ev ? 'A' : 'L') && c.item.equals(id)) {
					if (latest.size() < 8 && !latest.contains(c.user))
						latest.add(c.user);
					List<String> g = c.time >= dayStart(0) ? td : c.time >= dayStart(-1) ? yd : null;
					if (g != null && !g.contains(c.user))
						g.add(c.user);
				}
			return ok(o("Latest", users(latest, meId), "Today", users(td, meId), "Yesterday", users(yd, meId)));
		}
		if (m.equals("ListActivityNearbyUsers") || m.equals("ListLocationNearbyUsers")) {
			boolean ev = m.equals("ListActivityNearbyUsers");
			Item it = find(ev ? 'A' : 'L', v(p, ev ? "ActivityId" : "LocationId"));
			if (it == null)
				return err(ev ? "活动不存在" : "地点不存在");
			List<Object[]> l = new ArrayList<Object[]>();
			for (User x : users.values()) {
				if (x == me || Double.isNaN(x.lat))
					continue;
				double d = dist(it.lat, it.lng, x.lat, x.lng);
				if (d <= NEAR)
					l.add(new Object[] { d, x });
			}
			sortByDistance(l);
			JSONArray a = new JSONArray();
			for (Object[] x : l)
				a.put(put(userRow((User) x[1], meId), "Distance", String.format("%.1fKM", (Double) x[0] / 1000)));
			return ok(a);
		}

		if (m.equals("ListMySignActivities") || m.equals("ListMySignLocations")) {
			char k = m.equals("ListMySignActivities") ? 'A' : 'L';
			String id = v(p, "UserId");
			if (!users.containsKey(id))
				return err("用户不存在");
			List<Rec> l = new ArrayList<Rec>();
			for (Rec c : byTime(checkins))
				if (c.user.equals(id) && c.kind == k)
					l.add(c);
			int pg = page(p);
			JSONArray a = new JSONArray();
			for (Rec c : slice(l, pg, PAGE)) {
				Item it = find(k, c.item);
				a.put(k == 'A' ? o("ActivityId", it.id, "Title", it.title, "Location", it.address, "Time", when(c.time), "Comment", c.text)
						: o("LocationId", it.id, "Title", it.title, "Location", it.address, "Type", it.type, "Time", when(c.time), "Comment", c.text));
			}
			return pager(ok(a), l.size(), pg, PAGE);
		}
		// ---- everything below needs a signed-in user
		if (me == null)
			return err(NOUSER);

		if (m.equals("Counters")) {
			int ev = 0, msg = 0, nt = 0;
			for (JSONObject f : feed(me))
				if (f.getLong("t") > me.feedSeen)
					ev++;
			for (Rec r : messages)
				if (r.to.equals(me.id) && !r.flag)
					msg++;
			for (Rec r : notes)
				if (r.user.equals(me.id) && r.flag)
					nt++;
			return ok(o("NewEventsCount", ev, "NewMessagesCount", msg, "NewNotificationsCount", nt));
		}
		if (m.equals("Me"))
			return ok(profile(me));
		if (m.equals("EditSign")) {
			String s = v(p, "Sign");
			if (s.length() == 0)
				return err("签名不能为空");
			me.sign = s;
			Rec r = new Rec();
			r.user = me.id; r.text = s; r.time = now;
			signs.add(r);
			return ok(profile(me));
		}
		if (m.equals("EditUser")) {
			String sex = v(p, "Sex");
			if (!sex.equals("FEMALE") && !sex.equals("MALE") && !sex.equals("UNKNOWN"))
				return err("性别不正确");
			me.sex = sex;
			me.email = v(p, "Email").equals("null") ? "" : v(p, "Email");
			me.phone = v(p, "MobilePhoneNo").equals("null") ? "" : v(p, "MobilePhoneNo");
			return ok(profile(me));
		}
		if (m.equals("UserUploadAvatar") || m.equals("UserUploadPhoto")) {
			if (file == null || file.length == 0)
				return err("没有收到图片");
			boolean av = m.equals("UserUploadAvatar");
			if (!av) {
				int n = 0;
				for (Rec r : photos)
					if (r.kind == 'U' && r.user.equals(me.id))
						n++;
				if (n >= 10)
					return err("最多只能上传10张照片");
			}
			String ext = fileType != null && fileType.contains("png") ? ".png" : ".jpg";
			String path = "/upload/" + (av ? "avatar" : "photo") + me.id + "_" + (++uploads) + ext;
			files.put(path, file);
			Rec r = new Rec();
			r.user = me.id; r.time = now; r.path = path; r.item = "" + (++seq); r.kind = 'U';
			if (av) {
				me.avatar = path;
				avatars.add(r);
				return ok(o("AvatarImage", u(path)));
			}
			photos.add(r);
			return ok(o("Id", r.item, "Path", u(path)));
		}
		if (m.equals("UserDeletePhoto")) {
			for (Rec r : photos)
				if (r.kind == 'U' && r.item.equals(v(p, "PhotoId"))) {
					if (!r.user.equals(me.id))
						return err("只能删除自己的照片");
					photos.remove(r);
					files.remove(r.path);
					return ok(o("Id", r.item));
				}
			return err("照片不存在");
		}
		if (m.equals("SignInActivity") || m.equals("SignInMapLocation")) {
			boolean ev = m.equals("SignInActivity");
			String id = v(p, ev ? "ActivityId" : "Id");
			Item it = find(ev ? 'A' : 'L', id);
			if (it == null && ev)
				return err("活动不存在");
			if (it == null) { // a map POI the server does not know yet becomes a place
				double lat = num(v(p, "Lat")), lng = num(v(p, "Lng"));
				if (id.length() == 0 || Double.isNaN(lat) || Double.isNaN(lng))
					return err("地点信息不完整");
				it = new Item();
				it.kind = 'L'; it.id = id; it.title = v(p, "LocationName"); it.address = v(p, "LocationAddress");
				it.type = v(p, "Type"); it.lat = lat; it.lng = lng; it.city = nearestCity(lat, lng);
				it.cat = categoryOf(it.type); it.detail = it.title + "，位于" + it.address + "。";
				String n = "poi" + (++seq);
				it.image = "/img/" + n + "-210x284.png"; it.banner = "/img/" + n + "b-480x258.png";
				places.put(id, it);
			}
			for (Rec c : checkins)
				if (c.user.equals(me.id) && c.kind == it.kind && c.item.equals(it.id) && c.time >= dayStart(0))
					return err("你今天已经在这里签到过了");
			Rec r = new Rec();
			r.user = me.id; r.kind = it.kind; r.item = it.id; r.text = v(p, "Comment"); r.time = now;
			checkins.add(r);
			moved(me, it.lat, it.lng);
			return ok(o("Id", it.id, "Signs", count(checkins, me.id, false)));
		}
		if (m.equals("ListEvents")) {
			JSONArray t = new JSONArray(), y = new JSONArray(), l = new JSONArray();
			for (JSONObject f : feed(me)) {
				long ft = f.getLong("t");
				f.remove("t");
				if (ft >= dayStart(0))
					t.put(f);
				else if (ft >= dayStart(-1))
					y.put(f);
				else if (l.length() < 30)
					l.put(f);
			}
			me.feedSeen = now;
			return ok(o("Today", t, "Yesterday", y, "Latest", l));
		}
		if (m.equals("FollowUser")) {
			User u = users.get(v(p, "UserId"));
			if (u == null)
				return err("用户不存在");
			if (u == me)
				return err("不能关注自己");
			boolean on = !following(me.id, u.id);
			if (on) {
				Rec r = new Rec();
				r.user = me.id; r.to = u.id; r.time = now;
				follows.add(r);
				note(u.id, me.nick + " 关注了你");
			} else {
				for (int i = follows.size() - 1; i >= 0; i--)
					if (follows.get(i).user.equals(me.id) && follows.get(i).to.equals(u.id))
						follows.remove(i);
			}
			return ok(o("isFollowed", on ? "true" : "false", "Followers", count(follows, u.id, true), "Follows", count(follows, me.id, false)));
		}
		if (m.equals("FollowActivity") || m.equals("FollowLocation")) {
			boolean ev = m.equals("FollowActivity");
			Item it = find(ev ? 'A' : 'L', v(p, ev ? "ActivityId" : "LocationId"));
			if (it == null)
				return err(ev ? "活动不存在" : "地点不存在");
			String d = v(p, "Date");
			if (!d.matches("\\d{4}-\\d{2}-\\d{2}"))
				return err("日期不正确");
			if (ev && (!dates(it).contains(d) || d.compareTo(day(now)) < 0))
				return err("这一天不能关注这个活动");
			for (Rec w : wants)
				if (w.user.equals(me.id) && w.kind == it.kind && w.item.equals(it.id) && w.date.equals(d))
					return ok(o("Id", it.id, "Date", d));
			Rec r = new Rec();
			r.user = me.id; r.kind = it.kind; r.item = it.id; r.date = d; r.time = now;
			wants.add(r);
			return ok(o("Id", it.id, "Date", d));
		}
		if (m.equals("ListUserActivitiesByDate") || m.equals("ListUserLocationsByDate"))
			return ok(wantDays(me.id, m.equals("ListUserActivitiesByDate") ? 'A' : 'L', v(p, "Start"), v(p, "End")));
		if (m.equals("ListUserActivitiesByDatetime") || m.equals("ListUserLocationsByDatetime")) {
			char k = m.equals("ListUserActivitiesByDatetime") ? 'A' : 'L';
			String d = v(p, "Datetime");
			if (d.length() > 10)
				d = d.substring(0, 10);
			JSONArray a = new JSONArray();
			Set<String> seen = new HashSet<String>();
			for (Rec w : wants)
				if (w.user.equals(me.id) && w.kind == k && w.date.equals(d) && seen.add(w.item)) {
					Item it = find(k, w.item);
					a.put(k == 'A' ? o("ActivityId", it.id, "Title", it.title, "Start", start(it), "End", end(it),
							"Location", it.address, "Place", it.place, "Image", u(it.image))
							: o("LocationId", it.id, "Place", it.title, "Address", it.address, "Title", it.title,
									"Location", it.address, "Image", u(it.image), "Type", it.type));
				}
			return ok(a);
		}
		if (m.equals("ListMessageToMeUsers")) {
			Map<String, Rec> last = new LinkedHashMap<String, Rec>();
			Set<String> unread = new HashSet<String>();
			for (Rec r : byTime(messages)) {
				String other = r.user.equals(me.id) ? r.to : r.to.equals(me.id) ? r.user : null;
				if (other == null)
					continue;
				if (!last.containsKey(other))
					last.put(other, r);
				if (r.to.equals(me.id) && !r.flag)
					unread.add(other);
			}
			JSONArray a = new JSONArray();
			for (Map.Entry<String, Rec> e : last.entrySet()) {
				User x = users.get(e.getKey());
				a.put(o("UserId", x.id, "Nickname", x.nick, "isReceived", unread.contains(x.id) ? "FALSE" : "TRUE",
						"ago", ago(e.getValue().time), "Sex", x.sex, "Content", e.getValue().text, "AvatarImage", u(x.avatar)));
			}
			return ok(a);
		}
		if (m.equals("ListMessages")) {
			String other = v(p, "SenderId");
			if (!users.containsKey(other))
				return err("用户不存在");
			List<Rec> l = byTime(messages);
			Collections.reverse(l);
			JSONArray a = new JSONArray();
			for (Rec r : l)
				if ((r.user.equals(me.id) && r.to.equals(other)) || (r.user.equals(other) && r.to.equals(me.id))) {
					a.put(o("Id", r.user, "SenderId", r.user, "ReceiverId", r.to, "AvatarImage", u(users.get(r.user).avatar),
							"ago", ago(r.time), "Content", r.text));
					if (r.to.equals(me.id))
						r.flag = true;
				}
			return ok(a);
		}
		if (m.equals("SendMessage")) {
			User to = users.get(v(p, "ReceiverId"));
			String c = v(p, "Content");
			if (to == null)
				return err("用户不存在");
			if (c.length() == 0)
				return err("消息不能为空");
			Rec r = new Rec();
			r.user = me.id; r.to = to.id; r.text = c; r.time = now;
			messages.add(r);
			return ok(o("AvatarImage", u(me.avatar), "Content", c));
		}
		if (m.equals("ListNotifications")) {
			JSONArray a = new JSONArray();
			for (Rec r : byTime(notes))
				if (r.user.equals(me.id)) {
					a.put(o("SentTime", fmt("yyyy-MM-dd HH:mm", r.time), "Content", r.text, "isNew", r.flag ? "true" : "false"));
					r.flag = false;
				}
			return ok(a);
		}
		if (m.equals("Prize")) {
			JSONObject z = seed.getJSONObject("Prize");
			if (!v(p, "PrizeId").equals(z.getString("Id")))
				return err("奖品不存在");
			if (me.phone.length() == 0)
				return err("请先填写手机号码");
			String today = day(now);
			int won = 0;
			for (Rec r : draws)
				if (r.date.equals(today) && r.user.equals(me.id))
					return err("你今天已经摇过奖了，明天再来吧");
			for (Rec r : wins)
				if (r.date.equals(today))
					won++;
			Rec r = new Rec();
			r.user = me.id; r.time = now; r.date = today;
			draws.add(r);
			if (won >= z.getInt("PerDay"))
				return err("很遗憾，今天的奖品已经抽完了");
			r.text = prizeCode(today);
			wins.add(r);
			note(me.id, "恭喜你摇中了" + z.getString("Name") + "，中奖号码：" + r.text);
			return ok(o("PrizeCode", r.text));
		}
		return err("未知的接口：" + m);
	}

	boolean nickTaken(String nick) {
		for (User x : users.values())
			if (x.nick.equals(nick))
				return true;
		return false;
	}

	/** The seed's city with that id, or null. */
	JSONObject city(String id) throws JSONException {
		JSONArray c = seed.getJSONArray("Cities");
		for (int i = 0; i < c.length(); i++)
			if (c.getJSONObject(i).getString("Id").equals(id))
				return c.getJSONObject(i);
		return null;
	}

	String nearestCity(double lat, double lng) throws JSONException {
		JSONArray c = seed.getJSONArray("Cities");
		String best = "1";
		double bd = Double.MAX_VALUE;
		for (int i = 0; i < c.length(); i++) {
			double d = dist(lat, lng, c.getJSONObject(i).getDouble("Lat"), c.getJSONObject(i).getDouble("Lng"));
			if (d < bd) {
				bd = d;
				best = c.getJSONObject(i).getString("Id");
			}
		}
		return best;
	}

	// The place category of a map POI type, by the seed's places of the same type words.
	String categoryOf(String type) {
		String[] w = type.split(";");
		for (Item it : places.values())
			if (w.length > 1 && it.cat.length() > 0 && it.type.contains(w[1]))
				return it.cat;
		return "";
	}

	JSONArray wantDays(String me, char kind, String s, String t) {
		Set<String> d = new java.util.TreeSet<String>();
		if (me != null)
			for (Rec w : wants)
				if (w.user.equals(me) && w.kind == kind && w.date.compareTo(s) >= 0 && w.date.compareTo(t) <= 0)
					d.add(w.date);
		return new JSONArray(d);
	}

	static List<Rec> byTime(List<Rec> l) { // newest first
		List<Rec> c = new ArrayList<Rec>(l);
		Collections.sort(c, new Comparator<Rec>() {
			public int compare(Rec a, Rec b) {
				return Long.compare(b.time, a.time);
			}
		});
		return c;
	}

	static void sortByDistance(List<Object[]> l) {
		Collections.sort(l, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return Double.compare((Double) a[0], (Double) b[0]);
			}
		});
	}

	// The feed of user me: what the users me follows did, and who followed me; newest first.
	// Each entry carries its time under "t" for grouping and counting.
	List<JSONObject> feed(User me) throws JSONException {
		List<Rec> all = new ArrayList<Rec>();
		List<String> types = new ArrayList<String>();
		for (Rec r : follows)
			if (!r.user.equals(me.id) && (following(me.id, r.user) || r.to.equals(me.id))) {
				all.add(r); types.add("FollowUser");
			}
		for (Rec r : checkins)
			if (following(me.id, r.user)) {
				all.add(r); types.add(r.kind == 'A' ? "SignActivity" : "SignMapLocation");
			}
		for (Rec r : wants)
			if (following(me.id, r.user)) {
				all.add(r); types.add(r.kind == 'A' ? "FollowActivity" : "FollowLocation");
			}
		for (Rec r : signs)
			if (following(me.id, r.user)) {
				all.add(r); types.add("UserEditSign");
			}
		for (Rec r : photos)
			if (r.kind == 'U' && following(me.id, r.user)) {
				all.add(r); types.add("UserUploadPhoto");
			}
		for (Rec r : avatars)
			if (following(me.id, r.user)) {
				all.add(r); types.add("UserUploadAvatar");
			}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < all.size(); i++) {
			Rec r = all.get(i);
			String ty = types.get(i);
			User s = users.get(r.user);
			JSONObject info = o("AvatarImage", u(s.avatar), "Sex", s.sex, "Nickname", s.nick);
			if (ty.equals("FollowUser")) {
				put(info, "FollowUserId", r.to);
				put(info, "FollowUserName", users.get(r.to).nick);
			} else if (ty.equals("UserEditSign")) {
				put(info, "Sign", r.text);
			} else if (ty.equals("UserUploadPhoto")) {
				put(info, "PhotoId", r.item);
				put(info, "Path", u(r.path));
			} else if (r.kind == 'A' || r.kind == 'L') {
				Item it = find(r.kind, r.item);
				String k = r.kind == 'A' ? "Activity" : "Location";
				put(info, k + "Id", it.id);
				put(info, k + "Name", it.title);
				put(info, "Lat", "" + it.lat);
				put(info, "Lng", "" + it.lng);
				if (r.kind == 'A')
					put(info, "ActvityName", it.title); // the key SignActivity rows read, as spelt in the app
				else
					put(info, "Place", it.title);
				if (ty.startsWith("Sign"))
					put(info, "Comment", r.text);
				else
					put(info, "Date", r.date);
			}
			JSONObject e = o("Type", ty, "SenderId", r.user, "Time", when(r.time), "Info", info);
			e.put("t", r.time);
			out.add(e);
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("t"), a.optLong("t"));
			}
		});
		return out;
	}

	// ------------------------------------------------------------------ map POI search and position

	synchronized JSONObject poi(Map<String, String> p) throws JSONException {
		double x = num(v(p, "cenX")), y = num(v(p, "cenY")), range = num(v(p, "range"));
		if (Double.isNaN(x) || Double.isNaN(y))
			return o("message", "error: cenX/cenY", "count", "0", "poilist", new JSONArray());
		if (Double.isNaN(range))
			range = 3000;
		int number = 10, batch = 1;
		try {
			number = Math.max(1, Integer.parseInt(v(p, "number")));
		} catch (Exception e) {
		}
		try {
			batch = Math.max(1, Integer.parseInt(v(p, "batch")));
		} catch (Exception e) {
		}
		String[] words = v(p, "searchName").split("\\|");
		List<Object[]> l = new ArrayList<Object[]>();
		for (Item it : places.values()) {
			boolean match = false;
			for (String w : words)
				if (w.length() > 0 && it.type.contains(w))
					match = true;
			double d = dist(y, x, it.lat, it.lng);
			if (match && d <= range)
				l.add(new Object[] { d, it });
		}
		sortByDistance(l);
		JSONArray a = new JSONArray();
		for (Object[] o : slice(l, batch, number)) {
			Item it = (Item) o[1];
			JSONObject c = city(it.city);
			a.put(o("pguid", it.id, "name", it.title, "address", it.address, "type", it.type, "x", it.lng, "y", it.lat,
					"distance", String.format("%.1f", o[0]), "citycode", c == null ? "021" : c.getString("CityCode"), "tel", ""));
		}
		return o("message", "ok", "count", l.size(), "poilist", a);
	}

	synchronized JSONObject position() throws JSONException {
		JSONObject p = seed.getJSONObject("Position");
		return o("list", o("y", p.getString("Lat"), "x", p.getString("Lng")));
	}
}
