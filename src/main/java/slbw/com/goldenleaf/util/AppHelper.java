package slbw.com.goldenleaf.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers for input checks, today's date text, the app version code and the SDK level, with
 * no shared state.
 */
public class AppHelper {

	/** 中国大陆手机号 */
	public static boolean isPhoneNumber(String phone) {
		// String.matches must cover the whole string, so "13812345678" passes while "12812345678"
		// (second digit 2) or a 12-digit number fails.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 今天的日期，如"2026年12月1日" */
	public static String getCurrentDateStr() {
		// A new formatter on every call, using the default locale and time zone.
		return new SimpleDateFormat("yyyy年M月d日").format(new Date());
	}

	public static int getVersionCode(Context context) {
		try {
			// When the package lookup fails the method returns 0, so callers comparing against an
			// Update version see an old version.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 退出应用：调用者是任务的根界面，结束它即可 */
	public static void exitApplication(Activity activity) {
		// Finishes only the given activity; other activities still on the stack stay open.
		activity.finish();
	}

	public static int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}
}
