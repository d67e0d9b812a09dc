/*
 * A mutable float point, built with make and printed as (x, y).
 */
package com.calreza.IceCreamDrop.android;

public class CGPoint {
	
	public float x;
	public float y;
	
	public static CGPoint make(float x, float y){
		CGPoint p = new CGPoint();
		p.x = x;
		p.y = y;
		return p;
	}
	
	@Override
	public String toString(){
		return "(" + x + ", " + y + ")";
	}
}
