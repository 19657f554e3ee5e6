/*
 * Second registration step: shows an image captcha, sends an SMS code, and checks it before moving
 * on to password setup. The captcha is fetched on open and again on tap. Sending the SMS needs a
 * non-empty image code; on success it stores msgId and starts a 60-second countdown on the send
 * button. Checking the SMS code passes msgId, so an SMS send must succeed before the check can
 * match a message. On success the phone and site extras move on to SetPasswordActivity with TYPE
 * 1. The register button is enabled only while both code fields hold text.
 */
package com.ralrevik.ledong.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtil;
import com.ralrevik.ledong.Event.EventRegist;
import com.ralrevik.ledong.R;
import com.ralrevik.ledong.biz.RegisterSendPhoneCodeBiz;
import com.ralrevik.ledong.biz.RegisterVcodeBiz;
import com.ralrevik.ledong.biz.RegiterValidateRegistInfoBiz;
import com.ralrevik.ledong.constants.AppConfig;
import com.ralrevik.ledong.constants.ExtraConstants;
import com.ralrevik.ledong.utils.Base64Util;

import org.greenrobot.eventbus.EventBus;

/**
 * 用戶注册-- 获取验证码
 */
public class RegistGetPhoneCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgv_code;
    private EditText et_phone_code;
    private EditText et_image_code;
    private Button btn_send_code;
    private Button btn_regist;
    /**
     * Seconds left on the countdown; the runnable decrements it and initVcode resets it to 60.
     */
    private int expired_time = 60;
    /**
     * Null until an SMS send succeeds, and then used by validateRegistInfo.
     */
    public String msgId;
    private String unionId;
    private String phone;
    private String id;
    private String name;
    private String appType;
    private String loginBgFileld;
    private RegisterVcodeBiz registerVcodeBiz;
    private String session;
    private RegisterSendPhoneCodeBiz registerSendPhoneCodeBiz;
    private RegiterValidateRegistInfoBiz regiterValidateRegistInfoBiz;

    /*每秒更新一次发送按钮上的倒计时*/
    private Handler mHandler = new Handler();
    /**
     * Each tick decrements first and then shows the value. The send success shows "60秒" at once,
     * the first tick a second later shows "59秒", and the 60th tick sets 0 and calls initVcode
     * instead of reposting, which replaces the "0秒" text.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            expired_time--;
            btn_send_code.setText(expired_time + "秒");
            if (expired_time == 0) {
                initVcode();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };
    private String domainName;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_getphonecode);
        imgv_code = (ImageView) findViewById(R.id.imgv_code);
        et_phone_code = (EditText) findViewById(R.id.et_phone_code);
        et_image_code = (EditText) findViewById(R.id.et_image_code);
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        btn_regist = (Button) findViewById(R.id.btn_regist);
        /*btn_regist 初始不可点击*/
        btn_regist.setEnabled(false);
        // These keys match the extras put by RegistActivity; they are null if the screen is opened
        // without them.
        phone = getIntent().getStringExtra("PHONE");
        unionId = getIntent().getStringExtra("UNIONID");
        loginBgFileld = getIntent().getStringExtra("LOGINBGFILELD");
        id = getIntent().getStringExtra("ID");
        domainName = getIntent().getStringExtra("DOMAINNAME");
        name = getIntent().getStringExtra("NAME");
        appType = getIntent().getStringExtra("APPTYPE");
        // Both code fields re-run chackInfo, so the register button follows the state of both.
        et_image_code.addTextChangedListener(new TextWatcher() {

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
        et_phone_code.addTextChangedListener(new TextWatcher() {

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
        findViewById(R.id.layout_login).setOnClickListener(this);
        findViewById(R.id.layou_image_code).setOnClickListener(this);
        findViewById(R.id.btn_send_code).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);
        // Loads a captcha as soon as the screen opens, so one is shown before any tap.
        getImageVcode();
    }


    /**
     * Left empty; this class does its setup in the standard onCreate(Bundle) above.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, String previousActionName) {
    }


    @Override
    public void findView() {
    }


    @Override
    public void initialize() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layou_image_code://获取图形验证码
                getImageVcode();
                break;
            case R.id.btn_send_code:
                sendCode();
                break;
            case R.id.btn_regist:
                validateRegistInfo();
                break;
            case R.id.tv_agree:
                // The agreement page needs a non-empty site id, which becomes the siteId query
                // value of the URL.
                if (id != null && id.length() >= 1) {
                    Intent intent = new Intent(RegistGetPhoneCodeActivity.this,
                            WBNextActivity.class);
                    mUrl = "http://www.portal.example/weixin/appRh/user/register/registerAgreement.htm?siteId=" + id;
                    intent.putExtra(ExtraConstants.URL, mUrl);
                    startActivity(intent);
                } else {
                    ToastUtil.show(this, "请选择站点");
                }
                break;
            case R.id.layout_login: {
                // Posting a type 2 event makes RegistActivity, if still subscribed, finish too, so
                // both registration screens close.
                EventRegist regist = new EventRegist();
                regist.Type = 2;
                EventBus.getDefault().post(regist);
                finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Each call replaces the Biz and requests a fresh captcha for the phone. Success decodes the
     * base64 image into the ImageView and keeps the returned cookie in session.
     */
    private void getImageVcode() {
        registerVcodeBiz = new RegisterVcodeBiz(new RegisterVcodeBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String base64Str, String cookie) {
                Bitmap bitmap = Base64Util.stringtoBitmap(base64Str);
                imgv_code.setImageBitmap(bitmap);
                session = cookie;
            }

            @Override
            public void onResponeFail(String desc, int errorCode) {
                ToastUtil.show(RegistGetPhoneCodeActivity.this, desc);
                dismissLoadingProgress();
            }
        });
        registerVcodeBiz.request(phone);
        registerVcodeBiz.setLoadingActivity(getClass());
    }

    private void sendCode() {
        // An empty image code blocks the send, because the request carries that text with the
        // phone and unionId.
        if (et_image_code.length() < 1) {
            ToastUtil.show(RegistGetPhoneCodeActivity.this, "请输入图形验证码");
        } else {
            registerSendPhoneCodeBiz = new RegisterSendPhoneCodeBiz(new RegisterSendPhoneCodeBiz.OnHttpShareListListener() {
                @Override
                public void onResponse(String result) {
                    msgId = result;
                    // Making the button unclickable blocks repeat sends until initVcode restores
                    // it at the end of the countdown.
                    btn_send_code.setClickable(false);
                    btn_send_code.setText(expired_time + "秒");
                    // The first tick is delayed one second, so the "60秒" text just set stays
                    // visible for a full second.
                    mHandler.postDelayed(runnable, 1000);
                }

                @Override
                public void onResponeFail(String desc, int errorCode) {
                    ToastUtil.show(RegistGetPhoneCodeActivity.this, desc);
                    // The countdown does not start on failure, so the button stays clickable for a
                    // retry.
                    dismissLoadingProgress();
                }
            });
            registerSendPhoneCodeBiz.request(phone,
                    et_image_code.getText().toString(), unionId);
            registerSendPhoneCodeBiz.setLoadingActivity(getClass());

        }
    }

    private void validateRegistInfo() {
        // A second guard behind chackInfo; an empty SMS code is reported and no request is made.
        if (et_phone_code.getText().toString().length() < 1) {
            ToastUtil.show(RegistGetPhoneCodeActivity.this, "请输入短信验证码");
        } else {
            regiterValidateRegistInfoBiz = new RegiterValidateRegistInfoBiz(new RegiterValidateRegistInfoBiz.OnHttpShareListListener() {
                @Override
                public void onResponse(String result) {
                    Intent intent = new Intent(RegistGetPhoneCodeActivity.this, SetPasswordActivity.class);
                    intent.putExtra("mobile", phone);
                    intent.putExtra("unionId", unionId);
                    // TYPE 1 selects the registration branch in SetPasswordActivity, where 0, the
                    // default, means a password reset.
                    intent.putExtra("TYPE", 1);
                    // These keys are lowercase and differ from the uppercase keys used between the
                    // first two screens; SetPasswordActivity reads these exact names.
                    intent.putExtra("domainName", domainName);
                    intent.putExtra("name", name);
                    intent.putExtra("loginBgFileld", loginBgFileld);
                    intent.putExtra("id", id);
                    intent.putExtra("appType", appType);
                    startActivity(intent);
                }

                @Override
                public void onResponeFail(String desc, int errorCode) {
                    ToastUtil.show(RegistGetPhoneCodeActivity.this, desc);
                    dismissLoadingProgress();
                }
            });
            // msgId is null here if no SMS send has succeeded on this screen.
            regiterValidateRegistInfoBiz.request(msgId, et_phone_code.getText().toString(), phone, AppConfig.APPTYPE_INFO);
            regiterValidateRegistInfoBiz.setLoadingActivity(getClass());
        }
    }

    private void initVcode() {
        // Resets the counter so the next successful send counts down from 60 again.
        expired_time = 60;
        btn_send_code.setClickable(true);
        btn_send_code.setText("发送验证码");
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick before destruction stops the runnable from touching the button
        // after the screen is gone.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * btn_regist按钮 是否可以点击的逻辑
     */
    private void chackInfo() {
        Resources resources = this.getResources();
        if (et_phone_code.getText().toString().length() > 0
                && et_image_code.getText().toString().length() > 0) {
            @SuppressWarnings("deprecation")
            Drawable btnDrawable = resources.getDrawable(R.drawable.regist_btn_select_bg);
            btn_regist.setBackgroundDrawable(btnDrawable);
            btn_regist.setEnabled(true);
        } else {
            @SuppressWarnings("deprecation")
            Drawable btnDrawable = resources.getDrawable(R.drawable.regist_btn_bg);
            btn_regist.setBackgroundDrawable(btnDrawable);
            btn_regist.setEnabled(false);
        }
    }
}
