/*
 * Drives the account screens end to end against the test server: auto-login from saved
 * preferences, phone login, patient and doctor registration, city picking, and profile edits
 * through to logout. Screens are reached by clicking through home, login and dialogs, and follow
 * is used to get the activity each click started. The static helpers at the bottom fill forms,
 * pick cities and call the server directly, and AccountRulesTest reuses them. Names and phone
 * numbers are built from System.nanoTime so repeated runs are unlikely to reuse an account. Server
 * state is read back through call and serverUser rather than through the app.
 */
package slbw.com.goldenleaf.account;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.util.SharedPreferencesManager;
import slbw.com.goldenleaf.view.GLApplication;
import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.activity.LauncherActivity;
import slbw.com.goldenleaf.view.activity.account.CitySelector;
import slbw.com.goldenleaf.view.activity.account.DoctorRegisterActivity;
import slbw.com.goldenleaf.view.activity.account.LoginActivity;
import slbw.com.goldenleaf.view.activity.account.RegisterActivity;
import slbw.com.goldenleaf.view.activity.setting.EditProfileActivity;
import slbw.com.goldenleaf.view.activity.setting.SettingActivity;

public class AccountJobsTest extends AppTestBase {

	@Test
	public void launcherLogsInTheSavedAccount() {
		// Saving an account with auto-login on is what makes the launcher log in before home
		// opens, as the assertions below expect.
		SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(app());
		prefs.saveUserAccount("zhanglan", "123456");
		prefs.setAutoLogin(true);
		HomeActivity home = launch();
		assertEquals("zhanglan", text(home, R.id.textUserName));
		assertTrue(app().isLogin());
	}

