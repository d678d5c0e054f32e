/*
 * Builds a search prompt, a search field, a hidden empty-state label and a column of rows inside a
 * scroll view with a status line. showRecipients fills the rows, and applyQuery marks each row
 * selectable by the query as a lowercase prefix and shows the empty label when none pass.
 * Confirming the search field stores the query, switches to the all-contacts mode and asks the
 * controller for a lookup. The controller set by setListener writes the menu, while row commands
 * go to the listener attached through BaseForm.
 */
package unnamed;

/**
 * The contact list: every contact of the account in name order, or the most contacted ones, narrowed to those
 * that match the query typed in its search field.
 * As a recipient picker its rows can be checked, and the checked contacts are picked together.
 */
public final class ContactList extends BaseForm implements Listener, SettingKeys {
    private final boolean checkable;
    private final boolean hasDetail;
    private final Container items;
    private final EditField searchField;
    private final TextLabel emptyLabel;
    private final MarqueeLabel statusLabel;
    private MailController listener;
    private TitledFrame frame;
    private String query = "";
    private Object mode;

    public ContactList(Theme theme, boolean checkable, boolean hasDetail) {
        this.checkable = checkable;
        this.hasDetail = hasDetail;
        items = GridLayout.withSpacing(0);
        Font2 font = Theme.getInstance().getFont();
        searchField = new EditField(theme.createInput(this, searchAllContactsLabel, FieldEvents.FIELD_DONE,
            FieldEvents.FIELD_CANCEL), font);
        emptyLabel = new TextLabel(font, "");
        emptyLabel.setVisible(false);
        Container content = GridLayout.withSpacing(0);
        content.add(new TextLabel(font, searchPrompt));
        content.add(searchField);
        content.add(emptyLabel);
        content.add(items);
        ScrollView view = Theme.createScrollView();
        view.add(content);
        view.setShowScrollbars(true);
        view.autoResize = true;
        statusLabel = new MarqueeLabel(view.thickness, 0, view, Theme.getInstance());
        setContent(new RoutedContainer(statusLabel));
        // Checkable lists pick recipients with the select key; otherwise select asks for the
        // focused contact's info.
        defaultCommand = checkable ? ContactCommands.PICK : VIEW_INFO;
    }

    public final void setListener(MailController listener) {
        this.listener = listener;
    }

    public final Object getModel() {
        if (frame == null) {
            frame = new TitledFrame(this, contactsLabel, Theme.getInstance());
        }
        return frame;
    }

    public final void show() {
    }

    public final void setStatus(String status) {
        statusLabel.setStatus(status);
    }

    public final void writeEmptyState(Renderer renderer, MenuBuilder menu) {
        renderer.beginDraw();
        if (checkable) {
            renderer.drawEvent(ContactCommands.PICK);
            renderer.drawEvent(ContactCommands.BACK);
        } else {
            renderer.drawEvent(BACK);
        }
        renderer.endDraw();
    }

    public final void update(MenuBuilder menu) {
        // setListener must have been called first, since the controller writes this form's menu.
        listener.writeActions(this, menu);
    }

    public final void onCommand(TextStyle command, Object source) {
        // Only FIELD_DONE from the search field acts; FIELD_CANCEL is dropped and leaves the query
        // as it was.
        if (source == searchField) {
            // the search is in all contacts
            if (command == FieldEvents.FIELD_DONE) {
                setQuery(searchField.getTitle());
                mode = ViewMode.ALL_CONTACTS_MODE;
                listener.startLookup(this);
            }
            return;
        }
        ((Widget) source).requestFocus();
        // The sending row takes the focus first, so getRecipient reports that row while the
        // command is handled.
        performCommand(command);
    }

    // The list and its query

    public final void showRecipients(Object token, MailRecipient[] recipients) {
        // the contact that has the focus keeps it in the new list
        MailRecipient focused = items.isFocused() ? getRecipient() : null;
        CheckItem kept = null;
        items.removeAll();
        // Most-contacted results keep the server's order; any other mode shows them by
        // MailRecipient.sortedCopy.
        MailRecipient[] sorted = isMostContacted() ? recipients : MailRecipient.sortedCopy(recipients);
        for (int i = 0; i < sorted.length; i++) {
            CheckItem item = new CheckItem(sorted[i], checkable, hasDetail);
            if (!checkable) {
                item.command = VIEW_INFO;
                item.listener = this;
            }
            items.add(item);
            // A row is kept only when both uid and display text match, so a contact whose text
            // changed loses the focus.
            if (focused != null && focused.uid.equals(sorted[i].uid)
                && focused.toString().equals(sorted[i].toString())) {
                kept = item;
            }
        }
        // The query is applied before refocusing, so a row that the query hides is no longer
        // focusable and is not refocused.
        applyQuery();
        if (kept != null && kept.focusable) {
            kept.requestFocus();
        }
    }

    public final void setQuery(String text) {
        // text must not be null; the trimmed text is stored and shown in the field, e.g. "  ann "
        // becomes "ann".
        query = text.trim();
        searchField.setTitle(query);
        applyQuery();
    }

    public final String searchTerms() {
        return query;
    }

    private void applyQuery() {
        // Only the query is lowercased here; an empty query makes every row selectable.
        String prefix = query.toLowerCase();
        int shown = 0;
        for (int i = 0; i < items.getChildCount(); i++) {
            CheckItem item = (CheckItem) items.getChild(i);
            item.setSelectable(prefix.length() == 0 || item.item.matchesPrefix(prefix));
            if (item.focusable) {
                shown++;
            }
        }
        // With no query the label says there are no contacts, otherwise it shows the formatted
        // query, and it appears only when no row passes.
        emptyLabel.setText(query.length() == 0 ? MailController.getNoContactsLabel()
            : MailController.formatStringValue(query));
        emptyLabel.setVisible(shown == 0);
        invalidate();
    }

    public final void setMode(Object mode) {
        this.mode = mode;
    }

    public final Object getMode() {
        return mode;
    }

    /** true in the view of the most contacted ones, which the server lists most first. */
    public final boolean isMostContacted() {
        // Compared by identity with the mode object, not by value.
        return mode == ViewMode.MOST_CONTACTED_MODE;
    }

    // The chosen contacts

    public final boolean canEdit() {
        return checkable;
    }

    public final MailRecipient getRecipient() {
        Widget focused = items.getFocused();
        // A row hidden by the query is not reported, even while it holds the focus.
        return focused != null && focused.focusable ? ((CheckItem) focused).item : null;
    }

    public final MailRecipient selectedContact() {
        return getRecipient();
    }

    public final String selectedText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.getChildCount(); i++) {
            CheckItem item = (CheckItem) items.getChild(i);
            // Only checked rows that pass the query are joined with ", ", e.g. Ann and Bob checked
            // give "Ann, Bob"; with none checked the focused contact stands in, and with neither
            // the result is empty.
            if (item.checked && item.focusable) {
                if (text.length() != 0) {
                    text.append(", ");
                }
                text.append(item.item.toString());
            }
        }
        if (text.length() == 0 && getRecipient() != null) {
            text.append(getRecipient().toString());
        }
        return text.toString();
    }
}
