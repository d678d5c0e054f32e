package unnamed;

import java.util.Hashtable;
import java.util.Vector;

// One signed-in account with its view preferences, aliases, menu command, draft panes and the label
// commands learnt from its folders (each label command maps to its label name and to its search query).
public final class AccountEntry {
    public final MailClient account;
    public final SelectionScreen prefs;
    public final Vector aliases;
    public final Vector labels = new Vector();
    public final Hashtable labelNames = new Hashtable();
    public final Hashtable labelQueries = new Hashtable();
    public String name;
    /**
     * -1 means the count is not known yet; reset() puts it back.
     */
    public int unreadCount = -1;
    public TextStyle command;
    public DetailView firstPane;
    public DetailView secondPane;
    private int number;

    public AccountEntry(MailClient account, SelectionScreen prefs, Vector aliases) {
        this.account = account;
        this.prefs = prefs;
        this.aliases = aliases;
        this.name = account != null ? account.getUsername() : null;
    }

    /**
     * Built lazily from the name and the entry's position; renumber() clears it so the next call
     * rebuilds it.
     */
    public synchronized TextStyle getCommand() {
        if (command == null) {
            command = TextStyle.create(name, TextStyle.itemType, number);
        }
        return command;
    }

    /**
     * Gives each entry its index as command priority, under the entry's lock so it cannot race
     * getCommand().
     */
    public static void renumber(Vector accounts) {
        for (int i = 0; i < accounts.size(); i++) {
            AccountEntry entry = (AccountEntry) accounts.elementAt(i);
            synchronized (entry) {
                entry.number = i;
                entry.command = null;
            }
        }
    }

    // Shows the label's unread count (null: unknown) in its command, adding the label when it is new.
    public synchronized void setLabelCount(String label, Integer count) {
        // A null or non-positive count shows the bare label; label "Inbox" with count 3 shows
        // "Inbox (3)".
        String text = count != null && count.intValue() > 0 ? label + " (" + count + ")" : label;
        int index = -1;
        for (int i = 0; i < labels.size(); i++) {
            // Matches on the label name, not the command; with duplicates the last match wins.
            if (label.equals(labelNames.get(labels.elementAt(i)))) {
                index = i;
            }
        }
        TextStyle item;
        if (index != -1) {
            TextStyle old = (TextStyle) labels.elementAt(index);
            item = TextStyle.create(text, old.type, old.priority);
            // the earlier command stays known: a menu shown before the count changed still opens the label
            labels.setElementAt(item, index);
        } else {
            // A new label goes last, with its position as its priority.
            item = TextStyle.create(text, TextStyle.itemType, labels.size());
            labels.addElement(item);
        }
        labelNames.put(item, label);
        // Spaces become hyphens in the query: "Work items" searches "label:Work-items".
        labelQueries.put(item, "label:" + label.replace(' ', '-'));
    }

    // Gives the preferences form the labels now known for this account.
    public synchronized void applySettings() {
        Vector names = new Vector(labels.size());
        for (int i = 0; i < labels.size(); i++) {
            names.addElement(labelNames.get(labels.elementAt(i)));
        }
        // With no labels known, the form keeps its current items.
        if (!names.isEmpty()) {
            prefs.setItems(names);
        }
    }

    public synchronized void reset() {
        // Clears labels and counts only; the account command and panes stay.
        labels.removeAllElements();
        labelNames.clear();
        labelQueries.clear();
        unreadCount = -1;
    }
}
