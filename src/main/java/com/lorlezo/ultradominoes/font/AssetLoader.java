/*
 * Turns an image asset into a Glyph that covers its whole texture, so a picture can be drawn
 * through the same Renderer.drawImage path as font glyphs. load asks TextureManager for the cached
 * {handle, width, height} triple, and TextureManager uploads through the GLWrapper given here on
 * first use.
 */
package com.lorlezo.ultradominoes.font;

import com.lorlezo.ultradominoes.session.TextureManager;
import com.lorlezo.ultradominoes.storage.AssetManager;
import com.lorlezo.ultradominoes.util.Localizer;

import java.io.IOException;

/**
 * Loads images as glyphs that can be drawn whole.
 */
public class AssetLoader {
	private final TextureManager textures;
	private final GLWrapper wrapper;

	/**
	 * Images are opened by the TextureManager, so assets and localizer are not kept.
	 */
	public AssetLoader(AssetManager assets, TextureManager textures, GLWrapper wrapper, Localizer localizer) {
		this.textures = textures;
		this.wrapper = wrapper;
	}

	/**
	 * Returns a glyph the size of the image that covers its whole texture.
	 * @param linear true for linear filtering, false for nearest
	 * @throws IllegalStateException if the image is missing or cannot be decoded
	 */
	public Glyph load(String path, boolean linear) {
		int[] texture;
		try {
			// Both failures become unchecked: IOException when the asset cannot be opened,
			// IllegalArgumentException when GLWrapper cannot decode it.
			texture = textures.getTexture(path, linear, wrapper);
		} catch (IOException | IllegalArgumentException e) {
			throw new IllegalStateException("Cannot load image " + path, e);
		}
		GlyphInfo info = new GlyphInfo();
		info.x = 0;
		info.y = 0;
		// Indices follow TextureManager's order: 0 handle, 1 width, 2 height.
		info.width = texture[1];
		info.height = texture[2];
		info.coordX1 = 0;
		info.coordY1 = 0;
		info.coordX2 = 1;
		info.coordY2 = 1;
		info.atlasId = texture[0];
		return new Glyph(info);
	}
}
