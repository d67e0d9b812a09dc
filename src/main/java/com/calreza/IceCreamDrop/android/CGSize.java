/*
 * A mutable float width and height, built with make and printed as [width x height].
 */
package com.calreza.IceCreamDrop.android;

public class CGSize {
	
	public float width;
	public float height;
	
	public static CGSize make(float width, float height){
		CGSize s = new CGSize();
		s.width = width;
		s.height = height;
		return s;
	}
	
	@Override
	public String toString(){
		return "[" + width + " x " + height + "]";
	}
}
