/*
 * Decides automatically when a car journey starts and ends from Baidu location fixes and
 * accelerometer steps, and asks JourneyManager to start or stop it. MyLocationListener takes each
 * fix: GPS fixes give speed directly and drive the start count and stop timer, while network fixes
 * derive a speed from the distance between successive points and may switch the client to GPS
 * mode. While no journey runs, two self-repeating Handler tasks switch the client between
 * battery-saving and high-accuracy options. A six-minute timeout ends a running journey once GPS
 * fixes stop arriving. Position history and counters live in static fields shared across instances
 * and are reset by clearLocateData. Fixes arrive only after startWifiMonitoring starts the client.
 */
package com.evvirix.chinaubi.journey;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evvirix.socialdriver.journeyapp.loggers.Logging;

import java.util.Date;

public class AutoTravelManager
{
    private static final String TAG = "AutoTravelManager";
    protected Context mContext;
    /**
     * Speeds are compared in metres per second, so a GPS reading of 18 km/h becomes 5 m/s and
     * counts toward a start, while 14.4 km/h becomes 4 m/s and does not.
     */
    private final double START_SPEED = 4.16;// 开始状态 速度 米/秒
    private final double STOP_SPEED = 2.8;// 停止状态 速度 米/秒
    private final double MAX_SPEED = 55;// 最大速度阀值 米/秒
    private final int LOCATION_REFRESH_TIME = 5;// 5s代表一次刷新
    private final int GPS_LOCATION_REFRESH_TIME = 3;// 3s代表GPS一次刷新
    /**
     * Counted in seconds, not fixes: each slow GPS fix adds GPS_LOCATION_REFRESH_TIME (3), so 120
     * consecutive slow fixes reach 360 and end the journey.
     */
    private final int STOP_LOCATION_COUNT = 360;// 累计停止超过六分钟
    private final int MAX_STEP = 30;// 最大步数阀值
    /**
     * Both the start count and the network-fix count below are reset to 0 whenever their threshold
     * fires, so each threshold is reached afresh.
     */
    private final int ALLOW_GPS_START_JOURNEY = 2;// 连续2次定位ok才能开始旅程
    private final int ALLOW_OPEN_GPS_NUM = 1;// 网络定位多少次后判断是否打开GPS

    /**
     * These four coordinates form a two-point history used only by the network-fix branch, and a
     * value of 0 there means no point has been stored yet.
     */
    private static double lastLatitude = 0;// 上一次的纬度(从BDLocation里获得)
    private static double lastLongitude = 0;// 上一次的经度(从BDLocation里获得)
    private static double beforeLastLatitude = 0;// 上上一次的纬度(从BDLocation里获得)
    private static double beforeLastLongitude = 0;// 上上一次的经度(从BDLocation里获得)
    private static double lastSpeed = 0;// 最近一次的速度 m/s
    private static int currentStopLocationCount = 0;// 已停止的累计秒数
    private static int currentGpsStartJourneyCount = 0;// GPS定位连续ok的次数
    private static int currentOpenGpsCount = 0;// 网络定位计数
        /**
         * When false, onReceiveLocation ignores every fix, so no automatic start, stop, broadcast
         * or mode switch happens.
         */
        public static boolean isAutoMode = true;
    /**
     * Called by JourneyManager after it stops monitoring, so the next journey starts with no
     * position history, no speed, zeroed counters and a zero step count.
     */
    public static void clearLocateData()
    {
        {
            beforeLastLatitude = 0;
            beforeLastLongitude = 0;
            lastLatitude = 0;
            lastLongitude = 0;
            lastSpeed = 0;
            currentStopLocationCount = 0;
            currentGpsStartJourneyCount = 0;
            currentOpenGpsCount = 0;
            StepDetector.getInstance().CURRENT_STEP = 0;
        }
    }

    private SensorManager mSensorManager;

