/*
 * Runs a paged tutorial that draws a mock game table for each page, with example player panels,
 * domino tiles and help text, and turns one page per released tap. The constructor loads every
 * image and translates and wraps each tutorial entry once into textLines, which draw then picks by
 * page. update and draw share page and mode. reset starts a fade-in with mode 0, and update
 * ignores taps until the fade finishes, when mode becomes 1. A back press, or a tap past the last
 * page, sets mode 2 and starts a fade-out whose end calls switchScreen(1).
 */
package com.lorlezo.ultradominoes.gameplay;

import javax.microedition.khronos.opengles.GL10;

import com.lorlezo.ultradominoes.grid.Cell;
import com.lorlezo.ultradominoes.font.Glyph;
import com.lorlezo.ultradominoes.font.Painter;
import com.lorlezo.ultradominoes.font.Renderer;
import com.lorlezo.ultradominoes.font.Tween;
import com.lorlezo.ultradominoes.ui.Pointer;
import com.lorlezo.ultradominoes.session.GameContext;

public class TutorialScreen extends Screen {
	/**
	 * English source strings, indexed 0 to 20. Each is sent through the localizer once in the
	 * constructor, and draw's switch reads fixed indices per page, so adding or removing an entry
	 * means changing both the switch cases in draw and the page cap of 14 in update.
	 */
	private static final String[] tutorialText = {
		"The objective of the game is to remove all the dominoes in your hand before your opponents do. There are two versions of this game, muggins and blocking.",
		"(Tap to continue)",
		"At the start of the round, each player is dealt 5 dominoes. The player who has the highest value double goes first. A double is a domino which has the same number of pips on each side.",
		"The first player will place their domino in the middle of the board. When playing muggins, this domino must be the double. Play then moves to the next player.",
		"Players then take turns placing dominoes on the board next to any domino that has a free end. You can only place a domino if one of its ends has the same number of pips as a domino with a free end.",
		"When playing muggins, the first double placed becomes a spinner can be added to from all 4 sides. When playing blocking, there is no spinner.",
		"If a player cannot place a domino then they must skip their turn unless playing muggins. Muggins players must draw dominoes from the bone yard until they are able to place or the bone yard runs out of dominoes.",
		"The first player to run out of dominoes is the winner of the round. If no one can play, then the round ends. If this happens, the player with the fewest total pips in their hand wins the round.",
		"The winner of each round earns a score equal to the total number of pips remaining in the other player's dominoes, minus the total number of pips remaining in their hand. When playing muggins, the total will be rounded to the nearest 5 points.",
		"The panel at the top of the screen shows the names of the players, how many dominoes they have left in their hand, and their current score. The panel of the player whose turn it is is highlighted in blue.",
		"Your dominoes are show at the bottom of the screen. When it is your turn to play, tap on the domino you wish to place. It will highlight and any dominoes on the board that you can add it to with also highlight.",
		"To add the domino you selected to the board, simply tap on the domino you wish to add it to.",
		"You can either play the game against the CPU, or against other players online.",
		"When playing online, you can either play a public game, or create a private game for your friends.",
		"To play a public game, tap Play Online, and then tap on Join Public Game.",
		"To play a private game, you can either join a friend's game, or set up a game for them to join.",
		"To create a private game, tap on Play Online, and then tap on Create Private Game. You will then need to enter a name for your game.",
		"Your friends will need to know this name to join your game.",
		"To join a private game, tap on Play Online, then tap on Join Private Game, and then enter the name of the game you wish to join.",
		"You can create private games for 2, 3 or 4 players.",
		"To change your name in online mode, tap on Options, then tap the box at the top of the screen.",
	};
	
	/**
	 * Current tutorial page, 0 to 14. reset sets it to 0, update increments and caps it, and draw
	 * uses it to choose a case; 14 falls through to default.
	 */
	private int page;

