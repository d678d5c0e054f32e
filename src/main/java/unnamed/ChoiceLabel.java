/*
 * A text label that is focusable only while enabled and fires its command, with itself as source,
 * on the select key or a tap; focused, it paints a filled and outlined box behind its text.
 */
package unnamed;

/**
 * A text label that can be chosen: when it has the focus and is selected, or
 * is tapped, it sends its command to its listener.
 */
public final class ChoiceLabel extends TextLabel {
    public String target;
    public TextStyle command;
    private final Listener listener;

    public ChoiceLabel(Font2 font, String text, String target, TextStyle command, Listener listener) {
        super(font, text);
        this.target = target;
        this.command = command;
        this.listener = listener;
    }

    public final boolean isFocusable() {
        return isEnabled();
    }

    private void choose() {
        if (listener != null) {
            listener.onCommand(command, this);
        }
    }

    public final int handleKeyEvent(KeyEvent key) {
        // Key 7 is the same select code that BaseForm maps to its default command; -2 marks the
        // key as taken, other keys go on to TextLabel.
        if (key.physicalKey == 7 && isEnabled()) {
            choose();
            return -2;
        }
        return super.handleKeyEvent(key);
    }

    public final int onPointer(InputEvent event, int x, int y) {
        if (event.isTap() && isEnabled()) {
            choose();
            return -2;
        }
        // Other pointer events, and any on a disabled label, return -1: not handled.
        return -1;
    }

    public final void paint(GraphicsCanvas g, int x, int y) {
        // The box is drawn before the text so the text stays on top; width - 1 and height - 1 keep
        // the outline inside the label's bounds.
        if (isFocused()) {
            g.setColor(-2759427);
            g.fillRect(x, y, width, height);
            g.setColor(-11103760);
            g.drawRect(x, y, width - 1, height - 1);
        }
        super.paint(g, x, y);
    }
}
