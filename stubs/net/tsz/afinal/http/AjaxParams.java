// Stand-in for afinal's AjaxParams: request parameters (text values and file streams) sent by FinalHttp.
package net.tsz.afinal.http;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	public static class FileParam {
		public final InputStream stream;
		public final String fileName, contentType;

		FileParam(InputStream stream, String fileName, String contentType) {
			this.stream = stream;
			this.fileName = fileName;
			this.contentType = contentType;
		}
	}

	private final Map<String, String> stringParams = new LinkedHashMap<>();
	private final Map<String, FileParam> fileParams = new LinkedHashMap<>();

	public AjaxParams() {
	}

	// Null values are left out.
	public void put(String key, String value) {
		if (key != null && value != null) {
			stringParams.put(key, value);
		}
	}

	public void put(String key, InputStream stream, String fileName, String contentType) {
		if (key != null && stream != null) {
			fileParams.put(key, new FileParam(stream, fileName, contentType));
		}
	}

	/**
	 * The library's AjaxParams has no such map getters; its FinalHttp gets the request body from
	 * the params as an HttpEntity.
	 */
	public Map<String, String> getStringParams() {
		return stringParams;
	}

	public Map<String, FileParam> getFileParams() {
		return fileParams;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : stringParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