	/**
	 * Drawn over a tile in a translucent green when drawTile is called with mark set.
	 */
	private final Glyph mask;
	/**
	 * leftMask and rightMask are the two tile halves, each tinted with its own RGB in drawTile
	 * before the domino face is drawn.
	 */
	private final Glyph leftMask;
	private final Glyph rightMask;
	/**
	 * Panel backgrounds chosen by drawPanel's state argument: 0, 1, or any other value.
	 */
	private final Glyph panelWaiting;
	private final Glyph panelPlaying;
	private final Glyph panelKnocking;
	private final Glyph dominoIcon;
	private final Glyph joinPublicButton;
	private final Glyph createPrivateButton;
	private final Glyph joinPrivateButton;
	private final Glyph editNameButton;
	/**
	 * One row per entry of Screen.colorNames, 28 images per row; drawTile reads row 0 only.
	 */
	private final Glyph[][] dominoImages;
	/**
	 * Wrapped, translated text with the same indices as tutorialText.
	 */
	private final String[] textLines;
	
	public TutorialScreen(GameContext context, Renderer renderer, float screenWidth, float screenHeight) {
		super(context, renderer, screenWidth, screenHeight, true);
		
		// Two table images are loaded; draw paints index 0 as the background.
		tableTextures = new Glyph[2];
		tableTextures[0] = assets.load("gfx/game/table1.png", true);
		tableTextures[1] = assets.load("gfx/game/table.png", true);
		mask = assets.load("gfx/game/mask.png", true);
		leftMask = assets.load("gfx/game/left_mask.png", true);
		rightMask = assets.load("gfx/game/right_mask.png", true);
		panelWaiting = assets.load("gfx/game/player_panel_waiting.png", true);
		panelPlaying = assets.load("gfx/game/player_panel_playing.png", true);
		panelKnocking = assets.load("gfx/game/player_panel_knocking.png", true);
		dominoIcon = assets.load("gfx/game/domino_icon.png", true);
		
		joinPublicButton = assets.load("gfx/title_screen/join_public_game_button.png", true);
		createPrivateButton = assets.load("gfx/title_screen/create_private_game_button.png", true);
		joinPrivateButton = assets.load("gfx/title_screen/join_private_game_button.png", true);
		editNameButton = assets.load("gfx/title_screen/edit_name_button.png", true);
		
		// The loop fills row 0, then row 1, and so on, one row per color name; each file path is
		// the game folder plus the color name, the index 0 to 27 and ".png".
		dominoImages = new Glyph[3][28];
		int row = 0;
		for (String name : Screen.colorNames) {
			for (int i = 0; i < dominoImages[0].length; i++) {
				dominoImages[row][i] = assets.load("gfx/game/" + name + i + ".png", true);
			}
			row++;
		}
		
		textLines = new String[tutorialText.length];
		// This 646 by 200 box at 77,25 is used only for wrapping here; draw reassigns every bounds
		// field before each text it queues.
		bounds.x = 77;
		bounds.y = 25;
		bounds.width = 646;
		bounds.height = 200;
		for (int i = 0; i < tutorialText.length; i++) {
			String text = context.getLocalizer().translate(tutorialText[i]);
			// Only element 0 of the array returned by wrapText is stored, and draw passes that
			// single string to queueText.
			textLines[i] = textRenderer.wrapText(0, text, 20, bounds)[0];
		}
	}
	
	/**
	 * Paints one tile as four layers at the same x,y: the left half tinted leftR/G/B, the right
	 * half tinted rightR/G/B, the domino face from row 0 of dominoImages, and, if mark is set, the
	 * mask at alpha 0.5. rotate is called with the same angle before every layer, so all layers of
	 * one tile share that angle.
	 */
	private void drawTile(int id, int x, int y, int rotation, int leftR, int leftG, int leftB, int rightR, int rightG, int rightB, boolean mark) {
		renderer.rotate(rotation);
		renderer.setColor(leftR, leftG, leftB, 1);
		renderer.drawImage(leftMask, x, y);
		renderer.rotate(rotation);
		renderer.setColor(rightR, rightG, rightB, 1);
		renderer.drawImage(rightMask, x, y);
		renderer.rotate(rotation);
		renderer.drawImage(dominoImages[0][id], x, y);
		if (mark) {
			renderer.rotate(rotation);
			renderer.setColor(0, 149, 4, 0.5f);
			renderer.drawImage(mask, x, y);
		}
	}
	
