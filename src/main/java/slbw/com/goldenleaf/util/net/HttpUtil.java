/*
 * Wraps one shared FinalHttp client for asynchronous GET, POST, PUT and DELETE requests and hands
 * each outcome to the caller's Handler as a Message whose what is the caller's code and whose obj
 * is a JSONObject or null. Each request first sets or clears the Authorization header on the
 * shared client and then logs the URL. On success the body is parsed, cached when the params are
 * OfflineAjaxParams, and given a "res" of "1" or "0" taken from its "success" field. On failure,
 * errorNo 0 with offline params falls back to the cached copy under the key from getStringParam;
 * every other failure becomes a res/msg object from getJsonInfo.
 */
package slbw.com.goldenleaf.util.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.util.LogUtils;
import slbw.com.goldenleaf.util.md5.MD5Util;
import slbw.com.goldenleaf.util.offline.OffLineDataUtil;
import slbw.com.goldenleaf.util.offline.OfflineAjaxParams;
import slbw.com.goldenleaf.view.GLApplication;

/**
 * HttpUtil
 * 
 */
public class HttpUtil {

	/**
	 * User-facing failure texts; of these, this class itself uses only MSG_DATA_FORMAT_ERROR, sent
	 * when a response body cannot be parsed as JSON.
	 */
	public static final String MSG_CONNECTION_FAIL = "请求服务器失败,请检查网络";
	public static final String MSG_CONNECTION_TIME_OUT = "连接服务器超时,检查网络设置";
	public static final String MSG_DATA_FORMAT_ERROR = "服务器返回数据格式错误";
	public static final String MSG_GET_DATA_FAIL = "获取数据失败,请重试";
	public static final String MSG_SERVER_ERROR = "服务器内部错误,请稍后再试";
	public static final String MSG_UKNOW_FAIL = "程序出现异常,请重试";

	/**
	 * Lazily created single instance; the application passed on the first getInstance call is the
	 * one kept, and later arguments are ignored.
	 */
	private static HttpUtil httpUtil;
	/**
	 * One client serves every request, so a header set on it, such as Authorization, carries over
	 * to later requests until it is replaced or removed.
	 */
	private FinalHttp fh;

	private GLApplication application;
	private HttpUtil(GLApplication application) {
		fh = new FinalHttp();
		try {
			// Configures the client with the default SSL socket factory; if this throws,
			// construction still completes with the client as first created.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			fh.configSSLSocketFactory(sf);
		} catch (Exception e) {
		}
		this.application = application;
		
	}

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static HttpUtil getInstance(GLApplication application) {
		if (httpUtil == null) {
			httpUtil = new HttpUtil(application);
		}
		return httpUtil;
	}
	
	

	/**
	 * 异步请求数据，结果以JSONObject的格式通过handler返回
	 * @param token 登陆的用户名和密码验证的token，没有填null
	 */
	public void post(final String url, final AjaxParams params, String token, final Handler handler, final int what) {
		// The Authorization header is added only for a non-empty token. A null or "" token removes
		// the one an earlier request left on the shared client.
		if (!TextUtils.isEmpty(token)) {
			fh.addHeader("Authorization", token);
		} else {
			fh.removeHeader("Authorization");
		}
		LogUtils.w("[url]:" + url);
		if (params != null) {
			LogUtils.w("[params]:" + params.toString());
		}
		// The callback runs later, so url and params are final to let it rebuild the cache key
		// from them.
		fh.post(url, params, new AjaxCallBack<Object>() {
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				// The cast relies on the client delivering the body as a String.
				String response = (String) obj;

				try {
					JSONObject result = null;
					// An empty or whitespace-only body leaves result null, and that null is what
					// the handler receives in msg.obj, so handlers need to check for it.
					if (response != null && response.trim().length() > 0) {
						result = new JSONObject(response);
					}
					if (result != null) {
						LogUtils.i("[response]:" + result.toString());
						//如果是离线参数，缓存数据【断网使用】
						if(params instanceof OfflineAjaxParams){
							// The response is cached before the "res" field is added below.
							OffLineDataUtil.shardOffLineDataUtil(application).put(result, getStringParam(url, (OfflineAjaxParams)params));
						}
						//结果数据进行结果重新包装
						if (result.has("success")) {
							// Any "success" text other than "true" in some letter case, for
							// example "false" or "1", gives res "0"; a JSON boolean true also
							// matches because getString returns its text.
							if (result.getString("success").equalsIgnoreCase("true")) {
								result.put("res", "1");
							} else {
								result.put("res", "0");
							}
						}
					}
					sendMessage(what, result, handler);
				} catch (JSONException e) {
					e.printStackTrace();
					// Invalid JSON, or a failure reading "success", sends res -1 with
					// MSG_DATA_FORMAT_ERROR instead of the body.
					sendMessage(what, getJsonInfo(-1, MSG_DATA_FORMAT_ERROR), handler);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogUtils.e("[response]: errorNumber=" + errorNo + " strMsg=" + strMsg);
				// Only errorNo 0 tries the cache: offline params with a stored response get that
				// response as if it were fresh, otherwise res -1 with the library's message.
				if (errorNo == 0) {
					if(params instanceof OfflineAjaxParams){
						JSONObject json = OffLineDataUtil.shardOffLineDataUtil(application).get(getStringParam(url, (OfflineAjaxParams)params));
						if(json!=null){
							sendMessage(what, json, handler);
						}else{
							sendMessage(what, getJsonInfo(-1, strMsg), handler);
						}
					}else{
						sendMessage(what, getJsonInfo(-1, strMsg), handler);
					}
				} else {
					// Nonzero codes pass through as res, for example errorNo 500 gives
					// {"res":500,"msg":strMsg}.
					sendMessage(what, getJsonInfo(errorNo, strMsg), handler);
				}
			}
		});
	}

