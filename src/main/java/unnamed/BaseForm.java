package unnamed;

/**
 * <p>A window on the {@link WindowStack}: a container that fills the screen, holds a main content widget,
 * and sends its commands to a listener.</p>
 */
public abstract class BaseForm extends Container {
    /** The window is laid out at the stack's size less this inset. */
    public int inset;

    /** The command that the select key fires. */
    public TextStyle defaultCommand;
    /** The command that the phone's back and clear keys fire, when nothing inside the form took the key. */
    public TextStyle closeCommand;

    private Widget content;
    private Listener listener;

    /**
     * Makes a widget the main content: it fills the form and gets the keys.
     */
    public void setContent(Widget widget) {
        // Removes the old content first so the form never holds two.
        if (content != null) {
            removeItem(indexOf(content));
        }
        content = widget;
        // Null leaves the form without content.
        if (widget != null) {
            add(widget);
            setFocus(widget);
        }
    }

    /**
     * Lays the content out over the whole form, which takes all the space there is.
     */
    public void layout(int availableWidth, int availableHeight) {
        if (content != null) {
            content.setPosition(0, 0);
            // Content is laid out at the form's full size; the form then takes that size whatever
            // the content chose.
            content.layout(availableWidth, availableHeight);
        }
        setSize(availableWidth, availableHeight);
    }

    /**
     * An opaque form paints its background under its children.
     */
    public void paint(GraphicsCanvas canvas, int x, int y) {
        // The background goes first so the children paint over it.
        if (!isTransparent()) {
            canvas.setColor(Theme.getInstance().getDefaultBackground());
            canvas.fillRect(x, y, width, height);
        }
        super.paint(canvas, x, y);
    }

    /**
     * Tells whether the windows below show through this one.
     */
    public boolean isTransparent() {
        return false;
    }

    /**
     * Handles a pointer event that falls outside this window; -1 when not handled.
     */
    public int handleOutsidePointerEvent(InputEvent event) {
        return -1;
    }

    /**
     * Writes this form's menu.
     */
    public void update(MenuBuilder menu) {
    }

    /**
     * Writes this form's soft keys when it comes on top; the first one that is no menu item takes a soft key,
     * the others go into the menu.
     */
    public void writeEmptyState(Renderer renderer, MenuBuilder menu) {
    }

    /**
     * Sets the listener that gets this form's commands.
     */
    public void attach(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sends a command of this form to its listener.
     */
    public void performCommand(TextStyle command) {
        // Without a listener the command is dropped.
        if (listener != null) {
            listener.onCommand(command, this);
        }
    }

    /**
     * The select key fires the default command, and the back and clear keys the close command, when nothing
     * inside the form took the key.
     */
    public int handleKeyEvent(KeyEvent event) {
        int result = super.handleKeyEvent(event);
        // -1 from the children means no widget took the key; -2 reports that the form handled it
        // with a command.
        if (result == -1 && event.physicalKey == 7 && defaultCommand != null) {
            performCommand(defaultCommand);
            return -2;
        }
        // Without a close command these keys pass on unhandled.
        if (result == -1 && (event.physicalKey == 8 || event.physicalKey == 19) && closeCommand != null) {
            performCommand(closeCommand);
            return -2;
        }
        return result;
    }
}
