/*
 * Runs one four-player dominoes round one frame at a time. update() first animates all 28 tiles,
 * then moves a state machine through dealing, choosing the first player, alternating user and AI
 * turns, a countdown once the round stops, scoring and crediting the round score. Several phases
 * wait until isAnimating() reports that no tile is still moving. placeTile keeps the chain's
 * bounding box and the four openEnds slots up to date, and switches every board tile to a scaled
 * layout once the chain grows too large. newGame must run before update does anything, since
 * update has no case for STATE_INIT. gameMode, set through configure, changes the score rounding
 * and the opening-double rule.
 */
package com.lorlezo.ultradominoes.chain;

import com.lorlezo.ultradominoes.session.GameContext;
import com.lorlezo.ultradominoes.util.RandomUtil;
import java.util.ArrayList;
import java.util.List;

public class GameRound {
	/**
	 * Reloaded into delay on every normal hand-over in nextTurn, so once a round stops the
	 * TURN_DELAY countdown runs for up to 90 updates from the last hand-over.
	 */
	private static final int DELAY_TURN_END = 90;

	/**
	 * update's switch has no case for INIT, RECONFIG or ENDGAME, so the round stays in those
	 * states until newGame or rankPlayers changes state.
	 */
	public static final int STATE_INIT         = 0;
	public static final int STATE_DEAL         = 1;
	public static final int STATE_FIRST_PLAYER = 2;
	public static final int STATE_ANIMATING    = 3;
	public static final int STATE_TURN_USER    = 4;
	public static final int STATE_TURN_AI      = 5;
	public static final int STATE_SCORING      = 6;
	public static final int STATE_RECONFIG     = 7;
	public static final int STATE_BUILT        = 8;
	public static final int STATE_ENDGAME      = 9;
	public static final int STATE_TURN_DELAY   = 12;

	/**
	 * The 28 Domino objects are built once and reused every game; stock and board only hold
	 * references to these same objects.
	 */
	protected final List<Domino> tiles;
	protected final List<Domino> stock;
	protected final List<Domino> board;
	protected final GameContext host;
	/**
	 * Index 0 is the user: newGame resets it with a false flag and names it "You". playerOrder
	 * starts as 0..3 and is re-sorted by rankPlayers.
	 */
	protected final TurnManager2[] players;
	protected final int[] playerOrder;
	/**
	 * The chain's four open ends. The first placed tile fills all four, and later placements
	 * replace the slot that held the target.
	 */
	private final Domino[] openEnds;
	protected int gameMode, difficulty;
	private boolean opened;
	/**
	 * delay is one countdown shared by dealing (one tile every third update) and the end-of-round
	 * pause.
	 */
	protected int state, dealt, dealCount, delay, currentPlayer, score;
	
	/**
	 * Pixel bounding box of the laid chain. It grows as tiles stick out and moves with the whole
	 * chain when placeTile recentres it.
	 */
	private int passes, chainLeft, chainTop, chainRight, chainBottom;
	protected int winnerIndex;
	protected int colorScheme;
	public boolean largeLayout;
	/**
	 * Counts rankPlayers calls; only newGame(true) sets it back to zero.
	 */
	private int moveCount;

	public GameRound(GameContext host) {
		this.host = host;

		// Every tile starts stacked at the same point (400, 240).
		tiles = new ArrayList<Domino> ( );
		for (int i = 0; i < 28; i++) {
			Domino d = new Domino (i);
			d.posX = 400;
			d.posY = 240;
			tiles.add(d);
		}
		stock = new ArrayList<Domino> ( );
		board = new ArrayList<Domino> ( );
		
		players = new TurnManager2[4];
		playerOrder = new int[4];
		for (int i = 0; i < 4; i++) {
			players[i] = new TurnManager2(this);
			playerOrder[i] = i;
		}

		openEnds = new Domino[4];

		state = STATE_INIT;
	}

	public void setColorScheme(int colorScheme) {
		this.colorScheme = colorScheme;
		for (Domino d : tiles) {
			d.setColorScheme(colorScheme);
		}
	}
	
	public int getGameMode ( ) {
		return gameMode;
	}
	
	public int getDifficulty ( ) {
		return difficulty;
	}