	/**
	 * state 0 - waiting
	 * state 1 - playing
	 * state 2 - knocking
	 */
	private void drawPanel(int x, String name, int noOfDominoes, int state) {
		// bounds is shared with the text calls below and is left with y back at 0.
		bounds.x = x;
		bounds.y = 0;
		bounds.width = 160;
		bounds.height = 60;
		
		// Any state other than 0 or 1 draws the knocking panel.
		if (state == 0) renderer.drawImage(panelWaiting, x, 0);
		else if (state == 1) renderer.drawImage(panelPlaying, x, 0);
		else renderer.drawImage(panelKnocking, x, 0);
		
		// Icons start 12 px inside the panel and step 10 px at y 38; for x=80 with 5 dominoes they
		// land at 92, 102, 112, 122 and 132.
		int denoX = 12;
		for (int i = 0; i < noOfDominoes; i++) {
			renderer.drawImage(dominoIcon, bounds.x + denoX, 38);
			denoX += 10;
		}
		
		// The name is queued 5 px above the panel top and the score 5 px below it; the score shown
		// is always the literal "0".
		bounds.y = -5;
		textRenderer.queueText(0, 1, name, 20, bounds, 1, 0, 0, null);
		bounds.y = 5;
		textRenderer.queueText(0, 1, "0", 20, bounds, 2, 2, 0, null);
		bounds.y = 0;
	}
	
	/**
	 * Called on every update while the tween runs, so each call steps it once. When it finishes,
	 * mode 0 moves to 1, and mode 2 hands control back with switchScreen(1). Mode 1 is left as is.
	 */
	private void updateTransition() {
		Tween tween = gameState.getFade();
		tween.advance();
		if (tween.isFinished()) {
			if (mode == 0) {
				mode = 1;
			}else if (mode == 2) {
				gameState.switchScreen(1);
			}
		}
	}
	
	/**
	 * Reads one touch per frame and acts on at most one of three cases, in this priority: a
	 * running fade, then the back button, then a released tap.
	 */
	@Override
	public void update() {
		// The touch is read on every update before the fade check, so a tap made during a
		// transition is read but does nothing.
		Cell touch = context.getCellQueue().drain();

		Pointer pointer = new Pointer(touch.x, touch.y, touch.occupied);
		// While a fade runs, back presses and taps are not acted on; this also blocks input during
		// the fade-in started by reset.
		if (!gameState.getFade().isFinished()) {
			updateTransition();
		}else if (gameState.isBackPressed()) {
			// Mode 2 makes updateTransition call switchScreen(1) once this fade-out finishes.
			mode = 2;
			gameState.startFadeOut();
		}else if (!pointer.pressed && pointer.posX != -500 && pointer.posY != -500) {
			// a released touch turns the page; past the last page the tutorial ends
			page++;
			// Pages 0 to 14 are shown. A tap on page 14 keeps it on screen while the closing
			// transition starts with mode 2. Once that finishes, updateTransition calls switchScreen(1).
			if (page > 14) {
				page = 14;
				mode = 2;
				gameState.startFadeOut();
			}
		}
	}
	
	/**
	 * Clears the frame, paints the table, then draws the scene for the current page. Most pages
	 * draw panels, queue text, place tiles, and dim the whole 800 by 480 area with 40% black;
	 * anything drawn after that fill is not covered by it.
	 */
	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(screenWidth, screenHeight, 0);
		renderer.begin();
		renderer.translate(0, 0);

		// The background goes first so every page scene lies on top of it.
		renderer.drawImage(tableTextures[0], 0, 0);

		// Text indices by page: 0 uses 0 and 1, pages 1 to 4 use 2 to 5, 5 uses 6 and 7, 6 uses 8
		// and 9, 7 and 8 use 10 and 11, 9 uses 12 and 13, 10 and 11 use 14 and 15, 12 uses 16 and
		// 17, 13 uses 18 and 19, and default uses 20.
		switch (page) {
			case 0:
				drawPanel(80, resources.translate("You"), 0, 0);
				drawPanel(240, "Jason", 1, 0);
				drawPanel(400, "Nancy", 1, 0);
				drawPanel(560, "Boris", 1, 0);

				// Panel labels are flushed here, ahead of the dimming fill, while the page text
				// queued after it is not flushed within draw.
				textRenderer.flush();
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[0], 20, bounds, 0, 0, 0, null);
				// The second line sits lower, at y 400, and passes 1 rather than 0 as the first
				// layout argument after bounds.
				bounds.y = 400;
				textRenderer.queueText(0, 1, textLines[1], 20, bounds, 1, 0, 0, null);

