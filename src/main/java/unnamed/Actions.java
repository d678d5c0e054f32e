package unnamed;

/**
 * The operations that the conversation actions apply.
 */
public interface Actions {
	/**
	 * Each is the same object as its FolderIds operation.
	 */
	Object STAR                   = FolderIds.STAR_OP;
	Object UNSTAR                 = FolderIds.UNSTAR_OP;
	Object MARK_READ              = FolderIds.MARK_READ_OP;
	Object MARK_UNREAD            = FolderIds.MARK_UNREAD_OP;
}
