/*
 * Drives the app update flow. Each test gives the server a release through the stub API, logs in
 * to the web shell and waits until the version check has stored a Version. Depending on the
 * release, the shell stays quiet, waits on Wi-Fi for a connectivity broadcast, shows a forced
 * dialog with only exit, or shows a confirm dialog. Confirming enqueues a DownloadManager request
 * whose id DaoSharedPreferences keeps. Progress, completion and failure are played by changing the
 * shadow request and sending the matching system broadcasts. The page can trigger the same offer
 * through the cydavio JavaScript interface.
 */
package com.ralrevik.ledong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydavio.library.widget.HorizontalProgressBar;
import com.ralrevik.ledong.activity.WebViewActivity;
import com.ralrevik.ledong.bean.Version;
import com.ralrevik.ledong.db.DaoSharedPreferences;
import com.ralrevik.ledong.utils.GsonUtil;
import com.ralrevik.ledong.utils.OnlyouUpdateManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestEnv.DeviceDownloadManager.class)
public class UpdateTest {

    /**
     * The download URL put into every release given to the server and compared against the
     * enqueued requests.
     */
    private static final String URL = "https://www.parkservice.example/park-weixin/app/download/ledong-2.0.0.apk";

    private Application app;
    private DownloadManager dm;
    private WebViewActivity shell;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        app = RuntimeEnvironment.getApplication();
        dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The dummy request is removed again, so getRequestCount counts only the downloads the app
        // enqueues.
        dm.remove(dm.enqueue(new DownloadManager.Request(Uri.parse(URL)))); // a device numbers downloads from 1, Robolectric from 0
        // Storage is granted by default; the refused-storage test denies it itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * In these tests last 1 means no update, last 2 with min 1 an optional update, and last 2 with
     * min 2 a forced one.
     */
    private static String version(int last, int min, String content) throws Exception {
        return new JSONObject().put("lastVersion", last).put("lastVersionName", "2.0.0").put("minVersion", min)
                .put("updateUrl", URL).put("updateContext", content).toString();
    }

