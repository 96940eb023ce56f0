/*
 * Static helper that sets a colour and fills one rectangle; the colour lasts for that rectangle
 * only, because Renderer resets it after each quad.
 */
package com.lorlezo.ultradominoes.font;

public final class Painter {
	private Painter() {
	}

	/**
	 * Fills a rectangle in one colour.
	 * @param r red, 0 to 255
	 * @param g green, 0 to 255
	 * @param b blue, 0 to 255
	 * @param a alpha, 0 to 1
	 */
	public static void fillRect(int x, int y, int width, int height, float r, float g, float b, float a, Renderer renderer) {
		renderer.setColor(r, g, b, a);
		renderer.fillRect(x, y, width, height);
	}
}
