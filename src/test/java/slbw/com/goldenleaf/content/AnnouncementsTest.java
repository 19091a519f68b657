/*
 * Exercises the doctor-tells-you menu and the announcement screens against the test server:
 * navigation to the three sections, the list's newest-first order and its combined author, time
 * and city filters, the detail screen, the controller's by-author query, and how detail screens
 * handle a reply without data. The private helpers read the list's items back as Announcement
 * objects, so filters can be checked row by row.
 */
package slbw.com.goldenleaf.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static slbw.com.goldenleaf.content.Steps.pick;
import static slbw.com.goldenleaf.content.Steps.title;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.AnnouncementController;
import slbw.com.goldenleaf.model.Announcement;
import slbw.com.goldenleaf.model.Article;
import slbw.com.goldenleaf.model.Clinic;
import slbw.com.goldenleaf.util.DateUtil;
import slbw.com.goldenleaf.view.GLApplication;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.activity.announcement.AnnouncementDetailActivity;
import slbw.com.goldenleaf.view.activity.announcement.DoctorAnnouncementListActivity;
import slbw.com.goldenleaf.view.activity.article.ArticleActivity;
import slbw.com.goldenleaf.view.activity.article.ArticleDetailActivity;
import slbw.com.goldenleaf.view.activity.clinics.ClinicActivity;
import slbw.com.goldenleaf.view.activity.clinics.HospitalActivity;
import slbw.com.goldenleaf.view.activity.doctortell.DoctorTellActivity;
import slbw.com.goldenleaf.view.widget.dialog.PopSelector;

public class AnnouncementsTest extends AppTestBase {

	@Test
	public void doctorTellRowsOpenAnnouncementsClinicsAndArticles() {
		// Each test here starts from the menu screen Steps.doctorTell returns.
		DoctorTellActivity menu = Steps.doctorTell();
		assertEquals("医生告诉你", title(menu));
		menu.findViewById(R.id.notice).performClick();
		assertEquals("医生公告", title(follow(menu, DoctorAnnouncementListActivity.class)));
		menu.findViewById(R.id.pre_diagnosis).performClick();
		assertEquals("更年期门诊", title(follow(menu, ClinicActivity.class)));
		menu.findViewById(R.id.must_know).performClick();
		assertEquals("文章索引", title(follow(menu, ArticleActivity.class)));
	}

