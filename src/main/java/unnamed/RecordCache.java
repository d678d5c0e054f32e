package unnamed;

import java.util.Hashtable;

// Keeps records in memory by name; unless memoryOnly, each put is also saved to the storage
// and a missing record is read from it.
public final class RecordCache {
    private final RecordStorage storage;
    private final boolean memoryOnly;
    private final Hashtable values = new Hashtable();

    public RecordCache(RecordStorage storage, boolean memoryOnly) {
        this.storage = storage;
        this.memoryOnly = memoryOnly;
    }

    /**
     * Memory is updated before storage, so it keeps the new value even when saving fails; null
     * deletes from both.
     */
    public synchronized boolean put(String name, byte[] value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
        if (memoryOnly) {
            return true;
        }
        return value == null ? storage.deleteStore(name) : storage.store(value, name) >= 0;
    }

    /**
     * A record read from storage is kept in memory for later calls.
     */
    public synchronized byte[] get(String name) {
        byte[] value = (byte[]) values.get(name);
        if (value == null && !memoryOnly) {
            value = storage.readRecord(name);
            if (value != null) {
                values.put(name, value);
            }
        }
        return value;
    }

    /**
     * Only memory is emptied; stored records stay.
     */
    public synchronized void clear() {
        values.clear();
    }
}