	/**
	 * 异步请求数据，结果以JSONObject的格式通过handler返回
	 * @param token 登陆的用户名和密码验证的token，没有填null
	 */
	public void get(final String url, final AjaxParams params, String token, final Handler handler, final int what) {
		// Same flow as post; only the HTTP method sent by the client differs.
		if (!TextUtils.isEmpty(token)) {
			fh.addHeader("Authorization", token);
		} else {
			fh.removeHeader("Authorization");
		}
		LogUtils.w("[url]:" + url);
		if (params != null) {
			LogUtils.w("[params]:" + params.toString());
		}
		fh.get(url, params, new AjaxCallBack<Object>() {
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				String response = (String) obj;
				try {
					JSONObject result = null;
					if (response != null && response.trim().length() > 0) {
						result = new JSONObject(response);
					}
					if (result != null) {
						LogUtils.i("[response]:" + result.toString());
						//如果是离线参数，缓存数据【断网使用】
						if(params instanceof OfflineAjaxParams){
							OffLineDataUtil.shardOffLineDataUtil(application).put(result, getStringParam(url, (OfflineAjaxParams)params));
						}
						//结果数据进行结果重新包装
						if (result.has("success")) {
							if (result.getString("success").equalsIgnoreCase("true")) {
								result.put("res", "1");
							} else {
								result.put("res", "0");
							}
						}
					}
					sendMessage(what, result, handler);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(what, getJsonInfo(-1, MSG_DATA_FORMAT_ERROR), handler);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogUtils.e("[response]: errorNumber=" + errorNo + " strMsg=" + strMsg);
				if (errorNo == 0) {
					if(params instanceof OfflineAjaxParams){
						JSONObject json = OffLineDataUtil.shardOffLineDataUtil(application).get(getStringParam(url, (OfflineAjaxParams)params));
						if(json!=null){
							sendMessage(what, json, handler);
						}else{
							sendMessage(what, getJsonInfo(-1, strMsg), handler);
						}
					}else{
						sendMessage(what, getJsonInfo(-1, strMsg), handler);
					}
				} else {
					sendMessage(what, getJsonInfo(errorNo, strMsg), handler);
				}
			}
		});
	}
	
	/**
	 * 异步请求数据，结果以JSONObject的格式通过handler返回
	 * @param token 登陆的用户名和密码验证的token，没有填null
	 */
	public void put(final String url, final AjaxParams params, String token, final Handler handler, final int what) {
		// Same flow as post, sent with the PUT method.
		if (!TextUtils.isEmpty(token)) {
			fh.addHeader("Authorization", token);
		} else {
			fh.removeHeader("Authorization");
		}
		LogUtils.w("[url]:" + url);
		if (params != null) {
			LogUtils.w("[params]:" + params.toString());
		}
		fh.put(url, params, new AjaxCallBack<Object>() {
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				String response = (String) obj;
				try {
					JSONObject result = null;
					if (response != null && response.trim().length() > 0) {
						result = new JSONObject(response);
					}
					if (result != null) {
						LogUtils.i("[response]:" + result.toString());
						//如果是离线参数，缓存数据【断网使用】
						if(params instanceof OfflineAjaxParams){
							OffLineDataUtil.shardOffLineDataUtil(application).put(result, getStringParam(url, (OfflineAjaxParams)params));
						}
						//结果数据进行结果重新包装
						if (result.has("success")) {
							if (result.getString("success").equalsIgnoreCase("true")) {
								result.put("res", "1");
							} else {
								result.put("res", "0");
							}
						}
					}
					sendMessage(what, result, handler);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(what, getJsonInfo(-1, MSG_DATA_FORMAT_ERROR), handler);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogUtils.e("[response]: errorNumber=" + errorNo + " strMsg=" + strMsg);
				if (errorNo == 0) {
					if(params instanceof OfflineAjaxParams){
						JSONObject json = OffLineDataUtil.shardOffLineDataUtil(application).get(getStringParam(url, (OfflineAjaxParams)params));
						if(json!=null){
							sendMessage(what, json, handler);
						}else{
							sendMessage(what, getJsonInfo(-1, strMsg), handler);
						}
					}else{
						sendMessage(what, getJsonInfo(-1, strMsg), handler);
					}
				} else {
					sendMessage(what, getJsonInfo(errorNo, strMsg), handler);
				}
			}
		});
	}