	/**
	 * Resets the round and shuffles, then sets STATE_DEAL. The chain origin starts at (370, 225);
	 * chainRight and chainBottom stay zero until the first tile is placed.
	 */
	public void newGame (boolean campaign) {
		score = 0;
		chainLeft = 370;
		chainTop  = 225;
		chainRight = 0;
		chainBottom = 0;
		if (campaign) moveCount = 0;
		for (int i = 0; i < 4; i++) {
			players[i].reset(i, i != 0, campaign);
			players[i].setName(i == 0 ? "You" : "CPU " + i);
		}
		board.clear ( );
		stock.clear ( );
		for (int i = 0; i < 28; i++) {
			Domino d = tiles.get(i);
			d.reset ( );
			d.posX = 400;
			d.posY = 240;
			stock.add(d);
		}
		passes = 0;
		dealt  = 0;
		opened = false;
		// Twenty tiles are dealt round-robin, so each of the four hands gets five.
		dealCount = 20;
		// reshuffle until a double lies among the tiles that will be dealt
		boolean ready = false;
		int count = 0;
		while (!ready) {
			RandomUtil.shuffle(stock);
			count = 0;
			// dealTile takes tiles from the end of stock, so this loop looks at no more than the
			// last dealCount tiles. If the first double counted from the end is 21st, count
			// reaches 20 first and the stock is shuffled again.
			for (int j = stock.size ( ) - 1; j >= 0; j--) {
				if (stock.get(j).isDouble ( )) {
					ready = true;
					break;
				} else {
					count++;
					if (count >= dealCount) {
						break;
					}
				}
			}
		}
		// Dealing starts with player 0. With delay at 0, the first tile leaves on the first
		// update.
		currentPlayer = 0;
		delay = 0;
		state = STATE_DEAL;
		largeLayout = false;
	}

	/**
	 * Waits for the dealt tiles to settle, then picks the hand with the highest getHighestPips.
	 * The strict > gives a tie to the lowest index.
	 */
	protected void chooseFirstPlayer ( ) {
		if (!isAnimating ( )) {
			currentPlayer = 0;
			int max = -1;
			for (int i = 0; i < 4; i++) {
				int value = players[i].getHighestPips( );
				if (value > max) {
					currentPlayer = i;
					max = value;
				}
			}
			players[currentPlayer].beginTurn ( );
			state = players[currentPlayer].isWaiting( ) ? STATE_TURN_AI : STATE_TURN_USER;
		}
	}

	/**
	 * Deals one tile whenever delay runs out. Because currentPlayer is not advanced after the last
	 * tile, tile k goes to player k % 4 and the 20th leaves currentPlayer at 3. Once all are dealt
	 * and nothing is moving, it parks the rest of the stock at (5, 5) and lays out the hands.
	 */
	protected void dealTile ( ) {
		if (dealt < dealCount) {
			if (--delay <= 0) {
				Domino tile = stock.remove(stock.size ( ) - 1);
				// Only hands whose isWaiting() is false, the ones that later get STATE_TURN_USER,
				// receive setFlipped(true).
				if (players[currentPlayer].isWaiting( )) {
				} else {
					tile.setFlipped(true);
				}
				players[currentPlayer].addToHand(tile);
				dealt++;
				if (dealt < dealCount) {
					currentPlayer++;
					if (currentPlayer >= 4) {
						currentPlayer = 0;
					}
					delay = 3;
				}
			}
		} else {
			if (!isAnimating( )) {
				for (Domino d : stock) {
					d.posX = 5;
					d.posY = 5;
				}
				for (int i = 0; i < 4; i++) {
					players[i].layoutHand(false);
				}
				state = STATE_FIRST_PLAYER;
			}
		}
	}

