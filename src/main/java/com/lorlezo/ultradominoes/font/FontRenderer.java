/*
 * Draws bitmap text from glyph atlases. load must run before any other text call: it reads glyph
 * metrics from a JSON asset, loads each atlas texture once, and files glyphs by font id, size (20,
 * 40 or any other) and character code. Callers queue text with queueText. flush later aligns each
 * queued block line by line, draws its glyphs through the shared Renderer and empties the queue.
 * wrapText prepares long text by inserting line breaks and splitting it into pages that fit a
 * rectangle.
 */
package com.lorlezo.ultradominoes.font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorlezo.ultradominoes.storage.AssetManager;

public class FontRenderer {
	/**
	 * Glyph tables are indexed by font id, then keyed by character code; glyphs holds every size
	 * other than 20 and 40.
	 */
	private Map<Integer, GlyphInfo>[] glyphs20;
	private Map<Integer, GlyphInfo>[] glyphs;
	private Map<Integer, GlyphInfo>[] glyphs40;
	private Map<Integer, GlyphInfo>[] glyphsOther;
	/**
	 * A single Glyph is reused for every character drawn and rewritten before each draw.
	 */
	private Glyph glyph;
	/**
	 * Loading progress from 0 to 1, written under the class lock.
	 */
	private static double progress;
	private int queuedCount;
	/**
	 * Highest number of commands queued at once.
	 */
	private int maxQueued;
	private final DrawCommand[] commands;
	private final int fontCount = 5;
	private final Renderer renderer;
	private final int originX = 0;
	private final int originY = 0;

	public FontRenderer(Renderer renderer) {
		this.renderer = renderer;
		// Up to 60 queued draws between flushes.
		commands = new DrawCommand[60];
	}

