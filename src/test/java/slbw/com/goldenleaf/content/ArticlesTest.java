/*
 * Exercises the article index and the screens around it against the test server: paging,
 * pull-to-refresh and category filtering of the list, the guest's one article before login is
 * asked for, index screens rebuilt from saved state, and the authors list. articles() reaches the
 * index through the doctor-tells-you menu, and the row and ids helpers read the list back as
 * Article objects, so paging can be checked for duplicates.
 */
package slbw.com.goldenleaf.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static slbw.com.goldenleaf.content.Steps.title;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.model.Article;
import slbw.com.goldenleaf.model.User;
import slbw.com.goldenleaf.view.activity.account.LoginActivity;
import slbw.com.goldenleaf.view.activity.article.ArticleActivity;
import slbw.com.goldenleaf.view.activity.article.ArticleDetailActivity;
import slbw.com.goldenleaf.view.activity.article.AuthorInfoActivity;
import slbw.com.goldenleaf.view.activity.clinics.ClinicActivity;
import slbw.com.goldenleaf.view.activity.doctortell.DoctorTellActivity;
import slbw.com.goldenleaf.view.widget.HorizontialListView;
import slbw.com.goldenleaf.view.widget.swipe.SwipeLayout;

public class ArticlesTest extends AppTestBase {

	private ArticleActivity articles() {
		DoctorTellActivity menu = Steps.doctorTell();
		menu.findViewById(R.id.must_know).performClick();
		return follow(menu, ArticleActivity.class);
	}

	private static Article row(ListView list, int i) {
		return (Article) list.getItemAtPosition(i);
	}

	/** Ids of the rows shown, each once, or null when one is shown twice. */
	private static Set<String> ids(ListView list) {
		// Set.add returns false on a repeat, which turns a duplicated row into null, and the
		// callers' size() call then fails.
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < list.getCount(); i++) {
			if (!ids.add(row(list, i).getId())) {
				return null;
			}
		}
		return ids;
	}

	@Test
	public void articleIndexPagesRefreshesAndFiltersByCategory() {
		ArticleActivity screen = articles();
		ListView list = screen.findViewById(R.id.listView);
		SwipeLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
		HorizontialListView strip = screen.findViewById(R.id.horizontalListView);
		// Both the strip's five category children and a first page of 20 rows must be in before
		// checking.
		waitFor(() -> strip.getChildCount() == 5 && list.getCount() == 20);
		assertEquals("所有", text(strip.getChildAt(0)));
		assertTrue(strip.getChildAt(0).isSelected());
		assertEquals("饮食营养", text(strip.getChildAt(2)));
		assertEquals("什么是更年期", row(list, 0).getTitle());

		// page 2 (offset 20) brings the last 5; page 3 is empty and leaves the page number, so it is asked again
		pullUp(swipe);
		waitFor(() -> list.getCount() == 25);
		assertEquals("何时需要心理咨询", row(list, 24).getTitle());
		// Two more pulls go past the end; the ids check after them shows that no row was added
		// twice.
		waitForChange(list, () -> pullUp(swipe));
		waitForChange(list, () -> pullUp(swipe));
		assertEquals(25, ids(list).size());
		// Pulling down starts a refresh that drops back to the first page of 20.
		pullDown(swipe);
		assertTrue(swipe.isRefreshing());
		waitFor(() -> list.getCount() == 20 && !swipe.isRefreshing());
		assertEquals("什么是更年期", row(list, 0).getTitle());

		// Child 2 is the 饮食营养 category, which holds six articles.
		strip.getChildAt(2).performClick();
		waitFor(() -> list.getCount() == 6);
		assertTrue(strip.getChildAt(2).isSelected());
		assertFalse(strip.getChildAt(0).isSelected());
		// load-more and refresh keep the category: its page 2 is empty
		waitForChange(list, () -> pullUp(swipe));
		waitForChange(list, () -> pullDown(swipe));
		// Six distinct ids after the extra pulls show that neither pull repeated the category's
		// rows.
		assertEquals(6, ids(list).size());
		for (int i = 0; i < 6; i++) {
			assertEquals("饮食营养", row(list, i).getCategory());
		}
	}

	@Test
	public void guestReadsOneArticleThenIsSentToLogin() {
		ArticleActivity screen = articles();
		ListView list = screen.findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 20);
		Steps.tapRow(list, 0);
		ArticleDetailActivity detail = follow(screen, ArticleDetailActivity.class);
		assertEquals("什么是更年期", title(detail));
		assertEquals("什么是更年期", text(detail.findViewById(R.id.articleTitle)));
		assertEquals("作者: doctor", text(detail.findViewById(R.id.userName)));
		assertTrue(text(detail.findViewById(R.id.content)).startsWith("更年期是"));
		ImageView image = detail.findViewById(R.id.image);
		// The image arrives apart from the text, so it is waited for.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

		// A second, different article sends the guest to login tagged ArticleFragment, while the
		// first one still opens as before.
		Steps.tapRow(list, 1);
		assertEquals("ArticleFragment", follow(screen, LoginActivity.class).getIntent().getStringExtra("tag"));
		Steps.tapRow(list, 0);
		follow(screen, ArticleDetailActivity.class);
	}

	/** Recreated from its saved state (after a rotation, say), each index screen keeps one list under its title. */
	@Test
	public void recreatedIndexScreensKeepOneList() {
		// Each pair is a screen class and the title it must show once rebuilt.
		Object[][] screens = {{ArticleActivity.class, "文章索引"}, {ClinicActivity.class, "更年期门诊"}};
		for (Object[] s : screens) {
			// Exactly one fragment must remain after recreation, so the rebuilt screen does not
			// add its list a second time on top of the restored one.
			FragmentActivity screen = recreate(Robolectric.buildActivity((Class<? extends FragmentActivity>) s[0]).setup());
			assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
			assertEquals(s[1], title(screen));
		}
	}

	@Test
	public void authorsListsArticleWritersAndRefreshes() {
		ArticleActivity articles = articles();
		articles.findViewById(R.id.navRight).performClick();
		AuthorInfoActivity screen = follow(articles, AuthorInfoActivity.class);
		assertEquals("作者介绍", title(screen));
		ListView list = screen.findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 2);
		assertEquals("doctor", ((User) list.getItemAtPosition(0)).getUser_name());
		assertEquals("doctor2", ((User) list.getItemAtPosition(1)).getUser_name());
		assertEquals("北京金叶妇科门诊部", text(list.getAdapter().getView(0, null, list).findViewById(R.id.authorHospital)));
		SwipeLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
		pullDown(swipe);
		assertTrue(swipe.isRefreshing());
		waitFor(() -> !swipe.isRefreshing());
		// A refresh must replace the list rather than add to it, so two rows remain.
		assertEquals(2, list.getCount());
	}
}
