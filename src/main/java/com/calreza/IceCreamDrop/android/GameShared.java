/*
 * Central game state shared with the GL code. It loads sound effects and looping music, keeps the
 * sound and music switches and the record in shared preferences, picks texture sizes from the
 * display width, and reads a font configuration from assets. Each frame, update(dTime) advances a
 * clock and then reads the frameSettings array. Nonzero entries in its first SOUND_COUNT slots
 * trigger sounds, and the slots after them carry the keep-screen-on request, the record, a
 * one-shot command and a coin bonus. playSound limits how often a sound repeats by comparing that
 * clock with a timestamp kept for each sound.
 */
package com.calreza.IceCreamDrop.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calreza.IceCreamDrop.android.free.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

public class GameShared {
	
	public static final int SOUND_BASIC = 0;
	public static final int SOUND_COIN = 1;
	public static final int SOUND_CHEER = 2;
	public static final int SOUND_SHINY = 3;
	
	public static final int SOUND_BACK1 = 4;
	public static final int SOUND_BACK2 = 5;
	public static final int SOUND_BACK3 = 6;
	public static final int SOUND_UP1 = 7;
	public static final int SOUND_UP2 = 8;
	public static final int SOUND_UP3 = 9;
	public static final int SOUND_BUY = 10;
	public static final int SOUND_KNIGHT = 11;
	public static final int SOUND_FREEZE = 12;
	public static final int SOUND_BOMB = 13;
	public static final int SOUND_MAGNET = 14;
	
	public static final int SOUND_COUNT = 15;
	
	/**
	 * Seconds added up by update; playSound compares it with soundTimers to limit repeats.
	 */
	double timer;
	
	public final static int FRAME_IDLE = 0;
	public final static int FRAME_RECORD = 1;
	public final static int FRAME_COMMAND = 2;
	public final static int FRAME_COMMANDDATA = 3;
	public final static int FRAME_COINBONUS = 4;
	public final static int FRAME_SETTINGS = 5;
	
	/**
	 * Slots 0 to SOUND_COUNT-1 are sound triggers and SOUND_COUNT plus FRAME_IDLE through
	 * FRAME_COINBONUS are the frame values, so with 15 sounds the array has 20 slots and the frame
	 * values sit at indices 15 to 19.
	 */
	public int frameSettings[] = new int[SOUND_COUNT + FRAME_SETTINGS];
	
	public Texture2D mainTexture = null;
	public Texture2D objectivesTexture = null;
	public Texture2D storeTexture = null;
	
	public float screenFactor = 1;	
	
	public float screenMaxX = 480;
	public float screenMaxY = 320;
	public float screenLeft = 0;
	public float screenBottom = 0;
	
	public GL10 openGL;
	
	/**
	 * Up to 30 streams at once on the music stream, the same stream the activity hands to the
	 * volume keys.
	 */
	SoundPool soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
	
	public Context context;
	
	/**
	 * Sample ids returned by SoundPool.load, indexed by the SOUND_ constants.
	 */
	public int soundRefs[] = new int[SOUND_COUNT];
	/**
	 * Stream id of the last play of each sound; 0 means none, and loopSound and stopSound use that
	 * as their guard.
	 */
	public int stopRefs[] = new int[SOUND_COUNT];
	
	double soundTimers[] = new double[SOUND_COUNT];
	/**
	 * Minimum seconds between two plays of the same sound; 0 means a sound may play on every
	 * update.
	 */
	double minRepeatTimes[] = new double[SOUND_COUNT];
	
	float volumeLevel = 1.0f;
	
	public float[] gameFontConfig;
	
	public int record;
	
	boolean isIdleTimerDisabled = false;
	float idleTimerTimer = 0;
	
	int coinsToAdd = 0;
	
