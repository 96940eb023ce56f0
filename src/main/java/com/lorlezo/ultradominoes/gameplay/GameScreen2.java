/*
 * Runs the dominoes menu front end as a state machine. The volatile field state picks which
 * buttons update tests and which pictures draw shows, over an animated chain of dominoes drawn as
 * a backdrop. Each online request (create private, join private, join public) starts its own
 * thread. That thread connects through the shared GameServerConnection, writes state itself, and
 * reads colon-separated server lines until a code-3 start message arrives. The UI thread and these
 * threads share state and playerNames, and both sides lock playerNames while the lobby list is
 * rebuilt or drawn. Moving to the table, help, about or more-games screens starts a fade-out, and
 * updateTransition finishes it by calling switchScreen.
 */
package com.lorlezo.ultradominoes.gameplay;

import android.os.Message;

import com.lorlezo.ultradominoes.AppGlobals;
import com.lorlezo.ultradominoes.chain.ChainController;
import com.lorlezo.ultradominoes.chain.Domino;
import com.lorlezo.ultradominoes.font.Glyph;
import com.lorlezo.ultradominoes.font.Painter;
import com.lorlezo.ultradominoes.font.Renderer;
import com.lorlezo.ultradominoes.font.Tween;
import com.lorlezo.ultradominoes.grid.Cell;
import com.lorlezo.ultradominoes.net.GameServerConnection;
import com.lorlezo.ultradominoes.placement.PlacementCheck;
import com.lorlezo.ultradominoes.session.GameContext;
import com.lorlezo.ultradominoes.ui.Button;
import com.lorlezo.ultradominoes.ui.Pointer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A Screen whose constructor loads every picture and button once; reset puts state back to 0 and
 * rebuilds the backdrop chain for each new showing.
 */
public class GameScreen2 extends Screen {
	/**
	 * Menu states. These values are only compared for equality, so they just need to be distinct;
	 * 0 is left unnamed and means the opening fade-in is still running.
	 */
	private static final int STATE_TITLE = 1;
	private static final int STATE_GAME_TYPE = 2;
	private static final int STATE_TABLE = 3;
	private static final int STATE_JOINING_PUBLIC_GAME = 4;
	private static final int STATE_SERVER_ERROR = 5;
	private static final int STATE_JOIN_OR_CREATE = 6;
	private static final int STATE_OPTIONS = 7;
	private static final int STATE_HELP = 8;
	private static final int STATE_PLAYER_COUNT = 9;
	private static final int STATE_NAMING_PRIVATE_GAME = 10;
	private static final int STATE_NAMING_GAME_TO_JOIN = 11;
	private static final int STATE_CHOOSE_ANOTHER_NAME = 12;
	private static final int STATE_NO_SUCH_PRIVATE_GAME = 13;
	private static final int STATE_CREATING_PRIVATE_GAME = 14;
	private static final int STATE_JOINING_PRIVATE_GAME = 15;
	private static final int STATE_WAITING_FOR_FRIENDS = 16;
	private static final int STATE_ABOUT = 17;
	private static final int STATE_SERVER_FULL = 18;
	private static final int STATE_MORE_GAMES = 19;
	
	/**
	 * Top-left corners of the four lobby name areas, paired by index: 0 and 1 form the upper row
	 * and 2 and 3 the lower. Each sits one pixel right of the name box draw paints (34 vs 33, 493
	 * vs 492), and the array length of four caps how many names are shown.
	 */
	private static final int[] xPositions = {34, 493, 34, 493};
	private static final int[] yPositions = {168, 168, 243, 243};
	
	private final Glyph logo;

	/**
	 * Domino faces indexed [theme][id]: one row per Screen.colorNames entry (three rows are
	 * allocated) and 28 columns; drawDomino uses column 0 whenever a domino is not flipped.
	 */
	private final Glyph[][] tableTiles;
	
	/**
	 * Masks drawn under each face, tinted with the domino's top colour (left) and bottom colour
	 * (right).
	 */
	private final Glyph leftMask, rightMask;
	private final Glyph joiningPublicGame, creatingPrivateGame, joiningPrivateGame, chooseAnotherName, noSuchPrivateGame;
	private final Glyph waitingForOtherPlayers, waitingForFriends;
	private final Glyph failed, serverFull;
	private final Glyph playerNameBox;
	
	/**
	 * Set on the join-or-create menu; after a game type is picked, true leads to the player-count
	 * menu and false goes straight to joining a public game.
	 */
	private boolean privateGame;
	/**
	 * Set by each of the three network starters; draw uses it to choose between the "waiting for
	 * other players" and "waiting for friends" pictures.
	 */
	private boolean joinedPublicGame;
	
	/**
	 * Lobby names from code-20 server lines. Network threads rebuild it and draw reads it, both
	 * inside synchronized blocks on this list.
	 */
	private final List<String> playerNames;
	
	/**
	 * throbberIndex selects the current spinner frame; throbberCounter counts updates down until
	 * the next frame.
	 */
	private int throbberIndex, throbberCounter;
	
	/**
	 * Animated chain of dominoes behind every menu, advanced once per update and painted at the
	 * start of every draw.
	 */
	private final ChainController table;
	private final Glyph[] throbbers2;
	
	/**
	 * Written from both the UI thread and the network threads; volatile makes each write visible
	 * to the other side. Most failure writes in the threads first check the state they expect, so
	 * a cancel that has already moved the menu elsewhere is not overwritten.
	 */
	private volatile int state;
	
