/*
 * On a connectivity broadcast, and only while WiFi is connected, starts a system download of the
 * saved version. This happens when an update is needed, no download is flagged as running, and the
 * saved download's status is -1 or failed.
 */
package com.ralrevik.ledong.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydavio.library.utils.NetworkUtil;
import com.ralrevik.ledong.bean.Version;
import com.ralrevik.ledong.db.DaoSharedPreferences;
import com.ralrevik.ledong.utils.OnlyouUpdateManager;

/**
 * 网络变化：连上WiFi且有待更新的版本、未在下载时开始下载。
 * 由WebViewActivity注册，context即该Activity
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtil.isWifiConnected(context)) {
            return;
        }
        OnlyouUpdateManager<Version> manager = new OnlyouUpdateManager<>(context, DaoSharedPreferences.getInstance().getVersion());
        // isDownloading is static and shared by every manager instance, so a download begun
        // elsewhere blocks a second one here.
        if (manager.checkNeedUpdate() && !OnlyouUpdateManager.isDownloading) {
            manager.setDownloadId(DaoSharedPreferences.getInstance().getDownloadId());
            int status = manager.queryDownloadStatus();
            if (status == -1 || status == DownloadManager.STATUS_FAILED) {
                manager.downloadForSys();
            }
        }
    }
}