	/**
	 * 异步请求数据，结果以JSONObject的格式通过handler返回
	 * @param token 登陆的用户名和密码验证的token，没有填null
	 */
	public void delete(final String url, String token, final Handler handler, final int what) {
		// Unlike the other three, delete takes no parameters, never caches and has no offline
		// fallback, so errorNo 0 always yields res -1.
		if (!TextUtils.isEmpty(token)) {
			fh.addHeader("Authorization", token);
		} else {
			fh.removeHeader("Authorization");
		}
		LogUtils.w("[url]:" + url);
		fh.delete(url, new AjaxCallBack<Object>() {
			public void onLoading(long count, long current) {

			}

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				String response = (String) obj;
				try {
					JSONObject result = null;
					if (response != null && response.trim().length() > 0) {
						result = new JSONObject(response);
					}
					if (result != null) {
						LogUtils.i("[response]:" + result.toString());
						//结果数据进行结果重新包装
						if (result.has("success")) {
							if (result.getString("success").equalsIgnoreCase("true")) {
								result.put("res", "1");
							} else {
								result.put("res", "0");
							}
						}
					}
					sendMessage(what, result, handler);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(what, getJsonInfo(-1, MSG_DATA_FORMAT_ERROR), handler);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogUtils.e("[response]: errorNumber=" + errorNo + " strMsg=" + strMsg);
				if (errorNo == 0) {
					sendMessage(what, getJsonInfo(-1, strMsg), handler);
				} else {
					sendMessage(what, getJsonInfo(errorNo, strMsg), handler);
				}
			}
		});
	}

	/**
	 * Does nothing when handler is null, so the result is dropped; a null object is still sent
	 * when the handler exists.
	 */
	private void sendMessage(int tag, Object object, Handler handler) {
		if (handler != null) {
			Message m = new Message();
			m.what = tag;
			m.obj = object;
			handler.sendMessage(m);
		}
	}
	
	/**
	 * 重组关键参数 URL_Key_Value_...，返回其16位MD5值
	 */
	private String getStringParam(String url,OfflineAjaxParams params){
		// Builds url_key_value_ with keys sorted so map order does not change the key: url "/a"
		// with {b=2, a=1} gives "/a_a_1_b_2_".
		HashMap<String, String> map = params.toMap();
		String key = url + "_";
		Object[] arr = map.keySet().toArray();
		Arrays.sort(arr);
		for(Object k : arr){
			key += k.toString() + "_" + map.get(k.toString()) + "_";
		} 
		// The MD5 value from Md5_16 of that string is the key under which OffLineDataUtil stores
		// and looks up the response.
		MD5Util md5 = MD5Util.SharedMD5Util();
		return md5.Md5_16(key);
	}

	/**
	 * 根据状态码和消息组装json数据信息
	 */
	private JSONObject getJsonInfo(int res, String msg) {
		// Builds {"res":res,"msg":msg}; String.valueOf turns a null msg into the text "null".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("res", res);
			jsonObject.put("msg", String.valueOf(msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public void getWeather(String city, final Handler handler, final int what){
		// Clears any Authorization header left on the shared client by earlier requests so it is
		// not sent with this one.
		fh.removeHeader("Authorization");
		// Only "&" and spaces in city are escaped, as %26 and %20; every other character goes into
		// the query as given.
		String href = "http://api.map.baidu.com/telematics/v3/weather?location="+ city.replaceAll("&", "%26").replaceAll(" ", "%20") +"&output=json&ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE";
		fh.get(href,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String obj) {
				super.onSuccess(obj);
				try {
					JSONObject result = null;
					if (obj != null && obj.trim().length() > 0) {
						result = new JSONObject(obj);
					}
					//结果数据进行结果重新包装
					if (result != null && result.has("status")) {
						if (result.getString("status").equalsIgnoreCase("success")) {
							result.put("res", "1");
						} else {
							result.put("res", "0");
						}
					}
					sendMessage(what, result, handler);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(what, getJsonInfo(-1, MSG_DATA_FORMAT_ERROR), handler);
				}
			}
		});
	}
	
	
}
