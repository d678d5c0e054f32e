package unnamed;

/**
 * The modes compared by identity with a list's value (the folder shown):
 * INBOX is the only folder where the mute action applies, SPAM and TRASH are the folders
 * where the archive action does not; ALL_CONTACTS_MODE and MOST_CONTACTED_MODE are the contact list's two views,
 * which hold the ids of the Drafts and Starred folders.
 */
public interface ViewMode {
	/**
	 * The same objects as in FolderIds, so an identity comparison with a folder id matches here.
	 */
	Object INBOX     = FolderIds.INBOX;
	Object SPAM      = FolderIds.SPAM;
	Object TRASH     = FolderIds.TRASH;
	Object ALL_CONTACTS_MODE = FolderIds.DRAFTS;
	Object MOST_CONTACTED_MODE = FolderIds.STARRED;
}
