// Stand-in for afinal's FinalHttp: sends each request with HttpURLConnection on a background thread
// and reports the reply to the AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});

	private final Map<String, String> headers = new LinkedHashMap<>();

	// Accepted for the caller's sake; HttpURLConnection uses the JVM's default SSL settings.
	public void configSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void removeHeader(String name) {
		headers.remove(name);
	}

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		get(url, null, callBack);
	}

	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		if (params != null) {
			url += (url.contains("?") ? "&" : "?") + params;
		}
		send("GET", url, null, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("POST", url, params, callBack);
	}

	public <T> void put(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("PUT", url, params, callBack);
	}

	public <T> void delete(String url, AjaxCallBack<T> callBack) {
		send("DELETE", url, null, callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void send(String method, String url, AjaxParams params, AjaxCallBack<T> callBack) {
		Map<String, String> requestHeaders = new LinkedHashMap<>(headers);
		// Only onSuccess and onFailure are ever called here, while the library's AjaxCallBack also
		// receives onStart and onLoading progress calls during a request.
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
				conn.setRequestMethod(method);
				for (Map.Entry<String, String> e : requestHeaders.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
				if (params != null) {
					writeBody(conn, params);
				}
				int status = conn.getResponseCode();
				InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
				String body = in == null ? "" : readText(in);
				if (status >= 200 && status < 300) {
					onMain(() -> callBack.onSuccess((T) body));
				} else {
					String msg = body.isEmpty() ? conn.getResponseMessage() : body;
					onMain(() -> callBack.onFailure(new IOException(status + " " + msg), status, msg));
				}
			} catch (Exception e) {
				onMain(() -> callBack.onFailure(e, 0, e.getMessage()));
			}
		});
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	// Percent-encodes (UTF-8) non-ASCII characters, spaces and controls; ASCII is kept as it is.
	private static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f) {
				sb.append('%').append(String.format("%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	// Form-encoded body, or multipart/form-data when the params hold a stream.
	private static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
		conn.setDoOutput(true);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params.getFileParams().isEmpty()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : params.getStringParams().entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			body.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			String boundary = "----FinalHttp" + System.nanoTime();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Map.Entry<String, String> e : params.getStringParams().entrySet()) {
				write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n");
			}
			for (Map.Entry<String, AjaxParams.FileParam> e : params.getFileParams().entrySet()) {
				AjaxParams.FileParam f = e.getValue();
				write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + f.fileName + "\"\r\nContent-Type: " + f.contentType + "\r\n\r\n");
				try (InputStream in = f.stream) {
					in.transferTo(body);
				}
				write(body, "\r\n");
			}
			write(body, "--" + boundary + "--\r\n");
		}
		try (OutputStream out = conn.getOutputStream()) {
			body.writeTo(out);
		}
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String readText(InputStream in) throws IOException {
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
