/*
 * Callback that App calls on the main thread with the postal code found for the device location.
 */
package com.ralrevik.ledong.app;

/**
 * 定位结果回调
 */
public interface OnLocationListener {
    void onLocation(String cityCode);
}
