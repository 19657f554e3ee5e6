/*
 * Handles account login. After a non-empty username and password check, a user check returns the
 * account's sites, and the whole response is saved to SharedPreferences. Several sites send the
 * user to SiteSelectListActivity with the credentials; exactly one site is logged into directly.
 * That path stores the site's fields, performs the user login, saves the returned appToken, builds
 * the site's base URL, runs a token login and opens WebViewActivity. A second back press within
 * two seconds exits the app.
 */
package com.ralrevik.ledong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.parse.JsonParse;
import com.cydavio.library.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.ralrevik.ledong.R;
import com.ralrevik.ledong.app.App;
import com.ralrevik.ledong.bean.SiteBean;
import com.ralrevik.ledong.biz.LoginAppTokenLoginBiz;
import com.ralrevik.ledong.biz.LoginCheckUserBiz;
import com.ralrevik.ledong.biz.LoginUserLoginBiz;
import com.ralrevik.ledong.constants.AppConfig;
import com.ralrevik.ledong.constants.ExtraConstants;
import com.ralrevik.ledong.utils.SAVEDATE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 登录的Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgv_bg;

    private ImageView imgv_logo;

    private ImageView imgv_showOrHide;

    private EditText et_username;

    private EditText et_password;

    /**
     * 密码可见状态
     */
    private boolean isShow = false;

    /**
     * 首次按键时间
     */
    private long mLastClickBackTime = 0;
    private LoginCheckUserBiz loginCheckUserBiz;
    private LoginUserLoginBiz loginUserLoginBiz;
    /**
     * Site list from the user check; userLoginAction reads its first element, so it must be filled
     * first.
     */
    private ArrayList<SiteBean> sites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated and views are bound here rather than in the BaseActivity hooks
        // below, which are left empty.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        imgv_bg = (ImageView) findViewById(R.id.imgv_bg);
        imgv_logo = (ImageView) findViewById(R.id.imgv_logo);

        imgv_showOrHide = (ImageView) findViewById(R.id.imgv_showOrHide);

        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);

        // The password field starts masked; passwordShowOrHide toggles between this mask and plain
        // text.
        et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        findViewById(R.id.layou_see).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        findViewById(R.id.tv_forget_passord).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String persistentState) {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void findView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_confirm:
                loginAction();
                break;
            case R.id.btn_regist://注册
                Intent intent = new Intent(this, RegistActivity.class);
                startActivity(intent);
                break;
            case R.id.layou_see:
                passwordShowOrHide();
                break;
            case R.id.tv_forget_passord://忘记密码
                Intent forgetIntent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(forgetIntent);
                break;
        }
    }

    /**
     * 描述:登录
     */
    private void loginAction() {
        // 用户名或密码为空
        if (et_username.getText().toString().length() < 1 || et_password.getText().toString().length() < 1) {
            ToastUtil.show(this, "请输入用户名或密码！");
            return;
        }
        // The loading indicator is shown before the request; the failure callbacks hide it again.
        showLoadingProgress();
        loginCheckUserBiz = new LoginCheckUserBiz(new LoginCheckUserBiz.OnHttpShareListListener() {

            @Override
            public void onResponse(String s) {
                JSONObject object;
                try {
                    object = new JSONObject(s);
                    // The raw check-user response is saved under ALLSITE before parsing, so it is
                    // stored even when parsing later fails.
                    SharedPreferences spfs = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE);
                    SharedPreferences.Editor edit = spfs.edit();
                    edit.putString(SAVEDATE.ALLSITE, s);
                    edit.commit();
                    // 获取数据
                    sites = JsonParse.parseArrayList(object.getString("sites"), new TypeToken<List<SiteBean>>() {
                    });
                    // Several sites go to the picker, which receives the password, account, raw
                    // sites JSON and parsed list, together with Type 1; exactly one site logs in
                    // straight away; an empty list shows a toast.
                    if (sites.size() > 0) {
                        if (sites.size() > 1) {
                            Intent siteIntent = new Intent(LoginActivity.this, SiteSelectListActivity.class);
                            siteIntent.putExtra("Type", 1);
                            siteIntent.putExtra("PASSWROD", et_password.getText().toString());
                            siteIntent.putExtra("ACCOUNT", et_username.getText().toString());
                            siteIntent.putExtra("ALLSITECONTENT", object.getString("sites"));
                            siteIntent.putParcelableArrayListExtra(ExtraConstants.SITE_LIST, sites);
                            LoginActivity.this.startActivity(siteIntent);
                        } else if (sites.size() == 1) {
                            userLoginAction();
                        }
                    } else {
                        ToastUtil.show(LoginActivity.this, "该账号没有可登录的站点");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(LoginActivity.this, "登录失败，请稍后重试");
                }
            }

            @Override
            public void onResponeFail(String error, int code) {
                ToastUtil.show(LoginActivity.this, error);
                dismissLoadingProgress();
            }
        });
        // Sends the account, password, app version name and app type for the user check.
        loginCheckUserBiz.request(et_username.getText().toString(), et_password.getText().toString(), getVersionName(), AppConfig.APPTYPE_INFO);
        loginCheckUserBiz.setLoadingActivity(this.getClass());
    }

    /**
     * 描述:密码显示或隐藏
     */
    private void passwordShowOrHide() {

        // isShow records the current state: false means masked, so the field is switched to plain
        // text with the open-eye icon, and the reverse when true, after which the flag flips.
        if (!isShow) {
            imgv_showOrHide.setImageResource(R.mipmap.eyesee);

            et_password.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            imgv_showOrHide.setImageResource(R.mipmap.eyenosee);

            et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }

        isShow = !isShow;
    }

    /**
     * 获取当前版本号
     *
     * @return 版本名称，获取失败时为空字符串
     */
    public String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo;
        // Stays an empty string if the package lookup fails, so callers always receive a non-null
        // version.
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private void userLoginAction() {
        // 获取数据
        final SiteBean item = sites.get(0);
        // The single site's id, name, unionId, domain, login background id, app type and the
        // account are saved before the login request, so they are stored even if that login fails.
        SharedPreferences sp = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(SAVEDATE.SITEID, item.id);
        edit.putString(SAVEDATE.SITENAME, item.name);
        edit.putString(SAVEDATE.UNIONID, item.unionId);
        edit.putString(SAVEDATE.DOMAINNAME, item.domainName);
        edit.putString(SAVEDATE.LOGINBGFILEID, item.loginBgFileId);
        edit.putString(SAVEDATE.APPTYPE, item.appType);
        edit.putString(SAVEDATE.ACCOUNT, et_username.getText().toString());
        edit.commit();
        loginUserLoginBiz = new LoginUserLoginBiz(new LoginUserLoginBiz.OnHttpShareListListener() {

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // optString keeps a missing sites field from failing; it is saved as
                    // USERALLSITE. A missing appToken, however, throws and shows the failure
                    // toast.
                    String data = object.optString("sites");
                    SharedPreferences spfs = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE);
                    SharedPreferences.Editor edit = spfs.edit();
                    edit.putString(SAVEDATE.USERALLSITE, data);
                    edit.commit();
                    appTokenLogin(object.getString("appToken"), item.unionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(LoginActivity.this, "登录失败，请稍后重试");
                }
            }

            @Override
            public void onResponeFail(String error, int code) {
                ToastUtil.show(LoginActivity.this, error);
                dismissLoadingProgress();
            }
        });
        // Logs in against the single site's unionId with fixed "ANDROID" platform text and empty
        // strings in two of the slots.
        loginUserLoginBiz.request(et_username.getText().toString(), et_password.getText().toString(), getVersionName(), "", item.unionId, "", "ANDROID");
        loginUserLoginBiz.setLoadingActivity(this.getClass());
    }

    /**
     * 登录访问h5页面
     *
     * @param appToken 登录返回的appToken
     */
    private void appTokenLogin(String appToken, String unionId) {
        // The appToken is stored first, then passed to the token login.
        SharedPreferences spfs = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE);
        SharedPreferences.Editor edit = spfs.edit();
        edit.putString(SAVEDATE.APPTOKEN, appToken);
        edit.commit();
        LoginAppTokenLoginBiz loginAppTokenLoginBiz = new LoginAppTokenLoginBiz(new LoginAppTokenLoginBiz.OnHttpShareListListener() {

            @Override
            public void onResponse(String s) {
                // A successful token login opens the web view; this activity is not finished.
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                LoginActivity.this.startActivity(intent);
            }

            @Override
            public void onResponeFail(String error, int code) {
                ToastUtil.show(LoginActivity.this, error);
                dismissLoadingProgress();
            }
        });
        String domainName = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE).getString(SAVEDATE.DOMAINNAME, "");
        if (!domainName.contains("http")) {
            domainName = "http://" + domainName;
        }
        if (!domainName.substring(domainName.length() - 1, domainName.length()).equals("/")) {
            domainName = domainName + "/";
        }
        loginAppTokenLoginBiz.request(appToken, unionId, domainName);
        loginAppTokenLoginBiz.setLoadingActivity(this.getClass());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the shared progress view each time the screen becomes visible, e.g. when returning
        // from the web view or the site picker.
        findViewById(R.id.base_progress_view).setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses: if the previous press came less than 2000 ms earlier the app
        // exits, otherwise a toast asks for another press. The first press compares against 0, so
        // it never exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long curTime = System.currentTimeMillis();
            if ((curTime - mLastClickBackTime) < 2000) {
                super.onBackPressed();
                App.getInstance().exitApplication();
            } else {
                ToastUtil.show(this, "再按一次退出应用");
            }
            // The timestamp is updated on every back press, so each press opens a new two-second
            // window.
            mLastClickBackTime = curTime;
            // Returning true consumes the back key so the default handling does not close the
            // activity on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
