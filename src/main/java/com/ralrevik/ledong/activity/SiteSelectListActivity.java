/*
 * Lists the sites passed in the intent by name and acts on a tap in one of two ways. If the
 * intent's Type extra is 1, the site and account are saved to preferences and the user is logged
 * in with the passed account and password. The returned appToken is then used to log into that
 * site's domain before WebViewActivity opens. Otherwise the chosen SiteBean goes back to the
 * caller as the result and the screen closes.
 */
package com.ralrevik.ledong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtil;
import com.ralrevik.ledong.R;
import com.ralrevik.ledong.adapter.MenuAdapter;
import com.ralrevik.ledong.bean.SiteBean;
import com.ralrevik.ledong.biz.LoginAppTokenLoginBiz;
import com.ralrevik.ledong.biz.LoginUserLoginBiz;
import com.ralrevik.ledong.constants.ExtraConstants;
import com.ralrevik.ledong.utils.SAVEDATE;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 站点列表（extra:site_list）。
 * 忘记密码（请求码14）：选中的站点以extra:site_item返回。
 * 登录（Type 1，带ACCOUNT、PASSWROD）：选中后登录该站点并进入WebViewActivity。
 */
public class SiteSelectListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mSiteLv;
    private ArrayList<SiteBean> mSites;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_site_select_list);
    }

    @Override
    public void findView() {
        mSiteLv = (ListView) findViewById(R.id.site_lv);
        mSiteLv.setOnItemClickListener(this);
    }

    @Override
    public void initialize() {
        // The list extra is required; rows are added in list order, so a row position indexes
        // mSites.
        mSites = getIntent().getParcelableArrayListExtra(ExtraConstants.SITE_LIST);
        MenuAdapter adapter = new MenuAdapter(this);
        for (SiteBean site : mSites) {
            adapter.addString(site.name);
        }
        mSiteLv.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SiteBean item = mSites.get(position);
        // Type defaults to 0 when absent, which selects the return-result path.
        if (getIntent().getIntExtra("Type", 0) == 1) {
            userLoginAction(item);
        } else {
            Intent data = new Intent();
            data.putExtra(ExtraConstants.SITE_ITEM, item);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 与LoginActivity单站点登录相同：保存站点与账号，登录，再用appToken登录站点
     */
    private void userLoginAction(final SiteBean item) {
        String account = getIntent().getStringExtra("ACCOUNT");
        // Site and account are saved before the login request, so they stay stored even if login
        // fails.
        SharedPreferences.Editor edit = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE).edit();
        edit.putString(SAVEDATE.SITEID, item.id);
        edit.putString(SAVEDATE.SITENAME, item.name);
        edit.putString(SAVEDATE.UNIONID, item.unionId);
        edit.putString(SAVEDATE.DOMAINNAME, item.domainName);
        edit.putString(SAVEDATE.LOGINBGFILEID, item.loginBgFileId);
        edit.putString(SAVEDATE.APPTYPE, item.appType);
        edit.putString(SAVEDATE.ACCOUNT, account);
        // commit writes synchronously; appTokenLogin later reads DOMAINNAME back from these
        // preferences.
        edit.commit();
        LoginUserLoginBiz loginUserLoginBiz = new LoginUserLoginBiz(new LoginUserLoginBiz.OnHttpShareListListener() {

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    SharedPreferences.Editor edit = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE).edit();
                    // optString lets a missing sites field through as an empty string, but a
                    // missing appToken throws and stops the chain with only a printed trace.
                    edit.putString(SAVEDATE.USERALLSITE, object.optString("sites"));
                    edit.putString(SAVEDATE.APPTOKEN, object.getString("appToken"));
                    edit.commit();
                    // The second login step starts only after the first succeeds and its token is
                    // stored.
                    appTokenLogin(object.getString("appToken"), item.unionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponeFail(String error, int code) {
                ToastUtil.show(SiteSelectListActivity.this, error);
                dismissLoadingProgress();
            }
        });
        // Arguments in order: account, password, version name, an empty string, unionId, another
        // empty string and "ANDROID".
        loginUserLoginBiz.request(account, getIntent().getStringExtra("PASSWROD"), getVersionName(), "", item.unionId, "", "ANDROID");
        loginUserLoginBiz.setLoadingActivity(this.getClass());
    }

    private void appTokenLogin(String appToken, String unionId) {
        LoginAppTokenLoginBiz loginAppTokenLoginBiz = new LoginAppTokenLoginBiz(new LoginAppTokenLoginBiz.OnHttpShareListListener() {

            @Override
            public void onResponse(String s) {
                // Success of the token login opens WebViewActivity; this screen stays on the
                // stack.
                startIntent(WebViewActivity.class);
            }

            @Override
            public void onResponeFail(String error, int code) {
                ToastUtil.show(SiteSelectListActivity.this, error);
                dismissLoadingProgress();
            }
        });
        String domainName = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE).getString(SAVEDATE.DOMAINNAME, "");
        if (!domainName.contains("http")) {
            domainName = "http://" + domainName;
        }
        if (!domainName.endsWith("/")) {
            domainName = domainName + "/";
        }
        loginAppTokenLoginBiz.request(appToken, unionId, domainName);
        loginAppTokenLoginBiz.setLoadingActivity(this.getClass());
    }

    private String getVersionName() {
        try {
            // The version name is sent with the login; an empty string is sent if the package
            // lookup fails.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
