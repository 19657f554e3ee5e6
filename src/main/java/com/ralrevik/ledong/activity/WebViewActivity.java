/*
 * Hosts the app's web front end in a bridge-enabled WebView and connects it to native features:
 * location, photo capture and crop, sharing, login state, site switching and update checks.
 * findView configures the WebView and its clients. initialize then builds the start URL from the
 * stored domain, loads it with the login cookie, and registers each named bridge handler the page
 * may call. Some flows span several calls: AppCityPosition from the page and onLocation from the
 * location service both feed callbackLocation, which acts only once both city codes are known, and
 * AppGetPicturesGallery keeps its callback until onActivityResult delivers the cropped image. Most
 * bridge replies share a JSON envelope with success, code and data fields, and shared preferences
 * carry the token, site and push data between handlers.
 */
package com.ralrevik.ledong.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.DialogUtil;
import com.cydavio.library.utils.FileChooseUtil;
import com.cydavio.library.utils.LogUtil;
import com.cydavio.library.utils.NetworkUtil;
import com.cydavio.library.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.ralrevik.ledong.R;
import com.ralrevik.ledong.app.App;
import com.ralrevik.ledong.app.DownloadReceiver;
import com.ralrevik.ledong.app.NetworkConnectChangedReceiver;
import com.ralrevik.ledong.app.OnLocationListener;
import com.ralrevik.ledong.bean.Ad;
import com.ralrevik.ledong.bean.TitleBean;
import com.ralrevik.ledong.bean.Version;
import com.ralrevik.ledong.biz.AppAdListBiz;
import com.ralrevik.ledong.biz.CityCodeSiteExistBiz;
import com.ralrevik.ledong.biz.LoginUserLoginOutBiz;
import com.ralrevik.ledong.biz.ShareBiz;
import com.ralrevik.ledong.biz.VersionBiz;
import com.ralrevik.ledong.common.TakePhotoDialog;
import com.ralrevik.ledong.constants.ActivityRequestCode;
import com.ralrevik.ledong.constants.AppConfig;
import com.ralrevik.ledong.constants.ExtraConstants;
import com.ralrevik.ledong.db.DaoSharedPreferences;
import com.ralrevik.ledong.utils.Base64Util;
import com.ralrevik.ledong.utils.GsonUtil;
import com.ralrevik.ledong.utils.OnlyouUpdateManager;
import com.ralrevik.ledong.utils.SAVEDATE;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Webview展示页
 */
@SuppressLint("JavascriptInterface")
public class WebViewActivity extends BaseActivity implements View.OnClickListener, OnLocationListener {
    /**
     * Assigned in findView; initialize and every handler dereference it, so findView must have run
     * before any of them.
     */
    private BridgeWebView mWebView;
    /**
     * Callbacks kept from page requests so a later native event can answer them. locationCallback
     * comes from AppCityPosition and is answered by callbackLocation, the site lookup or the city
     * dialog. headPortraitCallback comes from AppGetPicturesGallery and is answered when the crop
     * result reaches onActivityResult. Each stays null until its handler has fired once, and a
     * newer request replaces the older callback.
     */
    CallBackFunction locationCallback, headPortraitCallback;

    private boolean mIsShow;
    /**
     * Filled from the appToken cookie after a successful share and sent with the share report; it
     * keeps its last value when no matching cookie is found.
     */
    private String mToken;
    private String mUrl;
    /**
     * When true, back navigation ignores the WebView history: onKeyDown goes to the exit logic and
     * onClick finishes the activity.
     */
    private boolean mIsClose;
    /**
     * Holds the cookie pair "appToken=<stored token>" built by setCookie.
     */
    private String mSessionId;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Created in initialize. takePhoto hands it to the chooser dialog, and its request codes
     * select the branches in onActivityResult.
     */
    private FileChooseUtil mFileChooseUtil;
    private String mExtend;
    /**
     * Time of the last back press that reached the exit branch. Because it starts at 0, the first
     * such press is always far more than 2000 ms later and only shows the toast.
     */
    private long mLastClickBackTime = 0l;
    /**
     * Used by the share board to check whether WEIXIN is installed before sharing to WEIXIN or
     * WEIXIN_CIRCLE.
     */
    private UMShareAPI umShareAPI;
    /**
     * The board opened by the app_share command. Picking a platform runs shareBoardlistener.
     */
    private ShareAction shareAction;
    private ArrayList<SHARE_MEDIA> gShare;
    /**
     * Created in initialize. Reports a completed share with mToken; both of its listener methods
     * are empty.
     */
    private ShareBiz mShareBiz;
    /**
     * Target view into which ImageLoader loads the ad picture and the start logo.
     */
    private ImageView mTempIv;

