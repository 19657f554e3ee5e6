/*
 * Checks the SMS code during registration by posting the SMS message id, the code the user typed,
 * the phone number and the app type. The raw reply, or the error text and code, is sent to the
 * listener given in the constructor.
 */
package com.ralrevik.ledong.biz;

import com.cydavio.library.http.model.HttpParams;

/**
 * 注册时校验短信验证码等信息
 */
public class RegiterValidateRegistInfoBiz extends HttpBiz{

    private OnHttpShareListListener mOnHttpListener;

    public RegiterValidateRegistInfoBiz(OnHttpShareListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnHttpShareListListener {
        void onResponse(String response);
        void onResponeFail(String errormsg, int errorNo);
    }

    /**
     * The msgId must be the id of the SMS the user received, so that authCode is checked against
     * that message. The fields and their order match ResetPasswordValidateRegistInfoBiz; only the
     * endpoint path differs.
     */
    public void request(String msgId, String authCode, String mobilePhoneNo, String appType) {
        HttpParams params = new HttpParams();
        params.addFileParam("msgId", msgId);                        //短信id
        params.addFileParam("authCode", authCode);                  //用户编辑的手机验证码
        params.addFileParam("mobilePhoneNo", mobilePhoneNo);        //用户手机号
        params.addFileParam("appType", appType);
        doPost("https://www.parkservice.example/park-weixin/appRh/user/register/validateRegistInfo.json", params);
    }

    @Override
    public void onResponse(String response, int flag) {
        if(mOnHttpListener != null){
            mOnHttpListener.onResponse(response);
        }
    }

    @Override
    public void onFailure(String error, int errorNo, int flag) {
        if(mOnHttpListener != null){
            mOnHttpListener.onResponeFail(error, errorNo);
        }
    }

}