    /** Sets the server's release, logs in and waits for the shell's version check. */
    private void start(int last, int min, String content) throws Exception {
        TestEnv.stub("POST", "release", version(last, min, content));
        shell = TestEnv.logIn(null);
        // A stored Version marks the end of the check; the loop then drops the intents queued
        // while logging in, so a later getNextStartedActivity sees only the install intent.
        TestEnv.waitFor(() -> DaoSharedPreferences.getInstance().getVersion() != null);
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    private View dialogView(int id) {
        // Always the most recently created dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) dialogView(id)).getText().toString();
    }

    private DownloadManager.Request savedRequest() {
        // Looks up the request by the id the app saved, so it is the app's own download.
        return shadowOf(dm).getRequest(DaoSharedPreferences.getInstance().getDownloadId());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As on a device, receivers the shell registered get the shell as context (Robolectric gives its ContextImpl). */
    private void broadcast(Intent intent) {
        // Calls each matching receiver by hand with the shell as context, then idles so that work
        // they post to the main looper has run before the checks.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(shell, intent);
        }
        idle();
    }

    @Test
    public void noNewerVersionDoesNothing() throws Exception {
        // With last 1 and min 1 there is no dialog, no toast, no download and no completion
        // receiver.
        start(1, 1, "当前已是最新版本");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void newerVersionOnWifiDownloadsOnConnectivityChange() throws Exception {
        // Wi-Fi as the active network makes the shell skip the dialog; the download starts only
        // after the connectivity broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start(2, 1, "");
        assertEquals("正在下载新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Splitting the server log on the request name counts the checks, e.g. "a checkNewVersion
        // b" splits into 2 parts, which gives 1.
        assertEquals(1, TestEnv.stub("GET", "log", null).split("checkNewVersion").length - 1);
        assertEquals(0, shadowOf(dm).getRequestCount());

        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse(URL), shadowOf(savedRequest()).getUri());
    }

    @Test
    public void forcedUpdateDialogOffersExitOnly() throws Exception {
        start(2, 2, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", text(R.id.title_tv));
        // With an empty updateContext the dialog shows the update_content string filled with the
        // app name.
        assertEquals(app.getString(R.string.update_content, "乐动"), text(R.id.content_tv));
        assertEquals(View.INVISIBLE, dialogView(R.id.update_pb).getVisibility());
        assertEquals("退出", text(R.id.cancel_btn));
        // Neither back nor a touch outside closes a forced dialog, leaving exit as the only way
        // out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
    }

    /** Update dialog shown at start, confirmed: the download runs. */
    private DownloadManager.Request confirmDownload() throws Exception {
        // min 1 makes the update optional, so the dialog is cancelable and shows the given text.
        start(2, 1, "修复问题");
        assertEquals("修复问题", text(R.id.content_tv));
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        dialogView(R.id.confirm_btn).performClick();
        // Confirming enqueues the download and stores its id, which savedRequest reads back.
        return savedRequest();
    }

    @Test
    public void confirmDownloadsWithProgressThenContinuesInBackground() throws Exception {
        DownloadManager.Request request = confirmDownload();
        assertEquals(Uri.parse(URL), shadowOf(request).getUri());
        assertEquals(View.VISIBLE, dialogView(R.id.update_pb).getVisibility());
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(200);
        shadowOf(request).setBytesSoFar(50);
        // A change on the downloads uri makes the dialog reread the download; 50 of 200 bytes
        // gives 25.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        idle();
        assertEquals(25, ((HorizontalProgressBar) dialogView(R.id.update_pb)).getProgress());

        // While the download runs, the confirm button becomes the background-update button, and
        // clicking it hides the dialog with a toast.
        assertEquals("后台更新", text(R.id.confirm_btn));
        dialogView(R.id.confirm_btn).performClick();
        assertEquals("正在后台更新，请稍候", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void downloadComplete() {
        // The system's completion broadcast for the id the app saved.
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DaoSharedPreferences.getInstance().getDownloadId()));
    }

    @Test
    public void finishedDownloadOffersInstallOnlyForThisAppsPackage() throws Exception {
        DownloadManager.Request request = confirmDownload();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Uri local = shadowOf(request).getDestination();
        String path = local.getPath();
        // Matching package and signature, but no file exists at the path yet, so no install dialog
        // may appear.
        TestEnv.apk(path, "com.ralrevik.ledong", "a1");
        downloadComplete();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The file now exists, but first a foreign signature and then a foreign package must still
        // be refused.
        new FileOutputStream(path).close();
        TestEnv.apk(path, "com.ralrevik.ledong", "b2");
        downloadComplete();
        TestEnv.apk(path, "com.other.app", "a1");
        downloadComplete();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        TestEnv.apk(path, "com.ralrevik.ledong", "a1");
        downloadComplete();
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.download_complete), shadowOf(install).getMessage());
        // Accepting starts a view intent for the package installer on a FileProvider uri of the
        // downloaded file, with read permission granted.
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Uri.decode turns the encoded app name in the uri back into text for the comparison.
        assertEquals("content://com.ralrevik.ledong.fileprovider/external/Download/乐动.apk", Uri.decode(intent.getData().toString()));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void refusedStorageThenUpdateFromPageDownloads() throws Exception {
        // With storage denied, confirm asks for the permission; the test answers denied by calling
        // the result method directly.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(2, 1, "");
        dialogView(R.id.confirm_btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(shell).getLastRequestedPermission();
        shell.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限获取失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(dm).getRequestCount());

        // Once storage is granted, the page's app_update call shows the dialog again, and confirm
        // now enqueues a download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((WebViewActivity.JavaScriptInterface) shadowOf((WebView) shell.findViewById(R.id.event_wv)).getJavascriptInterface("cydavio"))
                .startFunction("app_update", version(2, 1, ""));
        dialogView(R.id.confirm_btn).performClick();
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void failedDownloadSaysUpdateFail() throws Exception {
        // A failed status with the completion broadcast gives the failure toast and leaves no
        // request behind.
        shadowOf(confirmDownload()).setStatus(DownloadManager.STATUS_FAILED);
        downloadComplete();
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(dm).getRequestCount());
    }

    @Test
    public void appUpdateFromPageOffersNewerNotIgnoredVersions() throws Exception {
        start(1, 1, "");
        Object page = shadowOf((WebView) shell.findViewById(R.id.event_wv)).getJavascriptInterface("cydavio");
        Method startFunction = page.getClass().getMethod("startFunction", String.class, String.class);
        // The installed version shows nothing; version 2 shows the dialog, which is dismissed so
        // the next check sees a fresh one.
        startFunction.invoke(page, "app_update", version(1, 1, ""));
        assertNull(ShadowDialog.getLatestDialog());
        startFunction.invoke(page, "app_update", version(2, 1, ""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // After version 2 is marked ignored, offering 2 again shows no new dialog (the latest is
        // the dismissed one), while version 3 is shown.
        new OnlyouUpdateManager<>(shell, GsonUtil.parse(version(2, 1, ""), Version.class)).ignoreVersion();
        startFunction.invoke(page, "app_update", version(2, 1, ""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        startFunction.invoke(page, "app_update", version(3, 1, ""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
