package unnamed;

import java.util.Vector;

/**
 * <p>One level of the pop-up menu: a window that shows a list of menu items in a box
 * over the screen, next to the soft key that opened it.</p>
 *
 * <p>It also paints the rows of its {@link ItemList}.</p>
 */
public final class MenuLevel extends BaseForm implements Listener {
    /** The menu controller this level belongs to. */
    public Menu owner;

    private final Vector items = new Vector();
    private final ItemList list;
    private final ScrollView scroller;
    private final TextStyle cancelCommand;
    private final Theme theme;
    // where the box sits: 1 left, 2 right, 8 top, 16 bottom
    private int slots = 1 | 16;

    public MenuLevel(TextStyle nextCommand, TextStyle cancelCommand, Theme theme) {
        this.cancelCommand = cancelCommand;
        this.theme = theme;
        list = new ItemList();
        // Rows are painted by drawItem on this level.
        list.renderer = this;
        list.owner = this;
        list.clickCommand = nextCommand;
        list.activateCommand = nextCommand;
        list.wrap = true;
        scroller = Theme.createScrollView();
        scroller.autoResize = true;
        scroller.add(list);
        setContent(scroller);
    }

    /**
     * Adds an item that fires a command.
     */
    public void addCommand(TextStyle command) {
        addItem(new Menu(command, theme));
    }

    /**
     * Adds an item that opens a sub-menu.
     */
    public void addSubMenu(String label, MenuLevel subMenu) {
        addItem(new Menu(label, subMenu, theme));
    }

    private void addItem(Menu item) {
        items.addElement(item);
        // Keeps the list count equal to items.size(), since drawItem and getSelectedItem index
        // items by list positions.
        list.setCount(items.size());
    }

    /**
     * Whether this level has no item to show.
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Draws a line under the last item, to separate it from the items that follow.
     */
    public void addSeparator() {
        // On an empty level this does nothing.
        if (!items.isEmpty()) {
            ((Menu) items.lastElement()).underlined = true;
        }
    }

    /**
     * Finds the item of a command, in this level or in its sub-menus.
     */
    public Menu findItem(TextStyle command) {
        for (int i = 0; i < items.size(); i++) {
            Menu item = (Menu) items.elementAt(i);
            // Commands match by identity. The search is depth first, so an item's sub-menu is
            // searched before the next item of this level.
            if (item.command == command) {
                return item;
            }
            if (item.subMenu != null) {
                Menu found = item.subMenu.findItem(command);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Finds the item of this level that opens the sub-menu of that title.
     */
    public Menu findSubMenu(String title) {
        for (int i = 0; i < items.size(); i++) {
            Menu item = (Menu) items.elementAt(i);
            // Only items that open a sub-menu can match; title must not be null.
            if (item.subMenu != null && title.equals(item.getLabel())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the selected item, or null.
     */
    public Menu getSelectedItem() {
        int index = list.selectedIndex;
        // Guards against -1, meaning nothing is selected, and against an index that is past the
        // items.
        return (index < 0 || index >= items.size()) ? null : (Menu) items.elementAt(index);
    }

    /**
     * Places the box by the soft key that opens the menu.
     *
     * @param slots 1 left, 2 right, 8 top, 16 bottom
     */
    public void setCommandSlots(int slots, int unused) {
        this.slots = slots;
        invalidate();
    }

    /**
     * Paints one row of the list.
     */
    public void drawItem(ItemList list, int index, GraphicsCanvas canvas, int x, int y, int width, int height) {
        Menu item = (Menu) items.elementAt(index);
        item.paint(canvas, x, y, width, height, index == list.selectedIndex && list.isFocused());
    }

    public void onCommand(TextStyle command, Object source) {
        if (owner != null) {
            owner.onCommand(command, this);
        }
    }

    /**
     * Lays the box out at the items' size, bounded by the screen, in the corner of its soft key.
     */
    public void layout(int availableWidth, int availableHeight) {
        int itemWidth = 0;
        int itemHeight = 0;
        for (int i = 0; i < items.size(); i++) {
            Menu item = (Menu) items.elementAt(i);
            itemWidth = Math.max(itemWidth, item.getPreferredWidth());
            itemHeight = Math.max(itemHeight, item.getPreferredHeight());
        }
        list.setItemHeight(itemHeight);
        // The widest item plus the scroll bar, capped so that one pixel stays free on each side.
        // On a 240 wide screen with thickness 6, a 180 item gives 186 and a 250 item gives 238.
        int boxWidth = Math.min(Math.max(0, availableWidth - 2), itemWidth + scroller.thickness);
        int boxHeight = Math.min(Math.max(0, availableHeight - 2), itemHeight * items.size());
        scroller.layout(boxWidth, boxHeight);
        // Only bits 2 and 8 are tested: without 2 the box sits on the left, and without 8 it sits
        // at the bottom. The one-pixel margin leaves room for the border that paint draws.
        int boxX = ((slots & 2) != 0) ? availableWidth - 1 - scroller.width : 1;
        int boxY = ((slots & 8) != 0) ? 1 : availableHeight - 1 - scroller.height;
        scroller.setPosition(boxX, boxY);
        // The first layout selects item 0 so the menu opens with a selection.
        if (list.selectedIndex == -1 && !items.isEmpty()) {
            list.select(0);
        }
        // The level covers the whole area. isTransparent lets what lies behind show through, and
        // containsPoint limits hits to the box.
        setSize(availableWidth, availableHeight);
    }

    public boolean isTransparent() {
        return true;
    }

    public boolean containsPoint(int localX, int localY) {
        return scroller.containsPoint(localX - scroller.x, localY - scroller.y);
    }

    /**
     * A tap outside the box closes this level.
     */
    public int handleOutsidePointerEvent(InputEvent event) {
        if (event.isTap() && owner != null) {
            owner.onCommand(cancelCommand, this);
        }
        return -2;
    }

    public void paint(GraphicsCanvas canvas, int x, int y) {
        // Fills the background, then draws the border starting one pixel outside the box, and only
        // then paints the items on top.
        int left = x + scroller.x - 1;
        int top = y + scroller.y - 1;
        canvas.setColor(theme.getDefaultBackground());
        canvas.fillRect(left, top, scroller.width + 1, scroller.height + 1);
        canvas.setColor(theme.getBorderColor());
        canvas.drawRect(left, top, scroller.width + 1, scroller.height + 1);
        super.paint(canvas, x, y);
    }
}
