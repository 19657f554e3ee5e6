/*
 * Receives WeChat SDK callbacks, turns a payment response into one of three in-app broadcasts
 * (success, cancel or error) and then closes. The API is created from the app id that App.init
 * copies into Static. Each incoming Intent, first or new, goes to handleIntent, which dispatches
 * to onReq or onResp.
 */
package com.ralrevik.ledong.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.activity.BaseUtils;
import com.cydavio.library.common.BroadcastCode;
import com.cydavio.library.common.Static;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：转为应用内广播（WBNextActivity.onReceiveBroadcast处理）后关闭
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        api = WXAPIFactory.createWXAPI(this, Static.WEIXIN_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void findView() {
    }

    @Override
    public void initialize() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest launch before that launch is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses that are not payments send nothing but still close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    BaseUtils.sendBroadcast(this, BroadcastCode.WXPAY_SUCCESS_CODE, null);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    BaseUtils.sendBroadcast(this, BroadcastCode.WXPAY_CANCEL_CODE, null);
                    break;
                // Any code other than success or user cancel is reported as an error.
                default:
                    BaseUtils.sendBroadcast(this, BroadcastCode.WXPAY_ERR_CODE, null);
                    break;
            }
        }
        // finish() runs for every response, so the screen closes after any response callback.
        finish();
    }
}
