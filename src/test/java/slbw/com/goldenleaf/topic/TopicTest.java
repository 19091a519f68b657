/*
 * Drives the topic screens end to end: the list with pull-to-refresh and paging, adding a topic
 * with a gallery or camera picture, the detail screen with its replies, and full-screen pictures.
 * Most tests enter through openList, which taps home's social button and builds TopicListActivity
 * from the intent it starts. The detail tests then tap a row found by its title. Pictures come
 * from Photos, a content provider registered under the media store authority, which maps one row
 * to one file in the external cache.
 */
package slbw.com.goldenleaf.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.home.HomeTest;
import slbw.com.goldenleaf.model.Reply;
import slbw.com.goldenleaf.model.Topic;
import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.activity.account.LoginActivity;
import slbw.com.goldenleaf.view.activity.topic.AddTopicActivity;
import slbw.com.goldenleaf.view.activity.topic.TopicDetailActivity;
import slbw.com.goldenleaf.view.activity.topic.TopicListActivity;
import slbw.com.goldenleaf.view.widget.dialog.PopBox;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

import uk.co.senab.photoview.PhotoView;

public class TopicTest extends AppTestBase {

	@Test
	public void listShowsNewestFirstRefreshesAndLoadsMore() throws Exception {
		TopicListActivity list = openList().get();
		ListView lv = list.findViewById(R.id.topicList);
		SwipeLayout swipe = list.findViewById(R.id.swipeLayout);
		// A pull down reloads the first page, which holds 20 topics.
		waitForChange(lv, () -> pullDown(swipe));
		waitFor(() -> !swipe.isRefreshing());
		assertEquals(20, lv.getCount());
		// Each created time is no later than the one before it, so the page is ordered newest
		// first.
		for (int i = 1; i < 20; i++) {
			assertTrue(topic(lv, i - 1).getCreated_at().compareTo(topic(lv, i).getCreated_at()) >= 0);
		}
		View row = row(lv, "最近总是潮热出汗");
		assertEquals("patient", text(row, R.id.username));
		// A row shows its age relative to now and its reply count, and it shows the picture view
		// only for a topic that has a picture.
		assertEquals("3小时前", text(row, R.id.time));
		assertEquals("3回复", text(row, R.id.reply));
		assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
		row = row(lv, "关于激素补充治疗的几点说明");
		// A doctor's name carries a title suffix and the doctor icon; this topic has no picture.
		assertEquals("doctor「主任医师」", text(row, R.id.username));
		assertEquals(R.drawable.ic_topic_doctor, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());

		// Pulling up appends the next page, so the last row becomes 新人报到.
		waitForChange(lv, () -> pullUp(swipe));
		assertTrue(lv.getCount() > 20);
		assertEquals("新人报到", topic(lv, lv.getCount() - 1).getTitle());
		int all = lv.getCount();
		// Once everything is loaded, a further pull up only shows a toast and leaves the count
		// unchanged.
		pullUp(swipe);
		waitForToast("已经加载全部数据");
		assertEquals(all, lv.getCount());
	}

	@Test
	public void guestAddsTopicWithGalleryPictureAfterLogin() throws Exception {
		ActivityController<TopicListActivity> c = openList();
		TopicListActivity list = c.get();
		// The add button is tapped as a guest, and logIn completes the login before the add screen
		// is followed.
		list.findViewById(R.id.navRightImage).performClick();
		logIn(list, "patient");
		// The list is paused and stopped here so that it can be restarted further down.
		c.pause().stop();
		AddTopicActivity add = follow(list, AddTopicActivity.class);
		View send = add.findViewById(R.id.navRight);
		send.performClick();
		// Title and then content are required, each with its own toast.
		waitForToast("标题不能为空！");
		String title = "睡前泡脚有用吗" + System.nanoTime() % 100000;
		((EditText) add.findViewById(R.id.etTitle)).setText(title);
		send.performClick();
		waitForToast("内容不能为空！");
		((EditText) add.findViewById(R.id.etContent)).setText("坚持一周了，睡得好一些。");

		add.findViewById(R.id.imgAddPic).performClick();
		// The picture dialog's gallery option starts an ACTION_PICK intent for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_pic_select).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// the gallery hands back a media store uri, whose stream the provider opens from its file
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		try (FileOutputStream out = new FileOutputStream(Photos.file())) {
			Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked uri is the provider's row. The 96-pixel-wide file becomes a 24-pixel preview,
		// a quarter of its width.
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Photos.ROW));
		assertEquals(24, ((BitmapDrawable) ((ImageView) add.findViewById(R.id.imgAddPic)).getDrawable()).getBitmap().getWidth());