	public GameShared(Context iceCreamDrop){
		context = iceCreamDrop;
		
		// Keys are the strings "0", "1" and "2" for sound, music and record, and saveState writes
		// the same keys.
		SharedPreferences prefs = iceCreamDrop.getSharedPreferences("com.calreza.IceCreamDrop.settings", Context.MODE_PRIVATE);
		
		soundOn = prefs.getBoolean(String.format("%d", 0), true);
		musicOn = prefs.getBoolean(String.format("%d", 1), true);
		record = prefs.getInt(String.format("%d", 2), 0);
		
		musicStarted = false;
		musicLoaded = false;
		musicShouldPlay = false;
		cantStartMusic = false;
		
		// Samples are loaded only when sound is on; setSoundOn loads them later if sound is
		// switched on.
		if(soundOn){		
			loadSounds(iceCreamDrop);
		}
		
		for(int i = 0; i < SOUND_COUNT; i++){
			soundTimers[i] = 0;
			minRepeatTimes[i] = 0;
		}
		
		// Example: SOUND_BASIC played at timer 1.00 is skipped at 1.10 and plays again from about
		// 1.22. Because timer and soundTimers both start at 0, it also cannot play during the
		// first 0.22 seconds.
		minRepeatTimes[SOUND_BASIC] = 0.22f;
		minRepeatTimes[SOUND_COIN] = 0.05f;
		minRepeatTimes[SOUND_BOMB] = 0.5f;
		minRepeatTimes[SOUND_BACK1] = 0.1f;
		
		gameFontConfig = loadFontConfig("gamefontconfig.txt");
	}
	
