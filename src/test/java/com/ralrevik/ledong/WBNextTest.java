/*
 * Robolectric checks of WBNextActivity, opened either from the agreement link on the registration
 * screen or by an app_target call on the main WebViewActivity's cydavio interface. Each test opens
 * the screen through agreement() or target(), which store the started activity in next and its
 * WebView in web. The other helpers read from that shared state: views, the page's cydavio
 * interface, the latest popup and alert dialog, and private fields through reflection. Loading,
 * errors and link clicks are simulated by calling the WebViewClient callbacks directly. Payment
 * answers come in through the Alipay handler, or through a WXPayEntryActivity started with an
 * error code.
 */
package com.ralrevik.ledong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrevik.ledong.activity.RegistGetPhoneCodeActivity;
import com.ralrevik.ledong.activity.WBNextActivity;
import com.ralrevik.ledong.activity.WebViewActivity;
import com.ralrevik.ledong.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;

/**
 * Every test in the class uses the TitledWebView shadow, so the page title the screen reads is
 * whatever TitledWebView.title holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WBNextTest.TitledWebView.class)
public class WBNextTest {

    /**
     * The page the agreement link is expected to load; its siteId matches the ID extra "1001" that
     * agreement() passes.
     */
    private static final String AGREEMENT = "http://www.portal.example/weixin/appRh/user/register/registerAgreement.htm?siteId=1001";
    /**
     * The page named in app_target calls and in the share content, and the URL each target() call
     * expects to be loaded.
     */
    private static final String PAGE = "http://east.ledong-site.example/site-weixin/app/event.htm";

    /**
     * Created by the first target() call in a test and reused by any later call, so one shell can
     * open several screens.
     */
    private WebViewActivity shell;
    private WBNextActivity next;
    private WebView web;

    /** The page's document title (Robolectric's WebView answers its last loaded url). */
    @Implements(WebView.class)
    public static class TitledWebView extends ShadowWebView {
        /**
         * Null until a test assigns it; setUp does not reset it.
         */
        static String title;

        @Implementation
        protected String getTitle() {
            return title;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /**
     * Starts the registration screen with the extras of a logged-in site, taps the agreement link,
     * then picks up the WBNextActivity it starts.
     */
    private void agreement() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistGetPhoneCodeActivity.class)
                .putExtra("PHONE", "13900000009").putExtra("UNIONID", "ld-east-0001").putExtra("NAME", "东城体育中心")
                .putExtra("ID", "1001").putExtra("DOMAINNAME", "east.ledong-site.example/site-weixin")
                .putExtra("APPTYPE", "2").putExtra("LOGINBGFILELD", "bg-1001");
        Robolectric.buildActivity(RegistGetPhoneCodeActivity.class, intent).setup().get().findViewById(R.id.tv_agree).performClick();
        opened();
    }

    /**
     * toolBar and menus are inserted into the JSON text as they are, so they must already be JSON
     * literals, e.g. "0" or an array such as [{"name":"..."}].
     */
    private void target(String toolBar, String menus) throws Exception {
        if (shell == null) {
            shell = TestEnv.logIn(null);
        }
        ((WebViewActivity.JavaScriptInterface) shadowOf((WebView) shell.findViewById(R.id.event_wv)).getJavascriptInterface("cydavio"))
                .startFunction("app_target", "{\"url\":\"" + PAGE + "\",\"appTooleBar\":" + toolBar + ",\"menus\":" + menus + "}");
        opened();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Overwrites next and web on each call, so after a second target() every helper addresses the
     * newer screen.
     */
    private void opened() throws Exception {
        next = TestEnv.waitForStart(WBNextActivity.class);
        web = (WebView) next.findViewById(R.id.event_wv);
    }

    private int shown(int id) {
        return next.findViewById(id).getVisibility();
    }

    /**
     * The interface object the screen registered on its own WebView under the name cydavio, cast
     * to WBNextActivity's interface type.
     */
    private WBNextActivity.JavaScriptInterface page() {
        return (WBNextActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("cydavio");
    }

    /**
     * Fails unless the application's most recent popup is showing, then returns the list inside
     * it.
     */
    private ListView menu() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.menu_lv);
    }

    /**
     * Each row's text is followed by ';', so two rows named A and B give "A;B;". Each row view is
     * built fresh with a null convertView and must be a TextView.
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            rows.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append(';');
        }
        return rows.toString();
    }

    /**
     * Lists the latest alert dialog's items in the form Arrays.toString gives, e.g. "[QQ, SINA]".
     */
    private String board() {
        return Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    /**
     * getDeclaredField only finds fields declared in WBNextActivity itself, not in its
     * superclasses.
     */
    private Object field(String name) throws Exception {
        Field field = WBNextActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(next);
    }

    /**
     * The screen must be finishing with RESULT_OK and return the given URL in the "extra:url"
     * extra.
     */
    private void closedWith(String url) {
        assertTrue(next.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(next).getResultCode());
        assertEquals(url, shadowOf(next).getResultIntent().getStringExtra("extra:url"));
    }

    @Test
    public void agreementPageLoadsRecoversByRefreshShowsTitleAndGoesBack() throws Exception {
        agreement();
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        assertEquals(AGREEMENT, shadow.getLastLoadedUrl());
        // A page start followed by error -2 simulates a failed load, which shows the no-connection
        // layout in place of the WebView.
        client.onPageStarted(web, AGREEMENT, null);
        client.onReceivedError(web, -2, "net", AGREEMENT);
        assertEquals(View.VISIBLE, shown(R.id.no_conect_layout));
        assertEquals(View.GONE, web.getVisibility());
        // Refresh loads the agreement URL again, and the page start that follows hides the error
        // layout.
        next.findViewById(R.id.refresh_tv).performClick();
        assertEquals(AGREEMENT, shadow.getLastLoadedUrl());
        client.onPageStarted(web, AGREEMENT, null);
        assertEquals(View.GONE, shown(R.id.no_conect_layout));
        assertEquals(View.VISIBLE, web.getVisibility());
        // The title must be set before onPageFinished, because that callback is when the screen
        // copies it into the title view.
        TitledWebView.title = "用户协议";
        client.onPageFinished(web, AGREEMENT);
        assertEquals("用户协议", ((TextView) next.findViewById(R.id.title_tv)).getText().toString());
        assertFalse(web.getSettings().getAllowFileAccess());
        // An anchor on the same page is not overridden and stays in the WebView. A foreign host is
        // overridden and goes out as an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, AGREEMENT + "#privacy"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://ads.example/win.htm"));
        Intent browser = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://ads.example/win.htm"), browser.getData());

        // Three history entries allow two steps back. The first back_iv tap goes back and shows
        // finish_tv, and the back key goes back again, giving 2 invocations. The third tap has
        // nowhere left to go, so the screen finishes.
        for (String anchor : new String[]{"", "#2", "#3"}) {
            shadow.pushEntryToHistory(AGREEMENT + anchor);
        }
        next.findViewById(R.id.back_iv).performClick();
        assertEquals(View.VISIBLE, shown(R.id.finish_tv));
        next.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(next.isFinishing());
        next.findViewById(R.id.back_iv).performClick();
        assertTrue(next.isFinishing());
    }

    @Test
    public void shellTargetSetsTitleBarMenusAndPlatformsAndClosesOnRequest() throws Exception {
        // Toolbar "0" hides the title bar. A share entry whose content lists platforms makes
        // share_tv visible, and other_iv turns invisible.
        target("0", "[{\"name\":\"分享\",\"content\":[\"onMenuShareQZone\",\"onMenuShareAppMessage\"]}]");
        String appToken = next.getSharedPreferences("LOOK", Context.MODE_PRIVATE).getString("appToken", "");
        // The WebView gets an appToken cookie for the webapp host, holding the token stored in the
        // LOOK preferences.
        assertEquals("appToken=" + appToken, CookieManager.getInstance().getCookie("http://www.webapp.example/webapp-weixin/"));
        assertEquals(View.GONE, shown(R.id.title_rl));
        assertEquals(View.VISIBLE, shown(R.id.share_tv));
        assertEquals(View.INVISIBLE, shown(R.id.other_iv));
        next.findViewById(R.id.share_tv).performClick();
        // The content is given as QZone then AppMessage, yet the board lists WEIXIN first.
        // Choosing item 0 raises no toast.
        assertEquals("[WEIXIN, QZONE]", board());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(ShadowToast.getTextOfLatestToast());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A bare appWebviewClose, or one set to "0" or "x", leaves the screen open. Only the value
        // 1 closes it, and the whole URL, query included, is returned.
        client.onPageStarted(web, PAGE + "?appWebviewClose=0", null);
        client.onPageStarted(web, PAGE + "?appWebviewClose", null);
        client.onPageStarted(web, PAGE + "?appWebviewClose=x", null);
        assertFalse(next.isFinishing());
        client.onPageStarted(web, PAGE + "?appWebviewClose=1&id=7", null);
        closedWith(PAGE + "?appWebviewClose=1&id=7");

        // Reuses the same shell. Toolbar "1" shows the title bar, and menus without content leave
        // share_tv invisible, so the names appear in the other_iv popup.
        target("1", "[{\"name\":\"分享\"},{\"name\":\"收藏\"}]");
        assertEquals(View.VISIBLE, shown(R.id.title_rl));
        assertEquals(View.INVISIBLE, shown(R.id.share_tv));
        next.findViewById(R.id.other_iv).performClick();
        assertEquals("分享;收藏;", rows(menu()));
        next.findViewById(R.id.finish_tv).performClick();
        assertTrue(next.isFinishing());
    }

    @Test
    public void pageShareSetsTextAndPlatformsAndTheMenuOpensTheBoard() throws Exception {
        agreement();
        // Runs on a separate thread, the way WebView JavaScript calls arrive. After the join,
        // idling the main looper runs the UI work the call posted.
        Thread js = new Thread(() -> page().startFunction("app_activity_share", "{\"menus\":[{\"name\":\"活动\","
                + "\"content\":[\"onMenuShareSina\",\"onMenuShareQQ\"]},{\"name\":\"规则\"}],\"shareContent\":"
                + "{\"title\":\"夏季联赛\",\"content\":\"报名中\",\"url\":\"" + PAGE + "\",\"imgUrl\":\"http://img.example/a.png\"}}"));
        js.start();
        js.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The shareContent title, content, url and imgUrl are copied into the screen's private
        // fields of the same names.
        assertEquals(Arrays.asList("夏季联赛", "报名中", PAGE, "http://img.example/a.png"),
                Arrays.asList(field("title"), field("content"), field("url"), field("imgUrl")));
        assertEquals(View.INVISIBLE, shown(R.id.share_tv));
        next.findViewById(R.id.other_iv).performClick();
        ListView menu = menu();
        assertEquals("活动;规则;", rows(menu));
        // Tapping row 1, which has no content, still closes the popup and opens a board with the
        // platforms listed under row 0, ordered QQ before SINA.
        menu.performItemClick(null, 1, 1);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("[QQ, SINA]", board());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("SINA 分享失败啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayDecodesThePayInfoAndReportsUnpaid() throws Exception {
        agreement();
        // The '+', '/', '=' and braces change under URL encoding. The stored field has to equal
        // the raw string, which shows the screen decodes payInfo.
        String payInfo = "app_id=2021&biz_content={\"out_trade_no\":\"LD1001\"}&sign=a+b/c=";
        page().startFunction("APP_AliPay", new JSONObject().put("payInfo", URLEncoder.encode(payInfo, "UTF-8")).toString());
        // The toast arrives asynchronously, so waitFor polls for it.
        TestEnv.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(payInfo, field("payInfo"));
    }

    @Test
    public void alipayPaidAfterThePageClosedOnlySaysPaid() throws Exception {
        // Built directly with only a URL. The pay handler is taken before destroy so a result can
        // be delivered after the screen is gone.
        ActivityController<WBNextActivity> page = Robolectric.buildActivity(WBNextActivity.class,
                new Intent().putExtra("extra:url", AGREEMENT)).setup();
        next = page.get();
        Handler payAnswers = (Handler) field("mHandler");
        page.destroy();
        // Message what 1 carrying resultStatus 9000 must still produce the paid toast after
        // destroy.
        payAnswers.sendMessage(payAnswers.obtainMessage(1, Collections.singletonMap("resultStatus", "9000")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatPayAnswersBecomeToastsOrThePagesSuccessUrl() throws Exception {
        agreement();
        JSONObject param = new JSONObject().put("appid", "wx01").put("partnerid", "p1").put("prepayid", "wx-pre")
                .put("noncestr", "n1").put("timestamp", "1700000000").put("package", "Sign=WXPay").put("sign", "S1");
        // The page calls AppWechatPayment. Its data is a JSON string whose inner data holds the
        // order number and the pay parameters.
        TestEnv.fromPage(web, new JSONObject().put("handlerName", "AppWechatPayment").put("data",
                new JSONObject().put("data", new JSONObject().put("orderNo", "LD20240001").put("param", param)).toString()));
        // Error code -1 gives the failure toast, -2 the cancel toast, and 0 makes the app call
        // AppWechatPaySuccess on the page with the order number.
        weChat(-1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        weChat(-2);
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        weChat(0);
        JSONObject call = TestEnv.toPage(web);
        assertEquals("AppWechatPaySuccess", call.getString("handlerName"));
        assertEquals("LD20240001", new JSONObject(call.getString("data")).getString("data"));
        // The page answers that call by its callbackId with a URL, and the screen closes,
        // returning that URL.
        TestEnv.fromPage(web, new JSONObject().put("responseId", call.getString("callbackId"))
                .put("responseData", "{\"url\":\"" + PAGE + "\"}"));
        closedWith(PAGE);
    }

    /**
     * Each answer opens WXPayEntryActivity with the error code. It must finish at once, and idling
     * the main looper delivers what it posted.
     */
    private void weChat(int errCode) {
        Intent answer = new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
