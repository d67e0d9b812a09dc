package com.calreza.IceCreamDrop.android;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * The one screen: a cone at the bottom, moved by tilting, catches scoops that fall one at a time.
 * A missed scoop ends the round.
 */
public class GameView implements IView {
	
	// Regions of the main texture in full-size atlas pixels, top-left origin; drawn one point a pixel.
	static final CGRect SCOOP = CGRect.make(0, 32, 48, 48);
	static final CGRect CONE = CGRect.make(48, 32, 48, 64);
	static final CGRect SOUND_ON = CGRect.make(0, 112, 96, 32);
	static final CGRect SOUND_OFF = CGRect.make(96, 112, 96, 32);
	static final CGRect MUSIC_ON = CGRect.make(0, 144, 96, 32);
	static final CGRect MUSIC_OFF = CGRect.make(96, 144, 96, 32);
	static final CGRect MORE = CGRect.make(0, 176, 96, 32);
	static final CGRect LIKE = CGRect.make(96, 176, 96, 32);
	
	/**
	 * Fall speed in points a second; each catch adds SPEED_STEP, so after 5 catches it is 170.
	 */
	static final float START_SPEED = 120;
	static final float SPEED_STEP = 10;
	
	// Points a second for each m/s^2 of tilt.
	static final float TILT_SPEED = 40;
	
	GameShared gs;
	
	boolean playing = false;
	boolean menuOpen = false;
	boolean cheered = false;
	int score = 0;
	float speed;
	float tilt = 0;
	
	/**
	 * The cone sits on the bottom edge (y 0); updateDimensions and resetView set its x.
	 */
	CGRect cone = CGRect.make(0, 0, CONE.size.width, CONE.size.height);
	
	/**
	 * Bottom centre of the falling scoop.
	 */
	CGPoint scoop = CGPoint.make(0, 0);
	
	/**
	 * Menu buttons in points: sound, music, more games, like.
	 */
	CGRect buttons[] = { CGRect.zero(), CGRect.zero(), CGRect.zero(), CGRect.zero() };
	
	public GameView(GameShared gameShared){
		gs = gameShared;
	}
	
	@Override
	public void updateDimensions(){
		// Centres the cone; on the 320-point width, (320 - 48) / 2 = 136.
		cone.origin.x = (gs.screenMaxX - cone.size.width) / 2;
		
		for(int i = 0; i < buttons.length; i++){
			// The four buttons are 96 x 32, centred, and stacked downward 40 points apart from 60
			// above the middle. At screenMaxY 480 they sit at y 300, 260, 220 and 180.
			buttons[i].set((gs.screenMaxX - 96) / 2, gs.screenMaxY / 2 + 60 - i * 40, 96, 32);
		}
	}
	
	@Override
	public void render(GL10 gl){
		Texture2D t = gs.mainTexture;
		
		if(playing){
			// The scoop point is its bottom centre, so the rect starts half a width to the left.
			t.draw(gl, SCOOP, CGRect.make(scoop.x - SCOOP.size.width / 2, scoop.y,
					SCOOP.size.width, SCOOP.size.height));
		}
		
		t.draw(gl, CONE, cone);
		
		drawNumber(gl, score, 8);
		// 88 points from the right edge leave room for the record's digits.
		drawNumber(gl, gs.record, gs.screenMaxX - 88);
		
		if(menuOpen){
			t.draw(gl, gs.soundOn() ? SOUND_ON : SOUND_OFF, buttons[0]);
			t.draw(gl, gs.musicOn() ? MUSIC_ON : MUSIC_OFF, buttons[1]);
			t.draw(gl, MORE, buttons[2]);
			t.draw(gl, LIKE, buttons[3]);
		}
	}
	
	/**
	 * Draws n at the top of the screen from x on, each digit's rect read from gameFontConfig as
	 * x, y, width and height.
	 */
	void drawNumber(GL10 gl, int n, float x){
		float config[] = gs.gameFontConfig;
		
		if(config == null){
			return;
		}
		
		for(char c : Integer.toString(n).toCharArray()){
			// Each digit has four floats at index 4 * digit, so '7' reads config[28] to
			// config[31].
			int d = (c - '0') * 4;
			CGRect source = CGRect.make(config[d], config[d + 1], config[d + 2], config[d + 3]);
			
			// Digits hang from 8 points below the top edge, whatever their height.
			gs.mainTexture.draw(gl, source, CGRect.make(x, gs.screenMaxY - 8 - config[d + 3],
					config[d + 2], config[d + 3]));
			x += config[d + 2];
		}
	}
	
