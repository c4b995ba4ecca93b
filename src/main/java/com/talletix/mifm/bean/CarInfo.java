/*
 * Holds one vehicle's identifier strings and an int selected value, and implements Parcelable so
 * instances can be passed between Android components. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, five strings then one int, because a Parcel
 * carries no field names. CREATOR is the static entry point Android uses to rebuild single
 * instances and arrays.
 */
package com.talletix.mifm.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CarInfo implements Parcelable {

    private String user_carid;
    private String frame_num;
    private String car_plates;
    private String engine_num;
    private String car_type;
    private int selected;

    public String getUser_carid() {
        return user_carid;
    }

    public void setUser_carid(String user_carid) {
        this.user_carid = user_carid;
    }

    public String getFrame_num() {
        return frame_num;
    }

    public void setFrame_num(String frame_num) {
        this.frame_num = frame_num;
    }

    public String getCar_plates() {
        return car_plates;
    }

    public void setCar_plates(String car_plates) {
        this.car_plates = car_plates;
    }

    public String getEngine_num() {
        return engine_num;
    }

    public void setEngine_num(String engine_num) {
        this.engine_num = engine_num;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as well and come back as null from readString.
        dest.writeString(this.user_carid);
        dest.writeString(this.frame_num);
        dest.writeString(this.car_plates);
        dest.writeString(this.engine_num);
        dest.writeString(this.car_type);
        dest.writeInt(this.selected);
    }

    public CarInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so any new field must go in at
     * the same position in both methods.
     */
    protected CarInfo(Parcel in) {
        this.user_carid = in.readString();
        this.frame_num = in.readString();
        this.car_plates = in.readString();
        this.engine_num = in.readString();
        this.car_type = in.readString();
        this.selected = in.readInt();
    }

    public static final Parcelable.Creator<CarInfo> CREATOR = new Parcelable.Creator<CarInfo>() {
        @Override
        public CarInfo createFromParcel(Parcel source) {
            return new CarInfo(source);
        }

        @Override
        public CarInfo[] newArray(int size) {
            // Returns an array of nulls, one slot for each element to be read.
            return new CarInfo[size];
        }
    };
}
