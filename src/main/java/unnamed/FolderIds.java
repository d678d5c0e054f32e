/*
 * Aliases such as ALL_MAIL, SPECIAL or DELETE_OP are assigned the very objects of the base ids, so
 * an alias and its base id are the same reference. The base ids are distinct string literals.
 */
package unnamed;

// The folder ids and the conversation action ids; both are compared by identity.
public final class FolderIds {
    public static final Object ALL = "all";
    public static final Object CHATS = "chats";
    public static final Object DRAFTS = "drafts";
    public static final Object INBOX = "inbox";
    public static final Object LABEL = "label";
    public static final Object SEARCH = "search";
    public static final Object SENT = "sent";
    public static final Object SPAM = "spam";
    public static final Object STAR = "star";
    public static final Object TRASH = "trash";

    public static final Object ALL_MAIL = ALL;
    public static final Object STARRED = STAR;
    // search results: listed in the background ("Searching"), with their own default command
    public static final Object SPECIAL_FOLDER = SEARCH;
    /**
     * SPECIAL and SPECIAL_FOLDER are both the SEARCH object.
     */
    public static final Object SPECIAL = SPECIAL_FOLDER;
    public static final Object DEFAULT = INBOX;
    // folders shown in the green and the gray colour scheme
    public static final Object GREEN_PRIMARY = SEARCH;
    public static final Object GREEN_SECONDARY = LABEL;
    public static final Object GRAY_PRIMARY = SPAM;
    public static final Object GRAY_SECONDARY = TRASH;

    public static final Object ARCHIVE = "archive";
    public static final Object UNSTAR = "unstar";
    public static final Object MARK_READ = "read";
    public static final Object MARK_UNREAD = "unread";
    public static final Object NOT_SPAM = "notspam";
    public static final Object UNTRASH = "untrash";
    public static final Object MUTE = "mute";
    public static final Object UNMUTE = "unmute";

    public static final Object ARCHIVE_OP = ARCHIVE;
    /**
     * The action ops reuse folder ids where they coincide: DELETE_OP is TRASH, REPORT_SPAM_OP is
     * SPAM and STAR_OP is STAR, so such an op and its folder are one object.
     */
    public static final Object DELETE_OP = TRASH;
    public static final Object REPORT_SPAM_OP = SPAM;
    public static final Object NOT_SPAM_OP = NOT_SPAM;
    public static final Object MARK_READ_OP = MARK_READ;
    public static final Object MARK_UNREAD_OP = MARK_UNREAD;
    public static final Object STAR_OP = STAR;
    public static final Object UNSTAR_OP = UNSTAR;
    public static final Object MUTE_OP = MUTE;
    public static final Object UNMUTE_OP = UNMUTE;

    /**
     * Only static constants; no instances can be made.
     */
    private FolderIds() {}
}
