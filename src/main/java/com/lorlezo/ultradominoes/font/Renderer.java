/*
 * Collects textured quads into CPU arrays and draws them in as few glDrawElements calls as it can.
 * A batch is sent when the texture changes, when the batch is full, or before any call that
 * changes GL state, such as the matrix, the scissor or texturing. All quads share one fixed index
 * buffer built in the constructor. Call begin before drawing each frame and endFrame after it, so
 * the last batch is drawn and clipping is turned off.
 */
package com.lorlezo.ultradominoes.font;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Batches 2D quads and draws them with GL vertex arrays. Positions are in the current modelview
 * space with y from the top. Colour, alpha and rotation apply to the next image or rectangle only,
 * then return to opaque white and no rotation.
 */
public class Renderer {
	/**
	 * Texture coordinates for fillRect; their values do not matter, because texturing is off while
	 * that quad is drawn.
	 */
	private static final float[] NO_TEXTURE = new float[8];
	private final GL11 gl;
	private final int maxQuads;
	private final float[] vertices;
	private final float[] texCoords;
	private final float[] colors;
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer texCoordBuffer;
	private final FloatBuffer colorBuffer;
	private final ShortBuffer indexBuffer;
	private int quadCount;
	private int texture;
	private float red, green, blue, alpha;
	private float rotation;
	private float offsetX, offsetY;
	/** Read from GL on the first setClip; -1 until then. */
	private int viewportHeight = -1;

	/**
	 * @param maxQuads quads per batch, at most 16384 so that indices fit in unsigned shorts
	 */
	public Renderer(int maxQuads, GL11 gl) {
		this.gl = gl;
		this.maxQuads = maxQuads;
		vertices = new float[maxQuads * 8];
		texCoords = new float[maxQuads * 8];
		colors = new float[maxQuads * 16];
		vertexBuffer = newFloatBuffer(vertices.length);
		texCoordBuffer = newFloatBuffer(texCoords.length);
		colorBuffer = newFloatBuffer(colors.length);
		// Six shorts of two bytes each per quad, so 12 bytes; with 16384 quads the highest vertex
		// index is 65535.
		indexBuffer = ByteBuffer.allocateDirect(maxQuads * 12).order(ByteOrder.nativeOrder()).asShortBuffer();
		// Corners run (0,0), (w,0), (0,h), (w,h) as in Glyph, giving two triangles per quad.
		for (int i = 0; i < maxQuads; i++) {
			int v = i * 4;
			indexBuffer.put((short) v).put((short) (v + 1)).put((short) (v + 2));
			indexBuffer.put((short) (v + 2)).put((short) (v + 1)).put((short) (v + 3));
		}
		// Rewinds so glDrawElements reads from the first index.
		indexBuffer.position(0);
		resetState();
	}

	private static FloatBuffer newFloatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Starts a frame: texturing and alpha blending on, batch empty, colour, rotation and
	 * translation reset.
	 */
	public void begin() {
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
		quadCount = 0;
		offsetX = 0;
		offsetY = 0;
		resetState();
	}

