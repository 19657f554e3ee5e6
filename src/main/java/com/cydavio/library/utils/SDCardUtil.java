/*
 * Checks whether primary external storage is mounted and reports its free space.
 */
package com.cydavio.library.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtil {

    /**
     * SD卡是否可用
     */
    public static boolean isSDCardAvaiable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡剩余空间（MB）
     */
    public static long getSDFreeSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates: 1,572,864 free bytes report as 1 MB.
        return statFs.getAvailableBytes() / (1024 * 1024);
    }
}
