/*
 * Holds one touch sample: its screen position and whether it is pressed.
 */
package com.lorlezo.ultradominoes.ui;

public class Pointer {
	public int posX, posY;
	public boolean pressed;
	
	public Pointer(int x, int y, boolean pressed) {
		this.posX = x;
		this.posY = y;
		this.pressed = pressed;
	}
}
