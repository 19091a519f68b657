/*
 * Deprecated tab host with five bottom tabs. A click maps the tab view to an index, and
 * setTabIndex restyles every tab and then calls showFragment. showFragment keeps one fragment per
 * index in a map, hides or removes the previously shown one depending on its needRemove(), and
 * points the shared NavBar at the new fragment's title. onCreate must call initView before
 * initData, since setTabIndex touches the views.
 */
package slbw.com.goldenleaf.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.util.AppHelper;
import slbw.com.goldenleaf.view.fragment.ArticleFragment;
import slbw.com.goldenleaf.view.fragment.BaseFragment;
import slbw.com.goldenleaf.view.fragment.DiagonsisFragment;
import slbw.com.goldenleaf.view.widget.NavBar;

@Deprecated
public class MainActivity extends BaseActivity implements View.OnClickListener {

	// 诊断
	private LinearLayout tabDiagonsis;
	// 文章
	private LinearLayout tabArticle;
	// 我的
	private LinearLayout tabAccount;
	// 社交
	private LinearLayout tabSocial;
	// 更多
	private LinearLayout tabMore;

	// 诊断的图标
	private ImageView imageDiagonsis;
	// 文章的图标
	private ImageView imageArticle;
	// 我的的图标
	private ImageView imageAccount;
	// 社交的图标
	private ImageView imageSocial;
	// 更多的图标
	private ImageView imageMore;

	// 诊断的文字
	private TextView textDiagonsis;
	// 文章的文字
	private TextView textArticle;
	// 我的的文字
	private TextView textAccount;
	// 社交的文字
	private TextView textSocial;
	// 更多的文字
	private TextView textMore;

	// 按钮0
	private static final int DIAGONSIS = 0;

	// 按钮1
	private static final int ARTICLE = 1;
	// 按钮2
	private static final int ACCOUNT = 2;
	// 按钮3
	private static final int SOCIAL = 3;

	// 按钮4
	private static final int MORE = 4;

	/**
	 * Starts at 0, so the diagnosis tab is shown when the screen opens.
	 */
	private int tabIndex = 0;

	private int textSelected;

	private int textNomal;

	private BaseFragment currentFragment;

