/*
 * Runs the sign-up screen: it validates the form, sends a register request, and on success logs in
 * with the same credentials before closing itself and the login screen. Text fields are typed in.
 * Sex comes from a dialog, the birthday from a date picker and the city from a CitySelector
 * result. Requests go through UserController, and each reply comes back to handleMsg tagged with
 * the code passed in the call: 1 for the register reply and 2 for the follow-up login. The
 * register button is disabled while a request is pending and re-enabled by handleMsg for every
 * message.
 */
package slbw.com.goldenleaf.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.UserController;
import slbw.com.goldenleaf.model.User;
import slbw.com.goldenleaf.util.AppHelper;
import slbw.com.goldenleaf.util.SharedPreferencesManager;
import slbw.com.goldenleaf.util.net.ServerCode;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.widget.NavBar;
import slbw.com.goldenleaf.view.widget.dialog.CustomDialog;
import slbw.com.goldenleaf.view.widget.dialog.DatePick;

/**
 * 注册界面
 */

public class RegisterActivity extends BaseActivity {

    /**
     * 顶部导航栏
     */
    private NavBar navBar;
    /**
     * 注册
     */
    private TextView btnRegister;
    /**
     * 性别
     */
    private TextView tvSex;
    /**
     * 生日
     */
    private TextView tvBirth;
    /**
     * 居住地址
     */
    private TextView tvAddress;
    /**
     * 用户名
     */
    private EditText etUserName;
    /**
     * 手机号
     */
    private EditText etPhone;
    /**
     * 密码
     */
    private EditText etPassword;
    /**
     * 确认密码
     */
    private EditText etRePassword;

    /**
     * 让客户选择性别的dialog
     */
    private CustomDialog mDialog;

    /**
     * 用户模块控制器，负责用户模块逻辑的控制
     */
    private UserController userController;

    /**
     * 客户所选择的选项面板
     */
    private LinearLayout sexContainer;

