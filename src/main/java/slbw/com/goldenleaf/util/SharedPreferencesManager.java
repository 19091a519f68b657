/*
 * Wraps one private SharedPreferences file named by XML_NAME and stores the saved user name,
 * password, auto-login flag and any other string keys. getInstance builds the single instance with
 * double-checked locking on the volatile field. Each write opens an editor and commits it
 * synchronously.
 */
package slbw.com.goldenleaf.util;

import android.content.Context;
import android.content.SharedPreferences;

import slbw.com.goldenleaf.util.net.HttpUtil;

public class SharedPreferencesManager {
	private static final String XML_NAME = "gwy2015";
	private static volatile SharedPreferencesManager instance = null;
	private Context context = null;
	public SharedPreferences sp = null;

	public static final String NAME = "userName";
	public static final String PWD = "password";
	public static final String CITY = "city";
	public static final String AUTO_LOGIN = "auto";
	public static final String VIEWED_ARTICLE_ID = "viewed_article_id";

	/**
	 * The context from the first getInstance call is the one kept; contexts passed on later calls
	 * are ignored.
	 */
	private SharedPreferencesManager(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesManager getInstance(Context con) {
		if (instance == null) {
			// The second null check inside the lock stops two threads that both saw null from
			// creating two instances.
			synchronized (HttpUtil.class) {
				if (instance == null)
					instance = new SharedPreferencesManager(con);
			}
		}
		return instance;
	}

	public void logout() {
	}

	/**
	 * 保存用户名/密码
	 * @param username
	 * @param password
	 */
	public void saveUserAccount(String username, String password) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(NAME, username);
		edit.putString(PWD, password);
		edit.commit();
	}

	/**
	 * 设置自动登录
	 *
	 * @param isAutoLogin
	 */
	public void setAutoLogin(boolean isAutoLogin) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(AUTO_LOGIN, isAutoLogin);
		edit.commit();
	}

	/**
	 * 是否自动登录
	 *
	 * @return
	 */
	public boolean getAutoLogin() {
		return sp.getBoolean(AUTO_LOGIN, false);
	}

	/**
	 * 清除密码
	 */
	public void clearPwdData() {
		// Rewrites the stored name with itself and blanks the password; if no name was stored,
		// getValue gives "" and the name becomes "".
		saveUserAccount(getValue(NAME), "");
	}

	public String getValue(String key) {
		// Returns "" for a missing key, so callers can't tell a missing value from one stored as
		// empty.
		return sp.getString(key, "");
	}

	public void setValue(String key, String value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();// 提交修改
	}
}
