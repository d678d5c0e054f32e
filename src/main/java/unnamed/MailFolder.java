package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;

public final class MailFolder {
	/**
	 * Parallel to FOLDER_IDS: entry i of each array belongs to the same folder, so both must
	 * change together.
	 */
	private static final String[] FOLDER_NAMES = { "all", "chats", "drafts", "inbox", "label", "search", "sent", "spam", "star", "trash" };
	private static final Object[] FOLDER_IDS = { FolderIds.ALL, FolderIds.CHATS, FolderIds.DRAFTS, FolderIds.INBOX, FolderIds.LABEL, FolderIds.SEARCH, FolderIds.SENT, FolderIds.SPAM, FolderIds.STAR, FolderIds.TRASH };
	public final MailClient account;
	public final Object key;
	public Long[] itemIds;
	public final String name;
	public int totalCount, visibleCount;
	public int unreadCount;
	public long newestStamp;
	public long oldestStamp;
	private boolean[] unreadFlags;

	public static String nameForId(Object id) {
		int index= MailController.indexOf(FOLDER_IDS, id);
		return index != -1? FOLDER_NAMES[index]: null;
	}

	public MailFolder(MailClient account, Object key) {
		this(account, key, null);
	}

	public MailFolder(MailFolder source) {
		this(source.account, source.key, source.name);
	}

	public final synchronized void allocateItems(int len) {
		itemIds= new Long[len];
		unreadFlags= new boolean[len];
	}

	public final synchronized boolean isItemUnread(int i) {
		return unreadFlags[i];
	}

	/**
	 * -1 means unknown and stays -1; known counts stop at zero, so 0 stays 0 and 5 becomes 4.
	 */
	private static int decrement(int i) {
		return i != -1 ? Math.max(0, i - 1) : -1;
	}

	/**
	 * An unknown count (-1) is not turned into 0 by an increment.
	 */
	private static int increment(int i) {
		return i != -1 ? i + 1 : -1;
	}

	public final synchronized void incrementUnread() {
		unreadCount = increment(unreadCount);
	}

	public final synchronized void decrementUnread() {
		unreadCount = decrement(unreadCount);
	}

	public final synchronized void removeItem(Long id, boolean read) {
		visibleCount = decrement(visibleCount);
		totalCount = decrement(totalCount);
		markRead(id, read);
	}

	public final synchronized void addItem(Long id, boolean read) {

		visibleCount = increment(visibleCount);
		totalCount = increment(totalCount);

		markUnread(id, read);
	}

	public final synchronized void setVisibleCount(int val) {
		// Never lowers the count: setting 3 when 5 are visible leaves 5.
		visibleCount = Math.max(visibleCount, val);
	}

	public final boolean isInbox() {
		// Compares by identity, so key must be the FolderIds.INBOX instance itself.
		return key == FolderIds.INBOX;
	}

	public final synchronized boolean hasMore() {
		// Needs a known total and at least one visible item; an empty or unknown folder has no
		// more.
		return totalCount != -1 && 0 < visibleCount && visibleCount < totalCount;
	}

	public final synchronized boolean isComplete() {
		// An empty folder is complete even with unknown stamps; otherwise the last item slot must
		// be filled.
		if (totalCount == 0)
			return true;
		return totalCount != -1 && oldestStamp != -1 && newestStamp != -1 && itemIds != null
				&& (itemIds.length == 0 || itemIds[itemIds.length - 1] != null);
	}

	public final boolean containsFolder(MailFolder[] list) {
		for (int i = 0; i < list.length; ++i) {
			MailFolder other = list[i];
			// Account and key are compared by identity, names by value.
			boolean sameMailbox = account == other.account && key == other.key;
			boolean sameLabels = name == null ? other.name == null : name.equals(other.name);
			if (sameMailbox && sameLabels)
				return true;
		}
		return false;
	}

	/**
	 * -1 marks a count or stamp as not yet known.
	 */
	public MailFolder(MailClient account, Object key, String name) {
		this.account = account;
		this.key = key;
		this.name = name;
		this.totalCount = -1;
		this.unreadCount = -1;
		this.oldestStamp = -1;
		this.newestStamp = -1;
	}

	private void updateNewest(long t) {
		if (newestStamp == -1 || t > newestStamp)
			newestStamp = t;
	}

	public final void fillTable(Hashtable dest) {
		// Reads the field once so a concurrent allocateItems cannot swap the array mid-loop.
		Long[] keys= itemIds;
		for (int i= 0; keys != null && i < keys.length; ++i) {
			Long next= keys[i];
			if (next != null)
				dest.put(next, next);
		}
	}

	private synchronized void markUnread(Long id, boolean read) {
		if (!read)
			unreadCount = increment(unreadCount);
		setUnread(id, true);
	}

	public final synchronized void markRead(Long id, boolean read) {
		if (!read)
			unreadCount = decrement(unreadCount);
		setUnread(id, false);
	}

	private synchronized void setUnread(Long id, boolean unread) {
		int index = MailController.indexOf(itemIds, id);
		// Ids not in itemIds leave the flags unchanged.
		if (index != -1)
			unreadFlags[index] = unread;
	}

	public final synchronized void setItemAt(int index, Long id, long timestamp) {
		// Indexes past the array are dropped, but their timestamp still updates newestStamp.
		if (itemIds != null && index < itemIds.length) {
			itemIds[index] = id;
		unreadFlags[index] = true;
		} 
		updateNewest(timestamp);
	}

	public static MailFolder readFolder(MailFolder source, DataInput input) throws IOException {
		// Only record version 1 is read; any other value fails with IOException.
		if (input.readInt() == 1) {
			MailFolder result= new MailFolder(source);
			int total = input.readInt();
			int unread = input.readInt();
			long oldest = input.readLong();
			long newest = input.readLong();
			result.totalCount = total;
			result.unreadCount = unread;
			result.oldestStamp = oldest;
			result.updateNewest(newest);

			int length= input.readInt();
			result.allocateItems(length);
			// The stored items count as visible even if the folder had fewer before.
			result.setVisibleCount(length);
			for (int i = 0; i < length; ++i) {
				Long id= new Long(input.readLong());
				result.itemIds[i]= id;
				result.unreadFlags[i]= input.readBoolean();
			}

			return result;
		} else {
			throw new IOException();
		}
	}

	public final synchronized void writeTo(DataOutput output) throws IOException {
		output.writeInt(1);
		output.writeInt(totalCount);

		output.writeInt(unreadCount);

		output.writeLong(oldestStamp);
		output.writeLong(newestStamp);

		int length= itemIds != null? itemIds.length: 0;
		// only the slots that are set are written
		int set= 0;
		for (int j= 0; j < length; ++j)
			if (itemIds[j] != null)
				++set;
		// Only filled slots are counted, so readFolder allocates exactly that many and gets no
		// null gaps.
		output.writeInt(set);
		for (int j= 0; j < length; ++j) {
			if (itemIds[j] == null)
				continue;
			output.writeLong(itemIds[j]);
			output.writeBoolean(unreadFlags[j]);
		}
	}
}
