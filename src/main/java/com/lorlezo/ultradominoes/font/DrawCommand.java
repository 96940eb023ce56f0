/*
 * An immutable record of the arguments for one text draw, built when the text is queued and read
 * later when it is drawn; only the two Rect fields need copying, as the rest are primitives or
 * strings.
 */
package com.lorlezo.ultradominoes.font;

/**
 * One queued line of text. The rectangles are copied, because callers reuse and change the one
 * they pass as soon as the call returns.
 */
public class DrawCommand {
	public final int fontId;
	public final int colorScheme;
	public final String text;
	public final int size;
	public final Rect area;
	public final int hAlign;
	public final int vAlign;
	public final float shrink;
	/** Null when the text has no background. */
	public final Rect background;

	public DrawCommand(int fontId, int colorScheme, String text, int size, Rect area, int hAlign, int vAlign, float shrink, Rect background) {
		this.fontId = fontId;
		this.colorScheme = colorScheme;
		this.text = text;
		this.size = size;
		// area must not be null, since copy reads its fields at once; only background may be null.
		this.area = copy(area);
		this.hAlign = hAlign;
		this.vAlign = vAlign;
		this.shrink = shrink;
		this.background = background != null ? copy(background) : null;
	}

	private static Rect copy(Rect source) {
		Rect rect = new Rect();
		rect.x = source.x;
		rect.y = source.y;
		rect.width = source.width;
		rect.height = source.height;
		return rect;
	}
}
