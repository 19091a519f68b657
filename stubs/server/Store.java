// Part of the REST server stand-in (see StubServer): the records in memory, seeded from the data
// files /server/data/<table>.json, with the list queries and the JSON views the app's screens read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

class Store {
	private static final Set<String> NOT_FILTERS = Set.of("sort", "limit", "offset", "after", "before", "announcement_author", "article_author");
	private static final List<String> PUBLIC = List.of("id", "user_name", "name", "sex", "city", "hospital", "department", "occupation", "picture", "type");
	final Map<String, List<JsonObject>> tables = new HashMap<>();
	final Map<String, byte[]> pictures = new HashMap<>();
	private int uploads;

	Store() {
		// seconds between the default created_at of records in a row (record n is n steps old)
		String[] steps = {"users", "0", "categories", "0", "articles", "86400", "announcements", "0", "clinics", "3600",
				"topics", "10800", "replies", "60", "reminders", "3600", "weather", "0"};
		for (int i = 0; i < steps.length; i += 2) {
			List<JsonObject> rows = new ArrayList<>();
			tables.put(steps[i], rows);
			for (JsonElement e : (JsonArray) read(steps[i])) {
				JsonObject r = e.getAsJsonObject();
				if (!r.has("id")) {
					r.addProperty("id", rows.size() + 1);
				}
				long step = Long.parseLong(steps[i + 1]);
				if (r.has("days_ago") || step > 0) {
					double ago = r.has("days_ago") ? r.remove("days_ago").getAsDouble() * 86400 : r.get("id").getAsInt() * step;
					r.addProperty("created_at", time(System.currentTimeMillis() - (long) (ago * 1000)));
				}
				rows.add(r);
			}
		}
		tables.put("doctors", new ArrayList<>());
		for (JsonObject c : table("clinics")) {
			for (JsonElement d : (JsonArray) c.remove("doctors")) {
				((JsonObject) d).add("clinic_id", c.get("id"));
				create("doctors", (JsonObject) d);
			}
		}
	}

	static JsonElement read(String name) {
		return JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream("/server/data/" + name + ".json"), UTF_8));
	}

	static String time(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	static long millis(String text, boolean utc) {
		SimpleDateFormat f = new SimpleDateFormat(utc ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
		if (utc) {
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		try {
			return f.parse(text).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(text);
		}
	}

	List<JsonObject> table(String t) {
		return tables.get(t);
	}

	JsonObject find(String t, int id) {
		return table(t).stream().filter(r -> r.get("id").getAsInt() == id).findFirst().orElse(null);
	}

	JsonObject create(String t, JsonObject r) {
		r.addProperty("id", table(t).stream().mapToInt(o -> o.get("id").getAsInt()).max().orElse(0) + 1);
		table(t).add(r);
		return r;
	}

	/** Copies the form fields into r (numbers for *id keys); a file part becomes a new picture. */
	JsonObject update(JsonObject r, Forms f) {
		f.fields.forEach((k, v) -> {
			if (f.files.containsKey(k) && f.files.get(k).length > 0) {
				v = Long.toString(System.currentTimeMillis(), 36) + "_" + ++uploads + "_" + v;
				pictures.put(v, f.files.get(k));
			}
			if (!k.equals("id")) {
				r.add(k, k.endsWith("id") && v.matches("\\d+") ? new JsonPrimitive(Integer.parseInt(v)) : new JsonPrimitive(v));
			}
		});
		return r;
	}

	static boolean same(JsonObject r, String k, String v) {
		return v != null && r.has(k) && r.get(k).getAsString().equals(v);
	}

	JsonObject publicUser(JsonElement id) {
		JsonObject u = id == null ? null : find("users", id.getAsInt()), o = new JsonObject();
		if (u == null) {
			return null;
		}
		PUBLIC.forEach(k -> {
			if (u.has(k)) {
				o.add(k, u.get(k));
			}
		});
		return o;
	}

	/** A record as sent: users without password, authors / users nested, a topic's reply count. */
	JsonObject view(String t, JsonObject r) {
		JsonObject o = r.deepCopy();
		o.remove("password");
		if (t.equals("articles") || t.equals("announcements")) {
			o.add("author", publicUser(r.get("user_id")));
		} else if (t.equals("topics") || t.equals("replies")) {
			o.add("user", publicUser(r.get("user_id")));
		}
		if (t.equals("topics")) {
			o.addProperty("replyCount", table("replies").stream().filter(p -> p.get("topic_id").equals(r.get("id"))).count());
		}
		return o;
	}

	/** Rows of t passing pre, filtered by the other query keys (key=value), after/before, sort=field[,desc], offset, limit. */
	JsonArray query(String t, Map<String, String> q, Predicate<JsonObject> pre) {
		Stream<JsonObject> s = table(t).stream().filter(pre);
		for (Map.Entry<String, String> e : q.entrySet()) {
			String v = e.getValue();
			if (!NOT_FILTERS.contains(e.getKey()) && !v.isEmpty()) {
				s = s.filter(r -> r.has(e.getKey()) && r.get(e.getKey()).getAsString().equals(v));
			}
		}
		if (q.containsKey("after")) {
			long after = millis(q.get("after"), false);
			s = s.filter(r -> millis(r.get("created_at").getAsString(), true) > after);
		}
		if (q.containsKey("before")) {
			long before = millis(q.get("before"), false);
			s = s.filter(r -> millis(r.get("created_at").getAsString(), true) < before);
		}
		if (q.containsKey("sort")) {
			String field = q.get("sort").split(",")[0];
			Comparator<JsonObject> c = Comparator.comparing((JsonObject r) -> !r.has(field) ? "" : r.get(field).getAsJsonPrimitive().isNumber()
					? String.format("%12d", r.get(field).getAsLong()) : r.get(field).getAsString()).thenComparingInt(r -> r.get("id").getAsInt());
			s = s.sorted(q.get("sort").endsWith(",desc") ? c.reversed() : c);
		}
		s = s.skip(Long.parseLong(q.getOrDefault("offset", "0"))).limit(Long.parseLong(q.getOrDefault("limit", "" + Long.MAX_VALUE)));
		JsonArray a = new JsonArray();
		s.forEach(r -> a.add(t.equals("users") ? publicUser(r.get("id")) : view(t, r)));
		return a;
	}
}
