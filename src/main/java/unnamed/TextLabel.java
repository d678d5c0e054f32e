/*
 * Text widget that breaks its text into lines and draws them with a font, a color and an
 * alignment. Width changes from layout and changes to the text, line limit or ellipsis flag all
 * call relayout, which rebuilds the line array and the height that paint then uses.
 */
package unnamed;

public class TextLabel extends Widget {

	public String text;
	public Font2 font;
	public int           color = -16777216;
	public int           alignment;
	private String[]     lines;
	private int          maxLines;
	private int          lineHeight;
	private boolean      ellipsize;

	public String toString() {
		return super.toString();
	}

	/**
	 * Sets the color on both the canvas and the font for the draw, then puts the font's own color
	 * back so the shared font is left unchanged.
	 */
	public void drawLine(GraphicsCanvas gc, String line, final int x, final int y) {
		gc.setColor(this.color);
		gc.setFont(this.font);
		final int oldColor = this.font.getColor();
		this.font.setColor(this.color);
		gc.drawString(line, x, y);
		this.font.setColor(oldColor);
	}

	public TextLabel(Font2 font, String text) {
		// Until relayout runs, the whole text is one line; maxLines starts unlimited and the line
		// height is fixed from the font here.
		this.lines = new String[] {
			this.text = text
		};
		this.font  = font;
		this.maxLines = Integer.MAX_VALUE;
		this.lineHeight    = font.getHeight();
		this.alignment        = 0;
	}

	public final void setEllipsize(boolean enable) {
		ellipsize = enable;
		relayout();
	}

	public final void setMaxLines(int value) {
		maxLines = value;
		relayout();
	}

	public final void layout(int width, int height) {
		if (width != this.width) {
			int oldWidth = this.width;
			// Width is never wider than the widest text line, so a short label stays narrow even
			// when given more room.
			setWidth(Math.min(width, measureWidth()));
			onWidthChange(oldWidth);
		}
	}

	public final void onWidthChange(int oldWidth) {
		if (oldWidth != width) {
			// Only wrapped or ellipsized text depends on width; a single plain line is left as it
			// is.
			if (maxLines > 1 || ellipsize) {
				relayout();
			}
		}
	}

	public final void setText(String text) {
		String old = this.text;
		this.text = text;
		// A null or unchanged text skips relayout, leaving the current lines in place.
		if (null != text && !text.equals(old)) {
			relayout();
		}
	}

	public final int getPreferredHeight() {
		// Unlimited lines give no fixed height, so MAX_VALUE is returned; three lines give three
		// font heights.
		if (maxLines != Integer.MAX_VALUE) {
			return maxLines * font.getHeight();
		} else {
			return Integer.MAX_VALUE;
		}
	}

	public final int getPreferredWidth() {
		return measureWidth();
	}

	public final int measureWidth() {
		if (null == text) {
			return 0;
		}
		int max = 0;
		int start = 0;
		for (;;) {
			final int end   = text.indexOf("\n", start);
			final int count = (-1 == end) ? text.length() - start : end - start;
			String line = text.substring(start, start + count);
			// Each line between newlines is measured separately, and the widest one is kept; text
			// "ab\nabcd" gives the width of "abcd".
			final int[] chars = TextUtils.measureChars(font, line, null);
			max = Math.max(max, chars[0]);
			if (-1 == end) {
				return max;
			}
			start = end + 1;
		}
	}

	public final void relayout() {
		if (null == text) {
			return;
		}
		if (1 == maxLines) {
			String line = text;
			if (ellipsize) {
				int avail = width - 0;
				if (font.stringWidth(line) > avail) {
					final int w = avail - font.stringWidth("...");
					// Finds the first prefix too wide to fit beside "..." and keeps one character
					// less: if five characters overflow, four are kept plus "...". Starting at 2
					// keeps at least one character.
					for (int i = 2; i < line.length(); ++i) {
						if (font.substringWidth(line, 0, i) > w) {
							line = line.substring(0, i - 1) + "...";
							break;
						}
					}
				}
			}
			lines = new String[] {
				line
			};
		} else {
			lines = MailController.wrapText(width - 0, maxLines, font, text, 0, true);
		}
		// Height follows the number of lines produced, so an ellipsized label is one line high.
		setHeight(lineHeight * lines.length);
		invalidateLayout();
		repaint();
	}

	public void paint(GraphicsCanvas canvas, int x, int top) {
		final int oldColor = canvas.getColor();
		final Font2 oldFont = canvas.getFont();
		int y = top;
		// Drawing stops once y reaches the bottom edge, so lines past the height are not painted.
		for (int i = 0; i < lines.length && y < top + height; i++) {
			int dx = x;
			switch (alignment) {
			default:
				break;
			case 2:
				// Alignment 2 puts the line at the right edge, 1 centers it using halved widths,
				// and any other value starts at x.
				dx += (width - 0) - font.stringWidth(lines[i]);
				break;
			case 1:
				dx += ((width - 0) >> 1) - (font.stringWidth(lines[i]) >> 1);
				break;
			}
			if (0 == i) {
				switch (alignment) {
				default:
					drawLine(canvas, lines[i], dx + 0, y);
					break;
				case 0:
					drawLine(canvas, lines[i], dx + 0 + 0, y);
					break;
				}
			} else {
				drawLine(canvas, lines[i], dx, y);
			}
			y += lineHeight;
		}
		// The canvas color and font are restored so later drawing is not affected.
		canvas.setColor(oldColor);
		canvas.setFont(oldFont);
	}
}
