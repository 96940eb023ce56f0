/*
 * Caches textures by asset path. The first getTexture for a path opens the asset, uploads it
 * through the given GLWrapper and stores the handle together with the size read back from that
 * wrapper; later calls return the cached entry.
 */
package com.lorlezo.ultradominoes.session;

import com.lorlezo.ultradominoes.font.GLWrapper;
import com.lorlezo.ultradominoes.storage.AssetManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

/**
 * Keeps one texture per image path, so an image that several screens use is decoded and uploaded
 * once.
 */
public class TextureManager {
	private final AssetManager assets;
	/** Path to {handle, width, height}. */
	private final Map<String, int[]> textures = new HashMap<>();

	/**
	 * Uploads go through the GLWrapper passed to getTexture, so gl is not kept.
	 */
	public TextureManager(AssetManager assets, GL11 gl) {
		this.assets = assets;
	}

	/**
	 * Returns {handle, width, height} of the image asset at path, loading it on first use. The
	 * filtering of the first load is kept for later calls.
	 * @param linear as for GLWrapper.loadTexture
	 * @throws IOException if the asset cannot be opened
	 */
	public int[] getTexture(String path, boolean linear, GLWrapper wrapper) throws IOException {
		int[] texture = textures.get(path);
		if (texture == null) {
			int handle = wrapper.loadTexture(assets.getLoader().open(path), linear);
			// Width and height must be read straight after loadTexture, before anything else
			// uploads through the same wrapper.
			texture = new int[] { handle, wrapper.getLastWidth(), wrapper.getLastHeight() };
			// A failed open or decode throws before this line, so nothing is cached and the next
			// call tries again.
			textures.put(path, texture);
		}
		// A copy is returned, so a caller that writes into the array cannot change the cache.
		return texture.clone();
	}
}
