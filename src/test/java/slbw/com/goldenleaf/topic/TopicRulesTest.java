/*
 * Checks two utilities behind the topic screens: how DateUtil reads server timestamps and turns
 * them into an age text, and how ImageLoader shows placeholders, swaps in bitmaps and reports
 * results. The image tests fetch from a base address on the local machine. A nanoTime suffix goes
 * on any address that has to be new to the loader.
 */
package slbw.com.goldenleaf.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.util.DateUtil;
import slbw.com.goldenleaf.util.image.ImageLoader;

public class TopicRulesTest extends AppTestBase {

	/**
	 * Base address for the pictures fetched below; the tests expect missing.png there not to load.
	 */
	private static final String IMAGES = "http://127.0.0.1:18080/images/";

	@Test
	public void serverTimesReadAsUtcAndShownAsAge() {
		Context c = RuntimeEnvironment.getApplication();
		// The space-separated form parses to the same instant as the ISO form ending in Z, so it
		// is read as UTC and not as local time.
		assertEquals(1456821000000L, DateUtil.getUtcTimestamps("2016-03-01 08:30:00"));
		assertEquals(1456821000000L, DateUtil.getUtcTimestamps("2016-03-01T08:30:00.000Z"));
		long now = System.currentTimeMillis();
		// Anything under a minute reads as just now. Minutes and hours are floored, so 3599 s is
		// still 59 minutes and 86399 s is 23 hours.
		assertEquals("刚刚", DateUtil.converTime(c, now - 50_000));
		assertEquals("1分钟前", DateUtil.converTime(c, now - 60_000));
		assertEquals("59分钟前", DateUtil.converTime(c, now - 3_599_000));
		assertEquals("1小时前", DateUtil.converTime(c, now - 3_600_000));
		assertEquals("23小时前", DateUtil.converTime(c, now - 86_399_000));
		assertEquals("1天前", DateUtil.converTime(c, now - 86_400_000));
		// Just under seven days still shows as days; from seven days on, the date itself is shown
		// as yyyy-MM-dd.
		assertEquals("6天前", DateUtil.converTime(c, now - 7 * 86_400_000L + 1000));
		long old = now - 7 * 86_400_000L;
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(old)), DateUtil.converTime(c, old));
	}

	@Test
	public void placeholderShownAtOnceKeptOnFailureReplacedOnSuccess() {
		Context c = RuntimeEnvironment.getApplication();
		ImageLoader loader = new ImageLoader(c);
		ImageView failing = new ImageView(c);
		// A color resource given as placeholder is set at once as a ColorDrawable.
		loader.displayImage(IMAGES + "missing.png", failing, R.color.common_bg);
		Drawable placeholder = failing.getDrawable();
		assertEquals(c.getResources().getColor(R.color.common_bg), ((ColorDrawable) placeholder).getColor());
		ImageView loading = new ImageView(c);
		// The changing query makes this an address not asked for before, so the drawable
		// placeholder can be seen before the bitmap replaces it.
		loader.displayImage(IMAGES + "topic_2.png?n=" + System.nanoTime(), loading, R.drawable.ic_topic_man);
		assertEquals(R.drawable.ic_topic_man, shadowOf(loading.getDrawable()).getCreatedFromResId());
		waitFor(() -> loading.getDrawable() instanceof BitmapDrawable);
		// a later request for the same address has failed: the first one has come back by then
		List<Boolean> done = new ArrayList<>();
		// The failed view's drawable is checked only after this listener has run.
		loader.DisplayImage(IMAGES + "missing.png", new ImageView(c), (v, b, u, tran, ok) -> done.add(ok), 0);
		waitFor(() -> !done.isEmpty());
		assertSame(placeholder, failing.getDrawable());
	}

	@Test
	public void listenerToldOfSuccessAndFailure() {
		Context c = RuntimeEnvironment.getApplication();
		List<Object[]> calls = new ArrayList<>();
		ImageView good = new ImageView(c);
		ImageView bad = new ImageView(c);
		String ok = IMAGES + "topic_1.png";
		String missing = IMAGES + "missing_" + System.nanoTime() + ".png";
		// Both go through the shared getInstance loader, and each recorded call is matched by its
		// view rather than by its place in the list.
		ImageLoader.getInstance(c).DisplayImage(ok, good, (v, b, u, tran, success) -> calls.add(new Object[] {v, b, u, success}), 480);
		ImageLoader.getInstance(c).DisplayImage(missing, bad, (v, b, u, tran, success) -> calls.add(new Object[] {v, b, u, success}), 480);
		waitFor(() -> calls.size() == 2);
		for (Object[] call : calls) {
			if (call[0] == good) {
				assertEquals(ok, call[2]);
				assertTrue((Boolean) call[3]);
				// On success, the bitmap reported is the one now inside the view.
				assertSame(call[1], ((BitmapDrawable) good.getDrawable()).getBitmap());
			} else {
				assertSame(bad, call[0]);
				assertEquals(missing, call[2]);
				assertFalse((Boolean) call[3]);
				// On failure no bitmap is reported, and with no placeholder given the view stays
				// empty.
				assertNull(call[1]);
				assertNull(bad.getDrawable());
			}
		}
	}
}
