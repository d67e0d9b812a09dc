/*
 * Holds one touch's action code, location and a distance value.
 */
package com.calreza.IceCreamDrop.android;

public class CachedTouchEvent {
		int getAction() {
			return action;
		}
	
		void setAction(int action) {
			this.action = action;
		}
	
		int action;
		public float distance;
		CGPoint location;		
	}