	/**
	 * Positions are fixed in the constructor. Several buttons share a spot (exit, back and
	 * cancelWait all use 295,365), which works because each state draws and tests only its own
	 * set.
	 */
	private final Button playOfflineButton, playOnlineButton, mugginsButton, blockingButton, optionsButton, exitButton, cancelButton, rateButton, editNameButton, helpButton, 
		shareButton, moreGamesButton, aboutButton, backButton, joinPublicGameButton, createPrivateGameButton, joinPrivateGameButton, twoPlayersButton, threePlayersButton,
		fourPlayersButton, cancelWaitButton;
	
	/**
	 * Loads each picture through assets.load and builds each Button from the context's asset
	 * loader at fixed coordinates, on the layout that draw's 800-by-480 shade covers.
	 */
	public GameScreen2(GameContext context, Renderer renderer, float originX, float originY) {
		super(context, renderer, originX, originY, true);

		this.logo = assets.load("gfx/title_screen/logo.png", true);
		
		// Index chosen in draw by settings.getBackgroundTheme(), so that theme must be 0 or 1.
		this.tableTextures = new Glyph[2];
		this.tableTextures[0] = assets.load("gfx/game/table1.png", true);
		this.tableTextures[1] = assets.load("gfx/game/table.png", true);
		
		int y = 0;
		// One row per colour name, so Screen.colorNames must have at most three entries. For each
		// name the files are name0.png through name27.png, filling columns 0 to 27.
		this.tableTiles = new Glyph[3][28];
		for (String name : Screen.colorNames) {
			for (int x = 0; x < tableTiles[0].length; x++) {
				tableTiles[y][x] = assets.load("gfx/game/" + name + x + ".png", true);
			}
			y++;
		}
		
		this.leftMask = assets.load("gfx/game/left_mask.png", true);
		this.rightMask = assets.load("gfx/game/right_mask.png", true);
		this.joiningPublicGame = assets.load("gfx/title_screen/joining_public_game.png", true);
		this.creatingPrivateGame = assets.load("gfx/title_screen/creating_private_game.png", true);
		this.joiningPrivateGame = assets.load("gfx/title_screen/joining_private_game.png", true);
		this.chooseAnotherName = assets.load("gfx/title_screen/choose_another_name.png", true);
		this.noSuchPrivateGame = assets.load("gfx/title_screen/no_such_private_game.png", true);
		this.waitingForOtherPlayers = assets.load("gfx/title_screen/waiting_for_other_players.png", true);
		this.waitingForFriends = assets.load("gfx/title_screen/waiting_for_friends.png", true);
		this.failed = assets.load("gfx/title_screen/failed.png", true);
		this.serverFull = assets.load("gfx/title_screen/server_full.png", true);
		this.playerNameBox = assets.load("gfx/title_screen/player_name_box.png", true);
		
		this.playerNames = new ArrayList<String>();
		
		this.table = new ChainController();

		// Eight spinner frames; the literal "0" before i gives file suffixes 00 through 07.
		this.throbbers2 = new Glyph[8];
		for (int i = 0; i < this.throbbers2.length; i++) {
			this.throbbers2[i] = assets.load("gfx/title_screen/large_progress_throbber0" + i + ".png", true);
		}

		this.playOfflineButton = new Button("gfx/title_screen/play_offline_button.png", context.getAssetLoader());
		this.playOfflineButton.posX = 125;
		this.playOfflineButton.posY = 151;
		
		this.playOnlineButton = new Button("gfx/title_screen/play_online_button.png", context.getAssetLoader());
		this.playOnlineButton.posX = 464;
		this.playOnlineButton.posY = 151;

		this.mugginsButton = new Button("gfx/title_screen/muggins_button.png", context.getAssetLoader());
		this.mugginsButton.posX = 295;
		this.mugginsButton.posY = 44;

		this.blockingButton = new Button("gfx/title_screen/blocking_button.png", context.getAssetLoader());
		this.blockingButton.posX = 295;
		this.blockingButton.posY = 151;

		this.optionsButton = new Button("gfx/title_screen/options_button.png", context.getAssetLoader());
		this.optionsButton.posX = 125;
		this.optionsButton.posY = 258;

		this.rateButton = new Button("gfx/title_screen/rate_button.png", context.getAssetLoader());
		this.rateButton.posX = 464;
		this.rateButton.posY = 258;

		this.exitButton = new Button("gfx/title_screen/exit_button.png", context.getAssetLoader());
		this.exitButton.posX = 295;
		this.exitButton.posY = 365;

		this.cancelButton = new Button("gfx/title_screen/cancel_button.png", context.getAssetLoader());
		this.cancelButton.posX = 295;
		this.cancelButton.posY = 315;

		// A second cancel button placed at y 365 rather than 315; every waiting state draws and
		// tests this one.
		this.cancelWaitButton = new Button("gfx/title_screen/cancel_button.png", context.getAssetLoader());
		this.cancelWaitButton.posX = 295;
		this.cancelWaitButton.posY = 365;

		this.editNameButton = new Button("gfx/title_screen/edit_name_button.png", context.getAssetLoader());
		this.editNameButton.posX = 125;
		this.editNameButton.posY = 44;

		this.helpButton = new Button("gfx/title_screen/help_button.png", context.getAssetLoader());
		this.helpButton.posX = 125;
		this.helpButton.posY = 151;

		this.moreGamesButton = new Button("gfx/title_screen/more_games_button.png", context.getAssetLoader());
		this.moreGamesButton.posX = 464;
		this.moreGamesButton.posY = 151;

		this.shareButton = new Button("gfx/title_screen/share_button.png", context.getAssetLoader());
		this.shareButton.posX = 125;
		this.shareButton.posY = 258;

		this.aboutButton = new Button("gfx/title_screen/about_button.png", context.getAssetLoader());
		this.aboutButton.posX = 464;
		this.aboutButton.posY = 258;

		this.backButton = new Button("gfx/title_screen/back_button.png", context.getAssetLoader());
		this.backButton.posX = 295;
		this.backButton.posY = 365;

		this.joinPublicGameButton = new Button("gfx/title_screen/join_public_game_button.png", context.getAssetLoader());
		this.joinPublicGameButton.posX = 295;
		this.joinPublicGameButton.posY = 44;
		
		this.joinPrivateGameButton = new Button("gfx/title_screen/join_private_game_button.png", context.getAssetLoader());
		this.joinPrivateGameButton.posX = 295;
		this.joinPrivateGameButton.posY = 151;
		
		this.createPrivateGameButton = new Button("gfx/title_screen/create_private_game_button.png", context.getAssetLoader());
		this.createPrivateGameButton.posX = 295;
		this.createPrivateGameButton.posY = 258;
		
		this.twoPlayersButton = new Button("gfx/title_screen/2_players_button.png", context.getAssetLoader());
		this.twoPlayersButton.posX = 295;
		this.twoPlayersButton.posY = 44;
		
		this.threePlayersButton = new Button("gfx/title_screen/3_players_button.png", context.getAssetLoader());
		this.threePlayersButton.posX = 295;
		this.threePlayersButton.posY = 151;
		
		this.fourPlayersButton = new Button("gfx/title_screen/4_players_button.png", context.getAssetLoader());
		this.fourPlayersButton.posX = 295;
		this.fourPlayersButton.posY = 258;
	}