	/**
	 * Picks the round winner: the player who was current when play stopped, or, after four or more
	 * passes, a player with the lowest total.
	 */
	protected void scoreRound ( ) {
		for (int i = 0; i < 4; i++) {
			players[i].computeTotal ( );
		}
		int cp = currentPlayer;
		// blocked game: the player with the lowest total takes the round
		if (passes >= 4) {
			int low = Integer.MAX_VALUE;
			int selected = currentPlayer;
			for (int i = 0; i < 4; i++) {
				if (players[i].getTotal( ) < low) {
					low = players[i].getTotal( );
					selected = i;
				}
			}
			int ct = 0;
			for (int i = 0; i < 4; i++) {
				if (players[i].getTotal( ) == low) {
					ct++;
				}
			}
			if (ct > 1) {
				for (int i = 0; i < 4; i++) {
					if (players[i].getTotal( ) == low) {
						for (Domino tile : players[i].getHand( )) {
							if (tile.hashCode( ) < Integer.MAX_VALUE) {
								low = tile.hashCode( );
								selected = i;
							}
						}
					}
				}
			}
			cp = selected;
		}
		currentPlayer = cp;
		// Counts the opponents' leftover tiles so they can be shown in one centred row at y 146.
		int tiles = 0;
		for (int i = 0; i < 4; i++) {
			if (i == currentPlayer) {
				continue;
			}
			tiles += players[i].getHand( ).size( );
		}
		// A tile takes 59 px and the gap shrinks by 4 until the row fits in 450. For example, 7
		// tiles give 413+96=509, then 485, 461 and 437 at gap 4, so the row starts at
		// (800-437)/2=181.
		int dist = 59;
		int gap = 16;
		int total = dist * tiles + gap * (tiles - 1);
		while (total > 450) {
			gap -= 4;
			total = dist * tiles + gap * (tiles - 1);
		}
		int start = (800 - total) / 2;
		// The round score is the opponents' totals minus the winner's own total, clamped at zero.
		int bonus = 0;
		for (int i = 0; i < 4; i++) {
			if (i == currentPlayer) {
				bonus += players[i].getTotal( );
			} else {
				score += players[i].getTotal( );
				for (Domino d : players[i].getHand( )) {
					d.setOrientation(false, false);
					d.setFlipped(true);
					d.moveTowards(start, 146);
					start += dist + gap;
				}
			}
		}
		score -= bonus;
		if (score < 0) {
			score = 0;
		}
		// round the score to the nearest multiple of five
		if (gameMode == 0) {
			// For example, 23 has remainder 3 and rounds up to 25, while 22 rounds down to 20.
			int mod = score % 5;
			int div = score / 5;
			if (mod >= 3) {
				div++;
			}
			score = div * 5;
		}
		// update calls startTurn once the revealed tiles stop moving.
		state = STATE_BUILT;
	}

	/**
	 * If the current player's parsed score is under 100 in mode 0 or 1, another round is dealt.
	 * Otherwise playerOrder is selection-sorted by descending score and winnerIndex becomes the
	 * user's rank position. For example, scores 40,120,80,10 give order [1,2,0,3] and winnerIndex
	 * 2.
	 */
	public void rankPlayers ( ) {
		int score = Integer.parseInt(players[currentPlayer].getScoreText( ));
		moveCount++;
		if ((gameMode == 1 && score < 100) ||
				(gameMode == 0 && score < 100)) {
			newGame (false);
		} else {
			for (int i = 0; i < 4; i++) {
				score = Integer.parseInt(players[playerOrder[i]].getScoreText( ));
				int target = i;
				for (int j = i; j < 4; j++) {
					int selected = Integer.parseInt(players[playerOrder[j]].getScoreText( ));
					if (selected > score) {
						score = selected;
						target = j;
					}
				}
				if (target != i) {
					int tmp = playerOrder[i];
					playerOrder[i] = playerOrder[target];
					playerOrder[target] = tmp;
				}
			}
			for (int i = 0; i < 4; i++) {
				if (playerOrder[i] == 0) {
					winnerIndex = i;
				}
			}
			state = STATE_ENDGAME;
		}
	}

	/**
	 * Credits the round score to the winner chosen in scoreRound.
	 */
	protected void startTurn ( ) {
		players[currentPlayer].addScore(score);
		state = STATE_RECONFIG;
	}

	/**
	 * Hands the turn to the next player while the current hand still has tiles and fewer than four
	 * passes are recorded. Otherwise it enters the end-of-round countdown and spends its first
	 * tick.
	 */
	private void nextTurn ( ) {
		boolean future = false;
		if (!players[ currentPlayer ].getHand ( ).isEmpty ( ) &&
				passes < 4) {
			future = true;
			delay = DELAY_TURN_END;
			currentPlayer++;
			if (currentPlayer >= 4) {
				currentPlayer = 0;
			}
			players[ currentPlayer ].beginTurn ( );
			state = players[ currentPlayer ].isWaiting ( ) ? STATE_TURN_AI : STATE_TURN_USER;
		}
		if (!future) {
			state = STATE_TURN_DELAY;
			delay--;
			if (delay <= 0) {
				layoutBoard ( );
				state = STATE_SCORING;
			}
		}
	}

