/*
 * Stands in for the app's backend servers: the API hosts (api1..3.service.example:801/internal/),
 * the vendor server (server.vendor.example:8080) and the speed-test file of a VPN server (:8080).
 * Settings come from stubs/stub.properties; all state is in memory.
 */
package com.allalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubBackend {
	private static final Path SETTINGS = Paths.get("stubs", "stub.properties");
	private static final Random RANDOM = new SecureRandom();
	/** The encrypted endpoints under /internal/ (getNull.php and the served files aside). */
	private static final Set<String> ENDPOINTS = Set.of("ip", "version", "versionbackup", "userinfo", "regist",
			"device", "status", "server", "getpay", "charge", "notice");

	private static final Properties settings = new Properties();
	private static final Map<String, User> users = new HashMap<>();// by mac
	private static final Map<String, Integer> cards = new HashMap<>();// unused card -> days
	private static final Map<String, JSONObject> devices = new HashMap<>();// by mac
	private static final Map<String, Integer> vpnStates = new HashMap<>();// by mac
	private static final Map<String, Long> mobiles = new HashMap<>();// mobileid -> epoch seconds
	private static final Map<String, Integer> counts = new HashMap<>();// endpoint -> requests
	private static boolean started;

	private static final class User {
		String id;
		String type = "free";
		long expiry;// epoch seconds
	}

	private StubBackend() {
	}

	/** Loads the settings and binds 127.0.0.1:801 and 127.0.0.1:8080, once per JVM. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		load();
		try {
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-backend");
				t.setDaemon(true);
				return t;
			});
			HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 801), 0);
			api.createContext("/", StubBackend::api);
			api.setExecutor(pool);
			HttpServer vendor = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
			vendor.createContext("/", StubBackend::vendor);
			vendor.setExecutor(pool);
			api.start();
			vendor.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		started = true;
	}

	/** Forgets all state and reloads the settings file. */
	public static synchronized void reset() {
		users.clear();
		cards.clear();
		devices.clear();
		vpnStates.clear();
		mobiles.clear();
		counts.clear();
		load();
	}

	/** Overrides one setting until the next reset; a null value removes it. */
	public static synchronized void set(String key, String value) {
		if (value == null) {
			settings.remove(key);
		} else {
			settings.setProperty(key, value);
		}
	}

	/** Gives the user of this mac paid days, registering it first if needed. */
	public static synchronized void addDays(String mac, int days) {
		User user = users.containsKey(mac) ? users.get(mac) : register(mac);
		user.expiry = Math.max(user.expiry, now()) + days * 86400L;
	}

	public static synchronized void addCard(String card, int days) {
		cards.put(card, days);
	}

	public static synchronized void setVpnState(String mac, int state) {
		vpnStates.put(mac, state);
	}

	/** Requests that reached the endpoint (last path part, e.g. "userinfo", "test.file") since reset. */
	public static synchronized int count(String endpoint) {
		return counts.getOrDefault(endpoint, 0);
	}

	private static void load() {
		try (Reader in = Files.newBufferedReader(SETTINGS, StandardCharsets.UTF_8)) {
			settings.clear();
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String setting(String key) {
		return settings.getProperty(key, "");
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static User register(String mac) {
		User user = new User();
		user.id = String.valueOf(Long.parseLong(setting("first.user.id")) + users.size());
		user.expiry = now();
		users.put(mac, user);
		return user;
	}

	// ---- :801 /internal/ ----

	private static void api(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.startsWith("/internal/") ? path.substring("/internal/".length()) : "";
		byte[] body = ex.getRequestBody().readAllBytes();
		String file = null;
		JSONObject reply = null;
		synchronized (StubBackend.class) {
			counts.merge(name, 1, Integer::sum);
			if (!name.isEmpty() && (name.equals(setting("version.apk")) || name.equals(setting("cert")))) {
				file = name;
			} else if (name.equals("getNull.php")) {
				reply = json("status", 0);
			} else if (ENDPOINTS.contains(name) && !down(name)) {
				JSONObject req = request(body);
				reply = req == null ? json("status", -1, "message", "签名错误") : answer(name, req, ex);
			}
		}
		Path served = file == null ? null : SETTINGS.resolveSibling(file);
		if (served != null && Files.exists(served)) {
			send(ex, 200, "application/octet-stream", Files.readAllBytes(served));
		} else if (reply == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			String plain = (100000 + RANDOM.nextInt(900000)) + reply.toString();
			send(ex, 200, "text/plain; charset=utf-8", Base64.getEncoder().encode(rc4(plain.getBytes(StandardCharsets.UTF_8))));
		}
	}

	/** The endpoint's answer to a well signed request. */
	private static JSONObject answer(String name, JSONObject req, HttpExchange ex) {
		String mac = req.optString("mac");
		User user = users.get(mac);
		long now = now();
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		switch (name) {
		case "ip":
			String client = ex.getRemoteAddress().getAddress().getHostAddress();
			for (String refused : setting("ip.refused").split(",")) {
				if (refused.trim().equals(client)) {
					return json("status", 1);
				}
			}
			return json("status", 0);
		case "version":
		case "versionbackup":
			return json("status", 1, "versionCode", Integer.parseInt(setting("version.code").trim()),
					"versionName", setting("version.name"), "time", setting("version.time"),
					"size", setting("version.size"), "content", setting("version.content"),
					"url", "http://" + host + "/internal/" + setting("version.apk"));
		case "userinfo":
			if (mac.isEmpty()) {
				return json("status", -999);
			}
			if (user == null) {
				return json("status", 0);
			}
			long left = user.expiry - now;
			JSONObject device = devices.get(mac);
			return json("status", 1, "username", user.id, "usertype", user.type,
					"expire_date", LocalDate.ofInstant(Instant.ofEpochSecond(user.expiry), ZoneId.systemDefault()).toString(),
					"valid_time", String.valueOf(left > 0 ? (left + 86399) / 86400 : 0),
					"fingerprint", device == null ? "" : device.optString("Fingerprint"),
					"expire_timestamp", String.valueOf(user.expiry), "now_timestamp", String.valueOf(now));
		case "regist":
			if (user != null) {
				return json("status", 0, "message", "该设备已注册");
			}
			register(mac);
			return json("status", 1, "message", "注册成功");
		case "device":
			try {
				devices.put(mac, new JSONObject(req.optString("info")));
				return json("status", 1);
			} catch (JSONException e) {
				return json("status", 0);
			}
		case "status":
			return json("status", vpnStates.getOrDefault(mac, 0));
		case "server":
			if (user == null || user.expiry <= now) {
				return json("status", 0, "message", "用户已到期");
			}
			JSONArray servers = new JSONArray();
			for (String server : setting("servers").split(",")) {
				if (!server.trim().isEmpty()) {
					servers.put(server.trim());
				}
			}
			return json("status", 1, "servers", servers, "cert", "http://" + host + "/internal/" + setting("cert"));
		case "getpay":
			return json("status", 1, "season", setting("price.season"), "year", setting("price.year"));
		case "charge":
			Integer days = cards.get(req.optString("card"));
			if (days == null || user == null) {
				return json("status", 0, "message", "充值卡无效");
			}
			cards.remove(req.optString("card"));
			user.expiry = Math.max(user.expiry, now) + days * 86400L;
			user.type = "vip";
			return json("status", 1, "message", "充值成功");
		default:// notice
			JSONArray notices = new JSONArray();
			for (int n = 1; hasNotice(n); n++) {
				String p = "notice." + n + ".";
				notices.put(json("notice", Integer.parseInt(settings.getProperty(p + "notice", "1").trim()),
						"title", setting(p + "title"), "content", setting(p + "content"),
						"next", Integer.parseInt(settings.getProperty(p + "next", "1").trim())));
			}
			return json("status", 1, "notices", notices);
		}
	}

	/** Whether the endpoint has already answered the number of requests that NAME.answers allows. */
	private static boolean down(String name) {
		String answers = settings.getProperty(name + ".answers");
		return answers != null && counts.get(name) > Integer.parseInt(answers.trim());
	}

	private static boolean hasNotice(int n) {
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith("notice." + n + ".")) {
				return true;
			}
		}
		return false;
	}

	/** The json of a form field data = Base64(RC4("01" + 6 digits + json + md5hex(json))), or null if it does not check out. */
	private static JSONObject request(byte[] body) {
		String data = null;
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			if (pair.startsWith("data=")) {
				data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
			}
		}
		if (data == null) {
			return null;
		}
		try {
			String plain = new String(rc4(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
			if (plain.length() < 40 || !plain.substring(0, 8).matches("01\\d{6}")) {
				return null;
			}
			String json = plain.substring(8, plain.length() - 32);
			return md5(json).equalsIgnoreCase(plain.substring(plain.length() - 32)) ? new JSONObject(json) : null;
		} catch (IllegalArgumentException | JSONException e) {
			return null;
		}
	}

	// ---- :8080 ----

	private static void vendor(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int size = -1;
		JSONObject reply = null;
		synchronized (StubBackend.class) {
			counts.merge(path.substring(1), 1, Integer::sum);
			if (path.equals("/test.file")) {
				size = Integer.parseInt(setting("testfile.size").trim());
			} else if (path.equals("/processMobileRegister.php")) {
				String id = query(ex, "mobileid");
				if (id == null || id.isEmpty()) {
					reply = json("status", 0, "message", "缺少mobileid");
				} else if (mobiles.containsKey(id)) {
					reply = json("status", 2, "message", "该设备已注册", "vip", 0, "expires", mobiles.get(id));
				} else {
					mobiles.put(id, now());
					reply = json("status", 1, "message", "注册成功", "vip", 0, "expires", mobiles.get(id));
				}
			}
		}
		if (size >= 0) {
			byte[] data = new byte[size];
			for (int i = 0; i < size; i++) {
				data[i] = (byte) (i * 31 + i / 256);
			}
			send(ex, 200, "application/octet-stream", data);
		} else if (reply != null) {
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String query(HttpExchange ex, String key) {
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			if (pair.startsWith(key + "=")) {
				return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	// ---- helpers ----

	/** A JSON object of the given key, value pairs. */
	private static JSONObject json(Object... pairs) {
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
			return json;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Standard RC4 (KSA, then PRGA) with the rc4.key setting; encrypts and decrypts alike. */
	private static byte[] rc4(byte[] data) {
		byte[] key = setting("rc4.key").getBytes(StandardCharsets.UTF_8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