	/**
	 * Draws one line left to right from x, advancing by each glyph's width. Characters with no
	 * glyph in the chosen table are skipped and take no space. Colour is given as 0..255
	 * components: scheme 0 is black, schemes 2, 3 and 4 are fixed tints, and anything else is
	 * white.
	 */
	private void drawText(int fontId, int colorScheme, String text, int size, int x, int y, float shrink) {
		Map<Integer, GlyphInfo>[] fonts = glyphs;
		switch (size) {
			case 20:
				fonts = glyphs20;
				break;
			case 40:
				fonts = glyphs40;
				break;
		}
		Map<Integer, GlyphInfo> dest = fonts[fontId];
		float rr = 0;
		float gg = 0;
		float bb = 0;
		switch (colorScheme) {
			case 2:
				rr = 212;
				bb = 80;
				break;
			case 3:
				rr = 102;
				gg = 187;
				bb = 106;
				break;
			case 4:
				rr = 66;
				gg = 165;
				bb = 245;
				break;
			case 0:
				rr = 0;
				gg = 0;
				break;
			default:
				rr = 255;
				gg = 255;
				bb = 255;
				break;
		}
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			GlyphInfo info = dest.get((int) ch);
			if (info != null) {
				glyph.setFromGlyph(info);
				renderer.setColor(rr, gg, bb, 1);
				renderer.drawImage(glyph, x, y);
				x += (info.width - 0);
			}
		}
	}

	public synchronized static void setProgress(double pr) {
		progress = pr;
	}

	/**
	 * Queues up text that is to be drawn later.
	 * @param alignX 0: left, 1: center, 2: right
	 * @param alignY 0: top, 1: center, 2: bottom
	 * @param shrink 0: no shrink, otherwise the line height is scaled to 75%
	 * @param rect An optional rectangle that is handed to the renderer before the text is drawn.
	 */
	public void queueText(int fontId, int colorScheme, String text, int size, Rect dest, int alignX, int alignY, float shrink, Rect rect) {
		// A full queue silently discards the text, so at most 60 calls per flush are kept.
		if (queuedCount >= commands.length) {
			return;
		}
		commands[queuedCount++] = new DrawCommand(fontId, colorScheme, text, size, dest, alignX, alignY, shrink, rect);
		if (queuedCount > maxQueued) {
			maxQueued = queuedCount;
		}
	}

	/**
	 * Breaks text into lines that fit dest's width less 10 px, and into pages that fit its height,
	 * and returns the pages. The space glyph (code 32) must exist for the chosen font and size,
	 * since its width and height set word spacing and line height. A '|' in a word forces a page
	 * break, and '\n' in a word advances lines.
	 */
	public String[] wrapText(int fontId, String text, int size, Rect dest) {
		if (text == null) {
			return new String[] { "" };
		}
		Map<Integer, GlyphInfo> fonts;
		if (size == 20) {
			fonts = glyphs20[fontId];
		} else if (size == 40) {
			fonts = glyphs40[fontId];
		} else {
			fonts = glyphs[fontId];
		}
		final int maxWidth = dest.width;
		StringBuilder b = new StringBuilder();
		String[] words = text.split(" ");
		int yPos = 0;
		int xPos = 0;
		GlyphInfo info = fonts.get(32);
		int spaceWidth = info.width - 0;
		int spaceHeight = info.height;
		// For example, width 200 leaves 190; with xPos 150, a 45 px word gives 195 >= 190 and
		// starts a new line.
		int usableWidth = maxWidth - 10;
		for (String s : words) {
			int wordWidth = 0;
			boolean skip = false;
			int newLines = 0;
			for (int c = 0; c < s.length(); c++) {
				char ch = s.charAt(c);
				if (ch == '|') {
					skip = true;
				} else if (ch == '\n') {
					newLines++;
				} else {
					info = fonts.get((int) ch);
					if (info != null) {
						wordWidth += (info.width + 0);
					}
				}
			}
			// Words starting with [image] never wrap, and a word at line start stays even if it is
			// too wide.
			if (xPos + wordWidth >= usableWidth && !s.startsWith("[image]")) {
				if (xPos > 0) {
					xPos = 0;
					yPos += spaceHeight;
					// When the next line would not fit, '|' starts a new page instead of '\n'.
					if (yPos + spaceHeight > dest.height) {
						b.append("|");
						yPos = 0;
					} else {
						b.append("\n");
					}
				}
			}
			b.append(s);
			if (skip) {
				xPos = 0;
				yPos = 0;
			} else {
				// A word holding '\n' gets no trailing space. Each newline adds a line and may
				// spill onto a new page.
				if (newLines > 0) {
					for (int i = 0; i < newLines; i++) {
						yPos += spaceHeight;
						if (yPos + spaceHeight > dest.height) {
							b.append("|");
							xPos = 0;
							yPos = 0;
							break;
						}
						xPos = 0;
					}
				} else {
					b.append(" ");
					xPos += (wordWidth + spaceWidth);
				}
			}
		}
		String result = b.toString();
		// Null text yields one empty page; otherwise each '|' splits pages.
		return result.split("\\|");
	}

	/**
	 * Draws every queued command in order and then clears the queue. Each block's lines are split
	 * on '\n' and placed vertically using the space glyph's height as the line height. Each line
	 * is aligned horizontally by its own measured width, with 5 px padding at the left or right
	 * edge. The renderer batch is flushed after commands that had a background rect.
	 */
	public void flush() {
		int maxWidth = 0;
		for (int i = 0; i < queuedCount; i++) {
			if (commands[i] == null || commands[i].text == null) {
				continue;
			}
			Rect rect = commands[i].background;
			if (rect != null) {
				renderer.fillRect(rect.x, rect.y, rect.width, rect.height);
			}
			int size = commands[i].size;

			String[] lines = commands[i].text.split("\n");

			Map<Integer, GlyphInfo> fonts = commands[i].size == 20 ? glyphs20[commands[i].fontId]
					: commands[i].size == 40 ? glyphs40[commands[i].fontId] : glyphs[commands[i].fontId];
			GlyphInfo info = fonts.get(32);
			int yPos = commands[i].area.y;
			if (commands[i].vAlign == 0) {
				yPos += 5;
			} else if (commands[i].vAlign == 1) {
				// When centred, 3 lines of height 20 in an area at y 100 with height 200 give a
				// total of 60 and a start y of 170. With shrink, the total is 45 and the start y
				// is 177.
				int totalHeight = info.height * lines.length;
				if (commands[i].shrink != 0) {
					totalHeight *= 0.75;
				}
				yPos = commands[i].area.y + ((commands[i].area.height - totalHeight) / 2);
			} else {
				// Bottom alignment ignores shrink and leaves 5 px below the last line.
				int totalHeight = info.height * lines.length;
				yPos = commands[i].area.y + commands[i].area.height - totalHeight - 5;
			}
			for (String s : lines) {
				int width = 0;
				for (int c = 0; c < s.length(); c++) {
					char ch = s.charAt(c);
					GlyphInfo charInfo = fonts.get((int) ch);
					if (charInfo != null) {
						width += (charInfo.width - 0);
						if (width > maxWidth) {
							maxWidth = width;
						}
					}
				}
				int xPos = commands[i].area.x + 5;
				if (commands[i].hAlign == 0) {
					xPos = commands[i].area.x + 5;
				} else if (commands[i].hAlign == 2) {
					xPos = commands[i].area.x + commands[i].area.width - width - 5;
				} else {
					xPos = commands[i].area.x + ((commands[i].area.width - width) / 2);
				}
				drawText(commands[i].fontId, commands[i].colorScheme, s, size, xPos, yPos, commands[i].shrink);
				// The compound assignment truncates the shrunken step to int, so height 20
				// advances by 15.
				yPos += commands[i].shrink != 0 ? info.height * 0.75 : info.height;
			}
			// The slot is cleared so no stale command stays once queuedCount resets.
			commands[i] = null;
			if (rect != null) {
				renderer.flushBatch();
			}
		}
		queuedCount = 0;
	}

	/**
	 * Sizes other than 20 and 40 read the default table.
	 */
	public int getLineHeight(int fontId, int fontSize) {
		Map<Integer, GlyphInfo> fonts;
		if (fontSize == 20) {
			fonts = glyphs20[fontId];
		} else if (fontSize == 40) {
			fonts = glyphs40[fontId];
		} else {
			fonts = glyphs[fontId];
		}
		// The line height is the space glyph's height, so code 32 must be present in the chosen
		// table.
		GlyphInfo info = fonts.get(32);
		return info.height;
	}

	/**
	 * Font ids must be below fontCount (5). Each atlas image is loaded once and cached.
	 * info.atlasId holds the returned texture handle, not the file's atlasID.
	 */
	public void load(GLWrapper loader, AssetManager assetManager) throws IOException, JSONException {
		// Tables are rebuilt empty, so calling load again discards earlier glyphs.
		glyphs20 = new HashMap[fontCount];
		glyphs = new HashMap[fontCount];
		glyphs40 = new HashMap[fontCount];
		glyphsOther = new HashMap[fontCount];
		for (int i = 0; i < fontCount; i++) {
			glyphs20[i] = new HashMap<>();
			glyphs[i] = new HashMap<>();
			glyphs40[i] = new HashMap<>();
			glyphsOther[i] = new HashMap<>();
		}
		glyph = new Glyph();
		// The whole asset is read into memory in 1 KB chunks, then parsed as a JSON object whose
		// texture array has one entry per glyph.
		InputStream in = assetManager.getLoader().open("gfx/font_atlas_coords.xml");
		ByteArrayOutputStream b = new ByteArrayOutputStream(512 * 1024);
		byte[] buffer = new byte[1024];
		int read = 0;
		while ((read = in.read(buffer, 0, buffer.length)) != -1) {
			b.write(buffer, 0, read);
		}
		in.close();
		byte[] data = b.toByteArray();
		JSONObject o = new JSONObject(new String(data));
		JSONArray allGlyphs = o.getJSONArray("texture");
		Map<Integer, Integer> atlases = new HashMap<>();
		for (int i = 0; i < allGlyphs.length(); i++) {
			JSONObject f = (JSONObject) allGlyphs.get(i);
			int fontId = f.getInt("id");
			int atlasId = f.getInt("atlasID");
			int character = f.getInt("character");
			int size = f.getInt("size");
			int x = f.getInt("x");
			int y = f.getInt("y");
			int width = f.getInt("w");
			int height = f.getInt("h");
			float coordX1 = (float) f.getDouble("coordX1");
			float coordY1 = (float) f.getDouble("coordY1");
			float coordX2 = (float) f.getDouble("coordX2");
			float coordY2 = (float) f.getDouble("coordY2");

			GlyphInfo info = new GlyphInfo();
			info.x = x;
			info.y = y;
			info.width = width;
			info.height = height;
			info.coordX1 = coordX1;
			info.coordY1 = coordY1;
			info.coordX2 = coordX2;
			info.coordY2 = coordY2;

			if (atlases.containsKey(atlasId)) {
				info.atlasId = atlases.get(atlasId);
			} else {
				int texture = loader.loadTexture(assetManager.getLoader().open("gfx/font_atlas_" + atlasId + ".png"), false);
				atlases.put(atlasId, texture);
				info.atlasId = texture;
			}
			// A repeated font, size and character replaces the earlier glyph.
			switch (size) {
				case 20:
					glyphs20[fontId].put(character, info);
					break;
				case 40:
					glyphs40[fontId].put(character, info);
					break;
				default:
					glyphs[fontId].put(character, info);
					break;
			}
			// Progress after entry i is i/length, so entry 50 of 200 gives 0.25; 1.0 is set only
			// after the loop.
			setProgress((double) i / (double) allGlyphs.length());
		}
		setProgress(1.0);
	}
}
