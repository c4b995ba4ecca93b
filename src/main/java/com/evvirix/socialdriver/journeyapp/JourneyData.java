/*
 * Represents one journey record as strings: either a location sample with a UTC timestamp,
 * position, speed, bearing, satellite count, battery and acceleration, or a bare timestamp with a
 * journey label. fillTypeField and fillJourneyField keep the label in journey and the numeric code
 * in type in step by translating between Constants.JOURNEY_STRINGS and Constants.JOURNEY_TYPE.
 * fillJSONobject copies all twelve fields into a JSONObject, and writeToParcel flattens them into
 * a Parcel.
 */
package com.evvirix.socialdriver.journeyapp;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvirix.socialdriver.journeyapp.events.HeadingEvent;
import com.evvirix.socialdriver.journeyapp.loggers.Logging;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyData implements Parcelable {

    /**
     * Every field is a string. With no fix, the location constructor puts "0" in every location
     * field, but with a fix it uses "" for a missing accuracy, speed or heading, so the two cases
     * can be told apart.
     */
    public String timestamp;
    public String lat;
    public String lon;
    public String speed;
    public String accuracy;
    public String journey;
    public String heading;
    public String battery;
    public String accel;
    public String sats;
    public String type;
    public String provider;

    // Class constructor
    protected JourneyData(String timestamp, String journey) {
        // This path leaves every location field null. fillTypeField sets type only for a
        // recognised label, so an unknown label leaves type null.
        this.timestamp = timestamp;
        this.journey = journey;
        fillTypeField();
    }

    protected JourneyData(Location location, int batteryLevel, float acceleration) {

        Date date;
        TimeZone tz;
        SimpleDateFormat format;

        // A new formatter is built on each call and pinned to UTC, so the timestamp does not
        // depend on the device time zone.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tz = TimeZone.getTimeZone("UTC");
        format.setTimeZone(tz);
        // The timestamp is the time the record is built, not the fix time carried by the Location.
        date = Calendar.getInstance().getTime();
        timestamp = format.format(date);

        accel = String.valueOf(acceleration);
        battery = String.valueOf(batteryLevel);

        if (null == location) {
            lat = "0";
            lon = "0";
            accuracy = "0";
            speed = "0";
            heading = "0";
            sats = "0";
            provider ="";
        } else {
            lat = String.valueOf(location.getLatitude());
            lon = String.valueOf(location.getLongitude());
            if (location.hasAccuracy())
                accuracy = String.valueOf(location.getAccuracy());
            else
                accuracy = "";
            if (location.hasSpeed())
                speed = String.valueOf(location.getSpeed());
            else
                speed = "";
            if (location.hasBearing()) {
                heading = String.valueOf(location.getBearing());
                // Every record built from a fix that has a bearing also publishes a HeadingEvent
                // with the bearing rounded to a whole number, so 181.6 becomes 182.
                EventBus.getDefault().post(new HeadingEvent(Math.round(location.getBearing())));
            } else {
                heading = "";
            }
            Bundle extras = location.getExtras();
            // The satellite count comes from the fix extras under SATSUSED. Bundle.getInt returns
            // 0 for a missing key, and a null extras bundle also gives 0.
            sats = String.valueOf(extras != null ? extras.getInt("SATSUSED") : 0);

            // Any provider other than GPS is labelled NETWORK.
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
                provider = "GPS";
            else
                provider = "NETWORK";
        }
    }

    /**
     * A JSONException is logged and not rethrown, leaving jo with whatever fields were put before
     * it. The sats field is stored under the key sats_used.
     */
    public static void fillJSONobject(JSONObject jo, JourneyData jd) {
        try {
            jo.put("timestamp", jd.timestamp);
            jo.put("journey", jd.journey);
            jo.put("lat", jd.lat);
            jo.put("lon", jd.lon);
            jo.put("speed", jd.speed);
            jo.put("accuracy", jd.accuracy);
            jo.put("heading", jd.heading);
            jo.put("battery", jd.battery);
            jo.put("accel", jd.accel);
            jo.put("sats_used", jd.sats);
            jo.put("type", jd.type);
            jo.put("provider", jd.provider);

        } catch (JSONException e) {
            Logging.e("Journey Data save", "JSON error", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the parcel layout, so a reader must read the strings
        // back in exactly this order, which puts lat before timestamp, unlike the field
        // declarations.
        dest.writeString(this.lat);
        dest.writeString(this.lon);
        dest.writeString(this.timestamp);
        dest.writeString(this.speed);
        dest.writeString(this.accuracy);
        dest.writeString(this.journey);
        dest.writeString(this.battery);
        dest.writeString(this.heading);
        dest.writeString(this.accel);
        dest.writeString(this.sats);
        dest.writeString(this.type);
        dest.writeString(this.provider);
    }

    /**
     * Each check calls equals on the constant, so a null journey matches nothing and leaves type
     * unchanged. The labels are all distinct, so at most one branch applies.
     */
    public void fillTypeField() {
        if (Constants.JOURNEY_STRINGS.STOP.equals(journey))
            this.type = Constants.JOURNEY_TYPE.STOP;

        if (Constants.JOURNEY_STRINGS.START.equals(journey))
            this.type = Constants.JOURNEY_TYPE.START;

        if (Constants.JOURNEY_STRINGS.TIMED.equals(journey))
            this.type = Constants.JOURNEY_TYPE.TIMED;

        if (Constants.JOURNEY_STRINGS.HIGH_ACCEL.equals(journey))
            this.type = Constants.JOURNEY_TYPE.HIGH_ACCEL;

        if (Constants.JOURNEY_STRINGS.HIGH_BRAKING.equals(journey))
            this.type = Constants.JOURNEY_TYPE.HIGH_BRAKING;
    }

    public void fillJourneyField() {
        if (Constants.JOURNEY_TYPE.STOP.equals(type))
            this.journey = Constants.JOURNEY_STRINGS.STOP;

        if (Constants.JOURNEY_TYPE.START.equals(type))
            this.journey = Constants.JOURNEY_STRINGS.START;

        if (Constants.JOURNEY_TYPE.TIMED.equals(type))
            this.journey = Constants.JOURNEY_STRINGS.TIMED;

        if (Constants.JOURNEY_TYPE.HIGH_ACCEL.equals(type))
            this.journey = Constants.JOURNEY_STRINGS.HIGH_ACCEL;

        if (Constants.JOURNEY_TYPE.HIGH_BRAKING.equals(type))
            this.journey = Constants.JOURNEY_STRINGS.HIGH_BRAKING;
    }

    /**
     * Sets the numeric code and derives the label from it, so "51" gives journey "HighAccel". An
     * unknown code leaves journey as it was.
     */
    public void setJourneyType(String value)
    {
        type = value;
        fillJourneyField();
    }

}
