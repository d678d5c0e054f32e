package unnamed;

import java.util.Vector;

public final class MailboxListView extends Container {
	public final ListItemRow item;
	private final Listener host;
	private final RowTable table;
	private final WrapLayout label;
	private int scroll;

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

	public final void setScroll(int val) {
		scroll = val;
		invalidateLayout();
	}

	public MailboxListView(Message mailbox, int maxWidth, int itemIndex,
			boolean toggle, TextStyle style, Listener host) {
		this.scroll = maxWidth;
		this.host = host;

		this.item = new ListItemRow(mailbox, itemIndex, toggle);
		this.table = new RowTable(StyleConstants.viewAttachmentCommand, host);
		this.table.setRows(mailbox.getAttachmentRows());

		this.label = new WrapLayout(mailbox.body, style, host);
		add(item);
		add(table);
		add(label);

		applyExpanded(toggle);

		itemList = null;
		shortLabel = null;
	}

	public final Vector itemList;
	private final String shortLabel;

	public final String[] getTitles() {
		return this.table != null ? this.table.getSelectedRowValues() : null;
	}

	public MailboxListView(Vector itemList, Listener host) {
		this.itemList = itemList;
		this.host = host;
		this.shortLabel = MailController.formatNumber(String.valueOf(getItemCount()));
		item = null;
		table = null;
		label = null;
	}

	public final int getItemCount() {
		return hasItems() ? itemList.size() : 1;
	}

	public final Message getSelectedItem() {
		return !hasItems() ? item.model : null;
	}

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

	public final void onFocusChanged(boolean b) {
		super.onFocusChanged(b);
		repaint();
		if (b)
			notifyStyle(defaultStyle);
	}

	private void openDefault() {
		notifyStyle(StyleConstants.expandCommand);
	}

	public final void layout(int maxWidth, int maxHeight) {
		int top;

		if (hasItems() == false) {
			int len = clampOffset(maxWidth);

			item.setPosition(5, 7);
			item.layout(len, Integer.MAX_VALUE);
			top = 7 + item.height + 2;

			if (isClosed()) {
				table.setPosition(5, top);
				table.layout(len, Integer.MAX_VALUE);
				top += table.height + 2;

				label.setPosition(5, top);
				label.layout(clampOffset(scroll), Integer.MAX_VALUE);
				top += label.height;
				top += 7;
			} else {
				top += 2;
			}
		} else {
			top = 7 + (Theme.getInstance().getMenuFont().getHeight() + 2);
		}

		int hte = top + 8;
		setSize(maxWidth, hte);
	}

	public final boolean containsItem(Message item) {
		Long addr = item.id;

		if (hasItems()) {
			int len = itemList.size();
			for (int i = 0; i < len; ++i) {
				if (addr.equals(((Message) itemList.elementAt(i)).id))
					return true;
			}
			return false;
		} else {
			Message local = getSelectedItem();
			if (addr.equals(local.id) == false)
				return false;
			else {
				// a newer copy of the message keeps the body fetched before when it brings none
				if (item.body == null)
					item.body = local.body;
				this.item.setModel(item);
				table.setRows(item.getAttachmentRows());
				label.setModel(item.body);
				invalidateLayout();
			}
			return true;
		}
	}

	public final void paint(GraphicsCanvas g, int xo, int yo) {
		Message val = getSelectedItem();
		Theme theme = Theme.getInstance();
		boolean focused = isFocused();
		boolean expanded = isOpen();
		int wid = width;
		int hte = !expanded && val.isExpandable() ? (height - 8)
				: height;

		g.setColor(Theme.getBackgroundColor(focused));
		g.fillRoundRect(xo, yo, wid, hte, 8, 8);

		for (int i = 0; i < 2; ++i) {
			g.setColor(Theme.gradientColor(i));
			g.drawRoundRect(xo, yo + i, wid, hte - i * 2, 8,
					8);
		}

		if (hasItems() == true) {
			for (int i = 2; i <= 6; ++i) {
				g.setColor(Theme.getLightColor(i));
				g.drawRoundRect(xo, yo + i, wid, hte - 2 * i,
						8, 8);
			}
		}

		if (focused && !expanded) {
			g.setColor(0xFFFFFFFF);
			g.fillRoundRect(xo + 3, yo + 5, wid - 6,
					hte - 10, 5, 5);
		}

		if (hasItems() == true) {
			Font2 font = theme.getMenuFont();
			int clipWidth = Math.max(0, wid - 10);

			int len = Math.max(0,
					clipWidth - font.stringWidth(shortLabel))
					/ 2;
			int left = (xo + 5) + len;
			g.setColor(Theme.getLabelColor(focused, expanded));
			g.setFont(font);
			TextUtils.drawTruncated(g, left, yo + 7, shortLabel,
					clipWidth);
		}

		super.paint(g, xo, yo);
	}

	public final int onPointer(InputEvent evt, int x0, int y0) {
		if (evt.isTap()) {
			if (hasItems() == true) {
				openDefault();
				return -2;
			} else {

				int x = (x0 - item.x);
				int y = (y0 - item.y);
				if (item.containsPoint(x, y)) {
					notifyStyle(StyleConstants.collapseExpandCommand);
					return -2;
				}
			}
		}
		return -1;
	}

	public final int handleKeyEvent(KeyEvent evt) {
		if (hasItems() && evt.physicalKey == 7) {
			openDefault();
			return -2;
		}

		int res = super.handleKeyEvent(evt);
		if (res == -1) {
			if (hasItems() || evt.physicalKey != 7)
				return res;
			else {
				notifyStyle(StyleConstants.collapseExpandCommand);
				return -2;
			}
		} else {
			return res;
		}
	}

	private void applyExpanded(boolean toggle) {
		item.setFocused(toggle);
		table.setVisible(!toggle);
		label.setVisible(!toggle);
		invalidateLayout();
		if (toggle && isFocused()) {
			focusSelection();
		}
	}

	public final void toggleState() {
		applyExpanded(!isOpen());
	}
}
