/*
 * Posts a logout request with the account and unionId and passes the result to the listener set in
 * the constructor. onResponse forwards the raw response text and onFailure forwards the error text
 * and code, each only when the listener is non-null.
 */
package com.ralrevik.ledong.biz;

import com.cydavio.library.http.model.HttpParams;

/**
 * 登出请求逻辑处理
 */
public class LoginUserLoginOutBiz extends HttpBiz{

    private OnHttpShareListListener			mOnHttpListener;

    public LoginUserLoginOutBiz(OnHttpShareListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnHttpShareListListener {
        void onResponse(String response);
        void onResponeFail(String errormsg, int errorNo);
    }

    /**
     * Both values are added as given, with no null or empty check, and doPost is called at once.
     */
    public void request(String account, String unionId) {
        HttpParams params = new HttpParams();
        params.addFileParam("account", account);
        params.addFileParam("unionId", unionId);
        doPost("https://www.parkservice.example/park-weixin/appRh/user/login/logout.json", params);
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