    private LocationClientOption option;
    /**
     * Haversine distance in metres on a sphere of radius 6378137 m; a latitude difference of 0.001
     * degrees at equal longitude gives about 0.001 × π/180 × 6378137 ≈ 111.3 m.
     */
    private double getDistance(double longitude1, double latitude1,
            double longitude2, double latitude2)
    {
        double Lat1 = rad(latitude1); // 纬度
        double Lat2 = rad(latitude2);
        double a = Lat1 - Lat2;// 两点纬度之差
        double b = rad(longitude1) - rad(longitude2); // 经度之差
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));// 计算两点距离的公式
        s = s * 6378137;// 地球半径（单位：米）
        return s;
    }

    private double rad(double d)
    {
        return d * Math.PI / 180.0;
    }

    /**
     * 使用省电模式，定位刷新频率低
     */
    private void initLocation()
    {
        {
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
            option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
            // Each call builds a fresh option object and applies it to mLocationClient, so the
            // mode most recently applied wins; mLocationClient must already exist.
            option.setScanSpan(LOCATION_REFRESH_TIME * 1000);// 设置发起定位请求的间隔时间为5000ms

            option.SetIgnoreCacheException(true);// 忽略缓存异常
            mLocationClient.setLocOption(option);
        }
    }

    /**
     * 使用GPS的模式（精确）
     */
    private void initGPSLocation()
    {
        {
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置高精度定位模式
            option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
            option.setScanSpan(GPS_LOCATION_REFRESH_TIME * 1000);// 设置发起定位请求的间隔时间为3000ms

            option.setOpenGps(true);// 打开gps
            option.SetIgnoreCacheException(true);// 忽略缓存异常
            mLocationClient.setLocOption(option);
        }
    }
    /**
     * Guards against registering StepDetector twice or unregistering it when it was never
     * registered; the flag changes only when mSensorManager and the detector are both available.
     */
    private boolean isRegisterSensor = false;
    private void registerSensor()
    {
        if (!isRegisterSensor)
        {
            if (mSensorManager != null && StepDetector.getInstance() != null)
            {
                // 注册listener，第三个参数是检测的精确度
                mSensorManager.registerListener(StepDetector.getInstance(),
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_FASTEST);// 精度最高
                isRegisterSensor = true;
            }
        }
    }
    /**
     * Step counting runs only during a journey: it is registered here and unregistered in
     * stopJourney.
     */
    private void startJourney()
    {
        {
            JourneyManager.sharedManager().autoStartJourney();
            registerSensor();
        }
    }
    private void stopJourney()
    {
        {
            JourneyManager.sharedManager().autoStopJourney();
            // Dropping back to the low-rate network mode after a journey lets the network branch
            // watch for the next start.
            initLocation();// 改成省电模式
            unRegisterSensor();
        }
    }
    private void unRegisterSensor()
    {
        if (isRegisterSensor)
        {
            if (mSensorManager != null && StepDetector.getInstance() != null)
            {
                mSensorManager.unregisterListener(StepDetector.getInstance());
                isRegisterSensor = false;
            }
        }
    }
    /**
     * Carries the latest longitude and latitude in a broadcast, and the package is set in the
     * constructor so only this app receives it.
     */
    private Intent locationIntent = new Intent("LocationChangeReceive");
    private Handler gpsTimeOutHandler;
    /**
     * Fires only if six minutes pass without a GPS fix during a journey, because waitTimeOut
     * removes and re-posts it on each such fix.
     */
    private Runnable gpsTimeOutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.i(TAG, "gpsTimeOutRunnable START");
            if (JourneyManager.isRunning())
            {// 正在进行旅程--->停止旅程
                stopJourney();
            }
        }
    };
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * 90,000 ms; with the 300,000 ms GPS loop below and no journey running, the client is in GPS
     * mode from 0 s, battery-saving from 90 s, back to GPS at 300 s and battery-saving again at
     * 360 s.
     */
    private final int CLOSE_GPS_TIME = 1000 * 60 * 1 + 1000 * 30;// 一分半钟
    private final int OPEN_GPS_TIME = 1000 * 60 * 5;// 5分钟
    private Handler closeGpsHandler = new Handler();
    private Runnable closeGpsRunnable = new Runnable()
    {// 降低底层刷新率的情况下，没出行的GPS模式--->省电模式
        @Override
        public void run()
        {
            if (!JourneyManager.isRunning())
            {
                initLocation();
            }
            // Re-posts itself whether or not a journey is running, so the loop never ends; only
            // the mode switch is skipped during a journey.
            closeGpsHandler.postDelayed(closeGpsRunnable, CLOSE_GPS_TIME);
        }
    };
    private Handler openGpsHandler = new Handler();
    private Runnable openGpsRunnable = new Runnable()
    {// 打开GPS
        @Override
        public void run()
        {
            if (!JourneyManager.isRunning())
            {

                initGPSLocation();
            }
            // Like the close loop, this re-posts itself unconditionally, and each run briefly
            // forces GPS mode for a possible start while idle.
            openGpsHandler.postDelayed(openGpsRunnable, OPEN_GPS_TIME);
        }
    };
    public AutoTravelManager(Context context)
    {
        mContext = context;
        // Setting the package limits delivery to this app and has to happen before any fix is
        // broadcast.
        locationIntent.setPackage(mContext.getPackageName());
        mLocationClient = new LocationClient(mContext);
        mLocationClient.registerLocationListener(myListener);// 注册监听函数

        // Begins in GPS mode; the repeating tasks scheduled next then alternate the mode while no
        // journey runs.
        initGPSLocation();// 初始化--->使用GPS模式
        closeGpsHandler.postDelayed(closeGpsRunnable, CLOSE_GPS_TIME);
        openGpsHandler.postDelayed(openGpsRunnable, OPEN_GPS_TIME);
        /*<定位超时判断>*/
        gpsTimeOutHandler = new Handler();
        // Treats walking as the end of a drive: steps are counted only while the last speed is at
        // or below STOP_SPEED, and MAX_STEP (30) such steps stop a running journey.
        StepDetector
                .getInstance()
                .setOnSensorChangeListener(new StepDetector.OnSensorChangeListener()
                {
                    @Override
                    public void onChange()
                    {
                        {
                            // Any speed above STOP_SPEED means the vehicle is moving, so steps
                            // from vibration are discarded rather than accumulated.
                            if (lastSpeed > STOP_SPEED)
                            {
                                StepDetector.getInstance().CURRENT_STEP = 0;
                            }
                            else
                            {
                                if (StepDetector.getInstance().CURRENT_STEP >= MAX_STEP)
                                {
                                    if (JourneyManager.isRunning())
                                    {
                                        stopJourney();
                                    }
                                    StepDetector.getInstance().CURRENT_STEP = 0;
                                }
                            }
                        }
                    }
                });
        mSensorManager = (SensorManager) mContext
                .getSystemService(mContext.SENSOR_SERVICE);
    }

    /**
     * Restarts the six-minute countdown; removing the earlier callback first keeps only one
     * pending timeout, so only a six-minute gap since the last GPS fix stops the journey.
     */
    private void waitTimeOut()
    {
        {
            gpsTimeOutHandler.removeCallbacks(gpsTimeOutRunnable);// 移除之前的定时器
            gpsTimeOutHandler.postDelayed(gpsTimeOutRunnable, 1000 * 60 * 6);
        }
    }
    /*<<百度定位监听>>*/
    private double currentTime;
    /**
     * Epoch milliseconds of the last network fix that reached the speed step; 0 means none yet,
     * which selects the 10-second default interval.
     */
    private double lastLocationTime = 0;
    class MyLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            if (isAutoMode)
            {
                if (location.getLocType() == BDLocation.TypeGpsLocation)
                {// GPS定位结果
                    if (JourneyManager.isRunning())
                    {// 正在进行旅程的状态
                        // Each GPS fix during a journey pushes the no-GPS timeout six minutes
                        // further out.
                        waitTimeOut();
                    }
                    // 保存定位数据
                    locationIntent.putExtra("longitude", location.getLongitude());
                    locationIntent.putExtra("latitude", location.getLatitude());
                    // 发送通知
                    mContext.sendBroadcast(locationIntent);
                    // BDLocation reports speed in km/h, so dividing by 3.6 gives m/s; this value
                    // is also what the step listener compares against STOP_SPEED.
                    lastSpeed = location.getSpeed() / 3.6;// 单位：公里/小时转为 米/秒
                    Logging.i(TAG, "location.getSpeed() = " + location.getSpeed());
                    if (!JourneyManager.isRunning())
                    {// 不在行程中
                        // START_SPEED must hold for ALLOW_GPS_START_JOURNEY consecutive fixes; one
                        // slow or implausible fix resets the run.
                        if (lastSpeed >= START_SPEED && lastSpeed <= MAX_SPEED)
                        {
                            currentGpsStartJourneyCount++;
                            // With ALLOW_GPS_START_JOURNEY at 2, fixes at 5 m/s then 6 m/s start
                            // the journey, but 5, 3, 5 m/s leaves the count at 1.
                            if (currentGpsStartJourneyCount >= ALLOW_GPS_START_JOURNEY)
                            {// 允许ok 开始旅程
                                startJourney();
                                currentGpsStartJourneyCount = 0;
                            }
                        }
                        else
                        {
                            currentGpsStartJourneyCount = 0;
                        }
                    }
                    else
                    {// 在行程中
                        // A speed above MAX_SPEED (55 m/s) is treated like standing still, so
                        // implausible readings add to the stop time instead of resetting it.
                        if (lastSpeed <= STOP_SPEED || lastSpeed > MAX_SPEED)
                        {// GPS停止的状态
                            // Adds the nominal 3-second GPS interval, not the real time between
                            // fixes.
                            currentStopLocationCount += GPS_LOCATION_REFRESH_TIME;
                            if (currentStopLocationCount >= STOP_LOCATION_COUNT)
                            {
                                stopJourney();// 结束行程
                                currentStopLocationCount = 0;
                            }
                        }
                        else
                        {// GPS运动的状态
                            currentStopLocationCount = 0;
                        }
                    }
                }
                else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
                {// 网络定位结果
                    // Skips speed estimation until one earlier network point exists; the first
                    // network fix only falls through to the history update below.
                    if (lastLatitude != 0 || lastLongitude != 0)
                    {
                        // 保存定位数据
                        locationIntent.putExtra("longitude", location.getLongitude());
                        locationIntent.putExtra("latitude", location.getLatitude());
                        // 发送通知
                        mContext.sendBroadcast(locationIntent);
                        currentTime = new Date().getTime();
                        // Seconds; it only applies when no earlier network time exists.
                        double tempTime = 10;// 首次定位时使用的时间间隔
                        // Example: fixes 5,000 ms apart give tempTime = 5 s, so a 30 m move gives
                        // 6 m/s.
                        if (lastLocationTime != 0)
                        {
                            tempTime = (currentTime - lastLocationTime) / 1000;// 秒
                        }
                        // Stored before the detour check, so a fix dropped by that check still
                        // resets the interval for the next estimate.
                        lastLocationTime = currentTime;
                        // 点距离的算法
                        if (beforeLastLongitude != 0 && beforeLastLatitude != 0)
                        {
                            // 上上一次到上一次的点距离
                            double dis1 = getDistance(beforeLastLongitude,
                                    beforeLastLatitude, lastLongitude,
                                    lastLatitude);
                            // 上上一次到这次的点距离
                            double dis2 = getDistance(beforeLastLongitude,
                                    beforeLastLatitude, location.getLongitude(),
                                    location.getLatitude());
                            // 上一次到这次的点距离
                            double dis3 = getDistance(lastLongitude,
                                    lastLatitude, location.getLongitude(),
                                    location.getLatitude());
                            // If the previous point lies farther from the older point than the new
                            // point does, or the new point is farther from the previous point than
                            // from the older one, the previous point is treated as a detour;
                            // history shifts and no speed is computed.
                            if (dis1 > dis2 || dis3 > dis2)
                            {// 取最短线路
                                beforeLastLatitude = lastLatitude;
                                beforeLastLongitude = lastLongitude;
                                lastLatitude = location.getLatitude();
                                lastLongitude = location.getLongitude();
                                // Returning here skips the history update below, which this branch
                                // has already done itself.
                                return;
                            }
                        }
                        // 和上次定位距离函数
                        currentOpenGpsCount += 1;
                        // Network speed is the straight-line distance from the previous point
                        // divided by the elapsed seconds; with no journey running, a result in
                        // [START_SPEED, MAX_SPEED) switches the client to GPS mode.
                        lastSpeed = getDistance(lastLongitude, lastLatitude,
                                location.getLongitude(), location.getLatitude())
                                / tempTime;// 米/秒
                        // ALLOW_OPEN_GPS_NUM is 1, so every network fix that reaches this point
                        // evaluates the GPS switch.
                        if (currentOpenGpsCount >= ALLOW_OPEN_GPS_NUM)
                        {
                            if (!JourneyManager.isRunning())
                            {// 不在行程中--->判断是否可以打开GPS
                                // Unlike the GPS branch, the upper bound here is strict, so
                                // exactly 55 m/s does not turn GPS on.
                                if (lastSpeed >= START_SPEED && lastSpeed < MAX_SPEED)
                                {
                                    initGPSLocation();
                                }
                            }
                            currentOpenGpsCount = 0;
                        }
                    }
                    // Shifts the history so the latest fix becomes the last point and the old last
                    // point becomes the one before it.
                    beforeLastLatitude = lastLatitude;
                    beforeLastLongitude = lastLongitude;
                    lastLatitude = location.getLatitude();
                    lastLongitude = location.getLongitude();
                }
                else if (location.getLocType() == BDLocation.TypeServerError)
                {
                    Log.w(TAG, "百度服务端问题导致网络定位失败");
                }
                else if (location.getLocType() == BDLocation.TypeNetWorkException)
                {
                    Log.w(TAG, "网络不通导致定位失败，请检查网络是否通畅");
                }
                else if (location.getLocType() == BDLocation.TypeCriteriaException)
                {
                    Log.w(TAG, "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }
            }
        }
    }
    /*<</百度定位监听>>*/
    // 停止定位
    public void removeWifiListener()
    {
        // Stops location delivery only; the repeating GPS mode Handler tasks stay posted.
        if (mLocationClient != null)
        {
            mLocationClient.stop();
        }
    }
    /**
     * Must be called for any fix to arrive, since constructing the manager only configures and
     * registers the listener.
     */
    public void startWifiMonitoring()
    {
        if (mLocationClient != null)
        {
            mLocationClient.start();
        }
    }
}