	/**
	 * Reads the whole asset, joins its lines with spaces, then parses up to 72 space-separated
	 * floats; extra tokens are ignored and unfilled slots stay 0. It returns null if the asset
	 * cannot be read, and on a parse error it returns the array filled up to that token.
	 */
	private float[] loadFontConfig(String name){
		float[] config = null;
		
		try {
			InputStreamReader rdr = new InputStreamReader(context.getAssets().open(name));
			StringBuffer buf = new StringBuffer();
			BufferedReader reader;
			reader = new BufferedReader(rdr);
			
			String str = reader.readLine();

			while (str != null) 
			{
				// The space keeps the last number of one line apart from the first number of the
				// next.
				buf.append(str + " ");
				str = reader.readLine();
			}
			
			str = buf.toString();
			
			reader.close();
			rdr.close();
			
			///now parse str
			
			TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
			splitter.setString(str);
			
			int i = 0;
			
			config = new float[72];
			
			for(String s : splitter){
				if(i < 72){
					config[i] = Float.parseFloat(s);
					i++;
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			return config;
		}
		
		return config;
	}
	
	/**
	 * Only later plays use the new volume; streams already playing keep the volume they started
	 * with.
	 */
	void setSoundVolume(float vol){
		soundVolume = vol;
	}
	
	void setMusicVolume(float vol){
		musicVolume = vol;
		
		// Before loadMusic runs there is no player, and loadMusic applies musicVolume itself.
		if(musicLoaded){
			audioPlayer.setVolume(musicVolume, musicVolume);
		}
	}
	
	boolean musicOn(){
		return musicOn;		
	}
	
	boolean soundOn(){
		return soundOn;
	}
	
	void setSoundOn(boolean x){
		// Loads the samples the first time sound is switched on after being off at startup, or
		// after an earlier load failed.
		if(x && !soundOn && !soundLoaded){
			loadSounds(context);
		}
		
		soundOn = x;
	}
	
	boolean musicStarted;
	boolean musicLoaded;
	boolean musicShouldPlay;
	boolean cantStartMusic;
	
	/**
	 * musicShouldPlay is set even while music is off, so a later setMusicOn(true) can start it.
	 */
	void startMusic(){
		if(musicOn()){
			
			if(!musicLoaded)
				loadMusic();
			
			if(audioPlayer != null){
				audioPlayer.start();
				musicStarted = true;
			}
		}
		
		musicShouldPlay = true;
	}
	
	void stopMusic(){
		// Only pauses, so the loaded player can be continued by startMusic.
		if(musicStarted && musicOn()){
			audioPlayer.pause();			
			musicStarted = false;
		}
		
		musicShouldPlay = false;
	}
	
	void setMusicOn(boolean val){
		if(musicOn() != val) {
			if (musicOn && (!val) && musicLoaded) {
				// stopMusic clears musicShouldPlay, so the value is saved first and restored
				// afterwards, letting music resume when it is switched back on.
				boolean b = musicShouldPlay;
				stopMusic();
				musicShouldPlay = b;
			}
			
			musicOn = val;
			
			if(musicShouldPlay){
				startMusic();
			}
		}
	}
	
	MediaPlayer audioPlayer;
	float musicVolume = 0.6f;
	
	/**
	 * Releases any previous player before creating a new one that plays audio/music.ogg.
	 */
	void loadMusic(){
			
		// Stopping and releasing the old player frees its native resources before a new one
		// replaces it.
		if(audioPlayer != null) {
			audioPlayer.stop();
	
			audioPlayer.release();
			audioPlayer = null;
			musicLoaded = false;
			musicStarted = false;
		}
			
		audioPlayer = new MediaPlayer();		
			
		if(audioPlayer != null){
			try {
				AssetFileDescriptor afd = context.getAssets().openFd("audio/music.ogg");
				audioPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				audioPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioPlayer.setLooping(true);
			// With the default values this is 1.0 x 0.6 = 0.6 on each channel.
			audioPlayer.setVolume(volumeLevel * musicVolume, volumeLevel * musicVolume);
			musicLoaded = true;
		}
			
	}
	
	boolean soundLoaded;
	
	float soundVolume = 0.9f;
	boolean soundOn;
	boolean musicOn;
	
	/**
	 * All samples load inside one try block, so if any asset fails the rest are skipped and
	 * soundLoaded stays false.
	 */
	private void loadSounds(Context c){
		AssetFileDescriptor afd;
		
		try {
			afd = c.getAssets().openFd("audio/basicmatch.ogg");
			soundRefs[SOUND_BASIC] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/coin.ogg");
			soundRefs[SOUND_COIN] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/cheer.ogg");
			soundRefs[SOUND_CHEER] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/shiny.ogg");
			soundRefs[SOUND_SHINY] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/back1.ogg");
			soundRefs[SOUND_BACK1] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/back2.ogg");
			soundRefs[SOUND_BACK2] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/back3.ogg");
			soundRefs[SOUND_BACK3] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/up1.ogg");
			soundRefs[SOUND_UP1] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/up2.ogg");
			soundRefs[SOUND_UP2] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/up3.ogg");
			soundRefs[SOUND_UP3] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/buy.ogg");
			soundRefs[SOUND_BUY] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/knight.ogg");
			soundRefs[SOUND_KNIGHT] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/freeze.ogg");
			soundRefs[SOUND_FREEZE] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/bomb.ogg");
			soundRefs[SOUND_BOMB] = soundPool.load(afd, 1);
			afd.close();
			
			afd = c.getAssets().openFd("audio/magnet.ogg");
			soundRefs[SOUND_MAGNET] = soundPool.load(afd, 1);
			afd.close();
		
			soundLoaded = true;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Turning it on sets the keep-screen-on window flag straight away on the UI thread, where
	 * window changes must run. Turning it off only starts a 5 second countdown, and update clears
	 * the flag when the countdown ends.
	 */
	public void idleTimerDisabled(boolean b){
		if(b){
			((Activity)context).runOnUiThread(new Runnable() {
	            public void run() {
	                ((Activity) context).getWindow().addFlags(
	                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	                Log.d("DT", "IdleTimerOff");
	            }
	        });
		}
		else {
			idleTimerTimer = 5.0f;
		}
		isIdleTimerDisabled = b;
	}
	
	/**
	 * commit writes synchronously, so the values are stored by the time this returns.
	 */
	public void saveState(){
		
		SharedPreferences prefs = context.getSharedPreferences("com.calreza.IceCreamDrop.settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEditor = prefs.edit();
		
		mPrefsEditor.putBoolean(String.format("%d", 0), soundOn);
		mPrefsEditor.putBoolean(String.format("%d", 1), musicOn);
		mPrefsEditor.putInt(String.format("%d", 2), record);
		
		mPrefsEditor.commit();
	}	
	
	public void pause(){
		if(audioPlayer != null){
			audioPlayer.pause();
		}
	}
	
	public void resume(){
		// Restarts only music that was playing, so a track that was never started stays silent.
		if(audioPlayer != null && musicStarted){
			audioPlayer.start();
		}
	}
	
	public void loopSound(int soundRef){
		// A nonzero stream id means the loop is already running, so repeated calls do not stack
		// loops; -1 as the loop count repeats the sound until stopSound.
		if(stopRefs[soundRef] == 0){
				try {
					if(soundOn()){						
						stopRefs[soundRef] = soundPool.play(soundRefs[soundRef], soundVolume, soundVolume, 1, -1, 1f);
					}
				} 
				catch(Exception e){
					e.printStackTrace();
				}
		}
	}
	
	public void stopSound(int soundRef){
		// Resetting to 0 lets loopSound start the loop again later.
		if(stopRefs[soundRef] != 0){
			try {
				soundPool.stop(stopRefs[soundRef]);
				stopRefs[soundRef] = 0;
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void playSound(int soundRef){
		
		if(soundOn()){
			// Skips the play if the same sound played less than its minimum repeat time ago,
			// measured on the update clock.
			if(timer - soundTimers[soundRef] >= minRepeatTimes[soundRef]){
				// The stored stream id lets stopSound cut this play short.
				stopRefs[soundRef] = soundPool.play(soundRefs[soundRef], soundVolume, soundVolume, 1, 0, 1f);
				soundTimers[soundRef] = timer;
			}
		}
	}
	
	public void loadTextures(GL10 gl){
		
		openGL = gl;
		
		Texture2D temp_mainTexture = null;
		Texture2D temp_objectivesTexture = null;
		
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		int screenx = display.getWidth();
		
		boolean didResume = false;
		
		// Width picks the texture set: above 480 the 2x set, 321 to 480 a 480 variant drawn at
		// 0.75 texture scale, and 320 or less the small set. A 480-pixel display takes the middle
		// branch because the test is strictly greater.
		if(screenx > 320){
			if(screenx > 480){
				
				//higher res screens
				temp_mainTexture = new Texture2D(R.drawable.main_texture2x, gl, context, false, false);
				temp_objectivesTexture = new Texture2D(R.drawable.objectives_texture_512, gl, context, false, false);
			}
			else {
				temp_mainTexture = new Texture2D(R.drawable.main_texture2x_480, gl, context, false, true);
				temp_mainTexture.textureMatrixScale = .75f;
				temp_objectivesTexture = new Texture2D(R.drawable.objectives_texture_512, gl, context, false, false);	
			}
		}
		else {
			temp_mainTexture = new Texture2D(R.drawable.main_texture2x_small,
					gl, context, false, false);
			
			temp_objectivesTexture = new Texture2D(R.drawable.objectives_texture_512_small,
					gl, context, false, false);
		}
		
		// On a later call the existing objects are kept, so references held elsewhere stay valid.
		// Only the new GL name moves into them, and the temporary wrapper's name is set to -1.
		if (mainTexture != null) {
			mainTexture.name = temp_mainTexture.name;
			temp_mainTexture.name = -1;
			didResume = true;
		} else {
			mainTexture = temp_mainTexture;
		}
		
		if(objectivesTexture != null){
			objectivesTexture.name = temp_objectivesTexture.name;
			temp_objectivesTexture.name = -1;
		}
		else {
			objectivesTexture = temp_objectivesTexture;
		}
		
		// Cleared on every load so that loadStoreTexture creates it again with the current GL.
		storeTexture = null;
		
		// Only reloading an existing main texture counts as returning from background.
		if(didResume){
			ViewManager.getInstance().returnFromBackground();
		}
		
	}	
	
	public void loadStoreTexture(GL10 gl){
		// Created on first use, and again only after loadTextures has cleared it.
		if(storeTexture == null){
			Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int screenx = display.getWidth(); 
			
			if(screenx > 320){
				storeTexture = new Texture2D(R.drawable.store_texture, gl, context, false, false);
			}
			else {
				storeTexture = new Texture2D(R.drawable.store_texture_small, gl, context, false, false);
			}
		}
	}
	
	/**
	 * Puts the record, a cleared command and the pending coin bonus into the frame slots; update
	 * later subtracts whatever is still in the bonus slot from coinsToAdd.
	 */
	public void initFrameSettings(){
		frameSettings[SOUND_COUNT + FRAME_RECORD] = record;
		frameSettings[SOUND_COUNT + FRAME_COMMAND] = 0; ///reset settings
		frameSettings[SOUND_COUNT + FRAME_COINBONUS] = this.coinsToAdd;
	}
	
	public void update(float dTime){
		
		timer += dTime;
		
		for(int i = 0; i < SOUND_COUNT; i++){
			// Any nonzero value triggers the sound, and playSound still applies its repeat limit.
			if(frameSettings[i] != 0) {
				playSound(i);
			}
		}
		
		// idleTimerDisabled is called only when the requested state changes, so the flag work is
		// not repeated every frame.
		boolean newIdleTimer = frameSettings[SOUND_COUNT] != 0;
		
		if(newIdleTimer != isIdleTimerDisabled){
			idleTimerDisabled(newIdleTimer);
		}
		
		// Counts down the 5 seconds set when the request was dropped; at 60 frames per second
		// about 300 updates pass before the flag is cleared. A new request in the meantime stops
		// the countdown, because isIdleTimerDisabled becomes true.
		if(isIdleTimerDisabled == false && idleTimerTimer > 0){
			
			idleTimerTimer -= dTime;
			
			if(idleTimerTimer <= 0){
				((Activity)context).runOnUiThread(new Runnable() {
		            public void run() {
		                ((Activity) context).getWindow().clearFlags(
		                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		                Log.d("DT", "IdleTimerOn");
		            }
		        });
			}
		}
		
		// The record is read back every frame, so a value written to that slot is stored by the
		// next saveState.
		record = frameSettings[SOUND_COUNT + FRAME_RECORD];
		
		if(frameSettings[SOUND_COUNT + FRAME_COMMAND] != 0) {
			
			// Command 1 and command 7 open web pages, 5 asks the activity for an ad about half the
			// time, and 6 asks it for a video ad; any other value does nothing.
			switch (frameSettings[SOUND_COUNT + FRAME_COMMAND]) {
				
				case 1: { // open the publisher's store page
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("http://market.android.com/search?q=pub:Sample+Studio"));
					context.startActivity(intent);
					break;
				}
				
				case 5: { // request an ad half of the time
					if(Math.random() >= .5){
						((IceCreamDrop)context).requestAd();
					}
					break;
				}

				case 6: { // video ad
					((IceCreamDrop) context).adColonyVideo();
					
					break;
				}
					
				case 7: { // open the publisher's social page
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("http://m.facebook.com/samplestudio?v=feed"));
					context.startActivity(intent);
					break;
				}					
					
				default: {
					break;
				}
					
			}
			
			// Cleared after handling so that each command runs only once.
			frameSettings[SOUND_COUNT + FRAME_COMMAND] = 0;		
			
		}
		
		// Subtracts the bonus found in the slot; with coinsToAdd at 50 and a slot value of 50,
		// this leaves 0.
		coinsToAdd -= frameSettings[SOUND_COUNT + FRAME_COINBONUS];
	}
	
	public void render(GL10 gl) {
	}
}
