package com.calreza.IceCreamDrop.android;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Hands input, frames and lifecycle calls on to the game view and GameShared. Touch and keys come
 * from the UI thread, frames from the GL thread, so both go through this object's lock.
 */
public class ViewManager {
	
	/**
	 * One instance for the process, shared by the activity and the renderer.
	 */
	private static final ViewManager instance = new ViewManager();
	
	public static ViewManager getInstance(){
		return instance;
	}
	
	public Input input = new Input();
	
	GameShared gameShared;
	IView view;
	
	public synchronized void init(Context context){
		// A new GameShared each time; any old view is told it is no longer active before it is
		// replaced.
		gameShared = new GameShared(context);
		gameShared.initFrameSettings();
		
		if(view != null){
			view.noLongerActive();
		}
		
		view = new GameView(gameShared);
		view.resetView();
		
		gameShared.startMusic();
	}
	
	/**
	 * Location in points, origin bottom-left.
	 */
	public synchronized boolean touchEvent(MotionEvent event){
		CachedTouchEvent touch = new CachedTouchEvent();
		touch.setAction(event.getAction());
		// Pixels to points with y flipped: on a 720-pixel width the factor is 2.25, and a tap at
		// pixel y 0 lands at screenMaxY.
		touch.location = CGPoint.make(event.getX() / gameShared.screenFactor,
				gameShared.screenMaxY - event.getY() / gameShared.screenFactor);
		
		return view.touchEvent(touch);
	}
	
	/**
	 * The screen is 320 points wide; its height in points follows the aspect ratio.
	 */
	public synchronized void updateDimensions(int width, int height){
		// For 480 x 800 pixels: factor 1.5, screenMaxY 533.3 points.
		gameShared.screenFactor = width / 320f;
		gameShared.screenMaxX = 320;
		gameShared.screenMaxY = height / gameShared.screenFactor;
		
		view.updateDimensions();
	}
	
	public synchronized void update(float dTime){
		// Only the latest reading reaches the view; a shake between frames survives as a flag.
		view.accelerometer(input.accel);
		
		if(input.takeShake()){
			view.shake();
		}
		
		// The view goes first, so GameShared.update sees the flags it set this frame.
		view.update(dTime);
		gameShared.update(dTime);
	}
	
	public synchronized void render(GL10 gl){
		// GameShared draws over the view.
		view.render(gl);
		gameShared.render(gl);
	}
	
	public synchronized void saveState(){
		gameShared.saveState();
	}
	
	public synchronized void pause(){
		gameShared.pause();
	}
	
	public synchronized void resume(){
		gameShared.resume();
	}
	
	public synchronized boolean getMenu(){
		return view.getMenu();
	}
	
	public synchronized boolean goBack(){
		return view.goBack();
	}
	
	public synchronized void returnFromBackground(){
		view.resetView();
	}
}