    /**
     * The init steps run in order: views must be found before listeners are attached and before
     * the controller's replies touch btnRegister.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initData();
        initListener();
        initDialog();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.setTitle("注册");
        navBar.showLeft(true);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvBirth = (TextView) findViewById(R.id.tvBirth);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        tvAddress = (TextView) findViewById(R.id.etAddress);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etRePassword = (EditText) findViewById(R.id.etRePassword);
        Calendar.getInstance();
        btnRegister = (TextView) findViewById(R.id.tvRigister);

    }

    /**
     * 初始化逻辑控制器
     */
    private void initData() {
        // The controller gets the activity's handler, so its replies are delivered to handleMsg on
        // this screen.
        userController = new UserController(application, handler);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user type is fixed to "user". Sex, birthday and city are read from the text
                // shown in their TextViews, so they are only non-empty once the user has picked a
                // value.
                register(etUserName.getText().toString(), etPhone.getText().toString()
                        , etPassword.getText().toString(), etRePassword.getText().toString()
                        , "user",tvSex.getText().toString(),tvBirth.getText().toString()
                        ,tvAddress.getText().toString());
            }
        });
        //这里面的逻辑是给日期选择的控件
        tvBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePick datePick = new DatePick(RegisterActivity.this);
                datePick.setOnDatePickerListener(new DatePick.DatePickerListener() {
                    @Override
                    public void onDatePick(DatePicker view, int year, int month, int day) {
                            // One is added to the month before display, so picking year 2000,
                            // month value 2, day 5 shows "2000/3/5".
                            tvBirth.setText(year + "/" + (month + 1) + "/" + day);
                    }
                });
                datePick.show();
            }
        });

        tvSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onCreate already builds the dialog, so this only rebuilds it if the field has
                // been cleared.
                if (mDialog == null) {
                    initDialog();
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        });

        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent=new Intent();
                intent.setClass(RegisterActivity.this,CitySelector.class);
                // Request code 1001 is the one onActivityResult checks before it reads the chosen
                // city.
                startActivityForResult(intent,1001);
            }
        });
    }

    /**
     * 加载弹出框，对应的xml是：layout_dialog_select_sex
     */
    private void initDialog() {
        // The dialog's buttons set tvSex to a fixed "男" or "女" and close the dialog, while cancel
        // only closes it.
        View diaContainer = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.layout_dialog_select_sex, null);
            TextView tvMan= (TextView) diaContainer.findViewById(R.id.tv_dialog_select_man);
            TextView tvWoman = (TextView) diaContainer.findViewById(R.id.tv_dialog_select_women);
            TextView tvCancel = (TextView) diaContainer.findViewById(R.id.tv_dialog_select_pic_cancel);
        tvMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mDialog is assigned at the end of this method, after the listeners are attached,
                // but clicks can only happen once the dialog is shown, so it is set by then.
                if(mDialog.isShowing()){
                    mDialog.dismiss();
                }
                tvSex.setText("男");
            }
        });
        tvWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDialog.isShowing()){
                    mDialog.dismiss();
                }
                tvSex.setText("女");
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDialog.isShowing()){
                    mDialog.dismiss();
                }
            }
        });
        // The dialog wraps the inflated view, so the three listeners above are the only controls
        // in it.
        mDialog = new CustomDialog(RegisterActivity.this, diaContainer);
    }

    /**
     * 注册
     *
     * @param account  用户名
     * @param phone    手机号
     * @param passWord 密码
     */
    private void register(String account, String phone, String passWord, String rePassword, String type, String sex, String birth, String city) {
        // Checks run in this order and stop at the first failure, so each click shows at most one
        // toast. The two passwords are compared last, after the other fields have passed.
        if (TextUtils.isEmpty(account)) {
            showToast("用户名不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            showToast("手机号不能为空");
        } else if (!AppHelper.isPhoneNumber(phone)) {
            showToast("手机号格式不正确");
        } else if (TextUtils.isEmpty(passWord)) {
            showToast("密码不能为空");
        } else if (TextUtils.isEmpty(type)) {
            showToast("用户类型不能为空");
        }else if(TextUtils.isEmpty(sex)){
            showToast("性别不能为空");
        }else if(TextUtils.isEmpty(birth)){
            showToast("生日不能为空");
        }else if(TextUtils.isEmpty(city)){
            showToast("所在地不能为空");
        } else if (!rePassword.equals(passWord)) {
            showToast("两次密码输入不一致");
        } else {

            // Disabling the button blocks a second submit while the request is pending. handleMsg
            // enables it again when any reply arrives.
            btnRegister.setEnabled(false);

            btnRegister.setText("注册中");

            // The final argument 1 is the code that handleMsg switches on for the register reply.
            userController.userRegister(account, phone, passWord, type, sex, birth, city, 1);
        }
    }

    /**
     * 消息机制的另一端
     *
     * @param msg
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // The button is reset before the switch, so it comes back for both the register and the
        // login reply, whatever their outcome.
        btnRegister.setEnabled(true);
        btnRegister.setText("注册");
        switch (msg.what) {
            case 1:
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    // 判断是否请求成功并处理
                    String success = jsonObject.getString("success");
                    // A missing "success" key throws JSONException, which is caught and logged,
                    // and no toast is shown. Values other than "true" or "false" are ignored.
                    if (!TextUtils.isEmpty(success) && success.equals("true")) {
                        // The value is discarded, but if "data" is missing or is not an object
                        // this throws, so the toast and the follow-up login are skipped.
                        jsonObject.getJSONObject("data");
                        showToast("注册成功");
                        // Logs in at once with the name and password still in the form. The reply
                        // returns as code 2.
                        userController.userLogin(etUserName.getText().toString(), etPassword.getText().toString(), 2);
                    } else if (!TextUtils.isEmpty(success) && success.equals("false")) {
                        // On failure the server's "code" is turned into a message by ServerCode.
                        // An empty mapping shows nothing.
                        String result = ServerCode.getInstance().getCodeString(jsonObject.getString("code"));
                        if (!TextUtils.isEmpty(result)) {
                            showToast(result);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // 判断是否请求成功并处理
                    String success = json.getString("success");
                    if (!TextUtils.isEmpty(success) && success.equals("true")) {
                        User user = null;
                        // 判断是否获取到了用户信息
                        String item = json.getString("data");
                        if (!TextUtils.isEmpty(item)) {
                            Type ptype = new TypeToken<User>() {
                            }.getType();
                            user = new Gson().fromJson(item, ptype);
                        }
                        if (user != null) {
                            // The token is read from the top level of the reply, not from inside
                            // "data".
                            user.setToken(json.getString("token"));
                            // 记录用户登录业务数据，保持到全局
                            application.setUser(user);
                            application.setIsLogin(true);
                            // Stores the typed account name with an empty second value and turns
                            // on auto-login for later launches.
                            SharedPreferencesManager.getInstance(RegisterActivity.this).saveUserAccount(etUserName.getText().toString(), "");
                            SharedPreferencesManager.getInstance(this).setAutoLogin(true);
                            showToast("登录成功");
                            // RESULT_OK with the launching intent is returned before finishing.
                            // The static LoginActivity reference is then finished too, so both
                            // screens close together.
                            setResult(RESULT_OK,getIntent());
                            finish();
                            if (LoginActivity.loginActivity!=null)
                                LoginActivity.loginActivity.finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens HomeActivity and finishes this screen so it is not left on the back stack.
     */
    private void jumpToMain() {
        Intent intent = new Intent();
        intent.setClass(RegisterActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1001 updates the address, using the "city_name"
        // extra.
        if(resultCode==RESULT_OK&&requestCode==1001){//选择城市后回调
            tvAddress.setText(data.getStringExtra("city_name"));
        }

    }
}
