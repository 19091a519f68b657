/*
 * Tests what HomeActivity does once launched: the date and user header, weather for a located or
 * saved city, the picture carousel and its dots, the announcement ticker, the daily article, the
 * clinic preview, the update prompt, the reminder line, avatar changes through camera or gallery
 * and crop, and the buttons that need a login. Screens are built through AppTestBase.open, or
 * through a Robolectric ActivityController when a test must pause and resume or stop before the
 * visible step. Replies arrive later, so checks wait through waitFor and waitForText, and settle
 * drains requests and the main looper when a test asserts that nothing appeared.
 */
package slbw.com.goldenleaf.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.account.AccountJobsTest;
import slbw.com.goldenleaf.mine.MineTest;
import slbw.com.goldenleaf.model.Announcement;
import slbw.com.goldenleaf.model.Article;
import slbw.com.goldenleaf.model.Clinic;
import slbw.com.goldenleaf.util.SharedPreferencesManager;
import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.activity.account.LoginActivity;
import slbw.com.goldenleaf.view.activity.announcement.AnnouncementDetailActivity;
import slbw.com.goldenleaf.view.activity.announcement.DoctorAnnouncementListActivity;
import slbw.com.goldenleaf.view.activity.article.ArticleActivity;
import slbw.com.goldenleaf.view.activity.article.ArticleDetailActivity;
import slbw.com.goldenleaf.view.activity.clinics.ClinicActivity;
import slbw.com.goldenleaf.view.activity.clinics.HospitalActivity;
import slbw.com.goldenleaf.view.activity.doctortell.DoctorTellActivity;
import slbw.com.goldenleaf.view.activity.setting.SettingActivity;
import slbw.com.goldenleaf.view.activity.topic.TopicListActivity;
import slbw.com.goldenleaf.view.widget.dialog.PopBox;

/** The home screen's jobs, on HomeActivity as the launcher opens it. */
public class HomeTest extends AppTestBase {

	/**
	 * The weather test sets this property as the city the screen treats as located; clearing it
	 * keeps it from leaking into later tests.
	 */
	@After
	public void forgetLocation() {
		System.clearProperty("location.city");
	}

	@Test
	public void headerShowsDateWeekdayAndTheUsersNameAndPicture() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		// SimpleDateFormat "u" gives 1 for Monday through 7 for Sunday, and % 7 turns Sunday into
		// 0, the first character of the weekday string, while Monday picks index 1.
		String week = "日一二三四五六".charAt(Integer.parseInt(new SimpleDateFormat("u").format(new Date())) % 7) + "";
		// The date and the weekday are separated by two spaces.
		assertEquals(new SimpleDateFormat("yyyy年M月d日").format(new Date()) + "  星期" + week, text(home, R.id.textTime));
		assertEquals("未登录", text(home, R.id.textUserName));
		ImageView avatar = home.findViewById(R.id.avatar);
		// A guest gets the launcher icon as a placeholder avatar.
		assertEquals(R.mipmap.ic_launcher, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		// The settings button makes a guest log in, after which the settings screen opens.
		home.findViewById(R.id.setting).performClick();
		logIn(home, "patient");
		follow(home, SettingActivity.class);
		// Pausing and resuming makes home read the logged-in user again.
		c.pause().resume();
		assertEquals("patient", text(home, R.id.textUserName));
		// The user's own picture then loads from the server and replaces the placeholder.
		waitFor(() -> loaded(avatar));
	}

	@Test
	public void weatherForTheLocatedCityThenForTheSavedOne() {
		System.setProperty("location.city", "上海");
		HomeActivity home = open(HomeActivity.class);
		// The weather line is the condition, high ~ low℃, then PM2.5 after three spaces.
		waitForText(home.findViewById(R.id.textWeather), "多云 12 ~ 6℃   PM2.5  52");
		assertEquals("上海", text(home, R.id.textCity));
		SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(home);
		// The located city is saved under the "city" key.
		assertEquals("上海", prefs.getValue("city"));

		System.clearProperty("location.city");
		// With no located city, home falls back to the saved one.
		prefs.setValue("city", "广州");
		home = open(HomeActivity.class);
		assertEquals("广州", text(home, R.id.textCity));
		waitForText(home.findViewById(R.id.textWeather), "阴 22 ~ 16℃   PM2.5  38");
	}

