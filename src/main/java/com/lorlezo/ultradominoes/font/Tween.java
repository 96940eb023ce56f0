/*
 * Moves progress linearly between 0 and 1 by 1/duration per advance, counting down from 1 when
 * reversed, and reports finished once clamped. With duration 4, progress reaches exactly 1 on the
 * fourth advance and finishes on the fifth.
 */
package com.lorlezo.ultradominoes.font;

public class Tween {
	private boolean finished;
	private float speed;
	public float progress;
	public float red;
	public float green;
	public float blue;

	public Tween() {
	}

	public void advance() {
		progress += speed;
		if (speed < 0 && progress < 0) {
			progress = 0;
			finished = true;
		} else if (speed > 0 && progress > 1) {
			progress = 1;
			finished = true;
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public void start(float red, float green, float blue, float duration, boolean reverse) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.progress = (reverse ? 1 : 0);
		speed = (1f / duration) * (reverse ? -1 : 1);
		finished = false;
	}
}
