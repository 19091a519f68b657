/*
 * Collects a doctor's announcement (title, hospital, city, content), submits it through
 * AnnouncementController and closes once the reply reports success. The city is not typed: tapping
 * it launches CitySelector for a result with request code 1001, and onActivityResult copies the
 * returned city_name extra into the field. A submission checks the four fields in order and
 * disables the submit button while the request is pending. handleMsg re-enables the button when
 * the reply reports failure or cannot be read.
 */
package slbw.com.goldenleaf.view.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.AnnouncementController;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.activity.account.CitySelector;
import slbw.com.goldenleaf.view.widget.NavBar;

public class DoctorMainActivity extends BaseActivity {

    private NavBar navBar;
    private EditText nameText;
    private EditText hospitalText;
    private TextView cityText;
    private EditText contentText;
    private TextView submit;

    private AnnouncementController announcementController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_main);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.setTitle("医生板块");
        navBar.showLeft(true);
        nameText = (EditText) findViewById(R.id.nameText);
        hospitalText = (EditText) findViewById(R.id.hospitalText);
        cityText = (TextView) findViewById(R.id.cityText);
        contentText = (EditText) findViewById(R.id.contentText);

        submit = (TextView) findViewById(R.id.submit);
    }

    private void initData() {
        // The controller gets the inherited handler, and handleMsg below reads message what 1 as
        // the submission reply.
        announcementController = new AnnouncementController(application, handler);
    }

    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAnnouncement(nameText.getText().toString(),
                        hospitalText.getText().toString(),
                        cityText.getText().toString(),
                        contentText.getText().toString());
            }
        });
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DoctorMainActivity.this, CitySelector.class);
                startActivityForResult(intent, 1001);
            }
        });
    }

    /**
     * Checks run in field order and stop at the first empty field, so each tap shows at most one
     * toast. TextUtils.isEmpty counts null and zero-length text as empty, so input made only of
     * spaces still passes.
     */
    private void createAnnouncement(String name, String hospital, String city, String content) {
        if (TextUtils.isEmpty(name)) {
            showToast("标题不能为空");
        } else if (TextUtils.isEmpty(hospital)) {
            showToast("所在医院不能为空");
        } else if (TextUtils.isEmpty(city)) {
            showToast("事件发生城市不能为空");
        } else if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
        } else {
            // Disabling the button before sending stops repeated taps from sending duplicate
            // announcements. It stays disabled until a failure reply, or until the screen closes
            // on success. The user id is sent as a string, followed by a fixed final argument of
            // 1.
            submit.setEnabled(false);
            submit.setText("提交中");
            announcementController.createAnnouncement(String.valueOf(application.getCurrentUser().getId()),
                    name, hospital, city, content, 1);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case 1:
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    // Success needs the success field to be exactly the string "true", so values
                    // such as "false" or "1" fail. A missing key throws JSONException, which
                    // restores the button the same way.
                    if (!TextUtils.isEmpty(obj.getString("success")) &&
                            obj.getString("success").equals("true")) {
                        showToast("提交成功");
                        finish();
                    } else {
                        submit.setEnabled(true);
                        submit.setText("提交");
                        showToast("提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    submit.setEnabled(true);
                    submit.setText("提交");
                    showToast("提交失败");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 1001 changes the city, so cancelling CitySelector
        // keeps the previous text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    cityText.setText(data.getStringExtra("city_name"));
                    break;
            }
        }
    }
}
