/*
 * Reacts to a finished system download only when its id equals the download id saved in
 * DaoSharedPreferences. It then rebuilds an update manager from the saved version and asks it for
 * that download's status.
 */
package com.ralrevik.ledong.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrevik.ledong.bean.Version;
import com.ralrevik.ledong.db.DaoSharedPreferences;
import com.ralrevik.ledong.utils.OnlyouUpdateManager;

/**
 * 下载完成：检查保存的下载任务，由OnlyouUpdateManager提示安装
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long id = DaoSharedPreferences.getInstance().getDownloadId();
        // Completions of downloads with any other id are ignored.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {
            OnlyouUpdateManager<Version> manager = new OnlyouUpdateManager<>(context, DaoSharedPreferences.getInstance().getVersion());
            manager.setDownloadId(id);
            manager.queryDownloadStatus();
        }
    }
}
