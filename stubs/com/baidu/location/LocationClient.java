/*
 * Has no unRegisterLocationListener, unlike the Baidu SDK's LocationClient, so a registered
 * listener gets every later result.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager.
 * While started it asks for updates from the GPS provider (option in GPS mode) or the network
 * provider (otherwise) every scan span, and turns each Location into a BDLocation for the
 * registered listeners. A request the platform refuses (no permission, no such provider) is
 * reported as a TypeCriteriaException result.
 */
public class LocationClient {

    private final LocationManager mLocationManager;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted = false;

    private final LocationListener mPlatformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new BDLocation(location));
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

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * A new option takes effect at once when the client is running.
     */
    public void setLocOption(LocationClientOption option) {
        mOption = option;
        if (mStarted) {
            requestUpdates();
        }
    }

    public void start() {
        mStarted = true;
        requestUpdates();
    }

    public void stop() {
        mStarted = false;
        mLocationManager.removeUpdates(mPlatformListener);
    }

    private void requestUpdates() {
        mLocationManager.removeUpdates(mPlatformListener);
        String provider = mOption.usesGps() ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // Any scan span, 0 included, becomes a repeating platform request, whereas the Baidu
            // SDK locates only once for a span below 1000 ms.
            mLocationManager.requestLocationUpdates(provider, Math.max(0, mOption.mScanSpan), 0,
                    mPlatformListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            deliver(new BDLocation(BDLocation.TypeCriteriaException));
        }
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
