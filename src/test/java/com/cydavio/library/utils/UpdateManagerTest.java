/*
 * Tests UpdateManager on LoginActivity against a shadowed DownloadManager. It covers when the
 * reminder dialog appears and what it shows, and what happens after a confirmed download
 * completes, both when the downloaded APK is rejected and when it leads to an install intent. It
 * also covers a new request after a failed download, and the browser fallback when storage
 * permission is refused. Downloads are completed by setting a request's status and notifying the
 * downloads content URI.
 */
package com.cydavio.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.library.R;
import com.ralrevik.ledong.TestEnv;
import com.ralrevik.ledong.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestEnv.DeviceDownloadManager.class)
public class UpdateManagerTest {

    /**
     * The fixed download address, given to setVersion and compared with the queued request's URI.
     */
    private static final Uri URL = Uri.parse("https://www.parkservice.example/park-weixin/app/download/ledong-2.0.0.apk");

    private Application app;
    private DownloadManager dm;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.deviceStorage();
        app = RuntimeEnvironment.getApplication();
        dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Queuing and removing one request first means the first download a test queues gets id 1,
        // matching confirm(1).
        dm.remove(dm.enqueue(new DownloadManager.Request(URL))); // a device numbers downloads from 1, Robolectric from 0
        // After setup, any intents the activity started are drained, so later
        // getNextStartedActivity calls see only what UpdateManager starts.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    private View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) dialogView(id)).getText().toString();
    }

    /** A newer version offered and confirmed; returns the download it queued as number id. */
    private DownloadManager.Request confirm(long id) {
        UpdateManager<UpdateManager.Version> manager = new UpdateManager<>(activity);
        manager.setVersion(2, "2.0.0", 1, URL.toString(), "");
        manager.showRemindDialog(false);
        dialogView(R.id.confirm_btn).performClick();
        // Returns null when nothing was queued under that id, which the refused-permission test
        // relies on.
        return shadowOf(dm).getRequest(id);
    }

    private void complete(DownloadManager.Request request) {
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The change notification on the downloads URI is what reports the new status, and idling
        // the looper runs the work it posts.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogOffersOnlyNewerVersionWithAppIcon() {
        UpdateManager<UpdateManager.Version> manager = new UpdateManager<>(activity);
        // Version code 1 is not newer, so a reminder without the force flag shows nothing, and
        // with it the dialog says the app is already up to date.
        manager.setVersion(1, "1.0", 1, URL.toString(), "");
        manager.showRemindDialog(false);
        assertNull(ShadowDialog.getLatestDialog());
        manager.showRemindDialog(true);
        assertEquals("已是最新版本", text(R.id.title_tv));

        // This version differs in its fourth argument and null last argument, and with it the
        // cancel button reads 退出 and the dialog cannot be cancelled.
        manager.setVersion(2, "2.0.0", 2, URL.toString(), null);
        manager.showRemindDialog(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(R.id.title_tv));
        assertEquals(app.getString(R.string.update_content, "乐动"), text(R.id.content_tv));
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) dialogView(R.id.thumbnail_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, dialogView(R.id.update_pb).getVisibility());
        assertEquals("退出", text(R.id.cancel_btn));
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void grantedDownloadInstallsOnlyThisAppsPackage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManager.Request request = confirm(1);
        assertEquals(URL, shadowOf(request).getUri());
        assertEquals(View.VISIBLE, dialogView(R.id.update_pb).getVisibility());
        // This APK, built with tag b2, is expected to be rejected: a failure toast, no started
        // activity, and the request removed from the download manager.
        TestEnv.apk(shadowOf(request).getDestination().getPath(), "com.ralrevik.ledong", "b2");
        complete(request);
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(dm).getRequestCount());

        // Ids keep increasing after the removal, so the second download is id 2.
        request = confirm(2);
        Uri local = shadowOf(request).getDestination();
        TestEnv.apk(local.getPath(), "com.ralrevik.ledong", "a1");
        complete(request);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at a FileProvider content URI, not the file path, and grants
        // read permission on it.
        assertEquals("content://com.ralrevik.ledong.fileprovider/external/Download/乐动.apk", Uri.decode(install.getData().toString()));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadStartsAgainOnTheNextConfirm() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateManager<UpdateManager.Version> manager = new UpdateManager<>(activity);
        manager.setVersion(2, "2.0.0", 1, URL.toString(), "");
        manager.showDownloadDialog();
        // Only a status change is simulated here, with no file written for the failed download.
        shadowOf(shadowOf(dm).getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        manager.showDownloadDialog();
        // The second showDownloadDialog queues a fresh request (id 2) for the same URL.
        assertEquals(URL, shadowOf(shadowOf(dm).getRequest(2)).getUri());
    }

    @Test
    public void refusedPermissionOpensAddressInBrowser() {
        // No storage permission is granted in this test, so confirming queues nothing.
        assertNull(confirm(1));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Robolectric records the permission request without answering it, so the denial is
        // delivered by hand.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // On denial the dialog is expected to close and the URL to open in a viewer instead.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getData());
    }
}
