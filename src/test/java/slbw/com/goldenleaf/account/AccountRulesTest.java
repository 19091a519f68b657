/*
 * Checks the rules that keep bad account data out: the phone and email checks, which server error
 * codes get a message, and how login and the registration forms refuse a wrong password, a taken
 * name and malformed fields. The form tests reuse AccountJobsTest's helpers to reach and fill the
 * screens, then change one field at a time so each message is reached in turn.
 */
package slbw.com.goldenleaf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static slbw.com.goldenleaf.account.AccountJobsTest.app;
import static slbw.com.goldenleaf.account.AccountJobsTest.fillDoctor;
import static slbw.com.goldenleaf.account.AccountJobsTest.fillRegister;
import static slbw.com.goldenleaf.account.AccountJobsTest.phone;
import static slbw.com.goldenleaf.account.AccountJobsTest.type;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.util.AppHelper;
import slbw.com.goldenleaf.util.SharedPreferencesManager;
import slbw.com.goldenleaf.util.net.ServerCode;
import slbw.com.goldenleaf.view.activity.account.DoctorRegisterActivity;
import slbw.com.goldenleaf.view.activity.account.LoginActivity;
import slbw.com.goldenleaf.view.activity.account.RegisterActivity;

public class AccountRulesTest extends AppTestBase {

	@Test
	public void phoneAndEmailChecks() {
		// Numbers accepted here are eleven digits starting with 13 or 19; a 12 start, ten or
		// twelve digits, letters and null are refused.
		assertTrue(AppHelper.isPhoneNumber("13800000001"));
		assertTrue(AppHelper.isPhoneNumber("19912345678"));
		assertFalse(AppHelper.isPhoneNumber("12800000001"));
		assertFalse(AppHelper.isPhoneNumber("1380000000"));
		assertFalse(AppHelper.isPhoneNumber("138000000011"));
		assertFalse(AppHelper.isPhoneNumber("patient"));
		assertFalse(AppHelper.isPhoneNumber(null));
		assertTrue(AppHelper.isEmail("li.mei+1@example.com.cn"));
		assertFalse(AppHelper.isEmail("li@example"));
		assertFalse(AppHelper.isEmail("example.com"));
		assertFalse(AppHelper.isEmail("li mei@example.com"));
		assertFalse(AppHelper.isEmail(null));
	}

	@Test
	public void serverCodeNamesOnlyKnownCodes() {
		// Only codes the table knows get a message; an unknown code, an empty string and null all
		// give null.
		assertEquals("用户已经存在！", ServerCode.getInstance().getCodeString("ER_DUP_ENTRY"));
		assertNull(ServerCode.getInstance().getCodeString("ER_LOGIN_FAILED"));
		assertNull(ServerCode.getInstance().getCodeString(""));
		assertNull(ServerCode.getInstance().getCodeString(null));
	}

	@Test
	public void wrongPasswordLogsNobodyIn() {
		LoginActivity login = AccountJobsTest.loginScreen();
		type(login, R.id.userNameText, "patient");
		type(login, R.id.passWordText, "654321");
		View button = login.findViewById(R.id.login);
		button.performClick();
		// The test waits until the button reads 登录 again before checking that nothing changed.
		waitForText(button, "登录");
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
		assertEquals("未登录", app().getCurrentUser().getUser_name());
		// An empty userName preference shows that the failed login saved nothing.
		assertEquals("", SharedPreferencesManager.getInstance(app()).getValue("userName"));
	}

	@Test
	public void takenNameIsRefused() {
		RegisterActivity register = AccountJobsTest.registerScreen(AccountJobsTest.loginScreen(), R.id.tv_dialog_select_bingren, RegisterActivity.class);
		// patient is an existing account, so registering under that name must bring the
		// duplicate-entry message from ServerCode.
		fillRegister(register, "patient", phone());
		register.findViewById(R.id.tvRigister).performClick();
		waitForToast("用户已经存在！");
		assertEquals("注册", ((TextView) register.findViewById(R.id.tvRigister)).getText().toString());
		assertFalse(register.isFinishing());
		assertFalse(app().isLogin());
	}

	@Test
	public void registrationFormChecks() {
		RegisterActivity register = AccountJobsTest.registerScreen(AccountJobsTest.loginScreen(), R.id.tv_dialog_select_bingren, RegisterActivity.class);
		View button = register.findViewById(R.id.tvRigister);
		button.performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		// The phone 2380000000 has ten digits and a wrong first digit, so the name check passes
		// and the phone check fails.
		fillRegister(register, "x" + System.nanoTime() % 100000, "2380000000");
		button.performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(register, R.id.etPhone, phone());
		// Only the repeated password changes, so the two passwords differ while every earlier
		// field is valid.
		type(register, R.id.etRePassword, "12345");
		button.performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		// The button keeps its 注册 text when a check fails.
		assertEquals("注册", ((TextView) button).getText().toString());

		DoctorRegisterActivity doctor = AccountJobsTest.registerScreen(AccountJobsTest.loginScreen(), R.id.tv_dialog_select_doctor, DoctorRegisterActivity.class);
		// y@example has no dot after the @, like li@example in phoneAndEmailChecks, so the email
		// check is the one that fails.
		fillDoctor(doctor, "y" + System.nanoTime() % 100000, phone(), "y@example");
		doctor.findViewById(R.id.textView).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("注册", ((TextView) doctor.findViewById(R.id.textView)).getText().toString());
	}
}
