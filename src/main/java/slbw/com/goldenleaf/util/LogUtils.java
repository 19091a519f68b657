package slbw.com.goldenleaf.util;

import android.util.Log;

/**
 * Thin wrappers that send every message to android.util.Log under one fixed tag, so all the app's
 * output can be filtered together.
 */
public class LogUtils {

	private static final String TAG = "GoldenLeaf";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}
}
