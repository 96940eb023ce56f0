/*
 * Runs a domino chain that plays itself. update is called once per tick: it animates every tile,
 * then steps a phase machine. The machine deals all 28 tiles into a shuffled hand, lays the double
 * six, then places a random matching tile each time a 30-tick countdown runs out, pausing while
 * any tile advances. Open ends are tracked in the ends array and in each tile's visible, enabled,
 * dragging, dragged and hit flags. attachTile closes these flags as tiles join, and playTurn and
 * placeCandidate read them to find matches. When no hand tile fits, the chain waits 60 ticks,
 * slides off screen and restarts once nothing is advancing.
 */
package com.lorlezo.ultradominoes.chain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.lorlezo.ultradominoes.util.RandomUtil;

public class ChainController {
	protected final List<Domino> allTiles;
	protected final List<Domino> hand;
	protected final List<Domino> chain;
	protected final List<Domino> candidates;
	/**
	 * Null until the first tile is laid. Then all four slots point at that tile, and each attach
	 * replaces the slot that held the tile it joined.
	 */
	private final Domino[] ends;
	/**
	 * Turn counter cycling 0..3. placeCandidate uses it to choose the off-screen point a placed
	 * tile starts from.
	 */
	protected int side;
	protected int timer;
	/**
	 * 0 reset, 1 playing, 2 waiting before the slide-out, 3 waiting for the slide-out to finish.
	 */
	protected int phase;
	/**
	 * Bounding box of the laid chain. The origin pair is the top-left corner and only moves left
	 * or up. The end pair is the bottom-right corner and only moves right or down.
	 */
	private int originX;
	private int originY;
	private int endX;
	private int endY;
	private Domino current;
	protected int colorScheme;

	public ChainController() {
		allTiles = new ArrayList<>();
		// One tile per id 0..27. These objects are reused every round and never recreated.
		for (int i = 0; i < 28; i++) {
			Domino dummy = new Domino(i);
			dummy.posX = 400;
			dummy.posY = 240;
			allTiles.add(dummy);
		}
		hand = new ArrayList<>();
		chain = new ArrayList<>();
		candidates = new ArrayList<>();
		ends = new Domino[4];
		phase = 0;
	}

	/**
	 * Takes a random candidate, removes it from hand by id and starts it off screen on the current
	 * side. It then joins the tile to the first end, in ends order, that it matches. It relies on
	 * playTurn having filled candidates and laid the first tile, so ends has no null slot.
	 */
	private void placeCandidate() {
		int index = RandomUtil.nextInt(candidates.size());
		int pos = 0;
		// Walks to the random index by iteration; with 3 candidates and index 2, the third one is
		// taken.
		for (Domino d : candidates) {
			if (pos == index) {
				current = d;
				break;
			}
			pos++;
		}
		Iterator<Domino> dest = hand.iterator();
		while (dest.hasNext()) {
			Domino d = dest.next();
			if (d.id == current.id) {
				dest.remove();
				break;
			}
		}
		switch (side) {
			case 0: //top
				current.posX = 400;
				current.posY = -100;
				break;
			case 1: //right
				current.posX = 900;
				current.posY = 240;
				break;
			case 2: //bottom
				current.posX = 400;
				current.posY = 580;
				break;
			default: //left
				current.posX = -100;
				current.posY = 240;
				break;
		}
		//There are 4 possible "ends" to the chain; 0: left, 1: right, 2: top, 3: bottom
		for (Domino check : ends) {
			// Each test pairs an open-end flag with the pip that end shows. The last argument
			// becomes the starting tile's order, so 0..3 decides which side of the double the run
			// grows from.
			if (check.visible && current.hasPip(check.getLow())) {
				attachTile(current, check, 0);
				break;
			} else if (check.enabled && current.hasPip(check.getHigh())) {
				attachTile(current, check, 1);
				break;
			} else if (check.dragging && check.dragged && current.hasPip(check.getHigh())) {
				attachTile(current, check, 2);
				break;
			} else if (check.dragging && check.hit && current.hasPip(check.getHigh())) {
				attachTile(current, check, 3);
				break;
			}
		}
	}

	/**
	 * Sends each tile off screen along its own order, keeping the other coordinate: 0 to x -100, 1
	 * to x 900, 2 to y -100, anything else to y 580.
	 */
	private void animateChain() {
		for (Domino d : chain) {
			switch (d.order) {
				case 0:
					d.moveTowards(-100, (int) d.posY);
					break;
				case 1:
					d.moveTowards(900, (int) d.posY);
					break;
				case 2:
					d.moveTowards((int) d.posX, -100);
					break;
				default:
					d.moveTowards((int) d.posX, 580);
					break;
			}
		}
	}

	/**
	 * Counts down the 60 ticks set when no candidate was found, then launches the slide-out and
	 * moves to phase 3.
	 */
	private void finishTurn() {
		timer--;
		if (timer <= 0) {
			animateChain();
			phase = 3;
		}
	}

