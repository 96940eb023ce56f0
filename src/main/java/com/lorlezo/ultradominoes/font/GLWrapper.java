/*
 * Decodes an image stream with BitmapFactory, repacks its pixels into the byte layout GL expects
 * and uploads them as a new texture. The image's size is kept in two fields so a caller such as
 * TextureManager can read it right after loadTexture returns; the next upload overwrites it, and a
 * failed decode leaves the previous values.
 */
package com.lorlezo.ultradominoes.font;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL11;

/**
 * Turns images into GL textures.
 */
public class GLWrapper {
	private final GL11 gl;
	private int lastWidth;
	private int lastHeight;

	public GLWrapper(GL11 gl) {
		this.gl = gl;
	}

	/**
	 * Decodes an image, uploads it as an RGBA texture clamped at the edges and closes the stream.
	 * Its size is then available from getLastWidth and getLastHeight.
	 * @param linear true for linear filtering (images that get scaled), false for nearest (the
	 *            font atlas, whose glyphs are drawn pixel for pixel)
	 * @return the texture handle
	 * @throws IllegalArgumentException if the stream holds no decodable image
	 */
	public int loadTexture(InputStream in, boolean linear) {
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// Everything needed has been read.
			}
		}
		if (bitmap == null) {
			throw new IllegalArgumentException("Not a decodable image");
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Android pixels are packed ARGB ints, while GL_RGBA with unsigned bytes wants R, G, B, A
		// in memory, so each int is split below.
		int[] argb = new int[width * height];
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);
		bitmap.recycle();
		ByteBuffer rgba = ByteBuffer.allocateDirect(argb.length * 4).order(ByteOrder.nativeOrder());
		for (int pixel : argb) {
			// The byte cast keeps the low eight bits, so 0x80FF0000 gives FF, 00, 00 and then 80
			// from the unsigned shift.
			rgba.put((byte) (pixel >> 16));
			rgba.put((byte) (pixel >> 8));
			rgba.put((byte) pixel);
			rgba.put((byte) (pixel >>> 24));
		}
		// flip sets the limit to the bytes written and the position to 0, which is where
		// glTexImage2D starts reading.
		rgba.flip();

		int[] handle = new int[1];
		gl.glGenTextures(1, handle, 0);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, handle[0]);
		float filter = linear ? GL11.GL_LINEAR : GL11.GL_NEAREST;
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
		lastWidth = width;
		lastHeight = height;
		return handle[0];
	}

	/** Width in pixels of the image loadTexture uploaded last. */
	public int getLastWidth() {
		return lastWidth;
	}

	/** Height in pixels of the image loadTexture uploaded last. */
	public int getLastHeight() {
		return lastHeight;
	}
}