				// Board layout centres on tile 27 at 370,224; adjacent tiles are 44 px apart
				// horizontally (326, 414), and further steps are 58 px apart (472, 530, 588, 646
				// across and 166, 108, 282, 340 down).
				drawTile(27, 370, 224, 90, 82, 204, 82, 82, 204, 82, false);
				drawTile(21, 326, 224, 0, 82, 82, 204, 204, 82, 204, false);
				drawTile(25, 414, 224, 180, 82, 204, 82, 204, 82, 82, false);
				drawTile(12, 472, 224, 180, 204, 82, 82, 82, 204, 82, false);
				drawTile(26, 370, 166, 90, 82, 82, 204, 204, 82, 204, false);
				drawTile(8, 530, 224, 0, 204, 82, 82, 204, 82, 204, false);
				drawTile(23, 370, 282, 270, 82, 204, 82, 204, 82, 82, false);

				drawTile(0, 282, 224, 90, 82, 82, 204, 82, 204, 82, false);
				drawTile(4, 370, 340, 270, 82, 82, 204, 204, 82, 82, false);
				drawTile(6, 238, 224, 180, 82, 204, 82, 204, 82, 82, false);
				drawTile(9, 194, 224, 90, 82, 204, 82, 204, 82, 82, false);
				drawTile(19, 370, 108, 90, 82, 204, 82, 204, 82, 82, false);
				drawTile(18, 588, 224, 0, 82, 204, 82, 82, 204, 82, false);
				drawTile(13, 150, 224, 180, 82, 204, 82, 204, 82, 204, false);
				drawTile(15, 646, 224, 180, 204, 82, 82, 204, 82, 82, false);
				drawTile(16, 326, 354, 180, 82, 204, 82, 82, 82, 204, false);
				drawTile(17, 268, 354, 0, 82, 82, 204, 204, 82, 82, false);

