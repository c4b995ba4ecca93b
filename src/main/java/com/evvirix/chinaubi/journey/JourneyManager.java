/*
 * Singleton that starts and stops journeys for manual, automatic and Bluetooth triggers on top of
 * JourneyService's monitoring. prepare must run first with a context: it stores the context,
 * initialises the base service, sets JourneyConfig values and registers with EventBus. Each start
 * or stop call does nothing while sActivityContext is null or the journey is already in the
 * requested state. Start calls record the trigger in START_MODE, and stop calls clear
 * AutoTravelManager's shared location data. EventBus events update the activity status, speed and
 * start time and, when a journey ends, pass the journey list to the end listener.
 */
package com.evvirix.chinaubi.journey;

import android.content.Context;

import com.evvirix.socialdriver.journeyapp.JourneyConfig;
import com.evvirix.socialdriver.journeyapp.JourneyData;
import com.evvirix.socialdriver.journeyapp.JourneyService;
import com.evvirix.socialdriver.journeyapp.events.ActivityStatusEvent;
import com.evvirix.socialdriver.journeyapp.events.HighAccelerationEvent;
import com.evvirix.socialdriver.journeyapp.events.HighBrakingEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyDataEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyListEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyStartEvent;
import com.evvirix.socialdriver.journeyapp.events.NewLocationEvent;
import com.evvirix.socialdriver.journeyapp.events.SpeedEvent;
import com.evvirix.socialdriver.journeyapp.utils.Session;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class JourneyManager extends JourneyService
{
    private static final String TAG = "JourneyManager";

    /**
     * Trigger names; START_MODE holds one of them, 0 for manual, 1 for automatic and 2 for
     * Bluetooth.
     */
    public static String[] START_MODE_LIST =
    {
            "MANUAL", "AUTO", "BLUETOOTH",
    };
    /**
     * Static, so it holds the trigger of the most recently started journey and defaults to
     * automatic.
     */
    public static String START_MODE = START_MODE_LIST[1];

    private static JourneyManager sInstance = null;
    private Context sActivityContext;
    private OnTravelStartListener mOnTravelStartListener;
    private OnTravelEndListener mOnTravelEndListener;
    private String mActivityStatus;// 当前的活动状态
    private float mSpeed;// 当前的速度
    private long mStartTime = 0;// 行程开始时间

    /**
     * 单例模式的类
     */
    public static synchronized JourneyManager sharedManager()
    {
        // Synchronized so concurrent first calls still create a single instance.
        if (sInstance == null)
        {
            sInstance = new JourneyManager();
        }
        return sInstance;
    }

    /**
     * 初始化环境
     */
    private void init()
    {
        // Uses whatever context was stored, so it depends on setActivityContext having run first,
        // as prepare does.
        init(sActivityContext);
    }

    /**
     * 自动开始行程
     */
    public void autoStartJourney()
    {
        if (!isRunning())
        {// 没有开始行程---->立即开始行程
            if (sActivityContext != null)
            {
                // Start time stays 0 until a JourneyStartEvent with start true sets it.
                setStartTime(0);// 自动或手动启程时间为0
                // 开始计时
                StartMonitoring(sActivityContext, false);
                // Set after StartMonitoring, so START_MODE marks this journey as automatic once
                // monitoring has begun.
                START_MODE = START_MODE_LIST[1];
                // 回调
                if (mOnTravelStartListener != null)
                {
                    mOnTravelStartListener.onTravelStart();
                }
            }
        }
    }

    /**
     * 自动结束行程
     */
    public void autoStopJourney()
    {
        if (isRunning())
        {// 已经开始行程---->立即结束行程
            if (sActivityContext != null)
            {
                // 停止计时
                StopMonitoring(sActivityContext);
                //清空所有位置数据
                AutoTravelManager.clearLocateData();
            }
        }
    }

    /**
     * 通过蓝牙开始行程
     */
    public void bluetoothStartJourney()
    {
        if (!isRunning())
        {// 没有开始行程---->立即开始行程
            if (sActivityContext != null)
            {
                setStartTime(0);// 自动或手动启程时间为0
                // 开始计时
                StartMonitoring(sActivityContext, false);
                // Same sequence as autoStartJourney except that the trigger is recorded as
                // Bluetooth.
                START_MODE = START_MODE_LIST[2];
                // 回调
                if (mOnTravelStartListener != null)
                {
                    mOnTravelStartListener.onTravelStart();
                }
            }
        }
    }

    /**
     * 通过蓝牙结束行程
     */
    public void bluetoothStopJourney()
    {
        if (isRunning())
        {// 已经开始行程---->立即结束行程
            if (sActivityContext != null)
            {
                // 停止计时
                StopMonitoring(sActivityContext);
                //清空所有位置数据
                AutoTravelManager.clearLocateData();
            }
        }
    }

    /**
     * 删除所有的行程
     */
    public void deleteAllJourneys()
    {
        if (sActivityContext != null)
        {
            deleteAllJourneys(sActivityContext);
        }
    }

    /**
     * 获取上下文
     */
    public Context getActivityContext()
    {
        return sActivityContext;
    }

    /**
     * 获取所有的行程
     */
    public ArrayList<JourneyData> getAllJourneys()
    {
        // Returns null rather than an empty list when no context has been set.
        return sActivityContext == null ? null
                : getAllJourneys(sActivityContext);
    }

    /**
     * 获取行程结束时的回调函数
     */
    public OnTravelEndListener getOnTravelEndListener()
    {
        return mOnTravelEndListener;
    }

    /**
     * 获取行程开始时的回调函数
     */
    public OnTravelStartListener getOnTravelStartListener()
    {
        return mOnTravelStartListener;
    }

    /**
     * 获取当前的启程时间
     * 
     * @return 启程时间
     */
    public long getStartTime()
    {
        return mStartTime;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the shared instance, not necessarily this object, from the default EventBus.
        EventBus.getDefault().unregister(JourneyManager.sharedManager());
    }

    public void onEvent(ActivityStatusEvent event)
    {
        mActivityStatus = event.mStatus;
    }

    @Override
    public void onEvent(HighAccelerationEvent event)
    {
    }

    @Override
    public void onEvent(HighBrakingEvent event)
    {
    }

    public void onEvent(JourneyDataEvent event)
    {
    }

    public void onEvent(JourneyListEvent event)
    {
    }

    @Override
    public void onEvent(JourneyStartEvent event)
    {
        if (sActivityContext != null)
        {
            if (event.start)
            {// 正在行程中
                // Epoch milliseconds; a start event is what records the real start time.
                setStartTime(new Date().getTime());// 设置启程的时间
            }
            else
            {// 结束行程中
                setStartTime(0);// 结束或未开始时启程时间为0
                if (mOnTravelEndListener != null)
                {
                    // The end listener gets the full journey list fetched at this moment, which
                    // may be null if no context is set.
                    mOnTravelEndListener.onTravelEnd(getAllJourneys());
                }
            }
        }
    }

    @Override
    public void onEvent(NewLocationEvent event)
    {
    }

    public void onEvent(SpeedEvent event)
    {
        mSpeed = event.mps;
    }

    /**
     * 准备环境初始化数据
     */
    public void prepare(Context ctx)
    {
        // The context has to be stored first because init() reads it.
        setActivityContext(ctx);
        init();
        JourneyConfig.setAccelerationExceedTime(1000);
        JourneyConfig.setAccelerationIgnoreTime(20000);
        JourneyConfig.setAccelCalibrationCounter(2000);
        JourneyConfig.GpsConfig gpsConfig = JourneyConfig
                .getGpsConfiguration();
        gpsConfig.snrThreshold = 4;
        gpsConfig.minSatsCnt = 1;
        gpsConfig.updateInterval = 10;
        JourneyConfig.setGpsConfiguration(gpsConfig);
        Session.getInstance();
        // The registration check makes repeated prepare calls safe; priority -1 registers this
        // subscriber below the default priority.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this, -1);
        }
    }

    /**
     * 设置上下文
     */
    public void setActivityContext(Context ctx)
    {
        sActivityContext = ctx;
    }
    /**
     * 设置回调函数
     */
    public void setOnTravelEndListener(OnTravelEndListener listener)
    {
        mOnTravelEndListener = listener;
    }

    /**
     * 设置回调函数
     */
    public void setOnTravelStartListener(OnTravelStartListener listener)
    {
        mOnTravelStartListener = listener;
    }

    /**
     * 设置启程时间
     */
    public void setStartTime(long time)
    {
        mStartTime = time;
    }
    public void shutdown()
    {
        // Stop all monitoring threads
        stopJourney();

        // Stops any running journey first, then unregisters so no further events reach this
        // instance.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 手动开始行程
     */
    public void startJourney()
    {
        if (!isRunning())
        {// 没有开始行程---->立即开始行程
            if (sActivityContext != null)
            {
                setStartTime(0);// 自动或手动启程时间为0
                // 开始计时
                StartMonitoring(sActivityContext, false);
                // Marks the journey as manual; stopJourney below ends it the same way whatever
                // started it.
                START_MODE = START_MODE_LIST[0];
                // 回调
                if (mOnTravelStartListener != null)
                {
                    mOnTravelStartListener.onTravelStart();
                }
            }
        }
    }

    /**
     * 无论是手动还是自动来结束行程
     */
    public void stopJourney()
    {
        if (isRunning())
        {// 行程中---->立即结束行程
            if (sActivityContext != null)
            {
                //停止计时
                StopMonitoring(sActivityContext);
                //清空所有位置数据
                AutoTravelManager.clearLocateData();
            }
        }
    }

    /**
     * 出行结束后的回调函数
     */
    public static interface OnTravelEndListener
    {
        /**
         * 行程结束的回调函数
         * journeyList : 行程列表
         */
        public void onTravelEnd(ArrayList<JourneyData> journeyList);
    }

    /**
     * 出行开始后的回调函数
     */
    public static interface OnTravelStartListener
    {
        /**
         * 行程开始的回调函数
         */
        public void onTravelStart();
    }
}
