/*
 * Models one tile of a double-six set: the constructor turns an id into its two pip values, and
 * the rest holds the tile's layout, colours and animation. animate() is the per-frame step: it
 * turns currentAngle toward targetAngle by 6 degrees, then, by animState, either slides the tile
 * along moveTowards' velocity until snapToTarget lands it or spins angle through rotate. flip()
 * and a non-instant setOrientation() leave the turning to animate(), and reset() puts the tile
 * back as a horizontal, idle tile.
 */
package com.lorlezo.ultradominoes.chain;

import com.lorlezo.ultradominoes.font.Rect;
import com.lorlezo.ultradominoes.util.RandomUtil;

public class Domino implements Comparable<Domino> {

	public static final int STATE_IDLE = 0;
	public static final int STATE_ADVANCING = 1;
	public static final int STATE_ROTATING = 2;
	
	private int low, high;
	public Rect position;
	public boolean horizontal;
	private boolean flipped;
	private boolean doubleTile;
	public boolean dragged;
	public boolean dragging;
	public boolean selected;
	public boolean hovered;
	public boolean scaled;
	public boolean hit;
	public boolean visible, enabled;
	public boolean swapped;
	private int animState;
	public int angle, currentAngle;
	private int targetAngle;
	public int id;
	public float posX, posY;
	private int targetX, targetY;
	private float velX, velY;
	public int width, height;
	public int order;
	public int topR, topG, topB, bottomR, bottomG, bottomB;
	public Domino attached;
	
	/**
	 * Example: id 4 counts past 0:0, 0:1, 1:1 and 0:2 and stops at 1:2. Ids 0 to 27 cover all 28
	 * tiles, and any other id leaves both pips at 0 with doubleTile false.
	 */
	public Domino(int id) {
		this.id = id;
		doubleTile = false;
		int count = 0;
		position = new Rect();
		//Ids enumerate the double-six set: 0:0, 0:1, 1:1, 0:2, ...
		for (int r = 0; r < 7; r++) {
			for (int l = 0; l <= r; l++) {
				if (count == id) {
					low = l;
					high = r;
					doubleTile = (l == r);
					return;
				}
				count++;
			}
		}
	}
	
	/**
	 * Width and height swap at once, but with instant false only targetAngle moves.
	 */
	public void setOrientation(boolean horizontal, boolean instant) {
		this.horizontal = horizontal;
		if (instant) {
			this.currentAngle = horizontal ? 0 : 90;
			this.targetAngle = currentAngle;
		} else {
			this.targetAngle = horizontal ? 0 : 90;
		}
		this.width = horizontal ? 59 : 30;
		this.height = horizontal ? 30 : 59;
	}

	public boolean hasPip(int pip) {
		return low == pip || high == pip;
	}

	@Override
	public String toString() {
		return low + ":" + high;
	}

