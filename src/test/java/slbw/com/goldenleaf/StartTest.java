/*
 * Launches the app with nothing saved and checks that home shows the guest name 未登录 and a time
 * line that begins with today's date.
 */
package slbw.com.goldenleaf;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import slbw.com.goldenleaf.view.activity.HomeActivity;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensHomeAsGuestWithTodaysDate() {
		HomeActivity home = launch();
		assertEquals("未登录", text(home, R.id.textUserName));
		String today = new SimpleDateFormat("yyyy年M月d日").format(new Date());
		String time = text(home, R.id.textTime);
		// Only the date at the start of textTime is compared, so whatever follows it may vary.
		assertEquals(today, time.substring(0, today.length()));
	}
}
