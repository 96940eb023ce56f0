/*
 * Tests whether a released pointer, taken as a 5 by 5 square at its position, overlaps a button's
 * rectangle; while the pointer is pressed the answer is false.
 */
package com.lorlezo.ultradominoes.placement;

import com.lorlezo.ultradominoes.ui.Button;
import com.lorlezo.ultradominoes.ui.Pointer;

public class PlacementCheck extends RectOverlap {

	public static boolean canPlace(Button cursorRect, Pointer ptr) {
		if (ptr.pressed) {
			//Not allowed to place until the pointer is up!
			return false;
		}
		int rect1x = cursorRect.posX;
		int rect1y = cursorRect.posY;
		int rect1w = cursorRect.width;
		int rect1h = cursorRect.height;
		int rect2x = ptr.posX;
		int rect2y = ptr.posY;
		int rect2w = 5;
		int rect2h = 5;

		if (cursorRect.enabled) {
			return false;
		}
		
		return RectOverlap.overlaps(rect1x, rect1y, rect1w, rect1h, rect2x, rect2y, rect2w, rect2h);
		
	}
	
}
