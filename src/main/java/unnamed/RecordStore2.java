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

public final class RecordStore2
extends RecordStoreManager
implements CookieStorage,
Refreshable {
    private final CookieStorage backend;
    private Hashtable groups;
    private Hashtable index;
    private Hashtable blocks = new Hashtable();
    public int maxSize = 0x7D000;
    public int blockSize = 0xC000;
    private int cachedSize = -1;
    private boolean dirty = false;
    private int maxId = -1;
    private final String prefix;
    public ErrorCallback logger;
    private final Vector pressureListeners = new Vector();
    private final Vector commitListeners = new Vector();

    public RecordStore2(CookieStorage cookieStorage) {
        this("pps", cookieStorage);
    }

    public final synchronized boolean deleteStore(String string) {
        return this.deleteRecord(string) & this.commit();
    }

    public final synchronized boolean deleteRecord(String string) {
        this.removeRecord(string);
        return true;
    }

    private Integer newBlock() {
        Integer n = new Integer(++this.maxId);
        StoreBlock conversation = new StoreBlock(n, this.blockSize);
        this.blocks.put(n, conversation);
        this.invalidateSize();
        this.dirty = true;
        return n;
    }

    private void logDebug(String string, Object object) {
        if (this.logger != null) {
        }
    }

    private void logWarn(String string, Object object) {
        if (this.logger != null) {
        }
    }

    private synchronized void invalidateSize() {
        this.cachedSize = -1;
    }

    private String indexKey() {
        return new StringBuffer().append(this.prefix).append(':').append(':').append("index").toString();
    }

    private String blockName(Integer n) {
        return new StringBuffer().append(this.prefix).append(':').append(Integer.toString(n, 36)).toString();
    }

    public final synchronized void deleteRecordsByPrefix(String string) {
        this.loadIndex();
        Hashtable hashtable = RecordStore2.filterByPrefix(this.groups, string);
        this.evictRecordGroups(hashtable);
    }

    public final synchronized void deleteGroupsByPrefix(String string) {
        this.loadIndex();
        Hashtable hashtable = RecordStore2.filterByPrefix(this.groups, string);
        this.deleteGroups(hashtable);
    }

    public final synchronized String[] listGroups(String string) {
        this.loadIndex();
        return RecordStore2.keysWithPrefix(this.groups, string);
    }

    public final synchronized String[] listRecords(String string) {
        this.loadIndex();
        return RecordStore2.keysWithPrefix(this.index, string);
    }

    public final synchronized String[] listStoresWithPrefix(String string) {
        return this.listRecords(string);
    }

    public final synchronized byte[] readRecord(String string) {
        return this.readRecordBytes(string);
    }

    private void discardBlock(Integer n) {
        Hashtable hashtable = new Hashtable();
        hashtable.put(n, n);
        this.removeBlocks(hashtable, true);
    }

    public final synchronized void deleteGroup(String string) {
        this.loadIndex();
        this.logWarn("Deleting group: {0}", string);
        Hashtable hashtable = new Hashtable();
        this.collectGroupBlocks(string, hashtable);
        this.removeBlocks(hashtable, false);
        this.groups.remove(string);
        this.dirty = true;
    }

    private RecordStore2(String string, CookieStorage cookieStorage) {
        this.prefix = string;
        this.backend = cookieStorage;
        StoreRegistry.setInstance(this);
        this.addPressureListener(new RequestManager(this));
    }

    private static DataInput wrapInput(byte[] byArray) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
        return new DataInputStream(byteArrayInputStream);
    }

    public final synchronized boolean commit() {
        try {
            this.writeChanges();
            return true;
        }
        catch (IOException iOException) {
            return false;
        }
    }

    public final void flush() {
        this.commit();
    }

    public final void removeStore(String group) {
        this.deleteGroup(group);
    }

    public final synchronized int putRecordStatus(byte[] byArray, String string, String string2) {
        try {
            int n = this.putRecord(byArray, string, string2);
            return n;
        }
        catch (CodedIOException exception) {
            return exception.code;
        }
    }

    public final synchronized int writeRecord(byte[] byArray, String string) {
        try {
            int n = this.putRecord(byArray, string, null);
            try {
                this.writeChanges();
            }
            catch (CodedIOException exception) {
                throw exception;
            }
            catch (IOException iOException) {
                throw new CodedIOException(iOException.getMessage(), -1);
            }
            return n;
        }
        catch (Throwable throwable) {
            throw RecordStore2.sneakyThrow(throwable);
        }
    }

    public final synchronized int store(byte[] byArray, String string) {
        int n = this.putRecordStatus(byArray, string, null);
        boolean bl = n >= 0;
        if (!this.commit() && bl) {
            return -1;
        }
        return n;
    }

    public final void addPressureListener(ClickHandler clickHandler) {
        Vector vector = this.pressureListeners;
        synchronized (vector) {
            this.pressureListeners.addElement(clickHandler);
        }
    }

    public final void addCommitListener(SelectionListener selectionListener) {
        Vector vector = this.commitListeners;
        synchronized (vector) {
            this.commitListeners.addElement(selectionListener);
        }
    }

    private void collectGroupBlocks(String string, Hashtable hashtable) {
        Vector vector = (Vector)this.groups.get(string);
        if (vector != null) {
            Enumeration enumeration = vector.elements();
            while (enumeration.hasMoreElements()) {
                Integer n = (Integer)enumeration.nextElement();
                hashtable.put(n, n);
            }
        }
    }

    private synchronized int computeSize() {
        if (this.cachedSize == -1) {
            int n = 0;
            Enumeration enumeration = this.blocks.elements();
            while (enumeration.hasMoreElements()) {
                StoreBlock conversation = (StoreBlock)enumeration.nextElement();
                n += conversation.size;
            }
            this.cachedSize = n;
            return this.cachedSize;
        }
        return this.cachedSize;
    }

    private synchronized void removeRecord(String string) {
        HttpResource httpResource = this.findRecord(string);
        if (httpResource != null) {
            this.detachRecord(httpResource, true);
        }
        this.enforceMemoryLimit();
    }

    public final synchronized DataInput openRecord(String string) {
        HttpResource httpResource = this.findRecord(string);
        this.enforceMemoryLimit();
        if (httpResource != null) {
            return httpResource.asDataInput();
        }
        return null;
    }

    public final synchronized byte[] readRecordBytes(String object) {
        HttpResource httpResource = this.findRecord(object);
        this.enforceMemoryLimit();
        if (httpResource != null) {
            return httpResource.getBytes();
        }
        return null;
    }

    public final synchronized long getAvailableSize(String string) {
        this.loadIndex();
        Integer n = (Integer)this.index.get(string);
        if (n != null) {
            String string2 = this.blockName(n);
            return this.backend.getAvailableSize(string2);
        }
        return -1L;
    }

    private synchronized HttpResource findRecord(String string) {
        this.loadIndex();
        Integer n = (Integer)this.index.get(string);
        if (n != null) {
            StoreBlock conversation = this.loadBlock(n);
            if (conversation != null) {
                HttpResource httpResource = conversation.getRecord(string);
                if (httpResource == null) {
                    this.logDebug("Record {0} present in index but missing in store", string);
                    this.index.remove(string);
                    this.dirty = true;
                }
                return httpResource;
            }
        }
        return null;
    }

    private void detachRecord(HttpResource httpResource, boolean bl) {
        this.loadIndex();
        Integer n = (Integer)this.index.get(httpResource.name);
        if (n != null) {
            if (bl) {
                this.index.remove(httpResource.name);
                this.dirty = true;
            }
            StoreBlock conversation = this.loadBlock(n);
            if (conversation != null) {
                conversation.removeRecord(httpResource);
                this.invalidateSize();
            }
        }
    }

    private void writeBlock(Integer n) throws IOException {
        StoreBlock conversation = (StoreBlock)this.blocks.get(n);
        if (conversation != null) {
            if (conversation.isEmpty()) {
                this.logWarn("Deleting empty block: {0}", n);
                this.discardBlock(n);
                return;
            }
            byte[] byArray = conversation.toBytes();
            String string = this.blockName(n);
            this.backend.writeRecord(byArray, string);
            conversation.markClean();
        }
    }

    private void evictBlock(Integer n) {
        StoreBlock conversation = (StoreBlock)this.blocks.get(n);
        if (conversation != null) {
            if (conversation.dirty) {
                try {
                    this.writeBlock(n);
                }
                catch (IOException iOException) {
                    return;
                }
            }
            this.blocks.remove(n);
            this.invalidateSize();
        }
    }

    private StoreBlock loadBlock(Integer n) {
        this.loadIndex();
        StoreBlock conversation = (StoreBlock)this.blocks.get(n);
        if (conversation == null) {
            String string = this.blockName(n);
            byte[] byArray = this.backend.readRecord(string);
            if (byArray == null) {
                this.logDebug("Could not read block {0} from RMS", n);
                this.discardBlock(n);
                return null;
            }
            DataInput dataInput = RecordStore2.wrapInput(byArray);
            conversation = new StoreBlock(n, this.blockSize);
            try {
                conversation.readFrom(dataInput);
            }
            catch (IOException iOException) {
                this.discardBlock(n);
                return null;
            }
            this.blocks.put(n, conversation);
            this.invalidateSize();
        }
        return conversation;
    }

    private synchronized void loadIndex() {
        if (this.index != null) {
            return;
        }
        try {
            this.index = new Hashtable();
            this.groups = new Hashtable();
            byte[] byArray = this.backend.readRecord(this.indexKey());
            if (byArray != null) {
                DataInput dataInput = RecordStore2.wrapInput(byArray);
                Hashtable hashtable = new Hashtable();
                int n = dataInput.readInt();
                for (int i2 = 0; i2 < n; ++i2) {
                    String string = dataInput.readUTF();
                    Vector vector = new Vector();
                    int n2 = dataInput.readInt();
                    for (int i3 = 0; i3 < n2; ++i3) {
                        Integer n3 = new Integer(dataInput.readInt());
                        if (n3 > this.maxId) {
                            this.maxId = n3;
                        }
                        vector.addElement(n3);
                    }
                    this.groups.put(string, vector);
                }
                n = dataInput.readInt();
                for (int i4 = 0; i4 < n; ++i4) {
                    String string2 = dataInput.readUTF();
                    Integer n3 = new Integer(dataInput.readInt());
                    hashtable.put(n3, n3);
                    this.index.put(string2, n3);
                    if (n3 > this.maxId) {
                        this.maxId = n3;
                    }
                }
                // Remove stored blocks that the index does not reference.
                String string = this.indexKey();
                String[] stringArray = this.backend.listStoresWithPrefix("");
                for (int i5 = 0; i5 < stringArray.length; ++i5) {
                    String string3 = stringArray[i5];
                    if (string3.equals(string)) continue;
                    if (string3.startsWith(this.prefix)) {
                        Integer n4;
                        int n5 = string3.lastIndexOf(58);
                        if (n5 != -1) {
                            String string4 = string3.substring(n5 + 1);
                            try {
                                n4 = Integer.valueOf(string4, 36);
                            }
                            catch (NumberFormatException numberFormatException) {
                                n4 = null;
                            }
                        } else {
                            n4 = null;
                        }
                        if (n4 != null) {
                            if (hashtable.containsKey(n4)) continue;
                            this.logDebug("Deleting block '{0}': present in store but not in index.", string3);
                            this.backend.deleteStore(string3);
                            continue;
                        }
                        this.logDebug("Deleting block '{0}': malformed name.", string3);
                        this.backend.deleteStore(string3);
                        continue;
                    }
                    this.logDebug("Deleting block '{0}': unknown block.", string3);
                    this.backend.deleteStore(string3);
                }
            }
        }
        catch (IOException iOException) {
            this.groups = new Hashtable();
            this.index = new Hashtable();
            this.backend.deleteStore(this.indexKey());
            this.backend.deleteStoresWithPrefix(this.prefix);
        }
    }

    private void enforceMemoryLimit() {
        ClickHandler[] clickHandlerArray;
        int n;
        int n2 = this.computeSize();
        if (n2 > this.maxSize) {
            int n3 = 0;
            Vector vector = this.pressureListeners;
            synchronized (vector) {
                clickHandlerArray = new ClickHandler[this.pressureListeners.size()];
                this.pressureListeners.copyInto(clickHandlerArray);
            }
            while (n2 > this.maxSize && n3 <= 4) {
                for (n = 0; n < clickHandlerArray.length; ++n) {
                    clickHandlerArray[n].handleClick(this, n3);
                }
                ++n3;
                n2 = this.computeSize();
            }
            if (n2 > this.maxSize) {
                this.logDebug("Cache too large: {0} bytes. Calling handleOutOfMemory()...", String.valueOf(n2));
            }
        }
    }

    private static String[] keysWithPrefix(Hashtable hashtable, String string) {
        String[] stringArray;
        int n3 = 0;
        String[] stringArray2 = new String[hashtable.size()];
        Enumeration enumeration = hashtable.keys();
        while (enumeration.hasMoreElements()) {
            String string2 = (String)enumeration.nextElement();
            if (!string2.startsWith(string)) continue;
            stringArray2[n3] = string2;
            ++n3;
        }
        if (n3 != stringArray2.length) {
            stringArray = new String[n3];
            System.arraycopy(stringArray2, 0, stringArray, 0, n3);
            return stringArray;
        }
        return stringArray2;
    }

    private static Hashtable filterByPrefix(Hashtable hashtable, String string) {
        Hashtable hashtable2 = new Hashtable();
        Enumeration enumeration = hashtable.keys();
        while (enumeration.hasMoreElements()) {
            String string2 = (String)enumeration.nextElement();
            if (!string2.startsWith(string)) continue;
            hashtable2.put(string2, string2);
        }
        return hashtable2;
    }

    public final synchronized void refresh() {
        Hashtable hashtable = new Hashtable();
        Enumeration enumeration = this.blocks.elements();
        while (enumeration.hasMoreElements()) {
            StoreBlock conversation = (StoreBlock)enumeration.nextElement();
            if (!conversation.dirty) continue;
            hashtable.put(conversation.id, conversation);
        }
        this.blocks = hashtable;
        this.invalidateSize();
    }

    public final synchronized void evictUnreferencedBlocks() {
        Hashtable hashtable = new Hashtable();
        Enumeration enumeration = this.groups.keys();
        while (enumeration.hasMoreElements()) {
            String string = (String)enumeration.nextElement();
            this.collectGroupBlocks(string, hashtable);
        }
        enumeration = this.blocks.keys();
        while (enumeration.hasMoreElements()) {
            Integer n2 = (Integer)enumeration.nextElement();
            if (hashtable.containsKey(n2)) continue;
            this.evictBlock(n2);
        }
    }

    public final synchronized void evictRecordGroups(Hashtable hashtable) {
        Hashtable hashtable2 = new Hashtable();
        Enumeration enumeration = this.groups.keys();
        while (enumeration.hasMoreElements()) {
            String string = (String)enumeration.nextElement();
            if (!hashtable.containsKey(string)) continue;
            Enumeration enumeration2 = ((Vector)this.groups.get(string)).elements();
            while (enumeration2.hasMoreElements()) {
                this.evictBlock((Integer)enumeration2.nextElement());
            }
        }
    }

    private synchronized void deleteGroups(Hashtable hashtable) {
        this.loadIndex();
        Hashtable hashtable2 = new Hashtable();
        Hashtable hashtable3 = new Hashtable();
        Enumeration enumeration = this.groups.keys();
        while (enumeration.hasMoreElements()) {
            String string = (String)enumeration.nextElement();
            if (!hashtable.containsKey(string)) {
                hashtable2.put(string, (Vector)this.groups.get(string));
                continue;
            }
            this.logWarn("Deleting group: {0}", string);
            this.collectGroupBlocks(string, hashtable3);
        }
        this.removeBlocks(hashtable3, false);
        this.groups = hashtable2;
        this.dirty = true;
    }

    private void removeBlocks(Hashtable hashtable, boolean bl) {
        this.loadIndex();
        Enumeration enumeration = hashtable.elements();
        while (enumeration.hasMoreElements()) {
            Integer n2 = (Integer)enumeration.nextElement();
            String string = this.blockName(n2);
            this.backend.deleteStore(string);
            this.blocks.remove(n2);
            this.invalidateSize();
        }
        if (bl) {
            Hashtable hashtable2 = new Hashtable();
            enumeration = this.groups.keys();
            while (enumeration.hasMoreElements()) {
                String string = (String)enumeration.nextElement();
                Vector vector = (Vector)this.groups.get(string);
                Vector vector2 = new Vector();
                Enumeration enumeration2 = vector.elements();
                while (enumeration2.hasMoreElements()) {
                    Integer n3 = (Integer)enumeration2.nextElement();
                    if (hashtable.containsKey(n3)) continue;
                    vector2.addElement(n3);
                }
                if (!vector2.isEmpty()) {
                    hashtable2.put(string, vector2);
                    continue;
                }
                this.logWarn("Deleting empty group: {0}", string);
            }
            this.groups = hashtable2;
        }
        Hashtable hashtable3 = new Hashtable();
        enumeration = this.index.keys();
        while (enumeration.hasMoreElements()) {
            String string = (String)enumeration.nextElement();
            Integer n4 = (Integer)this.index.get(string);
            if (hashtable.containsKey(n4)) continue;
            hashtable3.put(string, n4);
        }
        this.index = hashtable3;
        this.dirty = true;
    }

    private synchronized void writeChanges() throws IOException {
        int n;
        boolean bl = false;
        int n2 = -1;
        while (!bl && n2 <= 4) {
            n = 0;
            bl = true;
            Enumeration enumeration = this.blocks.elements();
            while (enumeration.hasMoreElements()) {
                StoreBlock conversation = (StoreBlock)enumeration.nextElement();
                if (!conversation.dirty) continue;
                try {
                    this.writeBlock(conversation.id);
                    ++n;
                }
                catch (CodedIOException exception) {
                    if (exception.code != -2) throw exception;
                    bl = false;
                }
            }
            // Nothing could be written because of code -2: let the listeners free space, then retry.
            if (bl || n != 0 || ++n2 > 4) continue;
            SelectionListener[] selectionListenerArray;
            Vector vector = this.commitListeners;
            synchronized (vector) {
                selectionListenerArray = new SelectionListener[this.commitListeners.size()];
                this.commitListeners.copyInto(selectionListenerArray);
            }
            for (n = 0; n < selectionListenerArray.length; ++n) {
                selectionListenerArray[n].onIndexChanged(this, n2);
            }
        }
        boolean saved = false;
        while (!saved && n2 <= 4) {
            try {
                this.loadIndex();
                if (this.dirty) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    dataOutputStream.writeInt(this.groups.size());
                    Enumeration enumeration = this.groups.keys();
                    while (enumeration.hasMoreElements()) {
                        String string = (String)enumeration.nextElement();
                        Vector vector = (Vector)this.groups.get(string);
                        dataOutputStream.writeUTF(string);
                        dataOutputStream.writeInt(vector.size());
                        Enumeration enumeration2 = vector.elements();
                        while (enumeration2.hasMoreElements()) {
                            Integer n3 = (Integer)enumeration2.nextElement();
                            dataOutputStream.writeInt(n3);
                        }
                    }
                    dataOutputStream.writeInt(this.index.size());
                    enumeration = this.index.keys();
                    while (enumeration.hasMoreElements()) {
                        String string = (String)enumeration.nextElement();
                        Integer n4 = (Integer)this.index.get(string);
                        dataOutputStream.writeUTF(string);
                        dataOutputStream.writeInt(n4);
                    }
                    byte[] byArray = byteArrayOutputStream.toByteArray();
                    this.backend.writeRecord(byArray, this.indexKey());
                    this.dirty = false;
                }
                saved = true;
                continue;
            }
            catch (CodedIOException exception) {
                if (exception.code != -2) throw exception;
            }
            ++n2;
        }
        if (saved) return;
        throw new CodedIOException("commit() failed.", -2);
    }

    public final synchronized int putRecord(byte[] byArray, String string, String string2) throws CodedIOException {
        this.loadIndex();
        if (byArray == null) {
            byArray = new byte[]{};
        }
        HttpResource httpResource = this.findRecord(string);
        if (httpResource != null && httpResource.matchesBody(byArray)) {
            return byArray.length;
        }
        Integer n = (Integer)this.index.get(string);
        if (n == null) {
            n = new Integer(-1);
        }
        int n2 = HttpResource.recordSize(string, byArray.length);
        this.loadIndex();
        if (n2 + 8 > this.blockSize) {
            throw new CodedIOException("Data too large", -2);
        }
        if (httpResource != null) {
            this.detachRecord(httpResource, false);
        }
        Integer blockId;
        if (n.intValue() != -1 && this.loadBlock(n).size + n2 < this.blockSize) {
            blockId = n;
        } else if (string2 != null) {
            Vector vector = (Vector)this.groups.get(string2);
            if (vector != null) {
                Enumeration enumeration = vector.elements();
                while (true) {
                    if (enumeration.hasMoreElements()) {
                        Integer n3 = (Integer)enumeration.nextElement();
                        StoreBlock conversation = this.loadBlock(n3);
                        if (conversation == null) {
                            // the block was lost and has left the group's blocks: place the record again
                            return this.putRecord(byArray, string, string2);
                        }
                        if (conversation.size + n2 >= this.blockSize) continue;
                        blockId = n3;
                        break;
                    }
                    blockId = this.newBlock();
                    vector.addElement(blockId);
                    break;
                }
            } else {
                vector = new Vector();
                this.groups.put(string2, vector);
                this.dirty = true;
                blockId = this.newBlock();
                vector.addElement(blockId);
            }
        } else {
            blockId = this.newBlock();
        }
        this.loadIndex();
        StoreBlock conversation = this.loadBlock(blockId);
        if (conversation != null) {
            this.index.put(string, blockId);
            boolean bl = this.dirty;
            boolean bl2 = blockId.equals(n) ? false : true;
            this.dirty = bl | bl2;
            conversation.putRecord(string, byArray);
            this.invalidateSize();
        }
        this.enforceMemoryLimit();
        return byArray.length;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