	@Test
	public void weatherForAnUnknownCityLeavesTheLineEmpty() {
		SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setValue("city", "拉萨");
		HomeActivity home = open(HomeActivity.class);
		// settle lets the weather request finish, so the empty line is the outcome and not a
		// pending state.
		settle();
		assertEquals("拉萨", text(home, R.id.textCity));
		assertEquals("", text(home, R.id.textWeather));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void carouselDotsFollowThePage() {
		HomeActivity home = open(HomeActivity.class);
		ViewPager pager = home.findViewById(R.id.mViewPager);
		ViewGroup dots = home.findViewById(R.id.mLinearLayout);
		// Three pages get one dot each, and the dot pattern follows setCurrentItem at once.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("100", selected(dots));
		pager.setCurrentItem(2);
		assertEquals("001", selected(dots));
		pager.setCurrentItem(0);
		assertEquals("100", selected(dots));
		pager.setCurrentItem(1);
		assertEquals("010", selected(dots));
		// The pager's three page views are awaited before their pictures are compared.
		waitFor(() -> pager.getChildCount() == 3);
		Set<Integer> pictures = new HashSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pictures.add(shadowOf(((ImageView) pager.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		assertEquals(Set.of(R.drawable.home_page_1, R.drawable.home_page_2, R.drawable.home_page_3), pictures);
	}

	@Test
	public void tickerShowsTheNewestAnnouncementsAndOpensTheOneShown() throws Exception {
		// The controller stops at resume without the visible step, so a tap finds no announcement
		// yet and shows a toast.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
		HomeActivity home = c.get();
		View ticker = home.findViewById(R.id.verticalAnimTextView);
		ticker.performClick();
		assertEquals("暂时没有公告哦", ShadowToast.getTextOfLatestToast());
		c.visible();

		// Fetches the announcements newest first; the ticker must show the first title and then
		// the second.
		JSONArray newestFirst = new JSONObject(AccountJobsTest.call("GET", "/announcements?sort=created_at,desc")).getJSONArray("data");
		waitForText(ticker, newestFirst.getJSONObject(0).getString("title"));
		String second = newestFirst.getJSONObject(1).getString("title");
		waitForText(ticker, second);
		// A tap opens the announcement on the ticker at that moment, here the second.
		ticker.performClick();
		Announcement shown = (Announcement) follow(home, AnnouncementDetailActivity.class).getIntent().getSerializableExtra("announcement");
		assertEquals(second, shown.getTitle());
	}

	@Test
	public void dailyArticleOpensForTheGuestOnceThenAsksForLogin() {
		// Built without the visible step, so the first tap comes before the article reply and
		// shows a toast.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().start().resume().get();
		View box = home.findViewById(R.id.dailyArticleContainer);
		box.performClick();
		assertEquals("没有新文章哦", ShadowToast.getTextOfLatestToast());

		waitForText(home.findViewById(R.id.articleTitle), "什么是更年期");
		assertTrue(text(home, R.id.articleText).startsWith("更年期是卵巢功能"));
		ImageView picture = home.findViewById(R.id.articleImage);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		box.performClick();
		Article article = (Article) follow(home, ArticleDetailActivity.class).getIntent().getSerializableExtra("article");
		assertEquals("什么是更年期", article.getTitle());
		// A guest can open the same daily article a second time.
		box.performClick();
		follow(home, ArticleDetailActivity.class);

		// Once another article id is stored as viewed, the next tap asks for login, tagged
		// "HomeActivity".
		SharedPreferencesManager.getInstance(home).setValue("viewed_article_id", "999");
		box.performClick();
		assertEquals("HomeActivity", follow(home, LoginActivity.class).getIntent().getStringExtra("tag"));
	}

	@Test
	public void clinicPreviewShowsTheTwoNewestAndOpensThem() {
		HomeActivity home = open(HomeActivity.class);
		// The preview rows are filled from the clinic reply, so the second row's name is awaited
		// before the rest are read.
		waitForText(home.findViewById(R.id.hospital2), "北京康宁妇科门诊部");
		assertEquals("北京金叶妇科门诊部", text(home, R.id.hospital));
		assertEquals("北京", text(home, R.id.city2));
		assertFalse(text(home, R.id.info2).isEmpty());
		ImageView icon = home.findViewById(R.id.icon2);
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		home.findViewById(R.id.hospitalContainer2).performClick();
		// The clinic reaches the hospital screen as the "clinic" extra.
		Clinic clinic = (Clinic) follow(home, HospitalActivity.class).getIntent().getSerializableExtra("clinic");
		assertEquals("北京康宁妇科门诊部", clinic.getName());

		home.findViewById(R.id.clinicContainer).performClick();
		follow(home, ClinicActivity.class);
		// The "view all" label is found by its text through the view tree and opens the full list
		// as the container does.
		withText(home.getWindow().getDecorView(), "查看全部门诊 >").performClick();
		follow(home, ClinicActivity.class);
	}

	@Test
	public void updatePromptHandsTheNewVersionToAViewerOrCloses() {
		// An installed versionCode of 0 gets the prompt, while 1 and 2 below do not.
		install(0);
		// Runs once per button: cancel must close the box without starting anything, ok must close
		// it and start a viewer for the download address.
		for (int button : new int[] {R.id.popCancel, R.id.popOk}) {
			HomeActivity home = open(HomeActivity.class);
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopBox);
			Dialog box = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本，是否更新？", text(box.findViewById(R.id.popContent)));
			assertEquals(button == R.id.popOk ? "更新" : "下次再说", text(box.findViewById(button)));
			box.findViewById(button).performClick();
			assertFalse(box.isShowing());
			Intent viewer = shadowOf(home).getNextStartedActivity();
			assertEquals(button == R.id.popOk ? Uri.parse("http://127.0.0.1:18080/download/app.apk") : null,
					viewer == null ? null : viewer.getData());
			// Resetting the dialogs keeps the next round from seeing this box.
			ShadowDialog.reset();
		}
	}

	@Test
	public void noUpdatePromptForTheInstalledOrAnOlderVersion() {
		// 1 is the manifest's versionCode, and neither it nor a higher one prompts.
		for (int installed : new int[] {1, 2}) {
			install(installed);
			open(HomeActivity.class);
			// settle lets the version request end, so a missing dialog is the outcome and not a
			// pending state.
			settle();
			assertNull(ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void reminderLineShowsThePatientsDailyReminders() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		View line = home.findViewById(R.id.remiderContainer);
		// The reminder line stays hidden for a guest.
		assertEquals(View.GONE, line.getVisibility());
		home.findViewById(R.id.setting).performClick();
		logIn(home, "13800000001");
		// Resuming after login refreshes the line for the patient's reminders.
		c.pause().resume();
		assertEquals(View.VISIBLE, line.getVisibility());
		waitFor(() -> text(home, R.id.metroText).contains("钙尔奇D"));
		// Non-breaking spaces are turned into plain ones before matching.
		String shown = text(home, R.id.metroText).replace('\u00a0', ' ').trim();
		// The text starts with the object-replacement character where the icon span sits, then a
		// countdown whose hour and minute parts are each optional.
		assertTrue(shown, shown.matches("\uFFFC 别忘了(\\d+小时)?(\\d+分钟)?后服用钙尔奇D药品"));
		// The span over the first character must be the reminder icon.
		ImageSpan[] icon = ((Spanned) ((TextView) home.findViewById(R.id.metroText)).getText()).getSpans(0, 1, ImageSpan.class);
		assertEquals(R.drawable.ic_reminder, shadowOf(icon[0].getDrawable()).getCreatedFromResId());
	}

	@Test
	public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
		// Registers a new patient and keeps its id so the server record can be checked afterward.
		int id = MineTest.newPatient(open(HomeActivity.class)).getCurrentUser().getId();
		// Registers MediaScanner under the media authority so the camera request can be built.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		HomeActivity home = open(HomeActivity.class);
		ImageView avatar = home.findViewById(R.id.avatar);
		avatar.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_pic_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test writes a 64×64 PNG to the output file the camera request names.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(photo.getPath()))) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera result carries no data, and the screen then asks for a crop of the photo.
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(home, photo);
		waitForToast("修改成功");
		// The upload leaves a picture on the server's user record.
		assertFalse(AccountJobsTest.serverUser(id).getString("picture").isEmpty());
		// The avatar finally shows a bitmap 30 pixels wide, the crop's width.
		waitFor(() -> loaded(avatar) && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 30);
	}

	@Test
	public void guestAvatarFromTheGalleryStaysAPreview() {
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_pic_select).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A gallery content URI, which the crop request must carry unchanged.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		crop(home, uri);
		// A guest is asked to register instead of having the picture uploaded, yet the 30×30 crop
		// is still shown.
		assertEquals("注册后体验更多精彩内容！", ShadowToast.getTextOfLatestToast());
		ImageView avatar = home.findViewById(R.id.avatar);
		assertEquals(30, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void buttonsAskTheGuestToLogInOrOpenTheirScreens() {
		HomeActivity home = open(HomeActivity.class);
		// Each of these buttons sends a guest to login with its own resource entry name as the
		// tag.
		for (int gated : new int[] {R.id.btnDiagonsis, R.id.btnMine, R.id.setting}) {
			home.findViewById(gated).performClick();
			assertEquals(home.getResources().getResourceEntryName(gated),
					follow(home, LoginActivity.class).getIntent().getStringExtra("tag"));
		}
		// These buttons open their screens without a login.
		Object[][] open = {{R.id.btnArticle, DoctorTellActivity.class}, {R.id.btnSocial, TopicListActivity.class},
				{R.id.doctorNotice, DoctorAnnouncementListActivity.class}, {R.id.dailyArticle, ArticleActivity.class}};
		for (Object[] button : open) {
			home.findViewById((Integer) button[0]).performClick();
			follow(home, (Class<? extends Activity>) button[1]);
		}
		// Back on home finishes the activity.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	/**
	 * The device's media provider as a camera request meets it: before the request leaves, Android
	 * asks it to scan the output file of an app that targets an old SDK and puts the URI it answers
	 * in the request. A device answers a content URI for the file; this one answers the file's own.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call with the given path as a file URI under EXTRA_STREAM; method and extras
		 * are ignored.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as created.
			return true;
		}

		/**
		 * The camera request uses none of the remaining operations, so they return null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Sets the versionCode the app is installed with (the manifest gives 1). */
	private static void install(int versionCode) {
		// Changes the package info that the package manager hands out, so the app's version check
		// reads the new value.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = versionCode;
	}

	/** Answers the crop request the screen made for the given picture with a 30×30 crop. */
	private static void crop(HomeActivity home, Uri picture) {
		// The next activity started for a result must be a crop request for the same picture.
		ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		// Replies with a 30×30 bitmap in the "data" extra.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
	}

	/** The picture shown came from the server, not the placeholder. */
	private static boolean loaded(ImageView v) {
		Drawable d = v.getDrawable();
		// A bitmap not created from the launcher icon resource counts as loaded.
		return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.mipmap.ic_launcher;
	}

	/** Which dots are selected, as "100" for the first. */
	private static String selected(ViewGroup dots) {
		// For example, three dots with only the second selected give "010".
		String s = "";
		for (int i = 0; i < dots.getChildCount(); i++) {
			s += dots.getChildAt(i).isSelected() ? "1" : "0";
		}
		return s;
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given string, returning null
	 * when there is none.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(text(v))) {
			return v;
		}
		// The loop runs only for ViewGroups, so a leaf that does not match falls through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Lets every pending request end and its reply reach the screen. */
	private void settle() {
		// Three rounds let a reply that starts another request still finish.
		for (int i = 0; i < 3; i++) {
			finishRequests();
			// Runs the main-looper tasks posted by the finished requests.
			shadowOf(Looper.getMainLooper()).idle();
			waitFor(() -> true);
		}
	}
}