	private NavBar navBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initView();
		initData();
		initLinstener();
	}

	private void initView() {
		autoLogin();
		navBar = (NavBar) findViewById(R.id.navBar);

		tabDiagonsis = (LinearLayout) findViewById(R.id.tab_diagonsis);

		tabArticle = (LinearLayout) findViewById(R.id.tab_article);

		tabAccount = (LinearLayout) findViewById(R.id.tab_account);

		tabSocial = (LinearLayout) findViewById(R.id.tab_social);

		tabMore = (LinearLayout) findViewById(R.id.tab_more);

		imageDiagonsis = (ImageView) findViewById(R.id.diagonsis_image);

		imageArticle = (ImageView) findViewById(R.id.article_image);

		imageAccount = (ImageView) findViewById(R.id.account_image);

		imageSocial = (ImageView) findViewById(R.id.social_image);

		imageMore = (ImageView) findViewById(R.id.more_image);

		textDiagonsis = (TextView) findViewById(R.id.diagonsis_text);

		textArticle = (TextView) findViewById(R.id.article_text);

		textAccount = (TextView) findViewById(R.id.account_text);

		textSocial = (TextView) findViewById(R.id.social_text);

		textMore = (TextView) findViewById(R.id.more_text);

		textNomal = getResources().getColor(R.color.nav_color);

		textSelected = getResources().getColor(R.color.white);

	}

	private void initData() {
		setTabIndex(tabIndex);
	}

	private void initLinstener() {
		tabDiagonsis.setOnClickListener(this);

		tabArticle.setOnClickListener(this);

		tabAccount.setOnClickListener(this);

		tabSocial.setOnClickListener(this);

		tabMore.setOnClickListener(this);
	}

	/**
	 * Caches fragments by tab index so switching back reuses the same instance; lastFragment is
	 * the one currently shown.
	 */
	private HashMap<Integer, BaseFragment> maps = new HashMap<Integer, BaseFragment>();
	private BaseFragment lastFragment;

	/**
	 * On a cache miss, it creates the fragment, caches it, and adds it to the container. On a hit,
	 * it shows the cached one. Either way the previous fragment is hidden, or removed if it asks
	 * to be.
	 */
	public BaseFragment showFragment(int checkId) {
		BaseFragment newFragment = null;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (AppHelper.getSDKVersionNumber() >= 18) {
		}
		newFragment = maps.get(checkId);
		if (newFragment == null) {
			newFragment = generateFragment(checkId);
			if (newFragment == null) {
				return null;
			}
			maps.put(checkId, newFragment);
			if (lastFragment != null) {
				// A removed fragment is also dropped from the cache under its bind id, so the next
				// visit to that tab builds a new instance.
				if (lastFragment.needRemove()) {
					maps.remove(lastFragment.getBindId());
					transaction.remove(lastFragment);
				} else
					transaction.hide(lastFragment);
			}

			transaction.add(R.id.container, newFragment);
			lastFragment = newFragment;
		} else {
			if (lastFragment != null) {
				// Returns before commit when the requested tab is already showing, so the unused
				// transaction is simply discarded.
				if (lastFragment == newFragment) {
					return newFragment;
				}

				if (lastFragment.needRemove()) {
					maps.remove(lastFragment.getBindId());
					transaction.remove(lastFragment);
					lastFragment = null;
				} else {
					transaction.hide(lastFragment);
				}
			}
			transaction.show(newFragment);
			lastFragment = newFragment;
		}
		// Runs before commit, so the title changes without waiting for the transaction.
		setNavBar(newFragment);
		transaction.commit();
		return newFragment;
	}

	private void setNavBar(BaseFragment newFragment) {
		newFragment.setNavBar(navBar);
		navBar.setTitle(newFragment.getTitle());
	}

	/**
	 * Only ARTICLE gets an ArticleFragment; every other index, unknown ones included, gets a
	 * separate DiagonsisFragment. For example, index 2 gives a new DiagonsisFragment bound to 2,
	 * distinct from the one for index 0.
	 */
	private BaseFragment generateFragment(int id) {
		BaseFragment newFragment = null;
		switch (id) {
		case DIAGONSIS:
			newFragment = new DiagonsisFragment();
			break;
		case ARTICLE:
			newFragment = new ArticleFragment();
			break;
		case ACCOUNT:
			newFragment = new DiagonsisFragment();
			break;
		case SOCIAL:
			newFragment = new DiagonsisFragment();
			break;
		case MORE:
			newFragment = new DiagonsisFragment();
			break;
		default:
			newFragment = new DiagonsisFragment();
			break;
		}
		if (newFragment != null) {
			// The bind id must equal the map key so the needRemove cleanup in showFragment removes
			// the right entry.
			newFragment.setBindId(id);
		}
		return newFragment;
	}

	@Override
	public void onClick(View v) {

		if (v == tabDiagonsis) {
			setTabIndex(DIAGONSIS);
		} else if (v == tabArticle) {
			setTabIndex(ARTICLE);
		} else if (v == tabAccount) {
			setTabIndex(ACCOUNT);
		} else if (v == tabSocial) {
			setTabIndex(SOCIAL);
		} else if (v == tabMore) {
			setTabIndex(MORE);
		}
	}

	/**
	 * Clears the selection on all five tabs, then selects one. An unknown position highlights the
	 * diagnosis tab but still stores that position and shows a fragment cached under it; for
	 * example, 7 yields a new DiagonsisFragment keyed 7.
	 */
	private void setTabIndex(int position) {
		tabDiagonsis.setSelected(false);
		tabArticle.setSelected(false);
		tabAccount.setSelected(false);
		tabSocial.setSelected(false);
		tabMore.setSelected(false);

		imageDiagonsis.setSelected(false);
		imageArticle.setSelected(false);
		imageAccount.setSelected(false);
		imageSocial.setSelected(false);
		imageMore.setSelected(false);

		// Every label gets the textSelected colour (white) here, and the chosen tab's label is
		// then switched to textNomal (nav_color) below.
		textDiagonsis.setTextColor(textSelected);
		textArticle.setTextColor(textSelected);
		textAccount.setTextColor(textSelected);
		textSocial.setTextColor(textSelected);
		textMore.setTextColor(textSelected);

		switch (position) {
		case DIAGONSIS:
			imageDiagonsis.setSelected(true);
			textDiagonsis.setTextColor(textNomal);

			tabDiagonsis.setSelected(true);
			break;
		case ARTICLE:
			imageArticle.setSelected(true);
			textArticle.setTextColor(textNomal);

			tabArticle.setSelected(true);
			break;
		case ACCOUNT:
			imageAccount.setSelected(true);
			textAccount.setTextColor(textNomal);

			tabAccount.setSelected(true);
			break;
		case SOCIAL:
			imageSocial.setSelected(true);
			textSocial.setTextColor(textNomal);

			tabSocial.setSelected(true);
			break;
		case MORE:
			imageMore.setSelected(true);
			textMore.setTextColor(textNomal);

			tabMore.setSelected(true);
			break;

		default:
			imageDiagonsis.setSelected(true);
			textDiagonsis.setTextColor(textNomal);

			tabDiagonsis.setSelected(true);
			break;
		}
		tabIndex = position;
		showFragment(tabIndex);
	}

	private void autoLogin() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击的是返回键
		boolean flag = false;
		// Only the first back-press event (repeat count 0) exits the app and consumes it; repeats
		// from a held key and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppHelper.exitApplication(this);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
