/*
 * Appends timestamped text lines to two log files through static, synchronized methods that share
 * one pair of writers. The private constructor opens both files in append mode and stores the
 * writers in static fields; the singleton instance only records that this has happened. log and
 * log2 pick the first or second writer and pass it to a private formatter, which creates the
 * instance if needed, builds the line, then writes and flushes it. close releases both writers and
 * clears the instance.
 */
package com.evvirix.socialdriver.journeyapp.loggers;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.evvirix.socialdriver.journeyapp.Constants;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

public class FileLogger {

	private static FileWriter mLogWriter = null;
	private static FileWriter mLogWriter2 = null;
	private static FileLogger mLogger = null;
	/**
	 * Set while a failed write is being retried, so that a second failure inside the retry does
	 * not start another recreation.
	 */
	private static boolean mRecreating = false;
	
	private FileLogger()
	{
		// If an open fails, the exception only goes to the Android log, and a field that was not
		// reassigned keeps whatever it held before.
		try {
			mLogWriter = new FileWriter(Constants.LOG_FILE_NAME, true);
			mLogWriter2 = new FileWriter(Constants.LOG_FILE_NAME_2, true);
		} catch (Exception e) {
			Log.e("FileLogger", "Error creating log file ", e);
		}
	}

	public synchronized static void close()
	{
		if(mLogWriter != null)
		{
			try {
				mLogWriter.close();
			} catch (IOException e) { }
			mLogWriter = null;
		}
		if(mLogWriter2 != null)
		{
			try {
				mLogWriter2.close();
			} catch (IOException e) { }
			mLogWriter2 = null;
		}
		// Clearing the instance makes the next private log call open both files again.
		mLogger = null;
	}
	
	public synchronized static FileLogger getLogger(Context context)
	{
		if(mLogger == null)
		{
			mLogger = new FileLogger();
		}
		return mLogger;
	}
	
	private synchronized static void log(FileWriter writerToUse, String prefix, String message)
	{
		// Make sure we have a valid log file writer
		if(mLogger == null)
		{
			mLogger = new FileLogger();	
			log("Logger", "\r\n\r\n --- New Log ---");
		}
		
		// Get and format day and time for log message
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar months count from zero, so this yields 1 to 12.
		int month = 1 + cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		int mins = cal.get(Calendar.MINUTE);
		int secs = cal.get(Calendar.SECOND);
		
		StringBuffer time = new StringBuffer(256);
		time.append(year);
		time.append(':');
		time.append(month);
		time.append(':');
		time.append(day);
		time.append('-');
		time.append(hours);
		time.append(':');
		// Only minutes and seconds are zero-padded. For example, 9h 5m 7s gives 9:05:07, and a
		// full line reads year:month:day-9:05:07-prefix-message followed by CRLF.
		if(mins < 10)
			time.append('0');
		time.append(mins);
		time.append(':');
		if(secs < 10)
			time.append('0');
		time.append(secs);
		time.append('-');
		
		// Add prefix
		if(prefix != null)
		{
			time.append(prefix);
			time.append("-");
		}
		
		// Now add actual message
		time.append(message);
		time.append("\r\n");
	
		String output = time.toString(); 
		
		// A null writer means that file is not open, and the line is dropped without any error.
		if(writerToUse != null)
		{
			// Write output
			try
			{
				writerToUse.write(output);
				writerToUse.flush();
			}
			catch (IOException e)
			{
				// Failed - if card is mounted, try creating new file logger
				if(!mRecreating && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				{
					// Reopens both files, then logs a notice and retries the message once through
					// log(prefix, message). mRecreating stops a further recreation if those writes
					// fail too.
					mLogger = new FileLogger();
					if(writerToUse != null)
					{
						try
						{
							mRecreating = true;
							log("FileLogger", "Exception writing log; recreating...");
							log(prefix, message);
						}
						catch(Exception e2) { }
						finally
						{
							mRecreating = false;
						}
					}
				}
			}
		}
		
	}

	public synchronized static void log(Exception exception)
	{
		if(mLogWriter != null)
		{
			log("Exception", "Stack trace follows...");
			// Wraps the same writer, so the stack trace lands in the first file right after the
			// header line.
			PrintWriter writer = new PrintWriter(mLogWriter);
			exception.printStackTrace(writer);
			writer.flush();
		}
	}

	public synchronized static void log(String prefix, String message)
	{
		log(mLogWriter, prefix, message);
	}

	public synchronized static void log2(String prefix, String message)
	{
		log(mLogWriter2, prefix, message);
	}
	
}
