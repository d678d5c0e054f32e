/*
 * Wraps the text of a WrappedText model to the view width and paints only the lines inside the
 * clip. It adds one CommandItem child per link, sized to cover the link's lines. MarkableReader
 * calls findBreak to split the text into lines and uses getMaxLineLength to size its reads. The
 * graphics field is set only for the length of paint, and paintLine depends on it.
 */
package unnamed;

/**
 * Multi-line text view that wraps the text of its model to the available
 * width, with one child item per styled range of the model.
 */
public final class WrapLayout extends Container {
	private final int lineHeight;
	private int maxLineLength = -1;
	private WrappedText model;
	private final TextStyle command;
	private final Listener host;
	private GraphicsCanvas graphics;
	private final Font2 font;

	public final int getMaxLineLength() {
		return maxLineLength;
	}

	public final int getPreferredWidth() {
		return Integer.MAX_VALUE;
	}

	public final int getPreferredHeight() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Measures from off. For example, with width 30 and 6-pixel characters, "ab cdef" records a
	 * break after the space at 3 and reaches 30 at 'd', so it returns 3. Without a space it
	 * returns the offset of the character that overflowed. A newline ends the line just after it,
	 * and -1 means the rest fits.
	 */
	public final int findBreak(TextBuffer subj, int off) {
		Font2 font = this.font;
		int len = subj.length;

		int maxWid = width, wid = 0;
		int lastBreak = -1;
		for (; off < len; ++off) {
			char ch = subj.charAt(off);
			wid += font.charWidth(ch);
			
			if (wid >= maxWid) 
				return lastBreak >= 0 ? lastBreak : off;
				
			switch (ch) {
				case ' ' :
				case '\t' :
					lastBreak = off + 1;
					continue;

				case '\n' :
					return off + 1;
				default:
					continue;
			}
		}
		return -1;
	}

	public final void layout(int w, int h) {
		// Rewraps only when the width changes or the model has no lines yet. For example, w = 240
		// with a 3-pixel '.' gives a maxLineLength of 160.
		if (w != width || (model != null && !model.hasLines())) {
			setWidth(w);
			maxLineLength = 2 * (w / this.font.charWidth('.'));

			if (model != null) {
				model.wrap(this);

				int fullWidth = width, len = getChildCount();
				for (int i = 0; i < len; ++i) {
					int top= 0, bottom;

					CommandItem item = (CommandItem) getChild(i);
					Link link = item.item;
					int start = link.startIndex;
					int end = link.endIndex;

					top = model.lineAt(start);
					bottom = 1 + model.lineAt(end);

					top *= lineHeight;
					bottom *= lineHeight;
					item.setPosition(0, top);
					item.setSize(fullWidth, bottom - top);
				}
			}
		}

		int height = model != null ? model.lineCount() * lineHeight : 0;
		setHeight(height);
	}

	public final void paint(GraphicsCanvas g, int xo, int yo) {
		if (model != null && model.hasLines()) {
			g.translate(xo, yo);
			this.graphics = g;

			try {
				int top = graphics.getClipY();
				int bottom = top + graphics.getClipHeight();

				int firstLine = top / lineHeight;
				int lastLine = (bottom + lineHeight - 1) / lineHeight;
				firstLine = Math.max(firstLine, 0);
				lastLine = Math.min(lastLine, model.lineCount() - 1);
				
				graphics.setFont(font);
				model.paintLines(firstLine, lastLine, this);
			} finally {
				this.graphics = null;
				g.translate(-xo, -yo);
			}
		}
		super.paint(g, xo, yo);
	}

	/**
	 * Draws chars off to end on the given row in link or plain colors, with a filled background
	 * when the link is highlighted. It returns the x after the text so the next piece can follow.
	 */
	public final int paintLine(int row, int x, TextBuffer txt, int off,
			int end, Link link) {
		Font2 font = graphics.getFont();
		char[] subj = txt.chars;
		int y = row * lineHeight;
		int textHeight = font.getHeight();

		int len = end - off;
		int textWidth = font.charsWidth(subj, off, len);

		if (link != null) {
			if (link.highlighted) {
				graphics.setColor(0xFF0000CC);
				graphics.fillRect(x, y, textWidth, textHeight);
				graphics.setColor(0xFFFFFFFF);
			} else {
				graphics.setColor(0xFF0000CC);
			}
		} else {
			graphics.setColor(0xFF000000);
		}

		graphics.drawChars(subj, off, len, x, y);
		return x + textWidth;
	}

	public final void setModel(WrappedText model) {
		this.model = model;
		removeAll();

		if (model != null) {
			int len = this.model.linkCount();
			for (int i = 0; i < len; ++i) {
				Link link = this.model.linkAt(i);
				CommandItem item = new CommandItem(link, command, host);
				add(item);
			}
		}
		invalidateLayout();
	}

	public WrapLayout(WrappedText model, TextStyle command, Listener host) {
		this.font = Theme.getInstance().getBodyFont();
		this.lineHeight = font.getHeight();

		this.command = command;
		this.host = host;
		this.setModel(model);
	}
}
