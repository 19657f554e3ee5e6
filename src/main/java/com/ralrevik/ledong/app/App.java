/*
 * Holds the application singleton, reports login state from the saved appToken, and turns the
 * device location into a city code. startLocation uses the first last-known fix from an enabled
 * provider, or else asks for one fix through the one-shot system listener. Either path ends in
 * geocode, which looks up the postal code on a background thread and posts it back to the main
 * thread. There it is stored and passed to the single registered OnLocationListener.
 */
package com.ralrevik.ledong.app;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydavio.library.app.BaseApplication;
import com.cydavio.library.common.Static;
import com.cydavio.library.utils.CollectionUtil;
import com.cydavio.library.utils.CrashHandler;
import com.cydavio.library.utils.LogUtil;
import com.ralrevik.ledong.constants.AppConfig;
import com.ralrevik.ledong.utils.SAVEDATE;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 应用入口：登录状态、定位（城市编码）
 */
public class App extends BaseApplication {

    private static App sInstance;

    private String mCityCode;

    private OnLocationListener mLocationListener;

    /**
     * Bound to the main looper, so the geocode result is written and delivered on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Removes itself on the first fix, so each requestLocationUpdates call feeds at most one
     * location to geocode.
     */
    private LocationListener mSystemLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            geocode(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate() so getInstance() is already non-null for anything that base
        // call runs.
        sInstance = this;
        super.onCreate();
    }

    @Override
    protected void init() {
        CrashHandler.getInstance().init(getCrashLogDir(), this);
        // Copied into the library's shared static, where WXPayEntryActivity reads it to create its
        // WeChat API.
        Static.WEIXIN_APP_ID = AppConfig.WEIXIN_APP_ID;
    }

    /**
     * 是否已登录（保存了appToken）
     */
    public boolean isLogined() {
        // A missing token and an empty one both count as logged out.
        return !TextUtils.isEmpty(getSharedPreferences(SAVEDATE.TABEL, MODE_PRIVATE).getString(SAVEDATE.APPTOKEN, ""));
    }

    /**
     * 开始定位：取最近一次位置，没有则请求一次定位，再由位置解析出城市编码
     */
    public void startLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are tried; the first with a non-null last-known location wins
            // and no new fix is requested.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    geocode(location);
                    return;
                }
            }
            // Network when enabled, otherwise GPS; zero minimum time and distance are fine since
            // the listener drops itself after one fix.
            String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            locationManager.requestLocationUpdates(provider, 0, 0, mSystemLocationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // SecurityException comes from missing location permission, IllegalArgumentException
            // from an unknown provider; both are only logged, so no city code follows.
            LogUtil.error(App.class, e.getMessage());
        }
    }

    /**
     * 城市编码取位置所在地的邮政编码，解析在后台线程进行
     */
    private void geocode(final Location location) {
        // Geocoder.getFromLocation blocks, so it runs off the main thread, on a new thread for
        // each call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = new Geocoder(App.this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // When no address or no postal code comes back, nothing is stored and the
                    // listener is not called.
                    if (!CollectionUtil.isEmpty(addresses) && addresses.get(0).getPostalCode() != null) {
                        final String cityCode = addresses.get(0).getPostalCode();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCityCode = cityCode;
                                // Only one listener is held and a later setLocationListener
                                // replaces it; with none set, mCityCode still updates.
                                if (mLocationListener != null) {
                                    mLocationListener.onLocation(cityCode);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    LogUtil.error(App.class, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Null until the first successful geocode.
     */
    public String getCityCode() {
        return mCityCode;
    }

    public void setLocationListener(OnLocationListener listener) {
        mLocationListener = listener;
    }

    @Override
    protected boolean isDebugModel() {
        return !AppConfig.PRODUCTION_MODEL;
    }

    @Override
    protected String getCrashLogDir() {
        return getProjectDir() + File.separator + "crash";
    }

    /**
     * Cancels a location request that is still waiting for its first fix.
     */
    @Override
    protected void onDestory() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mSystemLocationListener);
    }
}
