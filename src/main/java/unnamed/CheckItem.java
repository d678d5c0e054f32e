/*
 * Paints and handles one recipient row: an optional check box, the recipient's name, an optional
 * email line, a call icon for callable recipients and a bottom separator. Key 7 or a tap toggles
 * the row. A checkable row flips its checked state and notifies a change, and any row then sends
 * its command to the listener, if one is set. For checkable rows a tap counts only inside the
 * check box square. The row's height comes from the theme fonts and is zero when the row can't
 * take focus.
 */
package unnamed;

public final class CheckItem extends Widget {
	private final boolean checkable;
	private final boolean hasDetail;
	public boolean checked;
	public TextStyle command;
	public Listener listener;
	public MailRecipient item;

	/**
	 * Asks for all available width; layout then keeps the given width and uses the preferred
	 * height.
	 */
	public final int getPreferredWidth() {
		return Integer.MAX_VALUE;
	}

	public final void paint(GraphicsCanvas canvas, int x, int y) {
		int width = this.width;
		int height = this.height;
		boolean selected = isFocused();
		Theme theme = Theme.getInstance();
		canvas.setColor(Theme.backgroundFor(selected));
		canvas.fillRect(x, y, width, height);
		MailRecipient item = this.item;
		boolean checkable = this.checkable;
		boolean checked = this.checked;
		boolean hasDetail = this.hasDetail;
		Font2 itemFont = theme.getItemFont();
		Font2 detailFont = theme.getDetailFont();
		// The box side is the item font height minus 4; onPointer uses the same size for its hit
		// test.
		int checkWidth = getCheckWidth(itemFont);

		if (item != null) {
			int padding = 4;
			int topPadding = y + padding;
			int leftPadding = x + padding;

			if (checkable) {
				// Centres the box vertically: a height of 40 and a box of 16 give checkY = 12.
				int checkY = (height - checkWidth) / 2;
				MailController.drawCheckBox(canvas, leftPadding, y + checkY, checkWidth, checked, true);
				leftPadding += 8 + checkWidth;
			}

			canvas.setColor(Theme.foregroundFor(selected));
			// Text width left after the padding and the box; it shrinks by the icon width plus 8
			// whenever the theme has a call icon, callable or not, so every row's text stops at
			// the same point.
			int available = width - (leftPadding - x);
			GraphicsCanvas icon = theme.getIcon(Theme.CALL_LABEL);

			if (icon != null) {
				int iconWidth = icon.getImageWidth();
				available -= 8 + iconWidth;
			}

			canvas.setFont(itemFont);
			String name = item.displayNameFor(MailController.getUnknownLabel());
			TextUtils.drawTruncated(canvas, leftPadding, topPadding, name, available);
			int textY = topPadding + itemFont.getHeight();

			if (hasDetail && item.email != null) {
				canvas.setFont(detailFont);
				TextUtils.drawTruncated(canvas, leftPadding, textY, item.email, available);
				textY += detailFont.getHeight();
			}

			if (icon != null && item.isCallable()) {
				int iconWidth = icon.getImageWidth();
				int iconHeight = icon.getImageHeight();
				// The icon is right-aligned with an 8 pixel gap and centred vertically.
				canvas.drawImage(icon, x + width - (iconWidth + 8), y + (height - iconHeight) / 2);
			}

			canvas.setColor(theme.getSeparatorColor());
			// The separator runs along the bottom pixel row.
			canvas.drawLine(x, y + height - 1, x + width, y + height - 1);
		}
	}

	/**
	 * 4 plus the item font height, plus the detail font height when details show, plus 4; fonts of
	 * 16 and 12 give 36.
	 */
	public final int getPreferredHeight() {
		if (!focusable) {
			return 0;
		}

		boolean hasDetail = this.hasDetail;
		Theme theme = Theme.getInstance();
		Font2 itemFont = theme.getItemFont();
		int preferredHeight = 4 + itemFont.getHeight();

		if (hasDetail) {
			Font2 detailFont = theme.getDetailFont();
			preferredHeight += detailFont.getHeight();
		}

		preferredHeight += 4;
		return preferredHeight;
	}

	private static int getCheckWidth(Font2 font) {
		return font.getHeight() - 4;
	}

	public final void onFocusChanged(boolean selected) {
		super.onFocusChanged(selected);
		invalidate();
	}

	/**
	 * A non-checkable row only forwards the command; the listener is called after the flip, so it
	 * sees the new state.
	 */
	private void toggle() {
		if (checkable) {
			checked = !checked;
			notifyChanged();
		}

		if (listener != null) {
			listener.onCommand(command, this);
		}
	}

	public CheckItem(MailRecipient item, boolean checkable, boolean hasDetail) {
		this.item = item;
		this.checkable = checkable;
		this.hasDetail = hasDetail;
	}

	/**
	 * Key 7 toggles and consumes the event with -2; other keys go to Widget's handling.
	 */
	public final int handleKeyEvent(KeyEvent event) {
		if (event.physicalKey != 7) {
			return super.handleKeyEvent(event);
		}

		toggle();
		return -2;
	}

	public final boolean isFocusable() {
		return focusable;
	}

	public final void layout(int width, int height) {
		setSize(width, getPreferredHeight());
	}

	/**
	 * Returns -2 when a tap toggles and -1 otherwise; the check box is tested at 4 from the left
	 * edge, where paint places it.
	 */
	public final int onPointer(InputEvent event, int x, int y) {
		if (event.isTap()) {
			if (!checkable) {
				toggle();
				return -2;
			}

			// only a press on the check box toggles a checkable item
			int minX = 4;
			int maxX = minX + getCheckWidth(Theme.getInstance().getItemFont());

			if (minX <= x && x <= maxX) {
				// The hit square is as tall as the box side and centred as in paint: a height of
				// 40 and a side of 16 accept y from 12 to 28.
				int minY = (height - (maxX - minX)) / 2;
				int maxY = minY + (maxX - minX);

				if (minY <= y && y <= maxY) {
					toggle();
					return -2;
				}
			}
		}

		return -1;
	}
}
