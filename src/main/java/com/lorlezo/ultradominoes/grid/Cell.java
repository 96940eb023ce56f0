/*
 * Mutable grid slot whose position and size read -500 until set.
 */
package com.lorlezo.ultradominoes.grid;

public class Cell {
	
	public int x = -500, y = -500;
	public int width = -500;
	public int height = -500;
	public boolean occupied;
	
	@Override
	public String toString() {
		return x + ":" + y;
	}

}
