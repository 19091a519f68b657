/*
 * Hosts a ClinicFragment in R.id.container under a nav bar whose left button closes the screen.
 * onCreate sets the layout and finds and wires the nav bar. It then calls addFragment, which keeps
 * a fragment restored with the saved state or adds a new one, passes it the NavBar and sets the
 * title from the fragment's getTitle().
 */
package slbw.com.goldenleaf.view.activity.clinics;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.fragment.ClinicFragment;
import slbw.com.goldenleaf.view.widget.NavBar;

public class ClinicActivity extends BaseActivity {

    private NavBar navBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since the nav bar is looked up inside it.
        setContentView(R.layout.activity_clinic);

        initView();
        initListener();

        addFragment();

    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);
    }

    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void addFragment() {
        //获取FragmentManager对象，用于管理Framgent
        FragmentManager fragmentManager = getSupportFragmentManager();
        //开启事物
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A fragment restored with the saved state is kept instead of adding a second one.
        ClinicFragment clinicFragment = (ClinicFragment) fragmentManager.findFragmentById(R.id.container);
        if (clinicFragment == null) {
            clinicFragment = new ClinicFragment();
            //通过add方法，将Fragment与appmFragment框架进行关联
            fragmentTransaction.add(R.id.container, clinicFragment);
        }
        // This runs outside the null check, so a restored fragment is given this activity's NavBar
        // as well as a newly created one.
        clinicFragment.setNavBar(navBar);

        // The title is read from the instance before commit, so it does not depend on the fragment
        // being attached yet.
        navBar.setTitle(clinicFragment.getTitle());

        //最后，千万要记住提交
        fragmentTransaction.commit();
    }
}
