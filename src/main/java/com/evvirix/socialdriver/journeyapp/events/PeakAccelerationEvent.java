/*
 * Builds an event from one acceleration sample by copying its x, y and z into a new accelData. It
 * then stores the length of that vector and the same length divided by accelCalibration.gVal.
 */
package com.evvirix.socialdriver.journeyapp.events;

import com.evvirix.socialdriver.journeyapp.accel.accelCalibration;
import com.evvirix.socialdriver.journeyapp.accel.accelData;

public class PeakAccelerationEvent {
	
	public final float value;
	public final float valueG;
	public final accelData data;
	
	public PeakAccelerationEvent(accelData data){
		this.data = new accelData(data.x,data.y,data.z);
		
		// Euclidean length of the copied vector; for x=3, y=4, z=0 this gives 5.
		value = (float) Math.sqrt(this.data.x*this.data.x + this.data.y*this.data.y + this.data.z*this.data.z);
		valueG = value / accelCalibration.gVal;
	}
	
	@Override
	public String toString(){
		return "";
	}
}
