/*
 * Runs the game from the GL thread, going through the ViewManager singleton for each step. When a
 * surface is created it sets up alpha-blended 2D texturing and loads textures. On resize it fits a
 * point-based orthographic projection to the viewport. Each frame it advances the game by the
 * elapsed time, then clears and renders.
 */
package com.calreza.IceCreamDrop.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	
	long lastTime;
	
	public OpenGLRenderer(Context context){
		// Creates GameShared before onSurfaceCreated asks it to load textures.
		ViewManager.getInstance().init(context);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config){
		// 2D only: no depth test, textured quads blended by their alpha
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glClearColor(0.1f, 0.1f, 0.3f, 1);
		
		ViewManager.getInstance().gameShared.loadTextures(gl);
		
		// Restarts the clock, so the first frame on a new surface does not count the time spent
		// without one.
		lastTime = SystemClock.uptimeMillis();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height){
		ViewManager.getInstance().updateDimensions(width, height);
		GameShared gs = ViewManager.getInstance().gameShared;
		
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Spans screenMaxX by screenMaxY points from the bottom left, so a 640x1136 display
		// becomes 320 by 568 points.
		gl.glOrthof(0, gs.screenMaxX, 0, gs.screenMaxY, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	@Override
	public void onDrawFrame(GL10 gl){
		long now = SystemClock.uptimeMillis();
		// Converts milliseconds to seconds, so a 20 ms gap gives a dTime of 0.02.
		float dTime = (now - lastTime) / 1000f;
		lastTime = now;
		
		ViewManager.getInstance().update(dTime);
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		ViewManager.getInstance().render(gl);
	}
}
