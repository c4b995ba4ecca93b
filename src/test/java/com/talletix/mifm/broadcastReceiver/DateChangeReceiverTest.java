/*
 * Checks the evening reminder of tomorrow's driving restriction. Setup makes China the default
 * locale, picks a time zone in which it is now 21:00, selects Beijing and resets the static state
 * that TrafficHelper and MIFMNotification keep between tests. Each ACTION_TIME_TICK broadcast runs
 * the receiver. The first tick stores tomorrow's restriction, and the second, once a restricted
 * default car is saved, posts one notification whose tap opens TrafficControlsActivity.
 */
package com.talletix.mifm.broadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.talletix.mifm.R;
import com.talletix.mifm.SignedInTest;
import com.talletix.mifm.bean.CarInfo;
import com.talletix.mifm.database.MIFMDatabase;
import com.talletix.mifm.lib.base.notification.MIFMNotification;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.TimeUtil;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.more.carCenter.datebase.CarDao;
import com.talletix.mifm.traffic.TrafficControlsActivity;
import com.talletix.mifm.traffic.TrafficHelper;
import com.talletix.mifm.util.InfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateChangeReceiverTest extends SignedInTest {
    /**
     * Saved so that restore can put the JVM-wide defaults back for later tests.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    /** A user in China with a car from Beijing, in the evening (the reminder is for tomorrow) */
    @Before
    public void chinaInTheEvening() {
        Locale.setDefault(Locale.CHINA);
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Chooses the offset that makes the local hour 21, kept from -12 to +11 by floorMod. At 10
        // UTC, (21 - 10 + 12) mod 24 - 12 = 11 gives "GMT+11:00", and at 22 UTC the result is -1,
        // which gives "GMT-01:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.floorMod(21 - utcHour + 12, 24) - 12)));
        AreaUtils.setSelectId(1);
        LibInfoUtil.setCity("北京");
        // isFirst is static and outlives earlier tests, so its entries are removed before the
        // first tick.
        ReflectionHelpers.<Map<?, ?>>getStaticField(TrafficHelper.class, "isFirst").clear();
        // MIFMNotification's static notification field is reset for the same reason.
        ReflectionHelpers.setStaticField(MIFMNotification.class, "notification", null);
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
        // the tap's receiver is app-wide: the next test's application has none
        MIFMNotification.getInstance().unregisterReceiver();
    }

    private static void tick() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    }

    @Test
    public void remindsOfTomorrowsRestrictionOfTheDefaultCarAndTheTapOpensTheRestrictions() throws Exception {
        bindMainService();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // the first tick fetches the city's restrictions
        tick();
        // Polls until tomorrow's restriction for 110000 is stored, because the number read next
        // comes from that entry.
        await(() -> MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine("110000", TimeUtil.getTomorrowTime()) != null);
        String number = MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine("110000", TimeUtil.getTomorrowTime()).getNumber();

        CarInfo car = new CarInfo();
        car.setUser_carid("1");
        car.setCar_type("2");
        // The plate's last character is the first character of tomorrow's restricted number, so
        // the car falls under the restriction.
        car.setCar_plates("京A1234" + number.charAt(0));
        // Selected 1 makes this the default car.
        car.setSelected(1);
        // insertDate gets a mutable copy, because List.of alone is immutable.
        new CarDao().insertDate(new ArrayList<>(List.of(car)));
        tick();
        await(() -> shadowOf(notifications).size() == 1);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("北京" + RuntimeEnvironment.getApplication().getString(R.string.torrowtraffic),
                reminder.extras.getString(Notification.EXTRA_TITLE));
        // The day the reminder went out is stored as today's date from TimeUtil.getNowTime.
        assertEquals(TimeUtil.getNowTime(), InfoUtil.getnotification());
        reminder.contentIntent.send();
        // Idling the main looper lets the pending intent's start run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TrafficControlsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
