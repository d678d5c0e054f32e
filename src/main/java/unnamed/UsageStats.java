package unnamed;

import java.util.Hashtable;

/**
 * Counts how often each command is used, and how often it was reached through a shortcut key.
 * The keys name the commands; counting is on while debug timing is on.
 */
public final class UsageStats {
    /**
     * These strings are the keys of counts: two commands given the same string would share one
     * count.
     */
    public static final String OPEN_SEARCH_PANEL = "openSearchPanel";
    public static final String PREVIOUS = "previous";
    public static final String NEXT = "next";
    public static final String SHOW_FIRST_PANE = "showFirstPane";
    public static final String SHOW_SECOND_PANE = "showSecondPane";
    public static final String SHOW_STARRED = "showStarred";
    public static final String SHOW_SENT = "showSent";
    public static final String SHOW_DRAFTS = "showDrafts";
    public static final String SHOW_ALL_MAIL = "showAllMail";
    public static final String SHOW_SPAM = "showSpam";
    public static final String SHOW_TRASH = "showTrash";
    public static final String FETCH_DETAILS = "fetchDetails";
    public static final String PREFERENCES = "preferences";
    public static final String DISPLAY_PREFERENCES = "displayPreferences";
    public static final String ADVANCED_PREFERENCES = "advancedPreferences";
    public static final String ACCOUNT_SETTINGS = "accountSettings";
    public static final String ACCOUNTS = "accounts";
    public static final String COMPOSE = "compose";
    public static final String ADD_ACCOUNT = "addAccount";
    public static final String REMOVE_ACCOUNT = "removeAccount";
    public static final String MINIMIZE = "minimize";
    public static final String PAGE_UP = "pageUp";
    public static final String PAGE_DOWN = "pageDown";
    public static final String PREVIOUS_MESSAGE = "previousMessage";
    public static final String NEXT_MESSAGE = "nextMessage";
    public static final String EXPAND_QUOTED = "expandQuoted";
    public static final String REPLY = "reply";
    public static final String REPLY_ALL = "replyAll";
    public static final String FORWARD = "forward";
    public static final String SHOW_OUTBOX = "showOutbox";
    public static final String UNDO = "undo";
    public static final String SEARCH = "search";

    // key -> int[] {uses, uses through a shortcut key}
    private static final Hashtable counts = new Hashtable();

    private UsageStats() {}

    public static boolean isEnabled() {
        // record counts whether or not this is on; the check is left to the caller.
        return Timing.isEnabled();
    }

    /**
     * Counts one use of the command named by key; a null key (a command not counted) is ignored.
     */
    public static synchronized void record(String key, boolean viaShortcut) {
        if (key == null) {
            return;
        }
        int[] count = (int[]) counts.get(key);
        if (count == null) {
            // Index 0 counts every use and index 1 only uses through a shortcut, so index 1 never
            // exceeds index 0.
            count = new int[2];
            counts.put(key, count);
        }
        count[0]++;
        if (viaShortcut) {
            count[1]++;
        }
    }
}
