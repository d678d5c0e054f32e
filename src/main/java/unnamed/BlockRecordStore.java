/*
 * Stores named byte records by packing them into fixed-capacity blocks, each saved in the backend
 * as one record named from the prefix and a base-36 id. A separate index record maps each group
 * name to its block ids and each record name to the block holding it. loadIndex reads that index
 * once and most entry points call it first; loadBlock then reads blocks on demand into the
 * in-memory blocks cache. Edits mark blocks and the index dirty, and nothing reaches the backend
 * until writeChanges runs through commit, writeRecord or store. When the cached blocks grow past
 * maxSize, pressure listeners are asked to shrink them, and when writes fail with code -2, commit
 * listeners are asked to free space.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class BlockRecordStore
extends RecordStoreManager
implements RecordStorage,
Refreshable {
    /**
     * Persistent store that receives each block under blockName(id) and the index under
     * indexKey().
     */
    private final RecordStorage backend;
    /**
     * Group name to a Vector of Integer block ids; null until loadIndex runs.
     */
    private Hashtable groups;
    /**
     * Record name to the Integer id of its block; loadIndex treats null here as "not loaded yet".
     */
    private Hashtable index;
    /**
     * Cache of id to StoreBlock, holding blocks read from the backend plus new ones not yet
     * written; refresh and evictBlock drop entries.
     */
    private Hashtable blocks = new Hashtable();
    /**
     * 0x7D000 = 512000 bytes; enforceMemoryLimit compares the summed size of the cached blocks
     * against this.
     */
    public int maxSize = 0x7D000;
    /**
     * 0xC000 = 49152 bytes; putRecord rejects records with recordSize + 8 above this and only
     * places a record where block size + recordSize stays below it.
     */
    public int blockSize = 0xC000;
    /**
     * -1 means the cached total must be recomputed by computeSize.
     */
    private int cachedSize = -1;
    /**
     * Set when groups or index changed and the index record must be rewritten; per-block changes
     * use each StoreBlock's own dirty flag.
     */
    private boolean dirty = false;
    /**
     * Highest block id seen; newBlock pre-increments it, so on an empty store the first block is
     * 0.
     */
    private int maxId = -1;
    private final String prefix;
    public ErrorCallback logger;
    /**
     * Both listener vectors are locked on themselves and copied before callbacks run, so a
     * listener can register another without disturbing the loop.
     */
    private final Vector pressureListeners = new Vector();
    private final Vector commitListeners = new Vector();

    /**
     * With the "pps" prefix the index lives at "pps::index" and block 10 at "pps:a".
     */
    public BlockRecordStore(RecordStorage backend) {
        this("pps", backend);
    }

    /**
     * The non-short-circuit & always runs commit; since deleteRecord always returns true, the
     * result is commit's result.
     */
    public final synchronized boolean deleteStore(String name) {
        return this.deleteRecord(name) & this.commit();
    }

    /**
     * Returns true even when no record has this name.
     */
    public final synchronized boolean deleteRecord(String name) {
        this.removeRecord(name);
        return true;
    }

    /**
     * The new block is in neither the index nor any group yet; the caller must add it, and it
     * reaches the backend only through writeChanges.
     */
    private Integer newBlock() {
        Integer id = new Integer(++this.maxId);
        StoreBlock block = new StoreBlock(id, this.blockSize);
        this.blocks.put(id, block);
        this.invalidateSize();
        this.dirty = true;
        return id;
    }

    private void logDebug(String message, Object arg) {
        if (this.logger != null) {
        }
    }

    private void logWarn(String message, Object arg) {
        if (this.logger != null) {
        }
    }

    /**
     * Called after every change to which blocks are cached or what they hold.
     */
    private synchronized void invalidateSize() {
        this.cachedSize = -1;
    }

    /**
     * For example "pps::index"; loadIndex skips this name by exact match when it cleans up block
     * stores.
     */
    private String indexKey() {
        return new StringBuffer().append(this.prefix).append(':').append(':').append("index").toString();
    }

    /**
     * Block id 100 becomes "pps:2s", because 100 = 2*36 + 28 and 28 is the digit 's'.
     */
    private String blockName(Integer id) {
        return new StringBuffer().append(this.prefix).append(':').append(Integer.toString(id, 36)).toString();
    }

    /**
     * Unloads rather than deletes: blocks of the matching groups leave the cache, and dirty ones
     * are written first by evictBlock.
     */
    public final synchronized void deleteRecordsByPrefix(String prefix) {
        this.loadIndex();
        Hashtable groupNames = BlockRecordStore.filterByPrefix(this.groups, prefix);
        this.evictRecordGroups(groupNames);
    }

    /**
     * Removes the matching groups' blocks from the backend and their index entries; the index
     * itself is rewritten on the next commit.
     */
    public final synchronized void deleteGroupsByPrefix(String prefix) {
        this.loadIndex();
        Hashtable groupNames = BlockRecordStore.filterByPrefix(this.groups, prefix);
        this.deleteGroups(groupNames);
    }

    /**
     * An empty prefix matches every key; the order follows Hashtable enumeration.
     */
    public final synchronized String[] listGroups(String prefix) {
        this.loadIndex();
        return BlockRecordStore.keysWithPrefix(this.groups, prefix);
    }

    public final synchronized String[] listRecords(String prefix) {
        this.loadIndex();
        return BlockRecordStore.keysWithPrefix(this.index, prefix);
    }

    /**
     * Lists record names from the index, not backend store names.
     */
    public final synchronized String[] listStoresWithPrefix(String prefix) {
        return this.listRecords(prefix);
    }

    public final synchronized byte[] readRecord(String name) {
        return this.readRecordBytes(name);
    }

    /**
     * Deletes the block from the backend and the cache, and strips it from every group and every
     * index entry; used when a block is unreadable or empty.
     */
    private void discardBlock(Integer id) {
        Hashtable ids = new Hashtable();
        ids.put(id, id);
        this.removeBlocks(ids, true);
    }

    /**
     * fromGroups is false because the whole group entry is removed right after; the index entries
     * of its blocks are still dropped by removeBlocks.
     */
    public final synchronized void deleteGroup(String group) {
        this.loadIndex();
        this.logWarn("Deleting group: {0}", group);
        Hashtable blockIds = new Hashtable();
        this.collectGroupBlocks(group, blockIds);
        this.removeBlocks(blockIds, false);
        this.groups.remove(group);
        this.dirty = true;
    }

    /**
     * RequestManager is registered here, so it is the first pressure listener called.
     */
    private BlockRecordStore(String prefix, RecordStorage backend) {
        this.prefix = prefix;
        this.backend = backend;
        StoreRegistry.setInstance(this);
        this.addPressureListener(new RequestManager(this));
    }

    private static DataInput wrapInput(byte[] data) {
        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        return new DataInputStream(bytes);
    }

    /**
     * Any IOException, including CodedIOException, turns into false; runtime exceptions still
     * propagate.
     */
    public final synchronized boolean commit() {
        try {
            this.writeChanges();
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    public final void flush() {
        this.commit();
    }

    /**
     * Deletes a whole group, not a single record, and does not commit.
     */
    public final void removeStore(String group) {
        this.deleteGroup(group);
    }

    /**
     * Returns data.length on success, or the exception's code on failure, such as -2 for a record
     * that cannot fit a block; nothing is committed.
     */
    public final synchronized int putRecordStatus(byte[] data, String name, String group) {
        try {
            return this.putRecord(data, name, group);
        }
        catch (CodedIOException exception) {
            return exception.code;
        }
    }

    /**
     * Places and commits in one step. Failures leave as CodedIOException, thrown unchecked through
     * sneakyThrow because the method declares none; plain IOExceptions get code -1.
     */
    public final synchronized int writeRecord(byte[] data, String name) {
        try {
            int length = this.putRecord(data, name, null);
            try {
                this.writeChanges();
            }
            catch (CodedIOException exception) {
                throw exception;
            }
            catch (IOException e) {
                throw new CodedIOException(e.getMessage(), -1);
            }
            return length;
        }
        catch (Throwable throwable) {
            throw BlockRecordStore.sneakyThrow(throwable);
        }
    }

    /**
     * If placement worked but commit failed, returns -1; if placement failed, its negative code is
     * returned whatever commit did.
     */
    public final synchronized int store(byte[] data, String name) {
        int result = this.putRecordStatus(data, name, null);
        boolean stored = result >= 0;
        if (!this.commit() && stored) {
            return -1;
        }
        return result;
    }

    public final void addPressureListener(MemoryPressureListener listener) {
        Vector registered = this.pressureListeners;
        synchronized (registered) {
            this.pressureListeners.addElement(listener);
        }
    }

    public final void addCommitListener(CommitListener listener) {
        Vector registered = this.commitListeners;
        synchronized (registered) {
            this.commitListeners.addElement(listener);
        }
    }

    /**
     * Ids are put as both key and value, so collecting several groups into one table drops
     * duplicates; an unknown group adds nothing.
     */
    private void collectGroupBlocks(String group, Hashtable blockIds) {
        Vector groupBlocks = (Vector)this.groups.get(group);
        if (groupBlocks != null) {
            Enumeration enumeration = groupBlocks.elements();
            while (enumeration.hasMoreElements()) {
                Integer id = (Integer)enumeration.nextElement();
                blockIds.put(id, id);
            }
        }
    }

    /**
     * Sums only the blocks held in the cache, not those left in the backend.
     */
    private synchronized int computeSize() {
        if (this.cachedSize == -1) {
            int total = 0;
            Enumeration enumeration = this.blocks.elements();
            while (enumeration.hasMoreElements()) {
                StoreBlock block = (StoreBlock)enumeration.nextElement();
                total += block.size;
            }
            this.cachedSize = total;
            return this.cachedSize;
        }
        return this.cachedSize;
    }

    /**
     * The emptied block stays cached; writeBlock deletes empty blocks at the next commit.
     */
    private synchronized void removeRecord(String name) {
        HttpResource record = this.findRecord(name);
        if (record != null) {
            this.detachRecord(record, true);
        }
        this.enforceMemoryLimit();
    }

    /**
     * enforceMemoryLimit runs after the lookup, so pressure listeners may unload blocks before the
     * record is returned; null when the name is not indexed.
     */
    public final synchronized DataInput openRecord(String name) {
        HttpResource record = this.findRecord(name);
        this.enforceMemoryLimit();
        if (record != null) {
            return record.asDataInput();
        }
        return null;
    }

    public final synchronized byte[] readRecordBytes(String name) {
        HttpResource record = this.findRecord(name);
        this.enforceMemoryLimit();
        if (record != null) {
            return record.getBytes();
        }
        return null;
    }

    /**
     * Asks the backend about the store of the block holding this record; -1 when the name is not
     * indexed.
     */
    public final synchronized long getAvailableSize(String name) {
        this.loadIndex();
        Integer blockId = (Integer)this.index.get(name);
        if (blockId != null) {
            String storeName = this.blockName(blockId);
            return this.backend.getAvailableSize(storeName);
        }
        return -1L;
    }

    /**
     * If the indexed block lacks the record, the stale entry is dropped and the index marked
     * dirty. If the block cannot be read, loadBlock discards it, which also removes its index
     * entries.
     */
    private synchronized HttpResource findRecord(String name) {
        this.loadIndex();
        Integer blockId = (Integer)this.index.get(name);
        if (blockId != null) {
            StoreBlock block = this.loadBlock(blockId);
            if (block != null) {
                HttpResource record = block.getRecord(name);
                if (record == null) {
                    this.logDebug("Record {0} present in index but missing in store", name);
                    this.index.remove(name);
                    this.dirty = true;
                }
                return record;
            }
        }
        return null;
    }

    /**
     * putRecord passes removeFromIndex=false so the old block id stays indexed while it chooses
     * where to put the new copy.
     */
    private void detachRecord(HttpResource record, boolean removeFromIndex) {
        this.loadIndex();
        Integer blockId = (Integer)this.index.get(record.name);
        if (blockId != null) {
            if (removeFromIndex) {
                this.index.remove(record.name);
                this.dirty = true;
            }
            StoreBlock block = this.loadBlock(blockId);
            if (block != null) {
                block.removeRecord(record);
                this.invalidateSize();
            }
        }
    }

    /**
     * An empty block is deleted everywhere rather than written. markClean runs only after the
     * backend write returns, so a failed write leaves the block dirty for the next attempt.
     */
    private void writeBlock(Integer id) throws IOException {
        StoreBlock block = (StoreBlock)this.blocks.get(id);
        if (block != null) {
            if (block.isEmpty()) {
                this.logWarn("Deleting empty block: {0}", id);
                this.discardBlock(id);
                return;
            }
            byte[] data = block.toBytes();
            String storeName = this.blockName(id);
            this.backend.writeRecord(data, storeName);
            block.markClean();
        }
    }

    /**
     * If writing a dirty block fails, it stays cached so its unsaved changes are not lost.
     */
    private void evictBlock(Integer id) {
        StoreBlock block = (StoreBlock)this.blocks.get(id);
        if (block != null) {
            if (block.dirty) {
                try {
                    this.writeBlock(id);
                }
                catch (IOException e) {
                    return;
                }
            }
            this.blocks.remove(id);
            this.invalidateSize();
        }
    }

    /**
     * On a cache miss the block is read from the backend; missing or unparsable data discards the
     * id everywhere and yields null.
     */
    private StoreBlock loadBlock(Integer id) {
        this.loadIndex();
        StoreBlock block = (StoreBlock)this.blocks.get(id);
        if (block == null) {
            String storeName = this.blockName(id);
            byte[] data = this.backend.readRecord(storeName);
            if (data == null) {
                this.logDebug("Could not read block {0} from RMS", id);
                this.discardBlock(id);
                return null;
            }
            DataInput dataInput = BlockRecordStore.wrapInput(data);
            block = new StoreBlock(id, this.blockSize);
            try {
                block.readFrom(dataInput);
            }
            catch (IOException e) {
                this.discardBlock(id);
                return null;
            }
            this.blocks.put(id, block);
            this.invalidateSize();
        }
        return block;
    }

    /**
     * Index layout: int group count, then per group a UTF name, an int block count and that many
     * int ids; then an int record count, then per record a UTF name and an int block id. maxId is
     * raised past every id read.
     */
    private synchronized void loadIndex() {
        if (this.index != null) {
            return;
        }
        try {
            // Both tables are set before reading, so a failure partway leaves them non-null and
            // the catch resets them to empty.
            this.index = new Hashtable();
            this.groups = new Hashtable();
            byte[] data = this.backend.readRecord(this.indexKey());
            // With no index record the store starts empty and the stale-block cleanup below is
            // skipped.
            if (data != null) {
                DataInput dataInput = BlockRecordStore.wrapInput(data);
                Hashtable blockIds = new Hashtable();
                int count = dataInput.readInt();
                for (int i = 0; i < count; ++i) {
                    String group = dataInput.readUTF();
                    Vector groupBlocks = new Vector();
                    int blockCount = dataInput.readInt();
                    for (int j = 0; j < blockCount; ++j) {
                        Integer id = new Integer(dataInput.readInt());
                        if (id > this.maxId) {
                            this.maxId = id;
                        }
                        groupBlocks.addElement(id);
                    }
                    this.groups.put(group, groupBlocks);
                }
                count = dataInput.readInt();
                for (int i = 0; i < count; ++i) {
                    String name = dataInput.readUTF();
                    Integer id = new Integer(dataInput.readInt());
                    // Only ids referenced by record entries are collected, so a block listed in a
                    // group but holding no indexed record is deleted below.
                    blockIds.put(id, id);
                    this.index.put(name, id);
                    if (id > this.maxId) {
                        this.maxId = id;
                    }
                }
                // Remove stored blocks that the index does not reference.
                String indexName = this.indexKey();
                // Every backend store is listed. For example "pps:zz" parses to 1295 and is
                // deleted unless a record uses block 1295, and a name such as "other:1" without
                // the prefix is deleted too.
                String[] storeNames = this.backend.listStoresWithPrefix("");
                for (int i = 0; i < storeNames.length; ++i) {
                    String storeName = storeNames[i];
                    if (storeName.equals(indexName)) continue;
                    if (storeName.startsWith(this.prefix)) {
                        Integer id;
                        // 58 is the ':' that blockName puts before the base-36 id.
                        int colon = storeName.lastIndexOf(58);
                        if (colon != -1) {
                            String idText = storeName.substring(colon + 1);
                            try {
                                id = Integer.valueOf(idText, 36);
                            }
                            catch (NumberFormatException e) {
                                id = null;
                            }
                        } else {
                            id = null;
                        }
                        if (id != null) {
                            if (blockIds.containsKey(id)) continue;
                            this.logDebug("Deleting block '{0}': present in store but not in index.", storeName);
                            this.backend.deleteStore(storeName);
                            continue;
                        }
                        this.logDebug("Deleting block '{0}': malformed name.", storeName);
                        this.backend.deleteStore(storeName);
                        continue;
                    }
                    this.logDebug("Deleting block '{0}': unknown block.", storeName);
                    this.backend.deleteStore(storeName);
                }
            }
        }
        catch (IOException e) {
            // An unreadable index wipes the index record and every store under the prefix, leaving
            // an empty store.
            this.groups = new Hashtable();
            this.index = new Hashtable();
            this.backend.deleteStore(this.indexKey());
            this.backend.deleteStoresWithPrefix(this.prefix);
        }
    }

    /**
     * Runs up to five rounds, attempt 0 to 4, each calling every pressure listener and then
     * re-summing. For example 600000 bytes triggers round 0, and if that brings the total down to
     * 400000 the loop stops.
     */
    private void enforceMemoryLimit() {
        MemoryPressureListener[] listeners;
        int i;
        int size = this.computeSize();
        if (size > this.maxSize) {
            int attempt = 0;
            Vector registered = this.pressureListeners;
            synchronized (registered) {
                listeners = new MemoryPressureListener[this.pressureListeners.size()];
                this.pressureListeners.copyInto(listeners);
            }
            while (size > this.maxSize && attempt <= 4) {
                for (i = 0; i < listeners.length; ++i) {
                    listeners[i].onMemoryPressure(this, attempt);
                }
                ++attempt;
                size = this.computeSize();
            }
            if (size > this.maxSize) {
                this.logDebug("Cache too large: {0} bytes. Calling handleOutOfMemory()...", String.valueOf(size));
            }
        }
    }

    /**
     * Fills an array sized to the whole table and trims it to the match count; the untrimmed array
     * is returned only when every key matched.
     */
    private static String[] keysWithPrefix(Hashtable table, String prefix) {
        String[] trimmed;
        int count = 0;
        String[] keys = new String[table.size()];
        Enumeration enumeration = table.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String)enumeration.nextElement();
            if (!key.startsWith(prefix)) continue;
            keys[count] = key;
            ++count;
        }
        if (count != keys.length) {
            trimmed = new String[count];
            System.arraycopy(keys, 0, trimmed, 0, count);
            return trimmed;
        }
        return keys;
    }

    /**
     * Keys map to themselves so callers can test membership with containsKey.
     */
    private static Hashtable filterByPrefix(Hashtable table, String prefix) {
        Hashtable matches = new Hashtable();
        Enumeration enumeration = table.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String)enumeration.nextElement();
            if (!key.startsWith(prefix)) continue;
            matches.put(key, key);
        }
        return matches;
    }

    /**
     * Keeps only dirty blocks in the cache so unsaved changes survive; clean blocks are read back
     * from the backend on next access.
     */
    public final synchronized void refresh() {
        Hashtable dirtyBlocks = new Hashtable();
        Enumeration enumeration = this.blocks.elements();
        while (enumeration.hasMoreElements()) {
            StoreBlock block = (StoreBlock)enumeration.nextElement();
            if (!block.dirty) continue;
            dirtyBlocks.put(block.id, block);
        }
        this.blocks = dirtyBlocks;
        this.invalidateSize();
    }

    /**
     * Unloads cached blocks that appear in no group, such as those putRecord creates for a null
     * group; dirty ones are written first.
     */
    public final synchronized void evictUnreferencedBlocks() {
        Hashtable referenced = new Hashtable();
        Enumeration enumeration = this.groups.keys();
        while (enumeration.hasMoreElements()) {
            String group = (String)enumeration.nextElement();
            this.collectGroupBlocks(group, referenced);
        }
        enumeration = this.blocks.keys();
        while (enumeration.hasMoreElements()) {
            Integer id = (Integer)enumeration.nextElement();
            if (referenced.containsKey(id)) continue;
            this.evictBlock(id);
        }
    }

    /**
     * Unloads the named groups' blocks from memory; the backend and the index stay unchanged.
     */
    public final synchronized void evictRecordGroups(Hashtable groupNames) {
        Enumeration enumeration = this.groups.keys();
        while (enumeration.hasMoreElements()) {
            String group = (String)enumeration.nextElement();
            if (!groupNames.containsKey(group)) continue;
            Enumeration groupBlocks = ((Vector)this.groups.get(group)).elements();
            while (groupBlocks.hasMoreElements()) {
                this.evictBlock((Integer)groupBlocks.nextElement());
            }
        }
    }

    /**
     * Builds a new groups table from the survivors; blocks of the removed groups are deleted from
     * the backend and lose their index entries.
     */
    private synchronized void deleteGroups(Hashtable groupNames) {
        this.loadIndex();
        Hashtable keptGroups = new Hashtable();
        Hashtable blockIds = new Hashtable();
        Enumeration enumeration = this.groups.keys();
        while (enumeration.hasMoreElements()) {
            String group = (String)enumeration.nextElement();
            if (!groupNames.containsKey(group)) {
                keptGroups.put(group, this.groups.get(group));
                continue;
            }
            this.logWarn("Deleting group: {0}", group);
            this.collectGroupBlocks(group, blockIds);
        }
        this.removeBlocks(blockIds, false);
        this.groups = keptGroups;
        this.dirty = true;
    }

    /**
     * Each id's backend store and cache entry are removed. With fromGroups, ids are stripped from
     * every group and groups left empty are dropped: for group g = [3,5], removing {3} leaves [5],
     * while removing {3,5} drops g. Index entries pointing at removed ids always go.
     */
    private void removeBlocks(Hashtable ids, boolean fromGroups) {
        this.loadIndex();
        Enumeration enumeration = ids.elements();
        while (enumeration.hasMoreElements()) {
            Integer id = (Integer)enumeration.nextElement();
            String storeName = this.blockName(id);
            this.backend.deleteStore(storeName);
            this.blocks.remove(id);
            this.invalidateSize();
        }
        if (fromGroups) {
            Hashtable keptGroups = new Hashtable();
            enumeration = this.groups.keys();
            while (enumeration.hasMoreElements()) {
                String group = (String)enumeration.nextElement();
                Vector groupBlocks = (Vector)this.groups.get(group);
                Vector keptBlocks = new Vector();
                Enumeration members = groupBlocks.elements();
                while (members.hasMoreElements()) {
                    Integer id = (Integer)members.nextElement();
                    if (ids.containsKey(id)) continue;
                    keptBlocks.addElement(id);
                }
                if (!keptBlocks.isEmpty()) {
                    keptGroups.put(group, keptBlocks);
                    continue;
                }
                this.logWarn("Deleting empty group: {0}", group);
            }
            this.groups = keptGroups;
        }
        Hashtable keptIndex = new Hashtable();
        enumeration = this.index.keys();
        while (enumeration.hasMoreElements()) {
            String name = (String)enumeration.nextElement();
            Integer blockId = (Integer)this.index.get(name);
            if (ids.containsKey(blockId)) continue;
            keptIndex.put(name, blockId);
        }
        this.index = keptIndex;
        this.dirty = true;
    }

    /**
     * Phase one writes dirty blocks in rounds. A CodedIOException with a code other than -2
     * aborts, while -2 marks the round incomplete. A round that wrote some blocks retries at once;
     * a round that wrote none bumps attempt and calls the commit listeners with attempt 0 to 4.
     */
    private synchronized void writeChanges() throws IOException {
        int written;
        boolean allWritten = false;
        int attempt = -1;
        while (!allWritten && attempt <= 4) {
            written = 0;
            allWritten = true;
            Enumeration enumeration = this.blocks.elements();
            while (enumeration.hasMoreElements()) {
                StoreBlock block = (StoreBlock)enumeration.nextElement();
                if (!block.dirty) continue;
                try {
                    this.writeBlock(block.id);
                    ++written;
                }
                catch (CodedIOException exception) {
                    if (exception.code != -2) throw exception;
                    allWritten = false;
                }
            }
            // Nothing could be written because of code -2: let the listeners free space, then retry.
            if (allWritten || written != 0 || ++attempt > 4) continue;
            CommitListener[] listeners;
            Vector registered = this.commitListeners;
            synchronized (registered) {
                listeners = new CommitListener[this.commitListeners.size()];
                this.commitListeners.copyInto(listeners);
            }
            for (int i = 0; i < listeners.length; ++i) {
                listeners[i].onStoreFull(this, attempt);
            }
        }
        // The attempt count carries over from phase one: if it reached 5 there, the index is never
        // written and the method throws. If every block was written first time, attempt is still
        // -1 and the index write gets six tries.
        boolean saved = false;
        while (!saved && attempt <= 4) {
            try {
                this.loadIndex();
                // The index record is rewritten only when groups or index changed.
                if (this.dirty) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream output = new DataOutputStream(bytes);
                    output.writeInt(this.groups.size());
                    Enumeration enumeration = this.groups.keys();
                    while (enumeration.hasMoreElements()) {
                        String group = (String)enumeration.nextElement();
                        Vector groupBlocks = (Vector)this.groups.get(group);
                        output.writeUTF(group);
                        output.writeInt(groupBlocks.size());
                        Enumeration members = groupBlocks.elements();
                        while (members.hasMoreElements()) {
                            Integer id = (Integer)members.nextElement();
                            output.writeInt(id);
                        }
                    }
                    output.writeInt(this.index.size());
                    enumeration = this.index.keys();
                    while (enumeration.hasMoreElements()) {
                        String name = (String)enumeration.nextElement();
                        Integer blockId = (Integer)this.index.get(name);
                        output.writeUTF(name);
                        output.writeInt(blockId);
                    }
                    byte[] data = bytes.toByteArray();
                    this.backend.writeRecord(data, this.indexKey());
                    this.dirty = false;
                }
                saved = true;
                continue;
            }
            catch (CodedIOException exception) {
                if (exception.code != -2) throw exception;
            }
            ++attempt;
        }
        if (saved) return;
        // Either phase ran out of attempts on code -2.
        throw new CodedIOException("commit() failed.", -2);
    }

    /**
     * Returns data.length; null data is stored as empty. The record stays in its old block if that
     * block still has room, else goes to the first group block with room, else to a new block
     * added to the group; with no group a new ungrouped block is used.
     */
    public final synchronized int putRecord(byte[] data, String name, String group) throws CodedIOException {
        this.loadIndex();
        if (data == null) {
            data = new byte[]{};
        }
        HttpResource record = this.findRecord(name);
        // Identical content returns at once without marking anything dirty.
        if (record != null && record.matchesBody(data)) {
            return data.length;
        }
        Integer oldBlockId = (Integer)this.index.get(name);
        if (oldBlockId == null) {
            oldBlockId = new Integer(-1);
        }
        int recordSize = HttpResource.recordSize(name, data.length);
        this.loadIndex();
        // With blockSize 49152, a recordSize of 49150 gives 49158 and is rejected with code -2.
        if (recordSize + 8 > this.blockSize) {
            throw new CodedIOException("Data too large", -2);
        }
        // Removing the old copy first makes the old block's size check below count the freed
        // space; its index entry is kept.
        if (record != null) {
            this.detachRecord(record, false);
        }
        Integer blockId;
        // For example an old block at 40000 bytes with a 9000-byte record gives 49000 < 49152, so
        // the record stays put.
        if (oldBlockId.intValue() != -1 && this.loadBlock(oldBlockId).size + recordSize < this.blockSize) {
            blockId = oldBlockId;
        } else if (group != null) {
            Vector groupBlocks = (Vector)this.groups.get(group);
            if (groupBlocks != null) {
                Enumeration enumeration = groupBlocks.elements();
                while (true) {
                    if (enumeration.hasMoreElements()) {
                        Integer id = (Integer)enumeration.nextElement();
                        StoreBlock block = this.loadBlock(id);
                        if (block == null) {
                            // the block was lost and has left the group's blocks: place the record again
                            return this.putRecord(data, name, group);
                        }
                        // >= means a block is never filled to exactly blockSize.
                        if (block.size + recordSize >= this.blockSize) continue;
                        blockId = id;
                        break;
                    }
                    // No group block had room, so a new block joins the group.
                    blockId = this.newBlock();
                    groupBlocks.addElement(blockId);
                    break;
                }
            } else {
                groupBlocks = new Vector();
                this.groups.put(group, groupBlocks);
                this.dirty = true;
                blockId = this.newBlock();
                groupBlocks.addElement(blockId);
            }
        } else {
            // This block belongs to no group, so evictUnreferencedBlocks treats it as
            // unreferenced.
            blockId = this.newBlock();
        }
        this.loadIndex();
        StoreBlock block = this.loadBlock(blockId);
        if (block != null) {
            this.index.put(name, blockId);
            // The index is marked dirty only if the record moved to another block, or if it
            // already was.
            boolean wasDirty = this.dirty;
            boolean moved = blockId.equals(oldBlockId) ? false : true;
            this.dirty = wasDirty | moved;
            block.putRecord(name, data);
            this.invalidateSize();
        }
        // The block just written is dirty, so if a listener evicts it here, evictBlock saves it
        // first.
        this.enforceMemoryLimit();
        return data.length;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable leaves unchanged; the
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
