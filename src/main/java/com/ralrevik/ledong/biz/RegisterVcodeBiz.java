/*
 * Requests a verification code for a mobile number. On success it passes the raw response together
 * with HttpBiz.getCookie() to a two-argument listener callback, so the caller gets the cookie that
 * goes with this response.
 */
package com.ralrevik.ledong.biz;

import com.cydavio.library.http.model.HttpParams;

/**
 * 获取验证码，回调时带上返回的cookie
 */
public class RegisterVcodeBiz extends HttpBiz{

    private OnHttpShareListListener mOnHttpListener;

    public RegisterVcodeBiz(OnHttpShareListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnHttpShareListListener {
        void onResponse(String response, String cookie);
        void onResponeFail(String errormsg, int errorNo);
    }

    public void request(String mobile) {
        HttpParams params = new HttpParams();
        params.addFileParam("mobile", mobile);
        doPost("https://www.parkservice.example/park-weixin/appRh/user/register/vcode.json", params);
    }

    @Override
    public void onResponse(String response, int flag) {
        // getCookie is read when the response arrives rather than when the request is made, so the
        // listener gets whatever cookie HttpBiz holds at that moment.
        if(mOnHttpListener != null){
            mOnHttpListener.onResponse(response, getCookie());
        }
    }

    @Override
    public void onFailure(String error, int errorNo, int flag) {
        if(mOnHttpListener != null){
            mOnHttpListener.onResponeFail(error, errorNo);
        }
    }

}
