/*
 * Base for the app's requests: subclasses call doPost, parseResponse unwraps the server envelope,
 * and onResponse(Request, Response) routes the result to the subclass's onResponse or onFailure. A
 * cookie from any response is kept per instance and sent on that instance's later posts. An
 * optional loading view shows from setLoadingActivity until the reply arrives.
 */
package com.ralrevik.ledong.biz;

import android.app.Activity;
import android.text.TextUtils;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.HttpManager;
import com.cydavio.library.http.listener.OnHttpListener;
import com.cydavio.library.http.model.HttpParams;
import com.cydavio.library.http.model.Request;
import com.cydavio.library.http.model.Response;
import com.ralrevik.ledong.app.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务请求基类：发送表单，解析服务器的 {success, code, data|msg} 包体
 */
public abstract class HttpBiz extends HttpManager implements OnHttpListener {

    private String mCookie;

    private Class<?> mLoadingActivity;

    public HttpBiz() {
        // Routes the manager's callbacks to this object's onResponse(Request, Response).
        setListener(this);
    }

    protected void doPost(String url, HttpParams params) {
        if (!TextUtils.isEmpty(mCookie)) {
            getHttpConnectionConfig().addHeader("Cookie", mCookie);
        }
        request("POST", url, params);
    }

    @Override
    public Response parseResponse(Response response) throws JSONException {
        JSONObject object = new JSONObject(response.data);
        // optString turns both "1" and the number 1 into "1"; any other value, or a missing key,
        // is a failure.
        if ("1".equals(object.optString("success"))) {
            // A missing or null data becomes "", so on this path subclasses get "" rather than
            // null.
            response.data = object.isNull("data") ? "" : object.get("data").toString();
        } else {
            // optString gives "" for a missing code, and that non-null value still marks the
            // response as a failure below.
            response.custCode = object.optString("code");
            response.error = object.optString("msg");
        }
        return response;
    }

    @Override
    public void onResponse(Request request, Response response) {
        if (response.cookie != null) {
            mCookie = response.cookie;
        }
        showLoading(false);
        // A set server code wins over the HTTP status. For example, code "403" goes to onFailure
        // as 403, while an empty or non-numeric code becomes 0.
        if (response.custCode != null) {
            int code;
            try {
                code = Integer.parseInt(response.custCode);
            } catch (NumberFormatException e) {
                code = 0;
            }
            onFailure(response.error, code, request.requestCode);
        } else if (response.isResponseOK()) {
            onResponse(response.data, request.requestCode);
        } else {
            onFailure(response.error, response.responseCode, request.requestCode);
        }
    }

    /**
     * 请求期间显示该界面的加载视图，收到应答后关闭
     */
    public void setLoadingActivity(Class<?> cls) {
        mLoadingActivity = cls;
        showLoading(true);
    }

    private void showLoading(boolean show) {
        // The loading view is touched only when the named activity is found and is a BaseActivity;
        // otherwise both show and dismiss do nothing.
        Activity activity = mLoadingActivity == null ? null : App.getInstance().getActivity(mLoadingActivity);
        if (activity instanceof BaseActivity) {
            if (show) {
                ((BaseActivity) activity).showLoadingProgress();
            } else {
                ((BaseActivity) activity).dismissLoadingProgress();
            }
        }
    }

    public String getCookie() {
        return mCookie;
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    public abstract void onResponse(String response, int flag);

    public abstract void onFailure(String error, int errorNo, int flag);
}
