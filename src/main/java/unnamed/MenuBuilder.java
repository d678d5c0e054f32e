/*
 * Menu-writing interface built on Renderer. A menu is written between beginDraw and endDraw by
 * drawing commands, with extra calls for separators, submenus, shortcuts, check states and a
 * listener; the default methods are aliases that forward to those calls.
 */
package unnamed;

public interface MenuBuilder extends Renderer {
    /**
     * Shared Boolean objects for the checked argument of setChecked and setState.
     */
    Boolean TRUE_VALUE = new Boolean(true);
    Boolean FALSE_VALUE = new Boolean(false);

    void beginMenu();

    void addSeparator();

    void beginSubmenu(String label);

    void endSubmenu();

    void setMenuValue(TextStyle command, Integer shortcut);

    void removeMenuItem(String label);

    void setChecked(TextStyle command, Boolean checked);

    void setListener(Listener listener);

    // The controller's menu writers name the writing steps so.
    default void begin() {
        beginDraw();
    }

    default void add(TextStyle command) {
        drawEvent(command);
    }

    default void setState(TextStyle command, Boolean value) {
        setChecked(command, value);
    }

    /**
     * commit and finish both end the draw; either one closes a menu begun with begin.
     */
    default void commit() {
        endDraw();
    }

    default void finish() {
        endDraw();
    }
}
