package com.calreza.IceCreamDrop.android;

/**
 * An accelerometer reading.
 */
public class Vec3 {
	/**
	 * Axes in m/s^2 as the accelerometer reports them; only x moves the cone.
	 */
	public float x;
	public float y;
	public float z;
}
