/*
 * Checks for a newer app version. It reads the installed versionCode from the PackageManager,
 * posts it with a type field and the AppConfig app type, and parses a successful reply into a
 * Version bean with JsonParse. The parsed bean, or the error text and code, goes to the listener
 * given in the constructor.
 */
package com.ralrevik.ledong.biz;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cydavio.library.http.model.HttpParams;
import com.cydavio.library.http.parse.JsonParse;
import com.cydavio.library.utils.LogUtil;
import com.ralrevik.ledong.app.App;
import com.ralrevik.ledong.bean.Version;
import com.ralrevik.ledong.constants.AppConfig;
import com.ralrevik.ledong.utils.OnlyouUpdateManager;

/**
 * 检查新版本接口
 */
public class VersionBiz extends HttpBiz {

    private OnHttpVersionListListener			mOnHttpListener;

    public VersionBiz(OnHttpVersionListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnHttpVersionListListener {
        void onResponse(Version response);
        void onResponeFail(String errormsg, int errorNo);
    }

    public void request() {
        HttpParams params = new HttpParams();
        // All three fields are added only after the package lookup succeeds. If the lookup throws
        // NameNotFoundException, the message is logged and doPost still runs with empty params.
        try {
            PackageInfo info = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(),
                    0);
            int currVersionCode = info.versionCode;
            params.addFormParam("type","1");
            // The installed build's integer versionCode is sent, so a build with versionCode 12 is
            // posted as code 12 for the server to compare.
            params.addFormParam("code",currVersionCode);
            params.addFileParam("appType", AppConfig.APPTYPE_INFO);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(OnlyouUpdateManager.class, e.getMessage());
        }
        doPost("https://www.parkservice.example/park-weixin//app/about/checkNewVersion.json", params);
    }

    /**
     * Parsing happens only when a listener is present, so with a null listener the response is
     * neither parsed nor delivered. Whatever JsonParse returns is passed on as it is.
     */
    @Override
    public void onResponse(String response, int flag) {
        if(mOnHttpListener != null){
            Version version = JsonParse.parse(response, Version.class);
            mOnHttpListener.onResponse(version);
        }
    }

    @Override
    public void onFailure(String error, int errorNo, int flag) {
        if(mOnHttpListener != null){
            mOnHttpListener.onResponeFail(error, errorNo);
        }
    }

}
