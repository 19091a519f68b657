/*
 * A personal-area menu with a back button and two rows, one opening TimeInputActivity and the
 * other NoticeListActivity, each started through a plain Intent with no extras. Views are looked
 * up before listeners are attached because initListener uses those fields.
 */
package slbw.com.goldenleaf.view.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.widget.NavBar;

public class UserMainActivity extends BaseActivity {

    private RelativeLayout NoticeInput;
    private NavBar navBar;
    private RelativeLayout NoticeContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_main);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);
        navBar.setTitle("个人特区");
        // Both IDs must match activity_user_main exactly as written. A null lookup makes
        // initListener throw when it attaches the click listeners.
        NoticeInput = (RelativeLayout) findViewById(R.id.noticeIuput);
        NoticeContent = (RelativeLayout) findViewById(R.id.noticeContent);
    }

    private void initData() {
    }

    private void initListener() {
        // Back finishes this screen, which returns to whatever launched it.
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        NoticeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserMainActivity.this, TimeInputActivity.class));
            }
        });
        NoticeContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserMainActivity.this, NoticeListActivity.class));
            }
        });
    }
}
