/*
 * Stand-in for the WeChat SDK's IWXAPI (no WeChat here): registerApp and sendReq answer false;
 * handleIntent reads a payment answer from the extras named in WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
