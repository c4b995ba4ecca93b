/*
 * Static logging facade that sends each message to the Android log and, when enabled, also copies
 * it to the files kept by FileLogger. getLogging must run first: it stores the context, reads the
 * persisted on/off flag and creates the instance that the level methods check before writing to
 * file. enableLogging changes and persists that flag, and i2 also copies the message into the
 * second file.
 */
package com.evvirix.socialdriver.journeyapp.loggers;

import android.content.Context;
import android.util.Log;

import com.evvirix.socialdriver.journeyapp.utils.PersistentSettings;

public class Logging {

	private static Logging mLogging = null;
	private static final boolean iEnabled = true;
	private static Context mContext;
	private static String LOGGINGONKEY = "LoggingOn";
	/**
	 * Starts false because iEnabled is true. getLogging replaces it with the stored setting.
	 */
	private static Boolean mLoggingOn = !iEnabled;
    private static final boolean DEFAULT_STATE = false;


    private Logging()
	{
	}

	public static void d(String prefix, String message)
	{
		Log.d(prefix, message);
		if(mLogging != null && mLoggingOn)
			FileLogger.log(prefix, message);
	}

	public static void e(String prefix, String message)
	{
		Log.e(prefix, message);
		if(mLogging != null && mLoggingOn)
			FileLogger.log(prefix, message);

		// Post this to the event bus.
		postToEventBus(prefix, message, "");
	}

	public static void e(String prefix, String message, Throwable exception)
	{
		Log.e(prefix, message, exception);
		
		// Unlike the other level methods, this does not check mLoggingOn. The message, exception
		// text and stack trace reach the file whenever an instance exists.
		if(mLogging != null)
		{
			FileLogger.log(prefix, message);
			FileLogger.log(prefix, exception.toString());
			FileLogger.log(prefix, Log.getStackTraceString(exception));	
		}
		// Post this to the event bus, with the exception message.
		postToEventBus(prefix, message, exception.getMessage());
	}

    public static void enableLogging(Boolean on) {
        mLoggingOn = on;
        // Uses the context stored by getLogging, so getLogging has to be called before this.
        PersistentSettings.getInstance(mContext).setBoolean(LOGGINGONKEY, on);
        if(mLoggingOn) {
            // Opens the files now rather than waiting for the first message.
            FileLogger.getLogger(mContext);
        }
    }

    public static Logging getLogging(Context context)
	{
		if( mLogging == null)
		{
			mLogging = new Logging();
			mContext = context;
            mLoggingOn = getLoggingState(mContext);
			if (mLoggingOn) FileLogger.getLogger(mContext);
		}
		
		return mLogging;
	}

    public static Boolean getLoggingState(Context context) {
        // With no stored value, file logging stays off.
        return PersistentSettings.getInstance(context).getBoolean(LOGGINGONKEY, DEFAULT_STATE);
    }

    public static void i(String prefix, String message)
	{
		Log.i(prefix, message);
		if(mLogging != null && mLoggingOn)
			FileLogger.log(prefix, message);
	}

	public static void i2(String prefix, String message)
	{
		Log.i(prefix, message);
		if(mLogging != null && mLoggingOn)
		{
			FileLogger.log2(prefix, message);
			// Writes to the second file and also to the first, so the first file holds every
			// file-logged message.
			FileLogger.log(prefix, message);
		}
	}

	// Currently does nothing.
	private static void postToEventBus(String tag, String message, String stackTrace) {
	}
	
	public static void w(String prefix, String message)
	{
		Log.w(prefix, message);
		if( mLogging != null && mLoggingOn)
			FileLogger.log(prefix, message);
	}

	public static void restartLogging() {
		// Reuses the stored context and keeps the current flag without reading the setting again.
		mLogging = new Logging();
		FileLogger.getLogger(mContext);	}
}
