/*
 * Asks the server whether a mobile number is already registered by posting it with the unionId.
 * The raw answer, or the error text and code, goes to the listener given in the constructor, and
 * any interpretation of the answer is left to that listener.
 */
package com.ralrevik.ledong.biz;

import com.cydavio.library.http.model.HttpParams;

/**
 * 注册时检查该手机号用户是否存在（判断是否注册过）
 */
public class RegistCheckMobileBiz extends HttpBiz{

    private OnHttpShareListListener			mOnHttpListener;

    public RegistCheckMobileBiz(OnHttpShareListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnHttpShareListListener {
        void onResponse(String response);

        void onResponeFail(String errormsg, int errorNo);
    }

    /**
     * Sends only these two fields and adds no appType, unlike ResetPasswordCheckUserBiz.
     */
    public void request(String mobile, String unionId) {
        HttpParams params = new HttpParams();
        params.addFileParam("mobile", mobile);
        params.addFileParam("unionId", unionId);

        doPost("https://www.parkservice.example/park-weixin/appRh/user/register/checkMobile.json", params);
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
