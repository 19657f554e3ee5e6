/*
 * Posts a city code to the site-existence endpoint. It forwards the response data text unparsed to
 * the listener, or else the failure text and code.
 */
package com.ralrevik.ledong.biz;

import com.cydavio.library.http.model.HttpParams;

/**
 * 查询城市是否有站点，返回{"cityCode":..., "site":{...}}
 */
public class CityCodeSiteExistBiz extends HttpBiz {

    private OnHttpShareListListener mOnHttpListener;

    public CityCodeSiteExistBiz(OnHttpShareListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnHttpShareListListener {
        void onResponse(String response);
        void onResponeFail(String errormsg, int errorNo);
    }

    public void request(String cityCode) {
        HttpParams params = new HttpParams();
        params.addFileParam("cityCode", cityCode);
        doPost("https://www.parkservice.example/park-weixin/app/site/cityCodeSiteExist.json", params);
    }

    @Override
    public void onResponse(String response, int flag) {
        if (mOnHttpListener != null) {
            // The listener gets HttpBiz's extracted data text and must parse it itself.
            mOnHttpListener.onResponse(response);
        }
    }

    @Override
    public void onFailure(String error, int errorNo, int flag) {
        if (mOnHttpListener != null) {
            // With a null listener, both outcomes are silently dropped.
            mOnHttpListener.onResponeFail(error, errorNo);
        }
    }

}