				// On page 0 the fill comes after every tile, so the whole board is dimmed behind
				// the text.
				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);
				break;
			case 1:
				// The first panel uses state 1, the playing panel, and each panel shows 5 icons.
				drawPanel(80, resources.translate("You"), 5, 1);
				drawPanel(240, "Jason", 5, 0);
				drawPanel(400, "Nancy", 5, 0);
				drawPanel(560, "Boris", 5, 0);

				textRenderer.flush();
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[2], 20, bounds, 0, 0, 0, null);

				// Hand tiles sit at y 435 and step 91 px: 188, 279, 370, 461, then 552 for the
				// tile drawn after the fill.
				drawTile(1, 188, 435, 0, 204, 82, 204, 82, 204, 82, false);
				drawTile(8, 279, 435, 0, 204, 82, 82, 204, 82, 204, false);
				drawTile(17, 370, 435, 0, 82, 204, 82, 204, 82, 82, false);
				drawTile(13, 461, 435, 0, 204, 82, 82, 82, 204, 82, false);

				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);
				// Drawn after the fill, so this hand tile keeps full brightness while the other
				// four are dimmed.
				drawTile(27, 552, 435, 0, 82, 82, 204, 82, 82, 204, false);
				break;
			case 2:
				// The first panel now shows 4 icons and the second panel is in state 1; the four
				// remaining hand tiles shift right to 234, 325, 416 and 507.
				drawPanel(80, resources.translate("You"), 4, 0);
				drawPanel(240, "Jason", 5, 1);
				drawPanel(400, "Nancy", 5, 0);
				drawPanel(560, "Boris", 5, 0);

				textRenderer.flush();
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[3], 20, bounds, 0, 0, 0, null);

				drawTile(1, 234, 435, 0, 204, 82, 204, 82, 204, 82, false);
				drawTile(8, 325, 435, 0, 204, 82, 82, 204, 82, 204, false);
				drawTile(17, 416, 435, 0, 82, 204, 82, 204, 82, 82, false);
				drawTile(13, 507, 435, 0, 204, 82, 82, 82, 204, 82, false);

				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);
				// Tile 27 now appears at the board centre, drawn after the fill.
				drawTile(27, 370, 224, 90, 82, 82, 204, 82, 82, 204, false);
				break;
			case 3:
				drawPanel(80, resources.translate("You"), 4, 0);
				drawPanel(240, "Jason", 4, 0);
				drawPanel(400, "Nancy", 5, 1);
				drawPanel(560, "Boris", 5, 0);

				textRenderer.flush();
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[4], 20, bounds, 0, 0, 0, null);

				drawTile(1, 234, 435, 0, 204, 82, 204, 82, 204, 82, false);
				drawTile(8, 325, 435, 0, 204, 82, 82, 204, 82, 204, false);
				drawTile(17, 416, 435, 0, 82, 204, 82, 204, 82, 82, false);
				drawTile(13, 507, 435, 0, 204, 82, 82, 82, 204, 82, false);

				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);
				drawTile(27, 370, 224, 90, 82, 82, 204, 82, 82, 204, false);
				// The second board tile sits 44 px left of the centre tile.
				drawTile(23, 326, 224, 0, 204, 82, 82, 82, 204, 82, false);

				break;
			case 4:
				drawPanel(80, resources.translate("You"), 4, 0);
				drawPanel(240, "Jason", 4, 0);
				drawPanel(400, "Nancy", 4, 0);
				drawPanel(560, "Boris", 4, 0);

				textRenderer.flush();
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[5], 20, bounds, 0, 0, 0, null);

				// Here the fill comes before all the board tiles, so the whole board stays at full
				// brightness.
				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);

				drawTile(27, 370, 224, 90, 82, 82, 204, 82, 82, 204, false);
				drawTile(23, 325, 224, 0, 204, 82, 82, 82, 204, 82, false);
				drawTile(25, 370, 166, 90, 204, 82, 82, 82, 204, 82, false);
				drawTile(24, 414, 224, 180, 204, 82, 82, 82, 204, 82, false);
				// -90 is used here, while page 0 passes 270 for the tile at the same spot.
				drawTile(26, 370, 282, -90, 204, 82, 82, 82, 204, 82, false);
				drawTile(12, 267, 224, 180, 204, 82, 82, 82, 204, 82, false);
				break;
			case 5:
				// Counts 1, 1, 1 and 0, with the last panel in state 1.
				drawPanel(80, resources.translate("You"), 1, 0);
				drawPanel(240, "Jason", 1, 0);
				drawPanel(400, "Nancy", 1, 0);
				drawPanel(560, "Boris", 0, 1);

				textRenderer.flush();
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[6], 20, bounds, 0, 0, 0, null);
				// The second block reuses x, width and height and only moves y down to 260.
				bounds.y = 260;
				textRenderer.queueText(0, 1, textLines[7], 20, bounds, 0, 0, 0, null);

				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);
				break;
			case 6:
				drawPanel(80, resources.translate("You"), 5, 1);
				drawPanel(240, "Jason", 5, 0);
				drawPanel(400, "Nancy", 5, 0);
				drawPanel(560, "Boris", 5, 0);

				textRenderer.flush();
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[8], 20, bounds, 0, 0, 0, null);
				bounds.y = 240;
				textRenderer.queueText(0, 1, textLines[9], 20, bounds, 0, 0, 0, null);

				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);
				break;
			case 7:
				drawPanel(80, resources.translate("You"), 5, 1);
				drawPanel(240, "Jason", 5, 0);
				drawPanel(400, "Nancy", 5, 0);
				drawPanel(560, "Boris", 4, 0);

				textRenderer.flush();
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[10], 20, bounds, 0, 0, 0, null);

				// These two hand tiles are drawn before the fill and end up dimmed; the three
				// drawn after it with mark set get the green overlay, as does board tile 23.
				drawTile(1, 188, 435, 0, 204, 82, 204, 82, 204, 82, false);
				drawTile(13, 552, 435, 0, 204, 82, 82, 82, 204, 82, false);

				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);

				drawTile(8, 279, 435, 0, 204, 82, 82, 204, 82, 204, true);
				drawTile(12, 370, 435, 0, 204, 82, 82, 82, 82, 204, true);
				drawTile(17, 461, 435, 0, 82, 204, 82, 204, 82, 82, true);

				drawTile(27, 370, 224, 90, 82, 82, 204, 82, 82, 204, false);
				drawTile(23, 414, 224, 180, 204, 82, 82, 82, 82, 204, true);
				break;
			case 8:
				drawPanel(80, resources.translate("You"), 5, 0);
				drawPanel(240, "Jason", 5, 0);
				drawPanel(400, "Nancy", 5, 0);
				drawPanel(560, "Boris", 5, 0);

				textRenderer.flush();
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[11], 20, bounds, 0, 0, 0, null);

				drawTile(1, 234, 435, 0, 204, 82, 204, 82, 204, 82, false);
				drawTile(8, 325, 435, 0, 204, 82, 82, 204, 82, 204, false);
				drawTile(13, 416, 435, 0, 204, 82, 82, 82, 204, 82, false);
				drawTile(17, 507, 435, 0, 82, 204, 82, 204, 82, 82, false);

				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);

				// Tile 12 now lies on the board at 472 with rotation 0, and the hand shows only
				// four tiles.
				drawTile(12, 472, 224, 0, 204, 82, 82, 82, 82, 204, false);
				drawTile(27, 370, 224, 90, 82, 82, 204, 82, 82, 204, false);
				drawTile(23, 414, 224, 180, 204, 82, 82, 82, 82, 204, false);
				break;
			case 9:
				// Pages 9 to 14 draw no panels and make no flush call; each sets all four bounds
				// fields before queuing.
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[12], 20, bounds, 0, 0, 0, null);
				bounds.y = 240;
				textRenderer.queueText(0, 1, textLines[13], 20, bounds, 0, 0, 0, null);

				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);
				break;
			case 10:
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[14], 20, bounds, 0, 0, 0, null);

				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);
				// The button is drawn after the fill, so it stays at full brightness.
				renderer.drawImage(joinPublicButton, 295, 189);
				break;
			case 11:
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);
				textRenderer.queueText(0, 1, textLines[15], 20, bounds, 0, 0, 0, null);
				break;
			case 12:
				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[16], 20, bounds, 0, 0, 0, null);
				renderer.drawImage(createPrivateButton, 295, 189);
				// Every bounds field is set again for the lower block, at y 280.
				bounds.x = 77;
				bounds.y = 280;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[17], 20, bounds, 0, 0, 0, null);
				break;
			case 13:
				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);
				bounds.x = 77;
				bounds.y = 75;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[18], 20, bounds, 0, 0, 0, null);
				renderer.drawImage(joinPrivateButton, 295, 189);
				bounds.x = 77;
				bounds.y = 280;
				bounds.width = 646;
				bounds.height = 107;
				textRenderer.queueText(0, 1, textLines[19], 20, bounds, 0, 0, 0, null);
				break;
			default:
				// Reached for page 14, and for any value outside 0 to 13.
				Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.4f, renderer);
				bounds.x = 77;
				bounds.y = 25;
				bounds.width = 646;
				bounds.height = 107;
				// Text 20 is queued at y 25 with 1 and 1 as the first two layout arguments after
				// bounds, where most pages pass 0 and 0.
				textRenderer.queueText(0, 1, textLines[20], 20, bounds, 1, 1, 0, null);
				// The edit-name button is drawn after the fill, and a sample name in size 30 is
				// laid into a 549 by 68 box at the button's own position.
				renderer.drawImage(editNameButton, 125, 149);
				bounds.x = 125;
				bounds.y = 149;
				bounds.width = 549;
				bounds.height = 68;
				textRenderer.queueText(0, 1, "Maria", 30, bounds, 1, 1, 0, null);
				break;
		}
	}
	
	/**
	 * Restarts the tutorial: the fade-in runs with mode 0, which updateTransition changes to 1
	 * when it ends, and page returns to 0 so the first scene is drawn.
	 */
	@Override
	public void reset() {
		gameState.startFadeIn();
		mode = 0;
		page = 0;
	}
}