	/**
	 * Orders by low pip, then by high pip, so a flipped tile sorts by its new order, while equals
	 * and hashCode use only id.
	 */
	@Override
	public int compareTo(Domino other) {
		if (this.low == other.low) {
			return this.high - other.high;
		}
		return this.low - other.low;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof Domino)) return false;
		if (obj == this) return true;
		Domino that = (Domino) obj;
		return that.id == id;
	}
	
	/**
	 * Modes 1 and 2 give every channel 245 or 0. Any other mode picks the top and bottom colours
	 * independently from four choices, so the two halves may match.
	 */
	public void setColorScheme(int mode) {
		switch (mode) {
		case 1:
			topR = topG = topB = 245;
			bottomR = bottomG = bottomB = 245;
			break;
		case 2:
			topR = topG = topB = 0;
			bottomR = bottomG = bottomB = 0;
			break;
		default:
			switch (RandomUtil.nextInt(4)) {
			case 0:
				topR = 204;
				topG = 82;
				topB = 82;
				break;
			case 1:
				topR = 82;
				topG = 204;
				topB = 82;
				break;
			case 2:
				topR = 82;
				topG = 82;
				topB = 204;
				break;
			default:
				topR = 204;
				topG = 82;
				topB = 204;
			}
			
			switch (RandomUtil.nextInt(4)) {
			case 0:
				bottomR = 204;
				bottomG = 82;
				bottomB = 82;
				break;
			case 1:
				bottomR = 82;
				bottomG = 204;
				bottomB = 82;
				break;
			case 2:
				bottomR = 82;
				bottomG = 82;
				bottomB = 204;
				break;
			default:
				bottomR = 204;
				bottomG = 82;
				bottomB = 204;
			}
			break;
		}
	}
	
	/**
	 * Snaps once both remaining distances fit within one step, for example posX 100, target 106
	 * and velX 12. Unscaled, x becomes posX + 29 - width/2, so a horizontal tile (width 59) sits
	 * at posX and a vertical one (width 30) sits at posX + 14.
	 */
	private boolean snapToTarget() {
		if (Math.abs(posX - targetX) <= Math.abs(velX) &&
				Math.abs(posY - targetY) <= Math.abs(velY)) {
			posX = targetX;
			posY = targetY;
			this.velX = 0;
			this.velY = 0;
			if (scaled) {
				position.x = (int) (posX * 0.75f + 100 + 14 - width / 4);
				position.y = (int) (posY * 0.75f + 60 + 7 - height / 4);
			} else {
				position.x = ((int) posX) + 29 - width / 2;
				position.y = ((int) posY) + 15 - height / 2;
			}
			return true;
		}
		return false;
	}
	
	private void advance() {
		this.posX += velX;
		this.posY += velY;
	}
	
	/**
	 * Keeps targetAngle within -180..180: 90 becomes 270 and then -90, while 0 becomes 180.
	 */
	public void flip() {
		int tempLow = low;
		this.low = high;
		this.high = tempLow;
		swapped = true;
		targetAngle += 180;
		if (targetAngle > 180) targetAngle -= 360;
	}
	
	public int getLow() {
		return low;
	}

	public int getTotal() {
		return low + high;
	}
	
	public int getHigh() {
		return high;
	}

	public int getState() {
		return animState;
	}
	
	public boolean isDouble() {
		return doubleTile;
	}

	//Spins the tile; on passing 90 degrees it jumps ahead by 180 and is marked flipped
	private void rotate() {
		int previousAngle = this.angle;
		this.angle += 3;
		if (previousAngle < 90 && this.angle >= 90) {
			flipped = true;
			this.angle += 180;
		}
		// Starting from 0, angle takes 30 calls to reach 90, jumps to 270, then takes 30 more
		// calls to reach 360 and go idle.
		if (this.angle >= 360) {
			this.angle = 0;
			this.animState = STATE_IDLE;
		}
	}
	
	public void animate() {
		if (currentAngle != targetAngle) {
			currentAngle += targetAngle < currentAngle ? -6 : 6;
		}
		switch (animState) {
		case STATE_ADVANCING:
			advance();
			// Advancing ends only when the slide has snapped and the orientation turn is also
			// done.
			if (snapToTarget() && currentAngle == targetAngle) {
				this.animState = STATE_IDLE;
			}
			break;
		case STATE_ROTATING:
			rotate();
			break;
		}
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}
	
	public boolean isFlipped() {
		return flipped;
	}

	public void reset() {
		visible = true;
		enabled = true;
		dragging = false;
		hit = false;
		horizontal = true;
		width = 59;
		height = 30;
		// Undoing the swap calls flip(), which moves targetAngle. The angles are zeroed after that
		// call so the turn does not carry over.
		if (swapped) {
			flip();
			swapped = false;
		}
		selected = false;
		hovered = false;
		dragged = false;
		flipped = false;
		
		angle = 0;
		currentAngle = 0;
		targetAngle = 0;
		animState = STATE_IDLE;
		scaled = false;
		attached = null;
		
	}

	/**
	 * Velocity is the direction scaled so that |velX| + |velY| = 12 per animate() call: moving
	 * from 400,240 to 100,240 gives -12,0 and takes 25 calls. A zero distance gives zero velocity,
	 * and snapToTarget then lands the tile on the next call, since 0 <= 0.
	 */
	public void moveTowards(int tx, int ty) {
		this.targetX = tx;
		this.targetY = ty;
		
		this.velX = targetX - posX;
		this.velY = targetY - posY;
		double step = Math.abs(velX) + Math.abs(velY);
		if (step != 0) {
			velX /= step;
			velY /= step;
		} else {
			velX = 0;
			velY = 0;
		}
		velX *= 12;
		velY *= 12;
		
		animState = STATE_ADVANCING;
	}
	
	@Override
	public int hashCode() {
		return id;
	}

}
