/*
 * Holds one conversation's listing data plus a mutable read flag and label set, and works out how
 * folder actions change them. applyAction edits the labels through setLabel, and the state queries
 * read them through hasLabel, with all of these locking on the conversation. undoActionFor gives
 * its answer from the current state, so it must run before applyAction with the same action.
 */
package unnamed;

import java.util.Vector;

// A conversation as listed in a folder: its participants, subject, snippet, time, message count,
// read state and the labels (FolderIds or label names) it carries.
public final class MailConversation {
    public final Long id;
    public final MailFolder folder;
    public final String title;
    public final String subject;
    public final String snippet;
    public final String timestamp;
    public final int count;
    public final boolean hasAttachment;
    private boolean unread;
    /**
     * Stored as passed, without copying, so changes the caller later makes to that Vector show up
     * here, and the other way round.
     */
    private final Vector labels;

    public MailConversation(Long id, MailFolder folder, String title, String subject, String snippet, String timestamp,
            int count, boolean hasAttachment, boolean unread, Vector labels) {
        this.id = id;
        this.folder = folder;
        this.title = title;
        this.subject = subject;
        this.snippet = snippet;
        this.timestamp = timestamp;
        this.count = count;
        this.hasAttachment = hasAttachment;
        this.unread = unread;
        this.labels = labels;
    }

    /**
     * Copies the labels element by element under the lock, so that later edits to either
     * conversation's labels leave the other alone; every other field is final or primitive and is
     * carried over as it is.
     */
    public synchronized MailConversation copy() {
        Vector copied = new Vector(labels.size());
        for (int i = 0; i < labels.size(); i++) {
            copied.addElement(labels.elementAt(i));
        }
        return new MailConversation(id, folder, title, subject, snippet, timestamp, count, hasAttachment, unread, copied);
    }

    private synchronized boolean hasLabel(Object label) {
        return labels.contains(label);
    }

    /**
     * Not synchronized itself; only applyAction calls it, under the conversation's lock. Removing
     * and then adding leaves a label that appeared once there once, now at the end; with on false,
     * removeElement drops only the first match.
     */
    private void setLabel(Object label, boolean on) {
        labels.removeElement(label);
        if (on) {
            labels.addElement(label);
        }
    }

    public boolean isRead() {
        return !unread;
    }

    public boolean isUnread() {
        return unread;
    }

    public boolean isStarred() {
        return hasLabel(FolderIds.STAR);
    }

    public boolean isSpam() {
        return hasLabel(FolderIds.SPAM);
    }

    public boolean isInInbox() {
        return hasLabel(FolderIds.INBOX);
    }

    public boolean isInTrash() {
        return hasLabel(FolderIds.TRASH);
    }

    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * A null or blank subject is replaced by noSubject, and a non-empty snippet is appended after
     * " - ". Example: subject "  ", snippet "hi" and noSubject "(none)" give "(none) - hi".
     */
    public String getSnippet(String noSubject) {
        String text = subject == null || subject.trim().length() == 0 ? noSubject : subject;
        if (snippet != null && snippet.length() != 0) {
            text = text + " - " + snippet;
        }
        return text;
    }

    /**
     * With no subject and no snippet, the result is the title followed by ": ", e.g. "Ann: ".
     */
    public String getLabel() {
        return title + ": " + getSnippet("");
    }

    // Returns the action that undoes the given one, or null when the action changes nothing here.
    public synchronized Object undoActionFor(Object action) {
        // An archive is undone by the string action "Move to Inbox", which is compared with
        // equals, while the FolderIds constants are compared by identity. Example: archiving a
        // conversation in the inbox returns "Move to Inbox"; if it is already out of the inbox,
        // the result is null.
        if (action == FolderIds.ARCHIVE) {
            return isInInbox() ? "Move to Inbox" : null;
        } else if ("Move to Inbox".equals(action)) {
            return isInInbox() ? null : FolderIds.ARCHIVE;
        } else if (action == FolderIds.TRASH) {
            return isInTrash() ? null : FolderIds.UNTRASH;
        } else if (action == FolderIds.UNTRASH) {
            return isInTrash() ? FolderIds.TRASH : null;
        } else if (action == FolderIds.SPAM) {
            return isSpam() ? null : FolderIds.NOT_SPAM;
        } else if (action == FolderIds.NOT_SPAM) {
            return isSpam() ? FolderIds.SPAM : null;
        } else if (action == FolderIds.STAR) {
            return isStarred() ? null : FolderIds.UNSTAR;
        } else if (action == FolderIds.UNSTAR) {
            return isStarred() ? FolderIds.STAR : null;
        } else if (action == FolderIds.MARK_READ) {
            return unread ? FolderIds.MARK_UNREAD : null;
        } else if (action == FolderIds.MARK_UNREAD) {
            return unread ? null : FolderIds.MARK_READ;
        } else if (action == FolderIds.MUTE) {
            return hasLabel(FolderIds.MUTE) ? null : FolderIds.UNMUTE;
        } else if (action == FolderIds.UNMUTE) {
            return hasLabel(FolderIds.MUTE) ? FolderIds.MUTE : null;
        }
        return null;
    }

    // Applies an action to this conversation; the conversation keeps no state per message.
    public synchronized void applyAction(Object action, Long messageId) {
        if (action == FolderIds.ARCHIVE) {
            setLabel(FolderIds.INBOX, false);
        } else if ("Move to Inbox".equals(action)) {
            setLabel(FolderIds.TRASH, false);
            setLabel(FolderIds.SPAM, false);
            setLabel(FolderIds.INBOX, true);
        } else if (action == FolderIds.TRASH && (isInTrash() || isSpam())) {
            // Checked before the plain trash branch below, so trashing a conversation already in
            // trash or spam empties its labels entirely instead of adding TRASH.
            labels.removeAllElements();
        } else if (action == FolderIds.TRASH) {
            setLabel(FolderIds.TRASH, true);
            setLabel(FolderIds.INBOX, false);
        } else if (action == FolderIds.UNTRASH) {
            setLabel(FolderIds.TRASH, false);
            setLabel(FolderIds.INBOX, true);
        } else if (action == FolderIds.SPAM) {
            setLabel(FolderIds.SPAM, true);
            setLabel(FolderIds.INBOX, false);
        } else if (action == FolderIds.NOT_SPAM) {
            setLabel(FolderIds.SPAM, false);
            setLabel(FolderIds.INBOX, true);
        } else if (action == FolderIds.STAR) {
            setLabel(FolderIds.STAR, true);
        } else if (action == FolderIds.UNSTAR) {
            setLabel(FolderIds.STAR, false);
        } else if (action == FolderIds.MARK_READ) {
            // Read state lives in the unread flag, not in the label set, so the two read actions
            // leave the labels untouched.
            unread = false;
        } else if (action == FolderIds.MARK_UNREAD) {
            unread = true;
        } else if (action == FolderIds.MUTE) {
            setLabel(FolderIds.MUTE, true);
            setLabel(FolderIds.INBOX, false);
        } else if (action == FolderIds.UNMUTE) {
            setLabel(FolderIds.MUTE, false);
            // Unmuting puts the conversation back in the inbox whether or not it was there before
            // it was muted.
            setLabel(FolderIds.INBOX, true);
        }
    }
}