	/** A login reply that comes after the launcher's two seconds moves it on, whether it holds no body or no user. */
	@Test
	public void launcherMovesOnWhenALateLoginReplyHoldsNoUser() throws Exception {
		SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(app());
		prefs.saveUserAccount("zhanglan", "123456");
		prefs.setAutoLogin(true);
		CountDownLatch late = new CountDownLatch(1);
		// The hook holds every request until the latch opens, so the launcher's own login reply
		// never arrives and the test feeds replies by hand.
		try (AutoCloseable watch = onRequest((uri, headers) -> {
			try {
				late.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		})) {
			LauncherActivity launcher = open(LauncherActivity.class);
			// After two seconds of idle main looper nothing may have started yet, since the login
			// is still held.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertNull(shadowOf(launcher).getNextStartedActivity());
			// A null body and a success reply whose data is null are fed in turn, and each must
			// start home.
			for (String body : new String[] {null, "{\"success\":\"true\",\"res\":\"1\",\"data\":null}"}) {
				launcher.handleMsg(reply(1, body));
				Intent next = shadowOf(launcher).getNextStartedActivity();
				assertEquals(HomeActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
			}
		} finally {
			// Opening the latch in finally lets the held request thread finish even when an
			// assertion above failed.
			late.countDown();
		}
	}

	@Test
	public void loginByPhoneOpensTheScreenThatAskedForIt() {
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.setting).performClick();
		// Peeking leaves the for-result request in place, so its intent can be handed back to home
		// once login has finished.
		ShadowActivity.IntentForResult request = shadowOf(home).peekNextStartedActivityForResult();
		LoginActivity login = follow(home, LoginActivity.class);
		View button = login.findViewById(R.id.login);
		button.performClick();
		// The checks run in order: an empty name is refused before the password is looked at.
		assertEquals("用户名/手机号不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userNameText, "13800000001");
		button.performClick();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.passWordText, "123456");
		button.performClick();
		waitForToast("登录成功");
		assertTrue(login.isFinishing());
		assertTrue(app().isLogin());
		// Logging in with the phone number gives the account whose user name is patient, while the
		// preferences keep the phone as it was typed.
		assertEquals("patient", app().getCurrentUser().getUser_name());
		assertFalse(TextUtils.isEmpty(app().getCurrentUser().getToken()));
		SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(app());
		assertEquals("13800000001", prefs.getValue("userName"));
		assertEquals("123456", prefs.getValue("password"));
		assertTrue(prefs.getAutoLogin());
		// Home gets login's result only when it is handed back by hand; after that it must open
		// settings for the new user.
		shadowOf(home).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("patient", text(follow(home, SettingActivity.class), R.id.tvUserName));
	}

	@Test
	public void patientRegistersAndIsLoggedIn() {
		LoginActivity login = loginScreen();
		RegisterActivity register = registerScreen(login, R.id.tv_dialog_select_bingren, RegisterActivity.class);
		// nanoTime mod 100000 gives a suffix of up to five digits, for example pat4821, to keep
		// the name new on each run.
		String name = "pat" + System.nanoTime() % 100000;
		fillRegister(register, name, phone());
		register.findViewById(R.id.tvRigister).performClick();
		// The app logs in right after registering, so the login toast is awaited and the
		// registration toast is only checked as having been shown.
		waitForToast("登录成功");
		assertTrue(ShadowToast.showedToast("注册成功"));
		assertTrue(register.isFinishing());
		assertTrue(login.isFinishing());
		assertTrue(app().isLogin());
		assertEquals(name, app().getCurrentUser().getUser_name());
		assertEquals("女", app().getCurrentUser().getSex());
		// These values are the fixed choices fillRegister makes.
		assertEquals("1970/5/17", app().getCurrentUser().getBirth_year() + "/" + app().getCurrentUser().getBirth_month() + "/" + app().getCurrentUser().getBirth_day());
		assertEquals("杭州", app().getCurrentUser().getCity());
		assertEquals(name, SharedPreferencesManager.getInstance(app()).getValue("userName"));
	}

	@Test
	public void doctorRegistersAndIsLoggedIn() {
		LoginActivity login = loginScreen();
		DoctorRegisterActivity register = registerScreen(login, R.id.tv_dialog_select_doctor, DoctorRegisterActivity.class);
		String name = "doc" + System.nanoTime() % 100000;
		String phone = phone();
		fillDoctor(register, name, phone, name + "@example.com");
		register.findViewById(R.id.textView).performClick();
		waitForToast("登录成功");
		assertTrue(ShadowToast.showedToast("注册成功"));
		assertTrue(register.isFinishing());
		assertEquals("doctor", app().getCurrentUser().getType());
		assertEquals(name, app().getCurrentUser().getUser_name());
		assertEquals(name + "@example.com", app().getCurrentUser().getEmail_address());
		assertEquals("成都", app().getCurrentUser().getCity());
		// For the doctor the saved account name is the phone number, not the user name as in the
		// patient case.
		assertEquals(phone, SharedPreferencesManager.getInstance(app()).getValue("userName"));
	}

	@Test
	public void citySelectorHandsThePickedCityBack() {
		RegisterActivity register = registerScreen(loginScreen(), R.id.tv_dialog_select_bingren, RegisterActivity.class);
		register.findViewById(R.id.etAddress).performClick();
		// Leaving the selector by its back button hands nothing back, so the address stays empty.
		forResult(register, CitySelector.class, selector -> selector.findViewById(R.id.navLeft).performClick());
		assertEquals("", text(register, R.id.etAddress));
		pickCity(register, R.id.etAddress, "广州");
		assertEquals("广州", text(register, R.id.etAddress));
	}

	@Test
	public void settingsShowAndChangeTheProfileThenLogOut() throws Exception {
		String name = "set" + System.nanoTime() % 100000;
		String phone = phone();
		// The account is made straight on the server with a known profile, and the id in the
		// reply's data is kept so the server copy can be read later.
		int id = new JSONObject(call("POST", "/users", "user_name", name, "name", "李华", "phone_number", phone,
				"email_address", name + "@example.com", "password", "123456", "type", "user", "sex", "女",
				"birth_year", "1968", "birth_month", "5", "birth_day", "12", "picture", "avatar_2.png")).getJSONObject("data").getInt("id");
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.setting).performClick();
		logIn(home, name);
		SettingActivity setting = follow(home, SettingActivity.class);
		assertEquals(name, text(setting, R.id.tvUserName));
		assertEquals("1968/5/12", text(setting, R.id.tvBrithDay));
		assertEquals("女", text(setting, R.id.tvSex));
		assertEquals(phone, text(setting, R.id.tvPhone));
		assertEquals(name + "@example.com", text(setting, R.id.tvEmail));
		assertEquals("李华", text(setting, R.id.tvName));
		ImageView avatar = setting.findViewById(R.id.avatar);
		// The avatar counts as loaded only once its bitmap equals avatar_2.png decoded from the
		// test resources.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeStream(getClass().getResourceAsStream("/server/images/avatar_2.png"))));

		setting.findViewById(R.id.sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_man).performClick();
		assertEquals("男", text(setting, R.id.tvSex));
		// Each change is checked twice: on screen at once, and on the server once the update has
		// gone through.
		waitFor(() -> "男".equals(serverUser(id).optString("sex")));
		setting.findViewById(R.id.brithDay).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 shows as 3: 1966/3/8.
		date.updateDate(1966, 2, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForText(setting.findViewById(R.id.tvBrithDay), "1966/3/8");
		waitFor(() -> "1966/3/8".equals(serverUser(id).optString("birth_year") + "/" + serverUser(id).optString("birth_month") + "/" + serverUser(id).optString("birth_day")));

		setting.findViewById(R.id.password).performClick();
		EditProfileActivity edit = follow(setting, EditProfileActivity.class);
		// The same edit screen serves the password, titled 修改密码, and the new password is typed
		// into its nickName field.
		assertEquals("修改密码", text(edit, R.id.navTitle));
		type(edit, R.id.nickName, "654321");
		edit.findViewById(R.id.navRight).performClick();
		waitForToast("修改成功！");
		assertTrue(edit.isFinishing());
		assertEquals("654321", SharedPreferencesManager.getInstance(app()).getValue("password"));
		// Logging in on the server with the new password shows the change reached the server, not
		// just the preferences.
		assertEquals("true", new JSONObject(call("POST", "/login", "user_name", name, "password", "654321")).getString("success"));

		// With a token the server refuses, the name edit must fail, the screen must stay open and
		// the server must keep the old name.
		app().getCurrentUser().setToken("expired");
		setting.findViewById(R.id.content).performClick();
		edit = follow(setting, EditProfileActivity.class);
		assertEquals("李华", text(edit, R.id.nickName));
		type(edit, R.id.nickName, "李芳");
		edit.findViewById(R.id.navRight).performClick();
		waitForToast("修改失败");
		assertFalse(edit.isFinishing());
		assertEquals("李华", serverUser(id).getString("name"));

		setting.findViewById(R.id.logout).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());
		assertFalse(app().isLogin());
		// After logout the current user is the guest again and auto-login is off.
		assertEquals("未登录", app().getCurrentUser().getUser_name());
		assertFalse(SharedPreferencesManager.getInstance(app()).getAutoLogin());

		// the guest's requests, the weather service's among them, carry no token any more
		List<String> sent = Collections.synchronizedList(new ArrayList<>());
		// Each request's path is recorded, marked when it carried an Authorization header; the
		// city preference makes home ask the weather service too.
		try (AutoCloseable watch = onRequest((uri, headers) -> sent.add(uri.getPath() + (headers.containsKey("Authorization") ? " with a token" : "")))) {
			SharedPreferencesManager.getInstance(app()).setValue("city", "北京");
			HomeActivity guest = open(HomeActivity.class);
			// Waiting for the weather text makes sure the weather request went out before the hook
			// is closed.
			waitFor(() -> !text(guest, R.id.textWeather).isEmpty());
		}
		assertTrue(sent.toString(), sent.contains("/telematics/v3/weather") && sent.contains("/api/v1/announcements"));
		assertTrue(sent.toString(), sent.stream().noneMatch(s -> s.endsWith("with a token")));
	}

