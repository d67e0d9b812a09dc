/*
 * Drives the whole game through Play and checks it end to end. The tests cover saved settings at
 * start, texture choice for each display width, how digits are drawn, font-config parsing, catches
 * and misses, record saving, sound repeat timing, screen-on timing, the menu, back handling, key
 * timing, music and rect geometry. Each test starts a fresh Play, feeds it steps, frames, keys or
 * sensor events, and reads state through Play.shared and Play.view.
 */
package com.calreza.IceCreamDrop.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class IceCreamDropTest {

	static void savedSettings(boolean soundOn, boolean musicOn, int record) {
		// Key 0 holds sound, 1 music and 2 the record, as the startup test's assertions show.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.calreza.IceCreamDrop.settings", 0)
				.edit().putBoolean("0", soundOn).putBoolean("1", musicOn).putInt("2", record).commit();
	}

	/** Tilts the cone toward the scoop, or away from it, until the scoop is caught or missed. */
	static void steer(Play p, boolean toward) {
		int score = Play.view().score;
		// Stops on a catch, a miss, or after 600 frames of 20 ms.
		for (int i = 0; i < 600 && Play.view().playing && Play.view().score == score; i++) {
			GameView v = Play.view();
			boolean scoopOnTheRight = v.cone.origin.x + v.cone.size.width / 2 < v.scoop.x;
			// With frames of 20 ms, a tilt of -5 moves the cone right by 5 × 40 × 0.02, or 4
			// points a frame. Switching between -5 and 5 jumps by only 10, which is under Input's
			// shake jump of 20.
			p.sense(scoopOnTheRight == toward ? -5 : 5);
			p.frames(0);
		}
	}

	static void tapButton(Play p, int i) {
		GameShared gs = Play.shared();
		CGRect b = Play.view().buttons[i];
		// Taps the button's centre in top-left pixels, which reverses ViewManager.touchEvent. At
		// factor 1, button 0 sits at x 112 and is tapped at x 160.
		p.step("tap " + (b.origin.x + 48) * gs.screenFactor + " " + (gs.screenMaxY - b.origin.y - 16) * gs.screenFactor);
	}

	static boolean screenOn(Play p) {
		return (p.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	static boolean musicPlaying() {
		return Play.shared().audioPlayer != null && Play.shared().audioPlayer.isPlaying();
	}

	@Test
	public void startsFullscreenInPortraitWithAccelerometerRendererAndSavedSettings() {
		savedSettings(false, false, 12);
		Play p = new Play().start();
		assertTrue((p.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.activity.getRequestedOrientation());
		assertTrue(shadowOf(p.sensorManager()).hasListener(p.activity));
		assertTrue(p.renderer instanceof OpenGLRenderer);
		assertFalse(Play.shared().soundOn());
		assertFalse(Play.shared().musicOn());
		assertEquals(12, Play.shared().record);
	}

	@Test
	public void texturesFollowTheDisplayWidthAndKeepTheirObjectsOnANewSurface() {
		// display width, main texture width and scale, objectives texture width
		float[][] sets = { { 320, 256, 1, 32 }, { 480, 192, .75f, 64 }, { 720, 256, 1, 64 } };
		Play p = null;
		for (float[] set : sets) {
			// At mdpi one dp is one pixel, so each display is as many pixels wide as the set's
			// first number.
			RuntimeEnvironment.setQualifiers("w" + (int) set[0] + "dp-h800dp-mdpi");
			p = new Play().start();
			assertEquals(set[1], Play.shared().mainTexture.width, 0);
			assertEquals(set[2], Play.shared().mainTexture.textureMatrixScale, 0);
			assertEquals(set[3], Play.shared().objectivesTexture.width, 0);
		}
		Texture2D main = Play.shared().mainTexture;
		int name = main.name;
		p.step("shake");
		// After a new surface, the same texture object carries a fresh FakeGL name, and no round
		// is left running.
		p.surface();
		assertSame(main, Play.shared().mainTexture);
		assertNotEquals(name, main.name);
		assertFalse(Play.view().playing);
	}

	@Test
	public void scoreAndRecordAreDrawnWithTheFontConfigDigits() {
		savedSettings(true, true, 7);
		Play p = new Play().start();
		float[] config = Play.shared().gameFontConfig;
		// Each digit takes four floats, so digit 9 occupies slots 36 to 39 and slot 40, past the
		// digits, reads 0.
		assertArrayEquals(new float[] { 144, 0, 16, 24, 0 }, Arrays.copyOfRange(config, 36, 41), 0);
		p.fakeGL.calls.clear();
		p.frames(0);
		List<String> drawn = new ArrayList<>();
		for (Object[] call : p.fakeGL.calls) {
			if (call[0].equals("glTexCoordPointer")) {
				FloatBuffer b = (FloatBuffer) ((Object[]) call[1])[3];
				drawn.add(b.get(4) + " " + b.get(5));
			}
		}
		// Score 0 draws digit 0 from slots 0 and 1, and record 7 draws digit 7 from slots 28 and
		// 29. Floats 4 and 5 of the coordinate buffer are the left and top edges, and the expected
		// values assume a 256-pixel atlas at scale 1.
		assertTrue(drawn.contains(config[0] / 256 + " " + config[1] / 256));
		assertTrue(drawn.contains(config[28] / 256 + " " + config[29] / 256));
	}

	@Test
	public void fontConfigStopsLoadingAtAnEmptyToken() throws Exception {
		File apk = File.createTempFile("fonts", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/gamefontconfig.txt"));
			// The double space leaves an empty token, so loading stops after 2 and the slots after
			// it stay 0.
			zip.write("1 2  3 4".getBytes());
		}
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		float[] config = new GameShared(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		}).gameFontConfig;
		assertArrayEquals(new float[] { 1, 2, 0, 0 }, Arrays.copyOf(config, 4), 0);
	}

	@Test
	public void aShakeStartsARoundTiltMovesTheConeACatchScoresAndAMissEndsIt() throws Exception {
		Play p = new Play().start();
		p.step("shake");
		assertTrue(Play.view().playing);
		float x = Play.view().cone.origin.x;
		p.step("tilt -5");
		assertTrue(Play.view().cone.origin.x > x);
		steer(p, true);
		assertEquals(1, Play.view().score);
		// The first catch beats the record held at start, so the cheer plays along with the basic
		// sound.
		assertEquals(List.of("SOUND_BASIC", "SOUND_CHEER"), p.soundsPlayed());
		steer(p, false);
		assertFalse(Play.view().playing);
		assertEquals(List.of("SOUND_BOMB"), p.soundsPlayed());
	}

	@Test
	public void aBeatenRecordIsSavedOnPauseAndReadBackOnTheNextStart() throws Exception {
		savedSettings(true, true, 1);
		Play p = new Play().start();
		p.step("shake");
		// Score 1 only equals the saved record, so nothing changes. Score 2 beats it, which raises
		// the record to 2 and plays the cheer.
		steer(p, true);
		assertEquals(1, Play.shared().record);
		assertEquals(List.of("SOUND_BASIC"), p.soundsPlayed());
		steer(p, true);
		assertEquals(2, Play.shared().record);
		assertEquals(List.of("SOUND_BASIC", "SOUND_CHEER"), p.soundsPlayed());
		p.controller.pause().stop().destroy();
		new Play().start();
		assertEquals(2, Play.shared().record);
	}

	@Test
	public void aSoundRepeatsOnlyAfterItsMinimumTime() throws Exception {
		Play p = new Play().start();
		GameShared gs = Play.shared();
		// The flag stays set because only GameView.update clears it. A gap of 0.1 s since the last
		// play is too short to play again, while 0.25 s is long enough.
		gs.frameSettings[GameShared.SOUND_BASIC] = 1;
		gs.update(0.3f);
		gs.update(0.1f);
		gs.update(0.15f);
		assertEquals(List.of("SOUND_BASIC", "SOUND_BASIC"), p.soundsPlayed());
	}

	@Test
	public void theScreenStaysOnDuringARoundAndFiveSecondsAfter() {
		Play p = new Play().start();
		assertFalse(screenOn(p));
		p.step("shake");
		assertTrue(screenOn(p));
		// Ends the round; the screen stays on for 4.9 s more and is off by 5.1 s.
		p.step("back");
		p.frames(4.9f);
		assertTrue(screenOn(p));
		p.frames(0.2f);
		assertFalse(screenOn(p));
	}

	@Test
	public void theMenuSwitchesSoundAndOpensTheStoreAndSocialPages() {
		Play p = new Play().start();
		p.step("menu");
		assertTrue(Play.view().menuOpen);
		// Sound starts on, so button 0 turns it off. Buttons 2 and 3 each start an activity for a
		// web page.
		tapButton(p, 0);
		assertFalse(Play.shared().soundOn());
		tapButton(p, 2);
		assertEquals("market.android.com", shadowOf(p.activity).getNextStartedActivity().getData().getHost());
		tapButton(p, 3);
		assertEquals("m.facebook.com", shadowOf(p.activity).getNextStartedActivity().getData().getHost());
	}

	@Test
	public void backClosesTheMenuThenEndsTheRoundThenAsksToExit() {
		Play p = new Play().start();
		p.step("shake");
		p.step("menu");
		// The first back closes only the menu and the second ends the round with command 5. The
		// third, with neither open, shows the exit dialog.
		p.key(KeyEvent.KEYCODE_BACK);
		assertFalse(Play.view().menuOpen);
		assertTrue(Play.view().playing);
		p.key(KeyEvent.KEYCODE_BACK);
		assertFalse(Play.view().playing);
		assertEquals(5, Play.shared().frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		p.step("back");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void onlyTouchDownIsHandledAndKeysWaitHalfASecondAfterATouch() {
		Play p = new Play().start();
		// A touch-up is ignored. A touch-down with no round starts one, and a second touch-down
		// during the round returns false.
		assertFalse(p.touch(MotionEvent.ACTION_UP, 160, 200));
		assertFalse(Play.view().playing);
		assertTrue(p.touch(MotionEvent.ACTION_DOWN, 160, 200));
		assertTrue(Play.view().playing);
		assertFalse(p.touch(MotionEvent.ACTION_DOWN, 160, 200));
		// Ignored within 500 ms of the touch; it works after 26 frames, which is 520 ms.
		p.key(KeyEvent.KEYCODE_MENU);
		assertFalse(Play.view().menuOpen);
		p.frames(0.52f);
		p.key(KeyEvent.KEYCODE_MENU);
		assertTrue(Play.view().menuOpen);
	}

	@Test
	public void musicPlaysUntilSwitchedOffAndTheSettingIsKept() {
		Play p = new Play().start();
		assertTrue(musicPlaying());
		p.controller.windowFocusChanged(false);
		assertFalse(musicPlaying());
		p.controller.windowFocusChanged(true);
		assertTrue(musicPlaying());
		p.step("menu");
		tapButton(p, 1);
		assertFalse(musicPlaying());
		p.controller.windowFocusChanged(false);
		p.controller.windowFocusChanged(true);
		assertFalse(musicPlaying());
		tapButton(p, 1);
		assertTrue(musicPlaying());
		tapButton(p, 1);
		p.controller.pause().stop().destroy();
		new Play().start();
		assertFalse(Play.shared().musicOn());
		assertFalse(musicPlaying());
	}

	@Test
	public void rectGeometryFollowsItsComments() {
		// Both edges count as inside, so the corners (10, 20) and (40, 60) hold while x 40.5 and x
		// 9 do not.
		CGRect r = CGRect.make(10, 20, 30, 40);
		assertTrue(r.containsPoint(CGPoint.make(10, 20)));
		assertTrue(r.containsPoint(CGPoint.make(40, 60)));
		assertFalse(r.containsPoint(CGPoint.make(40.5f, 60)));
		assertFalse(r.containsPoint(CGPoint.make(9, 30)));
		CGPoint origin = CGPoint.make(1, 2);
		// set copies the values, so r keeps x 1; offsetting by (5, 5) then gives (6, 7).
		r.set(origin, CGSize.make(3, 4));
		origin.x = 9;
		assertEquals(1, r.origin.x, 0);
		r.offset(CGPoint.make(5, 5));
		assertTrue(CGRect.equalToRect(CGRect.make(6, 7, 3, 4), new CGRect(r)));
		assertFalse(CGRect.equalToRect(CGRect.make(0, 7, 3, 4), r));
		assertSame(CGRect.getZero(), CGRect.getZero());
		assertTrue(CGRect.zero() != CGRect.zero());
	}
}
