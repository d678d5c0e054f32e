/*
 * Builds a scrolling selection form with two groups of toggle rows: a fixed group made from
 * Labels.ITEMS, and a label group rebuilt from whatever vector setItems receives. Label rows are
 * matched by string equality, so isChecked, checkItem and setItems all find rows by their text.
 * The menu commands are rebuilt in update from the focused row. Check and uncheck act only on an
 * enabled toggle that has focus. getModel wraps the form in one TitledFrame, created on the first
 * call and reused after that.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class SelectionScreen extends BaseForm implements SelectionModel {
    private final ScrollView scrollView;
    private final Container checkItems;
    private final TextLabel summaryItem;
    private final Container labelItems;
    /**
     * The vector last passed to setItems, kept by reference and handed back by getItems; it starts
     * empty.
     */
    private Vector labels;
    private TitledFrame frame;

    public final void checkSelected() {
        setCurrentChecked(true);
    }

    public final void uncheckSelected() {
        setCurrentChecked(false);
    }

    /**
     * The first pass must run before removeAll, because isChecked reads the old rows. For example,
     * old rows A (checked) and B with new items [A, C] give A checked, C unchecked and B gone. A
     * label repeated in items gets one row per copy, and every copy comes back checked if the
     * first old row with that text was checked.
     */
    public final void setItems(Vector items) {
        this.labels = items;
        int itemCount = items.size();
        Hashtable selectedLabels = new Hashtable();
        for (int i = 0; i < itemCount; i++) {
            String label = (String) items.elementAt(i);
            if (isChecked(label)) {
                selectedLabels.put(label, label);
            }
        }
        Font2 itemFont = defaultFont();
        // The summary heading is shown only while there is at least one label row.
        boolean visible = itemCount != 0;
        this.summaryItem.setVisible(visible);
        this.labelItems.removeAll();
        for (int i = 0; i < itemCount; i++) {
            String label = (String) items.elementAt(i);
            ToggleItem item = new ToggleItem(itemFont, label);
            // Every label row gets the same fixed color value; the fixed rows never set one.
            item.color = -16737997;
            if (selectedLabels.containsKey(label)) {
                item.setChecked(true);
            }
            this.labelItems.add(item);
        }
    }

    public final void setLabels(Vector items) {
        setItems(items);
    }

    /**
     * Lays out the header, fixed rows, summary heading and label rows in one zero-spacing grid
     * inside an auto-resizing scroll view.
     */
    public SelectionScreen() {
        this.labels = new Vector();
        Theme.getInstance();
        Font2 font = defaultFont();
        Container container = GridLayout.withSpacing(0);
        container.add(new TextLabel(font, SelectionModel.HEADER_TEXT));
        this.checkItems = GridLayout.withSpacing(0);
        TextStyle[] commands = Labels.ITEMS;
        for (int i = 0; i < commands.length; i++) {
            TextStyle item = commands[i];
            ToggleItem checkItem = new ToggleItem(font, item.label);
            // Rows that MailController reports as not editable are disabled and start checked.
            // Since currentItem ignores disabled rows, the menu can never uncheck them.
            checkItem.enabled = MailController.isEditable(item);
            checkItem.setChecked(!checkItem.enabled);
            this.checkItems.add(checkItem);
        }
        container.add(this.checkItems);
        this.summaryItem = new TextLabel(font, MailController.getLabelsLabel());
        // Stays hidden until setItems receives a non-empty vector.
        this.summaryItem.setVisible(false);
        container.add(this.summaryItem);
        this.labelItems = GridLayout.withSpacing(0);
        container.add(this.labelItems);
        this.scrollView = Theme.createScrollView();
        this.scrollView.autoResize = true;
        this.scrollView.add(container);
        setContent(this.scrollView);
        defaultCommand = SelectionModel.BACK_COMMAND;
    }

    /**
     * Returns the state of the first label row whose text matches, or false when none matches. A
     * null label throws NullPointerException from equals.
     */
    public final boolean isChecked(String label) {
        int count = this.labelItems.getChildCount();
        for (int i = 0; i < count; i++) {
            ToggleItem item = (ToggleItem) this.labelItems.getChild(i);
            if (label.equals(item.getLabel())) {
                return item.checked;
            }
        }
        return false;
    }

    /**
     * Unlike isChecked, this checks every matching row, so duplicate labels all become checked. An
     * unknown label changes nothing.
     */
    public final void checkItem(String label) {
        int count = this.labelItems.getChildCount();
        for (int i = 0; i < count; i++) {
            ToggleItem item = (ToggleItem) this.labelItems.getChild(i);
            if (label.equals(item.getLabel())) {
                item.setChecked(true);
            }
        }
    }

    /**
     * Clears only the label rows; the fixed rows keep their state.
     */
    public final void clearChecks() {
        int count = this.labelItems.getChildCount();
        for (int i = 0; i < count; i++) {
            ((ToggleItem) this.labelItems.getChild(i)).setChecked(false);
        }
    }

    /**
     * Check or uncheck is offered, chosen by the row's current state, only when an enabled toggle
     * has focus. Done and cancel are always added.
     */
    @Override
    public final void update(MenuBuilder menu) {
        menu.beginDraw();
        ToggleItem selection = currentItem();
        if (selection != null) {
            if (!selection.checked) {
                menu.drawEvent(SelectionModel.CHECK_COMMAND);
            } else {
                menu.drawEvent(SelectionModel.UNCHECK_COMMAND);
            }
        }
        menu.drawEvent(SelectionModel.DONE_COMMAND);
        menu.drawEvent(SelectionModel.CANCEL_COMMAND);
        menu.endDraw();
    }

    /**
     * Draws only done and cancel, then relays out the form before moving focus.
     */
    public final void writeEmptyState(Renderer renderer, MenuBuilder menu) {
        renderer.beginDraw();
        renderer.drawEvent(SelectionModel.DONE_COMMAND);
        renderer.drawEvent(SelectionModel.CANCEL_COMMAND);
        renderer.endDraw();
        relayout();
        moveFocus(2);
    }

    /**
     * Here, and in isItemChecked, index counts the fixed rows in Labels.ITEMS order, not the label
     * rows.
     */
    public final void setItemChecked(int index, boolean checked) {
        ((ToggleItem) this.checkItems.getChild(index)).setChecked(checked);
    }

    public final boolean isItemChecked(int index) {
        return ((ToggleItem) this.checkItems.getChild(index)).checked;
    }

    private void setCurrentChecked(boolean checked) {
        ToggleItem selection = currentItem();
        if (selection != null) {
            selection.setChecked(checked);
        }
    }

    /**
     * Returns null when focus is on a widget that is not a toggle, or on a disabled toggle. In
     * those cases checkSelected and uncheckSelected do nothing.
     */
    private ToggleItem currentItem() {
        Widget focused = getFocused();
        if ((focused instanceof ToggleItem) && ((ToggleItem) focused).enabled) {
            return (ToggleItem) focused;
        }
        return null;
    }

    /**
     * Creates the frame once and returns that same instance on later calls.
     */
    @Override // unnamed.SelectionModel
    public final Object getModel() {
        if (this.frame == null) {
            this.frame = new TitledFrame(this, SelectionModel.FRAME_TITLE, Theme.getInstance());
        }
        return this.frame;
    }

    @Override
    public final void setStatus(String status) {
    }

    @Override
    public final void show() {
    }

    @Override // unnamed.SelectionModel
    public final Vector getItems() {
        return this.labels;
    }

    /**
     * The limit comes from the theme, not from the number of rows shown.
     */
    @Override // unnamed.SelectionModel
    public final int getMaxItems() {
        Theme.getInstance();
        return Theme.getMaxLabels();
    }

    private static Font2 defaultFont() {
        return Theme.getInstance().getFont();
    }
}
