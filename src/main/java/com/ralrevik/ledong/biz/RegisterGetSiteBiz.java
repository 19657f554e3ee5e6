/*
 * Fetches the site list for an app type and hands the unparsed response string to the listener as
 * allSite. Failures pass on the error text and code. Both callbacks ignore the flag and do nothing
 * when the listener is null.
 */
package com.ralrevik.ledong.biz;

import com.cydavio.library.http.model.HttpParams;

/**
 * 获取站点地址
 */
public class RegisterGetSiteBiz extends HttpBiz{

    private OnHttpShareListListener			mOnHttpListener;

    public RegisterGetSiteBiz(OnHttpShareListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnHttpShareListListener {
        void onResponse(String allSite);
        void onResponeFail(String errormsg, int errorNo);
    }

    /**
     * The caller supplies appType here, while some other requests in this package read it from
     * AppConfig.
     */
    public void request(String appType) {
        HttpParams params = new HttpParams();
        params.addFileParam("appType", appType);
        doPost("https://www.parkservice.example/park-weixin/appRh/user/register/getSite.json", params);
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
