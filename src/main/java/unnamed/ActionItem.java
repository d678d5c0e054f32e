/*
 * Draws one focusable, full-width row for a message draft and turns a key press or a tap into a
 * command for its listener. Paint fills a background that depends on focus and draws a one-pixel
 * separator on the bottom row. It then draws the subject, or a no-subject label when the subject
 * is empty, truncated to the width less 8 pixels.
 */
package unnamed;

public final class ActionItem extends Widget {

    private final TextStyle command;

    private final Listener listener;

    public final MessageDraft draft;

    @Override 
    public final void layout(int width, int height) {
        // The width comes from the parent, but the height always comes from getPreferredHeight, so
        // the height argument is ignored.
        setSize(width, getPreferredHeight());
    }

    @Override 
    public final void paint(GraphicsCanvas g, int ox, int oy) {
        Theme theme = Theme.getInstance();
        int width = this.width;
        int height = this.height;
        boolean selected = isFocused();

        g.setColor(Theme.getBackgroundColor(selected));
        g.fillRect(ox, oy, width, height);
        g.setColor(Theme.getSeparatorColor());
        int separatorY = oy + height - 1;
        g.drawLine(ox, separatorY, ox + width, separatorY);

        Font2 font = theme.getFont(false);
        int maxW = Math.max(0, width - 8);

        String subject = draft.getSubject();
        String text = (subject.length() == 0) ? MailController.getNoSubjectLabel() : subject;
        g.setFont(font);
        g.setColor(Theme.getTextColor(selected));
        TextUtils.drawTruncated(g, ox + 4, oy + 4, text, maxW);
    }

    @Override 
    public final int handleKeyEvent(KeyEvent key) {
        // Physical key code 7 and a tap both go through notifyListener and return -2 instead of
        // passing the event on.
        if (key.physicalKey == 7) {
            notifyListener();
            return -2;
        }
        return super.handleKeyEvent(key);
    }

    @Override 
    public final int onPointer(InputEvent event, int x, int y) {
        boolean activated = event.isTap();
        if (activated) {
            notifyListener();
            return -2;
        }
        return -1;
    }

    private void notifyListener() {
        // With a null command, activation does nothing.
        if (command != null) listener.onCommand(command, this);
    }

    public ActionItem(MessageDraft draft, TextStyle command, Listener listener) {
        this.draft = draft;
        this.command = command;
        this.listener = listener;
    }

    @Override 
    public final int getPreferredHeight() {
        // Leaves 4 pixels above and below the text, matching the text drawn at oy + 4; a 12-pixel
        // font gives 20.
        return Theme.getInstance().getFont(false).getHeight() + 8;
    }

    @Override 
    public final int getPreferredWidth() {
        return Integer.MAX_VALUE;
    }

    @Override 
    public final boolean isFocusable() {
        return true;
    }
}
