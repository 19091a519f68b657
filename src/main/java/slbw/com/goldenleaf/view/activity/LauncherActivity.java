/*
 * Splash screen that stays at least two seconds while it may auto-login with stored credentials.
 * Two flags coordinate the exit: isTimeUp is set by the delayed runnable and jumpState by the
 * login reply, or at once when no login is attempted. Whichever event comes second calls
 * jumpToMain, and both run on the main thread.
 */
package slbw.com.goldenleaf.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.UserController;
import slbw.com.goldenleaf.model.User;
import slbw.com.goldenleaf.util.SharedPreferencesManager;

public class LauncherActivity extends BaseActivity {

	// 是否超出两秒
	private boolean isTimeUp = false;
	// 是否跳转页面， 1：跳转
	private int jumpState = 0;
	// 是否自动登录
	private boolean autoLogin;
	// 用户名
	private String userName;

	private UserController userController;

	private SharedPreferencesManager sharedPreferencesManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);

		// If no login is pending by now, jumpState is already 1 and this jumps straight to the
		// home screen; otherwise the login reply does it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isTimeUp = true;
				if (jumpState == 1) {
					jumpToMain();
				}
			}
		}, 2000);

		initData();
	}

	private void initData() {
		sharedPreferencesManager = SharedPreferencesManager
				.getInstance(LauncherActivity.this);
		userName = sharedPreferencesManager.getValue("userName");
		String password = sharedPreferencesManager.getValue("password");

		// Auto-login runs only when the stored name and password are both non-empty and the
		// auto-login preference is set.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)
				&& sharedPreferencesManager.getAutoLogin()) {
			// Passing the base handler routes the controller's reply through BaseActivity's error
			// checks and into handleMsg below.
			userController = new UserController(application, handler);
			doLogin(userName, password);
		} else {
			jumpState = 1;
		}

	}

	private void doLogin(String userName, String password) {
		userController.userLogin(userName, password, 1);
	}

	@Override
	public void handleMsg(Message msg) {
		super.handleMsg(msg);
		switch (msg.what) {

		// jumpState is set before the result is checked, so a failed or unparsable login still
		// continues to the home screen.
		case 1: {
			jumpState = 1;
			if (msg.obj != null) {
				JSONObject object = (JSONObject) msg.obj;
				try {
					String success = object.getString("success");
					// success is compared as the string "true", so a missing or other value counts
					// as failure.
					if (!TextUtils.isEmpty(success) && success.equals("true")) {
						User user = null;
						String items = object.getString("data");
						if (!TextUtils.isEmpty(items))
						{
							Type type = new TypeToken<User>() {
							}.getType();
							user = new Gson().fromJson(items, type);
						}
						if (user != null) {
							// The password comes from the stored preferences, not from the
							// response.
							user.setPassword(sharedPreferencesManager
									.getValue("password"));
							user.setToken(object.getString("token"));
							application.setUser(user);
							application.setIsLogin(true);
							showToast("登录成功");
							setResult(RESULT_OK, this.getIntent());
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (isTimeUp) {
				jumpToMain();
			}
			break;
		}
		}
	}

	private void jumpToMain() {
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
		finish();
	}

}
