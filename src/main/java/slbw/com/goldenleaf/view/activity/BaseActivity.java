/*
 * Base activity that the app's screens extend. onCreate caches the GLApplication, optionally makes
 * the status bar translucent, and builds a shared Handler. Every message sent to that handler is
 * first checked for a JSON "res" error code, which shows a toast, and is then passed to the
 * overridable handleMsg. checkLogin either calls afterLogin at once or starts LoginActivity; a
 * RESULT_OK reply then reaches afterLogin through onActivityResult with the same tag.
 */
package slbw.com.goldenleaf.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.util.LogUtils;
import slbw.com.goldenleaf.view.GLApplication;
import slbw.com.goldenleaf.view.activity.account.LoginActivity;

public class BaseActivity extends FragmentActivity {

	protected GLApplication application;

	protected Handler handler;

	protected final static int LOGIN_INTENT = 10000;

	/**
	 * Read inside onCreate, so a subclass must change it in a field initializer or before calling
	 * super.onCreate for the change to take effect.
	 */
	protected boolean isOpen = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (GLApplication) getApplication();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&&isOpen) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		initHandler();
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj must be a JSONObject or null; any other payload throws
				// ClassCastException here.
				JSONObject object = (JSONObject) msg.obj;
				// Stays 0 when obj is null or has no "res" key, so no toast is shown and the
				// message still reaches handleMsg.
				int res = 0;
				if (object != null)
					try {
						res = object.getInt("res");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				switch (res) {
				case -1:
					showToast("网络错误，请重试！");
					break;
				case 400:
					showToast("参数不正确！");
					LogUtils.e("server_error_400");
					break;
				case 401:
					showToast("获取授权失败！");
					LogUtils.e("server_error_401");
					break;
				case 404:
					showToast("请求地址错误！");
					LogUtils.e("server_error_404");
					break;
				}
				// Runs for every message, error codes included, so subclasses see failures too and
				// must check what they receive.
				handleMsg(msg);
			}

		};

	}

	public void handleMsg(Message msg) {

	}

	protected void showToast(String msg) {
		Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Appends the items of the JSON array string under itemName to list. An empty string adds
	 * nothing, and a missing key only logs the stack trace, leaving list unchanged.
	 */
	protected <T> void getListModel(String itemName, List<T> list, JSONObject object, Class<T> itemClass) {
		try {
			String items = object.getString(itemName);
			if (!TextUtils.isEmpty(items))
			{
				// Builds the runtime type List<itemClass> so Gson creates real item objects; a raw
				// List type would give maps instead.
				Type type = TypeToken.getParameterized(List.class, itemClass).getType();
				List<T> parsed = new Gson().fromJson(items, type);
				if (parsed != null)
					list.addAll(parsed);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when already logged in; false means the login screen was opened and
	 * afterLogin will run later, and only if login succeeds.
	 */
	protected boolean checkLogin(String tag) {
		boolean isLogin = false;
		if (application.isLogin()) {
			isLogin = true;
			afterLogin(tag);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("tag", tag);
			startActivityForResult(intent, LOGIN_INTENT);
		}
		return isLogin;
	}

	protected void afterLogin(String tag) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == LOGIN_INTENT) {
			// Assumes data is non-null whenever the result is RESULT_OK.
			afterLogin(data.getStringExtra("tag"));
		}
	}

}
