/*
 * Submits a share-reward claim by posting one token. On success the listener is notified with no
 * arguments. On failure it receives the error text and code.
 */
package com.ralrevik.ledong.biz;

import com.cydavio.library.http.model.HttpParams;

/**
 * 提交分享领取请求
 */
public class ShareBiz extends HttpBiz{

    private OnHttpShareListListener			mOnHttpListener;

    public ShareBiz(OnHttpShareListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnHttpShareListListener {
        void onResponse();
        void onResponeFail(String errormsg, int errorNo);
    }

    public void request(String token) {
        HttpParams params = new HttpParams();
        params.addFileParam("token", token);
        doPost("https://www.parkservice.example/park-weixin//coupon/common/appShareReceive.json", params);
    }

    /**
     * The response body is discarded: the success callback only signals that the request finished
     * without an HttpBiz failure.
     */
    @Override
    public void onResponse(String response, int flag) {
        if(mOnHttpListener != null){
            mOnHttpListener.onResponse();
        }
    }

    @Override
    public void onFailure(String error, int errorNo, int flag) {
        if(mOnHttpListener != null){
            mOnHttpListener.onResponeFail(error, errorNo);
        }
    }

}
