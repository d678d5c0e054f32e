/*
 * Renders one conversation row: the timestamp at the right, the title with an optional message
 * count, then a status icon, a snippet and a star. setItem must run before layout or paint,
 * because both read item. The preferred height is zero when the inherited focusable flag is off.
 * Enter-style keys and taps both send OPEN to the host listener.
 */
package unnamed;

public final class LiveItemView extends Widget {
    /**
     * Every status icon is measured, so the row is tall enough for the tallest one.
     */
    private static final Object[] stateOrder = new Object[]{Theme.STAR_LABEL, Theme.READ_LABEL, Theme.UNREAD_LABEL, Theme.READ_ATTACHMENT_LABEL, Theme.UNREAD_ATTACHMENT_LABEL};
    private final Listener host;
    /**
     * The message count as text, or null for a single-message conversation.
     */
    private String suffix;
    public MailConversation item;

    public final boolean isFocusable() {
        return focusable;
    }

    public final int getPreferredWidth() {
        return Integer.MAX_VALUE;
    }

    public final int getPreferredHeight() {
        if (focusable) {
            Theme theme = Theme.getInstance();
            int maxIconHeight = 0;
            for (int i = 0; i < stateOrder.length; i++) {
                maxIconHeight = Math.max(maxIconHeight, theme.getIcon(stateOrder[i]).getHeight());
            }
            // 4px padding above and below, a 2px gap, one secondary-font line and one line as tall
            // as the larger of the primary font and the tallest icon. Example: fonts 12 and 14
            // with icons 16 give 4+12+2+16+4=38.
            return 0 + 4 + theme.secondaryFontFor(item.isRead()).getHeight() + 2 + Math.max(theme.fontFor(item.isRead()).getHeight(), maxIconHeight) + 4;
        }
        return 0;
    }

    public final void paint(GraphicsCanvas g, int x, int y) {
        Theme theme = Theme.getInstance();
        Font2 titleFont = theme.fontFor(item.isRead());
        Font2 font = theme.secondaryFontFor(item.isRead());
        Font2 dateFont = theme.getDefaultFont();
        GraphicsCanvas starIcon = theme.getIcon(Theme.STAR_LABEL);
        int width = this.width;
        int height = this.height;
        boolean isFocused = isFocused();
        g.setColor(Theme.backgroundColor(isFocused));
        g.fillRect(x, y, width, height);
        String time = item.timestamp;
        // The timestamp is right-aligned 4px from the edge, and the title must stop 4px before it.
        int timeX = (x + width - 4) - dateFont.stringWidth(time);
        int titleRight = timeX - 4;
        int left = x + 4;
        int top = y + 4;
        g.setColor(Theme.timestampColor(isFocused));
        g.setFont(dateFont);
        g.drawString(time, timeX, top);
        g.setColor(Theme.textColor(isFocused));
        g.setFont(titleFont);
        String title = item.title;
        int titleTextWidth = titleFont.stringWidth(title);
        String suffix = this.suffix;
        int titleWidth;
        if (suffix != null) {
            int closeWidth = titleFont.stringWidth(")");
            int openWidth = titleFont.stringWidth(" (");
            int suffixWidth = titleFont.stringWidth(suffix);
            // The count follows the title directly, but it is pushed left so that " (n)" still
            // ends at titleRight. Example: left 4, title 100, titleRight 80, ")" 4, count 10, " ("
            // 8 gives min(104, 58) = 58, leaving 54px for the title.
            int suffixX = Math.min(left + titleTextWidth, (titleRight - closeWidth) - suffixWidth - openWidth);
            titleWidth = suffixX - left;
            g.drawString(" (", suffixX, top);
            int suffixTextX = suffixX + openWidth;
            g.drawString(suffix, suffixTextX, top);
            g.drawString(")", suffixTextX + suffixWidth, top);
        } else {
            titleWidth = titleRight - left;
        }
        TextUtils.drawTruncated(g, left, top, title, titleWidth);
        int snippetY = top + (titleFont.getHeight() + 2);
        // Icons and snippet text are centred vertically within a line as tall as the taller of the
        // star icon and the secondary font.
        int snippetHeight = Math.max(starIcon == null ? 0 : starIcon.getHeight(), font.getHeight());
        GraphicsCanvas icon = theme.getIcon(!item.isRead() ? item.hasAttachment ? Theme.UNREAD_ATTACHMENT_LABEL : Theme.UNREAD_LABEL : item.hasAttachment ? Theme.READ_ATTACHMENT_LABEL : Theme.READ_LABEL);
        if (icon != null) {
            g.drawImage(icon, left, snippetY + ((snippetHeight - icon.getHeight()) / 2));
            left += icon.getImageWidth() + 4;
        }
        String snippet = item.getSnippet(MailController.getNoSubjectLabel());
        int starWidth = (item.isStarred() && starIcon != null) ? starIcon.getImageWidth() + 4 : 0;
        int iconWidth = icon == null ? 0 : icon.getImageWidth();
        g.setColor(Theme.textColor(isFocused));
        g.setFont(font);
        // The width subtracts the star space, the status icon width and 12px of padding.
        TextUtils.drawTruncated(g, left, snippetY + ((snippetHeight - font.getHeight()) / 2), snippet, width - starWidth - iconWidth - 4 - 8);
        if (item.isStarred() && starIcon != null) {
            g.drawImage(starIcon, (x + width - 4) - starIcon.getImageWidth(), snippetY + ((snippetHeight - starIcon.getImageHeight()) / 2));
        }
        g.setColor(Theme.borderColor());
        // The bottom pixel row draws a border that separates this row from the next.
        int bottom = y + height - 1;
        g.drawLine(x, bottom, x + width, bottom);
    }

    public final void setItem(MailConversation conversation) {
        this.item = conversation;
        // Example: count 3 shows " (3)" after the title; count 1 shows nothing.
        this.suffix = conversation.count == 1 ? null : String.valueOf(conversation.count);
        super.setLabel(conversation.getLabel());
        // a conversation that left the listed view takes no room until it comes back
        setSelectable(MailClient.belongs(conversation, conversation.folder));
        invalidate();
        repaint();
    }

    public final int handleKeyEvent(KeyEvent event) {
        // Key code 7 sends OPEN and returns -2 instead of passing the event to the superclass.
        if (event.physicalKey == 7) {
            this.host.onCommand(ConversationListCommands.OPEN, null);
            return -2;
        }
        return super.handleKeyEvent(event);
    }

    public final int onPointer(InputEvent event, int x, int y) {
        // Only taps open the conversation; any other pointer event returns -1.
        if (event.isTap()) {
            this.host.onCommand(ConversationListCommands.OPEN, null);
            return -2;
        }
        return -1;
    }

    public final void layout(int maxWidth, int maxHeight) {
        // Takes the full offered width, because the preferred width is MAX_VALUE.
        setSize(maxWidth, getPreferredHeight());
    }

    public LiveItemView(Listener listener) {
        this.host = listener;
    }
}
