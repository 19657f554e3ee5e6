/*
 * Posts a site id to the ad-list endpoint. It hands the listener an Ad parsed from the response's
 * data field, or the failure text and code.
 */
package com.ralrevik.ledong.biz;

import com.cydavio.library.http.model.HttpParams;
import com.cydavio.library.http.parse.JsonParse;
import com.ralrevik.ledong.bean.Ad;

/**
 * 获取站点广告
 */
public class AppAdListBiz extends HttpBiz {

    private OnAppAdListListener mOnHttpListener;

    public AppAdListBiz(OnAppAdListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnAppAdListListener {
        void onSuccess(Ad ad);
        void onFail(String content, int code);
    }

    public void request(String siteId) {
        HttpParams params = new HttpParams();
        params.addFileParam("siteId", siteId);
        doPost("https://www.parkservice.example/park-weixin/app/ad/appAdList.json", params);
    }

    @Override
    public void onResponse(String response, int flag) {
        if (mOnHttpListener != null) {
            // response is already the data part that HttpBiz.parseResponse extracted, not the
            // whole body.
            mOnHttpListener.onSuccess(JsonParse.parse(response, Ad.class));
        }
    }

    @Override
    public void onFailure(String error, int errorNo, int flag) {
        if (mOnHttpListener != null) {
            // errorNo is the server's code (0 when it is not numeric) or else the HTTP response
            // code.
            mOnHttpListener.onFail(error, errorNo);
        }
    }

}
