package com.ralrevik.ledong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.ralrevik.ledong.db.DaoSharedPreferences;
import com.ralrevik.ledong.utils.OnlyouUpdateManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import parkstub.ParkServer;

/** Shared test support: the park server stand-in, waiting for background work, playing the web page. */
public final class TestEnv {

    private static final String TO_PAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";

    private TestEnv() {
    }

    /** Starts the park server, restores its data and clears the app's static state. Call in @Before. */
    public static void reset() throws Exception {
        ParkServer.ensureStarted();
        stub("POST", "reset", null);
        Field instance = DaoSharedPreferences.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        OnlyouUpdateManager.isDownloading = false;
        deviceStorage();
    }

    /**
     * Storage as on a device: the public directories (Download...) lie in the external storage, which Robolectric
     * keeps apart; and the support FileProvider forgets the roots it read in an earlier test (each has new ones).
     */
    public static void deviceStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Calls the server's test API /__stub/&lt;path&gt;; returns the body, or null when it has nothing. */
    public static String stub(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.parkservice.example/__stub/" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    public static String sms(String mobile) throws Exception {
        return stub("GET", "sms?mobile=" + mobile, null);
    }

    public static String captcha(String mobile) throws Exception {
        return stub("GET", "captcha?mobile=" + mobile, null);
    }

    /** Runs the main looper until the condition holds (background threads post to it); fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the app starts an activity of that class, then creates and shows it. */
    public static <T extends Activity> T waitForStart(final Class<T> cls) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                        started[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** Logs the one-site account in from that login screen (a new one when null); returns the web shell it opens. */
    public static com.ralrevik.ledong.activity.WebViewActivity logIn(com.ralrevik.ledong.activity.LoginActivity login) throws Exception {
        if (login == null) {
            login = Robolectric.buildActivity(com.ralrevik.ledong.activity.LoginActivity.class).setup().get();
        }
        ((android.widget.EditText) login.findViewById(R.id.et_username)).setText("13800000001");
        ((android.widget.EditText) login.findViewById(R.id.et_password)).setText("Passw0rd1");
        login.findViewById(R.id.btn_confirm).performClick();
        return waitForStart(com.ralrevik.ledong.activity.WebViewActivity.class);
    }

    /** The page sends a bridge message (a call or a response) to the app. */
    public static void fromPage(WebView view, JSONObject message) throws Exception {
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "yy://" + URLEncoder.encode(message.toString(), "UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message the app sent to the page. */
    public static JSONObject toPage(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url != null && url.startsWith(TO_PAGE));
        return new JSONObject(url.substring(TO_PAGE.length(), url.length() - 2));
    }

    /** The page calls a registered handler and returns the app's answer (waits for background work). */
    public static String callHandler(final WebView view, String handlerName, String data) throws Exception {
        final String callbackId = "js_" + System.nanoTime();
        fromPage(view, new JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", callbackId));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String url = shadowOf(view).getLastLoadedUrl();
                return url != null && url.contains(callbackId);
            }
        });
        JSONObject answer = toPage(view);
        assertEquals(callbackId, answer.getString("responseId"));
        return answer.getString("responseData");
    }

    // ---- updates ----

    /**
     * Robolectric cannot read an APK's signatures (its jar reader is native): registers what the archive at
     * that path holds and gives the installed app the signature "a1".
     */
    public static void apk(String path, String packageName, String signature) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo("com.ralrevik.ledong").signatures = new Signature[]{new Signature("a1")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{new Signature(signature)};
        shadowOf(pm).setPackageArchiveInfo(path, archive);
    }

    /**
     * A device's download cursor answers every column; Robolectric's gives no local file name (the system gives
     * the local uri's path for a public destination) and reads sizes only as long.
     */
    @Implements(DownloadManager.class)
    public static class DeviceDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public String getString(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                            ? Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath()
                            : super.getString(column);
                }

                @Override
                public int getInt(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }
}