	@Override
	public void reset() {
		this.gameState.startFadeIn();
		// State 0 holds the screen until the fade finishes; updateTransition then moves it to
		// STATE_TITLE.
		this.state = 0;
		// The theme is read from settings on every reset, so a theme changed in options reaches
		// the chain the next time this screen resets.
		this.table.setColorScheme(this.settings.getDominoTheme());
		this.table.reset();
	}
	
	/**
	 * Runs on the UI thread. Disconnecting makes the worker's isConnected checks fail, and because
	 * state is already JOIN_OR_CREATE, the worker's state-guarded failure writes leave the menu
	 * where the user put it.
	 */
	private void cancelConnection() {
		this.context.getServerConnection().disconnect();
		this.state = STATE_JOIN_OR_CREATE;
	}
	
	/**
	 * Creates a private game under gameName for playerCount players. `state` is set before the
	 * thread starts, so the thread's failure checks see STATE_CREATING_PRIVATE_GAME. If the user
	 * cancels first, those checks fail and the screen they moved to is left alone.
	 */
	private void createPrivateGame(final String gameName, final int playerCount) {
		this.joinedPublicGame = false;
		this.playerNames.clear();
		this.state = STATE_CREATING_PRIVATE_GAME;
		// Worker sequence: connect, send the create request, wait for start in the lobby loop,
		// then fade out to the table. Any lost connection along the way ends the thread.
		Thread createThread = new Thread() {
			@Override
			public void run() {
				GameServerConnection connection = GameScreen2.this.context.getServerConnection();
				connection.connect();
				// connect is followed by an isConnected check, and each later network call is
				// checked the same way, since a failure shows up as a dropped connection.
				if (!connection.isConnected()) {
					if (GameScreen2.this.state == STATE_CREATING_PRIVATE_GAME) {
						GameScreen2.this.state = STATE_SERVER_ERROR;
					}
					return;
				}
				// Only 18 and 2 are treated as refusals below; any other result counts as success
				// and enters the lobby.
				int result = connection.createPrivateGame(GameScreen2.this.settings.getPlayerName(),
						gameName, GameScreen2.this.gameState.getGameType(), 
						playerCount);
				if (!connection.isConnected()) {
					if (GameScreen2.this.state == STATE_CREATING_PRIVATE_GAME) {
						GameScreen2.this.state = STATE_SERVER_ERROR;
					}
					return;
				}
				
				// 18 leads to the choose-another-name picture and 2 to server-full. Each sets
				// state and then disconnects, so the user lands on a picture with only a back
				// button.
				if (result == 18) {
					GameScreen2.this.state = STATE_CHOOSE_ANOTHER_NAME;
					connection.disconnect();
					return;
				} else if (result == 2) {
					GameScreen2.this.state = STATE_SERVER_FULL;
					connection.disconnect();
					return;
				}
				
				// The lobby phase starts here; update animates the spinner and offers cancel for
				// as long as this state holds.
				GameScreen2.this.state = STATE_WAITING_FOR_FRIENDS;
				boolean waitingForStart = true;

				// One server line per pass, formatted "code:field:field". Code 3 carries the game
				// type and player count and ends the loop, for example "3:1:2" sets type 1 with 2
				// players. Code 20 replaces the whole name list, for example "20:alpha:beta" gives
				// [alpha, beta]. Other codes are logged and ignored.
				while (waitingForStart) {
					if (connection.isConnected()) {
						String line = connection.readMessage();
						// A null line ends the thread without touching state.
						if (line == null) {
							return;
						}
						
						try {
							String[] arr = line.split(":");
							// A non-numeric code or number field throws NumberFormatException,
							// caught below, so the line is skipped. With "3:x:2", parsing x fails
							// before setGameType, and the loop keeps waiting.
							int code = Integer.parseInt(arr[0]);
							GameScreen2.this.context.getLog().log("Got back " + line);
							switch (code) {
								case 3:
									GameScreen2.this.gameState.setGameType(Integer.parseInt(arr[1]));
									GameScreen2.this.gameState.setPlayerCount(Integer.parseInt(arr[2]));
									waitingForStart = false;
									break;
								case 20:
									// Locked on the list itself, the same monitor draw uses, so a
									// frame never sees a half-rebuilt list.
									synchronized (GameScreen2.this.playerNames) {
										GameScreen2.this.playerNames.clear();

										for (int i = 1; i < arr.length; i++) {
											GameScreen2.this.playerNames.add(arr[i]);
										}
									}
								break;
							}
						} catch (NumberFormatException e) {
						}
					} else {
						if (GameScreen2.this.state == STATE_WAITING_FOR_FRIENDS) {
							GameScreen2.this.state = STATE_SERVER_ERROR;
						}
						return;
					}
				}

				// Connection checked again after the start message before leaving for the table.
				if (!connection.isConnected()) {
					if (GameScreen2.this.state == STATE_WAITING_FOR_FRIENDS) {
						GameScreen2.this.state = STATE_SERVER_ERROR;
					}
					return;
				}

				// The fade-out starts here; updateTransition calls switchScreen(2) once it
				// finishes while state is STATE_TABLE.
				GameScreen2.this.gameState.startFadeOut();
				GameScreen2.this.state = STATE_TABLE;
			}
		};
		createThread.start();
	}
	
