// Stand-in for the app's REST backend (server_ssl_addr + server_api_version, pictures under
// server_image_addr) and for the Baidu weather service, written from the app's callers
// (business/*Controller, HttpUtil, the screens reading the replies). State lives in memory,
// seeded from /server/data/*.json and /server/images/*.png; nothing is saved.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	static final int PORT = 18080;
	static final String API = "/api/v1";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static HttpServer server;
	private static boolean tried;
	private static Store store;
	private static final Map<String, Integer> tokens = new HashMap<>();

	public static synchronized void ensureStarted() {
		if (tried) {
			return;
		}
		tried = true;
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			store = new Store();
			s.createContext(API, x -> serve(x, StubServer::api));
			s.createContext("/images/", x -> serve(x, StubServer::image));
			s.createContext("/telematics/v3/weather", x -> serve(x, StubServer::weather));
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "StubServer");
				t.setDaemon(true);
				return t;
			}));
			// started from a daemon thread so that the server's dispatcher thread is a daemon too
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
			System.out.println("StubServer: http://127.0.0.1:" + PORT + API);
		} catch (BindException e) {
			System.out.println("StubServer: port " + PORT + " already in use, using the server there");
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		if (server != null) {
			Thread.currentThread().join();
		}
	}

	interface Route {
		Object answer(HttpExchange x) throws IOException;
	}

	/** Runs a route (one at a time) and sends its answer: byte[] as a PNG, a JSON object otherwise, null as 404. */
	private static void serve(HttpExchange x, Route route) throws IOException {
		Object a;
		int code = 200;
		try {
			synchronized (store) {
				a = route.answer(x);
			}
			if (a == null) {
				code = 404;
				a = fail("ER_NOT_FOUND", "请求地址错误");
			} else if (a instanceof JsonObject && ((JsonObject) a).has("status_code")) {
				code = ((JsonObject) a).remove("status_code").getAsInt();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 400;
			a = fail("ER_BAD_REQUEST", String.valueOf(e));
		}
		byte[] b = a instanceof byte[] ? (byte[]) a : GSON.toJson((JsonElement) a).getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", a instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
		x.close();
		System.out.println("StubServer: " + x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code);
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", "true");
		o.add("data", data);
		return o;
	}

	private static JsonObject fail(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("success", "false");
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	private static Object image(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().substring("/images/".length());
		if (store.pictures.containsKey(name)) {
			return store.pictures.get(name);
		}
		InputStream in = StubServer.class.getResourceAsStream("/server/images/" + name);
		return in == null ? null : in.readAllBytes();
	}

	/**
	 * Only the location parameter is read, with a trailing 市 dropped; other query parameters, such
	 * as the ak key that the Baidu service checks, have no effect here.
	 */
	private static Object weather(HttpExchange x) {
		String city = Forms.decode(x.getRequestURI().getRawQuery(), new HashMap<>()).getOrDefault("location", "").replaceFirst("市$", "");
		JsonObject o = new JsonObject();
		o.addProperty("date", LocalDate.now().toString());
		for (JsonObject w : store.table("weather")) {
			if (w.get("currentCity").getAsString().equals(city)) {
				JsonObject r = w.deepCopy();
				r.remove("id");
				JsonArray days = r.getAsJsonArray("weather_data");
				for (int i = 0; i < days.size(); i++) {
					days.get(i).getAsJsonObject().addProperty("date", LocalDate.now().plusDays(i).toString());
				}
				JsonArray results = new JsonArray();
				results.add(r);
				o.addProperty("error", 0);
				o.addProperty("status", "success");
				o.add("results", results);
				return o;
			}
		}
		o.addProperty("error", -3);
		o.addProperty("status", "No result available");
		return o;
	}

	private static Object api(HttpExchange x) throws IOException {
		String m = x.getRequestMethod();
		Map<String, String> q = Forms.decode(x.getRequestURI().getRawQuery(), new HashMap<>());
		Forms f = Forms.read(x);
		// path pattern with numbers as "#", e.g. "GET/users/#/reminders"; the numbers in id
		StringBuilder key = new StringBuilder(m);
		List<Integer> id = new ArrayList<>();
		for (String seg : x.getRequestURI().getPath().substring(API.length()).split("/")) {
			if (seg.matches("\\d+")) {
				id.add(Integer.parseInt(seg));
				key.append("/#");
			} else if (!seg.isEmpty()) {
				key.append('/').append(seg);
			}
		}
		String k = key.toString();
		if (!m.equals("GET") && !k.equals("POST/login") && !k.equals("POST/users")
				&& !tokens.containsKey(x.getRequestHeaders().getFirst("Authorization"))) {
			JsonObject o = fail("ER_UNAUTHORIZED", "获取授权失败");
			o.addProperty("status_code", 401);
			return o;
		}
		Map<String, String> form = f.fields;
		JsonObject r;
		switch (k) {
			case "POST/login":
				String by = form.containsKey("phone_number") ? "phone_number" : "user_name";
				for (JsonObject u : store.table("users")) {
					if (Store.same(u, by, form.get(by)) && Store.same(u, "password", form.get("password"))) {
						String token = UUID.randomUUID().toString();
						tokens.put(token, u.get("id").getAsInt());
						JsonObject o = ok(store.view("users", u));
						o.addProperty("token", token);
						return o;
					}
				}
				return fail("ER_LOGIN_FAILED", "用户名或密码错误");
			case "POST/users":
				for (JsonObject u : store.table("users")) {
					if (Store.same(u, "user_name", form.get("user_name")) || Store.same(u, "phone_number", form.get("phone_number"))) {
						return fail("ER_DUP_ENTRY", "用户已经存在");
					}
				}
				return ok(store.view("users", store.create("users", store.update(new JsonObject(), f))));
			case "GET/users":
				return ok(store.query("users", q, u -> true));
			case "GET/users-public":
				return ok(store.query("users", q, u -> store.table(q.containsKey("article_author") ? "articles" : "announcements")
						.stream().anyMatch(p -> p.get("user_id").equals(u.get("id")))));
			case "GET/users/#":
			case "PUT/users/#":
				r = store.find("users", id.get(0));
				return r == null ? null : ok(store.view("users", m.equals("PUT") ? store.update(r, f) : r));
			case "GET/users/#/reminders":
				return ok(store.query("reminders", q, p -> p.get("user_id").getAsInt() == id.get(0)));
			case "POST/users/#/reminders":
				r = store.update(new JsonObject(), f);
				r.addProperty("user_id", id.get(0));
				r.addProperty("created_at", Store.time(System.currentTimeMillis()));
				return ok(store.view("reminders", store.create("reminders", r)));
			case "PUT/users/#/reminders/#":
			case "DELETE/users/#/reminders/#":
				r = store.find("reminders", id.get(1));
				if (r == null || r.get("user_id").getAsInt() != id.get(0)) {
					return null;
				}
				if (m.equals("DELETE")) {
					store.table("reminders").remove(r);
				} else {
					store.update(r, f).addProperty("updated_at", Store.time(System.currentTimeMillis()));
				}
				return ok(store.view("reminders", r));
			case "GET/announcements":
			case "GET/articles":
			case "GET/categories":
			case "GET/clinics":
			case "GET/topics":
				return ok(store.query(k.substring(4), q, p -> true));
			case "GET/announcements/#":
			case "GET/articles/#":
			case "GET/clinics/#":
			case "GET/topics/#":
				String t = k.substring(4, k.length() - 2);
				r = store.find(t, id.get(0));
				return r == null ? null : ok(store.view(t, r));
			case "GET/clinics/#/doctors":
				return ok(store.query("doctors", q, p -> p.get("clinic_id").getAsInt() == id.get(0)));
			case "GET/clinics/#/doctors/#":
				r = store.find("doctors", id.get(1));
				return r == null || r.get("clinic_id").getAsInt() != id.get(0) ? null : ok(store.view("doctors", r));
			case "GET/topics/#/replies":
				return ok(store.query("replies", q, p -> p.get("topic_id").getAsInt() == id.get(0)));
			case "POST/announcements":
			case "POST/topics":
			case "POST/topics/#/replies":
				t = k.startsWith("POST/topics/") ? "replies" : k.substring(5);
				if (t.equals("replies") && store.find("topics", id.get(0)) == null) {
					return null;
				}
				r = store.update(new JsonObject(), f);
				if (t.equals("replies")) {
					r.addProperty("topic_id", id.get(0));
				}
				r.addProperty("created_at", Store.time(System.currentTimeMillis()));
				return ok(store.view(t, store.create(t, r)));
			case "GET/latest/android":
				return ok(Store.read("latest"));
			default:
				return null;
		}
	}
}