    /**
     * Sets the layout and asks for location permission at once. If permission is granted, the
     * App's location service starts, and its result reaches onLocation only if initialize
     * registered this activity as listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.web_view_activity);
        requestLoc();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void findView() {
        // Kept so the share board can ask whether the WEIXIN app is installed.
        umShareAPI = UMShareAPI.get(this);

        // The board lists five platforms. Selecting one calls shareBoardlistener, which builds a
        // separate ShareAction for that platform.
        shareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardlistener);

        // A progress dialog titled for sharing with a loading message, handed to the sharing
        // library through its static Config.dialog field.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("分享");
        progressDialog.setMessage("加载中...");
        Config.dialog = progressDialog;


        mWebView = (BridgeWebView) findViewById(R.id.event_wv);
        // The retry control on the no-connection layout; its handling is in onClick.
        findViewById(R.id.refresh_tv).setOnClickListener(this);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Caps the app cache at 1024 * 1024 * 8 = 8,388,608 bytes (8 MB).
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // App cache files go to the app's cache directory and web databases go to a private
        // "database" directory. Both lie inside app-private storage.
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        String databasePath = mWebView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setDatabasePath(databasePath);
        mWebView.getSettings().setAppCachePath(appCachePath);

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // Messages from the page that name no registered handler go to DefaultHandler.
        mWebView.setDefaultHandler(new DefaultHandler());
        // Exposes JavaScriptInterface to page script as the global object cydavio.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "cydavio");

        // The user agent becomes the default string, plus a suffix chosen by
        // AppConfig.APPTYPE_INFO, plus the version name. If the type is neither "1" nor "2", the
        // suffix stays empty and the version name is appended straight onto the default string
        // with no separator.
        String userAgent = mWebView.getSettings().getUserAgentString();
        String userAgentSuffix = "";
        switch (AppConfig.APPTYPE_INFO) {
            case "1":
                userAgentSuffix = " Onlyou/";
                break;
            case "2":
                userAgentSuffix = " Onlyou-yqb/";
                break;
        }
        mWebView.getSettings().setUserAgentString(userAgent + userAgentSuffix + getVersion());

        // This chrome client grants geolocation to any origin that asks.
        mWebView.setWebChromeClient(new LocationWebChromeClient());
        // Extends the bridge's own client so that its URL and page handling still runs; every
        // override here calls super.
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView does not load the URL itself.
                LogUtil.info(WebViewActivity.class, "WebViewActivity shouldOverrideUrlLoading url:" + url);
                // Phone links open the dialer instead of loading in the page.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // 其他网站的页面交给浏览器，不留在带原生接口的Webview中
                if (url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                    // Example: if mUrl is on host A, a link to https on host B opens in an outside
                    // app, while a link on host A falls through to the bridge client. mUrl must
                    // already be set by initialize, or Uri.parse receives null.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // All remaining URLs, including the bridge's own message URLs, go through the
                // BridgeWebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading indicator appears on every page start. The error layout is hidden
                // only when the network is available, so starting a load while offline leaves the
                // current layout in place.
                showLoadingProgress();
                if (NetworkUtil.isNetworkAvaiable(WebViewActivity.this)) {
                    findViewById(R.id.no_conect_layout).setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingProgress();
                // After each load finishes, the stored token is pushed to the page. The page's
                // reply may trigger the pending push-page jump in appSkipPage.
                callBackToken();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissLoadingProgress();
                // Any load error swaps in the no-connection layout. onPageStarted swaps it back on
                // the next load while online.
                findViewById(R.id.no_conect_layout).setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
        });
        // Assigned here, so ad and logo loads that run before findView would find it null.
        mTempIv = ((ImageView) findViewById(R.id.temp_iv));

        // Turns off password saving on API 18 (JELLY_BEAN_MR2) and below only.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebView.getSettings().setSavePassword(false);
        }
    }

    /**
     * Fetches the ad for a site id. On success with a non-null ad, it stores the picture and link
     * URLs and loads the picture into mTempIv. A null ad or a failure changes nothing, so the
     * stored ad values stay as they were.
     */
    private void downAdBiz(String sitId) {
        AppAdListBiz appAdListBiz = new AppAdListBiz(new AppAdListBiz.OnAppAdListListener() {
            @Override
            public void onSuccess(Ad ad) {
                if (ad != null) {
                    DaoSharedPreferences.getInstance().setAdFileUrl(ad.adPicUrl);
                    DaoSharedPreferences.getInstance().setAdLinkUrl(ad.adUrl);
                    ImageLoader.getInstance().displayImage(ad.adPicUrl, mTempIv);
                }
            }

            @Override
            public void onFail(String content, int code) {

            }
        });
        appAdListBiz.request(sitId);

    }

