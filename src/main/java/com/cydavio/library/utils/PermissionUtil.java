/*
 * Builder for runtime permission requests. with and listener configure one request, and request
 * either answers at once or asks the system. The activity forwards the system reply to
 * onRequestPermissionsResult, which resolves the waiting listener. That listener is held in a
 * static field, so only one request can be pending, and a newer request replaces it.
 */
package com.cydavio.library.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限申请：已全部授权时立即回调，否则申请后由onRequestPermissionsResult回调
 */
public class PermissionUtil {

    private static final int REQUEST_CODE = 2455;

    private static RequestPermissionListener sPendingListener;

    private Activity mActivity;

    private RequestPermissionListener mListener;

    private PermissionUtil(Activity activity) {
        this.mActivity = activity;
    }

    public static PermissionUtil with(Activity activity) {
        return new PermissionUtil(activity);
    }

    public PermissionUtil listener(RequestPermissionListener listener) {
        this.mListener = listener;
        return this;
    }

    public void request(String... permissions) {
        for (String permission : permissions) {
            // One missing permission is enough to ask again for the whole array, including those
            // already granted.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                sPendingListener = mListener;
                ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE);
                return;
            }
        }
        if (mListener != null) {
            // When everything is already granted, the listener hears true at once with the same
            // request code and no system dialog appears.
            mListener.onResult(true, REQUEST_CODE);
        }
    }

    /**
     * 由Activity.onRequestPermissionsResult转发
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        if (requestCode != REQUEST_CODE || sPendingListener == null) {
            return;
        }
        RequestPermissionListener listener = sPendingListener;
        sPendingListener = null;
        // An empty result array, as when the request is interrupted, counts as failure; otherwise
        // every entry must be granted, so [granted, denied] gives false.
        boolean succ = grantResults.length > 0;
        for (int result : grantResults) {
            succ &= result == PackageManager.PERMISSION_GRANTED;
        }
        listener.onResult(succ, requestCode);
    }

    public interface RequestPermissionListener {
        void onResult(boolean succ, int requestCode);
    }
}
