/*
 * Pins the rules under the reminder screens. The first tests are direct calls on DateUtil and
 * Reminder, with times built relative to now, so their expected ranges allow for the seconds hm
 * drops and for time passing. The last two go through a newly registered patient and
 * ReminderController. They wait for each reply before the next request and read the stored list
 * back with MineTest's helpers.
 */
package slbw.com.goldenleaf.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.ReminderController;
import slbw.com.goldenleaf.model.Reminder;
import slbw.com.goldenleaf.util.DateUtil;
import slbw.com.goldenleaf.view.GLApplication;
import slbw.com.goldenleaf.view.activity.HomeActivity;

/** The rules under the reminder screens: follow-up dates, time-left texts, next reminder times, and POST or PUT. */
public class ReminderRulesTest extends AppTestBase {

	@Test
	public void afterMonthAddsCalendarMonthsKeepingTheMonthEnd() {
		// Adding months clamps the day to the end of the target month: the 31st of January plus
		// one month gives the 28th, or the 29th in a leap year. Unpadded input is accepted and the
		// results come back zero-padded.
		assertEquals("2025/02/28", DateUtil.getAfterMonth("2025/1/31", 1));
		assertEquals("2024/02/29", DateUtil.getAfterMonth("2024/1/31", 1));
		assertEquals("2025/05/28", DateUtil.getAfterMonth("2025/02/28", 3));
		// Six months on crosses into the next year.
		assertEquals("2026/02/05", DateUtil.getAfterMonth("2025/8/5", 6));
	}

	@Test
	public void timeLeftTextsRoundUpToTheNextMinuteOrDay() {
		// Seconds round up to whole minutes: 1 and 60 both give one minute, and 3599 rounds up to
		// 60 minutes, shown as one hour with no minute part.
		assertEquals("1分钟", DateUtil.getLastDateMinute(1));
		assertEquals("1分钟", DateUtil.getLastDateMinute(60));
		assertEquals("1小时", DateUtil.getLastDateMinute(3599));
		assertEquals("1小时1分钟", DateUtil.getLastDateMinute(3601));
		// Hours do not roll over into days: 90000 s is 1500 minutes, shown as 25 hours.
		assertEquals("25小时", DateUtil.getLastDateMinute(90000));
		// Days round up the same way, so 86401 s, just over one day, shows as two.
		assertEquals("1天", DateUtil.getLastDateDay(1));
		assertEquals("1天", DateUtil.getLastDateDay(86400));
		assertEquals("2天", DateUtil.getLastDateDay(86401));
	}

	@Test
	public void nextRemindTimeIsTheNearestTimeAheadOrTomorrows() {
		LocalDateTime now = LocalDateTime.now();
		// One time two hours ago and one an hour ahead gives two times. The next one is about 3600
		// s away, less the seconds hm dropped and the time spent, hence 3480 to 3600.
		Reminder r = MineTest.reminder("y", "n", "钙片", MineTest.hm(now.minusHours(2)) + "," + MineTest.hm(now.plusHours(1)));
		assertEquals(2, r.getTimes());
		assertTrue(r.getNextRemindTime() >= 3480 && r.getNextRemindTime() <= 3600);
		// With the only time a minute past, the next reminder is tomorrow's, at most 86400 − 60 =
		// 86340 s away.
		r.setTime(MineTest.hm(now.minusMinutes(1)));
		assertTrue(r.getNextRemindTime() >= 86220 && r.getNextRemindTime() <= 86340);
		// An empty time string still counts as one time but gives no array.
		r.setTime("");
		assertEquals(1, r.getTimes());
		assertNull(r.getTimesArray());

		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy/MM/dd");
		LocalDate today = now.toLocalDate();
		// The dates are unordered and the nearest one ahead wins: ten days, not the forty listed
		// first after yesterday.
		r.setTime(today.minusDays(1).format(f) + "," + today.plusDays(40).format(f) + "," + today.plusDays(10).format(f));
		assertEquals("10天", DateUtil.getLastDateDay(r.getNextRemindTimeForHospital()));
		// A date thirty days back together with today yields 0.
		r.setTime(today.minusDays(30).format(f) + "," + today.format(f));
		assertEquals(0, r.getNextRemindTimeForHospital());
		// an entry not in year/month/day form is passed over
		r.setTime(today.plusDays(3) + "," + today.plusDays(10).format(f));
		assertEquals("10天", DateUtil.getLastDateDay(r.getNextRemindTimeForHospital()));
	}

