/*
 * A fixed-position dialog with three modes: OK, a progress throbber, or Yes/No. configure places
 * the box at (200, 126), the buttons 147 below it and a 396x137 text area, then wraps the text and
 * sets active. The caller calls handleTouch and draw each frame while active is true. After a
 * Yes/No dialog closes, the caller reads result and getQueryId.
 */
package com.lorlezo.ultradominoes.ui;

import com.lorlezo.ultradominoes.font.AssetLoader;
import com.lorlezo.ultradominoes.font.FontRenderer;
import com.lorlezo.ultradominoes.font.Glyph;
import com.lorlezo.ultradominoes.font.Rect;
import com.lorlezo.ultradominoes.font.Renderer;
import com.lorlezo.ultradominoes.placement.PlacementCheck;

public class DialogBox {
	private final FontRenderer textRenderer;
	private final Glyph background;
	private final Glyph[] throbberFrames;
	private final Button okButton;
	private final Button yesButton;
	private final Button noButton;
	private final Rect textArea;

	// 0 == OK only
	// 1 == progress throbber
	// 2 == Yes/No buttons
	
	private int mode;
	
	private int posX, posY;
	private String[] lines;
	private int fontSize;
	
	private int throbberTimer, throbberFrame;
	/**
	 * Set only in mode 2: 1 for Yes, 0 for No.
	 */
	public int result;
	private int queryId;
	public boolean active;
	
	public DialogBox(AssetLoader assets, FontRenderer textRenderer) {
		this.textRenderer = textRenderer;
		background = assets.load("gfx/dialog_box/dialog_box.png", true);
		throbberFrames = new Glyph[8];
		for (int t = 0; t < throbberFrames.length; t++) {
			throbberFrames[t] = assets.load("gfx/title_screen/large_progress_throbber0" + t + ".png", true);
		}
		okButton = new Button("gfx/game/ok_button.png", assets);
		yesButton = new Button("gfx/dialog_box/yes_button.png", assets);
		noButton = new Button("gfx/dialog_box/no_button.png", assets);
		textArea = new Rect();
	}
	
	private void configure(int mode, String text) {
		this.mode = mode;
		posX = 200;
		posY = 126;
		okButton.posX = posX + 95;
		okButton.posY = posY + 147;
		yesButton.posX = posX + 32;
		yesButton.posY = posY + 147;
		noButton.posX = posX + 230;
		noButton.posY = posY + 147;
		
		textArea.x = posX + 2;
		textArea.y = posY + 2;
		textArea.width = 396;
		textArea.height = 137;
		
		fontSize = 30;
		lines = textRenderer.wrapText(0, text, fontSize, textArea);
		active = true;
	}
	
	public void showQuestion(String text, int queryId) {
		// 0 is rejected, so any valid query id is nonzero.
		if (queryId == 0) {
			throw new IllegalArgumentException("Query ID cannot be null");
		}
		configure(2, text);
		this.queryId = queryId;
	}
	
	public void handleTouch(Pointer pointer, boolean backPressed) {
		switch (mode) {
		case 0:
			// Back closes the dialog as OK does.
			if (backPressed || PlacementCheck.canPlace(okButton, pointer)) {
				active = false;
			}
			break;
		case 1:
			// The timer starts at 0, so the first call shows the next frame and resets the timer
			// to 4. After that, frames advance every 5 calls and loop through all 8.
			if (--throbberTimer < 0) {
				throbberFrame++;
				if (throbberFrame >= throbberFrames.length) {
					throbberFrame = 0;
				}
				throbberTimer = 4;
			}
			break;
		case 2:
			// Yes is checked first; Back counts as No.
			if (PlacementCheck.canPlace(yesButton, pointer)) {
				result = 1;
				active = false;
			} else if (backPressed || PlacementCheck.canPlace(noButton, pointer)) {
				result = 0;
				active = false;
			}
			break;
		}
	}
	
	public void draw(Renderer renderer) {
		renderer.drawImage(background, posX, posY);
		if (mode == 0) {
			renderer.drawImage(okButton.image, okButton.posX, okButton.posY);
		} else if (mode == 2) {
			renderer.drawImage(yesButton.image, yesButton.posX, yesButton.posY);
			renderer.drawImage(noButton.image, noButton.posX, noButton.posY);
		} else if (mode == 1) {
			renderer.drawImage(throbberFrames[throbberFrame], posX + 165, posY + 145);
		}
		textRenderer.queueText(0, 1, lines[0], fontSize, textArea, 1, 1, 0, null);
	}

	public int getQueryId() {
		return queryId;
	}
}
