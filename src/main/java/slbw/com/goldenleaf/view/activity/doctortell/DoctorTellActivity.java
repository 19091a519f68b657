/*
 * Shows a menu screen with a back button and three tappable rows, and each row opens its own
 * activity through a plain Intent with no extras. onCreate inflates the layout, looks up the
 * views, runs an empty data step, then attaches listeners. The lookup has to come before the
 * listeners because initListener dereferences the fields it fills.
 */
package slbw.com.goldenleaf.view.activity.doctortell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.activity.announcement.DoctorAnnouncementListActivity;
import slbw.com.goldenleaf.view.activity.article.ArticleActivity;
import slbw.com.goldenleaf.view.activity.clinics.ClinicActivity;
import slbw.com.goldenleaf.view.widget.NavBar;

public class DoctorTellActivity extends BaseActivity {

    private NavBar navBar;
    private RelativeLayout notice;
    private RelativeLayout preDiagnosis;
    private RelativeLayout mustKnow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_tell);
        initView();
        initData();
        initListener();
    }

    /**
     * These IDs must exist in activity_doctor_tell. A missing one makes findViewById return null,
     * and initListener then throws when it attaches a listener.
     */
    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);
        navBar.setTitle("医生告诉你");

        notice = (RelativeLayout) findViewById(R.id.notice);
        preDiagnosis = (RelativeLayout) findViewById(R.id.pre_diagnosis);
        mustKnow = (RelativeLayout) findViewById(R.id.must_know);
    }

    private void initData() {

    }

    /**
     * The back arrow only finishes this activity, which returns to whatever screen launched it.
     * The notice row opens the announcement list, pre_diagnosis opens the clinic screen and
     * must_know opens the article screen.
     */
    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DoctorTellActivity.this, DoctorAnnouncementListActivity.class));
            }
        });
        preDiagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DoctorTellActivity.this, ClinicActivity.class));
            }
        });
        mustKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DoctorTellActivity.this, ArticleActivity.class));
            }
        });
    }
}
