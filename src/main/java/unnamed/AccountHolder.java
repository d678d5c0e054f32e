/*
 * Shows the signed-in accounts as a column of rows under a heading, inside an auto-resizing scroll
 * view with a status line, and offers adding or removing an account. setAccounts rebuilds the rows
 * from a Vector of AccountEntry, and update writes the add, remove and back commands, which
 * writeEmptyState reuses unchanged.
 */
package unnamed;

import java.util.Vector;

/**
 * The accounts screen: lists the signed-in accounts, the current one checked; adds an account or signs out of the
 * current one.
 */
public class AccountHolder extends BaseForm implements BaseCommands {
    private final MarqueeLabel statusLabel;
    private final Container items = GridLayout.withSpacing(0);
    private TitledFrame frame;

    public AccountHolder() {
        Container column = GridLayout.withSpacing(0);
        column.add(new TextLabel(Theme.getInstance().getFont(), MailController.getAccountsLabel()));
        column.add(items);
        ScrollView view = Theme.createScrollView();
        view.autoResize = true;
        view.add(column);
        statusLabel = new MarqueeLabel(view.thickness, 0, view, Theme.getInstance());
        setContent(new RoutedContainer(statusLabel));
        // BaseForm.handleKeyEvent fires this on the select key when no child took the key.
        defaultCommand = Labels.ADD_ACCOUNT;
    }

    public final Object getModel() {
        // The frame is made on the first call only; later calls return that same frame.
        if (frame == null) {
            frame = new TitledFrame(this, MailController.getAccountsLabel(), Theme.getInstance());
        }
        return frame;
    }

    public final void setListener(Listener listener) {
        attach(listener);
    }

    public final void show() {
    }

    /** Lists the accounts (AccountEntry), checking the one at index current. */
    public final void setAccounts(Vector accounts, int current) {
        // Rows are rebuilt from scratch on each call; a current of -1 or past the end checks none,
        // e.g. three accounts with current 3.
        items.removeAll();
        for (int i = 0; i < accounts.size(); i++) {
            AccountEntry entry = (AccountEntry) accounts.elementAt(i);
            ToggleItem item = new ToggleItem(Theme.getInstance().getFont(), entry.getCommand().label);
            // Rows show the check mark only and cannot be toggled from here.
            item.enabled = false;
            item.setChecked(i == current);
            items.add(item);
        }
    }

    public final void setStatus(String status) {
        statusLabel.setStatus(status);
    }

    public final void writeEmptyState(Renderer renderer, MenuBuilder menu) {
        update(menu);
    }

    public final void update(MenuBuilder menu) {
        menu.beginDraw();
        menu.drawEvent(Labels.ADD_ACCOUNT);
        menu.drawEvent(Labels.REMOVE_ACCOUNT);
        menu.drawEvent(ConversationCommands.BACK);
        menu.endDraw();
    }
}