	/**
	 * Joins an existing private game by its name. The caller sets STATE_JOINING_PRIVATE_GAME
	 * before calling, which the failure checks rely on. A result of 19 shows the no-such-game
	 * picture, and a result of 2 shows the server-full picture.
	 */
	private void joinPrivateGame(final String gameName) {
		this.joinedPublicGame = false;
		this.playerNames.clear();
		// Same sequence as createPrivateGame, but it sends a join request by name and its early
		// failure checks guard on STATE_JOINING_PRIVATE_GAME.
		Thread joinThread = new Thread() {
			@Override
			public void run() {
				GameServerConnection connection = GameScreen2.this.context.getServerConnection();
				connection.connect();
				if (!connection.isConnected()) {
					if (GameScreen2.this.state == STATE_JOINING_PRIVATE_GAME) {
						GameScreen2.this.state = STATE_SERVER_ERROR;
					}
					return;
				}
				
				// The player name comes from settings and the game name from the caller; any
				// result other than 19 or 2 enters the lobby.
				int result = connection.joinPrivateGame(GameScreen2.this.settings.getPlayerName(), gameName);
				if (!connection.isConnected()) {
					if (GameScreen2.this.state == STATE_JOINING_PRIVATE_GAME) {
						GameScreen2.this.state = STATE_SERVER_ERROR;
					}
					return;
				}
				
				if (result == 19) {
					GameScreen2.this.state = STATE_NO_SUCH_PRIVATE_GAME;
					connection.disconnect();
					return;
				} else if (result == 2) {
					GameScreen2.this.state = STATE_SERVER_FULL;
					connection.disconnect();
					return;
				}
				
				GameScreen2.this.state = STATE_WAITING_FOR_FRIENDS;
				boolean waitingForStart = true;

				// Same line handling as createPrivateGame's loop: code 3 starts the game and code
				// 20 replaces the name list.
				while (waitingForStart) {
					if (connection.isConnected()) {
						String line = connection.readMessage();
						if (line == null) {
							return;
						}
						
						try {
							String[] arr = line.split(":");
							int code = Integer.parseInt(arr[0]);
							GameScreen2.this.context.getLog().log("Got back " + line);
							switch (code) {
								case 3:
									GameScreen2.this.gameState.setGameType(Integer.parseInt(arr[1]));
									GameScreen2.this.gameState.setPlayerCount(Integer.parseInt(arr[2]));
									waitingForStart = false;
									break;
								case 20:
									synchronized (GameScreen2.this.playerNames) {
										GameScreen2.this.playerNames.clear();

										for (int i = 1; i < arr.length; i++) {
											GameScreen2.this.playerNames.add(arr[i]);
										}
									}
								break;
							}
						} catch (NumberFormatException e) {
						}
					} else {
						if (GameScreen2.this.state == STATE_WAITING_FOR_FRIENDS) {
							GameScreen2.this.state = STATE_SERVER_ERROR;
						}
						return;
					}
				}

				if (!connection.isConnected()) {
					if (GameScreen2.this.state == STATE_WAITING_FOR_FRIENDS) {
						GameScreen2.this.state = STATE_SERVER_ERROR;
					}
					return;
				}

				// The table screen is reached through the fade; see updateTransition.
				GameScreen2.this.gameState.startFadeOut();
				GameScreen2.this.state = STATE_TABLE;
			}
		};
		joinThread.start();
	}
	
