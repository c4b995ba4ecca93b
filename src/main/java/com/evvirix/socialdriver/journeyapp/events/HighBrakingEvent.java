/*
 * Carries a float value for a high-braking event; toString returns a fixed message.
 */
package com.evvirix.socialdriver.journeyapp.events;

public class HighBrakingEvent {
	
	public final float value;
	
	public HighBrakingEvent(float value){
		this.value = value;
	}
	
	@Override
	public String toString(){
		return "High Braking detected!";
	}
}
