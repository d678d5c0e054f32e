/*
 * A conversation entry that shows either one message or a group of messages, depending on the
 * constructor used. A single message is drawn as a header row, an attachment table and a wrapped
 * body. A group (itemList not null) is drawn as a centered count label. Layout stacks the children
 * 5 pixels from the left with fixed gaps and reports the total height. Paint draws a rounded box
 * before the children. Taps and keys become commands sent to the host through onCommand, and -2 is
 * returned for a handled event.
 */
package unnamed;

import java.util.Vector;

public final class MessageBlock extends Container {
	public final ListItemRow item;
	private final Listener host;
	private final RowTable table;
	private final WrapLayout body;
	private int bodyWidth;

	/**
	 * Leaves room for the 5-pixel inset on each side; for example, 100 gives 90, and anything
	 * under 10 gives 0.
	 */
	private static int clampOffset(int maxWidth) {
		return Math.max(0, maxWidth - 10);
	}

	public static int getRowHeight() {
		return 8;
	}

	public final boolean isExpanded() {
		return isOpen();
	}

	public final int getPreferredWidth() {
		return Integer.MAX_VALUE;
	}

	public final int getPreferredHeight() {
		return Integer.MAX_VALUE;
	}

	public static final TextStyle defaultStyle = TextStyle.create(null, TextStyle.itemType, 0);

	public final void setBodyWidth(int width) {
		bodyWidth = width;
		invalidateLayout();
	}

	/**
	 * Only item, table and body are set here, so hasItems is false. The toggle value decides
	 * whether the table and body start hidden.
	 */
	public MessageBlock(Message message, int maxWidth, int itemIndex,
			boolean toggle, TextStyle style, Listener host) {
		this.bodyWidth = maxWidth;
		this.host = host;

		this.item = new ListItemRow(message, itemIndex, toggle);
		this.table = new RowTable(StyleConstants.viewAttachmentCommand, host);
		this.table.setRows(message.getAttachmentRows());

		this.body = new WrapLayout(message.body, style, host);
		add(item);
		add(table);
		add(body);

		applyExpanded(toggle);

		itemList = null;
		countLabel = null;
	}

	public final Vector itemList;
	private final String countLabel;

	public final String[] getTitles() {
		return this.table != null ? this.table.getSelectedRowValues() : null;
	}

	/**
	 * In group mode item, table and body stay null, so code that reaches them must first check
	 * hasItems.
	 */
	public MessageBlock(Vector itemList, Listener host) {
		this.itemList = itemList;
		this.host = host;
		this.countLabel = MailController.formatNumber(String.valueOf(getItemCount()));
		item = null;
		table = null;
		body = null;
	}

	public final int getItemCount() {
		return hasItems() ? itemList.size() : 1;
	}

	public final Message getSelectedItem() {
		return !hasItems() ? item.model : null;
	}

	/**
	 * A group always counts as open. A single message counts as open while its header item is
	 * focused, and applyExpanded hides the table and body in that state.
	 */
	public final boolean isOpen() {
		return hasItems() || item.focused;
	}

	public final boolean isClosed() {
		return isOpen() == false;
	}

	public final boolean hasItems() {
		return itemList != null;
	}

	// the read messages' group takes the focus itself
	public final boolean isFocusable() {
		return hasItems();
	}

	private void notifyStyle(TextStyle style) {
		if (host != null) {
			host.onCommand(style, this);
		}
	}

	public final void onFocusChanged(boolean focused) {
		super.onFocusChanged(focused);
		repaint();
		if (focused)
			notifyStyle(defaultStyle);
	}

	private void openDefault() {
		notifyStyle(StyleConstants.expandCommand);
	}

	/**
	 * For a single message that is not open, with item height 20, table 30 and body 40: top =
	 * 7+20+2 = 29, then 61, then 101, plus 7 = 108, for a height of 116. If the message is open,
	 * top = 7+20+2+2 = 31, for a height of 39. For a group with a font height of 14, top = 23 and
	 * the height is 31.
	 */
	public final void layout(int maxWidth, int maxHeight) {
		int top;

		if (hasItems() == false) {
			int innerWidth = clampOffset(maxWidth);

			item.setPosition(5, 7);
			item.layout(innerWidth, Integer.MAX_VALUE);
			top = 7 + item.height + 2;

			if (isClosed()) {
				table.setPosition(5, top);
				table.layout(innerWidth, Integer.MAX_VALUE);
				top += table.height + 2;

				body.setPosition(5, top);
				body.layout(clampOffset(bodyWidth), Integer.MAX_VALUE);
				top += body.height;
				top += 7;
			} else {
				top += 2;
			}
		} else {
			top = 7 + (Theme.getInstance().getMenuFont().getHeight() + 2);
		}

		int height = top + 8;
		setSize(maxWidth, height);
	}

