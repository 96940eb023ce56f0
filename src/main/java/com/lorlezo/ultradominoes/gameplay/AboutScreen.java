/*
 * Shows the credits screen: a themed table background dimmed by translucent black, three credit
 * lines and a back button. reset starts a fade-in with phase 0. update advances the shared fade
 * until it finishes, then moves phase to 1 and starts accepting input. A back press, or a pointer
 * that PlacementCheck.canPlace accepts against the back button, sets phase 2 and starts a
 * fade-out; when that fade ends the screen asks the player state to switch to screen 1.
 */
package com.lorlezo.ultradominoes.gameplay;

import com.lorlezo.ultradominoes.font.Glyph;
import com.lorlezo.ultradominoes.font.Painter;
import com.lorlezo.ultradominoes.font.Renderer;
import com.lorlezo.ultradominoes.grid.Cell;
import com.lorlezo.ultradominoes.ui.Button;
import com.lorlezo.ultradominoes.ui.Pointer;
import com.lorlezo.ultradominoes.placement.PlacementCheck;
import com.lorlezo.ultradominoes.session.GameContext;
import com.lorlezo.ultradominoes.font.Tween;

import javax.microedition.khronos.opengles.GL10;

public class AboutScreen extends Screen {
	private final Button backButton;
	/**
	 * 0 while fading in, 1 while idle, 2 while fading out before leaving; only 0 and 2 react to
	 * the end of a fade.
	 */
	private int phase;
	private static final String[] credits = {
		"Ultra Dominoes",
		"Version 1.29",
		"(C) Example Studio 2022"
	};

	public AboutScreen(GameContext context, Renderer renderer, float screenWidth, float screenHeight) {
		// Passing true makes the base class fill assets and the text renderer, which this
		// constructor and draw use, so the context's asset loader must already be set.
		super(context, renderer, screenWidth, screenHeight, true);
		tableTextures = new Glyph[2];
		tableTextures[0] = assets.load("gfx/game/table1.png", true);
		tableTextures[1] = assets.load("gfx/game/table.png", true);
		backButton = new Button("gfx/title_screen/back_button.png", context.getAssetLoader());
		backButton.posX = 295;
		backButton.posY = 365;
	}

	private void updateTransition() {
		Tween tween = gameState.getFade();
		tween.advance();
		if (tween.isFinished()) {
			if (phase == 0) {
				phase = 1;
			} else if (phase == 2) {
				gameState.switchScreen(1);
			}
		}
	}

	@Override
	public void update() {
		// Input is drained before the fade check, so taps made during a transition are taken and
		// ignored rather than kept for later.
		Cell cell = context.getCellQueue().drain();
		Pointer pointer = new Pointer(cell.x, cell.y, cell.occupied);

		if (gameState.getFade().isFinished() == false) {
			updateTransition();
			return ;
		}
		if (gameState.isBackPressed() || PlacementCheck.canPlace(backButton, pointer)) {
			phase = 2;
			gameState.startFadeOut();
		}
	}

	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(screenWidth, screenHeight, 0.0f);
		this.renderer.begin();
		renderer.translate(0, 0);
		// getBackgroundTheme must return 0 or 1, the only indices of tableTextures.
		renderer.drawImage(tableTextures[settings.getBackgroundTheme()], 0, 0);
		Painter.fillRect(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.3f, renderer);
		bounds.x = 77;  bounds.y = 25;  bounds.width = 646;  bounds.height = 100;
		// Each credit line starts one line height below the last, from y = 25; with a height of 24
		// the lines sit at 25, 49 and 73.
		int stepHeight = textRenderer.getLineHeight(0, 20);
		for (String credit : credits) {
			textRenderer.queueText(0, 1, credit, 20, bounds, 1, 1, 0.0f, null);
			bounds.y += stepHeight;
		}
		drawButton(backButton);
	}

	@Override
	public void reset() {
		gameState.startFadeIn();
		phase = 0;
	}
}
