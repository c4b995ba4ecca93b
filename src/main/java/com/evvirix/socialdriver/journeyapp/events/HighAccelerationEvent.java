/*
 * Carries a float value for a high-acceleration event; toString returns a fixed message.
 */
package com.evvirix.socialdriver.journeyapp.events;

public class HighAccelerationEvent {
	
	public final float value;
	
	public HighAccelerationEvent(float value){
		this.value = value;
	}
	
	@Override
	public String toString(){
		return "High Acceleration detected!";
	}
}
