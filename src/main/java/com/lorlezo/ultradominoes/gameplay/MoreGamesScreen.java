/*
 * Shows three of eleven other games as image buttons with titles, plus a back button, over the
 * table background. The three shown are consecutive entries of the package list, starting at
 * startIndex and wrapping to 0 after the last. update, draw and reset all walk the same three
 * indices, so buttons, titles and hit tests line up. Touching a game posts message 9 with its
 * package name to AppGlobals.handler. Back, by key or button, starts a fade-out, and advanceState
 * then switches to screen 1; reset must run first to place the buttons and start the fade-in.
 */
package com.lorlezo.ultradominoes.gameplay;

import android.os.Message;

import com.lorlezo.ultradominoes.AppGlobals;
import com.lorlezo.ultradominoes.grid.Cell;
import com.lorlezo.ultradominoes.font.Glyph;
import com.lorlezo.ultradominoes.font.Renderer;
import com.lorlezo.ultradominoes.font.Tween;
import com.lorlezo.ultradominoes.ui.Button;
import com.lorlezo.ultradominoes.ui.Pointer;
import com.lorlezo.ultradominoes.placement.PlacementCheck;
import com.lorlezo.ultradominoes.session.GameContext;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public class MoreGamesScreen extends Screen {
	/**
	 * gamePackages and gameTitles are parallel arrays, and index b also names the image
	 * game_b.png, so all three must keep the same order; gameTitles must be at least as long as
	 * gamePackages.
	 */
	private static final String[] gamePackages = {
		"com.lorlezo.match3warriors",
		"com.lorlezo.ddddd",
		"com.lorlezo.ultrarummy",
		"com.lorlezo.ultrarummy2",		
		"com.lorlezo.summation2",		
		"com.lorlezo.wordtris",
		"com.lorlezo.rockpaperscissorsbattleroyale",
		"com.lorlezo.ultrateenpatti",
		"com.lorlezo.puzzlegame",
		"com.lorlezo.stickortwist",
		"com.lorlezo.mazegame",
	};
	
	private static final String[] gameTitles = {
		"Match 3\nWarriors",
		"DDDDD",
		"Ultra Rummy",
		"Ultra Rummy 2",		
		"Number Bricks",		
		"WordTris",
		"RPSBR",
		"Ultra\nTeen Patti",
		"Untitled\nJigsaw Game",
		"Ultra\nBlackjack",
		"Maze Game",
	};

	private final Button[] gameButtons;
	private final Button backButton;
	/**
	 * 0 while fading in, 1 while idle, 2 while fading out toward screen 1.
	 */
	private int state;
	private final int startIndex;
	
	public MoreGamesScreen(GameContext gameData, Renderer valueRenderer, float screenWidth, float screenHeight) {
		super(gameData, valueRenderer, screenWidth, screenHeight, true);
		tableTextures = new Glyph[2];			
		tableTextures[0] = assets.load("gfx/game/table1.png", true);
		tableTextures[1] = assets.load("gfx/game/table.png", true);			
		gameButtons = new Button[gamePackages.length];
		for (int b = 0; b < gamePackages.length; b++) {
			gameButtons[b] = new Button("gfx/more_games/game_" + b + ".png", gameData.getAssetLoader());
		}
		backButton = new Button("gfx/title_screen/back_button.png", gameData.getAssetLoader());
		backButton.posX = 295;
		backButton.posY = 365;	
		// The three featured games rotate with the day of the year
		startIndex = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % gamePackages.length;
	}
	
	/**
	 * State 0 becomes 1 when the tween finishes; in state 2 a finished tween calls switchScreen(1).
	 */
	private void advanceState() {
		Tween tween = gameState.getFade();
		tween.advance();
		if (tween.isFinished()) {
			if (state == 0) {
				state = 1;
			} else if (state == 2) {
				gameState.switchScreen(1);
			}
		}
	}
	
	@Override
	public void update() {
		// The touch is taken before the fade check, so a touch that arrives during a fade is not
		// acted on.
		Cell latestTouch = context.getCellQueue().drain();
		Pointer pointer = new Pointer(latestTouch.x, latestTouch.y, latestTouch.occupied);
		if (!gameState.getFade().isFinished()) {
			advanceState();
			return;
		}
		int index = startIndex;
		// Only the first button under the pointer sends a message, because the loop breaks on a
		// hit.
		for (int i = 0; i < 3; i++) {
			Button button = gameButtons[index];
			if (PlacementCheck.canPlace(button, pointer)) {
				Message message = Message.obtain(AppGlobals.handler, 9, gamePackages[index]);
				AppGlobals.handler.sendMessage(message);
				break;
			}
			index++;
			if (index >= gamePackages.length) {
				index = 0;
			}
		}
		// State 2 restarts the tween, and advanceState() calls switchScreen(1) once it finishes.
		if (gameState.isBackPressed() || PlacementCheck.canPlace(backButton, pointer)) {
			state = 2;
			gameState.startFadeOut();
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(screenWidth, screenHeight, 0);
		renderer.begin();
		renderer.translate(0, 0);
		// settings.getBackgroundTheme() indexes tableTextures, so it must be 0 or 1.
		renderer.drawImage(tableTextures[settings.getBackgroundTheme()], 0, 0);
		
		// Each title strip is 266 wide and starts at y 225, and moves right by its width: x 0,
		// 266, 532. This keeps each title under the button that reset places 266 apart.
		bounds.x = 0;
		bounds.y = 225;
		bounds.width = 266;
		bounds.height = 55;
		int index = startIndex;
		for (int i = 0; i < 3; i++) {
			drawButton(gameButtons[index]);
			textRenderer.queueText(0, 1, gameTitles[index], 30, bounds, 1, 0, 0, null);
			bounds.x += bounds.width;
			index++;
			if (index >= gamePackages.length) {
				index = 0;
			}
		}
		drawButton(backButton);	
	}
	
	@Override
	public void reset() {
		gameState.startFadeIn();
		int index = startIndex;
		// Places the buttons at x 58, 324 and 590, all at y 75.
		int posX = 58;
		for (int i = 0; i < 3; i++) {
			gameButtons[index].posX = posX;
			gameButtons[index].posY = 75;
			index++;
			if (index >= gamePackages.length) {
				index = 0;
			}
			posX += 266;
		}
		state = 0;
	}

}
