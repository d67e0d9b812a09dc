/*
 * Activity that hosts a GLSurfaceView, whose renderer draws the game. It locks the screen to
 * portrait and fullscreen, passes accelerometer readings and touches to the ViewManager singleton,
 * and maps the back and menu keys to it. isRunning guards the pause and resume paths, so the
 * sensor listener and the GL view change state once per transition. Game state is saved through
 * ViewManager whenever the activity pauses or stops.
 */
package com.calreza.IceCreamDrop.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.calreza.IceCreamDrop.android.free.R;

public class IceCreamDrop extends Activity implements SensorEventListener {
	GLSurfaceView view = null;
	long lastTouchTime = 0;
	
	/**
	 * Cleared by onPause or onStop and set again by onResume. It starts true, so the first
	 * onResume after onCreate does not register the sensor a second time.
	 */
	boolean isRunning = true;

	/**
	 * Set to this in onCreate; tiltOn registers and unregisters the listener with it.
	 */
	IceCreamDrop baseContext;
	
	private Handler mHandler = new Handler();
	
	boolean firstAd = true; 

	boolean suppressAds = false;
	
	/**
	 * Whether this activity is currently registered for accelerometer events.
	 */
	boolean tilting = false;
	
	boolean showingInterstitial = false;
	boolean clickedInterstitial = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.registerListener(this, sm
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);

		tilting = true;
		
		setContentView(R.layout.main);

		view = findViewById(R.id.glSurface);
				
		// no depth buffer
		view.setEGLConfigChooser(false);
		
		view.setRenderer(new OpenGLRenderer(view.getContext()));
		
		baseContext = this;

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastTouchTime = SystemClock.uptimeMillis();
		
		// While an interstitial is showing, touches go to the default handler instead of the game.
		if(showingInterstitial == false)
			return ViewManager.getInstance().touchEvent(event);
		else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {

		// Runs only after a pause or stop has unregistered the sensor and paused the view.
		if (isRunning == false) {
			isRunning = true;
			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.registerListener(this,
					sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
			tilting = true;

			if (view != null) {
				view.onResume();
			}
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// onPause and onStop both check isRunning, so when both run the sensor and view are paused
		// only once, while saveState runs in each of them.
		if (isRunning == true) {
			isRunning = false;
			
			tiltOn(false);

			if (view != null) {
				view.onPause();
			}
		}

		ViewManager.getInstance().saveState();

		super.onPause();
	}

	@Override
	protected void onStop() {

		if (isRunning == true) {
			isRunning = false;

			tiltOn(false);

			if (view != null) {
				view.onPause();
			}
		}

		ViewManager.getInstance().saveState();

		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if(hasFocus){
			ViewManager.getInstance().resume();
		}
		else {
			ViewManager.getInstance().pause();
		}
		
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Passes every accelerometer event to the game's input object.
		ViewManager.getInstance().input.onSensorChanged(event);
	}
	
	@Override
	public void onBackPressed() {
		  super.onBackPressed();
		}
	
	@Override
	public boolean onKeyDown( int keycode, KeyEvent e ) 
	{
	    // Menu and back are consumed by returning true even when they are ignored; other keys get
	    // the default handling.
	    boolean result = true;
	    
	    switch( keycode ) 
	    {
	        case KeyEvent.KEYCODE_MENU: 
	        {
	        	long currentTime = SystemClock.uptimeMillis();
	    		
                // A menu press within 500 ms of the last touch is ignored; otherwise getMenu is
                // called, and its result has no effect here.
                if(currentTime - this.lastTouchTime > 500){
                	if(ViewManager.getInstance().getMenu()){
                		
                	}
                	else {
                		
                	}
                }
	        	
	        	break;
	        }
	        case KeyEvent.KEYCODE_BACK: 
	        	
	        	long currentTime = SystemClock.uptimeMillis();
	    		
                if(currentTime - this.lastTouchTime > 500){
                	// When the view has no back step of its own, state is saved before the exit
                	// question is asked.
                	if(ViewManager.getInstance().goBack() == false){
                		ViewManager.getInstance().saveState();
                		exitApp();
                	}
                }
                
	            break;
	            
	            
	        default: 
	           	result = super.onKeyDown( keycode, e ); 
	           	
	            break; 
	    }
	    
	    return result;
	}
	
	
	private void exitApp()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
            	// Ends the whole process at once, so the save made just before the dialog is what
            	// keeps the state.
            	android.os.Process.killProcess(android.os.Process.myPid());   	
            }
        });

        alertDialog.setNegativeButton("No", null);
        alertDialog.setMessage("Do you want to exit?");
        alertDialog.setTitle("Ice Cream Drop");
        alertDialog.show();
		
	}
	
	/**
	 * Checks tilting so the listener is registered or unregistered only when the state really
	 * changes.
	 */
	private void tiltOn(boolean val){
		if (val && !tilting) {
			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.registerListener(baseContext,
					sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
			tilting = true;
		} else if (!val && tilting) {
			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.unregisterListener(baseContext);
			tilting = false;
		}
	}

	public void turdPolished(){}

	public void requestAd() {
	}

	public void adColonyVideo(){
		
	}

}
