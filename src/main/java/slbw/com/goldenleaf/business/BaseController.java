/*
 * Base class for all request controllers. It joins the server address string resource, the API
 * version string resource and a path into a full URL, then forwards that URL to HttpUtil along
 * with the handler given at construction and the caller's tag. The plain variants send a null
 * token. The WithToken variants read the current user's token from the application at call time,
 * so a current user must exist before they run. Both resources are read again on every call.
 */
package slbw.com.goldenleaf.business;

import android.os.Handler;

import net.tsz.afinal.http.AjaxParams;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.util.net.HttpUtil;
import slbw.com.goldenleaf.view.GLApplication;

/**
 * 请求基类
 * 
 */
public class BaseController {
	/**
	 * Supplies the string resources for the URL and the current user whose token is sent.
	 */
	protected GLApplication application;
	/**
	 * Obtained from HttpUtil.getInstance(application) in the constructor. Every request method
	 * forwards through it.
	 */
	protected HttpUtil httpUtil;
	/**
	 * The same handler is passed with every request this controller sends.
	 */
	protected Handler handler;

	public BaseController(GLApplication application, Handler handler) {
		super();
		this.application = application;
		this.handler = handler;
		httpUtil = HttpUtil.getInstance(application);
	}

	protected void post(String path, AjaxParams params, int tag) {
		String host = application.getResources().getString(R.string.server_ssl_addr);
		String version = application.getResources().getString(R.string.server_api_version);
		httpUtil.post(host + version + path, params, null,handler, tag);
	}

	protected void get(String path, AjaxParams params, int tag) {
		String host = application.getResources().getString(R.string.server_ssl_addr);
		String version = application.getResources().getString(R.string.server_api_version);
		httpUtil.get(host + version + path, params, null,handler, tag);
	}

	protected void put(String path, AjaxParams params, int tag) {
		String host = application.getResources().getString(R.string.server_ssl_addr);
		String version = application.getResources().getString(R.string.server_api_version);
		httpUtil.put(host + version + path, params, null,handler, tag);
	}

	protected void getWithToken(String path, AjaxParams params, int tag) {
		String host = application.getResources().getString(R.string.server_ssl_addr);
		String version = application.getResources().getString(R.string.server_api_version);
		// The token is fetched on each call, so a change of current user applies to the next
		// request.
		httpUtil.get(host + version + path, params, application.getCurrentUser().getToken(), handler, tag);
	}

	protected void postWithToken(String path, AjaxParams params, int tag) {
		String host = application.getResources().getString(R.string.server_ssl_addr);
		String version = application.getResources().getString(R.string.server_api_version);
		httpUtil.post(host + version + path, params, application.getCurrentUser().getToken(), handler, tag);
	}

	protected void putWithToken(String path, AjaxParams params, int tag) {
		String host = application.getResources().getString(R.string.server_ssl_addr);
		String version = application.getResources().getString(R.string.server_api_version);
		httpUtil.put(host + version + path, params, application.getCurrentUser().getToken(), handler, tag);
	}

	protected void deleteWithToken(String path, int tag) {
		String host = application.getResources().getString(R.string.server_ssl_addr);
		String version = application.getResources().getString(R.string.server_api_version);
		// Delete takes no form parameters, only the URL and the token.
		httpUtil.delete(host + version + path, application.getCurrentUser().getToken(), handler, tag);
	}
}
