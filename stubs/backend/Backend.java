// Stand-in for the app's backend (a JSON-over-HTTP server that can't be had here), and for its SMS
// gateway: it prints each code it "sends". It does the real work on the seed data in seed.json
// (cities, categories, business circles, deals, ads, hot words) and keeps users, sessions,
// orders, collections and notices in memory while it runs. Every answer is HTTP 200 with the
// envelope {"status","error_code","data"} that domain.MResult reads, gzipped exactly when gz=1.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	public static final int PAGE = 8;

	/** The seed data; what runs reads it live. */
	public final JSONObject seed;
	private final HttpServer server;
	private int nextId = 1;
	/** uid -> user: uid, nickname, sessionKey, is_tmp, mobile, email, password */
	final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** uid -> collected deal ids */
	final Map<String, List<String>> collections = new HashMap<String, List<String>>();
	/** uid -> notices, newest last */
	final Map<String, List<JSONObject>> notices = new HashMap<String, List<JSONObject>>();
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public String requestsSeen() { return requests.toString(); }

	public Backend(int port) throws Exception {
		InputStream in = Backend.class.getResourceAsStream("seed.json");
		seed = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		JSONArray accounts = seed.getJSONArray("users");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = new JSONObject(accounts.getJSONObject(i).toString());
			newUser(false).put("email", account.getString("email")).put("mobile", account.getString("mobile"))
					.put("password", account.getString("password")).put("nickname", account.getString("nickname"));
		}
	}

	/** Starts on the port (0: a free one) and points the settings "tuangou.api" and "ellaza.stats" at it. */
	public static Backend start(int port) throws Exception {
		Backend backend = new Backend(port);
		backend.server.start();
		System.setProperty("tuangou.api", "http://127.0.0.1:" + backend.port() + "/");
		System.setProperty("ellaza.stats", "http://127.0.0.1:" + backend.port() + "/stats/");
		return backend;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("backend on http://127.0.0.1:" + backend.port() + "/");
	}

	// ---- transport ----

	private final java.util.concurrent.atomic.AtomicInteger active = new java.util.concurrent.atomic.AtomicInteger();
	private volatile long lastAnswer;

	/** Waits until no request has been open for the given time (a caller that races a client's workers). */
	public void quiet(long millis) throws InterruptedException {
		while (active.get() > 0 || System.currentTimeMillis() - lastAnswer < millis) {
			Thread.sleep(10);
		}
	}

	private void handle(HttpExchange ex) {
		active.incrementAndGet();
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			requests.add(path + "?" + ex.getRequestURI().getRawQuery());
			if (path.startsWith("stats/")) {
				send(ex, stats(path.substring(6), body).getBytes("UTF-8"), "application/json; charset=utf-8", false);
				return;
			}
			q.putAll(parse(body));
			if (path.startsWith("images/")) {
				send(ex, image(path), "image/png", false);
				return;
			}
			Object answer;
			try {
				answer = dispatch(path, q);
			} catch (Fail f) {
				answer = envelope(0, f.code, "");
			}
			send(ex, answer.toString().getBytes("UTF-8"), "application/json; charset=utf-8", "1".equals(q.get("gz")));
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		} finally {
			lastAnswer = System.currentTimeMillis();
			active.decrementAndGet();
		}
	}

	private static void send(HttpExchange ex, byte[] body, String type, boolean gz) throws Exception {
		if (gz) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(bytes);
			out.write(body);
			out.close();
			body = bytes.toByteArray();
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Query values, decoded leniently; a raw "cid=" glued onto a value is split off too. */
	static Map<String, String> parse(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String value = pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// kept raw
			}
			q.put(pair.substring(0, eq), value);
		}
		return q;
	}

	static class Fail extends Exception {
		final String code;

		Fail(String code) {
			super(code);
			this.code = code;
		}
	}

	static JSONObject envelope(int status, String code, Object data) throws JSONException {
		return new JSONObject().put("status", status).put("error_code", code).put("data", data);
	}

	static JSONObject ok(Object data) throws JSONException {
		return envelope(1, "", data);
	}

	private Object dispatch(String path, Map<String, String> q) throws Exception {
		switch (path) {
		case "open":
			return open(q);
		case "search_shop":
			return ok(page(search(q), q, uidOfSn(q.get("sn"))));
		case "coupon_list":
			return ok(page(deals(q), q, value(q, "uid", uidOfSn(q.get("sn")))));
		case "link_category":
			return ok(linkCategory(q));
		case "link_business_data":
			return ok(new JSONObject().put("business", business(value(q, "city", "北京"), q.get("area_id"), q.get("tag"))));
		case "get_ads":
			JSONArray ads = new JSONArray(seed.getJSONArray("ads").toString());
			for (int i = 0; i < ads.length(); i++) {
				ads.getJSONObject(i).put("adv_url", imageUrl("ad" + ads.getJSONObject(i).getString("id")));
			}
			return ok(ads);
		case "getNotice":
			return ok(noticePage(q));
		case "doing":
			return doing(q);
		case "myCollect": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			List<String> ids = collections.get(value(q, "uid", ""));
			for (int i = ids == null ? -1 : ids.size() - 1; i >= 0; i--) {
				JSONObject d = deal(ids.get(i));
				list.add(new JSONObject().put("id", d.getString("id")).put("photo_url", imageUrl(d.getString("id")))
						.put("shop_title", d.getString("shop_title")).put("shop_id", "s" + d.getString("id")).put("is_collected", "1")
						.put("subject", d.getString("title")).put("value", d.getString("value")).put("price", d.getString("price"))
						.put("source", "团购").put("num", String.valueOf(d.getInt("buyers"))));
			}
			if (list.isEmpty()) {
				throw new Fail("404");
			}
			return ok(slice(list, q, PAGE));
		}
		case "shop_detail": {
			JSONObject deal = deal(value(q, "cid", ""));
			if (deal == null) {
				throw new Fail("404");
			}
			return ok(shopItem(deal, uidOfSn(q.get("sn"))));
		}
		case "cps":
			return cps(q);
		case "getComment":
			return ok(comments(value(q, "coupon_id", "")));
		case "login":
			return login(q);
		case "register":
			return register(q);
		case "weibo_login":
			return weiboLogin(q);
		case "registerByPhoneNum":
			if (userBy("mobile", value(q, "mobile", "")) != null) {
				throw new Fail("10062");
			}
			return sendCode(value(q, "mobile", ""));
		case "findpwd":
			if (userBy("mobile", value(q, "email", "")) == null) {
				throw new Fail("10022");
			}
			return sendCode(value(q, "email", ""));
		case "checkCode": {
			String mobile = value(q, "email", "");
			if (!codes.containsKey(mobile) || !codes.get(mobile).equals(q.get("code"))) {
				throw new Fail("503");
			}
			verified.add(mobile);
			return ok("");
		}
		case "resetpwd": {
			JSONObject user = userBy("mobile", value(q, "mobile", ""));
			if (user == null || !codes.containsKey(user.getString("mobile"))) {
				throw new Fail("10022");
			}
			if (value(q, "pwd", "").length() < 6) {
				throw new Fail("10041");
			}
			user.put("password", q.get("pwd"));
			codes.remove(user.getString("mobile"));
			return ok("");
		}
		case "first_alipay": {
			JSONObject user = sessionUser(q);
			JSONObject order = newOrder(user, q);
			return ok(signed(order).put("uid", user.getString("uid")).put("session_key", user.getString("sessionKey"))
					.put("is_tmp", user.getString("is_tmp")));
		}
		case "agian_alipay":
			return ok(signed(unpaid(sessionUser(q), value(q, "orderId", ""))));
		case "first_unionpay": {
			JSONObject user = users.get(uidOfSn(q.get("sn")));
			if (user == null) {
				throw new Fail("#1005");
			}
			JSONObject order = newOrder(user, q);
			return ok(new JSONObject().put("orderData", order.getString("id")).put("uid", user.getString("uid"))
					.put("session_key", user.getString("sessionKey")).put("is_tmp", user.getString("is_tmp")));
		}
		case "agian_unionpay":
			return ok(new JSONObject().put("orderData", unpaid(sessionUser(q), value(q, "order_id", "")).getString("id")));
		case "first_card_pay":
		case "agian_card_pay": {
			JSONObject user = users.get(value(q, "uid", ""));
			if (user == null) {
				throw new Fail("#1005");
			}
			JSONObject order = path.startsWith("first") ? newOrder(user, q) : unpaid(user, value(q, "orderId", ""));
			return "<html><body><h1>银行卡支付</h1><p>订单 " + order.getString("id") + "，￥" + order.getString("total_price")
					+ "</p><script>window.android.setUid('" + user.getString("uid") + "','" + user.getString("sessionKey")
					+ "');window.android.card_false();</script></body></html>";
		}
		case "pay_notify":
			paid(value(q, "order", ""));
			return ok("");
		case "my_order":
			return ok(myOrders(sessionUser(q), "1".equals(q.get("t")), q));
		case "cancel_order": {
			JSONObject user = sessionUser(q);
			JSONObject order = unpaid(user, value(q, "orderId", ""));
			orders.get(user.getString("uid")).remove(order);
			return ok("");
		}
		case "resendSms": {
			JSONObject user = users.get(value(q, "uid", ""));
			JSONObject order = user == null ? null : orderOf(user, value(q, "order_id", ""));
			if (order == null || !"1".equals(order.getString("pay_status")) || !user.getString("sessionKey").equals(q.get("session"))) {
				throw new Fail("1");
			}
			System.out.println("SMS to " + order.getString("mobile") + ": 团购券 " + order.getString("code_sn"));
			return ok("");
		}
		case "version":
			if (seed.getString("version").compareTo(value(q, "v", "")) <= 0) {
				throw new Fail("1");
			}
			return ok(seed.getString("version_text"));
		case "propose":
		case "phone_log":
			if (value(q, "content", "").isEmpty()) {
				throw new Fail("1");
			}
			received.add(path + ":" + q.get("content"));
			return ok("");
		case "push": {
			JSONArray pushes = seed.getJSONArray("pushes");
			for (int i = 0; i < pushes.length(); i++) {
				JSONObject push = pushes.getJSONObject(i);
				if (push.getString("city").equals(value(q, "city", "")) && push.getLong("id") > (long) Math.max(0, number(q, "id"))) {
					return ok(push);
				}
			}
			throw new Fail("404");
		}
		case "kaixin/authorize":
			return "<html><body><h1>开心网登录</h1><a href='" + value(q, "redirect_uri", "") + "?access_token="
					+ System.getProperty("kaixin.token", "kx-token") + "'>授权</a></body></html>";
		case "hot_city":
			return ok(seed.getJSONArray("cities"));
		case "hot_place":
			return ok(hotPlace(value(q, "city", "北京")));
		case "geo_offset":
			return ok(geoOffset(number(q, "lat"), number(q, "lng")));
		case "hot_keyword":
			return ok(seed.getJSONArray("hot_words").toString());
		default:
			if (path.startsWith("detail/")) {
				JSONObject deal = deal(path.substring(7));
				return "<html><body><h1>" + (deal == null ? "" : deal.getString("title")) + "</h1><p>"
						+ (deal == null ? "" : deal.getString("shop_title") + "，" + deal.getString("shop_address")) + "</p></body></html>";
			}
			return envelope(0, "404", "");
		}
	}

	/** The deal may be bought: it exists and is on sale. (The client glues cid= onto the query.) */
	private JSONObject cps(Map<String, String> q) throws Exception {
		String raw = String.valueOf(q);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("cid=(\\w+)").matcher(raw);
		JSONObject deal = m.find() ? deal(m.group(1)) : null;
		if (deal == null || "0".equals(deal.optString("is_buy", "1"))) {
			throw new Fail("1");
		}
		return ok("");
	}

	private JSONArray comments(String couponId) throws JSONException {
		JSONArray out = new JSONArray(), all = seed.optJSONArray("comments");
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.getJSONObject(i).getString("coupon_id").equals(couponId)) {
				out.put(all.getJSONObject(i));
			}
		}
		return out;
	}

	// ---- users ----

	private synchronized JSONObject newUser(boolean tmp) throws JSONException {
		String uid = String.valueOf(nextId++);
		JSONObject user = new JSONObject().put("uid", uid).put("nickname", tmp ? "游客" + uid : "")
				.put("sessionKey", Long.toHexString(Double.doubleToLongBits(Math.random())))
				.put("is_tmp", tmp ? "1" : "0");
		users.put(uid, user);
		notices.put(uid, new ArrayList<JSONObject>());
		collections.put(uid, new ArrayList<String>());
		return user;
	}

	/** The city's business circles and their sub-areas, under one node for the city. */
	private Object hotPlace(String city) throws JSONException {
		JSONArray circles = seed.getJSONObject("areas").optJSONArray(city);
		if (circles == null) {
			return "";
		}
		JSONArray cities = seed.getJSONArray("cities");
		int id = 0;
		for (int i = 0; i < cities.length(); i++) {
			id = cities.getJSONObject(i).getString("name").equals(city) ? cities.getJSONObject(i).getInt("id") : id;
		}
		return new JSONArray().put(new JSONObject().put("id", id).put("tag_name", city).put("_child", circles));
	}

	/**
	 * A satellite fix moved onto the offset map grid (the published GCJ-02 approximation), with
	 * its nearest seed city and the address of the nearest deal.
	 */
	private JSONObject geoOffset(double lat, double lng) throws JSONException {
		double a = 6378245.0, ee = 0.00669342162296594323;
		double x = lng - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double rad = lat / 180.0 * Math.PI, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sqrt = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrt) * Math.PI);
		dLng = (dLng * 180.0) / (a / sqrt * Math.cos(rad) * Math.PI);
		double mLat = lat + dLat, mLng = lng + dLng;
		JSONArray all = seed.getJSONArray("deals");
		JSONObject nearest = all.getJSONObject(0);
		for (int i = 1; i < all.length(); i++) {
			JSONObject d = all.getJSONObject(i);
			if (distance(mLat, mLng, d.getDouble("lat"), d.getDouble("lng"))
					< distance(mLat, mLng, nearest.getDouble("lat"), nearest.getDouble("lng"))) {
				nearest = d;
			}
		}
		return new JSONObject().put("lat", String.valueOf(mLat)).put("lng", String.valueOf(mLng))
				.put("city", nearest.getString("city")).put("poi_name", nearest.getString("shop_address"));
	}

	/** uid -> the user's orders, newest last */
	final Map<String, List<JSONObject>> orders = new HashMap<String, List<JSONObject>>();

	/** The user whose uid and session the request carries. */
	synchronized JSONObject sessionUser(Map<String, String> q) throws Exception {
		JSONObject user = users.get(value(q, "uid", ""));
		if (user == null || !user.getString("sessionKey").equals(q.get("mobile_session"))) {
			throw new Fail("#1005");
		}
		return user;
	}

	synchronized JSONObject orderOf(JSONObject user, String id) throws JSONException {
		List<JSONObject> list = orders.get(user.getString("uid"));
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i).getString("id").equals(id)) {
				return list.get(i);
			}
		}
		return null;
	}

	JSONObject unpaid(JSONObject user, String id) throws Exception {
		JSONObject order = orderOf(user, id);
		if (order == null || !"0".equals(order.getString("pay_status"))) {
			throw new Fail("404");
		}
		return order;
	}

	/** A new unpaid order for quantity (none: one piece) of the deal, less the card's discount; a free one is paid at once. */
	synchronized JSONObject newOrder(JSONObject user, Map<String, String> q) throws Exception {
		JSONObject deal = deal(value(q, "coupon_id", ""));
		int quantity = value(q, "quantity", "").isEmpty() ? 1 : (int) number(q, "quantity");
		if (deal == null || quantity < 1) {
			throw new Fail("1");
		}
		int[] discounts = { 0, 2, 5, 10, 30, 100 };
		int card = (int) Math.max(0, Math.min(5, number(q, "card")));
		double total = Math.max(0, Double.parseDouble(deal.getString("price")) * quantity - discounts[card]);
		String id = String.valueOf(nextId++);
		String code = String.valueOf(10000000 + new java.util.Random().nextInt(90000000));
		JSONObject item = shopItem(deal, null);
		JSONObject order = new JSONObject().put("id", id).put("order_sn", "TG" + (20120000 + Integer.parseInt(id)))
				.put("tuan_site", "团购").put("buy_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()))
				.put("pay_status", total == 0 ? "1" : "0").put("total_price", String.valueOf(total))
				.put("end_time", item.getString("end_time")).put("expire_time", "2027-12-31")
				.put("tuan_title", deal.getString("title")).put("image", imageUrl(deal.getString("id"))).put("is_buy", "1")
				.put("tuan_id", deal.getString("id")).put("quantity", String.valueOf(quantity)).put("price", deal.getString("price"))
				.put("code_sn", code).put("code_status", "1").put("code_money", deal.getString("price")).put("code_errmsg", "")
				.put("buy_start_time", item.getInt("buy_start_time")).put("buy_end_time", item.getInt("buy_end_time")).put("mobile", value(q, "mobile", value(q, "tel", "")))
				.put("address", value(q, "street", ""));
		if (!orders.containsKey(user.getString("uid"))) {
			orders.put(user.getString("uid"), new ArrayList<JSONObject>());
		}
		orders.get(user.getString("uid")).add(order);
		notify(user.getString("uid"), "2", "您的订单已提交：" + deal.getString("title"), deal.getString("id"), "");
		return order;
	}

	/** The order as the payment service wants it, signed. */
	static JSONObject signed(JSONObject order) throws JSONException {
		String data = "out_trade_no=\"" + order.getString("id") + "\"&subject=\"" + order.getString("tuan_title")
				+ "\"&total_fee=\"" + order.getString("total_price") + "\"";
		return new JSONObject().put("orderData", data).put("sign", Integer.toHexString(data.hashCode())).put("sign_type", "RSA");
	}

	/** The payment service's notice: the order is paid. */
	synchronized void paid(String id) throws JSONException {
		for (List<JSONObject> list : orders.values()) {
			for (JSONObject order : list) {
				if (order.getString("id").equals(id)) {
					order.put("pay_status", "1");
				}
			}
		}
	}

	synchronized JSONArray myOrders(JSONObject user, boolean paid, Map<String, String> q) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		List<JSONObject> all = orders.get(user.getString("uid"));
		for (int i = all == null ? -1 : all.size() - 1; i >= 0; i--) {
			if (paid == "1".equals(all.get(i).getString("pay_status"))) {
				list.add(all.get(i));
			}
		}
		return slice(list, q, PAGE);
	}

	/** SMS codes sent, by phone number, and the numbers whose code was checked. */
	public final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
	final java.util.Set<String> verified = Collections.synchronizedSet(new java.util.HashSet<String>());

	/** The SMS gateway: a new code for the number, printed as the message it would send. */
	private JSONObject sendCode(String mobile) throws Exception {
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail("1002");
		}
		String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
		codes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": 验证码 " + code);
		return ok("");
	}

	synchronized JSONObject userBy(String key, String value) {
		for (JSONObject user : users.values()) {
			if (value.length() > 0 && value.equals(user.optString(key))) {
				return user;
			}
		}
		return null;
	}

	/** The account answers with a new session, and the device now belongs to it. */
	private JSONObject signIn(JSONObject user, Map<String, String> q, String idKey) throws JSONException {
		user.put("sessionKey", Long.toHexString(Double.doubleToLongBits(Math.random())));
		devices.put(value(q, "sn", ""), user.getString("uid"));
		return ok(new JSONObject().put(idKey, user.getString("uid")).put("nickname", user.getString("nickname"))
				.put("sessionKey", user.getString("sessionKey")).put("is_tmp", user.getString("is_tmp"))
				.put("photo_url", "").put("order", unpaidCount(user)));
	}

	private JSONObject login(Map<String, String> q) throws Exception {
		String name = value(q, "email", ""), password = value(q, "password", "");
		if (name.isEmpty() || password.isEmpty()) {
			throw new Fail("#1001");
		}
		boolean phone = name.matches("1\\d{10}");
		if (!phone && !name.contains("@")) {
			throw new Fail("#2003");
		}
		JSONObject user = userBy(phone ? "mobile" : "email", name);
		if (user == null) {
			throw new Fail(phone ? "#2001" : "#2002");
		}
		if (!password.equals(user.optString("password"))) {
			throw new Fail("#1004");
		}
		return signIn(user, q, "id");
	}

	/** A checked phone number becomes the account of the temporary user that asks. */
	private JSONObject register(Map<String, String> q) throws Exception {
		String mobile = value(q, "mobile", ""), nickname = value(q, "nickname", "");
		if (userBy("mobile", mobile) != null) {
			throw new Fail("#1008");
		}
		if (nickname.isEmpty() || userBy("nickname", nickname) != null || !verified.contains(mobile)) {
			throw new Fail("#1007");
		}
		JSONObject user = users.get(value(q, "uid", ""));
		if (user == null || !"1".equals(user.getString("is_tmp"))) {
			user = newUser(false);
		}
		user.put("mobile", mobile).put("password", value(q, "pwd", "")).put("nickname", nickname).put("is_tmp", "0");
		verified.remove(mobile);
		return signIn(user, q, "uid");
	}

	/** A social account: found by its source and token, or made. */
	private JSONObject weiboLogin(Map<String, String> q) throws Exception {
		String key = value(q, "source", "") + ":" + value(q, "oauth_token", "");
		if (value(q, "oauth_token", "").isEmpty()) {
			throw new Fail("#1001");
		}
		JSONObject user = userBy("social", key);
		if (user == null) {
			user = newUser(false);
			user.put("social", key).put("is_tmp", "0").put("nickname", value(q, "nickname", "").isEmpty() ? key : q.get("nickname"));
		}
		return signIn(user, q, "id");
	}

	/** device sn -> the uid of the user on it */
	final Map<String, String> devices = Collections.synchronizedMap(new HashMap<String, String>());

	String uidOfSn(String sn) {
		String uid = sn == null ? null : devices.get(sn);
		return uid == null ? "" : uid;
	}

	private JSONObject open(Map<String, String> q) throws Exception {
		String sn = value(q, "sn", "");
		JSONObject user = users.get(devices.get(sn));
		if (user == null) {
			user = newUser(true);
			devices.put(sn, user.getString("uid"));
		}
		boolean newer = seed.getString("version").compareTo(value(q, "v", "")) > 0;
		return ok(new JSONObject().put("type", newer ? "1" : "0").put("notice", seed.getString("notice"))
				.put("version", newer ? seed.getString("version_text") : "")
				.put("category", seed.getJSONObject("categories")).put("tag_time", seed.getString("tag_time"))
				.put("uid", user.getString("uid")).put("nickname", user.getString("nickname"))
				.put("sessionKey", user.getString("sessionKey")).put("order", unpaidCount(user)).put("remind", unreadCount(user)));
	}

	/** The user's orders not paid yet. */
	synchronized int unpaidCount(JSONObject user) throws JSONException {
		int n = 0;
		for (JSONObject order : orders.getOrDefault(user.getString("uid"), new ArrayList<JSONObject>())) {
			n += "0".equals(order.getString("pay_status")) ? 1 : 0;
		}
		return n;
	}

	/** The user's notices not read yet. */
	synchronized int unreadCount(JSONObject user) throws JSONException {
		int n = 0;
		for (JSONObject notice : noticesOf(user.getString("uid"))) {
			n += "0".equals(notice.getString("is_read")) ? 1 : 0;
		}
		return n;
	}

	/** How many users have collected the deal. */
	int collectors(String id) {
		int n = 0;
		for (List<String> list : collections.values()) {
			n += list.contains(id) ? 1 : 0;
		}
		return n;
	}

	/** A notice to the user, about a deal (coupon_id) or a link. */
	public synchronized void notify(String uid, String type, String content, String couponId, String url) throws JSONException {
		List<JSONObject> list = notices.get(uid);
		if (list != null) {
			list.add(new JSONObject().put("id", String.valueOf(nextId++)).put("type", type).put("is_read", "0")
					.put("content", content).put("created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()))
					.put("coupon_id", couponId).put("url", url));
		}
	}

	/** Collect (action 1) or un-collect (action 2) a deal. */
	private JSONObject doing(Map<String, String> q) throws Exception {
		String uid = value(q, "uid", ""), item = value(q, "item_id", "");
		List<String> list = collections.get(uid);
		JSONObject deal = deal(item);
		if (list == null || deal == null) {
			throw new Fail("1001");
		}
		synchronized (list) {
			if ("2".equals(q.get("action"))) {
				list.remove(item);
			} else if (!list.contains(item)) {
				list.add(item);
				notify(uid, "2", "您收藏了团购：" + deal.getString("title"), item, "");
			}
		}
		return ok("");
	}

	private List<JSONObject> noticesOf(String uid) {
		List<JSONObject> list = notices.get(uid);
		return list == null ? new ArrayList<JSONObject>() : list;
	}

	/** The statistics server: logs and phone information are kept, the online config is served. */
	public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

	private String stats(String path, String body) throws JSONException {
		if (path.startsWith("protocal/config/app/") && !path.contains("/user/")) {
			return seed.getJSONObject("stats_config").toString();
		}
		reports.add(new JSONObject(body.isEmpty() ? "{}" : body).put("path", path));
		return new JSONObject().put("status", 1).toString();
	}

	/** What the app sent: feedback and crash logs */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	/** uid -> the newest notice id a first page has delivered */
	final Map<String, Long> delivered = new HashMap<String, Long>();

	/** Newest first; a first page holds only what no first page has delivered yet. */
	private synchronized JSONArray noticePage(Map<String, String> q) throws JSONException {
		String uid = value(q, "uid", "");
		boolean first = !(number(q, "page") > 1);
		long last = first && delivered.containsKey(uid) ? delivered.get(uid) : 0;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject notice : noticesOf(uid)) {
			if (Long.parseLong(notice.getString("id")) > last) {
				list.add(0, notice);
			}
		}
		if (first && !list.isEmpty()) {
			delivered.put(uid, Long.parseLong(list.get(0).getString("id")));
		}
		return slice(list, q, 8);
	}

	// ---- deals ----

	static String value(Map<String, String> q, String key, String dflt) {
		String v = q.get(key);
		return v == null || v.length() == 0 || "null".equals(v) ? dflt : v;
	}

	static double number(Map<String, String> q, String key) {
		try {
			return Double.parseDouble(q.get(key));
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((r2 - r1) / 2), 2)
				+ Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(a));
	}

	JSONObject deal(String id) throws JSONException {
		JSONArray all = seed.getJSONArray("deals");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** The city's deals narrowed by category, circle and price, with their distances in metres. */
	List<JSONObject> deals(Map<String, String> q) throws JSONException {
		String city = value(q, "city", "北京");
		String cat = value(q, "cat", "0");
		String area = value(q, "area", "");
		int sort = (int) number(q, "sort"), order = (int) number(q, "order");
		double lat = number(q, "lat"), lng = number(q, "lng"), k = number(q, "k");
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = seed.getJSONArray("deals");
		for (int i = 0; i < all.length(); i++) {
			JSONObject d = all.getJSONObject(i);
			double price = Double.parseDouble(d.getString("price"));
			boolean inCat = cat.equals("0") || cat.equals("1") || cat.equals(d.getString("cat")) || cat.equals(d.getString("tag"));
			boolean inArea = area.isEmpty() || area.equals(d.getString("area")) || area.equals(d.getString("sub"));
			boolean inPrice = sort != 3 || order == 2 || order == 6 || (order == 3 && price < 50)
					|| (order == 4 && price >= 50 && price <= 200) || (order == 5 && price > 200);
			if (city.equals(d.getString("city")) && inCat && inArea && inPrice) {
				double m = Double.isNaN(lat) || Double.isNaN(lng) ? 0 : distance(lat, lng, d.getDouble("lat"), d.getDouble("lng"));
				if (Double.isNaN(k) || m <= k * 1000) {
					list.add(new JSONObject(d.toString()).put("meters", m));
				}
			}
		}
		final String key = sort == 0 ? "meters" : sort == 3 && order == 2 ? "buyers" : sort == 3 && order == 6 ? "created" : "id";
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				double x = a.optDouble(key), y = b.optDouble(key);
				return "meters".equals(key) || "id".equals(key) ? Double.compare(x, y) : Double.compare(y, x);
			}
		});
		return list;
	}

	/** The city's deals whose title or shop holds the keyword, nearest first. */
	List<JSONObject> search(Map<String, String> q) throws JSONException {
		Map<String, String> all = new HashMap<String, String>(q);
		all.put("sort", "0");
		all.put("k", "");
		String word = value(q, "q", "");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject d : deals(all)) {
			if (d.getString("title").contains(word) || d.getString("shop_title").contains(word)) {
				list.add(d);
			}
		}
		return list;
	}

	static JSONArray slice(List<JSONObject> list, Map<String, String> q, int size) {
		int page = Math.max(1, (int) Math.max(1, number(q, "page")));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			out.put(list.get(i));
		}
		return out;
	}

	/** One page of deals in the shop item form the lists parse; a page without deals is unsuccessful. */
	JSONArray page(List<JSONObject> list, Map<String, String> q, String uid) throws Exception {
		JSONArray raw = slice(list, q, PAGE), out = new JSONArray();
		if (raw.length() == 0) {
			throw new Fail("404");
		}
		for (int i = 0; i < raw.length(); i++) {
			out.put(shopItem(raw.getJSONObject(i), uid));
		}
		return out;
	}

	String collected(String uid, String id) {
		List<String> list = uid == null ? null : collections.get(uid);
		return list != null && list.contains(id) ? "1" : "0";
	}

	JSONObject shopItem(JSONObject d, String uid) throws JSONException {
		String id = d.getString("id");
		JSONArray brands = d.optJSONArray("brands");
		String price = d.getString("price"), value = d.getString("value");
		double discount = Double.parseDouble(value) == 0 ? 10 : 10 * Double.parseDouble(price) / Double.parseDouble(value);
		return new JSONObject().put("id", id).put("title", d.getString("title")).put("info", d.getString("title"))
				.put("sort", d.getString("cat")).put("detailed_sort", d.getString("tag"))
				.put("distance", String.valueOf(Math.round(d.optDouble("meters", 0))))
				.put("shop_id", "s" + id).put("shop_title", d.getString("shop_title"))
				.put("shop_address", d.getString("shop_address")).put("shop_tel", d.getString("shop_phone"))
				.put("shop_phone", d.getString("shop_phone")).put("shop_sort", d.getString("cat"))
				.put("area_id", d.getString("area")).put("area_name", "").put("area_img", "")
				.put("value", value).put("price", price).put("expireTime", "2027-12-31")
				.put("discount", String.format("%.1f", discount)).put("rating", "4.5")
				.put("use_restriction", "每人限购5份").put("use_time", "10:00-22:00")
				.put("end_time", String.valueOf(java.time.Duration.between(java.time.Instant.now(), java.time.Instant.parse(d.optString("end_time", "2027-12-31T16:00:00Z"))).getSeconds()))
				.put("use_num", String.valueOf(d.getInt("buyers"))).put("source", "团购")
				.put("buy_url", "").put("photo_small", imageUrl(id)).put("photo_large", imageUrl(id))
				.put("is_buy", d.optString("is_buy", "1")).put("latitude", String.valueOf(d.getDouble("lat")))
				.put("longitude", String.valueOf(d.getDouble("lng"))).put("poi_id", id).put("is_cps", d.optInt("is_cps", 0))
				.put("buy_start_time", d.optInt("buy_start_time", 0)).put("buy_end_time", d.optInt("buy_end_time", 24)).put("tuan_detail", "http://127.0.0.1:" + port() + "/detail/" + id)
				.put("redirect", "0").put("download_count", String.valueOf(d.getInt("buyers")))
				.put("comments_count", String.valueOf(comments(id).length())).put("had_brand", brands == null ? "0" : String.valueOf(brands.length()))
				.put("jump", "0").put("source_url", "").put("like_num", collectors(id)).put("collect_num", collectors(id))
				.put("is_like", collected(uid, id)).put("is_collected", collected(uid, id)).put("subject", "免预约")
				.put("share_users", new JSONArray()).put("like_users", new JSONArray())
				.put("brands", brands == null ? new JSONArray() : brands)
				.put("imgs", new JSONArray().put(imageUrl(id)).put(imageUrl(id + "b")));
	}

	private JSONObject linkCategory(Map<String, String> q) throws JSONException {
		Map<String, String> all = new HashMap<String, String>(q);
		all.put("cat", "0");
		all.put("tag", "");
		List<JSONObject> deals = deals(all);
		JSONObject cats = seed.getJSONObject("categories"), out = new JSONObject();
		for (java.util.Iterator<String> keys = cats.keys(); keys.hasNext();) {
			String key = keys.next();
			JSONObject c = cats.getJSONObject(key);
			JSONArray children = new JSONArray(), tags = c.getJSONArray("child_tag");
			int count = 0;
			for (JSONObject d : deals) {
				count += key.equals("1") || d.getString("cat").equals(key) ? 1 : 0;
			}
			for (int i = 0; i < tags.length(); i++) {
				int n = 0;
				for (JSONObject d : deals) {
					n += d.getString("tag").equals(tags.getJSONObject(i).getString("id")) ? 1 : 0;
				}
				children.put(new JSONObject(tags.getJSONObject(i).toString()).put("count", String.valueOf(n)));
			}
			out.put(key, new JSONObject().put("name", c.getString("name")).put("count", String.valueOf(count)).put("child_tag", children));
		}
		JSONArray areas = new JSONArray().put(new JSONObject().put("id", 0).put("tag_name", "全部商圈").put("count", String.valueOf(deals.size())));
		JSONArray circles = seed.getJSONObject("areas").optJSONArray(value(q, "city", "北京"));
		for (int i = 0; circles != null && i < circles.length(); i++) {
			JSONObject c = circles.getJSONObject(i);
			int n = 0;
			for (JSONObject d : deals) {
				n += d.getInt("area") == c.getInt("id") ? 1 : 0;
			}
			areas.put(new JSONObject().put("id", c.getInt("id")).put("tag_name", c.getString("tag_name")).put("count", String.valueOf(n)));
		}
		return new JSONObject().put("category", out).put("area", areas);
	}

	private JSONArray business(String city, String areaId, String tag) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray circles = seed.getJSONObject("areas").optJSONArray(city == null ? "" : city);
		for (int i = 0; circles != null && i < circles.length(); i++) {
			JSONObject c = circles.getJSONObject(i);
			if (!String.valueOf(c.getInt("id")).equals(areaId)) {
				continue;
			}
			JSONArray subs = c.getJSONArray("_child");
			for (int j = 0; j < subs.length(); j++) {
				Map<String, String> q = new HashMap<String, String>();
				q.put("city", city);
				q.put("area", String.valueOf(subs.getJSONObject(j).getInt("id")));
				q.put("cat", tag == null || tag.isEmpty() ? "0" : tag);
				out.put(new JSONObject(subs.getJSONObject(j).toString()).put("count", String.valueOf(deals(q).size())));
			}
		}
		return out;
	}

	String imageUrl(String name) {
		return "http://127.0.0.1:" + port() + "/images/" + name + ".png";
	}

	/** A solid square per image path, its colour taken from the name. */
	private static byte[] image(String path) throws Exception {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(path.hashCode() | 0x404040).getRGB();
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
