/*
 * Mutable rectangle made of a CGPoint origin and a CGSize, with factories, in-place setters, an
 * inclusive point test, translation and exact comparison. Setters and offset write into the
 * existing origin and size objects rather than replacing them.
 */
package com.calreza.IceCreamDrop.android;

public class CGRect {
	
	public CGSize size;
	public CGPoint origin;
	
	static private final CGRect ZERO_RECT = new CGRect(0, 0, 0, 0);
	/**
	 * Returns the same shared instance on every call, while zero() builds a new one each time.
	 */
	static public CGRect getZero(){
		return ZERO_RECT;	
	}
	
	public static CGRect zero(){
		return new CGRect(0, 0, 0, 0);
	}
	
	public static CGRect make(float x, float y, float width, float height){
		return new CGRect(x, y, width, height);
	}
	
	public CGRect(){
		this(0, 0, 0, 0);
	}
	
	/**
	 * Starts as a zero rectangle, then takes the other rectangle's four values through set.
	 */
	public CGRect(CGRect other){
		this(0, 0, 0, 0);
		set(other);
	}
	
	private CGRect(float x, float y, float width, float height){
		size = CGSize.make(width, height);
		origin = CGPoint.make(x, y);
	}
	
	public void set(float x, float y, float width, float height){
		origin.x = x;
		origin.y = y;
		size.width = width;
		size.height = height;
	}
	
	/**
	 * Edges count as inside: with origin (0,0) and size 10x5, the point (10,5) is contained.
	 */
	public boolean containsPoint(CGPoint point){
		return (origin.x <= point.x && origin.x + size.width >= point.x &&
				origin.y <= point.y && origin.y + size.height >= point.y);
	}
	
	public void set(CGRect rect){
		set(rect.origin, rect.size);
	}
	
	public void set(CGPoint p, CGSize s){
		origin.x = p.x;
		origin.y = p.y;
		size.width = s.width;
		size.height = s.height;
	}
	
	/**
	 * Moves the rectangle in place and leaves its size unchanged.
	 */
	public void offset(CGPoint point){
		origin.x += point.x;
		origin.y += point.y;
	}
	
	@Override
	public String toString(){
		return origin.toString() + " " + size.toString();
	}
	
	/**
	 * Compares origin as well as size, using exact float equality.
	 */
	public static boolean equalToRect(CGRect r1, CGRect r2){
		return r1.size.width == r2.size.width &&
			r1.size.height == r2.size.height &&
			r1.origin.x == r2.origin.x &&
			r1.origin.y == r2.origin.y;
	}

}
