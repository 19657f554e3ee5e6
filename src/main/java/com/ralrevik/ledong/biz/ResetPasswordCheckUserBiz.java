/*
 * Checks during password reset whether an account exists by posting the account with the AppConfig
 * app type. The result goes unparsed to the listener given in the constructor, or the error text
 * and code go to onResponeFail.
 */
package com.ralrevik.ledong.biz;

import com.cydavio.library.http.model.HttpParams;
import com.ralrevik.ledong.constants.AppConfig;

/**
 * 忘记密码时判断用户是否存在（判断是否注册过）
 */
public class ResetPasswordCheckUserBiz extends HttpBiz{

    private OnHttpShareListListener			mOnHttpListener;

    public ResetPasswordCheckUserBiz(OnHttpShareListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnHttpShareListListener {
        void onResponse(String response);

        void onResponeFail(String errormsg, int errorNo);
    }

    public void request(String account) {
        HttpParams params = new HttpParams();
        params.addFileParam("account", account);
        // Taken from AppConfig, not from the caller, so every check uses the app's configured
        // type.
        params.addFileParam("appType", AppConfig.APPTYPE_INFO);

        // The URL is used as written; request sends nothing besides these two fields.
        doPost("https://www.parkservice.example/park-weixin//appRh/user/resetPassword/checkUser.json", params);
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
