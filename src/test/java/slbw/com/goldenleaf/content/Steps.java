package slbw.com.goldenleaf.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.activity.doctortell.DoctorTellActivity;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

/** Taps and gestures shared by the content tests. */
final class Steps {
	private Steps() {
	}

	/** Home, then the "专家讲堂" button: the 医生告诉你 menu. */
	static DoctorTellActivity doctorTell() {
		HomeActivity home = AppTestBase.open(HomeActivity.class);
		home.findViewById(R.id.btnArticle).performClick();
		return AppTestBase.follow(home, DoctorTellActivity.class);
	}

	static String title(Activity a) {
		return text(a.findViewById(R.id.navTitle));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Taps the row of the list at the given adapter position, as the list reports a tap. */
	static void tapRow(ListView list, int position) {
		int p = position + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
	}

	/** Picks an entry of the drop-down list last shown (PopSelector). */
	static void pick(String entry) {
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getCount(); i++) {
			if (entry.equals(list.getItemAtPosition(i))) {
				tapRow(list, i);
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** Runs the step and waits until the list's adapter reports a change (a reply has been shown). */
	static void waitForChange(ListView list, Runnable step) {
		boolean[] changed = {false};
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		};
		list.getAdapter().registerDataSetObserver(observer);
		step.run();
		AppTestBase.waitFor(() -> changed[0]);
		list.getAdapter().unregisterDataSetObserver(observer);
	}

	/**
	 * A finger pulls the list down from its top (SwipeRefreshLayout's refresh gesture). The spinner
	 * calls onRefresh when its view animation ends, which only a drawn frame reports; Robolectric
	 * runs the animation without drawing, so its end is reported here as a frame would.
	 */
	static void pullDown(SwipeLayout s) {
		ListView list = (ListView) s.findViewById(R.id.listView);
		list.setSelection(0);
		AppTestBase.waitFor(() -> list.getTop() == 0 && !list.canScrollVertically(-1));
		drag(s, s.getHeight() / 10, s.getHeight() * 9 / 10);
		View spinner = s.getChildAt(s.getChildAt(0) == list ? 1 : 0);
		AppTestBase.waitFor(() -> spinner.getAnimation() == null);
		try {
			Method end = View.class.getDeclaredMethod("onAnimationEnd");
			end.setAccessible(true);
			end.invoke(spinner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger scrolls the list to its end, then drags it up past the end (SwipeLayout's load-more gesture). */
	static void pullUp(SwipeLayout s) {
		ListView list = (ListView) s.findViewById(R.id.listView);
		list.setSelection(list.getCount() - 1);
		AppTestBase.waitFor(() -> list.getTop() == 0 && !list.canScrollVertically(1));
		drag(s, s.getHeight() * 9 / 10, s.getHeight() / 10);
	}

	private static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
	}
}