	/**
	 * Joins a public game of the current game type. joinedPublicGame, set here, selects the "waiting
	 * for other players" picture in draw. The caller sets STATE_JOINING_PUBLIC_GAME just before
	 * calling it, so the thread's failure checks see that state.
	 */
	private void joinPublicGame() {
		this.joinedPublicGame = true;
		this.playerNames.clear();
		// Public join sends the player name and the currently selected game type; only result 2 is
		// treated as a refusal.
		Thread joinThread = new Thread() {
			@Override
			public void run() {
				GameServerConnection connection = GameScreen2.this.context.getServerConnection();
				connection.connect();
				if (!connection.isConnected()) {
					if (GameScreen2.this.state == STATE_JOINING_PUBLIC_GAME) {
						GameScreen2.this.state = STATE_SERVER_ERROR;
					}
					return;
				}
				
				int result = connection.joinPublicGame(GameScreen2.this.settings.getPlayerName(),
						GameScreen2.this.gameState.getGameType());
				if (!connection.isConnected()) {
					if (GameScreen2.this.state == STATE_JOINING_PUBLIC_GAME) {
						GameScreen2.this.state = STATE_SERVER_ERROR;
					}
					return;
				}
				
				if (result == 2) {
					GameScreen2.this.state = STATE_SERVER_FULL;
					connection.disconnect();
					return;
				}
				
				if (!connection.isConnected()) {
					if (GameScreen2.this.state == STATE_JOINING_PUBLIC_GAME) {
						GameScreen2.this.state = STATE_SERVER_ERROR;
					}
					return;
				}
				
				// From here on, failure checks guard on STATE_WAITING_FOR_FRIENDS instead of
				// STATE_JOINING_PUBLIC_GAME.
				GameScreen2.this.state = STATE_WAITING_FOR_FRIENDS;
				boolean waitingForStart = true;

				// Same protocol handling as the private-game loops.
				while (waitingForStart) {
					if (connection.isConnected()) {
						String line = connection.readMessage();
						if (line == null) {
							return;
						}
						
						try {
							String[] arr = line.split(":");
							int code = Integer.parseInt(arr[0]);
							GameScreen2.this.context.getLog().log("Got back " + line);
							switch (code) {
								case 3:
									GameScreen2.this.gameState.setGameType(Integer.parseInt(arr[1]));
									GameScreen2.this.gameState.setPlayerCount(Integer.parseInt(arr[2]));
									waitingForStart = false;
									break;
								case 20:
									synchronized (GameScreen2.this.playerNames) {
										GameScreen2.this.playerNames.clear();

										for (int i = 1; i < arr.length; i++) {
											GameScreen2.this.playerNames.add(arr[i]);
										}
									}
								break;
							}
						} catch (NumberFormatException e) {
						}
					} else {
						if (GameScreen2.this.state == STATE_WAITING_FOR_FRIENDS) {
							GameScreen2.this.state = STATE_SERVER_ERROR;
						}
						return;
					}
				}

				if (!connection.isConnected()) {
					if (GameScreen2.this.state == STATE_WAITING_FOR_FRIENDS) {
						GameScreen2.this.state = STATE_SERVER_ERROR;
					}
					return;
				}

				// startFadeOut is called before state becomes STATE_TABLE, matching the other two
				// workers.
				GameScreen2.this.gameState.startFadeOut();
				GameScreen2.this.state = STATE_TABLE;
			}
		};
		joinThread.start();
	}
	
	/**
	 * Skips the domino equal to currentDomino, so the chain loop leaves it out and draw paints it
	 * last, on top; passing null as currentDomino draws it. Each domino is painted in three layers
	 * at one position: the left mask in its top colour, the right mask in its bottom colour, then
	 * the face from the current theme row, with rotate called before each layer.
	 */
	private void drawDomino(Domino domino, Domino currentDomino) {
		if (!domino.equals(currentDomino)) {
			this.renderer.setColor(domino.topR, domino.topG, domino.topB, 1);
			this.renderer.rotate(domino.currentAngle);
			this.renderer.drawImage(this.leftMask, (int)domino.posX, (int)domino.posY);
			this.renderer.setColor(domino.bottomR, domino.bottomG, domino.bottomB, 1);
			this.renderer.rotate(domino.currentAngle);
			this.renderer.drawImage(this.rightMask, (int)domino.posX, (int)domino.posY);
			this.renderer.rotate(domino.currentAngle);
			// A flipped domino shows its own face column (id); an unflipped one shows column 0.
			this.renderer.drawImage(
					domino.isFlipped() ? this.tableTiles[this.settings.getDominoTheme()][domino.id] : this.tableTiles[this.settings.getDominoTheme()][0],
					(int)domino.posX, (int)domino.posY);
		}
	}
	
	/*
	 * Advances the fade and moves on once it has finished.
	 */
	private void updateTransition() {
		// The fade advances one step per call. State 0 moves to the title without changing
		// screens, while table, help, about and more-games pass 2, 3, 4 and 5 to switchScreen; in
		// any other state a finished fade does nothing.
		Tween tween = this.gameState.getFade();
		tween.advance();
		if (tween.isFinished()) {
			if (this.state == 0) {
				this.state = STATE_TITLE;
			} else if (this.state == STATE_TABLE) {
				this.gameState.switchScreen(2);
			} else if (this.state == STATE_HELP) {
				this.gameState.switchScreen(3);
			} else if (this.state == STATE_ABOUT) {
				this.gameState.switchScreen(4);
			} else if (this.state == STATE_MORE_GAMES) {
				this.gameState.switchScreen(5);
			}
		}
	}
	
