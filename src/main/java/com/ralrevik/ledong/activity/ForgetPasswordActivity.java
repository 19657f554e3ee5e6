/*
 * Runs a two-step password-reset flow for a phone number. Step one (type 0) checks the phone
 * against the server and receives a site list. A non-empty list switches the screen to step two
 * (type 1) and fetches a picture code. In step two the user picks a site, which sets unionId,
 * enters the picture code and requests an SMS code, which stores msgId and starts a 60-second
 * countdown on the send button. The SMS code is then validated together with msgId and the phone,
 * and success hands mobile, unionId and msgId to SetPasswordActivity.
 */
package com.ralrevik.ledong.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.parse.JsonParse;
import com.cydavio.library.utils.CollectionUtil;
import com.cydavio.library.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.ralrevik.ledong.R;
import com.ralrevik.ledong.bean.SiteBean;
import com.ralrevik.ledong.biz.RegisterVcodeBiz;
import com.ralrevik.ledong.biz.RegiterValidateRegistInfoBiz;
import com.ralrevik.ledong.biz.ResetPasswordCheckUserBiz;
import com.ralrevik.ledong.biz.ResetPasswordSendPhoneCodeBiz;
import com.ralrevik.ledong.biz.ResetPasswordValidateRegistInfoBiz;
import com.ralrevik.ledong.constants.ActivityRequestCode;
import com.ralrevik.ledong.constants.AppConfig;
import com.ralrevik.ledong.constants.ExtraConstants;
import com.ralrevik.ledong.utils.Base64Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:忘记密码Activity
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    // 获取验证码等待时间
    private int expired_time;
    /**
     * Main-thread handler that drives the once-per-second countdown runnable; onDestroy removes
     * the pending callback from it.
     */
    private Handler mHandler = new Handler();
    private TextView tvSite;
    private TextView tvImageCode;
    private TextView tvPhoneCode;
    private ImageView ivImageCode;
    private EditText phoneEt;
    private EditText msgCodeEt;
    private EditText etImageCode;
    private Button verificationCodeBtn;
    private RelativeLayout layouImageCode;
    private RelativeLayout layouPhoneCode;
    private Button nextBtn;
    private RelativeLayout layoutBack;
    /**
     * Id returned by the send-SMS-code call; it is later passed to both the validation request and
     * SetPasswordActivity, so step two cannot pass validation meaningfully before a code has been
     * sent.
     */
    public String msgId;
    // 站点数据源
    private ArrayList<SiteBean> sites;
    private RegisterVcodeBiz registerVcodeBiz;
    /**
     * Cookie returned together with the picture code; each refresh of the picture replaces it.
     */
    private String mSession;
    /**
     * Stage flag read by the next button: 0 runs the phone check, 1 runs SMS code validation; it
     * is set to 1 only after a non-empty site list arrives.
     */
    private int type;
    private ResetPasswordCheckUserBiz resetPasswordCheckUserBiz;
    /**
     * Union id of the chosen site, set only through initSiteBean; the send-code button refuses to
     * work while it is empty.
     */
    private String unionId;
    private ResetPasswordSendPhoneCodeBiz resetPasswordSendPhoneCodeBiz;
    private RegiterValidateRegistInfoBiz regiterValidateRegistInfoBiz;

    @Override
    public void onCreate(Bundle savedInstanceState, String persistentState) {
        // Only inflates the layout here; views are bound separately in findView.
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    public void findView() {
        tvSite = (TextView) findViewById(R.id.tv_site);
        layouImageCode = (RelativeLayout) findViewById(R.id.layou_image_code);
        tvImageCode = (TextView) findViewById(R.id.tv_image_code);
        ivImageCode = (ImageView) findViewById(R.id.iv_image_code);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        etImageCode = (EditText) findViewById(R.id.et_image_code);
        msgCodeEt = (EditText) findViewById(R.id.msg_code_et);
        layouPhoneCode = (RelativeLayout) findViewById(R.id.layou_phone_code);
        tvPhoneCode = (TextView) findViewById(R.id.tv_phone_code);
        verificationCodeBtn = (Button) findViewById(R.id.verification_code_btn);
        tvSite.setOnClickListener(this);
        ivImageCode.setOnClickListener(this);
        verificationCodeBtn.setOnClickListener(this);
        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        // Re-evaluates the next button on every edit of the phone field, so the button follows the
        // text as it is typed or cleared.
        phoneEt.addTextChangedListener(new TextWatcher() {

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
    }

    @Override
    public void initialize() {
    }

    /**
     * Enables the next button with the selected background only while the phone field holds at
     * least one character; an empty field disables it and restores the plain background.
     */
    private void chackInfo() {
        Resources resources = getResources();
        if (phoneEt.getText().toString().length() > 0) {
            Drawable btnDrawable = resources.getDrawable(R.drawable.regist_btn_select_bg);
            nextBtn.setBackgroundDrawable(btnDrawable);
            nextBtn.setEnabled(true);
        } else {
            Drawable btnDrawable = resources.getDrawable(R.drawable.regist_btn_bg);
            nextBtn.setBackgroundDrawable(btnDrawable);
            nextBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 切换站点
            case R.id.tv_site:
                // Opens the site picker with the current site list; the chosen site comes back
                // through onActivityResult under SITE_CODE.
                Intent siteIntent = new Intent(this, SiteSelectListActivity.class);
                siteIntent.putParcelableArrayListExtra(ExtraConstants.SITE_LIST, sites);
                ForgetPasswordActivity.this.startActivityForResult(siteIntent, ActivityRequestCode.SITE_CODE);
                break;
            // 刷新图形验证码
            case R.id.iv_image_code:
                getImageVcode();
                break;
            // 获取手机验证码
            case R.id.verification_code_btn:
                // A picture code and a chosen site are both required before an SMS code is
                // requested.
                String etImage = etImageCode.getText().toString().trim();
                if (TextUtils.isEmpty(etImage)) {
                    ToastUtil.show(this, "请输入图形验证码");
                    return;
                }
                if (TextUtils.isEmpty(unionId)) {
                    ToastUtil.show(this, "请选择站点");
                    return;
                }
                // Resets the countdown start before the request; the countdown itself only begins
                // once the send call succeeds.
                expired_time = 60;
                // 发送短信验证码
                getMsgcode(etImage, unionId);

                break;
            // 下一步
            case R.id.next_btn:
                // Step one: the phone must be non-empty and exactly 11 characters long before the
                // server check runs, e.g. a 10-digit entry stops at the length toast.
                if (type == 0) {
                    String phone = phoneEt.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.show(this, "请输入手机号码");
                        return;
                    }

                    if (phone.length() != 11) {
                        ToastUtil.show(this, "请输入正确的手机号");
                        return;
                    }
                    resetPasswordCheckUser(phone);
                } else {
                    // Step two checks that both code fields are filled, though only the SMS code,
                    // msgId and phone are sent for validation.
                    if (TextUtils.isEmpty(etImageCode.getText().toString().trim())) {
                        ToastUtil.show(this, "请输入验证码");
                        return;
                    }
                    if (TextUtils.isEmpty(msgCodeEt.getText().toString().trim())) {
                        ToastUtil.show(this, "请输入短信验证码");
                        return;
                    }

                    ResetPasswordValidateRegistInfoBiz resetPasswordValidateRegistInfoBiz = new ResetPasswordValidateRegistInfoBiz(new ResetPasswordValidateRegistInfoBiz.OnHttpShareListListener() {

                        @Override
                        public void onResponse(String result) {

                            // On successful validation the data needed to set the new password is
                            // forwarded, and finish() removes this screen from the back stack.
                            Intent intent = new Intent(ForgetPasswordActivity.this, SetPasswordActivity.class);
                            intent.putExtra("mobile", phoneEt.getText().toString().trim());
                            intent.putExtra("unionId", unionId);
                            intent.putExtra("msgId", msgId);
                            startActivity(intent);
                            finish();

                        }

                        @Override
                        public void onResponeFail(String error, int code) {
                            // Failure callbacks here and below show the server's message and hide
                            // the loading indicator.
                            ToastUtil.show(ForgetPasswordActivity.this, error);
                            dismissLoadingProgress();
                        }
                    });
                    resetPasswordValidateRegistInfoBiz.request(msgId, msgCodeEt.getText().toString().trim(), phoneEt.getText().toString().trim(), AppConfig.APPTYPE_INFO);
                    resetPasswordValidateRegistInfoBiz.setLoadingActivity(this.getClass());

                }
                break;

            default:
                break;
        }
    }

    /**
     * 检查手机号码是否注册
     */
    private void resetPasswordCheckUser(String phone) {
        // The response is parsed for its sites array; a JSONException is only printed and leaves
        // the screen on step one.
        resetPasswordCheckUserBiz = new ResetPasswordCheckUserBiz(new ResetPasswordCheckUserBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // 获取数据
                    sites = JsonParse.parseArrayList(object.getString("sites"), new TypeToken<List<SiteBean>>() {
                    });

                    // An empty or missing list keeps the user on step one with a toast; otherwise
                    // the picture code is fetched and step two is shown.
                    if (!CollectionUtil.isEmpty(sites)) {
                        // 获取图形验证码
                        getImageVcode();
                        findViewById(R.id.step_one_layout).setVisibility(View.GONE);
                        findViewById(R.id.step_two_layout).setVisibility(View.VISIBLE);
                        type = 1;
                        // With exactly one site it is selected automatically, and the site label
                        // is disabled with its drawables cleared so it cannot be changed; with
                        // several sites unionId stays empty until the user picks one.
                        if (sites.size() == 1) {
                            SiteBean item = sites.get(0);
                            initSiteBean(item);
                            // 关闭站点选择功能
                            tvSite.setEnabled(false);
                            tvSite.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    } else {
                        ToastUtil.show(ForgetPasswordActivity.this, "该账户不存在站点");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onResponeFail(String error, int code) {
                ToastUtil.show(ForgetPasswordActivity.this, error);
                dismissLoadingProgress();
            }
        });
        resetPasswordCheckUserBiz.request(phone);
        resetPasswordCheckUserBiz.setLoadingActivity(this.getClass());
    }

    /**
     * 获取图形验证码
     */
    private void getImageVcode() {
        // Requests a new picture code for the current phone text; the response is Base64 image
        // data, which is decoded into the ImageView.
        registerVcodeBiz = new RegisterVcodeBiz(new RegisterVcodeBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String base64Str, String cookie) {
                Bitmap bitmap = Base64Util.stringtoBitmap(base64Str);
                ivImageCode.setImageBitmap(bitmap);
                // Keeps the cookie that came with this picture code, replacing any earlier one.
                mSession = cookie;

            }

            @Override
            public void onResponeFail(String error, int code) {
                ToastUtil.show(ForgetPasswordActivity.this, error);
                dismissLoadingProgress();
            }
        });
        registerVcodeBiz.request(phoneEt.getText().toString());
        registerVcodeBiz.setLoadingActivity(this.getClass());
    }

    /**
     * 发送短信验证码
     */
    private void getMsgcode(String etImage, String unionId) {
        // Sends the SMS code request for the phone, site and picture code; only a successful
        // response starts the countdown.
        resetPasswordSendPhoneCodeBiz = new ResetPasswordSendPhoneCodeBiz(new ResetPasswordSendPhoneCodeBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String result) {
                msgId = result;

                // The button is made unclickable and shows the remaining seconds, e.g. "60秒", with
                // the first tick scheduled one second later.
                verificationCodeBtn.setClickable(false);
                verificationCodeBtn.setText(expired_time + "秒");
                mHandler.postDelayed(runnable, 1000);
            }

            @Override
            public void onResponeFail(String error, int code) {
                ToastUtil.show(ForgetPasswordActivity.this, error);
                dismissLoadingProgress();
            }
        });
        resetPasswordSendPhoneCodeBiz.request(phoneEt.getText().toString().trim(), unionId, etImage);
        resetPasswordSendPhoneCodeBiz.setLoadingActivity(this.getClass());
    }

    /**
     * Each tick subtracts one and redraws the label; starting from 60, the 60th tick reaches 0 and
     * initVcode restores the button, otherwise the runnable reposts itself for another second.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            expired_time -= 1;
            verificationCodeBtn.setText(expired_time + "秒");
            if (expired_time == 0) {
                initVcode();
            } else {
                mHandler.postDelayed(runnable, 1000);
            }
        }
    };

    /**
     * Makes the send button clickable again and restores its original label, ending the countdown.
     */
    private void initVcode() {
        verificationCodeBtn.setClickable(true);
        verificationCodeBtn.setText("发送验证码");
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops the runnable from updating the button after the activity
        // is destroyed.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 返回数据
        switch (resultCode) {
            // Only RESULT_OK results are handled, and among them only SITE_CODE, whose data
            // carries the chosen SiteBean.
            case RESULT_OK:
                SiteBean item;
                // 请求
                switch (requestCode) {
                    // 切换站点 返回
                    case ActivityRequestCode.SITE_CODE:
                        item = data.getParcelableExtra(ExtraConstants.SITE_ITEM);
                        initSiteBean(item);
                        break;
                    default:
                        break;
                }
                break;
        }

    }

    /**
     * Shows the site name and records its unionId, which the send-code request then uses.
     */
    private void initSiteBean(SiteBean item) {

        // 展示站点名称
        tvSite.setText(item.name);
        unionId = item.unionId;

    }
}
