/*
 * Stand-in for the Grant library's PermissionsManager (no Grant here): permissions already held answer
 * onGranted() at once; the rest are requested and answered from notifyPermissionsChange.
 */
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {

    private static final int REQUEST_CODE = 4242;
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    private final List<PermissionsResultAction> pending = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * In this stub, a null action fails when it is used, unlike Grant, which accepts a null
     * activity or action and returns when the activity is null.
     */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                action.waiting.add(permission);
            }
        }
        if (action.waiting.isEmpty()) {
            action.onGranted();
            return;
        }
        pending.add(action);
        ActivityCompat.requestPermissions(activity, action.waiting.toArray(new String[0]), REQUEST_CODE);
    }

    public void notifyPermissionsChange(String[] permissions, int[] results) {
        for (PermissionsResultAction action : new ArrayList<>(pending)) {
            if (action.onResult(permissions, results)) {
                pending.remove(action);
            }
        }
    }
}
