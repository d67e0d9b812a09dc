/*
 * Screen contract: per-frame update and render, accelerometer, shake and touch input, reset and
 * deactivation hooks, and back and menu handling.
 */
package com.calreza.IceCreamDrop.android;

import javax.microedition.khronos.opengles.GL10;

public interface IView {

	void updateDimensions();
	
	void render(GL10 gl);
	
	void accelerometer(Vec3 in);

	void shake();
	
	void update(float dTime);
	
	boolean touchEvent(CachedTouchEvent touch);
	
	void resetView();

	void noLongerActive();
	
	boolean goBack();
	
	boolean getMenu();
}
