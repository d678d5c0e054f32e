package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The option menu: a screen without menu items opens no menu and keeps its soft keys. */
public class MenuTest {
    // The soft keys as a command bar shows them
    static final class Bar implements CommandHost {
        /**
         * Cleared at each beginDraw, so lastElement is the last key of the latest draw.
         */
        final Vector shown = new Vector();
        public void beginDraw() { shown.removeAllElements(); }
        public void drawEvent(TextStyle command) { shown.addElement(command); }
        public void endDraw() { }
        public void pushScreen() { }
        public void popScreen() { }
        public int getSoftkeyLocation(TextStyle command) { return 1; }
        public Listener getListener() { return null; }
        public void setListener(Listener listener) { }
    }

    @Test
    public void aScreenWithoutMenuItemsOpensNoMenuAndKeepsItsSoftKeys() {
        TextStyle menuKey = TextStyle.create("Menu", TextStyle.okType, 0);
        TextStyle exit = TextStyle.create("Exit", TextStyle.exitType, 0);
        Bar bar = new Bar();
        // no window stack: opening a menu level would fail
        Menu menu = new Menu(new MenuUpdateListener() {
            public void onUpdate(MenuBuilder builder) { }
        }, null, bar, menuKey, TextStyle.create("Select", TextStyle.okType, 0),
                TextStyle.create("Cancel", TextStyle.cancelType, 0), null);
        // Only Exit is drawn, so the menu has no items to offer.
        menu.beginDraw();
        menu.drawEvent(exit);
        menu.endDraw();
        // Pressing the menu key with no items must open nothing and leave Exit as the last key on
        // the bar.
        menu.onCommand(menuKey, null);
        assertEquals(exit, bar.shown.lastElement());
    }
}
