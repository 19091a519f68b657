/*
 * Collects a doctor's registration details, checks them locally, sends them through
 * UserController, and on success logs the new account straight in. Views are bound first, the
 * controller is built on the shared application and handler, and replies arrive as Messages in
 * handleMsg: what 1 is the registration reply and what 2 the follow-up login reply. The city comes
 * back from CitySelector through onActivityResult under request code 1001, and the sex comes from
 * a custom dialog. After a successful login this screen finishes itself and any live
 * LoginActivity.
 */
package slbw.com.goldenleaf.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.UserController;
import slbw.com.goldenleaf.model.User;
import slbw.com.goldenleaf.util.ActionSheet;
import slbw.com.goldenleaf.util.AppHelper;
import slbw.com.goldenleaf.util.SharedPreferencesManager;
import slbw.com.goldenleaf.util.net.ServerCode;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.widget.NavBar;
import slbw.com.goldenleaf.view.widget.dialog.CustomDialog;

public class DoctorRegisterActivity extends BaseActivity implements ActionSheet.MenuItemClickListener {

    private NavBar navBar;
    private UserController userController;
    private EditText doctorUserName;
    private EditText doctorName;
    private EditText doctorOccupation;
    /**
     * City and sex are TextViews because they are set by selection, not typing: the city from
     * CitySelector, the sex from the dialog or onItemClick.
     */
    private TextView doctorCity;
    private EditText doctorHospital;
    private EditText doctorDepartment;
    private EditText doctorPhone;
    private EditText doctorEmail;
    private EditText doctorPassword;
    private EditText doctorRepassword;
    private TextView doctorSex;
    private LinearLayout doctorSexContainer;
    private TextView btnRegister;

