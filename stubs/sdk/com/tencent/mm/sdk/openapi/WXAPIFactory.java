/*
 * Stand-in for the WeChat SDK's WXAPIFactory (no WeChat here). The IWXAPI it makes registers nothing and sends
 * nothing (both answer false). handleIntent plays WeChat's answer to a payment: an intent with the int extra
 * "wxapi_errcode" (0 success, -1 error, -2 cancel) and the optional String extra "wxapi_errstr" becomes a PayResp
 * (getType() COMMAND_PAY_BY_WX) handed to handler.onResp, and handleIntent returns true; an intent without
 * "wxapi_errcode" returns false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    public static final String EXTRA_ERR_CODE = "wxapi_errcode";
    public static final String EXTRA_ERR_STR = "wxapi_errstr";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
