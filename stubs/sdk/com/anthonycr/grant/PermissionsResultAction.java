/*
 * Stand-in for the Grant library's PermissionsResultAction (no Grant here): answered once, with onGranted()
 * when every asked permission is granted or onDenied(permission) for the first one refused.
 */
package com.anthonycr.grant;

import android.content.pm.PackageManager;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class PermissionsResultAction {

    final Set<String> waiting = new LinkedHashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    /** Takes a permission result; true once this action has been answered. */
    boolean onResult(String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length; i++) {
            if (waiting.remove(permissions[i]) && results[i] != PackageManager.PERMISSION_GRANTED) {
                onDenied(permissions[i]);
                return true;
            }
        }
        if (waiting.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
