/*
 * Holds one drawable quad for a glyph. setFromGlyph sets four three-float vertices to the corners
 * (0,0), (w,0), (0,h) and (w,h), and gives texCoords the matching atlas corners in the same order,
 * plus the atlas texture handle. Vertex floats it does not write stay zero.
 */
package com.lorlezo.ultradominoes.font;

public class Glyph {
	public int width;
	public int height;
	public final float[] vertices;
	public final float[] texCoords;
	private int atlasId;
	public boolean flipped;

	public Glyph() {
		vertices = new float[12];
		texCoords = new float[8];
	}

	public Glyph(GlyphInfo info) {
		vertices = new float[12];
		texCoords = new float[8];

		setFromGlyph(info);
	}

	public int getAtlasId() {
		return atlasId;
	}

	public void setFromGlyph(GlyphInfo info) {
		width = info.width;
		height = info.height;
		vertices[3] = width;
		vertices[7] = height;
		vertices[9] = width;
		vertices[10] = height;
		texCoords[0] = info.coordX1;
		texCoords[1] = info.coordY1;
		texCoords[2] = info.coordX2;
		texCoords[3] = info.coordY1;
		texCoords[4] = info.coordX1;
		texCoords[5] = info.coordY2;
		texCoords[6] = info.coordX2;
		texCoords[7] = info.coordY2;
		atlasId = info.atlasId;
	}
}
