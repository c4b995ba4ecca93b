/*
 * Gets a single network location fix, reverse-geocodes it, and reports the outcome by broadcast.
 * start() checks location permission, registers locationListener, and arms a 10-second timeout
 * that broadcasts failure unless a geocoded fix has set isLocation. The first fix flows through
 * onLocationChanged to GetLatitudeAndLongitude and getAddress. That path stores the coordinates in
 * the static loca array and the country, province and city through LibInfoUtil. One shared
 * instance is reached through of().
 */
package com.talletix.mifm.lib.loc;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.BroadcastUtil;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LocationUtil {

    /**
     * 位置信息成功
     */
    public static final String ACTION_LOCATION_SUCCESS = "roidmi.action.main.location.success";
    /**
     * 位置信息失败
     */
    public static final String ACTION_LOCATION_FAIL = "roidmi.action.main.location.fail";
    /**
     * 更新天气
     */
    public static final String ACTION_UPDATE_WEATHER = "roidmi.action.main.update.weather";
    /**
     * Lower bounds for isNorth; both must be strictly exceeded.
     */
    private static final double MINLAT = 28.033197, MINLOT = 101.843260;
    private LocationManager locationManager;
    // 记录是否已重定位
    private boolean isLocation = false;
    private Timer timer;
    /**
     * Holds the latest fix as {latitude, longitude}, is shared statically, and stays {0.0, 0.0}
     * until a non-null fix arrives.
     */
    public static double[] loca = {0.0,0.0};

    /**
     * Lazily obtains the LocationManager and returns true if either the GPS or network provider is
     * enabled; returns false if the service is unavailable.
     */
    public boolean isOPen(Context context) {
        boolean is = false;
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager != null) {
            // 判断GPS模块是否开启
            boolean isOpenGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // 判断WLAN是否开启
            boolean isOpenWLAN = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isOpenGPS || isOpenWLAN) {
                is = true;
            }
        }
        return is;
    }

    /**
     * 开启定位
     */
    public void start() {
        Application application = ApplicationInstance.getInstance().getApplication();
        // Without location permission nothing is registered, no timer is armed and no broadcast is
        // sent.
        if (!AndPermission.hasPermissions(application, Permission.Group.LOCATION)) {
            return;
        }
        LogUtil.e("位置信息", "启动:" + isOPen(application));
        getLocation(application);
        // Only arms a timeout when none exists, so repeated start() calls while one is pending do
        // not stack timeouts.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //超过10秒未定位成功,且回调中为将定位状态改变,就发送定位失败广播
                    if (!isLocation) {
                        // Clearing the field on timeout lets a later start() arm a fresh timer.
                        timer.cancel();
                        timer = null;
                        BroadcastUtil.send(ACTION_LOCATION_FAIL);
                    }
                }
            }, 10000L);
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {

        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {

        }

        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {
            GetLatitudeAndLongitude(location);
            // Unregistering after the first callback makes the 4-hour request effectively
            // one-shot.
            if (locationManager != null)
                locationManager.removeUpdates(locationListener);
        }
    };

    private Location getLocation(Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        // 第一步等待判断是否有位置信息
        Location location = null;

        // Only the network provider is used; the fix arrives through locationListener, and the
        // returned value is never assigned.
        if (locationManager != null) {
            // 每4小时更新一次，不限最小位移
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60 * 60 * 4,
                    0, locationListener);
        }
        return location;
    }


    private void GetLatitudeAndLongitude(Location location) {
        if(null != location){
            LogUtil.e("位置信息",location.getLatitude()+":"+location.getLongitude());
        }
        // 第二步根据位置信息对象信息反向解析到国家，省份，城市
        if (null != location) {
            // Coordinates are stored before geocoding, so loca is updated even when the failure
            // broadcast follows.
            loca[0] = location.getLatitude();
            loca[1] = location.getLongitude();
            Address address = getAddress(location);
            if (address != null) {
                // Set only when geocoding yields an address, so a raw fix without an address still
                // lets the timeout report failure.
                isLocation = true;
                LogUtil.e("位置信息",address.getCountryCode()+":"+address.getAdminArea()+"-"+address.getLocality());
                LibInfoUtil.setCountry(address.getCountryCode());
                LibInfoUtil.setProvince(address.getAdminArea());
                LibInfoUtil.setCity(address.getLocality());
                // The success broadcast is conditional on AreaUtils.isEmpty(), while the weather
                // update is sent on every geocoded fix.
                if (AreaUtils.isEmpty()) {
                    BroadcastUtil.send(ACTION_LOCATION_SUCCESS);
                }
                BroadcastUtil.send(ACTION_UPDATE_WEATHER);
                return;
            }
        }
        // Reached for a null location or when no address could be resolved.
        BroadcastUtil.send(ACTION_LOCATION_FAIL);
    }

    /**
     * Pushes a fixed synthetic fix through the normal handling path, bypassing LocationManager and
     * the permission check.
     */
    public void test(){
        LogUtil.e("位置信息","测试");
        Location location = new Location(LocationManager.GPS_PROVIDER);

        location.setLatitude(-38.416097);//纬度
        location.setLongitude(-63.616672);//经度
        location.setAltitude(2);
        location.setAccuracy(3);
        location.setTime(System.currentTimeMillis());
        GetLatitudeAndLongitude(location);
    }

    private Address getAddress(Location location) {
        List<Address> result1 = null;
        LogUtil.e("位置信息","Geocoder:"+Geocoder.isPresent());
        try {
            if (location != null) {
                // Locale.CHINA sets the language of the returned address names.
                Geocoder gc = new Geocoder(ApplicationInstance.getInstance().getApplication(), Locale.CHINA);
                //获得解析地址结果，取第1个有效值
                result1 = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            }
        } catch (Exception e) {
            // Any geocoding exception is only printed, and the result is treated as no address.
            e.printStackTrace();
        }

        if (result1 != null && result1.size() > 0) return result1.get(0);
        return null;
    }

    /**
     * 是否是北方
     * @param lat 纬度
     * @param lot 经度
     * */
    public static boolean isNorth(double lat,double lot){
        // Example: with the stored country equal to "中国", lat 40 and lot 116 give true, while lat
        // 25 gives false.
        return "中国".equals(LibInfoUtil.getCountry()) && lat > MINLAT && lot > MINLOT;
    }

    /**
     * The holder class initializes INSTANCE on the first of() call, and JVM class initialization
     * makes that thread-safe.
     */
    private static class LocHolder {
        private static final LocationUtil INSTANCE = new LocationUtil();
    }

    public static LocationUtil of() {
        return LocHolder.INSTANCE;
    }
}
