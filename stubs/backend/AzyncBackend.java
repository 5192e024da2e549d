/*
 * Stand-in for the Azync cloud backend: the REST server behind com.evtarix.azync's IAzyncServices
 * (accounts and OAuth tokens, readings, profile, care takers, settings, Fitbit, OTA, GCM, BP
 * calibration, sharing), which cannot be reached from here. A plain JDK HTTP server on 127.0.0.1
 * that keeps its state in memory while it runs.
 *
 * Start: java -cp target/classes:<gson jar> backend.AzyncBackend [port]   (default 8080)
 * and run the app with -Dazync.baseUrl=http://127.0.0.1:<port>.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AzyncBackend {

	/** Seconds an access token lives. */
	public static final int EXPIRES_IN = 36000;
	private static final int PAGE_SIZE = 10;
	private static final Pattern TIMESTAMP =
			Pattern.compile("^(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)(?:\\.(\\d+))?(Z|[+-]\\d\\d:?\\d\\d)?$");
	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	/** An answer: HTTP status and JSON body. Thrown to end a request early. */
	static class Reply extends RuntimeException {
		final int status;
		final JsonElement body;

		Reply(int status, JsonElement body) {
			super(null, null, false, false);
			this.status = status;
			this.body = body;
		}
	}

	static class User {
		String id, profileId, email, password, name, gender, birthday, meta, createTs;
		double height, weight;
		JsonObject settings = obj("fitbit", false, "reminder", false, "care_taker_mode", false,
				"reminder_repeat_mode", false);
		Map<String, JsonObject> careTakers = new LinkedHashMap<>();
		String fitbitKey, fitbitSecret, gcmRegId;
		JsonObject calibration;
	}

	static class Session {
		User user;
		String access, refresh;
		long expiresAt;
	}

	static class Reading {
		String id;
		User owner;
		long time;
		boolean visitor;
		JsonObject body;
	}

	private static final Gson GSON = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Session> byAccess = new HashMap<>();
	private final Map<String, Session> byRefresh = new HashMap<>();
	private final Map<String, Reading> readings = new LinkedHashMap<>();
	private final Map<String, JsonObject> otas = new LinkedHashMap<>();
	private final Map<String, byte[]> otaFiles = new HashMap<>();
	private final Map<String, String> gcmKeys = new HashMap<>();
	private final List<JsonObject> shares = new ArrayList<>();

	private AzyncBackend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Starts a backend on 127.0.0.1; port 0 picks a free one. */
	public static AzyncBackend start(int port) throws IOException {
		return new AzyncBackend(port);
	}

	public static void main(String[] args) throws IOException {
		AzyncBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Azync backend on " + backend.url());
	}

	/** Base URL for the azync.baseUrl setting, without a trailing slash. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Makes the access token expire now, so its next use answers error code 602. */
	public synchronized void expireToken(String accessToken) {
		Session session = byAccess.get(accessToken);
		if (session != null) {
			session.expiresAt = System.currentTimeMillis() - 1;
		}
	}

	/** Publishes a firmware release; returns its ota_id. */
	public synchronized String addOta(String deviceFamily, String model, String version, boolean mandatory,
			String fileName, byte[] firmware) {
		String id = newId();
		otas.put(id, obj("ota_id", id, "version", version, "mandatory", mandatory, "device_family", deviceFamily,
				"model", new String[] {model}, "firmware_file", fileName, "create_ts", utc(new Date()),
				"metadata", new JsonObject()));
		otaFiles.put(id, firmware);
		return id;
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		byte[] out = null;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = decode(ex.getRequestURI().getRawQuery());
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			if (ex.getRequestMethod().equals("GET") && path.startsWith("/ota/files/")) {
				out = firmware(path.substring("/ota/files/".length()));
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
				return;
			}
			synchronized (this) {
				reply = route(ex.getRequestMethod() + " " + path, query, body,
						ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestHeaders().getFirst("Host"));
			}
		} catch (Reply r) {
			reply = r;
		} catch (RuntimeException e) {
			reply = new Reply(400, obj("detail", "Malformed request: " + e));
		}
		out = reply.body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(reply.status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Reply route(String call, Map<String, String> q, String body, String auth, String host) {
		JsonObject in = body.trim().startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();
		Map<String, String> form = decode(body.trim().startsWith("{") ? null : body);
		switch (call) {
			case "POST /api/wello/v1/user/":
				return signUp(in);
			case "POST /accounts/login/":
				return login(form);
			case "POST /oauth2/token/":
				return refresh(form);
			case "POST /accounts/forgot-password/":
				if (users.get(lower(str(in, "email"))) == null) {
					throw fail(404, "No account is registered with this e-mail.");
				}
				return ok(200, "message", "Password reset instructions were sent to " + str(in, "email") + ".");
			default:
				break;
		}
		Session session = session(auth);
		User u = session.user;
		switch (call) {
			case "GET /oauth2/logout/":
				byAccess.remove(session.access);
				byRefresh.remove(session.refresh);
				return ok(200, "message", "Logged out.");
			case "POST /oauth2/change_password/":
				if (!u.password.equals(str(in, "old_password"))) {
					throw fail(400, "Old password is incorrect.");
				}
				u.password = require(in, "new_password");
				return ok(200, "message", "Password changed.");
			case "PUT /api/wello/v1/user/change-email/":
				String email = lower(require(in, "email"));
				if (!EMAIL.matcher(email).matches() || users.containsKey(email)) {
					throw fail(400, "This e-mail is invalid or already taken.");
				}
				users.remove(u.email);
				u.email = email;
				users.put(email, u);
				return ok(200, "email", email);
			case "POST /accounts/deactivate/":
				if (!u.password.equals(str(in, "password"))) {
					throw fail(400, "Password is incorrect.");
				}
				users.remove(u.email);
				byAccess.values().removeIf(s -> s.user == u);
				byRefresh.values().removeIf(s -> s.user == u);
				readings.values().removeIf(r -> r.owner == u);
				return ok(200, "message", "Account deactivated.");
			case "POST /api/wello/v1/readings/sync/":
			case "POST /api/wello/v1/visitor/sync/":
				return postReading(u, in, call.contains("visitor"));
			case "GET /api/wello/v1/readings/sync/":
				return getReadings(u, q, false);
			case "GET /api/wello/v1/admin/sync/allusers/":
				return getReadings(u, q, true);
			case "GET /api/wello/v1/readings/sync/greater/":
			case "GET /api/wello/v1/readings/sync/less/":
				return page(u, q, call.contains("greater"));
			case "GET /api/wello/v1/user/profile/":
				return ok(200, "user", obj("email", u.email, "create_ts", u.createTs), "user_profile", profile(u));
			case "PUT /api/wello/v1/user/profile/":
				u.name = str(in, "name") != null ? str(in, "name") : u.name;
				u.gender = str(in, "gender") != null ? str(in, "gender") : u.gender;
				u.birthday = str(in, "birthday") != null ? day(str(in, "birthday")) : u.birthday;
				u.weight = num(in, "weight", u.weight);
				u.height = num(in, "height", u.height);
				return ok(200, "user_profile", profile(u));
			case "GET /api/wello/v1/user/caretaker/":
				if (u.careTakers.isEmpty()) {
					throw fail(404, "No care takers.");
				}
				return ok(200, "care_takers", u.careTakers.values());
			case "POST /api/wello/v1/user/caretaker/":
				return addCareTaker(u, in);
			case "PUT /api/wello/v1/user/caretaker/":
				JsonObject careTaker = u.careTakers.get(str(in, "care_taker_id"));
				if (careTaker == null) {
					throw fail(404, "Unknown care taker.");
				}
				if (in.has("enabled") && !in.get("enabled").isJsonNull()) {
					careTaker.add("enabled", in.get("enabled"));
				}
				return ok(200, "care_taker", careTaker);
			case "GET /api/wello/v1/user/settings/":
				return ok(200, "user_settings", u.settings);
			case "PUT /api/wello/v1/user/settings/":
				for (String key : u.settings.keySet()) {
					if (in.has(key) && !in.get(key).isJsonNull()) {
						u.settings.addProperty(key, in.get(key).getAsBoolean());
					}
				}
				return ok(200, "user_settings", u.settings);
			case "POST /api/wello/v1/fitbit/":
				u.fitbitKey = require(in, "user_key");
				u.fitbitSecret = require(in, "user_secret");
				u.settings.addProperty("fitbit", true);
				return ok(201, "message", "Fitbit account linked.");
			case "GET /api/wello/v1/fitbit/get-steps/":
				if (u.fitbitKey == null) {
					throw fail(404, "No Fitbit account is linked.");
				}
				// No Fitbit activity reaches this stand-in, so the day (checked) has no steps yet.
				day(q.get("date"));
				return ok(200, "goals", obj("steps", 10000), "steps", 0);
			case "GET /api/wello/v1/ota/list/":
				List<JsonObject> list = new ArrayList<>();
				for (JsonObject ota : otas.values()) {
					if (ota.get("device_family").getAsString().equals(q.get("device_family"))
							&& ota.getAsJsonArray("model").contains(GSON.toJsonTree(q.get("model")))) {
						list.add(ota);
					}
				}
				list.sort((a, b) -> compareVersions(b.get("version").getAsString(), a.get("version").getAsString()));
				return ok(200, "ota", list);
			case "GET /api/wello/v1/ota/download/":
				JsonObject ota = otas.get(q.get("ota_id"));
				if (ota == null) {
					throw fail(404, "Unknown firmware.");
				}
				String file = ota.get("firmware_file").getAsString();
				return ok(200, "ota", obj("firmware_file", file,
						"firmware_file_link", "http://" + host + "/ota/files/" + ota.get("ota_id").getAsString() + "/" + file));
			case "PUT /notification/gcm-register/":
				u.gcmRegId = require(in, "reg_id");
				return ok(200, "reg_id", u.gcmRegId);
			case "POST /notification/gcm/":
				gcmKeys.put(String.valueOf(str(in, "product_name")), require(in, "gcm_key"));
				return ok(201, "message", "GCM key stored.");
			case "POST /api/wello/v1/readings/calibration-data/":
				return postCalibration(u, in);
			case "GET /api/wello/v1/readings/calibration-data/":
				if (u.calibration == null) {
					throw fail(404, "No calibration data.");
				}
				return new Reply(200, obj("results", u.calibration));
			case "POST /api/wello/v1/readings/share/":
				return share(u, in);
			default:
				throw fail(404, "Not found: " + call);
		}
	}

	// region accounts

	private Reply signUp(JsonObject in) {
		String email = lower(require(in, "email"));
		if (!EMAIL.matcher(email).matches()) {
			throw fail(400, "Enter a valid e-mail address.");
		}
		if (users.containsKey(email)) {
			throw fail(400, "A user with this e-mail already exists.");
		}
		User u = new User();
		u.id = newId();
		u.profileId = newId();
		u.email = email;
		u.password = require(in, "password");
		u.name = str(in, "name");
		u.gender = str(in, "gender");
		u.birthday = str(in, "birthday") == null ? null : day(str(in, "birthday"));
		u.weight = num(in, "weight", 0);
		u.height = num(in, "height", 0);
		u.meta = str(in, "meta");
		u.createTs = utc(new Date());
		users.put(email, u);
		return ok(201, "user_id", u.id, "user_profile_id", u.profileId);
	}

	private Reply login(Map<String, String> form) {
		if (!"password".equals(form.get("grant_type")) || form.get("client_id") == null) {
			throw fail(400, "Unsupported grant type or missing client id.");
		}
		User u = users.get(lower(form.get("username")));
		if (u == null || !u.password.equals(form.get("password"))) {
			throw fail(400, "Invalid e-mail or password.");
		}
		return tokens(u);
	}

	private Reply refresh(Map<String, String> form) {
		Session old = byRefresh.get(form.get("refresh_token"));
		if (!"refresh_token".equals(form.get("grant_type")) || old == null) {
			throw fail(401, "Invalid refresh token.");
		}
		byAccess.remove(old.access);
		byRefresh.remove(old.refresh);
		return tokens(old.user);
	}

	private Reply tokens(User u) {
		Session s = new Session();
		s.user = u;
		s.access = token();
		s.refresh = token();
		s.expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;
		byAccess.put(s.access, s);
		byRefresh.put(s.refresh, s);
		return ok(200, "access_token", s.access, "refresh_token", s.refresh, "expires_in", EXPIRES_IN, "user_id", u.id);
	}

	/** The session of a Bearer header; 601 when unknown, 602 when expired. */
	private Session session(String auth) {
		Session s = auth == null || !auth.startsWith("Bearer ") ? null : byAccess.get(auth.substring(7));
		if (s == null) {
			throw new Reply(401, obj("detail", obj("error_code", 601, "description", "Invalid access token.")));
		}
		if (System.currentTimeMillis() > s.expiresAt) {
			throw new Reply(401, obj("detail", obj("error_code", 602, "description", "Access token expired.")));
		}
		return s;
	}

	private JsonObject profile(User u) {
		return obj("name", u.name, "gender", u.gender, "birthday", u.birthday, "height", u.height, "weight", u.weight);
	}

	private Reply addCareTaker(User u, JsonObject in) {
		String email = lower(require(in, "email"));
		if (!EMAIL.matcher(email).matches() || email.equals(u.email)) {
			throw fail(400, "Enter a valid e-mail address other than your own.");
		}
		for (JsonObject ct : u.careTakers.values()) {
			if (ct.get("email").getAsString().equals(email)) {
				throw fail(400, "This care taker is already added.");
			}
		}
		String id = newId();
		JsonObject ct = obj("care_taker_id", id, "email", email, "enabled", in.has("enabled") && in.get("enabled").getAsBoolean(),
				"status", users.containsKey(email) ? "registered" : "invited");
		u.careTakers.put(id, ct);
		return ok(201, "care_taker", ct);
	}

	// endregion

	// region readings

	private Reply postReading(User u, JsonObject in, boolean visitor) {
		Reading r = new Reading();
		r.id = newId();
		r.owner = u;
		r.visitor = visitor;
		r.time = millis(require(in, "timestamp"));
		r.body = in;
		readings.put(r.id, r);
		return ok(201, "sync_id", r.id, "message", "Reading saved.");
	}

	/** By sync_id (one record), or every record in [from_ts, to_ts]; filtered to the filter keys. */
	private Reply getReadings(User u, Map<String, String> q, boolean allUsers) {
		if (q.get("sync_id") != null) {
			Reading r = readings.get(q.get("sync_id"));
			if (r == null || !allUsers && (r.owner != u || r.visitor)) {
				throw fail(404, "Reading not found.");
			}
			return ok(200, "sync", filter(r, q.get("filter")));
		}
		long from = millis(q.get("from_ts")), to = millis(q.get("to_ts"));
		List<Reading> found = new ArrayList<>();
		for (Reading r : readings.values()) {
			if (r.owner == u && !r.visitor && r.time >= from && r.time <= to) {
				found.add(r);
			}
		}
		found.sort(Comparator.comparingLong(r -> r.time));
		return list(found, q.get("filter"));
	}

	/** Up to PAGE_SIZE records after (or before) timestamp, nearest first. */
	private Reply page(User u, Map<String, String> q, boolean greater) {
		long anchor = millis(q.get("timestamp"));
		List<Reading> found = new ArrayList<>();
		for (Reading r : readings.values()) {
			if (r.owner == u && !r.visitor && (greater ? r.time > anchor : r.time < anchor)) {
				found.add(r);
			}
		}
		found.sort(Comparator.comparingLong(r -> greater ? r.time : -r.time));
		return list(found.subList(0, Math.min(PAGE_SIZE, found.size())), q.get("filter"));
	}

	private Reply list(List<Reading> found, String filter) {
		if (found.isEmpty()) {
			throw fail(404, "No readings found.");
		}
		JsonArray array = new JsonArray();
		for (Reading r : found) {
			array.add(filter(r, filter));
		}
		return ok(200, "sync", array);
	}

	private static JsonObject filter(Reading r, String filter) {
		JsonObject out = new JsonObject();
		for (String key : filter.split(",")) {
			if (key.equals("_id")) {
				out.addProperty("sync_id", r.id);
			} else if (r.body.has(key)) {
				out.add(key, r.body.get(key));
			}
		}
		return out;
	}

	private Reply postCalibration(User u, JsonObject in) {
		JsonArray ids = in.has("sync_ids") && in.get("sync_ids").isJsonArray() ? in.getAsJsonArray("sync_ids") : new JsonArray();
		if (ids.size() != 4) {
			throw fail(400, "Four calibration readings are required.");
		}
		for (JsonElement id : ids) {
			Reading r = readings.get(id.getAsString());
			if (r == null || r.owner != u) {
				throw fail(400, "Unknown reading " + id.getAsString() + ".");
			}
		}
		if (!in.has("sibp") || !in.get("sibp").isJsonArray() || in.getAsJsonArray("sibp").size() == 0
				|| !in.has("dibp") || !in.get("dibp").isJsonArray() || in.getAsJsonArray("dibp").size() == 0) {
			throw fail(400, "Cuff systolic and diastolic values are required.");
		}
		String id = newId();
		u.calibration = in.deepCopy();
		u.calibration.addProperty("calibration_data_id", id);
		return ok(201, "calibration_data_id", id);
	}

	private Reply share(User u, JsonObject in) {
		JsonArray ids = in.has("sync_ids") && in.get("sync_ids").isJsonArray() ? in.getAsJsonArray("sync_ids") : new JsonArray();
		JsonArray emails = in.has("email_ids") && in.get("email_ids").isJsonArray() ? in.getAsJsonArray("email_ids") : new JsonArray();
		if (ids.size() == 0 || emails.size() == 0) {
			throw fail(400, "Readings and recipients are required.");
		}
		for (JsonElement id : ids) {
			Reading r = readings.get(id.getAsString());
			if (r == null || r.owner != u) {
				throw fail(400, "Unknown reading " + id.getAsString() + ".");
			}
		}
		for (JsonElement email : emails) {
			if (!EMAIL.matcher(email.getAsString()).matches()) {
				throw fail(400, "Invalid e-mail " + email.getAsString() + ".");
			}
		}
		shares.add(obj("user_id", u.id, "sync_ids", ids, "email_ids", emails, "timezone", str(in, "timezone")));
		return ok(200, "message", "Shared " + ids.size() + " readings with " + emails.size() + " recipients.");
	}

	private synchronized byte[] firmware(String rest) {
		byte[] data = otaFiles.get(rest.split("/")[0]);
		if (data == null) {
			throw fail(404, "Unknown firmware.");
		}
		return data;
	}

	// endregion

	// region helpers

	/**
	 * Parses the SDK's wire time, "yyyy-MM-dd'T'HH:mm:ss.SS+hhmm". The digits after '.' are a
	 * count of milliseconds, as SimpleDateFormat writes and reads them (".05" is 5 ms, ".100" is
	 * 100 ms).
	 */
	static long millis(String text) {
		Matcher m = text == null ? null : TIMESTAMP.matcher(text.replace(' ', '+'));
		if (m == null || !m.matches()) {
			throw fail(400, "Invalid timestamp: " + text);
		}
		ZoneOffset offset = ZoneOffset.of(m.group(3) == null ? "Z" : m.group(3));
		long ms = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
		return LocalDateTime.parse(m.group(1)).toInstant(offset).toEpochMilli() + ms;
	}

	/** The calendar day ("yyyy-MM-dd") a timestamp or date names. */
	private static String day(String text) {
		if (text == null || text.length() < 10) {
			throw fail(400, "Invalid date: " + text);
		}
		return text.replace(' ', '+').substring(0, 10);
	}

	private static String utc(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/** Compares "x.y.z" versions part by part, as numbers. */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int c = Integer.compare(i < pa.length ? Integer.parseInt(pa[i]) : 0, i < pb.length ? Integer.parseInt(pb[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private String newId() {
		return String.format("%024x", new java.math.BigInteger(96, random));
	}

	private String token() {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static Reply ok(int status, Object... keyValues) {
		return new Reply(status, obj("results", obj(keyValues)));
	}

	private static Reply fail(int status, String detail) {
		return new Reply(status, obj("detail", detail));
	}

	static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			Object v = keyValues[i + 1];
			o.add((String) keyValues[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}

	private static String str(JsonObject in, String key) {
		return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
	}

	private static String require(JsonObject in, String key) {
		String value = str(in, key);
		if (value == null || value.isEmpty()) {
			throw fail(400, key + " is required.");
		}
		return value;
	}

	private static double num(JsonObject in, String key, double fallback) {
		return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsDouble() : fallback;
	}

	private static String lower(String s) {
		return s == null ? null : s.trim().toLowerCase(Locale.US);
	}

	private static Map<String, String> decode(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				try {
					map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	// endregion
}
