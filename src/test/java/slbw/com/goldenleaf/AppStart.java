package slbw.com.goldenleaf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.activity.LauncherActivity;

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
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		HomeActivity home = follow(launcher, HomeActivity.class);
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
