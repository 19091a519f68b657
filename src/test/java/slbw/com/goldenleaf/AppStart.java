package slbw.com.goldenleaf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import slbw.com.goldenleaf.view.activity.HomeActivity;

/**
 * The app's start (README): opens the launcher, follows it to the home screen and prints what the
 * home screen shows. Not part of the normal test run (its name matches no test pattern).
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		if (System.getProperty("location.city") == null) {
			System.setProperty("location.city", "北京");
		}
		HomeActivity home = launch();
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);
		System.out.println("== " + home.getClass().getSimpleName());
		print(home.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
			System.out.println(id + ((TextView) view).getText().toString().replace('\u00a0', ' ').trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
