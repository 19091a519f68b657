package slbw.com.goldenleaf.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.activity.doctortell.DoctorTellActivity;

/** Taps shared by the content tests. */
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
		return AppTestBase.text(a, R.id.navTitle);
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
}
