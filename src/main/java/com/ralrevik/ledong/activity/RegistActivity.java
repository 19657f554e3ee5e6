/*
 * Collects the phone number and site for a new registration, then checks the number with the
 * server before moving on. Site details arrive as EventRegist events posted on the EventBus. A
 * type 1 event fills the site fields and the site label, and a type 2 event closes this screen.
 * The next button is enabled only while both the phone field and the site label hold text. On
 * click, a chosen site and an 11-character number start RegistCheckMobileBiz, and its success
 * opens RegistGetPhoneCodeActivity with the phone and site fields as extras.
 */
package com.ralrevik.ledong.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.library.widget.ClearEditText;
import com.ralrevik.ledong.Event.EventRegist;
import com.ralrevik.ledong.R;
import com.ralrevik.ledong.biz.RegistCheckMobileBiz;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册界面
 */

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText et_phone;
    private TextView tv_site;
    private Button btn_net;
    private String siteName;
    /**
     * Stays null until a type 1 event arrives, and onClick reads null as "no site chosen".
     */
    private String unionId;
    private String loginBgFileld;
    private String id;
    private String domainName;
    private String appType;
    private RegistCheckMobileBiz registCheckMobileBiz;

    @Override
    public void onCreate(Bundle savedInstanceState, String previousActionName) {
        setContentView(R.layout.activity_regist);
        // Registering here lets getName receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        et_phone = (ClearEditText) findViewById(R.id.ed_phone);
        tv_site = (TextView) findViewById(R.id.tv_site);
        btn_net = (Button) findViewById(R.id.btn_net);
        // Sets the button's background and enabled state from the fields before the user types
        // anything.
        chackInfo();
        btn_net.setOnClickListener(this);
        // Each edit to the phone re-runs chackInfo, so the button follows the field as it changes.
        et_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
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
        // Forces the button off after chackInfo, so it starts disabled until the next text change
        // or site event runs chackInfo again.
        btn_net.setEnabled(false);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.layout_login).setOnClickListener(this);
        findViewById(R.id.layou_select_site).setOnClickListener(this);
        findViewById(R.id.btn_net).setOnClickListener(this);
    }

    /**
     * Delivered on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getName(EventRegist regist) {
        switch (regist.Type) {
            case 1:
                tv_site.setText(regist.name);
                unionId = regist.unionId;
                loginBgFileld = regist.loginBgFileld;
                domainName = regist.domainName;
                id = regist.id;
                siteName = regist.name;
                appType = regist.appType;
                // Re-evaluates the button now that the site label may be non-empty.
                chackInfo();
                break;
            case 2:
                // A type 2 event is posted by RegistGetPhoneCodeActivity's login link, so this
                // screen closes as well.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void findView() {

    }

    @Override
    public void initialize() {

    }

	/*检查手机号，成功后进入获取验证码界面*/
    private void checkMobile(String mobileNo) {
        // A new Biz is built on every check, and its listener captures this activity's fields as
        // they are when the response comes back.
        registCheckMobileBiz = new RegistCheckMobileBiz(new RegistCheckMobileBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String result) {
                /*手机号检查成功后进入下一个界面*/
                Intent intent = new Intent(RegistActivity.this, RegistGetPhoneCodeActivity.class);
                // Reads the field's text when the response arrives, not the mobileNo argument, so
                // edits made during the request are the ones sent on.
                intent.putExtra("PHONE", et_phone.getText().toString());
                intent.putExtra("UNIONID", unionId);
                intent.putExtra("NAME", siteName);
                intent.putExtra("ID", id);
                intent.putExtra("DOMAINNAME", domainName);
                intent.putExtra("APPTYPE", appType);
                intent.putExtra("LOGINBGFILELD", loginBgFileld);
                startActivity(intent);
            }

            @Override
            public void onResponeFail(String desc, int errorCode) {
                ToastUtil.show(RegistActivity.this, desc);
                // Only the failure path dismisses the loading progress here.
                dismissLoadingProgress();
            }
        });
        registCheckMobileBiz.request(mobileNo, unionId);
        registCheckMobileBiz.setLoadingActivity(getClass());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.btn_net: {
                String mobileNo = et_phone.getText().toString();
                // A chosen site and exactly 11 characters start the check. Otherwise the missing
                // site is reported first. For example, with a site chosen and "1380000" (7
                // characters), only the phone message is shown.
                if (unionId != null && mobileNo.length() == 11) {
                    checkMobile(et_phone.getText().toString());
                } else if (unionId == null) {
                    ToastUtil.show(this, "请选择站点");
                } else if (mobileNo.length() != 11) {
                    ToastUtil.show(this, "请输入正确的手机号");
                }
            }
            break;
            // This only opens the site list; the site fields are filled later, by a type 1 event
            // handled in getName.
            case R.id.layou_select_site: {
                Intent intent = new Intent(RegistActivity.this, AllSiteActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.layout_login: {
                finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * The site test uses the label's text, not unionId, so the button can be enabled while onClick
     * still finds no site.
     */
    private void chackInfo() {
        Resources resources = getResources();
        if (et_phone.getText().toString().length() > 0 && tv_site.getText().toString().length() > 0) {
            @SuppressWarnings("deprecation")
            Drawable btnDrawable = resources.getDrawable(R.drawable.regist_btn_select_bg);
            btn_net.setBackgroundDrawable(btnDrawable);
            btn_net.setEnabled(true);
        } else {
            @SuppressWarnings("deprecation")
            Drawable btnDrawable = resources.getDrawable(R.drawable.regist_btn_bg);
            btn_net.setBackgroundDrawable(btnDrawable);
            btn_net.setEnabled(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the base progress view every time this screen starts, including on return from a
        // later screen.
        findViewById(R.id.base_progress_view).setVisibility(View.GONE);
    }

    /*活动销毁时将订阅取消*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
