package com.evvirix.socialdriver.journeyapp.accel;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.evvirix.socialdriver.journeyapp.JourneyConfig;
import com.evvirix.socialdriver.journeyapp.events.ActivityStatusEvent;
import com.evvirix.socialdriver.journeyapp.events.HighAccelerationEvent;
import com.evvirix.socialdriver.journeyapp.events.HighBrakingEvent;
import com.evvirix.socialdriver.journeyapp.events.PeakAccelerationEvent;
import com.evvirix.socialdriver.journeyapp.events.RemoveAccelBrakeEvent;
import com.evvirix.socialdriver.journeyapp.events.accelCalibratedVector;
import com.evvirix.socialdriver.journeyapp.events.gFoundEvent;
import com.evvirix.socialdriver.journeyapp.gps.GpsManager;
import com.evvirix.socialdriver.journeyapp.loggers.Logging;
import com.evvirix.socialdriver.journeyapp.loggers.csvLogger;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class AccelMonitoring{

	private static final String TAG = "AccelMonitoring";

	// If using CSV should we log the data from the Accelerometer?
	private static final boolean log2Csv = false;
	private static final String csvHeader		="time,x,y,z,speed,lat,lon";

	// The sensor service
	private SensorManager mySensorManager=null;

	// Holds the gravity and calibration vectors and provides access to the data
	private accelCalibration mAccelCalibration=null;

	// Length of one run of the collection timer, 36000000 ms (10 Hours); it restarts when finished
	private long                maxTime	=	3600L*1000L*10L;
	
	// CSV logging
	private csvLogger      		myCsvLogger     =null;

	private float lastX=0;
	private float lastY=0;
	private float lastZ=0;
	
	// Status of the calibration
	private boolean gFound				=false;
	private boolean gSpeed				=false;
	private boolean calibrationDone		=false;

	// Calibration constants - read from JourneyConfig
	private float		ACCELERATION_THRESHOLD;					// G acceleration required
	private int			ACCEL_DETECTION_TIMEOUT;				// Time window which the acceleration exceeds the threshold, in ms
	private int 		ACCEL_EVENT_REPEAT_TIMEOUT;				// Avoids double detection of events
	private int			ACCEL_CALIBRATION_COUNTER;				// How many times we exceed ACCELERATION_THRESHOLD or faile on the gravitycheck to change calibration
	private float		ACCEL_CALIBRATION_THRESHOLD;			// Gravity CosA = normal gravity


	private int mInterval = 1000; // 1 seconds
	// Acceleration data
	private accelData		highAccelVect = new accelData();
	private int				mRecalibrateMonitoring=0;			// Used to count the number of times the acceleration threshold is crossed
	private CountDownTimer  mTimerAccelInterval=null;			// 25 Hz collect timer, loops "forever"
	private CountDownTimer  mTimerDetection=null;				// Event detection timer
	private CountDownTimer 	mTimerIgnore=null;					// The "dead-time" of an event (to avoid multiple detection)

    private Handler mHandler = new Handler();
	private int				mGravityCalibrationCounter=0;

	// Oportunistic sensing
	private final SensorEventListener mySensorEventListener = new SensorEventListener()
	{		
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
			// do nothing
            
		}
		public void onSensorChanged(SensorEvent event)
		{
			// Runs before the new values are stored, so each CSV row holds the previous sample.
			if (log2Csv)logToCSV();
            
			lastX = event.values[0];
			lastY = event.values[1];
			lastZ = event.values[2];
            
			// Peaks are checked only once both gravity and the calibration vector are known.
			if ((gFound)&&(calibrationDone)) runPeakDetection(lastX,lastY,lastZ);
		}
	};
	public AccelMonitoring(Context context)
	{
		mySensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		
		if (log2Csv)
		{
			myCsvLogger	=new csvLogger("accelData",csvHeader);
		}
	}

	/**
	 * Cosine of the angle between the peak vector and the calibration vector; 1 means the same
	 * direction, -1 the opposite. A zero-length vector makes it NaN.
	 */
	private float getCosA()
	{
		double thsq = highAccelVect.x * highAccelVect.x + highAccelVect.y * highAccelVect.y + highAccelVect.z * highAccelVect.z;
		double accsq = mAccelCalibration.calibrationVector.x * mAccelCalibration.calibrationVector.x
				+ mAccelCalibration.calibrationVector.y * mAccelCalibration.calibrationVector.y
				+ mAccelCalibration.calibrationVector.z * mAccelCalibration.calibrationVector.z;

		return (float) ((highAccelVect.x * mAccelCalibration.calibrationVector.x
				+ highAccelVect.y * mAccelCalibration.calibrationVector.y
				+ highAccelVect.z * mAccelCalibration.calibrationVector.z) / (Math.sqrt(thsq) * Math.sqrt(accsq)));
	}

	/**
	 * Cosine between the raw reading and the stored gravity vector; near 1 means the phone's
	 * orientation is unchanged.
	 */
	private float getGravityCosA(float tx, float ty, float tz)
	{
		double gsq		= mAccelCalibration.gVect.x*mAccelCalibration.gVect.x+mAccelCalibration.gVect.y*mAccelCalibration.gVect.y+mAccelCalibration.gVect.z*mAccelCalibration.gVect.z;
		double thsq		= tx*tx+ty*ty+tz*tz;

		return (float)((mAccelCalibration.gVect.x*tx+mAccelCalibration.gVect.y*ty+mAccelCalibration.gVect.z*tz)/(Math.sqrt(thsq)*Math.sqrt(gsq)));
	}

	private void logToCSV()
	{
		// Log the data to CSV
		DateFormat dateFormat	        =new SimpleDateFormat("HH:mm:ss:SSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/London"));
		String timeStamp	            = dateFormat.format(Calendar.getInstance().getTime());

		String myLog					=timeStamp+","+lastX+","+lastY+","+lastZ;
		
		// Add speed and location if known?
		Location loc					=GpsManager.getLastGps();

		if (loc!=null)
		{
			float s=0;
			
			if (loc.hasSpeed())
			{
				s					=loc.getSpeed();
			}
			float bear				=0;
			if (loc.hasBearing())bear =loc.getBearing(); 
			myLog					=myLog+","+s+","+(float)loc.getLatitude()+","+(float)loc.getLongitude()+","+bear;
		}
		
		myCsvLogger.log(myLog);
	}

	private void peakDetected()
	{
		// Clearing this lets the next excursion above the threshold start a new detection window.
		highAccelerationWaitForTimeout=false;
		PeakAccelerationEvent ae =null;
		
		ae						=new PeakAccelerationEvent(highAccelVect);
        String logStr           =accelValueEventG+" x:"+highAccelVect.x+" y:"+highAccelVect.y+" z:"+highAccelVect.z;
		
		if (calibrationDone)
		{
			float cosA	=getCosA();
			boolean acc =false;
			// Between -0.5 and 0.5 the peak is 60 to 120 degrees off the calibration axis, so it
			// is reported as a plain peak rather than as braking or acceleration. A NaN cosine
			// fails both this test and cosA>0.5, so it is treated as opposite to the calibration
			// axis.
			if ((cosA>=(-0.5))&&(cosA<=0.5))
			{
				Logging.i2(TAG,"peak detected: "+logStr);
				EventBus.getDefault().post(ae);
			}
			else
			{
				// acc is true when the peak points along the calibration vector, within 60 degrees
				// of it.
				if (cosA>0.5)acc=true;
				
				// The calibration vector may itself be a braking vector, so direction alone does
				// not decide. The event is braking when the peak's sense differs from what the
				// calibration vector recorded.
				if (mAccelCalibration.calibrationIsAcceleration!=acc)
				{
					Logging.i2(TAG,"high braking: "+logStr);
					EventBus.getDefault().post(new HighBrakingEvent(accelValueEventG));
				}
				else
				{
					Logging.i2(TAG,"high acceleration: "+logStr);
					EventBus.getDefault().post(new HighAccelerationEvent(accelValueEventG));
				}
			}
		}
		else
		{
			Logging.i2(TAG,"peak detected: "+logStr);
			EventBus.getDefault().post(ae);
		}
		
		// New detection windows are blocked until mTimerIgnore finishes and clears this flag.
		ignoreAccelEvents=true;
		mTimerIgnore.start();	
		Log.i(TAG,"ignoring high accel for a while");
	}
	
	private boolean highAccelerationWaitForTimeout=false;				// If true, we are probably having a high acceleration
	private boolean ignoreAccelEvents=false;							// We wait for some time before allowing another, similar detection
	private float accelValueG=0;										// The last value
	private float accelValueEventG=0;									// The last value of the current high acceleration event
	private boolean accelHigh=false;									// Is the acceleration too high?
	
	private void runPeakDetection (float tx, float ty, float tz)
	{
		// Examine the accelerometer data for a change that needs the calibration to be wiped
		if (gFound)
		{
			// Remove gravity from the reading
			float td0			=(tx-mAccelCalibration.gVect.x);
			float td1			=(ty-mAccelCalibration.gVect.y);
			float td2			=(tz-mAccelCalibration.gVect.z);
			// Size of the reading with gravity taken away, divided by gVal to get G. For example,
			// a residual of 3,4,0 has size 5.
			float th			=(float)Math.sqrt(td0*td0+td1*td1+td2*td2);					
			accelValueG			=th / accelCalibration.gVal;
			
			// Calculate G
			if (accelValueG>ACCELERATION_THRESHOLD)
            {
				// accelHigh marks the start of an excursion, so the detection timer starts once
				// per excursion and never during the dead-time.
				if (accelHigh==false)
				{
					accelHigh=true;
					if ((highAccelerationWaitForTimeout==false)&&(ignoreAccelEvents==false))
					{
						accelValueEventG=accelValueG;
						highAccelVect.x=td0;
						highAccelVect.y=td1;
						highAccelVect.z=td2;

						highAccelerationWaitForTimeout=true;
						mTimerDetection.start();
						
						Log.i(TAG,"Event timeout started");
					}
				}					
				
				// If the highAcceleration timer is running, check for peak events
				if ((highAccelerationWaitForTimeout)&&(accelValueG>accelValueEventG))
				{
					accelValueEventG=accelValueG;
					highAccelVect.x=td0;
					highAccelVect.y=td1;
					highAccelVect.z=td2;
				}	
					
				// Counts consecutive readings above the threshold. A run longer than
				// ACCEL_CALIBRATION_COUNTER is taken as a changed mounting, and the calibration is
				// rebuilt.
				if (mRecalibrateMonitoring>ACCEL_CALIBRATION_COUNTER)
				{
					// stop() then start() throws away the gravity and calibration vectors and
					// restarts the state machine at the speed stage.
					stop();
					Logging.i(TAG,"We need to Recalibrate counter="+mRecalibrateMonitoring);
					start();			
					EventBus.getDefault().post(new RemoveAccelBrakeEvent(10));
					
					mRecalibrateMonitoring = 0;
				}
				else 
				{
					mRecalibrateMonitoring ++;
				}

            }
			else
			{
				// Any reading below the threshold breaks the run.
				mRecalibrateMonitoring=0;
				
				if (accelHigh)
				{
					accelHigh=false;
					highAccelerationWaitForTimeout=false;
					// Dropping below the threshold before ACCEL_DETECTION_TIMEOUT ends cancels the
					// event, so only sustained exceedances reach peakDetected.
					mTimerDetection.cancel();		
					
					Log.i(TAG,"Event timeout stopped");
				}
				
				// Recalibrate?
				
				float cosA	=getGravityCosA(tx,ty,tz);
                Logging.i(TAG,"CosA="+cosA);
                
				// Only a run of more than ACCEL_CALIBRATION_COUNTER consecutive quiet readings off
				// the gravity direction triggers recalibration; one reading back in line resets
				// the count.
				if ((cosA<ACCEL_CALIBRATION_THRESHOLD))
				{
					mGravityCalibrationCounter ++;
					if (mGravityCalibrationCounter>ACCEL_CALIBRATION_COUNTER)
					{
                        mGravityCalibrationCounter=0;
                        Logging.i(TAG,"Gravity recalibration="+cosA);
                        stop();
                        start();
                    }
				}
				else
				{
					mGravityCalibrationCounter=0;
				}
				
			}
		}
	}

	/**
	 * Stages run in order: wait for speed, then find gravity, then find the acceleration or
	 * braking vector. Each pass handles only the first stage not yet done.
	 */
	Runnable stateMachine = new Runnable()
		{

			@Override
			public void run() {

				long myTime = SystemClock.elapsedRealtime();
				// Update the acceleration buffer used in the calibration
				mAccelCalibration.updateWindowBuffer(myTime);

				if (!gSpeed)
				{
					Logging.i(TAG,"StateMachine=Speed");
					EventBus.getDefault().post(new ActivityStatusEvent("Speed"));
					Location loc = GpsManager.getLastGps();
					if (loc != null && loc.hasSpeed())
					{
						// GPS speed is in metres per second, so calibration waits for more than 4
						// m/s.
						if (loc.getSpeed() > 4.0)
						{
							gSpeed = true;
						}
					}
				}
				else if (!gFound)
				{
					Logging.i(TAG,"StateMachine=Gravity");
					EventBus.getDefault().post(new ActivityStatusEvent("Gravity"));
					if (mAccelCalibration.lookForG(myTime) != null)
					{
						gFound = true;
						Logging.i2(TAG,"g vector found: " + myTime + ", x: " + mAccelCalibration.gVect.x + ", y: " + mAccelCalibration.gVect.y + ", z: " + mAccelCalibration.gVect.z);
						EventBus.getDefault().post(new gFoundEvent(mAccelCalibration.gVect));
					}
				}
				else
				{
					if (!calibrationDone)
					{
						EventBus.getDefault().post(new ActivityStatusEvent("Accel Vector"));
						Logging.i(TAG,"StateMachine=Accel Vector");
						if (mAccelCalibration.lookForAccelVector(myTime) != null)
						{
							calibrationDone = true;
							String msg = myTime + ", x: " + mAccelCalibration.calibrationVector.x + ", y: " + mAccelCalibration.calibrationVector.y + ", z: " + mAccelCalibration.calibrationVector.z;
							if (mAccelCalibration.calibrationIsAcceleration)
							{
								Logging.i2(TAG,"acceleration vector found:"+msg);
							}
							else
							{
								Logging.i2(TAG,"braking vector found:"+msg);
							}
							EventBus.getDefault().post(new accelCalibratedVector(mAccelCalibration.calibrationVector));
							// The faster GPS rate asked for in start() is needed only while
							// calibrating.
							GpsManager.requestOriginalUpdateInterval();
							EventBus.getDefault().post(new ActivityStatusEvent("Complete"));
							Logging.i(TAG,"StateMachine=Complete");
						}
					}
				}

					// Posts itself again every mInterval ms, including after calibration
					// completes; only stopStateMachine ends the loop.
					mHandler.postDelayed(stateMachine, mInterval);
			}
		};

		private void startStateMachine()
		{
			mHandler.postDelayed(stateMachine, mInterval);
		}

		private void stopStateMachine()
		{
			mHandler.removeCallbacks(stateMachine);
		}

    public float getLastValue()
    {
        return  accelValueG;
    }

	/**
	 * Each call resets every flag and builds a new calibration buffer and new timers, so calling
	 * it again starts calibration from scratch.
	 */
	public void start()
	{
		Sensor accel=mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
		// Register the event listener
		mySensorManager.registerListener(mySensorEventListener, accel, SensorManager.SENSOR_DELAY_NORMAL);
        Logging.i(TAG,"Calibration started");
		gFound		=false;
		gSpeed		=false;
		calibrationDone =false;
		highAccelerationWaitForTimeout=false;

		ignoreAccelEvents=false;
		accelValueG=0;
		accelValueEventG=0;
		accelHigh=false;

		// Request a new GPS update interval while calibrating
		GpsManager.requestNewUpdateInterval(1);
		
		// Create a new record buffer		
		mAccelCalibration=new accelCalibration();
		
		// The timer for collecting acceleration data
		mTimerAccelInterval=new CountDownTimer(maxTime,40)
		{
			@Override
			public void onFinish() {
				// Restarting on finish makes the 40 ms sampling run with no end.
				mTimerAccelInterval.start();
			}

			@Override
			public void onTick(long millisUntilFinished)
			{
				// 25 Hz refresh, the accelerometer data is "live" now and sanatised by accelCalibration
				mAccelCalibration.newAccelData(lastX,lastY,lastZ);
			}			
		};
		
		// Read the calibration thresholds from the config
            ACCELERATION_THRESHOLD                      = JourneyConfig.getBrakingThreshold();
            ACCEL_DETECTION_TIMEOUT                     = JourneyConfig.getAccelerationExceedTime();
            ACCEL_EVENT_REPEAT_TIMEOUT                  = JourneyConfig.getAccelerationIgnoreTime();
            ACCEL_CALIBRATION_COUNTER                   = JourneyConfig.getAccelCalibrationCounter();
            ACCEL_CALIBRATION_THRESHOLD                 = JourneyConfig.getAccelCalibrationGravityThreshold();
        
		Logging.i(TAG,"Calibration counter="+ACCEL_CALIBRATION_COUNTER);
		Logging.i(TAG,"Accel repeat counter="+ACCEL_EVENT_REPEAT_TIMEOUT);
		
		// Timer for the times we exceed ACCELERATION_THRESHOLD
		mTimerDetection =new CountDownTimer(ACCEL_DETECTION_TIMEOUT,100)
		{
			@Override
			public void onFinish() {
				// Hurray, we have a high acceleration read
                Log.i(TAG,"Event timeout reached");
                peakDetected();
                
			} 
			
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Don't do anything here
			}			
		};

		// ACCEL_EVENT_REPEAT_TIMEOUT is the dead-time after an event.
		mTimerIgnore = new CountDownTimer(ACCEL_EVENT_REPEAT_TIMEOUT,1000)
		{
			@Override
			public void onFinish()
			{
				ignoreAccelEvents = false;
				Log.i(TAG,"Ignore timeout reached");
			}

			@Override
			public void onTick(long millisUntilFinished) {

			}
		};
		
		// Start working
		mTimerAccelInterval.start();
		startStateMachine();
        Logging.i(TAG,"Calibration start state machine");
	}

	/**
	 * The timers may be null if start() never ran, hence the checks.
	 */
	public void stop()
	{
		stopStateMachine();
		mySensorManager.unregisterListener(mySensorEventListener);
        Logging.i(TAG,"stopped");
		if(mTimerAccelInterval != null)mTimerAccelInterval.cancel();
		if(mTimerDetection != null)mTimerDetection.cancel();
		if(mTimerIgnore != null)mTimerIgnore.cancel();

		// Once closed, the logger is not created again by start().
		if(myCsvLogger != null)
		{
			myCsvLogger.close();
			myCsvLogger=null;
		}		
	}
}
