package slbw.com.goldenleaf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.activity.LauncherActivity;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensHomeAsGuestWithTodaysDate() {
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		HomeActivity home = follow(launcher, HomeActivity.class);
		assertEquals("未登录", ((TextView) home.findViewById(R.id.textUserName)).getText().toString());
		String today = new SimpleDateFormat("yyyy年M月d日").format(new Date());
		String time = ((TextView) home.findViewById(R.id.textTime)).getText().toString();
		assertEquals(today, time.substring(0, today.length()));
	}
}
