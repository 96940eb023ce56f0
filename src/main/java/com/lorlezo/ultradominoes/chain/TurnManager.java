/*
 * Runs a round's setup and turn order on the state fields inherited from GameRound. start() fills
 * the stock and sets the lead and seatOffset. Repeated dealTile() calls then deal round-robin, and
 * chooseFirstPlayer() gives the turn to the hand with the highest pips. loadScript() replays a
 * turn whose seats are relative to the local player, advanceTurn() rotates through difficulty
 * seats, and scoreRound() moves the other hands, flipped, into one row.
 */
package com.lorlezo.ultradominoes.chain;

import com.lorlezo.ultradominoes.session.GameContext;
import com.lorlezo.ultradominoes.util.LogBuffer;
import java.util.List;

public class TurnManager extends GameRound {

	private String[] names = new String[4];
	private final int[] counts = new int[4];
	private int seatOffset;
	private boolean scripted;
	private boolean finished;
	
	public TurnManager(GameContext host) {
		super(host);
		for (int i = 0; i < 4; i++) names[i] = "";
	}

	@Override
	protected void startTurn() {
		if (!scripted) players[currentPlayer].addScore(score);
		else {
			for (int i = 0; i < difficulty; i++) {
				players[playerOrder[i]].setScore(counts[i]);
			}
		}
		
		state = STATE_RECONFIG;
	}
	
	public void awaitAction() {
		state = 11;
	}
	
	//Tokens: [1] player (relative to the local seat), [2] score, then optional player/score pairs
	public void loadScript(String[] tokens) {
		int n = 1;
		state = STATE_TURN_DELAY;
		delay = 90;
		// Seats are shifted by seatOffset and wrapped: with 4 seats and an offset of -1, token 0
		// gives seat 3 and token 1 gives seat 0.
		currentPlayer = Integer.parseInt(tokens[n++]) + seatOffset;
		
		if (currentPlayer < 0) {
			currentPlayer += difficulty;
		}
		score = Integer.parseInt(tokens[n++]);
		
		// The extra tokens must come in seat/count pairs; an odd leftover makes the loop read past
		// the end of tokens.
		if (tokens.length > 3) {
			scripted = true;
			int i = 0;
			while (n < tokens.length) {
				playerOrder[i] = Integer.parseInt(tokens[n++]) + seatOffset;
				if (playerOrder[i] < 0) {
					playerOrder[i] += difficulty;
				}
				counts[i] = Integer.parseInt(tokens[n++]);
				i++;
			}
			
			for (i = 0; i < difficulty; i++) {
				if (playerOrder[i] == 0) {
					winnerIndex = i;
				}
			}
			
		}
		
	}
	
	public void advanceTurn(int action) {
		if (++currentPlayer >= difficulty) {
			currentPlayer = 0;
		}
		switch (action) {
		case 13:
			state = 11;
			break;
		case 14:
			state = 10;
			break;
		}
		
		players[currentPlayer].beginTurn();
	}

	public void start(int intendedLead, String[] names, List<Domino> newTiles) {
		this.names = names;
		dealCount = difficulty * 5;
		for (int i = 0; i < difficulty; i++) {
			players[i].setAutoDraw(i == 0);
			players[i].setName(names[i]);
			players[i].setMode(i * (difficulty == 2 ? 2 : 1));
		}

		tiles.clear();
		board.clear();
		stock.clear();
		
		for (Domino tile : newTiles) {
			tile.setColorScheme(colorScheme);
			tile.posX = 400;
			tile.posY = 240;
			tiles.add(tile);
			stock.add(tile);
			tile.setFlipped(false);
		}
		
		LogBuffer log = host.getLog();
		
		if (intendedLead == 0) log.log("Local player will go first.");
		log.log("Local player will go " + intendedLead);
		// Example with 4 seats: intendedLead 1 gives currentPlayer 3 and seatOffset -1, while lead
		// 0 gives 0 and 0.
		currentPlayer = intendedLead == 0 ? 0 : difficulty - intendedLead;
		seatOffset = currentPlayer == 0 ? 0 : currentPlayer - difficulty;
		log.log("Setting current player to " + currentPlayer);
		dealt = 0;
		delay = 0;
		state = STATE_DEAL;
	}

	public boolean isScripted() {
		return scripted;
	}

	public boolean isFinished() {
		return finished;
	}
	
	@Override
	protected void dealTile() {
		// Delay starts at 0, so the first call deals at once and each later deal waits 3 calls.
		// Tiles come from the end of stock, five per seat, starting at the lead.
		if (dealt < dealCount) {
			delay--;
			if (delay > 0) return;
			Domino tile = stock.remove(stock.size() - 1);
			if (currentPlayer == 0) tile.setFlipped(true);
			players[currentPlayer].addToHand(tile);
			dealt++;
			if (dealt < dealCount) {
				currentPlayer++;
				if (currentPlayer >= difficulty) {
					currentPlayer = 0;
				}
				delay = 3;
			}
		} else if (!isAnimating()) {
			for (Domino tile : stock) {
				tile.posX = 5;
				tile.posY = 5;
			}
			for (int i = 0; i < difficulty; i++) {				
				players[i].layoutHand(false);
			}
			state = STATE_FIRST_PLAYER;
		}
	}
	
	@Override
	protected void scoreRound() {
		int totalTiles = 0;
		for (int i = 0; i < difficulty; i++) {
			if (i == currentPlayer) continue;
			totalTiles += players[i].getHand().size();
		}

		int step = 16;
		int whole = 59 * totalTiles + step * (totalTiles - 1);
		
		//Tighten the spacing until the row fits
		while (whole > 450) {
			step -= 4;
			whole = 59 * totalTiles + step * (totalTiles - 1);
		}
		

		int px = (800 - whole) / 2;
		int py = 146;
		for (int n = 0; n < difficulty; n++) {
			if (n == currentPlayer) continue;
			for (Domino tile : players[n].getHand()) {
				tile.setOrientation(false, false);
				tile.setFlipped(true);
				tile.moveTowards(px, py);
				px += step + 59;
			}
		}
		
		state = STATE_BUILT;
	}
	
	@Override
	public int getDifficulty() {
		return difficulty;
	}
	
	@Override
	protected void chooseFirstPlayer() {
		if (isAnimating()) return;

		int highest = -1;
		currentPlayer = 0;
		for (int i = 0; i < difficulty; i++) {
			int pips = players[i].getHighestPips();
			// The strict > keeps the lower seat when two hands tie.
			if (pips > highest) {
				currentPlayer = i;
				highest = pips;
			}
		}

		players[currentPlayer].beginTurn();
		
		System.out.println("Player 0 has " + players[0].getHand());
		state = currentPlayer == 0 ? 10 : 11;
		finished = true;
	}
	
	@Override
	public void newGame(boolean scripted) {
		
		finished = false;
		
		if (scripted) this.scripted = false;
		
		super.newGame(scripted);
		int seat = 0;
		// With two seats the positions are 0 and 2; otherwise the seats are consecutive, matching
		// setMode in start().
		for (int i = 0; i < difficulty; i++) {
			players[i].reset(seat, false, scripted);
			players[i].setName(names[i]);
			seat += difficulty == 2 ? 2 : 1;
		}
		
		state = STATE_INIT;
	}
	
}
