/*
 * Drives the screens behind 我的信息 end to end. Each test starts on HomeActivity and gets a user by
 * logging in or through newPatient. It then moves between screens by tapping views and following
 * the activities they start, and checks both what the screens show and what ReminderController
 * reads back for the current user. System.nanoTime suffixes keep each run's names and titles
 * apart. ReminderRulesTest reuses the static helpers: newPatient gives the GLApplication a
 * controller needs, reminder builds the object to send, and reminders reads the stored list back.
 */
package slbw.com.goldenleaf.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.account.AccountJobsTest;
import slbw.com.goldenleaf.business.ReminderController;
import slbw.com.goldenleaf.model.Announcement;
import slbw.com.goldenleaf.model.Reminder;
import slbw.com.goldenleaf.view.GLApplication;
import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.activity.account.LoginActivity;
import slbw.com.goldenleaf.view.activity.account.RegisterActivity;
import slbw.com.goldenleaf.view.activity.announcement.DoctorAnnouncementListActivity;
import slbw.com.goldenleaf.view.activity.mine.DoctorMainActivity;
import slbw.com.goldenleaf.view.activity.mine.NoticeListActivity;
import slbw.com.goldenleaf.view.activity.mine.TimeInputActivity;
import slbw.com.goldenleaf.view.activity.mine.UserMainActivity;
import slbw.com.goldenleaf.view.activity.setting.EditProfileActivity;

/** The 我的信息 jobs: the patient's hub, reminder input, reminder list, and the doctor's announcement form. */
public class MineTest extends AppTestBase {

