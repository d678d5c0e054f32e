/*
 * Paints one message in a list: the time label right-aligned, attachment and star icons packed to
 * its left when present, and the sender truncated into the space that remains. When the row is not
 * focused, it also shows a loading status with trailing dots if the message is not yet fetched, or
 * a footer line with the formatted recipients if it is. getPreferredHeight adds the footer font
 * height under the same condition that paint uses, so the two must change together.
 */
package unnamed;

public final class ListItemRow extends Widget {

    private final int style;

    private String title;

    public boolean focused;

    public Message model;

    /**
     * Left empty: the row's appearance follows the focused field, which only setFocused changes.
     */
    @Override 
    public final void onFocusChanged(boolean focused) {
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
        // Focus changes the preferred height through the footer, so the row is invalidated.
        invalidate();
    }

    @Override 
    public final void layout(int width, int height) {
        setSize(width, getPreferredHeight());
    }

    @Override 
    public final void paint(GraphicsCanvas g, int ox, int oy) {
        Theme theme = Theme.getInstance();
        boolean darkMode = Platform.isDarkMode();
        Font2 senderFont = theme.getSenderFont();
        Font2 previewFont = theme.getPreviewFont();
        Font2 dateFont = theme.getTimeFont();
        GraphicsCanvas attIcon = theme.getIcon(Theme.PAPERCLIP_LABEL);
        GraphicsCanvas starIcon = theme.getIcon(Theme.STAR_LABEL);
        int captionColor = Theme.getTextColor(darkMode, focused, style);
        int statusColor = Theme.getAccentColor();
        int w = this.width;
        int contentH = contentHeight();
        String dateText = model.timeLabel; 
        // Each item is centred vertically within contentHeight.
        int dateX = ox + w - dateFont.stringWidth(dateText);

        g.setColor(captionColor);
        g.setFont(dateFont);
        g.drawString(dateText, dateX, oy + (contentH - dateFont.getHeight()) / 2);
        // rightEdge moves left past each drawn icon, with a 4-pixel gap. For example, width 240,
        // the time at x 200 and a 12-pixel clip icon leave rightEdge at 184 and 180 pixels for the
        // sender.
        int rightEdge = dateX;
        if (model.hasAttachment && attIcon != null) {
            rightEdge -= 4 + attIcon.getImageWidth();
            g.drawImage(attIcon, rightEdge, oy + (contentH - attIcon.getHeight()) / 2);
        }
        if (model.isStarred() && starIcon != null) {
            rightEdge -= 4 + starIcon.getImageWidth();
            g.drawImage(starIcon, rightEdge, oy + (contentH - starIcon.getHeight()) / 2);
        }

        String address = model.sender; 
        int textY = oy + (contentH - senderFont.getHeight()) / 2;
        int senderWidth = senderFont.stringWidth(address);

        g.setColor(captionColor);
        g.setFont(senderFont); 
        TextUtils.drawTruncated(g, ox, textY, address, rightEdge - ox - 4);

        boolean hideLoading = focused;
        boolean showLoading = !hideLoading;
        showLoading &= !model.isFetched();
        if (showLoading) {
            String statusText = MailController.getLoadingStatus(); 
            int statusX = ox + senderWidth + 8;
            int statusY = oy + (contentH - previewFont.getHeight()) / 2;
            int statusW = previewFont.stringWidth(statusText);
            // Equals rightEdge - 4 - statusX, the room after the sender; the status text is drawn
            // first, and the "..." gets whatever width the text leaves.
            int maxW = rightEdge - ox - 4 - (statusX - ox);
            
            g.setColor(statusColor);
            g.setFont(previewFont);
            TextUtils.drawEllipsized(g, statusX, statusY, statusText, maxW, "");
            TextUtils.drawEllipsized(g, statusX + statusW, statusY, "...", maxW - statusW, "");
        }

        boolean showFooter = !focused;
        showFooter &= model.isFetched();
        if (showFooter) {
            Font2 headerFont = theme.getHeaderFont();
            g.setColor(Theme.getFooterTextColor());
            g.setFont(headerFont);
            // The footer sits just below the content band, inside the extra height that
            // getPreferredHeight added.
            TextUtils.drawTruncated(g, ox, oy + contentH, title, w);
        }
    }

    private int contentHeight() {
        Theme theme = Theme.getInstance();
        GraphicsCanvas clip = theme.getIcon(Theme.PAPERCLIP_LABEL);
        GraphicsCanvas star = theme.getIcon(Theme.STAR_LABEL);
        Font2 sender = theme.getSenderFont();
        Font2 time = theme.getTimeFont();
        int h = 0;
        // The tallest of the sender and time fonts and of whichever icons paint will draw, so
        // every drawn item fits the band.
        h = Math.max(h, sender.getHeight());
        h = Math.max(h, time.getHeight());
        if (star != null && model.isStarred()) {
            h = Math.max(h, star.getHeight());
        }
        if (clip != null && model.hasAttachment) {
            h = Math.max(h, clip.getHeight());
        }
        return h;
    }

    @Override
    public final int getPreferredHeight() {
        int h = contentHeight();
        if (!focused && model.isFetched()) {
            Theme theme = Theme.getInstance();
            h += theme.getHeaderFont().getHeight(); 
        }
        return h;
    }

    @Override
    public final int getPreferredWidth() {
        return Integer.MAX_VALUE;
    }

    @Override
    public final boolean isFocusable() {
        return true;
    }

    public final void setModel(Message message) {
        // title is derived before model is set, so if formatRecipient throws, both fields keep
        // their previous values.
        title = MailController.formatRecipient(message.recipients);
        model = message;
    }

    public ListItemRow(Message message, int style, boolean focused) {
        this.style = style;
        // setModel runs first so that model is non-null by the time setFocused invalidates the
        // row.
        setModel(message);
        setFocused(focused);
    }
}
