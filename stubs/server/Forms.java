// Part of the REST server stand-in (see StubServer): reads a request's query string and its
// form body, url-encoded or multipart/form-data (file parts keep their file name as the value).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

class Forms {
	private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
	final Map<String, String> fields = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();

	static Map<String, String> decode(String s, Map<String, String> m) {
		if (s != null) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty()) {
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
				}
			}
		}
		return m;
	}

	static Forms read(HttpExchange x) throws IOException {
		Forms f = new Forms();
		byte[] b = x.getRequestBody().readAllBytes();
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/")) {
			decode(new String(b, UTF_8), f.fields);
			return f;
		}
		String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(b, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = NAME.matcher(part);
			if (h < 0 || !n.find() || n.start() > h) {
				continue;
			}
			byte[] body = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
			Matcher file = FILE.matcher(part.substring(0, h));
			if (file.find()) {
				f.fields.put(n.group(1), file.group(1));
				f.files.put(n.group(1), body);
			} else {
				f.fields.put(n.group(1), new String(body, UTF_8));
			}
		}
		return f;
	}
}
