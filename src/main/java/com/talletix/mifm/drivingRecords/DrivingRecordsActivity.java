/*
 * Shows the user's driving time as two charts: one with today's drives and one with daily totals
 * per day. Each onResume runs syncRecords, which either downloads all records or sends the local
 * daily total to the server. Depending on the answer, it clears and refetches or goes on to
 * refreshData. refreshData rebuilds both charts from local records, server day records and pending
 * drives not yet uploaded, then calls uploadPendingRecords, which moves each successfully uploaded
 * drive into the stored records and daily totals. The canRefresh flag, the static instance and the
 * uploadingRecords set tie these steps to the activity's foreground lifetime.
 */
package com.talletix.mifm.drivingRecords;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.drivingRecords.data.DailyDrivingTime;
import com.talletix.mifm.drivingRecords.data.DayTimeComparator;
import com.talletix.mifm.drivingRecords.data.DriveRecord;
import com.talletix.mifm.drivingRecords.data.DrivingRecordComparator;
import com.talletix.mifm.drivingRecords.data.DrivingRecordDao;
import com.talletix.mifm.drivingRecords.widget.OldDayBarChartView;
import com.talletix.mifm.drivingRecords.widget.TodayBarChartView;
import com.talletix.mifm.net.ApiCallback;
import com.talletix.mifm.net.ApiClient;
import com.talletix.mifm.user.UserInfo;
import com.talletix.mifm.util.DateUtils;
import com.talletix.mifm.util.DurationFormatter;
import com.talletix.mifm.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DrivingRecordsActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Set in onResume and cleared in onStop, so getInstance returns null whenever the activity is
	 * not in the foreground.
	 */
	public static DrivingRecordsActivity instance = null;
	private final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";

	private final String dateFormat = "yyyy-MM-dd";
	private DrivingRecordDao recordDao = null;

	private TodayBarChartView todayChart = null;

	private OldDayBarChartView historyChart = null;

	private View todayRecordsView = null;

	private View modeSwitchView = null;

	private View todayDataLayout = null;

	private View totalLayout = null;

	private TextView titleText = null;

	private TextView drivingInfoText = null;

	private boolean todayMode = false;
	/**
	 * Gates syncRecords; set false in onStop so a sync posted through the handler after the
	 * activity stops does nothing.
	 */
	private boolean canRefresh = true;

	/**
	 * Sum of the durations of the records shown in today's chart at the last refreshData;
	 * toggleMode reads it as seconds.
	 */
	private int todayDuration = 0;

	// Pending records whose upload request has not finished yet, keyed by start and end time.
	private final Set<String> uploadingRecords = Collections.synchronizedSet(new HashSet<String>());

	public static DrivingRecordsActivity getInstance()
	{
		return instance;
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 229571:
				syncRecords();
				break;
			}
		}
	};

	/**
	 * Starts from local data. With no stored records and no daily totals, it downloads everything.
	 * Otherwise it sums the third column of the daily totals and sends that sum to the check
	 * endpoint. Each path ends in refreshData, either directly or through fetchRemoteRecords.
	 */
	private void syncRecords()
	{
		if (!this.canRefresh) {
			return;
		}
		// With no logged-in user there is nothing to query, so the charts are left as they are.
		if (UserInfo.getInstance().getUserId()==null){
			return;
		}
		Cursor hc = this.recordDao.queryRecords(UserInfo.getInstance().getUserId());
		Cursor uc = this.recordDao.queryDailyTimes(UserInfo.getInstance().getUserId());
		// The history cursor is only needed for its count, so it is closed before the totals are
		// summed.
		if ((hc.getCount() < 1) && (uc.getCount() < 1)) {
			this.recordDao.closeCursor(uc);
			this.recordDao.closeCursor(hc);
			fetchRemoteRecords();
		} else {
			this.recordDao.closeCursor(hc);
			int totalTime = 0;
			while (uc.moveToNext()) {
				totalTime += uc.getInt(2);
				LogUtil.debug("TAG", "Time = " + uc.getInt(2));
			}
			LogUtil.debug("TAG", "Total Time = " + totalTime);
			this.recordDao.closeCursor(uc);
			ApiClient.request(new ApiCallback()
			{
				@Override
				public void onFail(String reason)
				{
					LogUtil.debug("TAG", reason);
					DrivingRecordsActivity.this.refreshData();
				}

				@Override
				public void onSuccess(String data)
				{
					LogUtil.debug("TAG", "check result = " + data);
					int res = 0;
					try {
						JSONObject json = new JSONObject(data);
						res = json.getInt("success");
					}
					catch (JSONException e) {
						e.printStackTrace();
						DrivingRecordsActivity.this.refreshData();
						return;
					} catch (Throwable e) {
						DrivingRecordsActivity.this.refreshData();
						throw e;
					}
					// a result of 500 discards all local records and downloads them again
					if (res == 500) {
						DrivingRecordsActivity.this.recordDao.clearAllRecords();
						DrivingRecordsActivity.this.fetchRemoteRecords();
					} else {
						DrivingRecordsActivity.this.refreshData();
					}
				}
			}
					, ApiClient.URL_CHECK_TIME, new String[] { "userId", 
					UserInfo.getInstance().getUserId(), 
					"time", 
					totalTime + ""
			});
		}
	}

	/**
	 * Replaces local data with the server's full record set; a failed download still calls
	 * refreshData so the charts show whatever is stored.
	 */
	private void fetchRemoteRecords()
	{
		ApiClient.request(new ApiCallback() {
			@Override
			public void onFail(String reason) {
				DrivingRecordsActivity.this.refreshData();
			}
			@Override
			public void onSuccess(String data) {
				DrivingRecordsActivity.this.recordDao.saveAllRecords(data);
				DrivingRecordsActivity.this.refreshData();
			}
		}
				, ApiClient.URL_GET_ALL_RECORDS, new String[] { "userId",
				UserInfo.getInstance().getUserId() 
		});
	}

	/**
	 * For each pending drive, the start and end texts are turned into epoch seconds and sent one
	 * request at a time. On a success that DurationFormatter.isSuccess accepts, the pending row is
	 * deleted and the drive's length is added to its day's total. For example, 08:00:00 to
	 * 08:30:00 adds 1800.
	 */
	private void uploadPendingRecords()
	{
		Cursor c = this.recordDao.queryPendingRecords(UserInfo.getInstance().getUserId());
		while (c.moveToNext()) {
			final String startTs = DateUtils.parse(dateTimeFormat, c.getString(1)).getTime() / 1000L + "";
			final String endTs = DateUtils.parse(dateTimeFormat, c.getString(2)).getTime() / 1000L + "";
			final String finalStart = c.getString(1);
			final String finalEnd = c.getString(2);
			// Start and end text together identify a pending drive across overlapping syncs.
			final String uploadKey = finalStart + "|" + finalEnd;
			if (!uploadingRecords.add(uploadKey)) {
				continue;
			}
			ApiClient.request(new ApiCallback() {
				@Override
				public void onFail(String reason) {
					LogUtil.debug("TAG", "reason = " + reason);
					uploadingRecords.remove(uploadKey);
				}

				@Override
				public void onSuccess(String data) {
					LogUtil.debug("TAG", "data = " + data);
					if (DurationFormatter.isSuccess(data))
					{
						ContentValues cv = new ContentValues();
						cv.put("userId", UserInfo.getInstance().getUserId());
						cv.put("startTime", finalStart);
						cv.put("endTime", finalEnd);
						recordDao.deletePendingRecord(cv);

						Cursor hc = recordDao.queryRecords(UserInfo.getInstance().getUserId());
						ArrayList hRecords = new ArrayList();
						while (hc.moveToNext()) {
							hRecords.add(new DriveRecord(hc.getString(0), hc.getString(1), hc.getString(2)));
						}
						recordDao.closeCursor(hc);
						Collections.sort(hRecords, new DrivingRecordComparator());
						// Copies the drive into the stored records only when the last record after
						// sorting starts on the same day as the drive; with no stored records, it
						// is not copied.
						if (!hRecords.isEmpty() && DateUtils.isSameDay(finalStart, ((DriveRecord)hRecords.get(hRecords.size() - 1)).getStartTime()))
						{
							recordDao.insertRecord(cv);
						}
						// Both values are epoch seconds, so the difference is the drive length in
						// seconds.
						long duration = Long.parseLong(endTs) - Long.parseLong(startTs);
						ContentValues dCs = new ContentValues();
						dCs.put("userId", UserInfo.getInstance().getUserId());
						dCs.put("date", DateUtils.format(dateFormat, DateUtils.parse(dateTimeFormat, finalStart)));
						dCs.put("time", Long.valueOf(duration));
						recordDao.addDailyTime(dCs);
					}
					// Runs after an unsuccessful answer too, so that drive can be sent again on a
					// later sync.
					uploadingRecords.remove(uploadKey);
				}
			}
					, ApiClient.URL_UPLOAD_RECORD, new String[] { "userId", 
					UserInfo.getInstance().getUserId(), 
					"startTime", 
					startTs, 
					"endTime", 
					endTs
			});
		}
		// The callbacks keep only the copied strings, not the cursor, so closing it here does not
		// affect uploads still running.
		recordDao.closeCursor(c);
	}

	/**
	 * Draws both charts. If there are no stored records or any of them started on another day, it
	 * clears them and asks the server for today's records; both the success and the failure paths
	 * draw from what they have. Otherwise it draws from local data. Every path ends by calling
	 * uploadPendingRecords.
	 */
	private void refreshData()
	{
		Cursor hc = recordDao.queryRecords(UserInfo.getInstance().getUserId());
		ArrayList hRecords = new ArrayList();
		while (hc.moveToNext()) {
			hRecords.add(new DriveRecord(hc.getString(0), hc.getString(1), hc.getString(2)));
		}
		recordDao.closeCursor(hc);
		Collections.sort(hRecords, new DrivingRecordComparator());
		// the stored records are out of date as soon as one of them is not from today
		boolean isOutdate = false;
		Iterator iterator = hRecords.iterator();
		while (iterator.hasNext())
		{
			DriveRecord dr = (DriveRecord)iterator.next();
			if (!DateUtils.isSameDay(DateUtils.now(dateTimeFormat), dr.getStartTime()))
			{
				isOutdate = true;
				break;
			}
		}

		if ((hRecords.size() == 0) || ((hRecords.size() > 0) && (isOutdate)))
		{
			// Stored records are emptied before the request, so a failed request leaves today's
			// chart with pending drives only.
			recordDao.clearRecords();
			ApiClient.request(new ApiCallback() {
				@Override
				public void onFail(String reason) {
					Cursor todayCursor = recordDao.queryPendingRecords(UserInfo.getInstance().getUserId());
					ArrayList todayRecords = new ArrayList();
					while (todayCursor.moveToNext())
					{
						if (DateUtils.isSameDay(todayCursor.getString(1), DateUtils.now(dateTimeFormat)))
						{
							todayRecords.add(new DriveRecord(todayCursor.getString(0), todayCursor.getString(1), todayCursor.getString(2)));
						}
					}
					// Rewinds the pending cursor so the nested loop below can scan it from the
					// start for each daily row.
					todayCursor.moveToPosition(-1);
					Collections.sort(todayRecords, new DrivingRecordComparator());
					todayChart.setRecords(todayRecords, todayDataLayout, totalLayout, drivingInfoText);
					Cursor uc = recordDao.queryDailyTimes(UserInfo.getInstance().getUserId());
					ArrayList groupTimes = new ArrayList();
					// For each daily row, the length of every pending drive that starts on that
					// date is added, so totals include drives not yet uploaded; for example, a
					// stored 3600 plus a pending 08:00:00 to 08:30:00 drive shows as 5400.
					while (uc.moveToNext()) {
						int duration = uc.getInt(2);
						while (todayCursor.moveToNext()) {
							if (DateUtils.isSameDate(DateUtils.parse(dateFormat, uc.getString(1)), DateUtils.parse(dateTimeFormat, todayCursor.getString(1))))
							{
								duration = (int)(duration + DateUtils.parse(dateTimeFormat, todayCursor.getString(2)).getTime() / 1000L
										- DateUtils.parse(dateTimeFormat, todayCursor.getString(1)).getTime() / 1000L);
							}
						}
						// Rewinds again so the next daily row scans all pending drives.
						todayCursor.moveToPosition(-1);
						groupTimes.add(new DailyDrivingTime(uc.getString(1), duration));
					}
					recordDao.closeCursor(todayCursor);
					recordDao.closeCursor(uc);
					Collections.sort(groupTimes, new DayTimeComparator());
					// Today's total is taken from the drives in today's chart, not from the daily
					// rows.
					int dayTime = 0;
					for (DriveRecord r : (ArrayList<DriveRecord>) todayRecords) {
						dayTime = r.getDuration() + dayTime;
					}
					todayDuration = dayTime;
					historyChart.setDailyTimes(groupTimes, totalLayout, drivingInfoText, dayTime);

					// Upload starts only after the charts are drawn, so they show pending drives
					// before any of them are moved.
					uploadPendingRecords();
				}

				@Override
				public void onSuccess(String data) {
					// Today's records from the server are saved first and then read back, so
					// today's chart shows them with today's pending drives added.
					recordDao.saveRecords(data);
					Cursor hc = recordDao.queryRecords(UserInfo.getInstance().getUserId());
					ArrayList historyRecords = new ArrayList();
					while (hc.moveToNext()) {
						historyRecords.add(new DriveRecord(hc.getString(0), hc.getString(1), hc.getString(2)));
					}
					recordDao.closeCursor(hc);
					Cursor todayCursor = recordDao.queryPendingRecords(UserInfo.getInstance().getUserId());
					while (todayCursor.moveToNext())
					{
						if (DateUtils.isSameDay(todayCursor.getString(1), DateUtils.now(dateTimeFormat)))
						{
							historyRecords.add(new DriveRecord(todayCursor.getString(0), todayCursor.getString(1), todayCursor.getString(2)));
						}
					}
					todayCursor.moveToPosition(-1);
					Collections.sort(historyRecords, new DrivingRecordComparator());
					todayChart.setRecords(historyRecords, todayDataLayout, totalLayout, drivingInfoText);
					Cursor uc = recordDao.queryDailyTimes(UserInfo.getInstance().getUserId());
					ArrayList groupTimes = new ArrayList();
					while (uc.moveToNext()) {
						int duration = uc.getInt(2);
						while (todayCursor.moveToNext()) {
							if (DateUtils.isSameDate(DateUtils.parse(dateFormat, uc.getString(1)), DateUtils.parse(dateTimeFormat, todayCursor.getString(1))))
							{
								duration = (int)(duration + DateUtils.parse(dateTimeFormat, todayCursor.getString(2)).getTime() / 1000L
										- DateUtils.parse(dateTimeFormat, todayCursor.getString(1)).getTime() / 1000L);
							}
						}
						todayCursor.moveToPosition(-1);
						groupTimes.add(new DailyDrivingTime(uc.getString(1), duration));
					}
					recordDao.closeCursor(todayCursor);
					recordDao.closeCursor(uc);
					Collections.sort(groupTimes, new DayTimeComparator());
					int dayTime = 0;
					for (DriveRecord r : (ArrayList<DriveRecord>) historyRecords) {
						dayTime = r.getDuration() + dayTime;
					}
					todayDuration = dayTime;
					historyChart.setDailyTimes(groupTimes, totalLayout, drivingInfoText, dayTime);

					uploadPendingRecords();
				}
			}
					, ApiClient.URL_GET_DAY_RECORDS, new String[] { "userId", 
					UserInfo.getInstance().getUserId(), 
					"date", 
					DateUtils.now(dateFormat)
			});
		}
		else
		{
			// Every stored record here is from today, so they are combined directly with today's
			// pending drives.
			Cursor todayCursor = recordDao.queryPendingRecords(UserInfo.getInstance().getUserId());
			while (todayCursor.moveToNext())
			{
				if (DateUtils.isSameDay(todayCursor.getString(1), DateUtils.now(dateTimeFormat)))
				{
					hRecords.add(new DriveRecord(todayCursor.getString(0), todayCursor.getString(1), todayCursor.getString(2)));
				}
			}
			todayCursor.moveToPosition(-1);
			Collections.sort(hRecords, new DrivingRecordComparator());
			todayChart.setRecords(hRecords, todayDataLayout, totalLayout, drivingInfoText);
			Cursor uc = recordDao.queryDailyTimes(UserInfo.getInstance().getUserId());
			ArrayList groupTimes = new ArrayList();
			while (uc.moveToNext()) {
				int duration = uc.getInt(2);
				while (todayCursor.moveToNext()) {
					if (DateUtils.isSameDate(DateUtils.parse(dateFormat, uc.getString(1)), DateUtils.parse(dateTimeFormat, todayCursor.getString(1))))
					{
						duration = (int)(duration + DateUtils.parse(dateTimeFormat, todayCursor.getString(2)).getTime() / 1000L
								- DateUtils.parse(dateTimeFormat, todayCursor.getString(1)).getTime() / 1000L);
					}
				}
				todayCursor.moveToPosition(-1);
				groupTimes.add(new DailyDrivingTime(uc.getString(1), duration));
			}
			recordDao.closeCursor(todayCursor);
			recordDao.closeCursor(uc);
			Collections.sort(groupTimes, new DayTimeComparator());
			int dayTime = 0;
			for (DriveRecord r : (ArrayList<DriveRecord>) hRecords) {
				dayTime = r.getDuration() + dayTime;
			}
			todayDuration = dayTime;
			historyChart.setDailyTimes(groupTimes, totalLayout, drivingInfoText, dayTime);

			uploadPendingRecords();
		}
	}

	/**
	 * Switches between today's chart and the history chart; when todayMode is true, the history
	 * chart is showing. Switching back redraws the total from todayDuration in seconds: 30 shows
	 * "<1" minute, 1500 shows 25 minutes, 3600 shows 1 hour with minutes hidden, and 3725 shows 1
	 * hour 2 minutes.
	 */
	private void toggleMode()
	{
		TextView todayDate;
		int durationDayMinute;
		if (this.todayMode) {
			this.todayMode = false;
			// 0 is View.VISIBLE and 8 is View.GONE in the calls below.
			this.todayRecordsView.setVisibility(0);
			this.historyChart.setVisibility(View.GONE);
			this.titleText.setText(getResources().getString(R.string.drive_title_today));
			durationDayMinute = this.todayDuration;
			todayDate = (TextView)totalLayout.findViewById(R.id.text_drive_date);
			todayDate.setText("今日驾驶:");
			this.drivingInfoText.setText(DurationFormatter.format(activity(), durationDayMinute));
			// Any time under one minute, but not zero, is shown as "<1" rather than 0 minutes.
			if ((durationDayMinute < 60) && (durationDayMinute > 0)) {
				int minutes = durationDayMinute / 60;
				totalLayout.findViewById(R.id.text_drive_duration_day_hour).setVisibility(View.GONE);
				totalLayout.findViewById(R.id.text_drive_duration_day_hour_hour).setVisibility(8);
				totalLayout.findViewById(R.id.text_drive_duration_day_minute).setVisibility(View.VISIBLE);
				totalLayout.findViewById(R.id.text_drive_duration_day_minute_minute).setVisibility(0);
				TextView drivingDurationDayMinute = (TextView)totalLayout.findViewById(R.id.text_drive_duration_day_minute);
				drivingDurationDayMinute.setText("<1");
			} else {
				int minutes = durationDayMinute / 60;
				if (minutes < 60) {
					totalLayout.findViewById(R.id.text_drive_duration_day_hour).setVisibility(View.GONE);
					totalLayout.findViewById(R.id.text_drive_duration_day_hour_hour).setVisibility(8);
					totalLayout.findViewById(R.id.text_drive_duration_day_minute).setVisibility(0);
					totalLayout.findViewById(R.id.text_drive_duration_day_minute_minute).setVisibility(0);
					TextView drivingDuration0DayMinute = (TextView)totalLayout.findViewById(R.id.text_drive_duration_day_minute);
					drivingDuration0DayMinute.setText(minutes + "");
				} else {
					totalLayout.findViewById(R.id.text_drive_duration_day_hour).setVisibility(0);
					totalLayout.findViewById(R.id.text_drive_duration_day_hour_hour).setVisibility(0);
					// Whole hours hide the minute fields, so 3600 shows only "1" hour.
					if (minutes % 60 == 0) {
						totalLayout.findViewById(R.id.text_drive_duration_day_minute).setVisibility(View.GONE);
						totalLayout.findViewById(R.id.text_drive_duration_day_minute_minute).setVisibility(8);
					} else {
						totalLayout.findViewById(R.id.text_drive_duration_day_minute).setVisibility(0);
						totalLayout.findViewById(R.id.text_drive_duration_day_minute_minute).setVisibility(0);
					}
					TextView drivingDuration0DayHour = (TextView)totalLayout.findViewById(R.id.text_drive_duration_day_hour);
					TextView drivingDuration0DayMinute = (TextView)totalLayout.findViewById(R.id.text_drive_duration_day_minute);
					drivingDuration0DayHour.setText(minutes / 60 + "");
					drivingDuration0DayMinute.setText(minutes % 60 + "");
				}
			}
		} else {
			this.todayMode = true;
			this.todayRecordsView.setVisibility(8);
			this.historyChart.setVisibility(View.VISIBLE);
			this.titleText.setText(getResources().getString(R.string.drive_title));
		}
	}

	/**
	 * Posts the sync message to the main-thread handler, so callers on any thread can ask for a
	 * sync; it is dropped if canRefresh is false when handled.
	 */
	public void scheduleSync()
	{
		this.handler.sendEmptyMessage(229571);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driving_records);
		this.baseInit();
		this.todayChart = ((TodayBarChartView)this.findViewById(R.id.chart_view));
		this.historyChart = ((OldDayBarChartView)this.findViewById(R.id.old_day_records_view));
		this.todayRecordsView = this.findViewById(R.id.today_records_view);
		this.todayDataLayout = this.findViewById(R.id.today_record_data_layout);
		this.totalLayout = this.findViewById(R.id.drive_total_layout);
		this.modeSwitchView = this.findViewById(R.id.record_mode_switch_view);
		this.modeSwitchView.setOnClickListener(this);
		this.titleText = ((TextView)this.findViewById(R.id.text_record_title));
		this.drivingInfoText = ((TextView)this.findViewById(R.id.driving_info));
		// The DAO must be set before onResume runs syncRecords.
		this.recordDao = DrivingRecordDao.getInstance(activity());
		findViewById(R.id.record_title_back).setOnClickListener(this);
		findViewById(R.id.record_title_share).setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.record_mode_switch_view:
			toggleMode();
			break;
		case R.id.record_title_back:
			finishOutRight();
			break;

		case R.id.record_title_share:
			showToast("此功能暂未开放，敬请期待！");
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishOutRight();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		instance = this;
		// Enables syncing again after onStop disabled it, then starts a sync straight away.
		this.canRefresh = true;
		syncRecords();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		instance = null;
		this.canRefresh = false;
	}

}
