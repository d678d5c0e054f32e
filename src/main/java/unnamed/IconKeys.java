package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * The keys of the folder icons, which are the folder ids themselves, and of the alert icons.
 */
public interface IconKeys {
	/**
	 * Each key is the folder id object itself, so a folder id looks up its icon directly.
	 */
	Object INBOX    = FolderIds.INBOX;
	Object STARRED  = FolderIds.STARRED;
	Object CHATS    = FolderIds.CHATS;
	Object SENT     = FolderIds.SENT;
	Object ALL_MAIL = FolderIds.ALL_MAIL;
	Object SPAM     = FolderIds.SPAM;
	Object TRASH    = FolderIds.TRASH;
	Object LABEL    = FolderIds.LABEL;
	/**
	 * Alert keys are AlertType instances, so they never equal a folder id.
	 */
	Object WARNING  = AlertType.WARNING;
	Object ERROR    = AlertType.ERROR;
}
