/*
 * Hosts an ArticleFragment in R.id.container under a nav bar. The nav bar's left button closes the
 * screen. Its right button is labelled 作者介绍 and opens AuthorInfoActivity. onCreate sets the
 * layout, finds and wires the nav bar, then calls addFragment. The order matters because
 * addFragment hands navBar to the fragment and sets its title, and navBar is only assigned in
 * initView.
 */
package slbw.com.goldenleaf.view.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.UserController;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.fragment.ArticleFragment;
import slbw.com.goldenleaf.view.widget.NavBar;

public class ArticleActivity extends BaseActivity {

    private NavBar navBar;
    private UserController userController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be in place before initView, because findViewById looks the nav bar up
        // inside it.
        setContentView(R.layout.activity_article);

        initView();
        initListener();

        addFragment();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);
        navBar.showRight(true);
        navBar.setRightText("作者介绍");
    }

    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navBar.onRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new AuthorInfoActivity while this one stays underneath, so
                // going back from the author list returns here.
                startActivity(new Intent(ArticleActivity.this, AuthorInfoActivity.class));
            }
        });
    }

    /**
     * A new fragment is added to R.id.container unless one was restored there with the saved
     * state. The nav bar title comes from the fragment's getTitle().
     */
    private void addFragment(){
        //获取FragmentManager对象，用于管理Framgent
        FragmentManager fragmentManager = getSupportFragmentManager();
        //开启事物
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ArticleFragment articleFragment = (ArticleFragment) fragmentManager.findFragmentById(R.id.container);
        if (articleFragment == null) {
            articleFragment = new ArticleFragment();
            //通过add方法，将Fragment与appmFragment框架进行关联
            fragmentTransaction.add(R.id.container,articleFragment);
        }
        // This runs outside the null check, so a fragment restored with the saved state also gets
        // this activity's NavBar, not only a newly created one.
        articleFragment.setNavBar(navBar);

        // The title is read from the fragment instance before commit, so it does not wait for the
        // fragment to be attached.
        navBar.setTitle(articleFragment.getTitle());

        //最后，千万要记住提交
        fragmentTransaction.commit();
    }
}
