/*
 * Hosts a web page in a JsBridge WebView and gives it native sharing, WeChat Pay and Alipay.
 * findView builds the WebView, the share board and the menu popup; initialize reads the target URL
 * and optional TitleBean from the intent, sets up the toolbar and share platforms, sets the login
 * cookie, loads the page and registers the WeChat Pay bridge handler. The page calls back in two
 * ways: through the "cydavio" JavaScript object to set share content or start Alipay, and through
 * the "AppWechatPayment" bridge handler to start WeChat Pay. Payment results come back as a
 * broadcast (WeChat) or through mHandler (Alipay). They are passed to the page, and the page's
 * reply URL becomes this activity's result. The share fields, gShare and mOrderNo are shared
 * between these paths, and mWebView is nulled on destroy and after a successful payment.
 */
package com.ralrevik.ledong.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.common.BroadcastCode;
import com.cydavio.library.utils.CollectionUtil;
import com.cydavio.library.utils.LogUtil;
import com.cydavio.library.utils.NetworkUtil;
import com.cydavio.library.utils.ToastUtil;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.ralrevik.ledong.R;
import com.ralrevik.ledong.adapter.MenuAdapter;
import com.ralrevik.ledong.app.App;
import com.ralrevik.ledong.bean.Menus;
import com.ralrevik.ledong.bean.Share;
import com.ralrevik.ledong.bean.TitleBean;
import com.ralrevik.ledong.constants.AppConfig;
import com.ralrevik.ledong.constants.ExtraConstants;
import com.ralrevik.ledong.pay.AuthResult;
import com.ralrevik.ledong.pay.PayResult;
import com.ralrevik.ledong.utils.GsonUtil;
import com.ralrevik.ledong.utils.SAVEDATE;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WBNextActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set to null in onDestroy and after a successful payment reply; the Alipay branch of mHandler
     * checks for that null before touching it.
     */
    private BridgeWebView mWebView;
    private TextView mTitle;
    /**
     * Page address from the intent, replaced by TitleBean.url when one is passed; its host decides
     * which links stay in this WebView, and refresh reloads it.
     */
    private String mUrl;
    private RelativeLayout mTitleRl;
    private ImageView mOtherIv;
    private TextView mFinishTv;
    private TextView mShareTv;
    private IWXAPI msgApi;
    private UMShareAPI umShareAPI;
    private ShareAction shareAction;
    private MenuAdapter mMenuAdapter;
    /**
     * title, content and url are filled only by the page's app_activity_share call and stay null
     * until then; they are handed unchanged to every ShareAction.
     */
    private String title;
    private String content;
    private String url;
    private TitleBean mTitleBean;
    private ListView mMenuLv;
    private PopupWindow popupWindow;
    /**
     * Cookie string of the form "appToken=" plus the token saved in shared preferences, built only
     * while logged in.
     */
    private String mSessionId;
    /**
     * Order number captured by the AppWechatPayment handler and echoed back to the page when the
     * WeChat success broadcast arrives.
     */
    private String mOrderNo;
    private String payInfo; //支付宝 支付参数
    /**
     * When empty, shares use the launcher icon instead of a network image.
     */
    private String imgUrl;
    /**
     * Reused list of share targets; it is cleared and refilled whenever menu content is parsed,
     * then copied into the share board's display list.
     */
    private ArrayList<SHARE_MEDIA> gShare = new ArrayList<>();

    /**
     * What codes for mHandler messages; only the Alipay thread sends SDK_PAY_FLAG in this class.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Runs when a platform on the share board is tapped; every branch builds the same title, text,
     * target URL and image and differs only in the platform.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage localImage;
            // For example, if the page never sent imgUrl, the image comes from
            // R.mipmap.ic_launcher decoded to a Bitmap.
            if (TextUtils.isEmpty(imgUrl)) {
                localImage = new UMImage(WBNextActivity.this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));//本地文件
            } else {
                localImage = new UMImage(WBNextActivity.this, imgUrl);//网络图片
            }
            if (snsPlatform.mPlatform.equals(SHARE_MEDIA.QQ)) {
                new ShareAction(WBNextActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener).withTitle(title)
                        .withText(content).withTargetUrl(url).withMedia(localImage)
                        .share();

            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.QZONE)) {
                new ShareAction(WBNextActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener).withTitle(title)
                        .withText(content).withTargetUrl(url).withMedia(localImage)
                        .share();

            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.WEIXIN)) {
                // WeChat shares are sent only when the WeChat client is installed; otherwise the
                // tap does nothing and no toast appears.
                if (umShareAPI.isInstall(WBNextActivity.this, SHARE_MEDIA.WEIXIN)) {
                    new ShareAction(WBNextActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener).withTitle(title)
                            .withText(content).withTargetUrl(url).withMedia(localImage)
                            .share();
                }

            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                // Moments sharing goes through the same WeChat client, so it checks the WEIXIN
                // install state rather than WEIXIN_CIRCLE.
                if (umShareAPI.isInstall(WBNextActivity.this, SHARE_MEDIA.WEIXIN)) {
                    new ShareAction(WBNextActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).withTitle(title)
                            .withText(content).withTargetUrl(url).withMedia(localImage)
                            .share();
                }


            } else if (snsPlatform.mPlatform.equals(SHARE_MEDIA.SINA)) {
                new ShareAction(WBNextActivity.this).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListener).withTitle(title)
                        .withText(content).withTargetUrl(url).withMedia(localImage)
                        .share();
            }
        }
    };

    /**
     * Shows a toast for each outcome, prefixed with the SHARE_MEDIA constant as text.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(WBNextActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WBNextActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WBNextActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState, String TAG) {

        // Only the layout is set here; view lookup and wiring happen in findView, which initialize
        // depends on for mTitleRl, mShareTv, mOtherIv and mMenuAdapter.
        setContentView(R.layout.activity_wb_next);
    }

    @Override
    public void findView() {

        /************** 微信支付 **************/
        msgApi = WXAPIFactory.createWXAPI(this, null);
        // Registers the app id with the WeChat API so the PayReq sent later by the payment handler
        // goes to this app.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        umShareAPI = UMShareAPI.get(this);
        // By default the board lists five platforms; initialize and the page's share call can
        // narrow this with setDisplayList.
        shareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA
                ).setShareboardclickCallback(shareBoardlistener);
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("分享");
        dialog.setMessage("加载中...");
        // Handed to the share SDK's Config as the dialog it shows while a share is prepared.
        Config.dialog = dialog;


        mWebView = (BridgeWebView) findViewById(R.id.event_wv);
        mTitle = (TextView) findViewById(R.id.title_tv);
        findViewById(R.id.refresh_tv).setOnClickListener(this);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 启用javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);//本地存储
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB application cache limit.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        mWebView.getSettings().setUseWideViewPort(true);//画面自适应屏幕

        mWebView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小

        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        // getDir creates the private directory if needed; it is used as the WebView database path.
        String dir = mWebView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setDatabasePath(dir);
        mWebView.getSettings().setAppCachePath(appCachePath);


        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setDefaultHandler(new DefaultHandler());
        // Exposes JavaScriptInterface to page scripts as the global object "cydavio".
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "cydavio");
        String ua = mWebView.getSettings().getUserAgentString();
        String ONLYOU = "";
        // 按软件类型追加 UA 后缀
        switch (AppConfig.APPTYPE_INFO) {
            case "1":
                ONLYOU = " Webapp/";
                break;
            case "2":
                ONLYOU = " Webapp-yqb/";
                break;
            case "3":
                break;
        }
        // For type "1" the result is the stock UA, then " Webapp/", then the app's versionName;
        // for type "3" the versionName follows the stock UA directly.
        mWebView.getSettings().setUserAgentString(ua + ONLYOU + getVersion());
        mTitleRl = (RelativeLayout) findViewById(R.id.title_rl);
        mOtherIv = (ImageView) findViewById(R.id.other_iv);
        mFinishTv = (TextView) findViewById(R.id.finish_tv);
        mShareTv = (TextView) findViewById(R.id.share_tv);
        mOtherIv.setOnClickListener(this);
        mFinishTv.setOnClickListener(this);
        mShareTv.setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);

        View popView = LayoutInflater.from(this).inflate(R.layout.pop_menu, null);
        // The last argument makes the popup focusable, so it takes key events such as back while
        // shown.
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mMenuLv = (ListView) popView.findViewById(R.id.menu_lv);
        mMenuAdapter = new MenuAdapter(this);
        mMenuLv.setAdapter(mMenuAdapter);
        mMenuLv.setOnItemClickListener(this);

        popupWindow.setTouchable(true);

        // A fully transparent background is still set because PopupWindow needs a background
        // drawable to dismiss on outside touches on older platforms.
        ColorDrawable dw = new ColorDrawable(0x00ffffff);
        popupWindow.setBackgroundDrawable(dw);
        // Password saving is turned off only on API 18 and below, where the setting still has an
        // effect.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebView.getSettings().setSavePassword(false);
        }
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.info(WebViewActivity.class, "WebViewActivity shouldOverrideUrlLoading url:" + url);
                // 其他网站的页面交给浏览器，不留在带原生接口的Webview中
                if (url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Returning the bridge client's own decision keeps JsBridge's message URLs
                // working.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start and dismissed in onPageFinished or onReceivedError.
                showLoadingProgress();
                // When the network is unavailable nothing below runs, so the visibility state from
                // an earlier error stays as it is.
                if (NetworkUtil.isNetworkAvaiable(WBNextActivity.this)) {
                    if (url.contains("appWebviewClose")) {
                        int appWebviewClose = url.indexOf("appWebviewClose");
                        // "appWebviewClose".length() is 15; the extra 1 skips one separator. For
                        // ...?appWebviewClose=1 the check lands on the character after '=', so a
                        // value of 1 closes the screen and other values keep the page open.
                        if (url.startsWith("1", appWebviewClose + "appWebviewClose".length() + 1)) {
                            Intent intent = new Intent();
                            intent.putExtra(ExtraConstants.URL, url);
                            // The caller gets the full closing URL as the result extra.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        findViewById(R.id.no_conect_layout).setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The toolbar title follows the loaded document's title.
                mTitle.setText(view.getTitle());
                dismissLoadingProgress();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissLoadingProgress();
                // Swaps the WebView for the no-connection layout; the refresh button reloads mUrl.
                findViewById(R.id.no_conect_layout).setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initialize() {
        // A TitleBean in the intent overrides this plain URL extra.
        mUrl = getIntent().getStringExtra(ExtraConstants.URL);
        mTitleBean = getIntent().getParcelableExtra(ExtraConstants.TITLE_ITEM);
        if (mTitleBean != null) {
            mUrl = mTitleBean.url;
            // Only appTooleBar == 1 shows the native title bar; any other value hides it.
            if (mTitleBean.appTooleBar == 1) {

                mTitleRl.setVisibility(View.VISIBLE);
            } else {
                mTitleRl.setVisibility(View.GONE);
            }

            if (!CollectionUtil.isEmpty(mTitleBean.menus)) {
                // A single menu shows the share text button directly. Two or more show the
                // overflow icon, which opens the popup list.
                if (mTitleBean.menus.size() == 1) {
                    mShareTv.setVisibility(View.VISIBLE);
                    mOtherIv.setVisibility(View.INVISIBLE);
                } else {
                    mShareTv.setVisibility(View.INVISIBLE);
                    mOtherIv.setVisibility(View.VISIBLE);
                }
                // The adapter is not cleared here, so names are appended to whatever it already
                // holds.
                for (Menus menus : mTitleBean.menus) {
                    mMenuAdapter.addString(menus.name);
                }
                // Only the first menu's content chooses the platforms, always added in the same
                // order: Moments, WeChat chat, QQ, QZone, Sina. If none of the five names appears,
                // the board gets an empty list.
                if (!CollectionUtil.isEmpty(mTitleBean.menus.get(0).content)) {
                    gShare.clear();
                    if (mTitleBean.menus.get(0).content.contains("onMenuShareTimeline")) {
                        gShare.add(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                    if (mTitleBean.menus.get(0).content.contains("onMenuShareAppMessage")) {
                        gShare.add(SHARE_MEDIA.WEIXIN);
                    }
                    if (mTitleBean.menus.get(0).content.contains("onMenuShareQQ")) {
                        gShare.add(SHARE_MEDIA.QQ);
                    }
                    if (mTitleBean.menus.get(0).content.contains("onMenuShareQZone")) {
                        gShare.add(SHARE_MEDIA.QZONE);
                    }
                    if (mTitleBean.menus.get(0).content.contains("onMenuShareSina")) {
                        gShare.add(SHARE_MEDIA.SINA);
                    }
                    SHARE_MEDIA[] arr = gShare.toArray(new SHARE_MEDIA[0]);
                    shareAction.setDisplayList(arr);

                }

            }


        }
        // loadUrl only starts an asynchronous load, so the payment handler registered right after
        // is in place before the page's scripts run.
        loadUrl(mWebView, mUrl);
        weixinPayJs();
    }

    private void loadUrl(WebView webView, String url) {
        // The cookie is written before loading so the first request already carries the session
        // token.
        setCookie(webView);
        webView.loadUrl(url);
    }

    private void setCookie(WebView webView) {
        // Logged-out users get no cookie; any cookie written earlier is left in CookieManager.
        if (App.getInstance().isLogined()) {
            mSessionId = "appToken=" + getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE).getString(SAVEDATE.APPTOKEN, "");
            // Before Lollipop, cookies must go through CookieSyncManager, which has to be created
            // before sync can be called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(webView.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie("http://www.webapp.example/webapp-weixin/", mSessionId);
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie("http://www.webapp.example/webapp-weixin/", mSessionId);
                // flush writes the cookie to persistent storage right away instead of waiting for
                // the WebView's own schedule.
                cookieManager.flush();
            }


        }
    }

    private void weixinPayJs() {
        // Called by page scripts through the bridge; the result of the payment arrives later as a
        // broadcast handled in onReceiveBroadcast, and the page's callback function is never
        // invoked here.
        mWebView.registerHandler("AppWechatPayment", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                System.out.print(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optString returns a nested object as its JSON text, so "data" and "param"
                    // may be sent either as objects or as JSON strings. A missing key yields an
                    // empty string, which fails to parse and is caught below.
                    JSONObject dataJson = new JSONObject(jsonObject.optString("data"));
                    mOrderNo = dataJson.optString("orderNo");
                    JSONObject paramJson = new JSONObject(dataJson.optString("param"));
                    PayReq req = new PayReq();
                    // getString throws on any missing key, so a param object lacking one field
                    // sends no request at all.
                    req.appId = paramJson.getString("appid");
                    req.partnerId = paramJson.getString("partnerid");
                    req.prepayId = paramJson.getString("prepayid");
                    req.nonceStr = paramJson.getString("noncestr");
                    req.timeStamp = paramJson.getString("timestamp");
                    req.packageValue = paramJson.getString("package");
                    req.sign = paramJson.getString("sign");
                    msgApi.sendReq(req);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }


    @Override
    public void actionFinish(View v) {
        super.actionFinish(v);
        // Unlike the back icon, this does not step the page back; it only reveals the close
        // button, and it finishes the activity when there is no history.
        if (mWebView.canGoBack()) {
            mFinishTv.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    @SuppressLint({"NewApi", "JavascriptInterface"})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_iv: //返回

                // Steps back through page history first and reveals the close button so the user
                // can leave in one tap.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    mFinishTv.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
            case R.id.finish_tv://关闭

                finish();
                break;
            case R.id.other_iv:

                // The popup is anchored just below the overflow icon.
                popupWindow.showAsDropDown(v);
                break;
            case R.id.refresh_tv:
                // onPageStarted hides the no-connection layout again once the reload starts with
                // network available.
                mWebView.loadUrl(mUrl);
                findViewById(R.id.no_conect_layout).setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                break;
            case R.id.share_tv:
                shareAction.open();

                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Every entry opens the same share board; the tapped position is not used.
        shareAction.open();
        popupWindow.dismiss();
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always gets consumed here: it walks WebView history and finishes
        // only when none is left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Passing true also deletes the WebView's disk cache files, not just memory.
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK can finish a share that returned from another app and call
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReceiveBroadcast(int action, Bundle bundle) {

        switch (action) {
            // On WeChat Pay success the page is told through the AppWechatPaySuccess bridge
            // handler, and its reply decides where the caller goes next.
            case BroadcastCode.WXPAY_SUCCESS_CODE://支付成功

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    // Payload sent to the page, for example
                    // {"data":"<orderNo>","success":"1","code":"200"}, using the order number
                    // saved by the payment handler.
                    jsonObject.put("data", mOrderNo);
                    jsonObject.put("success", "1");
                    jsonObject.put("code", "200");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mWebView.callHandler("AppWechatPaySuccess", jsonObject.toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // optString gives an empty string when the reply has no url, and that
                            // empty string is still returned as the result.
                            String url = jsonObject.optString("url");
                            Intent intent = new Intent();
                            intent.putExtra(ExtraConstants.URL, url);
                            setResult(RESULT_OK, intent);
                            finish();
                            // The WebView is destroyed and nulled right after finish so later
                            // callbacks see null.
                            if (mWebView != null) {
                                mWebView.destroy();
                                mWebView = null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case BroadcastCode.WXPAY_ERR_CODE://支付失败
                // Failure and cancel only show a toast; the page gets no callback for them.
                ToastUtil.show(this, "支付失败");
                break;
            case BroadcastCode.WXPAY_CANCEL_CODE://支付取消
                ToastUtil.show(this, "用户取消了支付");
                break;
        }
    }


    public class JavaScriptInterface {

        @JavascriptInterface
        public void startFunction(String code, String extend) {

            LogUtil.info(WebViewActivity.class, "WebViewActivity startFunction==code:" + code + "  extend:" + extend);
            // Lets the page change the share menu and share content at runtime. An empty extend is
            // ignored.
            if (code.equals("app_activity_share")) {
                if (!TextUtils.isEmpty(extend)) {
                    // Parsed on the calling thread; only the view updates below are posted to the
                    // UI thread.
                    final Share share = GsonUtil.parse(extend, Share.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!CollectionUtil.isEmpty(share.menus)) {
                                if (share.menus.size() == 1) {
                                    mShareTv.setVisibility(View.VISIBLE);
                                    mOtherIv.setVisibility(View.INVISIBLE);
                                } else {
                                    mShareTv.setVisibility(View.INVISIBLE);
                                    mOtherIv.setVisibility(View.VISIBLE);
                                }
                                // Unlike initialize, the adapter is cleared first, so repeated
                                // calls replace the menu rather than append to it.
                                mMenuAdapter.clear();
                                for (Menus menus : share.menus) {
                                    mMenuAdapter.addString(menus.name);
                                }
                                if (!CollectionUtil.isEmpty(share.menus.get(0).content)) {
                                    gShare.clear();
                                    if (share.menus.get(0).content.contains("onMenuShareTimeline")) {
                                        gShare.add(SHARE_MEDIA.WEIXIN_CIRCLE);
                                    }
                                    if (share.menus.get(0).content.contains("onMenuShareAppMessage")) {
                                        gShare.add(SHARE_MEDIA.WEIXIN);
                                    }
                                    if (share.menus.get(0).content.contains("onMenuShareQQ")) {
                                        gShare.add(SHARE_MEDIA.QQ);
                                    }
                                    if (share.menus.get(0).content.contains("onMenuShareQZone")) {
                                        gShare.add(SHARE_MEDIA.QZONE);
                                    }
                                    if (share.menus.get(0).content.contains("onMenuShareSina")) {
                                        gShare.add(SHARE_MEDIA.SINA);
                                    }
                                    SHARE_MEDIA[] arr = gShare.toArray(new SHARE_MEDIA[0]);
                                    shareAction.setDisplayList(arr);

                                }

                            }
                            // Only non-empty fields overwrite the stored values. For example, a
                            // call that sends only a new title keeps the earlier content, image
                            // and URL.
                            if (share.shareContent != null) {
                                if (!TextUtils.isEmpty(share.shareContent.title)) {
                                    title = share.shareContent.title;
                                }
                                if (!TextUtils.isEmpty(share.shareContent.content)) {
                                    content = share.shareContent.content;
                                }

                                if (!TextUtils.isEmpty(share.shareContent.imgUrl)) {
                                    imgUrl = share.shareContent.imgUrl;
                                }
                                if (!TextUtils.isEmpty(share.shareContent.url)) {
                                    url = share.shareContent.url;
                                }

                            }


                        }
                    });

                }

            } else if (code.equals("APP_AliPay")) {//支付宝支付

                // Expects extend to be JSON holding a URL-encoded "payInfo" string; bad JSON or
                // encoding errors are only printed, and no payment starts.
                try {
                    JSONObject object = new JSONObject(extend);
                    payInfo = object.optString("payInfo");
                    // The order string is URL-decoded as UTF-8 before it is handed to the Alipay
                    // SDK.
                    payInfo = URLDecoder.decode(payInfo, "utf-8");
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // payV2 blocks until the Alipay flow ends, which is why it runs on its
                            // own thread and not on the JavaScript bridge thread.
                            PayTask alipay = new PayTask(WBNextActivity.this);
                            Map<String, String> result = alipay.payV2(payInfo, true);
                            Log.i("msp", result.toString());
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // The result map goes back to the main thread through mHandler, where
                            // it is safe to show toasts and call into the WebView.
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs on the main
     * thread's looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(WBNextActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // onDestroy or the WeChat success path may already have nulled mWebView
                        // while the payment thread was running.
                        if (mWebView == null) {
                            break; // 界面已关闭
                        }

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            // Unlike the WeChat payload, "data" is sent empty because no order
                            // number is kept for Alipay.
                            jsonObject.put("data", "");
                            jsonObject.put("success", "1");
                            jsonObject.put("code", "200");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mWebView.callHandler("AppAlipayPaySuccess", jsonObject.toString(), new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    String url = jsonObject.optString("url");
                                    Intent intent = new Intent();
                                    intent.putExtra(ExtraConstants.URL, url);
                                    setResult(RESULT_OK, intent);
                                    // The page's reply URL becomes the activity result, and the
                                    // WebView is released just as in the WeChat success path.
                                    finish();
                                    if (mWebView != null) {
                                        mWebView.destroy();
                                        mWebView = null;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        });

                    } else {
                        // Any resultStatus other than "9000" is reported as a failure, with no
                        // message to the page.
                        Toast.makeText(WBNextActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(WBNextActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(WBNextActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the TAG defined in BaseActivity; each onPageStart here is paired with
        // the onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /*
   * 获取版本信息
   */
    public String getVersion() {
        // Falls back to "0" when the package lookup fails, so the User-Agent suffix always has
        // something after it.
        String version = "0";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


}
