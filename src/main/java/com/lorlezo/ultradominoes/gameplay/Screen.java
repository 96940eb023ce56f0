/*
 * Base for every screen. It holds the context services, renderer and scale factors, and declares
 * the update, draw and reset steps the game renderer calls. Subclasses paint their content in
 * draw. drawFrame then ends every frame the same way: it lays the shared fade and any active
 * dialog over that content and closes the renderer's frame.
 */
package com.lorlezo.ultradominoes.gameplay;

import com.lorlezo.ultradominoes.font.AssetLoader;
import com.lorlezo.ultradominoes.font.FontRenderer;
import com.lorlezo.ultradominoes.font.Glyph;
import com.lorlezo.ultradominoes.font.Painter;
import com.lorlezo.ultradominoes.font.Rect;
import com.lorlezo.ultradominoes.font.Renderer;
import com.lorlezo.ultradominoes.chain.PlayerState;
import com.lorlezo.ultradominoes.chain.Settings2;
import com.lorlezo.ultradominoes.font.Tween;
import com.lorlezo.ultradominoes.ui.Button;
import com.lorlezo.ultradominoes.ui.DialogBox;
import com.lorlezo.ultradominoes.session.GameContext;
import com.lorlezo.ultradominoes.util.Localizer;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.microedition.khronos.opengles.GL10;

public abstract class Screen {
	protected Glyph[] tableTextures;
	/**
	 * Scale factors that subclasses pass to glScalef, not pixel sizes.
	 */
	protected final float screenWidth, screenHeight;
	/**
	 * Shared scratch rectangle that subclasses reposition before queuing text.
	 */
	protected Rect bounds;
	protected Renderer renderer;
	protected NumberFormat numberFormat;
	public long fps;
	protected static final String[] colorNames = {"cream", "black", "white"};
	protected GameContext context;
	protected PlayerState gameState;
	protected Settings2 settings;
	protected AssetLoader assets;
	protected int mode;
	protected Glyph[] throbbers;
	protected FontRenderer textRenderer;
	protected Localizer resources;
	protected DialogBox overlay;

	public Screen(GameContext context, Renderer renderer, float screenWidth, float screenHeight, boolean loadCommon) {
		this.context = context;
		gameState = context.getPlayerState();
		settings = context.getSettings();
		this.renderer = renderer;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		bounds = new Rect();
		// Without loadCommon, textRenderer and overlay stay null, so drawFrame can only run on
		// screens built with it true.
		if (loadCommon) {
			assets = context.getAssetLoader();
			throbbers = new Glyph[8];
			for (int i = 0; i < throbbers.length; i++) {
				// Loads eight frames, named progress_throbber00 through progress_throbber07.
				throbbers[i] = assets.load("gfx/ui/progress_throbber0" + i + ".png", true);
			}
			textRenderer = context.getFontRenderer();
			numberFormat = DecimalFormat.getInstance();
			// Numbers show at most one fraction digit, so 3.14 formats as 3.1 in a locale that
			// uses a dot.
			numberFormat.setMaximumFractionDigits(1);
			resources = context.getLocalizer();
			overlay = context.getDialogBox();
		}
	}

	protected void drawButton(Button button) {
		if (button.enabled) {
			renderer.drawImage(button.overlayImage, button.posX, button.posY);
		} else {
			renderer.drawImage(button.image, button.posX, button.posY);
		}
	}

	public abstract void update();

	public abstract void draw(GL10 gl);

	public abstract void reset();

	protected void drawFrame(GL10 gl) {
		// Text queued during draw is rendered first, so the fade tint and dialog dimming paint
		// over it.
		textRenderer.flush();
		Tween tween = gameState.getFade();
		if (!tween.isFinished()) {
			// The fade's progress is used as alpha over the whole 800 by 480 area in the tween's
			// colour.
			Painter.fillRect(0, 0, 800, 480, tween.red, tween.green, tween.blue, tween.progress, renderer);
		}
		if (overlay.active) {
			// Behind an active dialog, the screen is dimmed by black at 0.75 alpha.
			Painter.fillRect(0, 0, 800, 480, 0.0f, 0.0f, 0.0f, 0.75f, renderer);
			overlay.draw(renderer);
		}
		// A second flush renders text queued while drawing the dialog; then the sprite batch is
		// emptied, the frame ended, and texturing and blending left off.
		textRenderer.flush();
		renderer.flushBatch();
		renderer.endFrame();
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}
}
