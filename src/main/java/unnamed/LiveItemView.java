package unnamed;

public final class LiveItemView extends Widget {
    private static final Object[] stateOrder = new Object[]{Theme.STAR_LABEL, Theme.READ_LABEL, Theme.UNREAD_LABEL, Theme.READ_ATTACHMENT_LABEL, Theme.UNREAD_ATTACHMENT_LABEL};
    private final Listener host;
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
            Theme theme2 = Theme.getInstance();
            int maxIconHeight = 0;
            for (int i = 0; i < stateOrder.length; i++) {
                maxIconHeight = Math.max(maxIconHeight, theme2.getIcon(stateOrder[i]).getHeight());
            }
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
        int i = width;
        int i2 = height;
        boolean isFocused = isFocused();
        g.setColor(Theme.backgroundColor(isFocused));
        g.fillRect(x, y, i, i2);
        String str = item.timestamp;
        int w = (x + i - 4) - dateFont.stringWidth(str);
        int titleRight = w - 4;
        int x2 = x + 4;
        int y3 = y + 4;
        g.setColor(Theme.timestampColor(isFocused));
        g.setFont(dateFont);
        g.drawString(str, w, y3);
        g.setColor(Theme.textColor(isFocused));
        g.setFont(titleFont);
        String str2 = item.title;
        int w2 = titleFont.stringWidth(str2);
        String str3 = this.suffix;
        int titleWidth;
        if (str3 != null) {
            int stringWidth = titleFont.stringWidth(")");
            int stringWidth2 = titleFont.stringWidth(" (");
            int stringWidth3 = titleFont.stringWidth(str3);
            int min = Math.min(x2 + w2, (titleRight - stringWidth) - stringWidth3 - stringWidth2);
            titleWidth = min - x2;
            g.drawString(" (", min, y3);
            int i4 = min + stringWidth2;
            g.drawString(str3, i4, y3);
            g.drawString(")", i4 + stringWidth3, y3);
        } else {
            titleWidth = titleRight - x2;
        }
        TextUtils.drawTruncated(g, x2, y3, str2, titleWidth);
        int height2 = y3 + (titleFont.getHeight() + 2);
        int height3 = Math.max(starIcon == null ? 0 : starIcon.getHeight(), font.getHeight());
        GraphicsCanvas icon = theme.getIcon(!item.isRead() ? item.hasAttachment ? Theme.UNREAD_ATTACHMENT_LABEL : Theme.UNREAD_LABEL : item.hasAttachment ? Theme.READ_ATTACHMENT_LABEL : Theme.READ_LABEL);
        if (icon != null) {
            g.drawImage(icon, x2, height2 + ((height3 - icon.getHeight()) / 2));
            x2 += icon.getImageWidth() + 4;
        }
        String snippet = item.getSnippet(MailController.getNoSubjectLabel());
        int width = (item.isStarred() && starIcon != null) ? starIcon.getImageWidth() + 4 : 0;
        int width2 = icon == null ? 0 : icon.getImageWidth();
        g.setColor(Theme.textColor(isFocused));
        g.setFont(font);
        TextUtils.drawTruncated(g, x2, height2 + ((height3 - font.getHeight()) / 2), snippet, i - width - width2 - 4 - 8);
        if (item.isStarred() && starIcon != null) {
            g.drawImage(starIcon, (x + i - 4) - starIcon.getImageWidth(), height2 + ((height3 - starIcon.getImageHeight()) / 2));
        }
        g.setColor(Theme.borderColor());
        int bottom = y + i2 - 1;
        g.drawLine(x, bottom, x + i, bottom);
    }

    public final void setItem(MailConversation conversation2) {
        this.item = conversation2;
        this.suffix = conversation2.count == 1 ? null : String.valueOf(conversation2.count);
        super.setLabel(conversation2.getLabel());
        // a conversation that left the listed view takes no room until it comes back
        setSelectable(MailClient.belongs(conversation2, conversation2.folder));
        invalidate();
        repaint();
    }

    public final int handleKeyEvent(KeyEvent event) {
        if (event.physicalKey == 7) {
            this.host.onCommand(ConversationListCommands.OPEN, null);
            return -2;
        }
        return super.handleKeyEvent(event);
    }

    public final int onPointer(InputEvent inputEvent, int i, int i2) {
        if (inputEvent.isTap()) {
            this.host.onCommand(ConversationListCommands.OPEN, null);
            return -2;
        }
        return -1;
    }

    public final void layout(int maxWidth, int maxHeight) {
        setSize(maxWidth, getPreferredHeight());
    }

    public LiveItemView(Listener listener) {
        this.host = listener;
    }
}
