/*
 * Overlap test with inclusive far edges at x+w-1, so touching rectangles such as x 0 width 10 and
 * x 10 don't overlap.
 */
package com.lorlezo.ultradominoes.placement;

public class RectOverlap {

	public static boolean overlaps(int rect1x, int rect1y, int rect1w, int rect1h, 
			int rect2x, int rect2y, int rect2w, int rect2h) {
		return (rect1w + rect1x - 1) >= rect2x && 
				(rect2w + rect2x - 1) >= rect1x && 
				(rect1h + rect1y - 1) >= rect2y && 
				(rect2h + rect2y - 1) >= rect1y;
	}
	
}
