/*
 * Lists drafts as ActionItem rows in a scroll view, each bound to EDIT_MESSAGE, and the focused
 * row decides which draft commands act on. add and remove change the rows and invalidate the
 * layout, and message reads the focused row's draft. Both menus offer EDIT_MESSAGE only while a
 * row has focus. getModel builds the TitledFrame on first use with the title that setLabel last
 * recorded, and setLabel also retitles a frame that already exists.
 */
package unnamed;

/**
 * The unsent messages or the mobile drafts of an account, one row per draft with its subject;
 * the selected draft is resumed in the composer.
 */
public final class DetailView extends BaseForm implements Listener, ConversationCommands {
    private final Container items;
    private final ScrollView view;
    private final MarqueeLabel statusLabel;
    private TitledFrame frame;
    private String title = "";

    public DetailView() {
        items = GridLayout.withSpacing(0);
        view = Theme.createScrollView();
        view.add(items);
        view.setShowScrollbars(true);
        view.autoResize = true;
        // The status label is given the scroll view and its thickness; the label, not the view,
        // becomes the form's content.
        statusLabel = new MarqueeLabel(view.thickness, 0, view, Theme.getInstance());
        setContent(new RoutedContainer(statusLabel));
        defaultCommand = EDIT_MESSAGE;
    }

    public final Object getModel() {
        if (frame == null) {
            frame = new TitledFrame(this, title, Theme.getInstance());
        }
        return frame;
    }

    public final void setLabel(String label) {
        super.setLabel(label);
        title = label;
        if (frame != null) {
            frame.setTitle(label);
        }
    }

    public final void show() {
    }

    public final void setStatus(String status) {
        statusLabel.setStatus(status);
    }

    public final void writeEmptyState(Renderer renderer, MenuBuilder menu) {
        // With no focused row, relayout and move focus before drawing, so the second message()
        // check may then find a draft.
        if (message() == null) {
            relayout();
            moveFocus(2);
        }
        renderer.beginDraw();
        if (message() != null) {
            renderer.drawEvent(EDIT_MESSAGE);
        }
        renderer.drawEvent(BACK);
        renderer.endDraw();
    }

    public final void update(MenuBuilder menu) {
        menu.beginDraw();
        if (message() != null) {
            menu.drawEvent(EDIT_MESSAGE);
        }
        menu.drawEvent(BACK);
        menu.endDraw();
    }

    public final void onCommand(TextStyle command, Object source) {
        ((Widget) source).requestFocus();
        performCommand(command);
    }

    public final int size() {
        return items.getChildCount();
    }

    public final void add(MessageDraft draft) {
        items.add(new ActionItem(draft, EDIT_MESSAGE, this));
        invalidate();
    }

    public final void remove(MessageDraft draft) {
        // Walks backwards so removing a row does not shift indexes still to visit; every row
        // holding this draft, compared by identity, is removed.
        for (int i = items.getChildCount() - 1; i >= 0; i--) {
            if (((ActionItem) items.getChild(i)).draft == draft) {
                items.removeItem(i);
            }
        }
        invalidate();
    }

    public final MessageDraft message() {
        Widget focused = items.getFocused();
        return focused != null ? ((ActionItem) focused).draft : null;
    }
}