	@Test
	public void controllerPostsANewReminderAndPutsOneWithAnId() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		GLApplication app = MineTest.newPatient(home);
		List<Message> replies = new ArrayList<>();
		ReminderController controller = new ReminderController(app, new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m))));
		// No id yet, so this is a new reminder; daily is set to n and weekly is left unset.
		Reminder r = MineTest.reminder("y", "n", "钙片", "8:0");
		r.setDaily("n");
		controller.createOrUpdateRemnider(r, 2);
		waitFor(() -> replies.size() == 1);
		List<Reminder> saved = MineTest.reminders(app);
		assertEquals(1, saved.size());
		// The stored row belongs to the current user, and its weekly flag reads y although the
		// test never set it.
		assertEquals(app.getCurrentUser().getId(), (int) saved.get(0).getUser_id());
		assertEquals("n/y", saved.get(0).getDaily() + "/" + saved.get(0).getWeekly());

		// With the stored id set, the same call changes that row: its reply has res 1 and the list
		// still holds one reminder.
		r.setId(saved.get(0).getId());
		r.setMedicine_name("维D");
		controller.createOrUpdateRemnider(r, 2);
		waitFor(() -> replies.size() == 2);
		assertEquals(1, ((JSONObject) replies.get(1).obj).getInt("res"));
		saved = MineTest.reminders(app);
		assertEquals(1, saved.size());
		assertEquals(r.getId() + "维D", saved.get(0).getId() + saved.get(0).getMedicine_name());
	}

	/** The home screen's line: the three newest reminders, the daily ones only, a follow-up by days and a patch (pad "y") by its own text. */
	@Test
	public void homeLineShowsTheNewestDailyRemindersEachByItsKind() throws Exception {
		// Built through a controller so the screen can be paused and resumed below to reload its
		// line.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		GLApplication app = MineTest.newPatient(c.get());
		List<Message> replies = new ArrayList<>();
		ReminderController controller = new ReminderController(app, new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m))));
		LocalDateTime now = LocalDateTime.now();
		// The follow-up gets an empty name rather than null because the loop calls equals on every
		// name.
		Reminder[] oldestFirst = {MineTest.reminder("y", "n", "钙片", MineTest.hm(now.plusHours(2))),
				MineTest.reminder("n", "n", "", now.toLocalDate().plusDays(10).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))),
				MineTest.reminder("y", "n", "维D", MineTest.hm(now.plusHours(1))), MineTest.reminder("y", "y", "雌二醇", MineTest.hm(now.plusHours(3)))};
		for (Reminder r : oldestFirst) {
			// Only 维D is marked not daily, so it drops out even though it is among the three
			// newest.
			r.setDaily(r.getMedicine_name().equals("维D") ? "n" : "Y");
			controller.createOrUpdateRemnider(r, 2);
			int sent = replies.size() + 1;
			// Each reply is awaited before the next request, so the requests go out one at a time
			// in this order.
			waitFor(() -> replies.size() == sent);
		}
		c.pause().resume();
		TextView line = c.get().findViewById(R.id.metroText);
		waitFor(() -> line.getText().toString().contains("贴剂"));
		// Strips the placeholder characters behind the image spans and turns no-break spaces into
		// plain ones before matching.
		String shown = line.getText().toString().replace("\uFFFC", "").replace('\u00a0', ' ').trim();
		// The patch is three hours ahead, shown as 2小时 and some minutes or as 3小时 depending on the
		// dropped seconds. 钙片, the oldest of the four, is outside the newest three.
		assertTrue(shown, shown.matches("别忘了(2小时\\d+分钟|3小时)后使用雌二醇贴剂 +别忘了10天后随诊"));
		assertEquals(2, ((Spanned) line.getText()).getSpans(0, line.length(), ImageSpan.class).length);
	}
}
