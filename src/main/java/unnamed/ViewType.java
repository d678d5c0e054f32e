package unnamed;

/**
 * The views of an account's folders, compared by identity with a folder's view: the folder ids.
 */
public interface ViewType {
	/**
	 * Aliases of the FolderIds objects: == against a folder's view matches only these same
	 * objects.
	 */
	Object INBOX    = FolderIds.INBOX;
	Object STARRED  = FolderIds.STARRED;
	Object DRAFTS   = FolderIds.DRAFTS;
	Object SENT     = FolderIds.SENT;
	Object CHATS    = FolderIds.CHATS;
	Object ALL_MAIL = FolderIds.ALL_MAIL;
	Object SPAM     = FolderIds.SPAM;
	Object TRASH    = FolderIds.TRASH;
	Object SEARCH   = FolderIds.SEARCH;
	Object LABEL    = FolderIds.LABEL;
}