	/**
	 * Tiles animate before the phase step, so movement continues in every phase. Phases 1 and 3
	 * wait on anyTileMoving so that a tile's flight ends before the next step.
	 */
	public void update() {
		for (Domino d : allTiles) {
			d.animate();
		}
		switch (phase) {
			case 0: //Reset
				reset();
				break;
			case 1: //Playing turn
				if (!anyTileMoving()) {
					playTurn();
				}
				break;
			case 2: //Finish "game"
				finishTurn();
				break;
			case 3: //End "game"
				if (!anyTileMoving()) {
					reset();
				}
				break;
		}
	}

	/**
	 * An advancing tile counts as moving.
	 */
	public boolean anyTileMoving() {
		for (Domino d : allTiles) {
			if (d.getState() == Domino.STATE_ADVANCING) {
				return true;
			}
		}
		return false;
	}

	public Domino getCurrent() {
		return current;
	}

	public List<Domino> getChain() {
		return chain;
	}

	/**
	 * Lays dom against dest. The first tile goes to the origin and its ends are left open in all
	 * four directions. A later tile continues dest's direction, or turns clockwise when that
	 * side's limit is near. It is flipped so the touching pips match, the joined ends are closed,
	 * the bounds widen, and the tile takes dest's slot in ends. dest may be null only when the
	 * chain is empty.
	 */
	public void attachTile(Domino dom, Domino dest, int end) {
		current = dom;
		current.setFlipped(true);
		current.selected = false;
		current.hovered = false;
		if (chain.size() == 0) {
			// The bounds start as the first tile's own box; with origin 370,224 from reset, they
			// reach 370+width and 224+height.
			endX = originX + current.width;
			endY = originY + current.height;
			int destX = originX;
			int destY = originY;
			current.setOrientation(false, false);
			current.moveTowards(destX, destY);
			ends[0] = current;
			ends[1] = current;
			ends[2] = current;
			ends[3] = current;
			// Marks the starting tile: dragged and hit keep its ends 2 and 3 open, checked after
			// visible and enabled.
			current.dragging = true;
			current.dragged = true;
			current.hit = true;
		} else {
			// Only the starting tile has no fixed direction, so the end it was matched on becomes
			// its order.
			if (dest.dragging) {
				dest.order = end;
			}
			boolean vertical = false;
			int destX;
			int destY;
			switch (dest.order) {
				case 0:
					// A left run turns upward once dest is within 59 of x 34. For example,
					// dest.posX 90 gives 31 < 34, so the tile goes above dest and the run heads
					// up.
					if (dest.posX - 59 < 34) {
						current.setOrientation(false, false);
						destX = (int) dest.posX - dest.width / 2 + current.width / 2;
						destY = (int) dest.posY - dest.height / 2 - current.height / 2;
						current.order = 2;
						vertical = true;
					} else {
						// In a straight run a double takes the opposite orientation flag to other
						// tiles, so it lies across the line.
						current.setOrientation(!current.isDouble(), false);
						destX = (int) dest.posX - dest.width / 2 - current.width / 2;
						destY = (int) dest.posY;
						current.order = 0;
					}
					break;
				case 1:
					// A right run turns downward once dest's far edge plus 59 passes 764.
					if (dest.posX + dest.width + 59 > 764) {
						current.setOrientation(false, false);
						destX = (int) dest.posX + dest.width / 2 - current.width / 2;
						destY = (int) dest.posY + dest.height / 2 + current.height / 2;
						current.order = 3;
						vertical = true;
					} else {
						current.setOrientation(!current.isDouble(), false);
						destX = (int) dest.posX + dest.width / 2 + current.width / 2;
						destY = (int) dest.posY;
						current.order = 1;
					}
					break;
				case 2:
					// An upward run turns right once dest is within 30 of y 94.
					if (dest.posY - 30 < 94) {
						current.setOrientation(true, false);
						destX = (int) dest.posX + dest.width / 2 + current.width / 2;
						destY = (int) dest.posY - dest.height / 2 + current.height / 2;
						current.order = 1;
						vertical = true;
					} else {
						current.setOrientation(current.isDouble(), false);
						destX = (int) dest.posX;
						destY = (int) dest.posY - dest.height / 2 - current.height / 2;
						current.order = 2;
					}
					break;
				default:
					// A downward run turns left once dest's far edge plus 30 passes 400.
					if (dest.posY + dest.height + 30 > 400) {
						current.setOrientation(true, false);
						destX = (int) dest.posX - dest.width / 2 - current.width / 2;
						destY = (int) dest.posY + dest.height / 2 - current.height / 2;
						current.order = 0;
						vertical = true;
					} else {
						current.setOrientation(current.isDouble(), false);
						destX = (int) dest.posX;
						destY = (int) dest.posY + dest.height / 2 + current.height / 2;
						current.order = 3;
					}
					break;
			}
			//Close the joined ends, match the pips and track the chain's bounds
			switch (current.order) {
				case 0:
					// dest loses visible and current loses enabled, the two faces now joined. The
					// flip makes the touching face carry dest's pip.
					dest.visible = false;
					current.enabled = false;
					if (vertical) {
						if (current.getHigh() != dest.getHigh()) {
							current.flip();
						}
					} else {
						if (current.getHigh() != dest.getLow()) {
							current.flip();
						}
					}
					//Proposed X if we place this tile!
					if (destX < originX) {
						// The origin only grows outward; a tile at destX 330 with originX 370
						// moves it to 330.
						originX = destX;
						int shiftX = current.width / 2;
					}
					break;
				case 1:
					dest.enabled = false;
					current.visible = false;
					if (vertical) {
						if (current.getLow() != dest.getLow()) {
							current.flip();
						}
					} else {
						if (current.getLow() != dest.getHigh()) {
							current.flip();
						}
					}
					//Proposed X if we place this tile!
					if (destX + current.width > endX) {
						endX = destX + current.width;
						int shiftX = -current.width / 2;
					}
					break;
				case 2:
					// On the starting tile only the vertical-end flag is cleared, so its sideways
					// ends stay open.
					if (dest.dragging) {
						dest.dragged = false;
					} else {
						dest.visible = false;
					}
					current.enabled = false;
					if (current.getHigh() != dest.getLow()) {
						current.flip();
					}
					//Proposed Y if we place this tile!
					if (destY < originY) {
						originY = destY;
						int shiftY = current.height / 2;
					}
					break;
				default:
					if (dest.dragging) {
						dest.hit = false;
					} else {
						dest.visible = false;
					}
					current.visible = false;
					if (current.getLow() != dest.getHigh()) {
						current.flip();
					}
					//Proposed Y if we place this tile!
					if (destY + current.height > endY) {
						endY = destY + current.height;
						int shiftY = -current.height / 2;
					}
					break;
			}
			// Every chain tile is re-targeted to its present spot, leaving the layout unchanged.
			current.moveTowards(destX + 0, destY + 0);
			for (Domino d : chain) {
				d.moveTowards((int) d.posX + 0, (int) d.posY + 0);
			}
			//Find new ends
			if (ends[0] == dest) {
				ends[0] = current;
			} else if (ends[1] == dest) {
				ends[1] = current;
			} else if (ends[2] == dest) {
				ends[2] = current;
			} else {
				// Falls back to slot 3 when dest is in no earlier slot; while the first tile fills
				// every slot, slot 0 is the one replaced.
				ends[3] = current;
			}
		}
		chain.add(current);
	}