    /**
     * Each call resets the font scale to 1.0 on the shared Resources, so the user's system font
     * size does not resize this activity's text.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.fontScale = 1.0f;
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void initialize() {
        String domainName = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE).getString(SAVEDATE.DOMAINNAME, "");
        // A domain containing this host is replaced by a fixed host and path. The same
        // normalisation then runs on the replacement.
        if (domainName.contains("m.vendor.example")) {
            domainName = "www.vendor.example/vendor-weixin/";
            if (!domainName.contains("http")) {
                domainName = "http://" + domainName;
            }
            // Compares the last character, a one-character substring, with "/" so the relative
            // page path joins with exactly one slash.
            if (!domainName.substring(domainName.length() - 1, domainName.length()).equals("/")) {
                domainName = domainName + "/";
            }
            mUrl = domainName + "app/index/index.htm";


        } else {
            if (!domainName.contains("http")) {
                domainName = "http://" + domainName;
            }
            if (!domainName.substring(domainName.length() - 1, domainName.length()).equals("/")) {
                domainName = domainName + "/";
            }
            mUrl = domainName + "app/index/index.htm";
        }


        // setCookie runs inside loadUrl, so the first request already carries the login cookie.
        loadUrl(mWebView, mUrl);
        // Created after the load starts. It is first used when the page requests a picture.
        mFileChooseUtil = new FileChooseUtil(this);
        // Each call registers one named bridge handler for the page to invoke. They run in this
        // order, so getLogo's AppStartLogo registration comes after logoJs's.
        getlocation();
        changeCity();
        logoJs();
        getLogo();
        getHeadPortrait();
        appLogoutJS();
        appGetToken();
        loginOutDeleteUserInfo();
        getUserInfo();
        appSkipToAppStore();
        appMakeCrash();
        appSiteSwitch();

        // If the location service already has a city code, it is used now. Otherwise this activity
        // becomes the listener, and onLocation supplies the code later.
        newCityCOde = App.getInstance().getCityCode();
        if (newCityCOde == null) {
            App.getInstance().setLocationListener(this);
        }

        // Share reports are fire-and-forget: both callbacks are empty.
        mShareBiz = new ShareBiz(new ShareBiz.OnHttpShareListListener() {
            @Override
            public void onResponse() {

            }

            @Override
            public void onResponeFail(String msg, int code) {

            }
        });

        // Answers the pending AppCityPosition request once the server has looked up the new city.
        // If the response's cityCode still equals newCityCOde, the user is asked whether to
        // switch. Otherwise, or if the request fails, the page gets the error envelope.
        cityCodeSiteExistBiz = new CityCodeSiteExistBiz(new CityCodeSiteExistBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String response) {
                Log.e("CityCodeSiteExistBiz", "onResponseOk");
                try {
                    JSONObject object = new JSONObject(response);
                    // "site" arrives as a JSON string nested in the response and is parsed a
                    // second time. Any JSONException in this block is only printed, so
                    // locationCallback gets no reply.
                    JSONObject site = new JSONObject(object.optString("site"));

                    JSONObject cbEntity = new JSONObject();
                    // Compares with the current newCityCOde, which onLocation may have changed
                    // since the request was sent.
                    if (newCityCOde.equals(object.get("cityCode"))) {
                        cbEntity.put("success", "1");
                        cbEntity.put("code", "200");
                        // The whole server response becomes the data of the success envelope,
                        // which the confirm button later sends to the page.
                        cbEntity.put("data", object);
                        showChangeCityDialog(cbEntity.toString(), site.optString("name"));
                    } else {
                        locationCallback.onCallBack(getErrorCallBack());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponeFail(String msg, int code) {
                Log.e("CityCodeSiteExistBiz", msg);
                locationCallback.onCallBack(getErrorCallBack());
            }
        });
        // The update check starts last, after the page load and the handler setup.
        checkVersion();


    }

    /**
     * Registers AppGetPicturesGallery. When the page sends success "1", its callback is stored and
     * the photo dialog opens; the reply comes much later, from onActivityResult, after cropping.
     * Any other request gets no reply.
     */
    private void getHeadPortrait() {
        mWebView.registerHandler("AppGetPicturesGallery", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // get throws JSONException when "success" is missing. It is compared with the
                    // String "1", so a numeric 1 sent by the page does not match and nothing
                    // happens.
                    if (jsonObject.get("success").equals("1")) {
                        headPortraitCallback = function;
                        takePhoto();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //启动页JS
    private void logoJs() {
        // Registers AppStartLogo: it logs the payload and reads data.startLogoUrl. getLogo
        // registers a handler under the same name later in initialize.
        mWebView.registerHandler("AppStartLogo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("data", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.get("success").equals("1")) {
                        String logoUrl = (String) jsonObject.getJSONObject("data").get("startLogoUrl");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for coarse and fine location through PermissionsManager. On grant, the App's location
     * service starts; on denial, a toast shows the failure. Results come back through
     * onRequestPermissionsResult.
     */
    public void requestLoc() {
        String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permission, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                App.getInstance().startLocation();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(WebViewActivity.this, "权限获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The city code reported by the page through AppCityPosition (old) and the one from the
     * location service (new). callbackLocation needs both to be non-null.
     */
    String oldCityCode = null;
    String newCityCOde = null;

    //设置切换城市时的JS
    private void changeCity() {
        // Registers AppChangeCity. It always replies with the success envelope, even if the
        // request cannot be parsed, because the envelope is filled before parsing. On success "1",
        // it fetches the ad for data.siteId, and a missing siteId is passed on as "".
        mWebView.registerHandler("AppChangeCity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("data2", data);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("data", "城市切换成功");
                    jsonObject.put("success", "1");
                    jsonObject.put("code", "200");
                    JSONObject request = new JSONObject(data);
                    if (request.get("success").equals("1")) {
                        JSONObject requestData = new JSONObject(request.optString("data"));
                        String siteid = requestData.optString("siteId");
                        downAdBiz(siteid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(jsonObject.toString());
            }
        });
    }

    /**
     * Builds the failure envelope (success "0", code "100", data "error"). It tells the page that
     * no city switch will happen.
     */
    private String getErrorCallBack() {
        JSONObject cbEntity = new JSONObject();
        try {
            cbEntity.put("success", "0");
            cbEntity.put("code", "100");
            cbEntity.put("data", "error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cbEntity.toString();
    }

    /**
     * Shows the switch-city prompt. Confirm sends the prepared success envelope and clears the
     * stored city-code pair, so the same pair can trigger a lookup again. Cancel sends the error
     * envelope and keeps the pair, so callbackLocation will not look that pair up again. Both
     * buttons use locationCallback as it stands at click time.
     */
    private void showChangeCityDialog(final String callbackData, String city) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_city, null);
        TextView contentTv = ((TextView) view.findViewById(R.id.content_tv));
        contentTv.setText("系统定位您现在\n" + city + "\n是否切换？");
        final Dialog dialog = DialogUtil.createCustomDialog(this, view);
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationCallback.onCallBack(callbackData);
                DaoSharedPreferences.getInstance().setCityCodes(null);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationCallback.onCallBack(getErrorCallBack());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The cookie is set before the load request so the first request carries it.
     */
    private void loadUrl(WebView webView, String url) {
        setCookie(webView);
        webView.loadUrl(url);
    }

    /**
     * When logged in, sets the appToken cookie for a fixed site URL, which does not depend on
     * mUrl. Before Lollipop it writes through CookieSyncManager; from Lollipop on it calls flush.
     * When logged out, it only clears the WebView's in-memory cache, since false keeps disk files.
     */
    private void setCookie(WebView view) {
        if (App.getInstance().isLogined()) {
            mSessionId = "appToken=" + getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE).getString(SAVEDATE.APPTOKEN, "");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(view.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie("http://www.vendor.example/vendor-weixin/", mSessionId);
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie("http://www.vendor.example/vendor-weixin/", mSessionId);
                cookieManager.flush();
            }
        } else {
            view.clearCache(false);
        }
    }


    //获取经纬度
    public void getlocation() {
        // Registers AppCityPosition. On success "1", it records data.cityCode as oldCityCode,
        // keeps the page callback, and tries callbackLocation, which does nothing until
        // newCityCOde is known.
        mWebView.registerHandler("AppCityPosition", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("data", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.get("success").equals("1")) {
                        oldCityCode = (String) jsonObject.getJSONObject("data").get("cityCode");
                        locationCallback = function;
                        callbackLocation();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Called with the located city code. It stores the code and retries callbackLocation, so
     * whichever of the page request and the location fix arrives second completes the flow.
     */
    @Override
    public void onLocation(String cityCode) {
        newCityCOde = cityCode;
        callbackLocation();
    }

    /**
     * Created in initialize. callbackLocation dereferences it, so it must exist before both city
     * codes are known.
     */
    private CityCodeSiteExistBiz cityCodeSiteExistBiz;

    /**
     * Synchronized on the activity, because it is entered from both the bridge handler and
     * onLocation. With equal codes, the page gets the error envelope. With different codes, a site
     * lookup is sent only when old+new differs from the stored pair, which is saved first.
     * Example: old "110100" and new "310100" store "110100310100"; the same pair again sends
     * nothing from here.
     */
    synchronized public void callbackLocation() {
        if (oldCityCode != null && newCityCOde != null) {
            if (oldCityCode.equals(newCityCOde)) {
                locationCallback.onCallBack(getErrorCallBack());
            } else {
                String citycodes = DaoSharedPreferences.getInstance().getCityCodes();
                if (!TextUtils.equals(oldCityCode + newCityCOde, citycodes)) {
                    DaoSharedPreferences.getInstance().setCityCodes(oldCityCode + newCityCOde);
                    cityCodeSiteExistBiz.request(newCityCOde);
                }
            }
        }
    }

    //定位权限授权
    private class LocationWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Back walks the web history first. At the root, or when mIsClose is set, two presses within
     * 2000 ms finish and exit the app. Example: presses at t=0 and t=1500 exit; presses at t=0 and
     * t=2500 show the toast twice. Every back press is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack() && !mIsClose) {
                mWebView.goBack();
            } else {
                long cur = System.currentTimeMillis();
                if ((cur - mLastClickBackTime) < 2000) {
                    super.onBackPressed();
                    App.getInstance().exitApplication();
                } else {
                    ToastUtil.show(this, "再按一次退出应用");
                }
                // Updated on every exit-branch press, including the one that exits.
                mLastClickBackTime = cur;
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Clears the cache, disk files included, before destroying the WebView, then lets the base
     * class finish.
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.destroy();
        }

        super.onDestroy();
    }

    /**
     * back_iv goes back in history or finishes with RESULT_OK. Refresh reloads mUrl and shows the
     * no-connection layout at once; onPageStarted hides that layout again when the network is
     * available.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                if (mWebView.canGoBack() && !mIsClose) {
                    mWebView.goBack();
                } else {
                    setResult(RESULT_OK);
                    finish();

                }
                break;
            case R.id.refresh_tv:
                mWebView.loadUrl(mUrl);
                findViewById(R.id.no_conect_layout).setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void finish() {

        super.finish();

    }

    //调用系统拍照
    private void takePhoto() {
        // Opens the camera or gallery chooser bound to mFileChooseUtil. The result returns through
        // onActivityResult.
        TakePhotoDialog dialog = new TakePhotoDialog(this);
        dialog.showDialog(mFileChooseUtil, false, "");
    }

    /**
     * Every result is forwarded to the share library first; after that, only RESULT_OK is handled.
     * A photo or gallery pick leads to a crop, and the crop is decoded, Base64-encoded and sent to
     * the page. PAY_CODE forwards the returned url to the page's appSkipPage handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case FileChooseUtil.REQUEST_TAKE_PHOTO:
                    case FileChooseUtil.REQUEST_PICK_IMAGE:
                        // Requests a 300 by 300 crop. Its result comes back under REQUEST_CROP.
                        mFileChooseUtil.cropImage(requestCode, resultCode, data, 300, 300);
                        break;
                    case FileChooseUtil.REQUEST_CROP:
                        // The crop output path is decoded to a bitmap before Base64 conversion.
                        String file = mFileChooseUtil.resultFile(requestCode, resultCode, data);
                        //转换为Bitmap
                        Bitmap bitmap = BitmapFactory.decodeFile(file);
                        //调用转Base64
                        String base64File = Base64Util.Bitmap2StrByBase64(bitmap);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("data", base64File);
                            jsonObject.put("success", "1");
                            jsonObject.put("code", "200");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Needs the headPortraitCallback stored by an earlier
                        // AppGetPicturesGallery request.
                        headPortraitCallback.onCallBack(jsonObject.toString());
                        break;
                    case ActivityRequestCode.PAY_CODE:
                        // Reads the url returned by WBNextActivity, so data must be non-null on
                        // this path.
                        String url = data.getStringExtra(ExtraConstants.URL);
                        try {
                            JSONObject jsonData = new JSONObject();
                            jsonData.put("url", url);

                            JSONObject skipPageJson = new JSONObject();
                            skipPageJson.put("data", jsonData);
                            skipPageJson.put("success", "1");
                            skipPageJson.put("code", "200");
                            // The page's reply to appSkipPage is shown as a toast.
                            mWebView.callHandler("appSkipPage", skipPageJson.toString(), new CallBackFunction() {
                                @Override
                                public void onCallBack(String data) {
                                    ToastUtil.show(WebViewActivity.this, data);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Fetches version info and stores it. If an update is needed, it loads the saved download id
     * and queries that download's status. For -1 or STATUS_FAILED, a toast shows on Wi-Fi, and
     * otherwise the reminder dialog appears. Other statuses show nothing. The receivers are
     * registered only when an update is needed.
     */
    private void checkVersion() {
        VersionBiz biz = new VersionBiz(new VersionBiz.OnHttpVersionListListener() {
            @Override
            public void onResponse(Version response) {
                OnlyouUpdateManager manager = new OnlyouUpdateManager(WebViewActivity.this, response);
                DaoSharedPreferences.getInstance().setVersion(response);
                if (manager.checkNeedUpdate()) {
                    long id = DaoSharedPreferences.getInstance().getDownloadId();
                    manager.setDownloadId(id);
                    int status = manager.queryDownloadStatus();
                    switch (status) {
                        case -1:
                        case DownloadManager.STATUS_FAILED:
                            if (NetworkUtil.isWifiConnected(WebViewActivity.this)) {
                                ToastUtil.show(WebViewActivity.this, "正在下载新版本");
                            } else {
                                manager.showRemindDialog(false);
                            }
                            break;
                    }
                    registerBroadcast();
                }
            }

            @Override
            public void onResponeFail(String content, int code) {

            }
        });
        biz.request();
    }

    /**
     * Registers two new receivers on this activity's context: one for connectivity and Wi-Fi state
     * changes, one for download completion and download notification clicks.
     */
    public void registerBroadcast() {
        NetworkConnectChangedReceiver networkReceiver = new NetworkConnectChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        DownloadReceiver receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(receiver, filter);
    }

    /**
     * Forwards the results to PermissionsManager so the callback given in requestLoc fires.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Registers jsAction, which toasts and logs the page data and replies with a fixed string.
     * initialize does not call this method.
     */
    public void test() {
        mWebView.registerHandler("jsAction", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Toast.makeText(WebViewActivity.this, data, Toast.LENGTH_SHORT).show();
                Log.i("UrlWebViewActivity", "handler = submitFromWeb, data from web = " + data);
                function.onCallBack("submitFromWeb exe, response data 中文 from Java");

            }

        });
    }


    //接口调用
    public class JavaScriptInterface {

        /**
         * Dispatches page commands by code. app_share stores share fields from the extend JSON and
         * opens the board. app_scan opens the scanner. app_target opens WBNextActivity, whose
         * result arrives under PAY_CODE. app_update shows an update prompt when one is needed.
         * Other codes only set mIsShow.
         */
        @JavascriptInterface
        public void startFunction(String code, String extend) {
            LogUtil.info(WebViewActivity.class, "WebViewActivity startFunction==code:" + code + "  extend:" + extend);
            // JS接口在后台线程调用，界面操作与共享字段交给主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIsShow = true;
                    if (code.equals("app_share")) {

                        // An empty extend opens no board. Keys missing from the JSON keep their
                        // previous values, and a parse error still opens the board with whatever
                        // values were stored before.
                        if (!TextUtils.isEmpty(extend)) {
                            try {
                                JSONObject object = new JSONObject(extend);
                                if (object.has("title")) {
                                    title = object.getString("title");
                                }
                                if (object.has("content")) {
                                    content = object.getString("content");
                                }
                                if (object.has("imgUrl")) {
                                    imgUrl = object.getString("imgUrl");
                                }
                                if (object.has("url")) {
                                    url = object.getString("url");
                                }
                            } catch (JSONException e) {
                            }

                            shareAction.open();
                        }
                    } else if (code.equals("app_scan")) {
                        startIntent(CaptureActivity.class);
                    } else if (code.equals("app_target")) {
                        // extend is parsed into a TitleBean and passed as the extra. The result is
                        // handled in the PAY_CODE branch of onActivityResult.
                        TitleBean titleBean = GsonUtil.parse(extend, TitleBean.class);
                        Intent intent = new Intent(WebViewActivity.this, WBNextActivity.class);
                        intent.putExtra(ExtraConstants.TITLE_ITEM, titleBean);
                        startActivityForResult(intent, ActivityRequestCode.PAY_CODE);
                    } else if (code.equals("app_update")) {
                        Version version = GsonUtil.parse(extend, Version.class);
                        OnlyouUpdateManager manager = new OnlyouUpdateManager(WebViewActivity.this, version);
                        if (manager.checkNeedUpdate()) {
                            manager.showRemindDialog(false);
                        }
                    }
                }
            });
        }

        /**
         * Returns JSON with the version name, the version code and "Android". It returns null if
         * the package lookup or the JSON building fails.
         */
        @JavascriptInterface
        public String appSetInfoFunc() {

            try {
                String verName= App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
                int verCode = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).versionCode;
                JSONObject object = new JSONObject();
                object.put("version", verName);
                object.put("versionCode", verCode);
                object.put("system", "Android");
                return object.toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        @JavascriptInterface
        public String appType() {
            // Returns a fixed string whatever AppConfig.APPTYPE_INFO holds.
            return "Onlyou-yqb";
        }

    }

    /**
     * Share fields filled by startFunction and read when a platform is picked on the board.
     */
    private String title;
    private String content;
    private String imgUrl;
    private String url;
    /**
     * Uses the launcher icon when imgUrl is empty, and otherwise the image URL. Each platform gets
     * a fresh ShareAction with the same title, text, target url and image. WEIXIN and
     * WEIXIN_CIRCLE are shared only when WEIXIN is installed; otherwise the pick does nothing.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA sharePlatform) {
            UMImage image = null;
            if (TextUtils.isEmpty(imgUrl)) {
                // getResources here is this activity's override, so the font-scale reset runs
                // first.
                image = new UMImage(WebViewActivity.this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            } else {
                image = new UMImage(WebViewActivity.this, imgUrl);
            }
            if (snsPlatform.mPlatform.equals(SHARE_MEDIA.QQ)) {
                new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(url)
                        .withMedia(image)
                        .share();
            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.QZONE)) {
                new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(url)
                        .withMedia(image)
                        .share();
            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.WEIXIN)) {
                //判断是否安装微信
                if (umShareAPI.isInstall(WebViewActivity.this, SHARE_MEDIA.WEIXIN)) {
                    new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener)
                            .withTitle(title)
                            .withText(content)
                            .withTargetUrl(url)
                            .withMedia(image)
                            .share();
                }

            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                // Checks WEIXIN, not WEIXIN_CIRCLE, before sharing to the circle.
                if (umShareAPI.isInstall(WebViewActivity.this, SHARE_MEDIA.WEIXIN)) {
                    new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener)
                            .withTitle(title)
                            .withText(content)
                            .withTargetUrl(url)
                            .withMedia(image)
                            .share();
                }


            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.SINA)) {
                new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(url)
                        .withMedia(image)
                        .share();

            }
        }
    };


    /**
     * On success, reads appToken from the cookies for mUrl and, if a token is found, reports the
     * share; a toast follows in each case. Errors and cancels only show toasts.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = cookieManager.getCookie(mUrl);
            if (cookieStr != null) {
                // Example: "a=1; appToken=xyz" splits into "a=1" and " appToken=xyz". The text
                // after the first "=" gives "xyz". The first cookie whose text contains "appToken"
                // anywhere is taken.
                String[] cookie = cookieStr.split(";");
                for (int i = 0; i < cookie.length; i++) {
                    if (cookie[i].contains("appToken")) {
                        String nameandvalue = cookie[i];

                        int point = nameandvalue.indexOf("=");

                        mToken = nameandvalue.substring(point + 1, nameandvalue.length());
                        break;
                    }

                }
            }
            // If no cookie matched, mToken may still hold a value from an earlier share, and that
            // value is reported.
            if (!TextUtils.isEmpty(mToken)) {
                mShareBiz.request(mToken);
            }

            Toast.makeText(WebViewActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WebViewActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WebViewActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };


    //启动页图片
    public void getLogo() {
        // Registers AppStartLogo. On success "1", it stores data.startLogoUrl and loads it into
        // mTempIv. It is registered after logoJs's handler of the same name.
        mWebView.registerHandler("AppStartLogo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.get("success").equals("1")) {
                        String logoUrl = (String) jsonObject.getJSONObject("data").get("startLogoUrl");
                        DaoSharedPreferences.getInstance().setStartLogoUrl(logoUrl);
                        ImageLoader.getInstance().displayImage(logoUrl, mTempIv);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //退出登录
    private void appLogoutJS() {
        // Calls the server logout with the stored account and union id, both "" when absent. It
        // replies success "1" with code "200", or "0" with "201" on failure. Local data is not
        // cleared here.
        mWebView.registerHandler("appLogout", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LoginUserLoginOutBiz loginUserLoginOutBiz = new LoginUserLoginOutBiz(new LoginUserLoginOutBiz.OnHttpShareListListener() {
                    @Override
                    public void onResponse(String json) {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject jsonData = new JSONObject();
                        try {
                            jsonObject.put("data", jsonData);
                            jsonObject.put("success", "1");
                            jsonObject.put("code", "200");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        function.onCallBack(jsonObject.toString());
                    }

                    @Override
                    public void onResponeFail(String content, int code) {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject jsonData = new JSONObject();
                        try {
                            jsonObject.put("data", jsonData);
                            jsonObject.put("success", "0");
                            jsonObject.put("code", "201");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        function.onCallBack(jsonObject.toString());
                    }
                });
                SharedPreferences sharedPreferences = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE);
                String accout = sharedPreferences.getString(SAVEDATE.ACCOUNT, "");
                String unionId = sharedPreferences.getString(SAVEDATE.UNIONID, "");
                loginUserLoginOutBiz.request(accout, unionId);
            }
        });
    }

    //退出登录清除所有相关信息
    private void loginOutDeleteUserInfo() {
        // Copies the pushed url and the current site id into the LASERTABEL preferences, then
        // clears the whole TABEL file. It replies with success, finishes, and opens LoginActivity.
        // The site id is read before the clear so that appSkipPage can match it after the next
        // login.
        mWebView.registerHandler("appLogoutDeleteData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.get("success").equals("1")) {
                        SharedPreferences sharedPreferences = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE);
                        String siteid = sharedPreferences.getString(SAVEDATE.SITEID, "");
                        String url = (String) jsonObject.getJSONObject("data").get("url");
                        SharedPreferences.Editor editor = getSharedPreferences(SAVEDATE.LASERTABEL, MODE_PRIVATE).edit();
                        editor.putString(SAVEDATE.PUSHURL, url);
                        editor.putString(SAVEDATE.SITEID, siteid);
                        editor.commit();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The clear and the success reply happen even when the request could not be
                // parsed.
                SharedPreferences.Editor sharedPreferences = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE).edit();
                sharedPreferences.clear().commit();
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonData = new JSONObject();
                try {
                    jsonObject.put("data", jsonData);
                    jsonObject.put("success", "1");
                    jsonObject.put("code", "200");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(jsonObject.toString());
                // finish only schedules closing, so LoginActivity is still started below.
                finish();
                Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                startActivity(intent);

            }
        });
    }

    //获取登录信息
    private void appGetToken() {
        // Replies with the stored appToken, or "" when none is stored, wrapped in the success
        // envelope.
        mWebView.registerHandler("appGetToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {


                SharedPreferences sharedPreferences = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE);
                String apptoken = sharedPreferences.getString(SAVEDATE.APPTOKEN, "");
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("appToken", apptoken);
                    jsonObject.put("data", jsonData);
                    jsonObject.put("success", "1");
                    jsonObject.put("code", "200");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(jsonObject.toString());


            }
        });
    }

    //获取用户信息
    private void getUserInfo() {
        // The reply combines unionID, the current site id and name, and the stored USERALLSITE
        // JSON array. If that stored value is not a valid JSON array, the handler returns without
        // replying.
        mWebView.registerHandler("appGetUserSite", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                SharedPreferences sharedPreferences = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE);
                try {
                    String unionID = sharedPreferences.getString(SAVEDATE.UNIONID, "");
                    String currentSiteName = sharedPreferences.getString(SAVEDATE.SITENAME, "");
                    String currentSite = sharedPreferences.getString(SAVEDATE.SITEID, "");
                    String userSites = sharedPreferences.getString(SAVEDATE.USERALLSITE, "");
                    JSONArray object = new JSONArray(userSites);
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("unionID", unionID);
                    JSONObject currentSiteJson = new JSONObject();
                    currentSiteJson.put("currentSiteID", currentSite);
                    currentSiteJson.put("currentSiteName", currentSiteName);
                    jsonData.put("currentSite", currentSiteJson);
                    jsonData.put("userSites", object);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("data", jsonData);
                        jsonObject.put("success", "1");
                        jsonObject.put("code", "200");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    function.onCallBack(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registered with an empty body, so the page's call gets no reply.
     */
    private void appSkipToAppStore() {
        mWebView.registerHandler("appSkipToAppStore", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });
    }

    //结束进程
    private void appMakeCrash() {
        // Ends the process at once with exit status 0; no reply reaches the page.
        mWebView.registerHandler("appMakeCrash", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                System.exit(0);
            }
        });
    }

    //辅助方法，跳转到消息推送页面
    private void appSkipPage() {
        // Runs after the page acknowledges the token. It sends the saved push url only when a
        // saved site id exists and equals the current site, and it clears the push store once the
        // page replies. Example: saved "12" and current "12" cause a jump; current "15" keeps the
        // push data for later.
        SharedPreferences sharedPreferences = getSharedPreferences(SAVEDATE.LASERTABEL, MODE_PRIVATE);
        String siteid = sharedPreferences.getString(SAVEDATE.SITEID, "");
        if (siteid.length() >= 1) {

            SharedPreferences lookSharedPreferences = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE);
            String newsiteid = lookSharedPreferences.getString(SAVEDATE.SITEID, "");
            if (newsiteid.equals(siteid)) {
                try {

                    String pushurl = sharedPreferences.getString(SAVEDATE.PUSHURL, "");
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("url", pushurl);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", jsonData);
                    jsonObject.put("success", "1");
                    jsonObject.put("code", "200");
                    mWebView.callHandler("appSkipPage", jsonObject.toString(), new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            SharedPreferences.Editor editor = getSharedPreferences(SAVEDATE.LASERTABEL, MODE_PRIVATE).edit();
                            editor.clear().commit();

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //调用Webview callbackToken
    private void callBackToken() {
        // Pushes the stored token to the page's appGetToken handler after every page load. A reply
        // with success "1" runs appSkipPage, and unparseable replies are ignored.
        SharedPreferences sharedPreferences = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE);
        String apptoken = sharedPreferences.getString(SAVEDATE.APPTOKEN, "");
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("appToken", apptoken);
            jsonObject.put("data", jsonData);
            jsonObject.put("success", "1");
            jsonObject.put("code", "200");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebView.callHandler("appGetToken", jsonObject.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.get("success").equals("1")) {
                        appSkipPage();
                    }
                } catch (JSONException e) {

                }

            }
        });
    }

