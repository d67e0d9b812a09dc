/*
 * Stand-in for the device that hosts the game, run by Robolectric: starts IceCreamDrop, gives its
 * renderer a surface and 50 frames a second, and feeds it the steps of -Dinput, separated by
 * commas: tap X Y (pixels from the top left), tilt X (m/s^2, below 0 tilts right), shake, menu,
 * back, wait SECONDS. After each step it prints the game's state.
 * mvn -q test -Dtest=Play -Dinput="tap 160 200, tilt -3, wait 1"
 */
package com.calreza.IceCreamDrop.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.calreza.IceCreamDrop.android.free.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Play {
	public ActivityController<IceCreamDrop> controller;
	public IceCreamDrop activity;
	public GLSurfaceView.Renderer renderer;
	public final FakeGL fakeGL = new FakeGL();
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	float tilt = 0;

	@Test
	public void play() {
		start();
		print("start");
		String input = System.getProperty("input", "");
		for (String step : input.split(",")) {
			if (!step.isBlank()) {
				step(step.trim());
				print(step.trim());
			}
		}
	}

	/** Starts the game as the launcher does, on a device with an accelerometer, and shows it. */
	public Play start() {
		// Robolectric decodes no media: every source plays as a minute of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		shadowOf(sensorManager()).addSensor(accelerometer);
		// A device is up a while before the game starts: keys are ignored within 500 ms of uptime 0.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		controller = Robolectric.buildActivity(IceCreamDrop.class).setup();
		activity = controller.get();
		renderer = ReflectionHelpers.getField(activity.findViewById(R.id.glSurface), "mRenderer");
		// Robolectric's SoundPool loads nothing and gives every sound id 0; each gets its own here.
		for (int i = 0; i < GameShared.SOUND_COUNT; i++) {
			shared().soundRefs[i] = i + 1;
		}
		surface();
		return this;
	}

	/** A new GL surface the size of the display, as after a start or a return from the background. */
	public void surface() {
		Display display = activity.getSystemService(WindowManager.class).getDefaultDisplay();
		// The EGLConfig is null here; GLSurfaceView passes a real one.
		renderer.onSurfaceCreated(fakeGL.gl, null);
		renderer.onSurfaceChanged(fakeGL.gl, display.getWidth(), display.getHeight());
		renderer.onDrawFrame(fakeGL.gl);
	}

	/** Frames of 20 ms for the seconds given, at least one. */
	public void frames(float seconds) {
		// A fixed 20 ms a frame; a device's frame times vary.
		for (int i = 0; i < Math.max(1, Math.round(seconds * 50)); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			renderer.onDrawFrame(fakeGL.gl);
		}
	}

	public void step(String step) {
		String[] words = step.split("\\s+");
		switch (words[0]) {
			case "tap" -> touch(MotionEvent.ACTION_DOWN, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
			case "tilt" -> sense(tilt = Float.parseFloat(words[1]));
			case "shake" -> {
				// A jump of 25 is over SHAKE_JUMP, both out and back.
				sense(tilt + 25);
				sense(tilt);
			}
			case "menu" -> key(KeyEvent.KEYCODE_MENU);
			case "back" -> key(KeyEvent.KEYCODE_BACK);
			case "wait" -> frames(Float.parseFloat(words[1]));
			default -> throw new IllegalArgumentException("unknown step: " + step);
		}
		frames(0);
	}

	public boolean touch(int action, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		return activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public void sense(float x) {
		// Only x varies here; y is always 0 and z is always 9.8, unlike a real accelerometer.
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { x, 0, 9.8f }).build());
	}

	public boolean key(int keycode) {
		return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
	}

	public SensorManager sensorManager() {
		return org.robolectric.RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
	}

	public static GameShared shared() {
		return ViewManager.getInstance().gameShared;
	}

	public static GameView view() {
		return (GameView) ViewManager.getInstance().view;
	}

	/** Names of the sounds that GameShared played since the last call. */
	public List<String> soundsPlayed() throws ReflectiveOperationException {
		ShadowSoundPool pool = shadowOf(shared().soundPool);
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(pool, "playedSounds");
		List<String> names = new ArrayList<>();
		for (ShadowSoundPool.Playback p : played) {
			for (Field f : GameShared.class.getFields()) {
				if (f.getName().startsWith("SOUND_") && f.getInt(null) == p.soundId - 1) {
					names.add(f.getName());
				}
			}
		}
		pool.clearPlayed();
		return names;
	}

	void print(String step) {
		GameShared gs = shared();
		GameView v = view();
		StringBuilder s = new StringBuilder(step + ": score " + v.score + ", record " + gs.record
				+ ", playing " + v.playing + ", menu " + v.menuOpen + ", cone x " + v.cone.origin.x
				+ ", scoop " + v.scoop + ", sound " + gs.soundOn() + ", music "
				+ (gs.audioPlayer != null && gs.audioPlayer.isPlaying()) + ", screen on "
				+ ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
		if (step.equals("start")) {
			s.append(", display " + gs.screenMaxX + "x" + gs.screenMaxY + " points, main texture "
					+ gs.mainTexture.width + "px scale " + gs.mainTexture.textureMatrixScale
					+ ", objectives texture " + gs.objectivesTexture.width + "px");
		}
		try {
			s.append(", sounds played " + soundsPlayed());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
			s.append(", started " + i.getData());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			s.append(", dialog \"" + shadowOf(dialog).getMessage() + "\"");
		}
		System.out.println(s);
	}
}