	@Test
	public void patientHubOpensReminderInputAndList() {
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.btnMine).performClick();
		logIn(home, "patient");
		UserMainActivity main = follow(home, UserMainActivity.class);
		main.findViewById(R.id.noticeIuput).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each assertion sees
		// only the activity started by the click just before it.
		assertEquals(TimeInputActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.noticeContent).performClick();
		assertEquals(NoticeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reminderInputChecksSavesAndLoadsBack() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		GLApplication app = newPatient(home);
		UserMainActivity main = follow(home, UserMainActivity.class);
		main.findViewById(R.id.noticeIuput).performClick();
		TimeInputActivity in = follow(main, TimeInputActivity.class);
		// Waits until the screen has disabled the first medicine field before any input, so the
		// steps below all start from that loaded state.
		waitFor(() -> !in.findViewById(R.id.useMed).isEnabled());
		// The suffixed names let the reloaded screen and the stored reminders be matched against
		// exactly what this run typed.
		String med = "钙片" + System.nanoTime() % 100000, pad = "雌激素贴" + System.nanoTime() % 100000;
		LocalDateTime now = LocalDateTime.now();
		in.findViewById(R.id.toggleButton1).performClick();
		// Each submit below checks the toast for the first piece still missing from the first
		// section: its name, then its count, then its times.
		submitShows(in, "请填写药品名称");
		editName(in, R.id.useMed, med);
		assertEquals(med, text(in, R.id.tvMed1));
		submitShows(in, "请选择用药次数");
		in.findViewById(R.id.useCount).performClick();
		// The second option means two doses a day, which leaves the third time cell hidden.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_2).performClick();
		assertEquals("每天2次", text(in, R.id.tvTimes1));
		assertEquals(View.GONE, in.findViewById(R.id.tvTime13).getVisibility());
		submitShows(in, "完善用药时间");
		// One time already past and one still ahead; both come back on reload in the order picked
		// here.
		pickTime(in, R.id.tvTime11, now.minusHours(1));
		pickTime(in, R.id.tvTime12, now.plusHours(3));
		in.findViewById(R.id.toggleButton2).performClick();
		editName(in, R.id.useMed2, pad);
		in.findViewById(R.id.useCount2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_1).performClick();
		pickTime(in, R.id.tvTime21, now.plusMinutes(30));
		in.findViewById(R.id.startDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 0 is January, and the date field then
		// shows the month and day unpadded.
		date.updateDate(2025, 0, 31);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForText(in.findViewById(R.id.tvDate), "2025/1/31");
		// Saves all three sections at once: medicine, patch, and the follow-up plan that the start
		// date feeds.
		saveAll(in);

		// opened again: the three sections come back from the server, and saving them again updates them
		main.findViewById(R.id.noticeIuput).performClick();
		TimeInputActivity again = follow(main, TimeInputActivity.class);
		// Loading is asynchronous, and the date field filling in is the sign that the saved
		// sections have arrived.
		waitFor(() -> "2025/1/31".equals(text(again, R.id.tvDate)));
		assertEquals(med, text(again, R.id.tvMed1));
		assertEquals("每天2次", text(again, R.id.tvTimes1));
		// hm writes hour and minute unpadded, the same form the time cells display.
		assertEquals(hm(now.minusHours(1)) + hm(now.plusHours(3)), text(again, R.id.tvTime11) + text(again, R.id.tvTime12));
		assertEquals(View.GONE, again.findViewById(R.id.tvTime13).getVisibility());
		assertEquals(pad + "每天1次" + hm(now.plusMinutes(30)), text(again, R.id.tvMed2) + text(again, R.id.tvTimes2) + text(again, R.id.tvTime21));
		// Unlike on the first visit, both name fields are enabled once saved sections are loaded.
		assertTrue(again.findViewById(R.id.useMed).isEnabled() && again.findViewById(R.id.useMed2).isEnabled());
		editName(again, R.id.useMed2, pad + "新");
		saveAll(again);
		// Still three reminders after the second save, so that save updated the stored ones and
		// added none.
		List<Reminder> saved = reminders(app);
		assertEquals(3, saved.size());
		for (Reminder r : saved) {
			if (r.getPad().equals("y")) {
				assertEquals(pad + "新", r.getMedicine_name());
			} else if (r.getMedicine().equals("n")) {
				// The follow-up dates are one, three and six months apart, each counted from the
				// one before. A start on the last day of January clamps to the 28th of February,
				// and that 28th carries into the later two dates, which counting every step from
				// the start date would not give.
				assertEquals("2025/02/28,2025/05/28,2025/11/28", r.getTime());
			}
		}
	}

	@Test
	public void reminderListShowsEachReminderWithTimeLeft() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		GLApplication app = newPatient(home);
		LocalDateTime now = LocalDateTime.now();
		LocalDate today = now.toLocalDate();
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy/MM/dd");
		String med = "钙尔奇" + System.nanoTime() % 100000;
		List<Message> replies = new ArrayList<>();
		// Message.obtain(m) keeps a copy of each reply, because the looper recycles the original
		// once it has been handled.
		ReminderController controller = new ReminderController(app, new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m))));
		// Two daily times, one passed and one three hours ahead, so the list has to pick the later
		// one.
		controller.createOrUpdateRemnider(reminder("y", "n", med, hm(now.minusHours(1)) + "," + hm(now.plusHours(3))), 1);
		controller.createOrUpdateRemnider(reminder("n", "y", "贴剂" + med, hm(now.plusMinutes(30))), 1);
		// A follow-up with no name and dates yesterday, in ten days and in forty days; only the
		// nearest date ahead should count.
		controller.createOrUpdateRemnider(reminder("n", "n", null, today.minusDays(1).format(f) + "," + today.plusDays(10).format(f) + "," + today.plusDays(40).format(f)), 1);
		waitFor(() -> replies.size() == 3);

		UserMainActivity main = follow(home, UserMainActivity.class);
		main.findViewById(R.id.noticeContent).performClick();
		NoticeListActivity list = follow(main, NoticeListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// row reads the laid-out children, so the wait is for three drawn rows and not just three
		// adapter items.
		waitFor(() -> rows.getChildCount() == 3);
		Matcher m1 = row(rows, 0, "1\\. 别忘了 (.+) 后服用 " + med + " 药品");
		Matcher m2 = row(rows, 1, "2\\. 别忘了 (.+) 后使用 贴剂" + med + " 贴剂");
		// hm drops the target's seconds and the text rounds up to whole minutes, so three hours
		// ahead reads as 178 to 180 minutes, depending on the seconds and on the time spent since.
		assertTrue(minutes(m1.group(1)) >= 178 && minutes(m1.group(1)) <= 180);
		assertTrue(minutes(m2.group(1)) >= 28 && minutes(m2.group(1)) <= 30);
		// The follow-up row shows whole days to its nearest future date.
		row(rows, 2, "3\\. 别忘了 10天 后随诊");
	}

	@Test
	public void doctorPostsAnnouncementThatListAndTickerShow() {
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.btnMine).performClick();
		logIn(home, "doctor");
		DoctorMainActivity form = follow(home, DoctorMainActivity.class);
		String title = "门诊通知" + System.nanoTime() % 100000;
		// Each empty required field gives its own toast, checked in the order title, hospital,
		// city, content.
		submitShows(form, "标题不能为空");
		((EditText) form.findViewById(R.id.nameText)).setText(title);
		submitShows(form, "所在医院不能为空");
		((EditText) form.findViewById(R.id.hospitalText)).setText("北京金叶妇科门诊部");
		submitShows(form, "事件发生城市不能为空");
		AccountJobsTest.pickCity(form, R.id.cityText, "北京");
		String city = text(form, R.id.cityText);
		assertTrue(!city.isEmpty());
		submitShows(form, "内容不能为空");
		((EditText) form.findViewById(R.id.contentText)).setText("周六上午加开更年期门诊。");
		form.findViewById(R.id.submit).performClick();
		waitForToast("提交成功");
		assertTrue(form.isFinishing());

		HomeActivity back = open(HomeActivity.class);
		// With the doctor logged in, home hides the reminder box, and the ticker picks up the new
		// title once the announcements load.
		assertEquals(View.GONE, back.findViewById(R.id.remiderContainer).getVisibility());
		waitForText(back.findViewById(R.id.verticalAnimTextView), title);
		back.findViewById(R.id.doctorNotice).performClick();
		DoctorAnnouncementListActivity notices = follow(back, DoctorAnnouncementListActivity.class);
		ListView rows = (ListView) notices.findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		String shown = "";
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Announcement a = (Announcement) rows.getAdapter().getItem(i);
			// Only rows carrying this run's title add to the string. It therefore equals the
			// picked city plus "doctor" only when exactly one such announcement exists with that
			// location and author.
			shown += a.getTitle().equals(title) ? a.getLocation() + a.getAuthor().getUser_name() : "";
		}
		assertEquals(city + "doctor", shown);
	}

	/** Registers a new patient the way a guest does from 我的信息 (login, 注册, 病人), then taps 我的信息 again. */
	public static GLApplication newPatient(HomeActivity home) {
		home.findViewById(R.id.btnMine).performClick();
		// On the login screen, the register choice with the patient option opens RegisterActivity.
		RegisterActivity reg = AccountJobsTest.registerScreen(follow(home, LoginActivity.class), R.id.tv_dialog_select_bingren, RegisterActivity.class);
		// The username is "p" plus eight digits of nanoTime, with a fresh phone number, so each
		// call registers a new account.
		AccountJobsTest.fillRegister(reg, "p" + System.nanoTime() % 100000000, AccountJobsTest.phone());
		reg.findViewById(R.id.tvRigister).performClick();
		waitFor(reg::isFinishing);
		// Tapping 我的信息 again once registered starts UserMainActivity, which the callers then
		// follow.
		home.findViewById(R.id.btnMine).performClick();
		return (GLApplication) home.getApplication();
	}

	/**
	 * Tapping a name row opens EditProfileActivity for a result; the name is typed into its nick
	 * name field and confirmed with the right nav button, and the row shows it once the result
	 * comes back.
	 */
	static void editName(TimeInputActivity in, int row, String name) {
		in.findViewById(row).performClick();
		forResult(in, EditProfileActivity.class, e -> {
			((EditText) e.findViewById(R.id.nickName)).setText(name);
			e.findViewById(R.id.navRight).performClick();
		});
	}

	/**
	 * Opens the cell's time dialog, sets the hour and minute of t, confirms, and checks the cell
	 * reads them in hm form with the seconds of t dropped.
	 */
	static void pickTime(Activity a, int cell, LocalDateTime t) {
		a.findViewById(cell).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(t.getHour(), t.getMinute());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(hm(t), text(a, cell));
	}

	/**
	 * Reads the newest toast straight after the tap, so it only suits checks whose toast appears
	 * without waiting.
	 */
	static void submitShows(Activity a, String toast) {
		a.findViewById(R.id.submit).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Saves the three sections: every reply shows its toast, the first one closes the screen. */
	static void saveAll(TimeInputActivity in) {
		// Counting on from the toasts already shown stops earlier validation toasts from
		// satisfying the wait.
		int shown = ShadowToast.shownToastCount();
		in.findViewById(R.id.submit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == shown + 3);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(in.isFinishing());
	}

	/**
	 * Asks a fresh controller for the current user's reminders and waits for its single reply.
	 */
	static List<Reminder> reminders(GLApplication app) throws Exception {
		List<Message> replies = new ArrayList<>();
		new ReminderController(app, new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m)))).getReminderList(app.getCurrentUser().getId(), 1);
		waitFor(() -> replies.size() == 1);
		// The reply object is a JSONObject whose data string holds a JSON array; the TypeToken
		// gives Gson the element type that erasure would otherwise lose.
		return new Gson().fromJson(((JSONObject) replies.get(0).obj).getString("data"), new TypeToken<List<Reminder>>() {}.getType());
	}

	/**
	 * Only the two kind flags, the name and the time string are set. In these tests the times are
	 * comma-separated hm values for medicine and patches, and yyyy/MM/dd dates for a follow-up.
	 */
	static Reminder reminder(String medicine, String pad, String name, String time) {
		Reminder r = new Reminder();
		r.setMedicine(medicine);
		r.setPad(pad);
		r.setMedicine_name(name);
		r.setTime(time);
		return r;
	}

	/**
	 * Reads row i's colorText, trimmed, and requires the whole regex to match, with the text as
	 * the failure message. It returns the matcher so callers can read its groups.
	 */
	static Matcher row(ListView rows, int i, String regex) {
		String shown = ((TextView) rows.getChildAt(i).findViewById(R.id.colorText)).getText().toString().trim();
		Matcher m = Pattern.compile(regex).matcher(shown);
		assertTrue(shown, m.matches());
		return m;
	}

	/** "2小时59分钟", "3小时", "30分钟" → minutes. */
	static int minutes(String left) {
		// Both parts are optional, so an empty string also matches and counts as 0; 2小时59分钟 gives
		// 60 × 2 + 59 = 179.
		Matcher m = Pattern.compile("(?:(\\d+)小时)?(?:(\\d+)分钟)?").matcher(left);
		assertTrue(left, m.matches());
		return (m.group(1) == null ? 0 : 60 * Integer.parseInt(m.group(1))) + (m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
	}

	/**
	 * No zero padding: five past eight becomes 8:5, which is how the time cells show it.
	 */
	static String hm(LocalDateTime t) {
		return t.getHour() + ":" + t.getMinute();
	}
}