		send.performClick();
		// Sending shows the PopBox at once; by the time the success toast appears it is dismissed
		// and the screen is finishing.
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box instanceof PopBox && box.isShowing());
		waitForToast("发表成功");
		assertTrue(add.isFinishing() && !box.isShowing());
		// Once restarted, the list puts the new topic first, shown as just posted with no replies
		// and with its picture loaded.
		c.restart().start().resume();
		ListView lv = list.findViewById(R.id.topicList);
		waitFor(() -> title.equals(topic(lv, 0).getTitle()));
		View row = row(lv, title);
		assertEquals("patient", text(row, R.id.username));
		assertEquals("刚刚", text(row, R.id.time));
		assertEquals("0回复", text(row, R.id.reply));
		ImageView image = row.findViewById(R.id.image);
		assertEquals(View.VISIBLE, image.getVisibility());
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void detailShowsTopicAndRepliesNewestFirst() {
		TopicDetailActivity detail = openDetail("最近总是潮热出汗");
		// Author, city, body and age are there as soon as the screen opens; the view count arrives
		// later, so it is awaited.
		assertEquals("patient", detail.<TextView>findViewById(R.id.name).getText().toString());
		assertEquals("北京", detail.<TextView>findViewById(R.id.location).getText().toString());
		assertEquals("一天好几次突然发热出汗，晚上也睡不好，大家有什么办法吗？", detail.<TextView>findViewById(R.id.content).getText().toString());
		assertEquals("3小时前", detail.<TextView>findViewById(R.id.time).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.image).getVisibility());
		waitForText(detail.findViewById(R.id.seeCount), "浏览:3");
		assertEquals("回复:3", detail.<TextView>findViewById(R.id.replyCount).getText().toString());
		ListView lv = detail.findViewById(R.id.listView);
		// Replies are listed newest first.
		assertEquals("doctor", reply(lv, 0).getUser().getUser_name());
		assertEquals("zhanglan", reply(lv, 1).getUser().getUser_name());
		assertEquals("liuqiang", reply(lv, 2).getUser().getUser_name());
		// getView on the unwrapped adapter builds reply row 0 so its body can be read.
		View row = replies(lv).getView(0, null, lv);
		assertEquals("可以试试穿透气的衣服，少吃辛辣，症状明显请来门诊评估。", text(row, R.id.replyBody));
		waitFor(() -> detail.<ImageView>findViewById(R.id.image).getDrawable() instanceof BitmapDrawable);

		// a success reply without the topic leaves the one shown
		detail.handleMsg(reply(1, "{\"success\":\"true\",\"res\":\"1\"}"));
		assertEquals("patient", detail.<TextView>findViewById(R.id.name).getText().toString());
	}

	/** The system may recreate the screen while the camera runs: the picture still reaches it. */
	@Test
	public void cameraPictureReachesTheScreenRecreatedMeanwhile() throws Exception {
		TopicListActivity list = openList().get();
		list.findViewById(R.id.navRightImage).performClick();
		logIn(list, "patient");
		// The media store provider and mounted external storage are in place before the camera
		// option is chosen.
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<AddTopicActivity> c = Robolectric.buildActivity(AddTopicActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		c.get().findViewById(R.id.imgAddPic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_pic_camera).performClick();
		// The camera request's output uri is ROW, the value Photos.insert returns.
		assertEquals(Photos.ROW, shadowOf(c.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		try (FileOutputStream out = new FileOutputStream(Photos.file())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// recreate hands back a new instance in place of the old one. The stream for ROW is
		// registered on the new instance's resolver, which is the one that reads it.
		AddTopicActivity add = recreate(c);
		shadowOf(add.getContentResolver()).registerInputStream(Photos.ROW, new FileInputStream(Photos.file()));
		// The result intent is null, so the screen has to reach the picture through the output uri
		// it kept across recreation.
		add.onActivityResult(AddTopicActivity.ACTIVITY_RESULT_CAMERA, Activity.RESULT_OK, null);
		// the preview is the photo, decoded at a quarter of its width
		assertEquals(2, ((BitmapDrawable) ((ImageView) add.findViewById(R.id.imgAddPic)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void guestLogsInThenRepliesWithSendAction() {
		TopicDetailActivity detail = openDetail("分享一下我的运动计划");
		ListView lv = detail.findViewById(R.id.listView);
		EditText input = detail.findViewById(R.id.sendReply);
		waitFor(() -> replies(lv).getCount() > 0);
		// Row 0's reply button, tapped as a guest, starts LoginActivity.
		replies(lv).getView(0, null, lv).findViewById(R.id.replyBtn).performClick();
		follow(detail, LoginActivity.class);
		input.setText("加油");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		logIn(detail, "zhanglan");

		View row = replies(lv).getView(0, null, lv);
		row.findViewById(R.id.replyBtn).performClick();
		// Tapping a row's reply button fills the input with a mention of that row's author.
		String mention = "回复 @" + text(row, R.id.replyName) + ": ";
		assertEquals(mention, input.getText().toString());
		input.setText("");
		// Sending an empty input gives a toast and no reply.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitForToast("请输入回复内容");
		String body = mention + "一起坚持" + System.nanoTime() % 100000;
		input.setText(body);
		// The suffixed body identifies this run's reply. After success the input is cleared, the
		// reply comes first under the logged-in user's name, and the count matches the list.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitForToast("回复成功");
		assertEquals("", input.getText().toString());
		waitFor(() -> body.equals(reply(lv, 0).getBody()));
		assertEquals("zhanglan", text(replies(lv).getView(0, null, lv), R.id.replyName));
		assertEquals("回复:" + replies(lv).getCount(), detail.<TextView>findViewById(R.id.replyCount).getText().toString());
	}

	@Test
	public void pictureOpensFullScreenFromListAndDetailAndTapCloses() {
		TopicListActivity list = openList().get();
		ListView lv = list.findViewById(R.id.topicList);
		View row = row(lv, "补钙吃什么比较好");
		viewPicture(row.findViewById(R.id.image));
		// Tapping the same row opens the detail, where its picture is opened once more.
		lv.performItemClick(row, index(lv, "补钙吃什么比较好"), 0);
		TopicDetailActivity detail = follow(list, TopicDetailActivity.class);
		viewPicture(detail.findViewById(R.id.image));
	}

	/** Taps a picture, waits for it full screen, then taps it away. */
	private static void viewPicture(View image) {
		// The dialog shows a progress view until its PhotoView holds a bitmap.
		image.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		PhotoView photo = dialog.findViewById(R.id.pv_image);
		waitFor(() -> dialog.findViewById(R.id.pb).getVisibility() == View.GONE);
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point within 50 ms make a tap, which closes the dialog.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		waitFor(() -> !dialog.isShowing());
	}

	/** The device's media store as the camera request meets it: a new row for the photo, the file the camera then writes. */
	public static class Photos extends HomeTest.MediaScanner {
		/**
		 * A single fixed row under the external images uri.
		 */
		static final Uri ROW = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");

		/**
		 * The file behind ROW, in the external cache; the tests write it before the screen reads
		 * the picture.
		 */
		static File file() {
			return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "camera.png");
		}

		/**
		 * Every insert returns ROW, whatever the uri and values, so the test knows the camera's
		 * output uri in advance.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ROW;
		}

		/**
		 * Any query gets one row whose DATA column holds the file's path.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			row.addRow(new Object[] {file().getPath()});
			return row;
		}

		/**
		 * Opens the file read-only whatever the uri and mode asked for.
		 */
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file(), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	/**
	 * Returns the controller rather than the activity so tests can pause, stop and restart the
	 * list.
	 */
	private static ActivityController<TopicListActivity> openList() {
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.btnSocial).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(TopicListActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<TopicListActivity> c = Robolectric.buildActivity(TopicListActivity.class, next).setup();
		ListView lv = c.get().findViewById(R.id.topicList);
		waitFor(() -> lv.getChildCount() > 0);
		return c;
	}

	private static TopicDetailActivity openDetail(String title) {
		TopicListActivity list = openList().get();
		ListView lv = list.findViewById(R.id.topicList);
		// performItemClick is given a row built by the adapter, as a tapped view would be.
		int i = index(lv, title);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return follow(list, TopicDetailActivity.class);
	}

	private static Topic topic(ListView lv, int i) {
		return (Topic) lv.getAdapter().getItem(i);
	}

	private static int index(ListView lv, String title) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (topic(lv, i).getTitle().equals(title)) {
				return i;
			}
		}
		// A missing title fails the test here, by name, rather than later as a cast or index
		// error.
		throw new AssertionError("no topic " + title);
	}

	/** The list's row for the topic, as the list builds it. */
	private static View row(ListView lv, String title) {
		return lv.getAdapter().getView(index(lv, title), null, lv);
	}

	private static Adapter replies(ListView lv) {
		// The detail list's adapter is a HeaderViewListAdapter, so this unwraps it and indexes
		// replies from 0 without the header offset.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static Reply reply(ListView lv, int i) {
		return (Reply) replies(lv).getItem(i);
	}

}
