package unnamed;

import java.util.Hashtable;

/**
 * <p>A modal message window: a box in the middle of the screen that shows a text over the
 * screen below it, while the soft keys offer the choices.</p>
 *
 * <p>It holds the keys bound to commands; a bound key, or the select, back and clear keys for {@link #selectCommand},
 * sends its command to {@link #parent}.</p>
 */
public final class MessageBox extends BaseForm implements ComponentCache {
    /** The listener of the window's commands (hides the widget parent, which a window does not have). */
    public Listener parent;

    /** The command that the select, back and clear keys fire, or null. */
    public TextStyle selectCommand;

    /**
     * Key codes to commands; put with null removes a binding, since Hashtable refuses null values.
     */
    private final Hashtable commands = new Hashtable();
    private final TextLabel text;
    private final Theme theme;
    private Integer lastKey;

    public MessageBox(Theme theme) {
        this.theme = theme;
        text = new TextLabel(theme.getFont(), "");
        text.alignment = 1;
        setContent(text);
    }

    public void setText(String message) {
        text.setText(message);
        invalidate();
    }

    /**
     * Forgets the text, the command and the bound keys.
     */
    public void reset() {
        selectCommand = null;
        lastKey = null;
        commands.clear();
        setText("");
    }

    public Integer getValue() {
        return lastKey;
    }

    /**
     * Unlike reset, keeps the text and selectCommand.
     */
    public void clear() {
        commands.clear();
    }

    public TextStyle get(Integer key) {
        return (TextStyle) commands.get(key);
    }

    public void put(Integer key, TextStyle command) {
        if (command == null) {
            commands.remove(key);
        } else {
            commands.put(key, command);
        }
    }

    public void setListener(Listener listener) {
        parent = listener;
    }

    /**
     * Centres the text box on the screen.
     */
    public void layout(int availableWidth, int availableHeight) {
        // The box is inset 8 px per side and the text 4 px further in: at 240 x 320 with text 40
        // px high, the box is 224 wide and the text sits at (12, 140).
        int boxWidth = Math.max(0, availableWidth - 16);
        text.layout(Math.max(0, boxWidth - 8), availableHeight);
        text.setPosition(8 + 4, Math.max(0, (availableHeight - text.height) / 2));
        setSize(availableWidth, availableHeight);
    }

    public boolean isTransparent() {
        return true;
    }

    public int handleKeyEvent(KeyEvent key) {
        // Recorded for every key, bound or not, so getValue reports the last key pressed.
        lastKey = new Integer(key.keyCode);
        TextStyle command = get(lastKey);
        // A key's own binding wins over selectCommand.
        if (command == null && (key.physicalKey == 7 || key.physicalKey == 8 || key.physicalKey == 19)) {
            command = selectCommand;
        }
        // Without a listener nothing is sent and the key counts as unhandled (-1).
        if (command != null && parent != null) {
            parent.onCommand(command, this);
            return -2;
        }
        return -1;
    }

    public void paint(GraphicsCanvas canvas, int x, int y) {
        int boxX = x + 8;
        // The box extends 4 px above and below the text.
        int boxY = y + text.y - 4;
        int boxWidth = Math.max(0, width - 16);
        int boxHeight = text.height + 8;
        canvas.setColor(theme.getBackgroundColor());
        canvas.fillRect(boxX, boxY, boxWidth, boxHeight);
        canvas.setColor(theme.getBorderColor());
        canvas.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
        super.paint(canvas, x, y);
    }
}
