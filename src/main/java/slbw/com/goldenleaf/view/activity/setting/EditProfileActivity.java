/*
 * Edits one profile value passed in by intent, then either hands it back to the caller or sends it
 * to the server. The mode extra picks the path: in edit-only mode the save button returns the key
 * and value as the activity result, while in submit mode the value is written into a copy of the
 * current user and sent through UserController. The server reply arrives in handleMsg, which
 * copies the saved value onto the application's current user only when the reply reports success.
 */
package slbw.com.goldenleaf.view.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.UserController;
import slbw.com.goldenleaf.model.User;
import slbw.com.goldenleaf.util.SharedPreferencesManager;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.widget.NavBar;

/**
 * Description: 个人设置单项详情Activity
 */
public class EditProfileActivity extends BaseActivity {

    public static final int MODE_JUST_EDIT = 0;//编辑模式
    public static final int MODE_SUBMIT = 1;//提交编辑结果到服务器
    public static final String INTENT_MODE = "mode";//intent标识符

    /**
     * Defaults to MODE_JUST_EDIT when the intent carries no mode extra.
     */
    private int mode;//是否需要提交值到服务器
    NavBar navBar;
    private TextView textInfo;
    private EditText tvNickName;
    private UserController userController;

    private String type = "";//要修改的信息类型
    private User user; //当前用户
    private String currentProfile = "";//保存修改后的值，如果服务器返回修改成功，赋值给当前登录用户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        initView();
        initData();
        setListener();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);
        navBar.showRight(true);
        navBar.setRightText("保存");
        //昵称
        tvNickName = (EditText) findViewById(R.id.nickName);
        textInfo = (TextView) findViewById(R.id.textInfo);
    }

    private void initData() {
        userController = new UserController(application, handler);
        Intent intent = getIntent();
        // Prefills the field with the value extra so the user edits the current value.
        tvNickName.getText().insert(0, intent.getStringExtra("value"));
        type = intent.getStringExtra("type");
        mode = intent.getIntExtra(INTENT_MODE, MODE_JUST_EDIT);
        if (!TextUtils.isEmpty(type)) {
            // The type extra serves both as the title and as the key that saveProfile and
            // handleMsg compare against.
            navBar.setTitle(type);
        }
        // Edits go to a clone, so the shared current user stays unchanged until the server
        // confirms the update.
        user = application.getCurrentUser().clone();
    }

    /**
     * 保存修改：编辑模式下返回结果，提交模式下上传到服务器
     *
     * @param profile 修改后的值
     */
    private void saveProfile(String profile) {
        if (mode == MODE_JUST_EDIT) {
            Intent intent = new Intent();
            intent.putExtra("key", type);
            intent.putExtra("value", profile);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            //上传到服务器
            currentProfile = profile;
            // Only the five listed types send a request; any other type sends nothing and the
            // screen stays open.
            if (type.equals("手机")) {
                user.setPhone_number(profile);
                userController.updateUser(user, application.getCurrentUser().getId(), MODE_SUBMIT);
            } else if (type.equals("邮箱")) {
                user.setEmail_address(profile);
                userController.updateUser(user, application.getCurrentUser().getId(), MODE_SUBMIT);
            } else if (type.equals("用户名")) {
                user.setUser_name(profile);
                userController.updateUser(user, application.getCurrentUser().getId(), MODE_SUBMIT);
            } else if (type.equals("姓名")) {
                user.setName(profile);
                userController.updateUser(user, application.getCurrentUser().getId(), MODE_SUBMIT);
            } else if (type.equals("修改密码")) {
                user.setPassword(profile);
                userController.updateUser(user, application.getCurrentUser().getId(), MODE_SUBMIT);
            }
        }

    }

    private void setListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navBar.onRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile(tvNickName.getText().toString());
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        JSONObject obj = (JSONObject) msg.obj;
        try {
            // A reply whose res field is 1 counts as success and closes the screen; any other
            // value, or a reply that is not a JSONObject or lacks the field, shows the failure
            // toast and leaves the screen open.
            if (obj.getInt("res") == 1) {//修改成功
                showToast("修改成功！");

                if (type.equals("手机")) {
                    application.getCurrentUser().setPhone_number(currentProfile);
                } else if (type.equals("邮箱")) {
                    application.getCurrentUser().setEmail_address(currentProfile);
                } else if (type.equals("用户名")) {
                    application.getCurrentUser().setUser_name(currentProfile);
                } else if (type.equals("姓名")) {
                    application.getCurrentUser().setName(currentProfile);
                } else if (type.equals("修改密码")) {
                    application.getCurrentUser().setPassword(currentProfile);
                    // The new password is also stored in shared preferences under the key
                    // password.
                    SharedPreferencesManager.getInstance(this).setValue("password", currentProfile);
                }

                finish();
            } else {//修改失败
                showToast("修改失败");
            }
        } catch (Exception e) {
            showToast("修改失败");
        }
    }
}
