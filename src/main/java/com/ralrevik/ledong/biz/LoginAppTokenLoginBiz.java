/*
 * Logs in on a site's own domain with an appToken and union id. It forwards the response data text
 * to the listener, or else the failure text and code.
 */
package com.ralrevik.ledong.biz;

import com.cydavio.library.http.model.HttpParams;

/**
 * 用appToken登录站点自己的域名
 */
public class LoginAppTokenLoginBiz extends HttpBiz {

    private OnHttpShareListListener mOnHttpListener;

    public LoginAppTokenLoginBiz(OnHttpShareListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnHttpShareListListener {
        void onResponse(String response);
        void onResponeFail(String errormsg, int errorNo);
    }

    /**
     * @param domainName 站点地址，以"/"结尾
     */
    public void request(String appToken, String unionId, String domainName) {
        HttpParams params = new HttpParams();
        params.addFileParam("appToken", appToken);
        params.addFileParam("unionId", unionId);
        // Plain concatenation: "x/" gives "x/appRh/user/login/appTokenLogin.json", while a domain
        // without the trailing slash fuses the path onto its last segment.
        doPost(domainName + "appRh/user/login/appTokenLogin.json", params);
    }

    @Override
    public void onResponse(String response, int flag) {
        if (mOnHttpListener != null) {
            mOnHttpListener.onResponse(response);
        }
    }

    @Override
    public void onFailure(String error, int errorNo, int flag) {
        if (mOnHttpListener != null) {
            mOnHttpListener.onResponeFail(error, errorNo);
        }
    }

}