	/**
	 * Starts a round: resets the bounds and returns all 28 tiles to the hand at (-100, 100) in
	 * shuffled order. It then waits 120 ticks before the first move.
	 */
	public void reset() {
		originX = 370;
		originY = 224;
		endX = 0;
		endY = 0;
		chain.clear();
		hand.clear();
		for (Domino d : allTiles) {
			d.reset();
			d.posX = -100;
			d.posY = 100;
			hand.add(d);
		}
		RandomUtil.shuffle(hand);
		side = 0;
		timer = 0;
		phase = 1;
		timer = 120;
	}

	/**
	 * One step of play that acts only when the timer runs out. It lays the double six first; later
	 * it gathers candidates and either places one or ends the round. side advances either way, and
	 * while play continues the next move waits 30 ticks.
	 */
	public void playTurn() {
		timer--;
		if (timer <= 0) {
			if (chain.isEmpty()) {
				//The chain starts with the double six
				Iterator<Domino> dest = hand.iterator();
				while (dest.hasNext()) {
					Domino d = dest.next();
					if (d.isDouble() && d.getLow() == 6) {
						d.posX = 400;
						d.posY = -100;
						// A null dest is fine because the empty-chain branch of attachTile never
						// reads it.
						attachTile(d, null, -1);
						dest.remove();
						break;
					}
				}
			//Compile a list of dominoes in our hand. A domino is a candidate if one of the ends of the chain has matching number
			} else {
				candidates.clear();
				for (Domino d : hand) {
					boolean isCandidate = false;
					for (Domino check : ends) {
						// A tile qualifies if any open end shows one of its pips. It is added
						// once, however many ends it fits.
						if ((check.visible && d.hasPip(check.getLow())) ||
							(check.enabled && d.hasPip(check.getHigh())) ||
							(check.dragging && check.dragged && d.hasPip(check.getLow())) ||
							(check.dragging && check.hit && d.hasPip(check.getLow()))) {
							isCandidate = true;
						}
					}
					if (isCandidate) {
						candidates.add(d);
					}
				}
				if (candidates.isEmpty()) {
					//No candidates?! - end the chain
					timer = 60;
					// Phase 2 then counts these 60 ticks before the slide-out.
					phase = 2;
				} else {
					placeCandidate();
				}
			}
			//Advance "turn"
			side++;
			if (side >= 4) {
				side = 0;
			}
			// Once the round has ended, phase is 2, so the 60-tick wait set above is kept.
			if (phase == 1) timer = 30;
		}
	}

	/**
	 * Stores the scheme and passes it to every tile.
	 */
	public void setColorScheme(int colorScheme) {
		this.colorScheme = colorScheme;
		for (Domino d : allTiles) {
			d.setColorScheme(colorScheme);
		}
	}
}
