/*
 * Checks the bottom tab bar of MainActivity. After each tab click, exactly one fragment must be
 * added and not hidden, bound to that tab's index and resumed. Only that tab's cell, icon and
 * label may be marked selected, and the bar title must match the tab. The three id arrays are
 * parallel and indexed by tab number 0 to 4, so assertTab can walk them together.
 */
package slbw.com.goldenleaf.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.view.activity.MainActivity;
import slbw.com.goldenleaf.view.fragment.ArticleFragment;
import slbw.com.goldenleaf.view.fragment.BaseFragment;

public class MainActivityTest extends AppTestBase {

	/**
	 * Index j of TABS, TEXTS and IMAGES must name the same tab; reordering one array alone breaks
	 * the checks.
	 */
	private static final int[] TABS = {R.id.tab_diagonsis, R.id.tab_article, R.id.tab_account, R.id.tab_social, R.id.tab_more};
	private static final int[] TEXTS = {R.id.diagonsis_text, R.id.article_text, R.id.account_text, R.id.social_text, R.id.more_text};
	private static final int[] IMAGES = {R.id.diagonsis_image, R.id.article_image, R.id.account_image, R.id.social_image, R.id.more_image};

	/**
	 * Counts the fragments that are added and not hidden; the assertion fails if a tab switch
	 * leaves none or more than one showing.
	 */
	private static BaseFragment visible(MainActivity main) {
		List<BaseFragment> shown = new ArrayList<>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden()) {
				shown.add((BaseFragment) f);
			}
		}
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	@Test
	public void tabsShowTheirFragmentAndTitle() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTab(main, 0);
		// The sequence comes back to tabs 0 and 1 after the others, so switching back to a tab
		// already seen is checked too.
		for (int tab : new int[]{1, 2, 3, 4, 0, 1}) {
			main.findViewById(TABS[tab]).performClick();
			assertTab(main, tab);
		}
	}

	private static void assertTab(MainActivity main, int tab) {
		// The switch is awaited, and the shown fragment's getBindId must equal the tab index.
		waitFor(() -> visible(main).getBindId() == tab && visible(main).isResumed());
		int selectedColor = main.getResources().getColor(R.color.nav_color);
		int otherColor = main.getResources().getColor(R.color.white);
		for (int j = 0; j < 5; j++) {
			assertEquals(j == tab, main.findViewById(TABS[j]).isSelected());
			assertEquals(j == tab, main.findViewById(IMAGES[j]).isSelected());
			// The selected label uses nav_color and every other label uses white.
			assertEquals(j == tab ? selectedColor : otherColor, ((TextView) main.findViewById(TEXTS[j])).getCurrentTextColor());
		}
		BaseFragment f = visible(main);
		assertEquals(R.id.container, f.getId());
		// Only tab 1 has a title of its own; every other tab shows the home title.
		assertEquals(tab == 1 ? "文章索引" : "首页", ((TextView) main.findViewById(R.id.navTitle)).getText().toString());
		if (tab == 1) {
			assertTrue(f instanceof ArticleFragment);
			// The article fragment's view must sit directly inside the container.
			assertEquals(main.findViewById(R.id.container), f.getView().getParent());
			ListView list = f.getView().findViewById(R.id.listView);
			// Its list is filled from a reply, so a non-empty adapter is awaited.
			waitFor(() -> list.getAdapter().getCount() > 0);
		}
	}
}