    //app切换场地
    private void appSiteSwitch() {
        // Saves the chosen site's fields into TABEL, storing "" for missing fields, then restarts
        // this activity so that initialize rebuilds mUrl from the new domainName.
        mWebView.registerHandler("appSiteSwitch", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                System.out.print(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject sitejson = new JSONObject(jsonObject.optString("data"));

                    SharedPreferences.Editor editor = getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE).edit();
                    editor.putString(SAVEDATE.SITEID, sitejson.optString("id"));
                    editor.putString(SAVEDATE.SITENAME, sitejson.optString("name"));
                    editor.putString(SAVEDATE.UNIONID, sitejson.optString("unionId"));
                    editor.putString(SAVEDATE.DOMAINNAME, sitejson.optString("domainName"));
                    editor.putString(SAVEDATE.LOGINBGFILEID, sitejson.optString("loginBgFileId"));
                    editor.putString(SAVEDATE.APPTYPE, sitejson.optString("appType"));
                    // commit writes synchronously, so the new instance reads the updated values.
                    editor.commit();


                    finish();
                    // A new instance starts after finish and goes through findView and initialize
                    // again.
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //获取版本号
    public String getVersion() {
        // Supplies the version name for the user agent, or "0" if the package lookup fails.
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            // getPackageName()是当前应用的包名，0表示不附加额外信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing and the session start here and end in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
