package com.calreza.IceCreamDrop.android;

import android.hardware.SensorEvent;

/**
 * Keeps the latest accelerometer reading, and notes a shake when a reading jumps by more than
 * SHAKE_JUMP from the one before.
 */
public class Input {
	
	static final float SHAKE_JUMP = 20;
	
	Vec3 accel = new Vec3();
	boolean shaken = false;
	
	/**
	 * Shares a lock with takeShake, which the frame loop calls.
	 */
	public synchronized void onSensorChanged(SensorEvent event){
		float dx = event.values[0] - accel.x;
		float dy = event.values[1] - accel.y;
		float dz = event.values[2] - accel.z;
		
		// Measured from the previous reading, so a steady tilt never counts; a jump of 25 does.
		if(Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_JUMP){
			shaken = true;
		}
		
		accel.x = event.values[0];
		accel.y = event.values[1];
		accel.z = event.values[2];
	}
	
	/**
	 * Returns whether a shake was noted since the last call.
	 */
	synchronized boolean takeShake(){
		boolean b = shaken;
		shaken = false;
		return b;
	}
}