	/**
	 * The application of the Robolectric run, cast to the app's own class.
	 */
	static GLApplication app() {
		return (GLApplication) RuntimeEnvironment.getApplication();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String phone() {
		// Keeps the last eight digits of nanoTime, zero-padded, after 139: a remainder of 42 gives
		// 13900000042, eleven digits as the phone check wants.
		return String.format("139%08d", System.nanoTime() % 100000000);
	}

	/** The login screen as the home screen's settings button opens it for a guest. */
	static LoginActivity loginScreen() {
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.setting).performClick();
		return follow(home, LoginActivity.class);
	}

	/** Taps the login screen's register button, then the dialog's patient or doctor choice. */
	public static <T extends Activity> T registerScreen(LoginActivity login, int choice, Class<T> type) {
		// The choice id picks the form: tv_dialog_select_bingren goes with RegisterActivity and
		// tv_dialog_select_doctor with DoctorRegisterActivity, as the tests pair them.
		login.findViewById(R.id.register).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		return follow(login, type);
	}

	public static void pickCity(Activity from, int view, String city) {
		from.findViewById(view).performClick();
		// The field must start the city selector for a result with request code 1001, or the test
		// stops here.
		assertEquals(1001, shadowOf(from).peekNextStartedActivityForResult().requestCode);
		forResult(from, CitySelector.class, selector -> {
			ListView list = selector.findViewById(R.id.cityList);
			int i = 0;
			// The search has no bound, so the city must be among the adapter's items; it stops at
			// the first equal one.
			while (!city.equals(list.getAdapter().getItem(i))) {
				i++;
			}
			// A fresh row view from the adapter serves as the clicked view, with position and id
			// both i.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertTrue(selector.isFinishing());
		});
	}