	private void finishDelay ( ) {
		delay--;
		if (delay <= 0) {
			layoutBoard ( );
			state = STATE_SCORING;
		}
	}

	/**
	 * Clears hover and selection on all tiles, then slides each board tile off-screen in the
	 * direction of its order, further out in the large layout. This runs just before scoring.
	 */
	private void layoutBoard ( ) {
		for (Domino tile : tiles) {
			tile.hovered = false;
			tile.selected = false;
		}
		for (Domino tile : board) {
			int x, y;
			switch (tile.order) {
			case 0:
				x = largeLayout ? -200 : -100;
				y = (int) tile.posY;
				tile.moveTowards(x, y);
				break;
			case 1:
				x = largeLayout ? 1000 : 900;
				y = (int) tile.posY;
				tile.moveTowards(x, y);
				break;
			case 2:
				x = (int) tile.posX;
				y = largeLayout ? -160 : -100;
				tile.moveTowards(x, y);
				break;
			default:
				x = (int) tile.posX;
				y = (largeLayout ? 160 : 100) + 480;
				tile.moveTowards(x, y);
				break;
			}
		}
	}

	/**
	 * Called once per frame. Tiles are animated before the state step, so every isAnimating check
	 * sees this frame's movement.
	 */
	public void update ( ) {
		for (Domino tile : tiles) {
			tile.animate ( );
		}
		switch (state) {
		case STATE_DEAL:
			dealTile ( );
			break;
		case STATE_FIRST_PLAYER:
			chooseFirstPlayer ( );
			break;
		case STATE_ANIMATING:
			if (!isAnimating ( )) {
				state = players[currentPlayer].isWaiting( ) ? STATE_TURN_AI : STATE_TURN_USER;
			}
			break;
		case STATE_TURN_USER:
			if (players[ currentPlayer ].checkTurnEnd ( )) {
				nextTurn ( );
			}
			break;
		case STATE_TURN_AI:
			if (players[ currentPlayer ].updateTurn ( )) {
				nextTurn ( );
			}
			break;
		case STATE_SCORING:
			if (!isAnimating ( )) {
				scoreRound ( );
			}
			break;
		case STATE_BUILT:
			if (!isAnimating ( )) {
				startTurn ( );
				state = STATE_RECONFIG;
			}
			break;
		case STATE_TURN_DELAY:
			finishDelay ( );
			break;
		}
	}
	
	public Domino[] getOpenEnds ( ) {
		return openEnds;
	}
	
	public TurnManager2 getCurrentPlayer ( ) {
		return players[ currentPlayer ];
	}
	
	public int getCurrentPlayerIndex ( ) {
		return currentPlayer;
	}
	
	public List<Domino> getStock ( ) {
		return stock;
	}
	
	public List<Domino> getBoard ( ) {
		return board;
	}
	
	public TurnManager2 getPlayer (int index) {
		return players[index];
	}
	
	public int getWinnerIndex ( ) {
		return winnerIndex;
	}

	public int[] getPlayerOrder ( ) {
		return playerOrder;
	}
	
	public int getMoveCount ( ) {
		return moveCount;
	}
	
