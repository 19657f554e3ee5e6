/*
 * Last step of registration, also used for password reset; it reads the phone and site extras and
 * asks for a password twice. The confirm button is enabled only while both fields hold text. On
 * click, the trimmed values must be non-empty and equal. TYPE 0 then resets the password and
 * closes the screen; any other TYPE registers the user. On a successful registration the server's
 * sites and appToken, plus the site fields and account, go to the SAVEDATE preference file, and
 * WebViewActivity opens. chackInfo reads the password fields, so findView must have assigned them
 * before it runs.
 */
package com.ralrevik.ledong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtil;
import com.ralrevik.ledong.R;
import com.ralrevik.ledong.biz.RegisterUserInfoBiz;
import com.ralrevik.ledong.biz.ResetPasswordResetPasswordBiz;
import com.ralrevik.ledong.constants.AppConfig;
import com.ralrevik.ledong.utils.SAVEDATE;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册-设置密码
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText pwdEt;
    private EditText confirmPwdEt;
    private Button confirm_btn;
    private String mobile;
    /**
     * 0 means reset and anything else means register; the default 0 applies when no TYPE extra is
     * passed.
     */
    private int Type;
    private String unionId;
    private ResetPasswordResetPasswordBiz resetPasswordResetPasswordBiz;
    private RegisterUserInfoBiz registerUserInfoBiz;
    private String loginBgFileld;
    private String id;
    private String domainName;
    private String name;
    private String appType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_set_password);
        mobile = getIntent().getStringExtra("mobile");
        unionId = getIntent().getStringExtra("unionId");
        Type = getIntent().getIntExtra("TYPE", 0);
        loginBgFileld = getIntent().getStringExtra("loginBgFileld");
        id = getIntent().getStringExtra("id");
        domainName = getIntent().getStringExtra("domainName");
        name = getIntent().getStringExtra("name");
        appType = getIntent().getStringExtra("appType");
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        // Starts disabled; chackInfo below recomputes the state from the two fields.
        confirm_btn.setEnabled(false);
        confirm_btn.setOnClickListener(this);
        // Dereferences pwdEt and confirmPwdEt, which are assigned only in findView.
        chackInfo();
    }

    private void chackInfo() {
        Resources resources = this.getResources();
        // Only non-empty text counts here, not trimming or equality; onClick checks those.
        if (pwdEt.getText().toString().length() > 0 && confirmPwdEt.getText().toString().length() > 0) {
            @SuppressWarnings("deprecation")
            Drawable btnDrawable = resources.getDrawable(R.drawable.regist_btn_select_bg);
            confirm_btn.setBackgroundDrawable(btnDrawable);
            confirm_btn.setEnabled(true);
        } else {
            @SuppressWarnings("deprecation")
            Drawable btnDrawable = resources.getDrawable(R.drawable.regist_btn_bg);
            confirm_btn.setBackgroundDrawable(btnDrawable);
            confirm_btn.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String previousActionName) {
    }


    @Override
    public void findView() {
        pwdEt = (EditText) findViewById(R.id.pwd_et);
        // Both fields re-run chackInfo on every edit, so the confirm button follows the state of
        // both.
        pwdEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                chackInfo();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmPwdEt = (EditText) findViewById(R.id.confirm_pwd_et);
        confirmPwdEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                chackInfo();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(this);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // Trimming comes before the checks, so " abc" and "abc" match, only "abc" is sent,
                // and input of only spaces counts as empty.
                String pwd = pwdEt.getText().toString().trim();
                String confirmPwd = confirmPwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(this, "请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtil.show(this, "请再次输入密码");
                    return;
                }
                // A mismatch stops here with a message, so no request is made.
                if (!pwd.equals(confirmPwd)) {
                    ToastUtil.show(this, "两次输入的密码不一致");
                    return;
                }
                if (Type == 0) {//重置密码
                    // The reset path sends mobile, unionId and the trimmed password, and only
                    // closes the screen on success.
                    resetPasswordResetPasswordBiz = new ResetPasswordResetPasswordBiz(new ResetPasswordResetPasswordBiz.OnHttpShareListListener() {
                        @Override
                        public void onResponse(String result) {
                            System.out.print(result);
                            finish();
                        }

                        @Override
                        public void onResponeFail(String desc, int errorCode) {
                            ToastUtil.show(SetPasswordActivity.this, desc);
                            // Only the failure path dismisses the loading progress, and the screen
                            // stays open for another try.
                            dismissLoadingProgress();
                        }
                    });
                    resetPasswordResetPasswordBiz.request(mobile, unionId, pwd);
                    resetPasswordResetPasswordBiz.setLoadingActivity(getClass());
                } else {
                    registerUserInfoBiz = new RegisterUserInfoBiz(new RegisterUserInfoBiz.OnHttpShareListListener() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                // getString throws JSONException when "sites" or "appToken" is
                                // missing. If "appToken" is missing, the already staged "sites"
                                // value is dropped because commit is never reached, and the
                                // exception is only printed.
                                JSONObject object = new JSONObject(result);
                                SharedPreferences.Editor edit = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE).edit();
                                edit.putString(SAVEDATE.USERALLSITE, object.getString("sites"));
                                edit.putString(SAVEDATE.APPTOKEN, object.getString("appToken"));
                                edit.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A second editor saves the site fields and account whatever the JSON
                            // parse did, so login details are kept even without a token.
                            SharedPreferences.Editor edit = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE).edit();
                            edit.putString(SAVEDATE.SITEID, id);
                            edit.putString(SAVEDATE.SITENAME, name);
                            edit.putString(SAVEDATE.UNIONID, unionId);
                            edit.putString(SAVEDATE.DOMAINNAME, domainName);
                            edit.putString(SAVEDATE.LOGINBGFILEID, loginBgFileld);
                            edit.putString(SAVEDATE.APPTYPE, appType);
                            edit.putString(SAVEDATE.ACCOUNT, mobile);
                            edit.commit();
                            // This screen closes before WebViewActivity starts, so Back from the
                            // web view does not return to the password form.
                            finish();
                            Intent intent = new Intent(SetPasswordActivity.this, WebViewActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onResponeFail(String desc, int errorCode) {
                            ToastUtil.show(SetPasswordActivity.this, desc);
                            dismissLoadingProgress();

                        }
                    });
                    // The request sends AppConfig.APPTYPE_INFO, while the appType extra is only
                    // saved to preferences.
                    registerUserInfoBiz.request(mobile, AppConfig.APPTYPE_INFO, unionId, pwd);
                    registerUserInfoBiz.setLoadingActivity(getClass());
                }
                break;
            case R.id.layout_login:
                finish();
                break;
        }
    }
}