    /**
     * Sex picker dialog. It is created in onCreate and rebuilt on demand if it is null when the
     * sex row is tapped.
     */
    private CustomDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_doctor);
        // Views must be bound before initListener attaches click handlers to them.
        initView();
        initData();
        initListener();
        initDialog();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.setTitle("医生注册");
        navBar.showLeft(true);
        doctorUserName = (EditText) findViewById(R.id.doctorUserName);
        doctorName = (EditText) findViewById(R.id.doctorName);
        doctorOccupation = (EditText) findViewById(R.id.doctorOccupation);
        doctorCity = (TextView) findViewById(R.id.doctorCity);
        doctorHospital = (EditText) findViewById(R.id.doctorHospital);
        doctorDepartment = (EditText) findViewById(R.id.doctorDepartment);
        doctorPhone = (EditText) findViewById(R.id.doctorPhone);
        doctorEmail = (EditText) findViewById(R.id.doctorEmail);
        doctorPassword = (EditText) findViewById(R.id.doctorPassword);
        doctorRepassword = (EditText) findViewById(R.id.doctorRepassword);
        doctorSex = (TextView) findViewById(R.id.doctorSex);
        doctorSexContainer = (LinearLayout) findViewById(R.id.doctorSexContainer);
        btnRegister =(TextView)findViewById(R.id.textView);
    }

    private void initData() {
        // Replies from the controller come back through handler as Messages that handleMsg
        // dispatches on msg.what.
        userController = new UserController(application, handler);
    }

    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doctorSexContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recreate the dialog if needed, then skip show when it is already visible.
                if (mDialog == null) {
                    initDialog();
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is read at click time, so sex and city carry whatever text the
                // pickers last set.
                register(doctorUserName.getText().toString(), doctorName.getText().toString(),
                        doctorOccupation.getText().toString(), doctorSex.getText().toString(),
                        doctorCity.getText().toString(), doctorHospital.getText().toString(),
                        doctorDepartment.getText().toString(), doctorPhone.getText().toString(),
                        doctorEmail.getText().toString(), doctorPassword.getText().toString(),
                        doctorRepassword.getText().toString());
            }
        });
        doctorCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DoctorRegisterActivity.this, CitySelector.class);
                // 1001 is the request code that onActivityResult checks before it applies the
                // chosen city.
                startActivityForResult(intent, 1001);
            }
        });
    }

    private void initDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_select_sex, null);
        TextView tvMan = (TextView) view.findViewById(R.id.tv_dialog_select_man);
        TextView tvWoman = (TextView) view.findViewById(R.id.tv_dialog_select_women);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialog_select_pic_cancel);
        tvMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice closes the dialog and then writes a literal label, so the sex sent
                // to the server is exactly 男 or 女.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                doctorSex.setText("男");
            }
        });
        tvWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                doctorSex.setText("女");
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
        // The dialog is built after its listeners are wired. The listeners read mDialog only when
        // clicked, and by then it is assigned.
        mDialog = new CustomDialog(this, view);
    }

    @Override
    public void onItemClick(int itemPosition) {
        if (itemPosition == 0) {
            doctorSex.setText("男");
        } else {
            doctorSex.setText("女");
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted. For example, with all
     * required fields filled but phone "123", AppHelper.isPhoneNumber decides; if it rejects the
     * number, 手机号格式不正确 is shown and nothing is sent. Email is optional, and an empty value skips
     * its format check.
     */
    private void register(String username, String name, String occupation, String sex, String city, String hospital, String department, String phone_number, String email_address, String password, String repassword) {
        if (TextUtils.isEmpty(username)) {
            showToast("用户名不能为空");
        } else if (TextUtils.isEmpty(name)) {
            showToast("姓名不能为空");
        } else if (TextUtils.isEmpty(occupation)) {
            showToast("职称不能为空");
        } else if (TextUtils.isEmpty(sex)) {
            showToast("性别不能为空");
        } else if (TextUtils.isEmpty(city)) {
            showToast("城市不能为空");
        } else if (TextUtils.isEmpty(hospital)) {
            showToast("医院不能为空");
        } else if (TextUtils.isEmpty(department)) {
            showToast("科室不能为空");
        } else if (TextUtils.isEmpty(phone_number)) {
            showToast("手机号不能为空");
        } else if (!AppHelper.isPhoneNumber(phone_number)) {
            showToast("手机号格式不正确");
        } else if (!TextUtils.isEmpty(email_address) && !AppHelper.isEmail(email_address)) {
            showToast("邮箱格式不正确");
        } else if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
        } else if (!repassword.equals(password)) {
            showToast("两次密码输入不一致");
        } else {
            // The button is disabled to block repeat submits until handleMsg re-enables it on the
            // reply.
            btnRegister.setEnabled(false);
            btnRegister.setText("注册中");
            // The trailing 1 is the tag that handleMsg's case 1 treats as the registration reply.
            userController.doctorRegister(username, name, occupation, sex, city, hospital, department, phone_number, email_address, password, 1);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Reset on every message, whatever its what value, so the button works again after both
        // success and failure.
        btnRegister.setEnabled(true);
        btnRegister.setText("注册");
        switch (msg.what) {
            case 1://注册
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // getString throws JSONException if "success" is absent, and that is only
                    // logged below. Values other than "true" or "false" produce no toast.
                    String success = json.getString("success");
                    if (!TextUtils.isEmpty(success) && success.equals("true")) {
                        json.getJSONObject("data");
                        showToast("注册成功");
                        // Logs in with the username and password still in the form. Tag 2 routes
                        // the reply to case 2.
                        userController.userLogin(doctorUserName.getText().toString(), doctorPassword.getText().toString(), 2);
                    } else if (!TextUtils.isEmpty(success) && success.equals("false")) {//连接服务器有错误
                        // ServerCode maps the server error code to text. An empty mapping shows
                        // nothing.
                        String res = ServerCode.getInstance().getCodeString(json.getString("code"));
                        if (!TextUtils.isEmpty(res)) {
                            showToast(res);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2://登录
                JSONObject loginJson = (JSONObject) msg.obj;
                try {
                    String success = loginJson.getString("success");
                    if (!TextUtils.isEmpty(success) && success.equals("true")) {
                        User user = null;
                        // Gson parses data into a User. An empty data string leaves user null, and
                        // the rest of the login is then skipped without a message.
                        String items = loginJson.getString("data");
                        if (!TextUtils.isEmpty(items)) {
                            Type type = new TypeToken<User>() {
                            }.getType();
                            user = new Gson().fromJson(items, type);
                        }
                        if (user != null) {
                            // The token is read from the top level of the reply, not from data.
                            user.setToken(loginJson.getString("token"));
                            application.setUser(user);
                            application.setIsLogin(true);//保存登录状态
                            SharedPreferencesManager.getInstance(this).saveUserAccount(doctorPhone.getText().toString(), "");
                            SharedPreferencesManager.getInstance(this).setAutoLogin(true);
                            showToast("登录成功");
                            setResult(RESULT_OK, getIntent());
                            finish();
                            // Also closes the login screen through the static reference
                            // LoginActivity keeps while it is alive.
                            if (LoginActivity.loginActivity != null) {
                                LoginActivity.loginActivity.finish();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the 1001 request updates the city.
        if(resultCode == RESULT_OK && requestCode == 1001){//选择城市
            doctorCity.setText(data.getStringExtra("city_name"));
        }
    }
}
