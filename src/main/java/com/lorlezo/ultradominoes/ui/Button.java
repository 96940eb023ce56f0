/*
 * Holds an image button's position and size; the constructor loads the image, copies its width and
 * height, and makes it visible.
 */
package com.lorlezo.ultradominoes.ui;

import com.lorlezo.ultradominoes.font.AssetLoader;
import com.lorlezo.ultradominoes.font.Glyph;

public class Button {
	public int posX, posY, width, height;
	public Glyph image, overlayImage;
	public boolean enabled, visible;

	public Button(String imagePath, AssetLoader assets) {
		image = assets.load(imagePath, true);
		width = image.width;
		height = image.height;
		visible = true;
	}
}