	static void chooseSex(Activity activity, int view, int choice) {
		activity.findViewById(view).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	/** Fills the patient form as a user does: sex 女, birthday 1970/5/17, city 杭州, password 123456. */
	public static void fillRegister(RegisterActivity register, String name, String phone) {
		type(register, R.id.etUserName, name);
		type(register, R.id.etPhone, phone);
		type(register, R.id.etPassword, "123456");
		type(register, R.id.etRePassword, "123456");
		chooseSex(register, R.id.tvSex, R.id.tv_dialog_select_women);
		register.findViewById(R.id.tvBirth).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's months are zero-based, so 4 is May and the field shows 1970/5/17.
		date.updateDate(1970, 4, 17);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The birthday field is waited on before the city is picked, because its text may change
		// only after the dialog's button has been handled.
		waitForText(register.findViewById(R.id.tvBirth), "1970/5/17");
		pickCity(register, R.id.etAddress, "杭州");
	}

	/** Fills the doctor form: sex 男, city 成都, password 123456. */
	static void fillDoctor(DoctorRegisterActivity register, String name, String phone, String email) {
		type(register, R.id.doctorUserName, name);
		type(register, R.id.doctorName, "赵医生");
		type(register, R.id.doctorOccupation, "主治医师");
		chooseSex(register, R.id.doctorSexContainer, R.id.tv_dialog_select_man);
		pickCity(register, R.id.doctorCity, "成都");
		type(register, R.id.doctorHospital, "成都门诊部");
		type(register, R.id.doctorDepartment, "妇科");
		type(register, R.id.doctorPhone, phone);
		type(register, R.id.doctorEmail, email);
		type(register, R.id.doctorPassword, "123456");
		type(register, R.id.doctorRepassword, "123456");
	}

	/** A request straight to the server replacement (for data a test needs or checks), form values in pairs. */
	public static String call(String method, String path, String... form) throws Exception {
		// Goes straight to the test server under /api/v1, outside the app's own networking.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/v1" + path).openConnection();
		c.setRequestMethod(method);
		// form holds name, value pairs and must have even length; values are URL-encoded but names
		// are sent as they are, so user_name, a b gives user_name=a+b.
		if (form.length > 0) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				b.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			// With no form values no body is written, as for a GET.
			c.setDoOutput(true);
			c.getOutputStream().write(b.toString().getBytes(UTF_8));
		}
		// HttpURLConnection throws when it reads the body of an error status, so a failing call
		// ends the test with an exception.
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	public static JSONObject serverUser(int id) {
		try {
			return new JSONObject(call("GET", "/users/" + id)).getJSONObject("data");
		} catch (Exception e) {
			// Any failure becomes an AssertionError, so callers, the waitFor lambdas among them,
			// need not declare exceptions.
			throw new AssertionError(e);
		}
	}
}
