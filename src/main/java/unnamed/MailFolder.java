package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;

public final class MailFolder {
	private static final String[] FOLDER_NAMES = { "all", "chats", "drafts", "inbox", "label", "search", "sent", "spam", "star", "trash" };
	private static final Object[] FOLDER_IDS = { FolderIds.ALL, FolderIds.CHATS, FolderIds.DRAFTS, FolderIds.INBOX, FolderIds.LABEL, FolderIds.SEARCH, FolderIds.SENT, FolderIds.SPAM, FolderIds.STAR, FolderIds.TRASH };
	public final MailClient account;
	public final Object key;
	public Long[] itemIds;
	public final String name;
	public int totalCount, visibleCount;
	public int cursor;
	public long newestStamp;
	public long oldestStamp;
	private boolean[] itemFlags;

	public static String nameForId(Object id) {
		int index= MailController.indexOf3(FOLDER_IDS, id);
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
		itemFlags= new boolean[len];
	}

	public final synchronized boolean isItemSelected(int i) {
		return itemFlags[i];
	}

	private static int decrement(int i) {
		return i != -1 ? Math.max(0, i - 1) : -1;
	}

	private static int increment(int i) {
		return i != -1 ? i + 1 : -1;
	}

	public final synchronized void nextCursor() {
		cursor = increment(cursor);
	}

	public final synchronized void prevCursor() {
		cursor = decrement(cursor);
	}

	public final synchronized void removeItem(Long id, boolean present) {
		visibleCount = decrement(visibleCount);
		totalCount = decrement(totalCount);
		clearItem(id, present);
	}

	public final synchronized void addItem(Long id, boolean present) {

		visibleCount = increment(visibleCount);
		totalCount = increment(totalCount);

		insertItem(id, present);
	}

	public final synchronized void setVisibleCount(int val) {
		visibleCount = Math.max(visibleCount, val);
	}

	public final boolean isInbox() {
		return key == FolderIds.INBOX;
	}

	public final synchronized boolean hasMore() {
		return totalCount != -1 && 0 < visibleCount && visibleCount < totalCount;
	}

	public final synchronized boolean isComplete() {
		if (totalCount == 0)
			return true;
		return totalCount != -1 && oldestStamp != -1 && newestStamp != -1 && itemIds != null
				&& (itemIds.length == 0 || itemIds[itemIds.length - 1] != null);
	}

	public final boolean containsFolder(MailFolder[] list) {
		for (int i = 0; i < list.length; ++i) {
			MailFolder f2 = list[i];
			boolean sameMailbox = account == f2.account && key == f2.key;
			boolean sameLabels = name == null ? f2.name == null : name.equals(f2.name);
			if (sameMailbox && sameLabels)
				return true;
		}
		return false;
	}

	public MailFolder(MailClient account, Object key, String name) {
		this.account = account;
		this.key = key;
		this.name = name;
		this.totalCount = -1;
		this.cursor = -1;
		this.oldestStamp = -1;
		this.newestStamp = -1;
	}

	private void updateNewest(long t) {
		if (newestStamp == -1 || t > newestStamp)
			newestStamp = t;
	}

	public final void fillTable(Hashtable dest) {
		Long[] keys= itemIds;
		for (int i= 0; keys != null && i < keys.length; ++i) {
			Long next= keys[i];
			if (next != null)
				dest.put(next, next);
		}
	}

	private synchronized void insertItem(Long id, boolean removed) {
		if (!removed)
			cursor = increment(cursor);
		setItemFlag(id, true);
	}

	public final synchronized void clearItem(Long id, boolean removed) {
		if (!removed)
			cursor = decrement(cursor);
		setItemFlag(id, false);
	}

	private synchronized void setItemFlag(Long id, boolean b) {
		int index = MailController.indexOf3(itemIds, id);
		if (index != -1)
			itemFlags[index] = b;
	}

	public final synchronized void setItemAt(int index, Long id, long timestamp) {
		if (itemIds != null && index < itemIds.length) {
			itemIds[index] = id;
		itemFlags[index] = true;
		} 
		updateNewest(timestamp);
	}

	public static MailFolder readFolder(MailFolder source, DataInput dis) throws IOException {
		if (dis.readInt() == 1) {
			MailFolder result= new MailFolder(source);
			int a1 = dis.readInt();
			int a2 = dis.readInt();
			long t1 = dis.readLong();
			long t2 = dis.readLong();
			result.totalCount = a1;
			result.cursor = a2;
			result.oldestStamp = t1;
			result.updateNewest(t2);

			int len2= dis.readInt();
			result.allocateItems(len2);
			result.setVisibleCount(len2);
			for (int i = 0; i < len2; ++i) {
				Long id= new Long(dis.readLong());
				result.itemIds[i]= id;
				result.itemFlags[i]= dis.readBoolean();
			}

			return result;
		} else {
			throw new IOException();
		}
	}

	public final synchronized void writeTo(DataOutput dos) throws IOException {
		dos.writeInt(1);
		dos.writeInt(totalCount);

		dos.writeInt(cursor);

		dos.writeLong(oldestStamp);
		dos.writeLong(newestStamp);

		int len2= itemIds != null? itemIds.length: 0;
		// only the slots that are set are written
		int set= 0;
		for (int j= 0; j < len2; ++j)
			if (itemIds[j] != null)
				++set;
		dos.writeInt(set);
		for (int j= 0; j < len2; ++j) {
			if (itemIds[j] == null)
				continue;
			dos.writeLong(itemIds[j]);
			dos.writeBoolean(itemFlags[j]);
		}
	}
}