	// orders: 0 left, 1 right, 2 top, 3 bottom
	public void placeTile (Domino tile, Domino target, int type) {
		// w and h estimate the chain size with this tile added: 59 more wide for left or right, 30
		// more tall for top or bottom. For example, a box from 100 to 700 gives w=659+59=718>650,
		// so every board tile is scaled once and the flag stays set until newGame.
		tile.setFlipped(true);
		tile.hovered = false;
		tile.selected = false;
		tile.attached = target;
		int w = chainRight - chainLeft + 59;
		int h = chainBottom - chainTop + 30;
		if (type != 0 && type != 1) {
			h += 30;
		} else {
			w += 59;
		}
		if ((w > 650 || h > 250) && !largeLayout) {
			for (Domino t : board) {
				t.scaled = true;
			}
			largeLayout = true;
		}
		tile.scaled = largeLayout;
		// The first tile lies horizontal unless it is a double. For a vertical tile, the box
		// origin is shifted by +14/-15 so chainRight and chainBottom match its real extent.
		if (board.isEmpty ( )) {
			tile.setOrientation(tile.isDouble( ) ? false : true, false);
			tile.moveTowards(chainLeft, chainTop);
			openEnds[0] = tile;
			openEnds[1] = tile;
			openEnds[2] = tile;
			openEnds[3] = tile;
			int fixedLeft = chainLeft;
			int fixedTop = chainTop;
			if (!tile.horizontal) {
				fixedLeft += 14;
				fixedTop -= 15;
				chainLeft = fixedLeft;
				chainTop = fixedTop;
			}
			chainRight = chainLeft + tile.width;
			chainBottom= chainTop  + tile.height;
		} else {
			// A target marked dragging takes the caller's side. A target that is still visible and
			// enabled takes the left side if this tile carries its low pip, otherwise the right.
			// Any other target keeps its previous order.
			if (target.dragging) {
				target.order = type;
			} else if (target.visible && target.enabled) {
				if (tile.hasPip(target.getLow( ))) {
					target.order = 0;
				} else {
					target.order = 1;
				}
			}
			int attemptX, attemptY;
			// true when the chain turns a corner at the edge of the board
			boolean right;
			// The position is set beside the target. If that would cross the board edge, the chain
			// turns a corner instead: right turns down, left turns up, up turns right and down
			// turns left. For example, a target at x 700 on the right gives 700+59+59=818>764, so
			// the tile is placed below with order 3.
			switch (target.order) {
			case 1:
				right = target.posX + target.width + 59 > (largeLayout ? 864 : 764);
				if (!right) {
					tile.setOrientation(tile.isDouble( ) ? false : true, false);
					attemptX = (int) target.posX + target.width / 2 + tile.width / 2;
					attemptY = (int) target.posY;
					tile.order = 1;
				} else {
					tile.setOrientation(false, false);
					attemptX = (int) target.posX + target.width / 2 - tile.width / 2;
					attemptY = (int) target.posY + target.height / 2 + tile.height / 2;
					tile.order = 3;
				}
				break;
			case 0:
				right = target.posX - 59 < (largeLayout ? -66 : 34);
				if (!right) {
					tile.setOrientation(tile.isDouble( ) ? false : true, false);
					attemptX = (int) target.posX - target.width / 2 - tile.width / 2;
					attemptY = (int) target.posY;
					tile.order = 0;
				} else {
					tile.setOrientation(false, false);
					attemptX = (int) target.posX - target.width / 2 + tile.width / 2;
					attemptY = (int) target.posY - target.height / 2 - tile.height / 2;
					tile.order = 2;
				}
				break;
			case 2:
				right = target.posY - 30 < (largeLayout ? 6 : 94);
				if (!right) {
					tile.setOrientation(tile.isDouble( ), false);
					attemptX = (int) target.posX;
					attemptY = (int) target.posY - target.height / 2 - tile.height / 2;
					tile.order = 2;
				} else {
					tile.setOrientation(true, false);
					attemptX = (int) target.posX + target.width / 2 + tile.width / 2;
					attemptY = (int) target.posY - target.height / 2 + tile.height / 2;
					tile.order = 1;
				}
				break;
			default:
				right = target.posY + target.height + 30 > (largeLayout ? 500 : 400);
				if (!right) {
					tile.setOrientation(tile.isDouble( ), false);
					attemptX = (int) target.posX;
					attemptY = (int) target.posY + target.height / 2 + tile.height / 2;
					tile.order = 3;
				} else {
					tile.setOrientation(true, false);
					attemptX = (int) target.posX - target.width / 2 - tile.width / 2;
					attemptY = (int) target.posY + target.height / 2 - tile.height / 2;
					tile.order = 0;
				}
				break;
			}
			int tileX, tileY;
			// The +14/-15 offset for vertical tiles only feeds the bounding-box checks; the tile
			// still moves to attemptX and attemptY.
			if (!tile.horizontal) {
				tileX = attemptX + 14;
				tileY = attemptY - 15;
			} else {
				tileX = attemptX;
				tileY = attemptY;
			}
			// For each side, the tile is flipped so its matching pip meets the target, the used
			// side of the target is cleared, and the box grows if the tile sticks out. A shift of
			// half a tile the other way then keeps the chain centred.
			int shiftX = 0, shiftY = 0;
			switch (tile.order) {
			case 1:
				if (!target.dragging && target.visible && target.enabled) {
					target.order = 0;
				}
				target.enabled = false;
				tile.visible = false;
				if (right) {
					if (tile.getLow( ) == target.getLow( )) {
					} else {
						tile.flip();
					}
				} else {
					if (tile.getLow( ) == target.getHigh( )) {
					} else {
						tile.flip();
					}
				}
				if (tileX + tile.width > chainRight) {
					shiftX = -(tile.width / 2);
					chainRight = tileX + tile.width;
				}
				break;
			case 0:
				if (!target.dragging && target.visible && target.enabled) {
					target.order = 1;
				}
				target.visible = false;
				tile.enabled = false;
				if (right) {
					if (tile.getHigh( ) == target.getHigh( )) {
					} else {
						tile.flip();
					}
					if (tile.dragging) {
						tile.visible = true;
						tile.enabled = true;
						tile.dragged = true;
						tile.hit = true;
						switch (tile.order) {
						case 1:
							tile.visible = false;
							break;
						case 0:
							tile.enabled = false;
							break;
						case 2:
							tile.hit = false;
							break;
						default:
							tile.dragged = false;
						}
					}
				} else {
					if (tile.getHigh( ) == target.getLow( )) {
					} else {
						tile.flip();
					}
				}
				if (tileX < chainLeft) {
					chainLeft = tileX;
					shiftX = tile.width / 2;
				}
				break;
			case 2:
				if (target.dragging) {
					target.dragged = false;
				} else {
					target.visible = false;
				}
				tile.enabled = false;
				if (tile.getHigh( ) == target.getLow( )) {
				} else {
					tile.flip();
				}
				if (tileY < chainTop) {
					chainTop = tileY;
					shiftY = tile.height / 2;
				}
				break;
			default:
				if (target.dragging) {
					target.hit = false;
				} else {
					target.visible = false;
				}
				tile.visible = false;
				if (tile.getLow( ) == target.getHigh( )) {
				} else {
					tile.flip();
				}
				if (tileY + tile.height > chainBottom) {
					shiftY = -(tile.height / 2);
					chainBottom = tileY + tile.height;
				}
				break;
			}
			// The new tile is not yet in board, so it is moved separately from the existing chain.
			chainLeft += shiftX;
			chainRight += shiftX;
			chainTop += shiftY;
			chainBottom += shiftY;
			tile.moveTowards(attemptX + shiftX, attemptY + shiftY);
			for (Domino t : board) {
				t.moveTowards((int) t.posX + shiftX, (int) t.posY + shiftY);
			}
			// Only the first slot that holds target is replaced; if no slot matches, slot 3 is
			// overwritten.
			if (openEnds[0] == target) {
				openEnds[0] = tile;
			} else if (openEnds[1] == target) {
				openEnds[1] = tile;
			} else if (openEnds[2] == target) {
				openEnds[2] = tile;
			} else {
				openEnds[3] = tile;
			}
		}
		// the first double opens all four ends of the board
		if (gameMode == 0 && !opened && tile.isDouble( )) {
			opened = true;
			tile.dragging = true;
			tile.dragged = true;
			tile.hit = true;
			openEnds[2] = tile;
			openEnds[3] = tile;
		}
		// Added after the shift loop so the new tile is not shifted twice.
		board.add(tile);
	}
	
	public void configure(int gameMode, int difficulty) {
		this.gameMode = gameMode;
		this.difficulty = difficulty;
	}
	
	public int getState() {
		return state;
	}
	
	public int getScore ( ) {
		return score;
	}
	
	public boolean isFirstPlace ( ) {
		return winnerIndex == 0;
	}

	/**
	 * nextTurn and scoreRound compare this count against 4 to detect a blocked game.
	 */
	public void recordPass() {
		passes++;
	}
	
	public void resetPasses ( ) {
		passes = 0;
	}

	public boolean isOnlineGame() {
		return host.getPlayerState().isOnline();
	}

	/**
	 * True while any of the 28 tiles is still advancing; the deal end, first-player choice,
	 * scoring and score crediting wait on it.
	 */
	public boolean isAnimating ( ) {
		boolean running = false;
		for (Domino tile : tiles) {
			// An advancing tile counts as still moving.
			if (tile.getState() == Domino.STATE_ADVANCING) {
				running = true;
				break;
			}
		}
		return running;
	}
}