	@Override
	public void accelerometer(Vec3 in){
		tilt = in.x;
	}
	
	@Override
	public void shake(){
		if(!playing && !menuOpen){
			startRound();
		}
	}
	
	@Override
	public void update(float dTime){
		// Sound requests last one frame: they are cleared here before this frame's events set
		// them.
		for(int i = 0; i < GameShared.SOUND_COUNT; i++){
			gs.frameSettings[i] = 0;
		}
		
		if(playing && !menuOpen){
			// A reading of x < 0 means the phone is tilted right.
			float x = cone.origin.x - tilt * TILT_SPEED * dTime;
			// Clamped so the whole cone stays on screen.
			cone.origin.x = Math.max(0, Math.min(gs.screenMaxX - cone.size.width, x));
			
			// Stops at the bottom, so a long frame can't carry the scoop past the cone.
			scoop.y = Math.max(0, scoop.y - speed * dTime);
			
			// A catch is the scoop's bottom centre inside the cone rect.
			if(cone.containsPoint(scoop)){
				score++;
				speed += SPEED_STEP;
				gs.frameSettings[GameShared.SOUND_BASIC] = 1;
				
				// This slot holds the best score; the cheer plays only the first time a round
				// beats it.
				if(score > gs.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_RECORD]){
					gs.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_RECORD] = score;
					
					if(!cheered){
						cheered = true;
						gs.frameSettings[GameShared.SOUND_CHEER] = 1;
					}
				}
				
				dropScoop();
			}
			else if(scoop.y <= 0){
				gs.frameSettings[GameShared.SOUND_BOMB] = 1;
				endRound();
			}
		}
		
		// 1 while a round runs, 0 otherwise, written every frame.
		gs.frameSettings[GameShared.SOUND_COUNT] = playing ? 1 : 0;
	}
	
	@Override
	public boolean touchEvent(CachedTouchEvent touch){
		// Only touch-down is handled; moves and lifts return false.
		if(touch.getAction() != MotionEvent.ACTION_DOWN){
			return false;
		}
		
		if(menuOpen){
			if(buttons[0].containsPoint(touch.location)){
				gs.setSoundOn(!gs.soundOn());
			}
			else if(buttons[1].containsPoint(touch.location)){
				gs.setMusicOn(!gs.musicOn());
			}
			else if(buttons[2].containsPoint(touch.location)){
				gs.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] = 1;
			}
			else if(buttons[3].containsPoint(touch.location)){
				gs.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] = 7;
			}
			else {
				// A tap off the buttons does nothing while the menu is open, and doesn't start a
				// round.
				return false;
			}
			
			return true;
		}
		
		// Any tap starts a round when idle; a tap during a round returns false.
		if(!playing){
			startRound();
			return true;
		}
		
		return false;
	}
	
	@Override
	public void resetView(){
		// The score isn't cleared, so the last round's score stays drawn.
		playing = false;
		menuOpen = false;
		cone.origin.x = (gs.screenMaxX - cone.size.width) / 2;
	}
	
	@Override
	public void noLongerActive(){
	}
	
	@Override
	public boolean goBack(){
		// Back closes the menu first, then ends a round; false leaves the key to the caller.
		if(menuOpen){
			menuOpen = false;
			return true;
		}
		
		if(playing){
			endRound();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Opens or closes the menu; a round stands still under it.
	 */
	@Override
	public boolean getMenu(){
		menuOpen = !menuOpen;
		return menuOpen;
	}
	
	void startRound(){
		playing = true;
		cheered = false;
		score = 0;
		speed = START_SPEED;
		dropScoop();
	}
	
	void dropScoop(){
		float half = SCOOP.size.width / 2;
		// Keeps the whole scoop on screen: on 320 points, x lies between 24 and 296.
		scoop.x = half + (float) Math.random() * (gs.screenMaxX - 2 * half);
		// The bottom sits on the top edge, so the scoop starts just out of sight.
		scoop.y = gs.screenMaxY;
	}
	
	/**
	 * Command 5 tells GameShared the round is over.
	 */
	void endRound(){
		playing = false;
		gs.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] = 5;
	}
}
