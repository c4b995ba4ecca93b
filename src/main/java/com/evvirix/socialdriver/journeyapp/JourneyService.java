/*
 * Runs an Android foreground service that tracks driving journeys and keeps a stored list of
 * journey records. The static StartMonitoring and StopMonitoring methods send start and stop
 * intents. onStartCommand then shows the notification, starts GPS and holds a partial wake lock.
 * Location, journey start/end and harsh acceleration/braking events arrive over EventBus. Each
 * becomes a JourneyData that is appended to the static sDetectedJourneys list, written in full to
 * the private JourneyJson.txt file and posted again as a JourneyDataEvent. init loads the list
 * from that file once per initialization, and static flags shared by the entry points and the
 * service instance track mode and running state.
 */
package com.evvirix.socialdriver.journeyapp;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import com.evvirix.socialdriver.journeyapp.accel.AccelMonitoring;
import com.evvirix.socialdriver.journeyapp.events.GpsGetNewFixEvent;
import com.evvirix.socialdriver.journeyapp.events.HighAccelerationEvent;
import com.evvirix.socialdriver.journeyapp.events.HighBrakingEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyDataEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyListEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyStartEvent;
import com.evvirix.socialdriver.journeyapp.events.NewLocationEvent;
import com.evvirix.socialdriver.journeyapp.events.RemoveAccelBrakeEvent;
import com.evvirix.socialdriver.journeyapp.gps.GpsManager;
import com.evvirix.socialdriver.journeyapp.loggers.Logging;
import com.evvirix.socialdriver.journeyapp.utils.Session;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyService extends Service {
	private static final String TAG = "JourneyService";
	private static Context sContext = null;
	/**
	 * Static, so a re-created service in the same process reuses the GPS manager and journey
	 * detector built by an earlier onCreate.
	 */
	private static GpsManager mGpsManager = null;
	private static JourneyDetection mJourneyDetection = null;
	/**
	 * Non-null while a started instance exists; onStartCommand uses it to ignore repeated start
	 * intents and stop intents that arrive when nothing was started.
	 */
	private static Service mService;
	/**
	 * onCreate reads this to choose forced or automatic detection, so it must be set before the
	 * service is created; StartMonitoring sets it before calling startService.
	 */
	private static boolean automaticJourneyDetectionEnabled = false;
	private static boolean meRunning = false;
	private static boolean initialized = false;
	private static String sNotificationAppName = "Risk Android App";
	private static String sNotificationStartMessageForJourney = "Risk Android App Started";
	private static String sNotificationInProgressMessageForJourney = "Risk Android App in Journey";
	private static int sNotificationSmallIconId = R.drawable.ic_launcher;
	private static int sNotificationIconId = R.drawable.ic_launcher;
	private static Context mNotificationIntentContext;
	private static Class mNotificationIntentClass;
	private PendingIntent mActivityDetectionPendingIntent;
	private PowerManager.WakeLock wl;
	private AccelMonitoring mAccelDetection = null;
	/**
	 * One shared, live list of every recorded point and event; getAllJourneys returns this same
	 * list object.
	 */
	public static ArrayList<JourneyData> sDetectedJourneys = new ArrayList<JourneyData>();

	/**
	 * These values are read only when the notification is built on the first start intent, so call
	 * this before StartMonitoring; later calls do not change a notification already shown.
	 */
	public static void ConfigureNotification(
			String sNotificationAppName_p,
			String sNotificationStartMessageForJourney_p,
			String sNotificationInProgressMessageForJourney_p,
			int sNotificationSmallIconId_p, int sNotificationIconId_p) {
		sNotificationAppName = sNotificationAppName_p;
		sNotificationStartMessageForJourney = sNotificationStartMessageForJourney_p;
		sNotificationInProgressMessageForJourney = sNotificationInProgressMessageForJourney_p;
		sNotificationIconId = sNotificationIconId_p;
		sNotificationSmallIconId = sNotificationSmallIconId_p;
	}

	/**
	 * meRunning becomes true as soon as the intent is sent, before the service has handled it.
	 */
	public static void StartMonitoring(Context context, boolean automaticJourneyDetection) {
		automaticJourneyDetectionEnabled = automaticJourneyDetection;
		if (automaticJourneyDetection) {
			Logging.i(TAG, "StartService in auto mode");
		} else {
			Logging.i(TAG, "StartService in user mode");
		}
		JourneyConfig.init(context);
		sContext = context;
		Intent intent = new Intent(sContext, JourneyService.class);
		intent.setAction("com.evvirix.socialdriver.journeyapp.journeymonitoring.action.start");
		sContext.startService(intent);

		meRunning = true;
	}

	/**
	 * In auto mode the service is stopped through a stop intent; in user mode only the detector is
	 * forced to stop, and the journey-end handler sends the stop intent when auto mode is off. The
	 * flags are cleared only after the branch, because the branch reads the old mode.
	 */
	public static void StopMonitoring(Context context) {
		if(automaticJourneyDetectionEnabled)
		{
			sendStopMonitoringIntent(context);
		}
		else if(mJourneyDetection != null)
		{
			mJourneyDetection.forceStop();
		}
		meRunning   =  false;
		automaticJourneyDetectionEnabled = false;
	}

	private static void sendStopMonitoringIntent(Context context) {
		// Routing the stop through startService lets the running instance do the teardown in
		// onStartCommand.
		Intent intent = new Intent(context, JourneyService.class);
		intent.setAction("com.evvirix.socialdriver.journeyapp.journeymonitoring.action.stop");
		context.startService(intent);
		Logging.i(TAG, "StopService");
		meRunning = false;
		automaticJourneyDetectionEnabled = false;

	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i(TAG, "created");
		// subscribe with priority 3
		EventBus.getDefault().register(this, 3);
		JourneyConfig.init(this);
		if(mGpsManager == null)
		{
			mGpsManager = new GpsManager(this);
		}
		// mAccelDetection is an instance field, so each new service instance builds its own
		// monitor, unlike the static managers above.
		if(mAccelDetection == null)
		{
			mAccelDetection = new AccelMonitoring(this);
		}
		if(mJourneyDetection == null)
		{
			mJourneyDetection = new JourneyDetection(this);
		}
		// In user mode the detector is put in forced mode and a journey is started right away; in
		// auto mode the detector decides on its own.
		if(automaticJourneyDetectionEnabled)
		{
			mJourneyDetection.setForcedMode(false);
		}else {
			mJourneyDetection.setForcedMode(true);
			mJourneyDetection.forceStart();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logging.i(TAG, "onDestroy");
		// Clearing mService and initialized makes the next start intent act as a fresh start and
		// reload the list from the file.
		mService = null;
		initialized = false;
		EventBus.getDefault().unregister(this);
		if(mAccelDetection != null) {
			mAccelDetection.stop();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every command, but the initialized flag limits the work to the first call after
		// creation or destruction.
		init(this);
		if (intent != null) {
			if ("com.evvirix.socialdriver.journeyapp.journeymonitoring.action.start".equals(intent
					.getAction())) {
				Logging.i(TAG, "Received Start Intent ");
				// Only the first start intent acts; later start intents while running leave GPS,
				// the notification and the wake lock as they are.
				if (mService == null) {
					mService = this;

					Logging.d(TAG, "Service started");
					// The foreground notification is shown before GPS starts, with the text and
					// icons held in the static notification settings at this moment.
					startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE,
							getCompatNotification());

					startMonitoring();
					mGpsManager.startGpsMonitoring();
					// The wake lock is kept in Session, so a later service instance reuses the
					// same lock object instead of making another.
					wl = Session.getWakeLockInstance();
					if (wl==null){
						PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ActivityDetectionWakeLock");
						Session.setWakeLockInstance(wl);
					}
					wl.acquire();
				}
			} else if ("com.evvirix.socialdriver.journeyapp.journeymonitoring.action.stop"
					.equals(intent.getAction())) {
				Logging.d(TAG, "Received Stop Intent");
				// Stops GPS, then removes the foreground state and stops the service, then
				// releases the lock if it is held.
				if (mService != null) {
					stopMonitoring();
					stopThisService();
					if (wl.isHeld()) wl.release();
				}
			}
			// A null intent, which Android passes when it re-creates a sticky service, runs
			// neither action and returns START_NOT_STICKY.
			return START_STICKY;
		} else {
			return START_NOT_STICKY;
		}
	}

	private Notification getCompatNotification() {

		// If the configured name was set to null, the app_name string resource is used for both
		// the channel and the title.
		if (sNotificationAppName == null) {
			sNotificationAppName = getString(R.string.app_name);
		}

		// The low-importance "journey" channel is created on every build; the notification builder
		// below must use the same channel id.
		NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
				"journey", NotificationManagerCompat.IMPORTANCE_LOW).setName(sNotificationAppName).build());
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this, "journey");

		PendingIntent contentIntent = null;

		Intent returnIntent = null;

		// Opening the notification goes to the class set through setNotificationAction when both
		// values are set, otherwise to an implicit intent with the app's main-activity action.
		if ((mNotificationIntentContext != null)
				&& (mNotificationIntentClass != null)) {
			returnIntent = new Intent(mNotificationIntentContext,
					mNotificationIntentClass);
		} else {
			returnIntent = new Intent("com.evvirix.socialdriver.journeyapp.action.mainActivity");
		}

		// Newer Android releases require a mutability flag on PendingIntents, and this one is
		// immutable.
		contentIntent = PendingIntent.getActivity(this, 0, returnIntent, PendingIntent.FLAG_IMMUTABLE);

		Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
				sNotificationIconId);
		notificationBuilder.setContentTitle(sNotificationAppName)
				.setContentText(sNotificationStartMessageForJourney)
				.setSubText(sNotificationInProgressMessageForJourney)
				.setLargeIcon(icon)
				.setSmallIcon(sNotificationSmallIconId);

		notificationBuilder.setContentIntent(contentIntent);

		return notificationBuilder.build();
	}

	private void startMonitoring() {
	}

	/**
	 * Any Throwable is caught so the stop path still reaches stopThisService and the wake lock
	 * release.
	 */
	private void stopMonitoring() {
		try {
			Logging.i(TAG, "Stopping activity recognition updates");
			mGpsManager.stopGpsMonitoring();
		} catch (Throwable e) {
			Logging.e(TAG, "Tried to stop activity recognition updates", e);
		}
	}

	private void stopThisService() {
		Logging.i(TAG, "stopping our service");
		// Passing true removes the notification together with the foreground state before stopSelf
		// ends the service.
		stopForeground(true);
		stopSelf();
	}

	public static void setNotificationAppName(String notificationAppName) {
		sNotificationAppName = notificationAppName;
	}

	public static void setNotificationStartMessageForJourney(
			String notificationTextWhenStartedInCarOnly) {
		sNotificationStartMessageForJourney = notificationTextWhenStartedInCarOnly;
	}

	public static void setNotificationInProgressMessageForJourney(
			String notificationTextUpdate) {
		sNotificationInProgressMessageForJourney = notificationTextUpdate;
	}

	public static void setNotificationIconId(int notificationIconId) {
		sNotificationIconId = notificationIconId;
	}

	public static void setNotificationSmallIconId(int notificationSmallIconId) {
		sNotificationSmallIconId = notificationSmallIconId;
	}

	public static String getNotificationAppName() {
		return sNotificationAppName;
	}

	public static String getNotificationStartMessageForJourney() {
		return sNotificationStartMessageForJourney;
	}

	public static String getNotificationInProgressMessageForJourney() {
		return sNotificationInProgressMessageForJourney;
	}

	public static int getNotificationIconId() {
		return sNotificationIconId;
	}

	public static int getNotificationSmallIconId() {
		return sNotificationSmallIconId;
	}

	/**
	 * Both values are used only when the notification is built, and only when both are non-null.
	 */
	public static void setNotificationAction(Context c,
			Class notificationIntentClass) {
		mNotificationIntentContext = c;
		mNotificationIntentClass = notificationIntentClass;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// EventBus
	// ////////////////////////////////////////////////////////////////////////////////////////

	public void onEvent(GpsGetNewFixEvent GpsGetNewFixEvent) {
		// Restarts GPS monitoring when another component asks for a new fix.
		mGpsManager.startGpsMonitoring();
	}

	/**
	 * Builds one log line. For example, lat 51.5, lon -0.1, no speed, bearing 90.7 and 3
	 * satellites give "Location: 51.5,-0.1,0.0,90,accel,3"; the bearing is truncated by the int
	 * cast. A null location gives "NO Location: " plus the accel value.
	 */
	private String getLogFromLocation(Location location)
	{
		String logString;
		float accel = 0f;
		if(mAccelDetection != null)
			accel=mAccelDetection.getLastValue();
		if(location == null)
		{
			logString="NO Location: " + accel;
		}
		else
		{
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			float speed = 0.0f;
			if(location.hasSpeed()) speed = location.getSpeed();
			int bearing = 0;
			if(location.hasBearing()) bearing = (int)location.getBearing();
			int nosv = 0;
			// Bundle.getInt returns 0 for a missing "SATSUSED" key, and null extras throw an
			// exception that is caught here, so nosv stays 0 in both cases.
			try {
				Bundle extras = location.getExtras();
				nosv = extras.getInt("SATSUSED");
			} catch (Throwable ex) {
			}
			logString = "Location: "+ latitude + "," + longitude +","
					+speed+"," +bearing+"," + accel+","+nosv;
		}

		return logString;
	}

	public void onEvent(NewLocationEvent newLocationEvent) {
		String logString;
		JourneyData detectedJourney;
		float accel = 0f;
		if(mAccelDetection != null)
			accel=mAccelDetection.getLastValue();
		// Events without a location are ignored.
		if(newLocationEvent.loc != null)
		{
			logString=getLogFromLocation(newLocationEvent.loc);

			// A point is recorded only when the detector returns false and a journey is in
			// progress. It is saved as type "1" with the fixed accuracy 95 and the latest accel
			// reading. When the detector returns true, nothing is logged.
			if(!mJourneyDetection.newGpsLocation(newLocationEvent.loc))
			{
				if(mJourneyDetection.isInJourney())
				{

					Logging.i2(TAG, logString);

					detectedJourney = new JourneyData(newLocationEvent.loc, 95, accel);
					detectedJourney.setJourneyType("1");
					sDetectedJourneys.add(detectedJourney);
					saveJsonListData();
					EventBus.getDefault().post( new JourneyDataEvent(detectedJourney));
				}
				else
				{
					Logging.i(TAG, logString);
				}
			}
		}
	}

	public void onEvent(JourneyStartEvent journeyStartEvent){
		Log.i(TAG, "new Journey event");
		JourneyData detectedJourney;
		// The last fix may be null; getLogFromLocation handles that with its "NO Location" line.
		Location loc = mGpsManager.getLastGps();
		String logString;

		float accel = 0f;
		if(mAccelDetection != null)
			accel=mAccelDetection.getLastValue();

		detectedJourney = new JourneyData(loc, 95,accel);

		// A start record is type "3" and starts accelerometer monitoring; an end record is type
		// "4" and stops it, so harsh events are monitored between the two.
		if(journeyStartEvent.start)
		{
			detectedJourney.setJourneyType("3");

			if(mAccelDetection != null)
			mAccelDetection.start();
		}
		else
		{
			detectedJourney.setJourneyType("4");

			if(mAccelDetection != null)
				mAccelDetection.stop();
		}

		logString=getLogFromLocation(loc);

		Logging.i2(TAG, detectedJourney.journey + "-" + logString);

		sDetectedJourneys.add(detectedJourney);
		saveJsonListData();
		// In user mode the end of a journey shuts the service down; in auto mode it keeps running
		// to detect the next journey.
		if((!journeyStartEvent.start) && (!automaticJourneyDetectionEnabled)) {
			sendStopMonitoringIntent(this);
		}
		EventBus.getDefault().post( new JourneyDataEvent(detectedJourney));
		// On an end event, a list event carrying sDetectedJourneys follows the single-record
		// event.
		if(!journeyStartEvent.start)
			 EventBus.getDefault().post( new JourneyListEvent(sDetectedJourneys));
	}
	public void onEvent(RemoveAccelBrakeEvent removeAccelBrakeEvent) {
		Logging.i(TAG, "Checking any to remove");
		// Walking backwards means remove(i) only shifts entries that were already visited, so no
		// row is skipped.
		for(int i = sDetectedJourneys.size() - 1; i >= 0;i--)
		{

			JourneyData row = sDetectedJourneys.get(i);
			// Timestamps are parsed as UTC "yyyy-MM-dd HH:mm:ss"; a row that fails to parse is
			// logged and skipped.
			SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date= Calendar.getInstance().getTime();
			Date reportDate = null;
			try {
				reportDate = dateFormat.parse(row.timestamp);
				Logging.i(TAG, "Removed Accel reportime="+reportDate.getTime()+"current time="+date.getTime());
				// Keeps rows newer than mTime seconds before now. For example, with mTime 10 and
				// now at 1,000,000 ms the cutoff is 990,000, so a row at 995,000 is removed and a
				// row at 985,000 is kept.
				if(reportDate.getTime() > date.getTime()-(removeAccelBrakeEvent.mTime*1000))
				{
					Logging.i(TAG, "Journey Type="+row.type);
					// "52" = harsh braking, "51" = harsh acceleration
					if(row.type.equals("52") || row.type.equals("51")) {
						Logging.i(TAG, "Removed Accel last event at "+reportDate);
						sDetectedJourneys.remove(i);
						// The file is rewritten once for each removed row, so the stored list
						// matches memory even if the loop stops early.
						saveJsonListData();
					}
				}
			}catch(Exception e){
				Logging.e(TAG, e.toString());
			}

		}

	}

	/**
	 * Returns null until onCreate has built the GPS manager.
	 */
	public static Location getLastPosition(){
		if (mGpsManager==null) return null;
		else return mGpsManager.getLastGps();
	}

	/**
	 * Shared by both harsh-event handlers. Builds a record from the last GPS fix, the latest accel
	 * value, the fixed accuracy 95 and the given type, then appends it, saves the list and posts
	 * it.
	 */
	private void handleAccelEvent(String type)
	{
		Location loc;
		float accel = 0f;
		if(mAccelDetection != null)
			accel=mAccelDetection.getLastValue();
		loc = mGpsManager.getLastGps();
		int accuracy = 95;

		JourneyData detectedJourney = new JourneyData(loc, accuracy,accel);

		detectedJourney.setJourneyType(type);


		sDetectedJourneys.add(detectedJourney);
		saveJsonListData();
		EventBus.getDefault().post( new JourneyDataEvent(detectedJourney));

	}

	public void onEvent(HighAccelerationEvent highAccelerationEvent)
	{
		handleAccelEvent("51");
	}

	public void onEvent(HighBrakingEvent highBrakingEvent)
	{
		handleAccelEvent("52");

	}
	// Read the file and load it into the member variable
	private static void loadJsonListData(Context c) {
		try
		{
		// A missing file, as on first run or after deleteAllJourneys, ends at the outer catch and
		// is logged at debug level, leaving the list unchanged.
		FileInputStream in = c.openFileInput("JourneyJson.txt");
		BufferedInputStream bin = new BufferedInputStream(in);
		StringBuffer sb = new StringBuffer();
		try {
			while (bin.available() != 0) {
				// Each byte is appended as one char.
				sb.append((char) bin.read());
			}

			bin.close();
			in.close();

		} catch (IOException io) {
			Logging.e(TAG,"IOException", io);
		}

		JSONArray juan = null;
		try {
			// If parsing fails, the method returns before the clear, so the list in memory is
			// kept.
			juan = new JSONArray(sb.toString());
		} catch (JSONException j) {
			Logging.e(TAG,"JSONException", j);
			return;
		}

		// On a successful parse, the list in memory is replaced by the file's records.
		sDetectedJourneys.clear();
		for (int i = 0; i < juan.length(); i++) {
			JourneyData jdata = null;
			try {
				jdata = new JourneyData(juan.getJSONObject(i)
						.getString("timestamp"), juan.getJSONObject(i).getString("journey"));
			} catch (JSONException e) {
				Logging.e(TAG,"JSON exception", e);
			}
			// Each field is read in its own try, so a missing key is only logged and the field
			// keeps the value set by the constructor; the record is still added.
			try {
				jdata.lat =  juan.getJSONObject(i).getString("lat");
			} catch (JSONException e) {
				Logging.e(TAG,"JSON exception", e);
			}
			try {
				jdata.lon =  juan.getJSONObject(i).getString("lon");
			} catch (JSONException e) {
				Logging.e(TAG,"JSON exception", e);
			}
			try {
				jdata.speed =  juan.getJSONObject(i).getString("speed");
			} catch (JSONException e) {
				Logging.e(TAG,"JSON exception", e);
			}
			try {
				jdata.accuracy =  juan.getJSONObject(i).getString("accuracy");
			} catch (JSONException e) {
				Logging.e(TAG,"JSON exception", e);
			}
			try {
				jdata.battery =  juan.getJSONObject(i).getString("battery");
			} catch (JSONException e) {
				Logging.e(TAG,"JSON exception", e);
			}
			try {
				jdata.heading =  juan.getJSONObject(i).getString("heading");
			} catch (JSONException e) {
				Logging.e(TAG,"JSON exception", e);
			}
			try {
				jdata.accel =  juan.getJSONObject(i).getString("accel");
			} catch (JSONException e) {
				Logging.e(TAG,"JSON exception", e);
			}
			try {
				jdata.sats =  juan.getJSONObject(i).getString("sats_used");
			} catch (JSONException e) {
				Logging.e(TAG,"JSON exception", e);
			}
			try {
				jdata.type =  juan.getJSONObject(i).getString("type");
			} catch (JSONException e) {
				Logging.e(TAG,"JSON exception", e);
			}
			try {
				jdata.provider =  juan.getJSONObject(i).getString("provider");
			} catch (JSONException e) {
				Logging.e(TAG,"JSON exception", e);
			}

			sDetectedJourneys.add(jdata);
		}
		}catch (FileNotFoundException e)
		{
			Logging.d(TAG,"File not found");
		}
	}
	/**
	 * Serializes every record through fillJSONobject and writes the whole array, replacing the
	 * file, so each call's cost grows with the list size.
	 */
	private void saveJsonListData() {

		JSONArray jArray = new JSONArray();
		JSONObject jObject;
		for (int i = 0; i < sDetectedJourneys.size(); i++) {

			JourneyData JourneyDataEvt = sDetectedJourneys.get(i);
				jObject = new JSONObject();
				JourneyData.fillJSONobject(jObject,JourneyDataEvt);
				jArray.put(jObject);

		}

		String store = jArray.toString();

		// Write this to a file
		try {
			// MODE_PRIVATE opens the app-private file for overwrite. Write errors are only logged,
			// and the list in memory stays as it is.
			FileOutputStream out = getApplicationContext().openFileOutput(
					"JourneyJson.txt", Activity.MODE_PRIVATE);
			out.write(store.getBytes());
			out.close();

		} catch (Exception e) {
			Logging.e(TAG,"File access error", e);
		}
	}

	/**
	 * Reflects the flag set by the static entry points, not whether Android currently runs a
	 * service instance.
	 */
	public static boolean isRunning() {
		return meRunning;
	}

	public static boolean isInAutoMode() {
		return automaticJourneyDetectionEnabled;
	}


	/**
	 * Public and static, so callers outside the service can load the stored list too. Only the
	 * first call does any work, until onDestroy resets the flag.
	 */
	public static void init(Context c) {
		if (!initialized) {
			startLogging(c);
			loadJsonListData(c);
			JourneyConfig.init(c);
			initialized = true;
		}
	}

	private static void startLogging(Context context) {
		Logging.getLogging(context);
		if (!Logging.getLoggingState(context)) {
		}

	}

	/**
	 * Returns the live shared list, so records added later by the service appear in it.
	 */
	public static ArrayList<JourneyData> getAllJourneys(Context c) {
		return sDetectedJourneys;
	}

	/**
	 * Deletes the file and empties the list in memory; the next save writes a new file from
	 * whatever has been recorded since.
	 */
	public static void deleteAllJourneys(Context c) {
		c.deleteFile("JourneyJson.txt");
		sDetectedJourneys.clear();
		Logging.i(TAG, "all journey data deleted");
	}
}