	/**
	 * For a single message, a match also replaces the model of the header, the table and the body
	 * with the new copy, so the caller gets an updated view as well as the answer.
	 */
	public final boolean containsItem(Message message) {
		Long id = message.id;

		if (hasItems()) {
			int count = itemList.size();
			for (int i = 0; i < count; ++i) {
				if (id.equals(((Message) itemList.elementAt(i)).id))
					return true;
			}
			return false;
		} else {
			Message current = getSelectedItem();
			if (id.equals(current.id) == false)
				return false;
			else {
				// a newer copy of the message keeps the body fetched before when it brings none
				if (message.body == null)
					message.body = current.body;
				this.item.setModel(message);
				table.setRows(message.getAttachmentRows());
				body.setModel(message.body);
				invalidateLayout();
			}
			return true;
		}
	}

	public final void paint(GraphicsCanvas g, int xo, int yo) {
		Message message = getSelectedItem();
		Theme theme = Theme.getInstance();
		boolean focused = isFocused();
		boolean expanded = isOpen();
		int wid = width;
		// In group mode isOpen is true, so the test stops before calling isExpandable on message,
		// which is null there. A box that is not open and expandable leaves the bottom 8 pixels
		// unfilled.
		int boxHeight = !expanded && message.isExpandable() ? (height - 8)
				: height;

		g.setColor(Theme.getBackgroundColor(focused));
		g.fillRoundRect(xo, yo, wid, boxHeight, 8, 8);

		for (int i = 0; i < 2; ++i) {
			g.setColor(Theme.gradientColor(i));
			g.drawRoundRect(xo, yo + i, wid, boxHeight - i * 2, 8,
					8);
		}

		if (hasItems() == true) {
			for (int i = 2; i <= 6; ++i) {
				g.setColor(Theme.getLightColor(i));
				g.drawRoundRect(xo, yo + i, wid, boxHeight - 2 * i,
						8, 8);
			}
		}

		if (focused && !expanded) {
			g.setColor(0xFFFFFFFF);
			g.fillRoundRect(xo + 3, yo + 5, wid - 6,
					boxHeight - 10, 5, 5);
		}

		if (hasItems() == true) {
			Font2 font = theme.getMenuFont();
			int clipWidth = Math.max(0, wid - 10);

			// Centers the label in the inset area. For example, a width of 110 gives clipWidth
			// 100, and a label 40 wide gives an offset of 30, drawn from xo + 35.
			int labelOffset = Math.max(0,
					clipWidth - font.stringWidth(countLabel))
					/ 2;
			int left = (xo + 5) + labelOffset;
			g.setColor(Theme.getLabelColor(focused, expanded));
			g.setFont(font);
			TextUtils.drawTruncated(g, left, yo + 7, countLabel,
					clipWidth);
		}

		super.paint(g, xo, yo);
	}

	public final int onPointer(InputEvent evt, int x, int y) {
		if (evt.isTap()) {
			if (hasItems() == true) {
				openDefault();
				return -2;
			} else {

				// The tap is converted to the item's own coordinates before hit-testing. Taps
				// outside the header row fall through to -1.
				int itemX = (x - item.x);
				int itemY = (y - item.y);
				if (item.containsPoint(itemX, itemY)) {
					notifyStyle(StyleConstants.collapseExpandCommand);
					return -2;
				}
			}
		}
		return -1;
	}

	/**
	 * Key 7 on a group sends the expand command before any child sees it. On a single message, the
	 * children get it first, and the collapse/expand command is sent only when they return -1.
	 */
	public final int handleKeyEvent(KeyEvent evt) {
		if (hasItems() && evt.physicalKey == 7) {
			openDefault();
			return -2;
		}

		int result = super.handleKeyEvent(evt);
		if (result == -1) {
			if (hasItems() || evt.physicalKey != 7)
				return result;
			else {
				notifyStyle(StyleConstants.collapseExpandCommand);
				return -2;
			}
		} else {
			return result;
		}
	}

	/**
	 * The table and body are visible exactly when toggle is false. The layout must be redone
	 * because their visibility changes the height.
	 */
	private void applyExpanded(boolean toggle) {
		item.setFocused(toggle);
		table.setVisible(!toggle);
		body.setVisible(!toggle);
		invalidateLayout();
		if (toggle && isFocused()) {
			focusSelection();
		}
	}

	public final void toggleState() {
		applyExpanded(!isOpen());
	}
}