	private static List<Announcement> rows(ListView list) {
		List<Announcement> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add((Announcement) list.getItemAtPosition(i));
		}
		return rows;
	}

	private static boolean shows(ListView list, String title) {
		return rows(list).stream().anyMatch(a -> a.getTitle().equals(title));
	}

	/** Waits until every row passes the filter and the list holds the one title and lacks the other. */
	private static void waitForRows(ListView list, Predicate<Announcement> all, String shown, String hidden) {
		// The non-empty check matters: allMatch is true on an empty list, so without it a list
		// that has not loaded would pass.
		waitFor(() -> !list.getAdapter().isEmpty() && rows(list).stream().allMatch(all) && shows(list, shown) && !shows(list, hidden));
	}

	@Test
	public void announcementListFiltersCombine() {
		DoctorTellActivity menu = Steps.doctorTell();
		menu.findViewById(R.id.notice).performClick();
		DoctorAnnouncementListActivity screen = follow(menu, DoctorAnnouncementListActivity.class);
		ListView list = screen.findViewById(R.id.listView);
		waitFor(() -> shows(list, "新增出诊医生"));
		List<Announcement> all = rows(list);
		for (int i = 1; i < all.size(); i++) {
			// Each row's created_at must not come after the one above it.
			assertTrue("newest first", all.get(i - 1).getCreated_at().compareTo(all.get(i).getCreated_at()) >= 0);
		}

		// the doctor tab opens once the authors have come
		waitFor(() -> {
			// The tap is retried on each check until PopSelector.isPopUp turns true.
			screen.findViewById(R.id.tabDoctor).performClick();
			return PopSelector.isPopUp;
		});
		pick("doctor");
		assertEquals("doctor", text(screen.findViewById(R.id.doctor)));
		Predicate<Announcement> byDoctor = a -> a.getAuthor().getUser_name().equals("doctor");
		// The doctor's own announcements include 新增出诊医生 but not 复诊提醒, which shows the filter took
		// effect.
		waitForRows(list, byDoctor, "新增出诊医生", "复诊提醒");

		// a week: the seed from 9.6 days ago drops out, the doctor filter stays
		screen.findViewById(R.id.tabTime).performClick();
		pick("一周内");
		assertEquals("一周内", text(screen.findViewById(R.id.time)));
		// Each wait names a title that must show and one that must not, so a list left over from
		// the previous filter cannot pass.
		waitForRows(list, byDoctor, "更年期门诊开诊通知", "新增出诊医生");

		screen.findViewById(R.id.tabCity).performClick();
		pick("北京");
		// The city filter adds to the doctor filter: every row must meet both.
		waitForRows(list, byDoctor.and(a -> a.getLocation().equals("北京")), "本周六更年期健康讲座", "更年期门诊开诊通知");

		// "全部" drops the city again; the week and the doctor stay
		screen.findViewById(R.id.tabCity).performClick();
		pick("全部");
		waitForRows(list, byDoctor, "更年期门诊开诊通知", "新增出诊医生");
		assertTrue(screen.findViewById(R.id.tabCity).isSelected());
	}

	@Test
	public void announcementRowOpensDetailWithAuthor() {
		DoctorTellActivity menu = Steps.doctorTell();
		menu.findViewById(R.id.notice).performClick();
		DoctorAnnouncementListActivity screen = follow(menu, DoctorAnnouncementListActivity.class);
		ListView list = screen.findViewById(R.id.listView);
		waitFor(() -> shows(list, "骨密度免费筛查"));
		List<Announcement> all = rows(list);
		// The row is found by title, since its position depends on the list's order.
		int i = all.indexOf(all.stream().filter(a -> a.getTitle().equals("骨密度免费筛查")).findFirst().get());
		// The row view is built from the adapter so its author and location labels can be read.
		View row = list.getAdapter().getView(i, null, list);
		assertEquals("doctor", text(row.findViewById(R.id.annAuthor)));
		assertEquals("北京", text(row.findViewById(R.id.annLocation)));
		Steps.tapRow(list, i);
		AnnouncementDetailActivity detail = follow(screen, AnnouncementDetailActivity.class);
		assertEquals("骨密度免费筛查", title(detail));
		assertEquals("本月为50岁以上女性提供免费骨密度筛查，请携带身份证到门诊登记。", text(detail.findViewById(R.id.content)));
		// The detail shows the body and the author name after the 作者： prefix.
		assertEquals("作者：doctor", text(detail.findViewById(R.id.userName)));
	}

	@Test
	public void announcementsOfOneAuthorAreThatAuthorsOnly() throws Exception {
		List<Message> replies = new ArrayList<>();
		// The controller is driven directly; the handler keeps a copy of each message because a
		// Message is recycled after it is handled.
		new AnnouncementController((GLApplication) RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m)))).getAnnouncementsByName("3", 1);
		waitFor(() -> replies.size() == 1);
		JSONArray data = ((JSONObject) replies.get(0).obj).getJSONArray("data");
		assertEquals(3, data.length());
		for (int i = 0; i < data.length(); i++) {
			assertEquals("doctor2", data.getJSONObject(i).getJSONObject("author").getString("user_name"));
		}
	}

	/** A success reply without data leaves each detail screen on the item it was opened with. */
	@Test
	public void detailScreensKeepTheirItemWhenTheReplyHoldsNone() {
		Gson gson = new Gson();
		// Gson reads this single-quoted JSON leniently into each of the three types and skips
		// fields a type lacks, so one item serves all three.
		String item = "{id:'0',title:'停诊通知',name:'停诊通知',body:'周一停诊',picture:'article_2.png',author:{user_name:'doctor'}}";
		Object[][] screens = {{AnnouncementDetailActivity.class, "announcement", Announcement.class},
				{ArticleDetailActivity.class, "article", Article.class}, {HospitalActivity.class, "clinic", Clinic.class}};
		for (Object[] s : screens) {
			Class<? extends BaseActivity> type = (Class<? extends BaseActivity>) s[0];
			// Each screen takes the item under its own extra key: announcement, article or clinic.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra((String) s[1], (Serializable) gson.fromJson(item, (Class<?>) s[2]));
			// setup() takes the activity through create, start and resume with the item already in
			// its intent.
			BaseActivity screen = Robolectric.buildActivity(type, intent).setup().get();
			// The success reply has no data field, so the title must stay the item's.
			screen.handleMsg(reply(1, "{\"success\":\"true\",\"res\":\"1\"}"));
			assertEquals("停诊通知", title(screen));
		}
	}

	@Test
	public void getDateFromCountsDaysBackFromToday() {
		LocalDate today = LocalDate.now();
		// LocalDate.toString gives yyyy-MM-dd, so getDateFrom must return that form; a negative
		// count moves forward, and -1 gives tomorrow.
		assertEquals(today.toString(), DateUtil.getDateFrom(0));
		assertEquals(today.minusDays(7).toString(), DateUtil.getDateFrom(7));
		assertEquals(today.plusDays(1).toString(), DateUtil.getDateFrom(-1));
	}
}
