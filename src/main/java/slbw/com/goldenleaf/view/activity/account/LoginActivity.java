/*
 * Signs a user in with a username or phone number and a password, and offers a dialog that opens
 * either the patient or the doctor registration screen. login checks both fields and calls
 * UserController with tag 1. handleMsg then parses the reply into a User, stores it on the
 * application, saves the account and the auto-login flag through SharedPreferencesManager, and
 * finishes with RESULT_OK. The static loginActivity lets DoctorRegisterActivity close this screen
 * after its own automatic login.
 */
package slbw.com.goldenleaf.view.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.business.ArticlesController;
import slbw.com.goldenleaf.business.UserController;
import slbw.com.goldenleaf.model.User;
import slbw.com.goldenleaf.util.SharedPreferencesManager;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.widget.NavBar;
import slbw.com.goldenleaf.view.widget.dialog.CustomDialog;

public class LoginActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy. It holds the live instance so other screens can
     * finish it.
     */
    public static LoginActivity loginActivity;
    private TextView btnRegister;
    private TextView btnLogin;
    private EditText editUserName;
    private EditText editPassWord;
    private CustomDialog mDialog;
    private UserController userController;
    /**
     * Remembered at submit time so handleMsg can attach and save them once the reply arrives.
     */
    private String currentPwd;
    private String currentEmailAdress;
    private NavBar navBar;
    private ArticlesController articlesController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        initListener();
        loginActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points at this instance, so destroying an older
        // instance does not null out a newer one.
        if (loginActivity == this)
            loginActivity = null;
    }

    private void initView() {
        btnRegister = (TextView) findViewById(R.id.register);
        btnLogin = (TextView) findViewById(R.id.login);
        editUserName = (EditText) findViewById(R.id.userNameText);
        editPassWord = (EditText) findViewById(R.id.passWordText);
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.setTitle("登录");
    }

    private void initData() {
        userController = new UserController(application, handler);
        articlesController = new ArticlesController(application, handler);
        // A saved user name pre-fills the user name field.
        String savedUserName = SharedPreferencesManager.getInstance(this).getValue("userName");
        String savedPassword = SharedPreferencesManager.getInstance(this).getValue("password");
        if (!TextUtils.isEmpty(savedUserName)) {
            editUserName.setText(savedUserName);
        }
        if (!TextUtils.isEmpty(savedPassword)) {

        }
    }

    private void initListener() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused afterwards.
                if (mDialog == null) {
                    initDialog();
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(editUserName.getText().toString(), editPassWord.getText().toString());
            }
        });
    }

    private void initDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_select_user_to_register, null);
        TextView tvBingren = (TextView) view.findViewById(R.id.tv_dialog_select_bingren);
        TextView tvDoctor = (TextView) view.findViewById(R.id.tv_dialog_select_doctor);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dialog_select_pic_cancel);
        tvBingren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Each option dismisses the dialog and then starts its registration screen, and
                // this activity stays open beneath it.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        tvDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                startActivity(new Intent(LoginActivity.this, DoctorRegisterActivity.class));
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

    private void login(String userName, String password) {
        // Only emptiness is checked. Neither field gets a format check here.
        if (TextUtils.isEmpty(userName)) {
            showToast("用户名/手机号不能为空！");
        } else if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空！");
        } else {
            // Disabled until handleMsg re-enables it, so one tap sends one request.
            btnLogin.setEnabled(false);
            btnLogin.setText("登录中...");
            currentPwd = password;
            // Tag 1 selects case 1 in handleMsg.
            userController.userLogin(userName, password, 1);
            currentEmailAdress = userName;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Reset on every message, so a failed login leaves the button usable.
        btnLogin.setEnabled(true);
        btnLogin.setText("登录");
        switch (msg.what) {
            case 1://登录
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // Any value other than the string "true" shows 登录失败. A missing key throws and
                    // is only logged.
                    String success = json.getString("success");
                    if (!TextUtils.isEmpty(success) && success.equals("true")) {
                        User user = null;
                        String items = json.getString("data");
                        if (!TextUtils.isEmpty(items)) {
                            Type type = new TypeToken<User>() {
                            }.getType();
                            user = new Gson().fromJson(items, type);
                        }
                        if (user != null) {
                            user.setToken(json.getString("token"));
                            // The reply carries no password, so the one typed at submit is set on
                            // the user and also saved with the account.
                            user.setPassword(currentPwd);
                            application.setUser(user);
                            application.setIsLogin(true);//保存登录状态
                            SharedPreferencesManager.getInstance(this).saveUserAccount(currentEmailAdress, currentPwd);
                            SharedPreferencesManager.getInstance(this).setAutoLogin(true);
                            showToast("登录成功");
                            // RESULT_OK tells a caller that started this screen for a result that
                            // the login succeeded.
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }
                    } else {
                        showToast("登录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Opens HomeActivity and closes this screen.
     */
    private void jumpToMain() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
