/*
 * Draws and measures text either with bitmap glyph frames or, when no glyph array is set, with the
 * plain medium system font. setGlyphs turns each frame's packed offsets into a running character
 * code stored in hitX, so findGlyph can binary-search the array; every width and drawing method
 * looks characters up through findGlyph. Header values sit in the duration field of fixed slots: 0
 * height, 1 baseline, 2 advance for missing characters, 3 conversion marker and 6 kerning flag.
 * One static char buffer is shared by all instances for string and single-character calls.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CharFont {
	private Font font;
	private Gob[] glyphs;
	/**
	 * Shared by every instance; charWidth, drawText and drawTextAligned overwrite it, so its
	 * contents only last until the next such call.
	 */
	private static char[] charBuffer;
	private int padding;

	public static CharFont create(Gob[] fontGlyphs) {
		CharFont instance = new CharFont();
		instance.setGlyphs(fontGlyphs);
		return instance;
	}

	public CharFont() {
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		this.padding = 1;
	}

	public boolean hasGlyphs() {
		if (this.glyphs != null) {
			return true;
		}
		return false;
	}

	public void setGlyphs(Gob[] theGlyphs) {
		int running = 0;
		this.glyphs = theGlyphs;
		
		// A duration of 255 in slot 3 marks frames that are still packed; it is zeroed below, so
		// passing the same array in again skips the conversion.
		if ((this.glyphs == null) || (theGlyphs[3].duration != 255)) {
			return;
		}
		theGlyphs[3].duration = 0;
		for (int i = 0; i < theGlyphs.length; ++i) {
			Gob frame = theGlyphs[i];
			// offsetX is the high byte and offsetY the low byte of a step added to the running
			// code, e.g. offsetY 32 after a running total of 33 stores 65 in hitX; steps must not
			// be negative or hitX stops rising and findGlyph fails.
			int baseline = (frame.offsetX << 8) + (frame.offsetY & 255);
			running += baseline;
			frame.offsetX = frame.hitX;
			frame.offsetY = frame.hitY;
			frame.hitX = (short) running;
		}
	}

	public Gob findGlyph(char c) {
		Gob result = null;
		if (this.glyphs != null) {
			int i = 0;
			int j = this.glyphs.length - 1;
			while (i <= j) {
				// Binary search needs hitX to rise with the index; the middle branch is the equal
				// case, and null comes back when no glyphs are set or the code is absent.
				int k = i + j >> 1;
				char candidate = (char) this.glyphs[k].hitX;
				if (candidate < c) {
					i = k + 1;
				} else if (candidate <= c) {
					result = this.glyphs[k];
					break;
				} else {
					j = k - 1;
				}
			}
		}
		return result;
	}

	public int getBaselinePosition() {
		int n = 0;
		if (this.glyphs != null) {
			n = this.glyphs[1].duration;
		} else if (this.font != null) {
			n = this.font.getBaselinePosition();
		}
		return n;
	}

	public boolean hasKerning() {
		if (getKerning() != 0) {
			return true;
		}
		return false;
	}

	private int getKerning() {
		int n = 0;
		if (this.glyphs != null) {
			n = this.glyphs[6].duration;
		}
		return n;
	}

	public int getHeight() {
		int n = 0;
		if (this.glyphs != null) {
			n = this.glyphs[0].duration;
		} else if (this.font != null) {
			n = this.font.getHeight();
		}
		return n;
	}

	public int charWidth(char theChar) {
		ensureBuffer(1);
		charBuffer[0] = theChar;
		return textWidth(charBuffer, 0, 1);
	}

	public int textWidth(char[] chars, int offset, int theLength) {
		int totalWidth = 0;
		if (this.glyphs != null) {
			int limit = offset + theLength;
			for (int i = offset; i < limit; ++i) {
				Gob glyph = findGlyph(chars[i]);
				if (glyph != null) {
					totalWidth += glyph.frameNo;
				} else {
					totalWidth += this.glyphs[2].duration;
				}
			}
		} else if ((theLength != 0) && (this.font != null)) {
			totalWidth = this.font.charsWidth(chars, offset, theLength);
		}
		return totalWidth;
	}

	private int leadingOf(char[] chars, int index) {
		int leading = 0;
		if ((this.glyphs != null) && (index < chars.length)) {
			Gob glyph = findGlyph(chars[index]);
			if (glyph != null) {
				leading = glyph.offsetX;
			}
		}
		return leading;
	}

	/**
	 * Unlike textWidth, this measures to the right ink edge of the last found glyph (pen position
	 * plus offsetX plus width) and adds back a negative leading of the first glyph. Example: two
	 * glyphs advancing 6, the second with offsetX 1 and width 4, give 6+1+4 = 11 instead of 12.
	 */
	private int textWidthAdjusted(char[] chars, int offset, int theLength, int leading) {
		if (this.glyphs != null) {
			int result = 0;
			int limit = offset + theLength;
			int total = 0;
			for (int i = offset; i < limit; ++i) {
				Gob glyph = findGlyph(chars[i]);
				if (glyph != null) {
					result = total + (glyph.offsetX + glyph.width);
					total += glyph.frameNo;
				} else {
					total += this.glyphs[2].duration;
				}
			}
			if (leading < 0) {
				result -= leading;
			}
			return result;
		}
		return textWidth(chars, offset, theLength);
	}

	public void drawTextAligned(Graphics g, String theText, int x, int y, int anchor) {
		int l = theText.length();
		copyToBuffer(theText, 0, l);
		drawChars(g, charBuffer, 0, l, x, y, anchor);
	}

	public void drawText(Graphics g, String theText, int offset, int theLength,
			int x, int y, int anchor) {
		copyToBuffer(theText, offset, theLength);
		drawChars(g, charBuffer, 0, theLength, x, y, anchor);
	}

	public void drawChars(Graphics g, char[] chars, int offset, int theLength,
			int x, int y, int anchor) {

		// Drawing starts from the top edge, so baseline and bottom anchors move y up by the
		// baseline or the full height.
		if ((anchor & Graphics.BASELINE) != 0) {
			y -= getBaselinePosition();
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= getHeight();
		}
		if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
			int width;
			int leading = leadingOf(chars, offset);
			if (hasKerning()) {
				width = textWidth(chars, offset, theLength);
			} else {
				width = textWidthAdjusted(chars, offset, theLength, leading);
			}
			// HCENTER is bit 1, so centring shifts by one and subtracts half the width, while
			// RIGHT shifts by zero and subtracts all of it; fonts with the kerning flag set use
			// the plain advance sum.
			x -= width >> (anchor & 1);
		}
		if (this.glyphs != null) {
			int limit = offset + theLength;
			for (int i = offset; i < limit; ++i) {
				Gob glyph = findGlyph(chars[i]);
				if (glyph != null) {
					glyph.drawAt(g, x, y, 0);
					x += glyph.frameNo;
				} else {
					x += this.glyphs[2].duration;
				}
			}
		} else if ((theLength != 0) && (this.font != null)) {
			if (g.getFont() != this.font) {
				g.setFont(this.font);
			}
			g.drawChars(chars, offset, theLength, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void ensureBuffer(int theLength) {
		if ((charBuffer == null) || (charBuffer.length < theLength)) {
			charBuffer = new char[theLength];
		}
	}

	private void copyToBuffer(String theText, int offset, int theLength) {
		ensureBuffer(theLength);
		int end = offset + theLength;
		theText.getChars(offset, end, charBuffer, 0);
	}
}
