/*
 * Holds the app-wide session state that activities reach by casting getApplication(): the current
 * user, the login flag, weather, temperature, PM2.5 and city strings, and a profile directory
 * path. A global offline flag lives in a static field. exit() resets the session so that a later
 * getCurrentUser() hands back a fresh placeholder.
 */
package slbw.com.goldenleaf.view;

import android.app.Application;
import android.os.Environment;

import slbw.com.goldenleaf.model.User;

public class GLApplication extends Application {

	/**
	 * Static, so it is shared by every caller and is not tied to this instance's lifetime.
	 */
	public static boolean IS_IN_OFFLINE_STATE = false;

	private User user;
	private boolean isLogin;

	private String weather = "";
	private String temp = "";
	private String pm25 = "";
	private String city;

	/**
	 * Resolved once when the application object is constructed, so the profile path is fixed for
	 * the whole process.
	 */
	private final String SDCardPath = Environment.getExternalStorageDirectory()
			.toString();
	private final String BaseSDCardPath = SDCardPath + "/KORENPINE/";
	private final String ProfilePath = BaseSDCardPath + "profile/";
	private boolean isReadArticle = false;
	private int readeedArticleId = -1;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Never returns null: when no user is set, it lazily creates and caches a guest user with id
	 * -1, type "user" and a "not logged in" name.
	 */
	public User getCurrentUser() {
		if (user == null) {
			user = new User();
			user.setUser_name("未登录");
			user.setType("user");
			user.setId(-1);
		}
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getTemp() {
		return temp;
	}

	public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProfilePath() {
		return ProfilePath;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * After this call, getWeather, getPm25 and getCity return null rather than the initial empty
	 * string, so callers must handle null.
	 */
	public void exit() {
		IS_IN_OFFLINE_STATE = false;
		isLogin = false;
		isReadArticle = false;
		user = null;
		city = null;
		weather = null;
		pm25 = null;
	}
}
