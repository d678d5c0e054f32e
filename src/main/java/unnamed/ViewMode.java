package unnamed;

/**
 * The modes compared by identity with a list's value (the folder shown):
 * PRIMARY is the only folder where the primary command applies, SECONDARY and ALTERNATE are the folders
 * where the secondary command does not; IOTA_MODE and THETA_MODE are the contact list's two views,
 * named for the folders that their commands open.
 */
public interface ViewMode {
	Object PRIMARY    = FolderIds.INBOX;
	Object SECONDARY  = FolderIds.SPAM;
	Object ALTERNATE  = FolderIds.TRASH;
	Object IOTA_MODE  = FolderIds.DRAFTS;
	Object THETA_MODE = FolderIds.STARRED;
}
