/*
 * A key goes to the content first. Only when the content returns -1 is the key code looked up in
 * the command table. A bound command is sent to the listener with this container as its source,
 * and the key counts as handled (-2).
 */
package unnamed;

import java.util.Hashtable;

/**
 * Holds one content widget and routes the keys that the content does not
 * handle to the commands bound to them, sending each to the listener.
 */
public final class RoutedContainer extends Container implements ComponentCache {
    private final Hashtable commands = new Hashtable();
    private Listener listener;
    /**
     * The code of the last key that reached the command lookup; null until one has.
     */
    private Integer value;

    public RoutedContainer(MarqueeLabel content) {
        add(content);
    }

    public final Integer getValue() {
        return value;
    }

    public final void clear() {
        commands.clear();
    }

    public final TextStyle get(Integer key) {
        return (TextStyle) commands.get(key);
    }

    /**
     * A null command unbinds the key, since a Hashtable cannot hold null values.
     */
    public final void put(Integer key, TextStyle command) {
        if (command == null) {
            commands.remove(key);
        } else {
            commands.put(key, command);
        }
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The one child sits at the origin, and the container takes the child's size, adding no
     * margin.
     */
    public final void layout(int width, int height) {
        Widget content = getChild(0);
        content.setPosition(0, 0);
        content.layout(width, height);
        setSize(content.width, content.height);
    }

    public final int handleKeyEvent(KeyEvent key) {
        int result = super.handleKeyEvent(key);
        // The key code is recorded even when no command is bound to it. With no listener set,
        // nothing is recorded.
        if (result == -1 && listener != null) {
            value = new Integer(key.keyCode);
            TextStyle command = get(value);
            if (command != null) {
                listener.onCommand(command, this);
                return -2;
            }
        }
        return result;
    }
}