	@Override
	public void update() {
		// drain is called on every update, including frames that return early below.
		Cell cell = this.context.getCellQueue().drain();
		Pointer pointer = new Pointer(cell.x, cell.y, cell.occupied);

		// While an ad shows, nothing advances, not even the chain animation or the fade.
		if (this.gameState.isAdShowing()) {
			return;
		}
		
		// The flag is cleared before createPrivateGame runs, so a request is acted on once. It
		// reuses the stored game name and player count and is handled ahead of the fade check.
		if (this.gameState.isCreateRequested()) {
			this.gameState.setCreateRequested(false);
			createPrivateGame(this.gameState.getGameName(), this.gameState.getPlayerCount());
		}
		
		this.table.update();
		
		// While a fade runs, only the transition advances and menu input is ignored.
		if (!this.gameState.getFade().isFinished()) {
			updateTransition();
			return;
		}
		
		// Message 10 is sent once per request; afterwards, update returns early for as long as the
		// external screen is marked showing.
		if (this.gameState.isExternalScreenRequested()) {
			this.gameState.setExternalScreenRequested(false);
			this.gameState.setExternalScreenShowing(true);
			AppGlobals.handler.sendEmptyMessage(10);
		}
		
		if (this.gameState.isExternalScreenShowing()) {
			return;
		}
	
		/*
		 * Overlays take precedence.
		 */
		if (this.overlay.active) {
			// Once the overlay closes, state returns to STATE_PLAYER_COUNT whatever the answer
			// was. Query 1 is the ad question asked in the naming branch, and answer 1 marks the
			// ad as showing and sends message 4.
			this.overlay.handleTouch(pointer, this.gameState.isBackPressed());
			if (!this.overlay.active) {
				this.state = STATE_PLAYER_COUNT;
				if (this.overlay.getQueryId() == 1 && this.overlay.result == 1) {
					this.gameState.setAdShowing(true);
					AppGlobals.handler.sendEmptyMessage(4);
				}
			}
			return;
		}
		
		switch (this.state) {
		case STATE_TITLE:
			// Offline play fixes the player count at 4. The back key on the title, or the exit
			// button, sends message -1.
			if (PlacementCheck.canPlace(this.playOfflineButton, pointer)) {
				this.gameState.setPlayerCount(4);
				this.gameState.setOnline(false);
				this.state = STATE_GAME_TYPE;
			} else if (PlacementCheck.canPlace(this.playOnlineButton, pointer)) {
				this.gameState.setOnline(true);
				this.state = STATE_JOIN_OR_CREATE;
			} else if (PlacementCheck.canPlace(this.optionsButton, pointer)) {
				this.state = STATE_OPTIONS;
			} else if (this.gameState.isBackPressed() || PlacementCheck.canPlace(this.exitButton, pointer)) {
				AppGlobals.handler.sendEmptyMessage(-1);
			} else if (PlacementCheck.canPlace(this.rateButton, pointer)) {
				AppGlobals.handler.sendEmptyMessage(6);
			}
			break;
		case STATE_GAME_TYPE:
			// Muggins stores game type 0 and blocking stores 1. Offline fades straight to the
			// table; online goes to the player-count menu for a private game or starts a public
			// join. For a public join, state is set before joinPublicGame so its worker's checks
			// see STATE_JOINING_PUBLIC_GAME.
			if (PlacementCheck.canPlace(this.mugginsButton, pointer)) {
				this.gameState.setGameType(0);
				if (!this.gameState.isOnline()) {
					this.gameState.startFadeOut();
					this.state = STATE_TABLE;
				} else {
					if (this.privateGame) {
						this.state = STATE_PLAYER_COUNT;
					} else {
						this.state = STATE_JOINING_PUBLIC_GAME;
						joinPublicGame();
					}
				}
			} else if (PlacementCheck.canPlace(this.blockingButton, pointer)) {
				this.gameState.setGameType(1);
				if (!this.gameState.isOnline()) {
					this.gameState.startFadeOut();
					this.state = STATE_TABLE;
				} else {
					if (this.privateGame) {
						this.state = STATE_PLAYER_COUNT;
					} else {
						this.state = STATE_JOINING_PUBLIC_GAME;
						joinPublicGame();
					}
				}
			} else if (this.gameState.isBackPressed() || PlacementCheck.canPlace(this.backButton, pointer)) {
				// Back returns to the menu this path came from: join-or-create when online, the
				// title when offline.
				this.state = this.gameState.isOnline() ? STATE_JOIN_OR_CREATE : STATE_TITLE;
			}
			break;
		case STATE_TABLE:
			break;
		case STATE_JOINING_PUBLIC_GAME:
		case STATE_CREATING_PRIVATE_GAME:
		case STATE_JOINING_PRIVATE_GAME:
		case STATE_WAITING_FOR_FRIENDS:
			// The counter drops by one per update. At -1 the frame advances, wrapping to 0, and
			// the counter resets to 4, so each frame lasts five updates.
			this.throbberCounter--;
			if (this.throbberCounter < 0) {
				this.throbberIndex++;
				if (this.throbberIndex >= this.throbbers.length) {
					this.throbberIndex = 0;
				}
				this.throbberCounter = 4;
			} else {
				if (this.gameState.isBackPressed() || PlacementCheck.canPlace(this.cancelWaitButton, pointer)) {
					cancelConnection();
				}
			}
			break;
		// Every error picture leads back to the join-or-create menu.
		case STATE_SERVER_ERROR:
		case STATE_CHOOSE_ANOTHER_NAME:
		case STATE_NO_SUCH_PRIVATE_GAME:
		case STATE_SERVER_FULL:
			if (this.gameState.isBackPressed() || PlacementCheck.canPlace(this.backButton, pointer)) {
				this.state = STATE_JOIN_OR_CREATE;
			}
			break;
		case STATE_JOIN_OR_CREATE:
			if (PlacementCheck.canPlace(this.joinPublicGameButton, pointer)) {
				this.privateGame = false;
				this.state = STATE_GAME_TYPE;
			} else if (PlacementCheck.canPlace(this.createPrivateGameButton, pointer)) {
				this.privateGame = true;
				this.state = STATE_GAME_TYPE;
			} else if (PlacementCheck.canPlace(this.joinPrivateGameButton, pointer)) {
				// Opens the text dialog with argument "2". STATE_NAMING_GAME_TO_JOIN then waits for
				// the dialog state to return to 0.
				this.gameState.setDialogState(1);
				Message msg = Message.obtain(AppGlobals.handler, 8, "2");
				AppGlobals.handler.sendMessage(msg);
				this.state = STATE_NAMING_GAME_TO_JOIN;
			} else if (this.gameState.isBackPressed() || PlacementCheck.canPlace(this.backButton, pointer)) {
				this.state = STATE_TITLE;
			}
			break;
		case STATE_OPTIONS:
			// Buttons are ignored while a text dialog is open (dialog state not 0). Edit name
			// opens dialog "0". Help, about and more games set their state before starting the
			// fade, so updateTransition can pick the screen.
			if (this.gameState.getDialogState() == 0) {
				if (PlacementCheck.canPlace(this.editNameButton, pointer)) {
					this.gameState.setDialogState(1);
					Message msg = Message.obtain(AppGlobals.handler, 8, "0");
					AppGlobals.handler.sendMessage(msg);
				} else if (PlacementCheck.canPlace(this.helpButton, pointer)) {
					this.state = STATE_HELP;
					this.gameState.startFadeOut();
				} else if (PlacementCheck.canPlace(this.shareButton, pointer)) {
					AppGlobals.handler.sendEmptyMessage(5);
				} else if (PlacementCheck.canPlace(this.aboutButton, pointer)) {
					this.state = STATE_ABOUT;
					this.gameState.startFadeOut();
				} else if (PlacementCheck.canPlace(this.moreGamesButton, pointer)) {
					this.state = STATE_MORE_GAMES;
					this.gameState.startFadeOut();
				} else if (this.gameState.isBackPressed() || PlacementCheck.canPlace(this.backButton, pointer)) {
					this.state = STATE_TITLE;
				}
			}
			break;
		case STATE_PLAYER_COUNT:
			// After a count is picked, dialog "1" asks for the game name.
			// STATE_NAMING_PRIVATE_GAME waits for the dialog to close.
			if (PlacementCheck.canPlace(this.twoPlayersButton, pointer)) {
				// The chosen count is stored in gameState and read back when naming finishes, or
				// when a create request comes in after the ad.
				this.gameState.setPlayerCount(2);
				this.gameState.setDialogState(1);
				Message msg = Message.obtain(AppGlobals.handler, 8, "1");
				AppGlobals.handler.sendMessage(msg);
				this.state = STATE_NAMING_PRIVATE_GAME;
			} else if (PlacementCheck.canPlace(this.threePlayersButton, pointer)) {
				this.gameState.setPlayerCount(3);
				this.gameState.setDialogState(1);
				Message msg = Message.obtain(AppGlobals.handler, 8, "1");
				AppGlobals.handler.sendMessage(msg);
				this.state = STATE_NAMING_PRIVATE_GAME;
			} else if (PlacementCheck.canPlace(this.fourPlayersButton, pointer)) {
				this.gameState.setPlayerCount(4);
				this.gameState.setDialogState(1);
				Message msg = Message.obtain(AppGlobals.handler, 8, "1");
				AppGlobals.handler.sendMessage(msg);
				this.state = STATE_NAMING_PRIVATE_GAME;
			} else if (this.gameState.isBackPressed() || PlacementCheck.canPlace(this.backButton, pointer)) {
				this.state = STATE_JOIN_OR_CREATE;
			}
			break;
		case STATE_HELP:
		case STATE_ABOUT:
		case STATE_MORE_GAMES:
			break;
		case STATE_NAMING_PRIVATE_GAME:
		case STATE_NAMING_GAME_TO_JOIN:
			// Waits for the dialog to close (state 0). An empty or null name returns to the
			// previous menu. A join name sets the state before joinPrivateGame, as that method
			// requires. A create name with ads enabled asks the ad question only when a rewarded
			// ad is loaded and not yet watched. For example, loaded true and watched false shows
			// the question, while loaded false creates at once.
			if (this.gameState.getDialogState() == 0) {
				String name = this.gameState.getGameName();
				if (name != null && name.length() > 0) {
					if (this.state == STATE_NAMING_GAME_TO_JOIN) {
						this.state = STATE_JOINING_PRIVATE_GAME;
						joinPrivateGame(name);
					} else {
						if (this.gameState.isAdsEnabled()) {
							if (!this.gameState.isRewardedAdLoaded() || this.gameState.isAdWatched()) {
								createPrivateGame(name, this.gameState.getPlayerCount());
							} else {
								this.overlay.showQuestion("Watch an advert to create a private game?", 1);
							}
						} else {
							createPrivateGame(name, this.gameState.getPlayerCount());
						}
					}
				} else {
					this.state = this.state == STATE_NAMING_GAME_TO_JOIN ? STATE_JOIN_OR_CREATE : STATE_PLAYER_COUNT;
				}
			}
			break;
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		// Each frame is rebuilt from scratch: clear, then a scale by the surface size before the
		// backdrop.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(this.screenWidth, this.screenHeight, 0);
		
		this.renderer.begin();
		this.renderer.translate(0, 0);

		/*
		 * Draw the table.
		 */
		this.renderer.drawImage(this.tableTextures[this.settings.getBackgroundTheme()], 0, 0);
		
		// The current domino is fetched first so the chain loop can skip it and it can be painted
		// last, over the rest.
		Domino currentDomino = this.table.getCurrent();
		for (Domino domino : this.table.getChain()) {
			drawDomino(domino, currentDomino);
		}
		
		if (currentDomino != null) {
			drawDomino(currentDomino, null);
		}
		
		// Shades the whole 800-by-480 backdrop with 30% black before any menu picture is drawn.
		Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.3f, this.renderer);
		
		/*
		 * Draw state specific content.
		 */
		switch (this.state) {
		case STATE_TITLE:
			this.renderer.drawImage(this.logo, 0, 22);
			drawButton(this.playOfflineButton);
			drawButton(this.playOnlineButton);
			drawButton(this.optionsButton);
			drawButton(this.rateButton);
			drawButton(this.exitButton);
			break;
		case STATE_GAME_TYPE:
			drawButton(this.mugginsButton);
			drawButton(this.blockingButton);
			drawButton(this.backButton);
			break;
		case STATE_JOINING_PUBLIC_GAME:
			this.renderer.drawImage(this.joiningPublicGame, 194, 33);
			// Spinner frame from throbberIndex, which update advances in the waiting states.
			this.renderer.drawImage(this.throbbers2[this.throbberIndex], 365, 216);
			drawButton(this.cancelWaitButton);
			break;
		case STATE_CREATING_PRIVATE_GAME:
			this.renderer.drawImage(this.creatingPrivateGame, 183, 33);
			this.renderer.drawImage(this.throbbers2[this.throbberIndex], 365, 216);
			drawButton(this.cancelWaitButton);
			break;
		case STATE_JOINING_PRIVATE_GAME:
			this.renderer.drawImage(this.joiningPrivateGame, 183, 33);
			this.renderer.drawImage(this.throbbers2[this.throbberIndex], 365, 216);
			drawButton(this.cancelWaitButton);
			break;
		case STATE_CHOOSE_ANOTHER_NAME:
			this.renderer.drawImage(this.chooseAnotherName, 172, 33);
			drawButton(this.backButton);
			break;
		case STATE_NO_SUCH_PRIVATE_GAME:
			this.renderer.drawImage(this.noSuchPrivateGame, 229, 33);
			drawButton(this.backButton);
			break;
		case STATE_SERVER_ERROR:
			this.renderer.drawImage(this.failed, 209, 33);
			drawButton(this.backButton);
			break;
		case STATE_WAITING_FOR_FRIENDS:
			// joinedPublicGame picks the wording; the four name boxes are always drawn, even when
			// they are empty.
			if (this.joinedPublicGame) {
				this.renderer.drawImage(this.waitingForOtherPlayers, 63, 45);
			} else {
				this.renderer.drawImage(this.waitingForFriends, 63, 45);
			}
			this.renderer.drawImage(this.playerNameBox, 33, 168);
			this.renderer.drawImage(this.playerNameBox, 492, 168);
			this.renderer.drawImage(this.playerNameBox, 33, 243);
			this.renderer.drawImage(this.playerNameBox, 492, 243);
			String name;
			// Drawn under the same lock the workers use. At most four names are shown, each in a
			// 273-by-66 area at the matching xPositions/yPositions entry. For example, three names
			// fill boxes 0 to 2 and leave the lower-right box empty.
			synchronized (this.playerNames) {
				bounds.width = 273;
				bounds.height = 66;
				int nameCount = Math.min(this.playerNames.size(), xPositions.length);
				for (int i = 0; i < nameCount; i++) {
					name = this.playerNames.get(i);
					bounds.x = xPositions[i];
					bounds.y = yPositions[i];
					textRenderer.queueText(0, 1, name, 30, bounds, 1, 1, 0, null);
				}
			}
			this.renderer.drawImage(this.throbbers2[this.throbberIndex], 365, 216);
			drawButton(this.cancelWaitButton);
			break;
		// While the join-name dialog is open, the join-or-create buttons stay visible behind it.
		case STATE_JOIN_OR_CREATE:
		case STATE_NAMING_GAME_TO_JOIN:
			drawButton(this.joinPublicGameButton);
			drawButton(this.createPrivateGameButton);
			drawButton(this.joinPrivateGameButton);
			drawButton(this.backButton);
			break;
		case STATE_SERVER_FULL:
			this.renderer.drawImage(this.serverFull, 224, 81);
			drawButton(this.backButton);
			break;
		// Shows the current player name across the top in a 596-by-68 area, above the edit-name
		// button.
		case STATE_OPTIONS:
			bounds.x = 102;
			bounds.y = 44;
			bounds.width = 596;
			bounds.height = 68;
			this.textRenderer.queueText(0, 1, this.settings.getPlayerName(), 30, bounds, 1, 1, 0, null);
			drawButton(this.editNameButton);
			drawButton(this.shareButton);
			drawButton(this.moreGamesButton);
			drawButton(this.helpButton);
			drawButton(this.aboutButton);
			drawButton(this.backButton);
			break;
		case STATE_PLAYER_COUNT:
		// While the game-name dialog is open, the player-count buttons stay visible behind it.
		case STATE_NAMING_PRIVATE_GAME:
			drawButton(this.twoPlayersButton);
			drawButton(this.threePlayersButton);
			drawButton(this.fourPlayersButton);
			drawButton(this.backButton);
			break;
		// These states exist only while fading out to their own screens, so only the dimmed
		// backdrop is drawn.
		case STATE_HELP:
		case STATE_MORE_GAMES:
		case STATE_ABOUT:
			break;
		}
	}
}
