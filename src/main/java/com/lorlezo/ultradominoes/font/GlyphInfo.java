/*
 * A plain mutable holder, filled by AssetLoader and handed to the Glyph constructor, with no
 * checks of its own.
 */
package com.lorlezo.ultradominoes.font;

/**
 * One glyph or image: its pixel position and size in the atlas, its texture coordinates and the
 * GL texture handle it lives in.
 */
public class GlyphInfo {
	public int x, y, width, height;
	public float coordX1, coordY1, coordX2, coordY2;
	public int atlasId;
}