	/**
	 * Sets the offset added to the position of everything drawn after it.
	 */
	public void translate(float x, float y) {
		// The offset replaces the previous one rather than adding to it; begin sets it back to 0,
		// 0.
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Queues the glyph at x, y (its top left corner) at its own size. What is needed is copied
	 * now, so the glyph may be changed afterwards.
	 */
	public void drawImage(Glyph glyph, float x, float y) {
		int atlas = glyph.getAtlasId();
		// The first quad never flushes and just takes its texture; a quad with another texture, or
		// one that finds the batch full, first draws what is queued, since a batch has one bound
		// texture.
		if (quadCount > 0 && (atlas != texture || quadCount == maxQuads)) {
			flushBatch();
		}
		texture = atlas;
		addQuad(x, y, glyph.width, glyph.height, glyph.texCoords);
	}

	/**
	 * @param r red, 0 to 255
	 * @param g green, 0 to 255
	 * @param b blue, 0 to 255
	 * @param a alpha, 0 to 1
	 */
	public void setColor(float r, float g, float b, float a) {
		// Colour channels are scaled to 0..1 for GL but alpha is not: setColor(255, 128, 0, 0.5f)
		// stores 1, about 0.502, 0 and 0.5.
		red = r / 255f;
		green = g / 255f;
		blue = b / 255f;
		alpha = a;
	}

	/**
	 * @param a 0 to 1
	 */
	public void setAlpha(float a) {
		alpha = a;
	}

	/**
	 * Rotates the next image about its centre.
	 */
	public void rotate(float degrees) {
		rotation = degrees;
	}

	public void pushMatrix() {
		// Queued quads are drawn before the matrix changes, so they keep the transform they were
		// queued under; popMatrix and scale do the same.
		flushBatch();
		gl.glPushMatrix();
	}

	public void popMatrix() {
		flushBatch();
		gl.glPopMatrix();
	}

	public void scale(float x, float y, float z) {
		flushBatch();
		gl.glScalef(x, y, z);
	}

	/**
	 * Limits drawing to a rectangle in screen pixels, y from the top, until endFrame.
	 */
	public void setClip(int x, int y, int width, int height) {
		flushBatch();
		if (viewportHeight < 0) {
			int[] viewport = new int[4];
			// The viewport height is read once and kept for every later call.
			gl.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
			viewportHeight = viewport[3];
		}
		gl.glEnable(GL11.GL_SCISSOR_TEST);
		// GL scissor boxes start at the bottom left, so y is flipped: with a 480 pixel viewport, y
		// 100 and height 50 give a GL y of 330.
		gl.glScissor(x, viewportHeight - y - height, width, height);
	}

	/**
	 * Draws an untextured rectangle in the current colour at once.
	 */
	public void fillRect(int x, int y, int width, int height) {
		// Textured quads that are already queued must be drawn while texturing is on; the second
		// flush draws this quad before texturing is turned back on.
		flushBatch();
		gl.glDisable(GL11.GL_TEXTURE_2D);
		addQuad(x, y, width, height, NO_TEXTURE);
		flushBatch();
		gl.glEnable(GL11.GL_TEXTURE_2D);
	}

	/**
	 * Draws the quads queued so far and empties the batch.
	 */
	public void flushBatch() {
		if (quadCount == 0) {
			return;
		}
		// Only the filled part of each array is copied: 8 floats of position and 8 of texture
		// coordinates per quad, and 16 of colour.
		fill(vertexBuffer, vertices, quadCount * 8);
		fill(texCoordBuffer, texCoords, quadCount * 8);
		fill(colorBuffer, colors, quadCount * 16);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, texture);
		gl.glVertexPointer(2, GL11.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texCoordBuffer);
		gl.glColorPointer(4, GL11.GL_FLOAT, 0, colorBuffer);
		gl.glDrawElements(GL11.GL_TRIANGLES, quadCount * 6, GL11.GL_UNSIGNED_SHORT, indexBuffer);
		quadCount = 0;
	}

	/**
	 * Draws what is left and turns clipping off.
	 */
	public void endFrame() {
		flushBatch();
		gl.glDisable(GL11.GL_SCISSOR_TEST);
	}

	private static void fill(FloatBuffer buffer, float[] values, int count) {
		buffer.position(0);
		buffer.put(values, 0, count);
		buffer.position(0);
	}

	/**
	 * Appends one quad in the current colour and rotation, then resets both. The batch must have
	 * room.
	 */
	private void addQuad(float x, float y, float width, float height, float[] tex) {
		// The translation is applied before rotation, so the rotation turns about the translated
		// centre.
		x += offsetX;
		y += offsetY;
		int v = quadCount * 8;
		vertices[v] = x;
		vertices[v + 1] = y;
		vertices[v + 2] = x + width;
		vertices[v + 3] = y;
		vertices[v + 4] = x;
		vertices[v + 5] = y + height;
		vertices[v + 6] = x + width;
		vertices[v + 7] = y + height;
		if (rotation != 0) {
			double radians = Math.toRadians(rotation);
			float cos = (float) Math.cos(radians);
			float sin = (float) Math.sin(radians);
			float centreX = x + width / 2;
			float centreY = y + height / 2;
			for (int i = v; i < v + 8; i += 2) {
				float dx = vertices[i] - centreX;
				float dy = vertices[i + 1] - centreY;
				// Rotation about the centre: at 90 degrees, a 10 by 4 quad at 0, 0 has its centre
				// at 5, 2, and its corner 0, 0 moves to about 7, -3.
				vertices[i] = centreX + dx * cos - dy * sin;
				vertices[i + 1] = centreY + dx * sin + dy * cos;
			}
		}
		System.arraycopy(tex, 0, texCoords, v, 8);
		// All four vertices get the same RGBA, four floats each.
		for (int c = quadCount * 16; c < (quadCount + 1) * 16; c += 4) {
			colors[c] = red;
			colors[c + 1] = green;
			colors[c + 2] = blue;
			colors[c + 3] = alpha;
		}
		quadCount++;
		resetState();
	}

	private void resetState() {
		red = 1;
		green = 1;
		blue = 1;
		alpha = 1;
		rotation = 0;
	}
}
