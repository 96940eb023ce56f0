/*
 * Mutable fields with no checks; DrawCommand copies one before keeping it.
 */
package com.lorlezo.ultradominoes.font;

/**
 * A rectangle in screen coordinates, y from the top.
 */
public class Rect {
	public int x, y, width, height;

	public Rect() {
	}
}
