/*
 * Stand-in for the WeChat SDK's BaseResp (no WeChat here): WeChat's answer, errCode 0 success, -1 error, -2 cancel.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
