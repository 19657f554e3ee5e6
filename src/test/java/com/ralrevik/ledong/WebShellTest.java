/*
 * Robolectric checks of the logged-in WebViewActivity shell and the JSON bridge between its page
 * and the app. logIn stores the shell and its WebView. TestEnv.fromPage then feeds in messages
 * from the page, either calls (handlerName, data, callbackId) or responses (responseId,
 * responseData), and TestEnv.toPage returns the app's latest message to the page. cydavio calls
 * the page-side JavaScript interface by reflection on a separate thread, as a WebView would. The
 * tests cover the token and push-page hand-off across logout, site and city switching, location
 * confirmation, the photo picker with cropping, sharing, opening WBNextActivity, QR scanning, link
 * routing, the offline view and the back key.
 */
package com.ralrevik.ledong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralrevik.ledong.activity.CaptureActivity;
import com.ralrevik.ledong.activity.LoginActivity;
import com.ralrevik.ledong.activity.WBNextActivity;
import com.ralrevik.ledong.activity.WebViewActivity;
import com.ralrevik.ledong.bean.TitleBean;
import com.ralrevik.ledong.db.DaoSharedPreferences;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    /**
     * Root of the logged-in site's domain; the shell's start page is SITE + "app/index/index.htm".
     */
    private static final String SITE = "http://east.ledong-site.example/site-weixin/";

    private WebViewActivity shell;
    private WebView web;

    /** A device geocoder: every Geocoder answers the same place (Robolectric's keeps data per instance). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * The city code the geocoder reports. It is carried in the postal code field and is set
         * before the shell starts.
         */
        static String cityCode;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setPostalCode(cityCode);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // Location permissions are granted up front so the shell can read the location that
        // devicePositionAsksTheServerAndTheUser simulates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Most tests pass null. After logout the LoginActivity that was started is passed on, so the
     * new session comes from it.
     */
    private void logIn(LoginActivity login) throws Exception {
        shell = TestEnv.logIn(login);
        web = (WebView) shell.findViewById(R.id.event_wv);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * putOpt leaves callbackId out when it is null, giving a call that expects no answer.
     */
    private static JSONObject call(String handler, String data, String callbackId) throws Exception {
        return new JSONObject().put("handlerName", handler).put("data", data).putOpt("callbackId", callbackId);
    }

    private JSONObject answer(String handler, String data) throws Exception {
        return new JSONObject(TestEnv.callHandler(web, handler, data));
    }

    /** The page answers the app's last call with success and returns that call. */
    private JSONObject pageAnswers() throws Exception {
        // Answers whatever toPage returns, so that message must carry a callbackId, or getString
        // throws.
        JSONObject sent = TestEnv.toPage(web);
        TestEnv.fromPage(web, new JSONObject().put("responseId", sent.getString("callbackId")).put("responseData", "{\"success\":\"1\"}"));
        return sent;
    }

    /** The page calls the cydavio interface; as in a WebView, the call runs on the JavaScript thread. */
    private Object cydavio(String method, String... args) throws Exception {
        Object face = shadowOf(web).getJavascriptInterface("cydavio");
        // Every parameter is typed String, so only String-only methods of the interface can be
        // called this way.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Object[] result = new Object[2];
        Thread js = new Thread(() -> {
            try {
                // Any exception, including InvocationTargetException, is stored in result[1] so
                // the assertNull after the join fails on the test thread.
                result[0] = face.getClass().getMethod(method, types).invoke(face, (Object[]) args);
            } catch (Throwable e) {
                result[1] = e;
            }
        });
        js.start();
        js.join();
        assertNull(result[1]);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void pageGetsTheTokenThenThePushPageSavedAtLogout() throws Exception {
        logIn(null);
        assertEquals(SITE + "app/index/index.htm", shadowOf(web).getLastLoadedUrl());
        // Saves a push page for site 2001 while site 1001 is logged in.
        prefs("LASTLOOK").edit().putString("siteID", "2001").putString("pushUrl", "http://north/push.htm").commit();
        shadowOf(web).getWebViewClient().onPageFinished(web, SITE + "app/index/index.htm");
        JSONObject token = pageAnswers();
        assertEquals("appGetToken", token.getString("handlerName"));
        String appToken = prefs("LOOK").getString("appToken", "");
        assertFalse(appToken.isEmpty());
        assertEquals(appToken, new JSONObject(token.getString("data")).getJSONObject("data").getString("appToken"));
        // The latest message is still the token call, so no push page for the other site was sent.
        assertEquals("another site's push page is not opened", "appGetToken", TestEnv.toPage(web).getString("handlerName"));

        String push = SITE + "app/news/detail.htm?id=9";
        // Logging out with a URL finishes the shell, clears LOOK, and records site 1001 in
        // LASTLOOK.
        assertEquals("1", answer("appLogoutDeleteData", "{\"success\":\"1\",\"data\":{\"url\":\"" + push + "\"}}").getString("success"));
        assertTrue(shell.isFinishing());
        assertTrue(prefs("LOOK").getAll().isEmpty());
        assertEquals("1001", prefs("LASTLOOK").getString("siteID", null));
        logIn(TestEnv.waitForStart(LoginActivity.class));
        shadowOf(web).getWebViewClient().onPageFinished(web, SITE + "app/index/index.htm");
        // After the new login, the first message is answered as the token call, and the second is
        // appSkipPage carrying the saved push URL. LASTLOOK is then empty.
        pageAnswers();
        JSONObject skip = pageAnswers();
        assertEquals("appSkipPage", skip.getString("handlerName"));
        assertEquals(push, new JSONObject(skip.getString("data")).getJSONObject("data").getString("url"));
        assertTrue(prefs("LASTLOOK").getAll().isEmpty());
    }

    @Test
    public void handlersAnswerAndSwitchTheSite() throws Exception {
        logIn(null);
        // The user and site data echo the login extras, with one site in userSites.
        JSONObject user = answer("appGetUserSite", "{}").getJSONObject("data");
        assertEquals("ld-east-0001", user.getString("unionID"));
        assertEquals("1001", user.getJSONObject("currentSite").getString("currentSiteID"));
        assertEquals("东城体育中心", user.getJSONObject("currentSite").getString("currentSiteName"));
        assertEquals(1, user.getJSONArray("userSites").length());
        assertEquals(prefs("LOOK").getString("appToken", null),
                answer("appGetToken", "{}").getJSONObject("data").getString("appToken"));

        TestEnv.fromPage(web, call("AppStartLogo", "{\"success\":\"1\",\"data\":{\"startLogoUrl\":\"" + SITE + "logo.png\"}}", null));
        assertEquals(SITE + "logo.png", DaoSharedPreferences.getInstance().getStartLogoUrl());
        // Changing to city site 2001 answers with a text. The ad file and link switch to the north
        // domain asynchronously, so waitFor polls.
        assertEquals("城市切换成功", answer("AppChangeCity", "{\"success\":\"1\",\"data\":{\"siteId\":\"2001\"}}").getString("data"));
        final String north = "http://north.ledong-site.example/site-weixin/";
        TestEnv.waitFor(() -> (north + "ad/2001.png").equals(DaoSharedPreferences.getInstance().getAdFileUrl()));
        assertEquals(north + "ad/2001.htm", DaoSharedPreferences.getInstance().getAdLinkUrl());

        // No callback id. The switch finishes the shell, stores the new unionId and starts a new
        // shell on the north index page.
        TestEnv.fromPage(web, call("appSiteSwitch", "{\"data\":{\"id\":\"2001\",\"name\":\"江北运动公园\","
                + "\"unionId\":\"ld-north-0003\",\"domainName\":\"north.ledong-site.example/site-weixin\"}}", null));
        assertTrue(shell.isFinishing());
        assertEquals("ld-north-0003", prefs("LOOK").getString("unionId", null));
        WebViewActivity reopened = TestEnv.waitForStart(WebViewActivity.class);
        assertEquals(north + "app/index/index.htm", shadowOf((WebView) reopened.findViewById(R.id.event_wv)).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void devicePositionAsksTheServerAndTheUser() throws Exception {
        // The device is at a GPS fix the geocoder maps to 320100. The page reports 330100, so the
        // user is asked.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.06);
        here.setLongitude(118.79);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        CityGeocoder.cityCode = "320100";
        logIn(null);
        // Confirming returns site 2001, and cancelling returns success "0". When the page's city
        // equals the device's, the answer is success "0" as well.
        JSONObject confirmed = cityDialog(R.id.confirm_btn);
        assertEquals("2001", confirmed.getJSONObject("data").getJSONObject("site").getString("id"));
        assertEquals("0", cityDialog(R.id.cancel_btn).getString("success"));
        assertEquals("0", answer("AppCityPosition", "{\"success\":\"1\",\"data\":{\"cityCode\":\"320100\"}}").getString("success"));
    }

    private JSONObject cityDialog(int button) throws Exception {
        // The callback id is "pos" plus the button id, so each response can be matched to the
        // button pressed.
        TestEnv.fromPage(web, call("AppCityPosition", "{\"success\":\"1\",\"data\":{\"cityCode\":\"330100\"}}", "pos" + button));
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.content_tv)).getText().toString().contains("江北运动公园"));
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        JSONObject sent = TestEnv.toPage(web);
        assertEquals("pos" + button, sent.getString("responseId"));
        return new JSONObject(sent.getString("responseData"));
    }

    @Test
    public void pictureFromGalleryOrCameraIsCroppedAndSentAsBase64() throws Exception {
        // Registers 100000 total, free and available blocks for external storage, so storage
        // checks on that path see space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        logIn(null);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked gallery URI becomes the crop input. A 30x20 JPEG is written where the crop
        // output points, and the crop result is answered to "photo" as Base64 of that image.
        Intent crop = crop(photoChoice(R.id.local_phone), new Intent().setData(picked));
        assertEquals(picked, crop.getData());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(shell.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(shell).receiveResult(crop, Activity.RESULT_OK, null);
        JSONObject sent = TestEnv.toPage(web);
        assertEquals("photo", sent.getString("responseId"));
        byte[] jpeg = Base64.decode(new JSONObject(sent.getString("responseData")).getString("data"), Base64.DEFAULT);
        assertEquals(30, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // The camera capture's EXTRA_OUTPUT URI becomes the crop input, and the cancel button
        // starts nothing.
        Intent camera = photoChoice(R.id.take_phone);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop(camera, null).getData());
        assertNull(photoChoice(R.id.take_phone_cancel));
    }

    /**
     * The peeked requests before and after the click are compared by reference. The same object
     * means nothing was started, so null is returned; otherwise the new request is consumed.
     */
    private Intent photoChoice(int button) throws Exception {
        TestEnv.fromPage(web, call("AppGetPicturesGallery", "{\"success\":\"1\"}", "photo"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowActivity.IntentForResult before = shadowOf(shell).peekNextStartedActivityForResult();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(shell).peekNextStartedActivityForResult();
        return started == before ? null : shadowOf(shell).getNextStartedActivityForResult().intent;
    }

    private Intent crop(Intent request, Intent result) {
        shadowOf(shell).receiveResult(request, Activity.RESULT_OK, result);
        ShadowActivity.IntentForResult crop = shadowOf(shell).getNextStartedActivityForResult();
        // 2453 is the request code the shell uses for the crop step.
        assertEquals(2453, crop.requestCode);
        return crop.intent;
    }

    @Test
    public void cydavioInterface() throws Exception {
        logIn(null);
        assertEquals("Onlyou-yqb", cydavio("appType"));
        JSONObject info = new JSONObject((String) cydavio("appSetInfoFunc"));
        // The app reports versionCode 1, so lastVersion 1 shows no dialog and lastVersion 2 shows
        // one with the updateContext text.
        assertEquals(1, info.getInt("versionCode"));
        assertEquals("Android", info.getString("system"));

        cydavio("startFunction", "app_update", "{\"lastVersion\":1,\"lastVersionName\":\"1.0.0\",\"minVersion\":1}");
        assertNull(ShadowDialog.getLatestDialog());
        cydavio("startFunction", "app_update", "{\"lastVersion\":2,\"lastVersionName\":\"1.1.0\",\"minVersion\":1,\"updateContext\":\"新功能\"}");
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("新功能", ((TextView) update.findViewById(R.id.content_tv)).getText().toString());

        cydavio("startFunction", "app_share", "{\"title\":\"乐动\",\"url\":\"" + SITE + "\"}");
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the share board is QQ, which raises the failure toast.
        shadowOf(board).clickOnItem(0);
        assertEquals("QQ 分享失败啦", ShadowToast.getTextOfLatestToast());

        cydavio("startFunction", "app_target", "{\"url\":\"" + SITE + "order.htm\",\"appTooleBar\":1}");
        // app_target starts WBNextActivity for result with request code 13 and passes the URL
        // inside a TitleBean. A returned URL is forwarded to the page as appSkipPage.
        ShadowActivity.IntentForResult target = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(WBNextActivity.class.getName(), target.intent.getComponent().getClassName());
        assertEquals(13, target.requestCode);
        assertEquals(SITE + "order.htm", ((TitleBean) target.intent.getParcelableExtra("extra:title_item")).url);
        shadowOf(shell).receiveResult(target.intent, Activity.RESULT_OK, new Intent().putExtra("extra:url", SITE + "paid.htm"));
        JSONObject skip = TestEnv.toPage(web);
        assertEquals("appSkipPage", skip.getString("handlerName"));
        assertEquals(SITE + "paid.htm", new JSONObject(skip.getString("data")).getJSONObject("data").getString("url"));

        cydavio("startFunction", "app_scan", "");
        CaptureActivity capture = TestEnv.waitForStart(CaptureActivity.class);
        int size = 200;
        // 200*200*3/2 = 60000 bytes is one NV21 frame. The all-zero frame holds no code.
        assertFalse(capture.decode(new byte[size * size * 3 / 2], size, size));
        BitMatrix qr = new QRCodeWriter().encode(SITE + "coupon.htm", BarcodeFormat.QR_CODE, size, size);
        // The first 40000 bytes are the luma plane, with dark modules at 0 and light at 255. The
        // rest is chroma set to the neutral 128.
        byte[] nv21 = new byte[size * size * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                nv21[y * size + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // A decoded code opens WBNextActivity with the scanned URL and finishes the scanner.
        assertTrue(capture.decode(nv21, size, size));
        Intent opened = shadowOf(capture).getNextStartedActivity();
        assertEquals(WBNextActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(SITE + "coupon.htm", opened.getStringExtra("extra:url"));
        assertTrue(capture.isFinishing());
    }

    @Test
    public void siteLinksStayAndForeignPagesOpenInTheBrowser() throws Exception {
        logIn(null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, SITE + "app/news/list.htm"));
        assertNull(shadowOf(shell).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://ads.example/win.htm"));
        Intent browser = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://ads.example/win.htm"), browser.getData());
    }

    @Test
    public void noNetworkShowsTheErrorViewAndBackGoesBackInThePage() throws Exception {
        logIn(null);
        View error = shell.findViewById(R.id.no_conect_layout);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", SITE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Refresh loads the start page again rather than the WebView's current URL.
        web.loadUrl("about:blank");
        shell.findViewById(R.id.refresh_tv).performClick();
        assertEquals(SITE + "app/index/index.htm", shadowOf(web).getLastLoadedUrl());
        ConnectivityManager connectivity = (ConnectivityManager) shell.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, a page start shows the error view; restoring the network and
        // starting again hides it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(web).getWebViewClient().onPageStarted(web, SITE, null);
        assertEquals(View.VISIBLE, error.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(web).getWebViewClient().onPageStarted(web, SITE, null);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // When the WebView can go back, the back key goes back in the page and raises no toast.
        // When it cannot, the first press only toasts and the shell keeps running.
        shadowOf(web).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(web).setCanGoBack(false);
        shell.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(shell.isFinishing());
    }
}
