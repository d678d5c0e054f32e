package unnamed;

/**
 * Multi-line text view that wraps the text of its model to the available
 * width, with one child item per styled range of the model.
 */
public final class WrapLayout extends Container {
	private final int lineHeight;
	private int selectedLine = -1;
	private WrappedText model;
	private final TextStyle style;
	private final Listener host;
	private GraphicsCanvas graphics;
	private final Font2 font;

	public final int getSelectedLine() {
		return selectedLine;
	}

	public final int getPreferredWidth() {
		return Integer.MAX_VALUE;
	}

	public final int getPreferredHeight() {
		return Integer.MAX_VALUE;
	}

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
		if (w != width || (model != null && !model.hasLines())) {
			setWidth(w);
			selectedLine = 2 * (w / this.font.charWidth('.'));

			if (model != null) {
				model.wrap(this);

				int fullWidth = width, len = getChildCount();
				for (int i = 0; i < len; ++i) {
					int y1= 0, y2;

					CommandItem lbl = (CommandItem) getChild(i);
					Link val = lbl.item;
					int st = val.startIndex;
					int en = val.endIndex;

					y1 = model.lineAt(st);
					y2 = 1 + model.lineAt(en);

					y1 *= lineHeight;
					y2 *= lineHeight;
					lbl.setPosition(0, y1);
					lbl.setSize(fullWidth, y2 - y1);
				}
			}
		}

		int h2 = model != null ? model.lineCount() * lineHeight : 0;
		setHeight(h2);
	}

	public final void paint(GraphicsCanvas g, int xo, int yo) {
		if (model != null && model.hasLines()) {
			g.translate(xo, yo);
			this.graphics = g;

			try {
				int top = graphics.getClipY();
				int bot = top + graphics.getClipHeight();

				int a1 = top / lineHeight;
				int a2 = (bot + lineHeight - 1) / lineHeight;
				a1 = Math.max(a1, 0);
				a2 = Math.min(a2, model.lineCount() - 1);
				
				graphics.setFont(font);
				model.layout(a1, a2, this);
			} finally {
				this.graphics = null;
				g.translate(-xo, -yo);
			}
		}
		super.paint(g, xo, yo);
	}

	public final int paintLine(int row, int x, TextBuffer txt, int off,
			int end, Link val) {
		Font2 font = graphics.getFont();
		char[] subj = txt.chars;
		int y = row * lineHeight;
		int hte = font.getHeight();

		int len = end - off;
		int wid = font.charsWidth(subj, off, len);

		if (val != null) {
			if (val.highlighted) {
				graphics.setColor(0xFF0000CC);
				graphics.fillRect(x, y, wid, hte);
				graphics.setColor(0xFFFFFFFF);
			} else {
				graphics.setColor(0xFF0000CC);
			}
		} else {
			graphics.setColor(0xFF000000);
		}

		graphics.drawChars(subj, off, len, x, y);
		return x + wid;
	}

	public final void setModel(WrappedText model) {
		this.model = model;
		removeAll();

		if (model != null) {
			int len = this.model.styleCount();
			for (int i = 0; i < len; ++i) {
				Link val = this.model.styleAt(i);
				CommandItem c = new CommandItem(val, style, host);
				add(c);
			}
		}
		invalidateLayout();
	}

	public WrapLayout(WrappedText model, TextStyle prefix, Listener host) {
		this.font = Theme.getInstance().getBodyFont();
		this.lineHeight = font.getHeight();

		this.style = prefix;
		this.host = host;
		this.setModel(model);
	}
}
