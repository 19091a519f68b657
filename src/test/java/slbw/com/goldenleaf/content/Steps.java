package slbw.com.goldenleaf.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.activity.doctortell.DoctorTellActivity;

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
}
