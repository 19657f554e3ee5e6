/*
 * Requests an SMS code during registration by posting the mobile number, the code typed from the
 * image check and the unionId. It also hands the same vcode to HttpBiz.setCookie. The listener
 * receives the raw response, or the error text and code.
 */
package com.ralrevik.ledong.biz;

import com.cydavio.library.http.model.HttpParams;

/**
 * 发送短信验证码
 */
public class RegisterSendPhoneCodeBiz extends HttpBiz{

    private OnHttpShareListListener mOnHttpListener;

    public RegisterSendPhoneCodeBiz(OnHttpShareListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnHttpShareListListener {
        void onResponse(String response);
        void onResponeFail(String errormsg, int errorNo);
    }

    public void request(String mobile, String vcode, String unionId) {
        HttpParams params = new HttpParams();
        params.addFileParam("mobile", mobile);                  //手机号
        params.addFileParam("vcode", vcode);                    //验证码
        params.addFileParam("unionId", unionId);
        // The vcode is passed to setCookie before doPost so the value is already in place when the
        // post is issued. Moving this after doPost would separate it from this request.
        setCookie(vcode);
        doPost("https://www.parkservice.example/park-weixin/appRh/user/register/sendPhoneCode.json", params);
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
