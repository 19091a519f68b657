/*
 * Request parameters that also remember their text values, so a caller can build a cache key from
 * them.
 */
package slbw.com.goldenleaf.util.offline;

import net.tsz.afinal.http.AjaxParams;

import java.util.HashMap;

/** 需要离线缓存的请求参数，记下文本参数用于生成缓存键 */
public class OfflineAjaxParams extends AjaxParams {

	private final HashMap<String, String> map = new HashMap<>();

	@Override
	public void put(String key, String value) {
		// Every value goes to the request, but null values are not recorded; only this String
		// overload updates the map.
		super.put(key, value);
		if (value != null) {
			map.put(key, value);
		}
	}

	public HashMap<String, String> toMap() {
		// Returns the live map, not a copy, so changes made through it affect the recorded values.
		return map;
	}
}
