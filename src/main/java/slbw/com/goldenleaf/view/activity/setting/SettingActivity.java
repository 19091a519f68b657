/*
 * Shows the logged-in user's profile and lets each entry be changed. User name, phone, email, name
 * and password open EditProfileActivity in submit mode, which saves through the server itself.
 * Birthday and sex are chosen here with a date picker or a dialog and sent at once through
 * UserController. Because onResume runs initData again, values that EditProfileActivity applied to
 * the application's current user appear when the user returns. Logging out clears the stored user
 * and login flag and turns off auto-login.
 */
package slbw.com.goldenleaf.view.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.UserController;
import slbw.com.goldenleaf.model.User;
import slbw.com.goldenleaf.util.SharedPreferencesManager;
import slbw.com.goldenleaf.util.image.ImageLoader;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.widget.NavBar;
import slbw.com.goldenleaf.view.widget.dialog.CustomDialog;
import slbw.com.goldenleaf.view.widget.dialog.DatePick;

/**
 * Description: 个人设置
 */
public class SettingActivity extends BaseActivity {

    private NavBar navBar;
    private RelativeLayout userName;
    private RelativeLayout brithDay;
    private RelativeLayout sex;
    private RelativeLayout phone;
    private RelativeLayout email;
    private RelativeLayout name;
    private RelativeLayout password;

    private ImageLoader imageLoader;

    private ImageView avatar;
    private TextView logout;

    private TextView tvUserName;
    private TextView tvBrithDay;
    private TextView tvSex;
    private TextView tvPhone;
    private TextView tvEmail;
    private TextView tvName;

    private CustomDialog mDialog;

    /**
     * Recreated on each initData call, using the handler from the base activity.
     */
    private UserController userController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
        initData();
        initListener();
        // Builds the sex dialog up front; the sex row's click handler rebuilds it only if mDialog
        // is still null.
        initSexDialog();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);
        navBar.setTitle("设置");

        userName = (RelativeLayout) findViewById(R.id.userName);
        brithDay = (RelativeLayout) findViewById(R.id.brithDay);
        sex = (RelativeLayout) findViewById(R.id.sex);
        phone = (RelativeLayout) findViewById(R.id.phone);
        email = (RelativeLayout) findViewById(R.id.email);
        name = (RelativeLayout) findViewById(R.id.content);
        password = (RelativeLayout) findViewById(R.id.password);

        avatar = (ImageView) findViewById(R.id.avatar);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvBrithDay = (TextView) findViewById(R.id.tvBrithDay);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvName = (TextView) findViewById(R.id.tvName);
        logout = (TextView) findViewById(R.id.logout);
    }

    private void initData() {
        userController = new UserController(application, handler);
        // Reads every field straight from the application's current user, which lets this method
        // also serve as the refresh after an edit.
        tvUserName.setText(application.getCurrentUser().getUser_name());
        imageLoader = new ImageLoader(this);
        // The avatar address is the server image base from resources followed by the user's
        // picture path, with the launcher icon as placeholder.
        imageLoader.displayImage(getResources().getString(R.string.server_image_addr) + application.getCurrentUser().getPicture(), avatar, R.mipmap.ic_launcher);
        String birthday = application.getCurrentUser().getBirth_year() + "/" + application.getCurrentUser().getBirth_month() + "/" + application.getCurrentUser().getBirth_day();
        // The birthday string is built from three parts but shown only when the month is
        // non-empty, so a user with a year and day but no month gets a blank field.
        tvBrithDay.setText(TextUtils.isEmpty(application.getCurrentUser().getBirth_month()) ? "" : birthday);
        tvSex.setText(TextUtils.isEmpty(application.getCurrentUser().getSex()) ? "" : application.getCurrentUser().getSex());
        tvPhone.setText(TextUtils.isEmpty(application.getCurrentUser().getPhone_number()) ? "" : application.getCurrentUser().getPhone_number());
        tvEmail.setText(TextUtils.isEmpty(application.getCurrentUser().getEmail_address()) ? "" : application.getCurrentUser().getEmail_address());
        tvName.setText(TextUtils.isEmpty(application.getCurrentUser().getName()) ? "" : application.getCurrentUser().getName());

    }

    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the text currently shown so the edit screen opens prefilled.
                startEditActivity("用户名", tvUserName.getText().toString());
            }
        });
        brithDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePick datePick = new DatePick(SettingActivity.this);
                datePick.setOnDatePickerListener(new DatePick.DatePickerListener() {

                    @Override
                    public void onDatePick(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Shows the date with one added to the month, since Android's picker
                        // counts months from zero, and stores the same one-based month on the
                        // user.
                        tvBrithDay.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);

                        // Unlike EditProfileActivity, this changes the shared current user
                        // directly, before any server reply, then submits it with MODE_SUBMIT.
                        User user = application.getCurrentUser();
                        user.setBirth_day("" + dayOfMonth);
                        user.setBirth_month("" + (monthOfYear + 1));
                        user.setBirth_year("" + year);
                        userController.updateUser(user, application.getCurrentUser().getId(), EditProfileActivity.MODE_SUBMIT);
                    }
                });
                datePick.show();
            }
        });
        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog == null) {
                    initSexDialog();
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        });
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity("手机", tvPhone.getText().toString());
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity("邮箱", tvEmail.getText().toString());
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditActivity("姓名", tvName.getText().toString());
            }
        });
        password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password opens with an empty value, so the old one is not placed in the field.
                startEditActivity("修改密码", "");
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Clears the in-memory user and login flag, then sets the stored auto-login setting to
        // false.
        application.setUser(null);
        application.setIsLogin(false);
        finish();
        SharedPreferencesManager.getInstance(this).setAutoLogin(false);
        showToast("退出成功");
    }

    private void startEditActivity(String type, String value) {
        Intent intent = new Intent();
        // Every edit started here uses submit mode, so EditProfileActivity sends the change to the
        // server instead of returning a result, and no result is awaited.
        intent.putExtra(EditProfileActivity.INTENT_MODE, EditProfileActivity.MODE_SUBMIT);
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        intent.setClass(this, EditProfileActivity.class);
        startActivity(intent);
    }

    private void initSexDialog() {
        // The dialog view is inflated without a parent and handed to CustomDialog; each of its
        // options dismisses the dialog, if it is showing, before acting.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_select_sex, null);
        TextView tvMan = (TextView) view.findViewById(R.id.tv_dialog_select_man);
        TextView tvWoman = (TextView) view.findViewById(R.id.tv_dialog_select_women);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialog_select_pic_cancel);

        tvMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Updates the label at once and then sends the change, without waiting for the
                // server.
                tvSex.setText("男");
                sendSexToServer("男");

            }
        });
        tvWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                tvSex.setText("女");
                sendSexToServer("女");
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

        mDialog = new CustomDialog(this, view);
    }

    /**
     * 发送性别信息到服务器
     */
    private void sendSexToServer(String sex) {
        // Sets sex on the shared current user object itself and submits that user under its own
        // id.
        User user = application.getCurrentUser();
        user.setSex(sex);
        userController.updateUser(user, application.getCurrentUser().getId(), EditProfileActivity.MODE_SUBMIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the current user so that changes saved in EditProfileActivity, or made here,
        // appear whenever this screen comes back to the front.
        initData();
    }
}
