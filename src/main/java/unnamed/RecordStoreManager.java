/*
 * Keeps each byte array as the only record in its own RMS record store, named by the caller. Keyed
 * access goes through a RecordCache built over this manager. Stores that cannot be read, are
 * empty, or fail a write are deleted. RMS failures become CodedIOException with code -2 when the
 * store is full and -1 otherwise, and store returns that code instead of throwing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordStoreManager implements RecordStorage {
  private final RecordCache cache = new RecordCache(this, false);

  public RecordStoreManager(boolean ignored) {
    this();
  }

  public RecordStoreManager() {}

  public final boolean putData(String key, byte[] value) {
    return cache.put(key, value);
  }

  public final byte[] getData(String key) {
    return cache.get(key);
  }

  public final void reset() {
    cache.clear();
  }

  public synchronized void deleteStoresWithPrefix(String prefix) {
    String[] stores = RecordStore.listRecordStores();
    if (stores != null) {
      for (int i = 0; i < stores.length; i++) {
        String name = stores[i];
        if (name.startsWith(prefix)) {
          deleteStore(name);
        }
      }
    }
  }

  public synchronized String[] listStoresWithPrefix(String prefix) {
    Vector matches = new Vector();
    String[] stores = RecordStore.listRecordStores();
    if (stores != null) {
      for (int i = 0; i < stores.length; i++) {
        String name = stores[i];
        if (name.startsWith(prefix)) {
          matches.addElement(name);
        }
      }
    }
    String[] result = new String[matches.size()];
    matches.copyInto(result);
    return result;
  }

  /**
   * Returns -1 for a missing store and also for a store that errors. A store that exists but fails
   * here is deleted; a missing one is left alone.
   */
  public synchronized long getAvailableSize(String storeName) {
    int found = 1;
    long free = -1L;
    try {
      RecordStore store = RecordStore.openRecordStore(storeName, false);
      try {
        free = store.getSizeAvailable();
      } finally {
        store.closeRecordStore();
      }
    } catch (RecordStoreNotFoundException notFound) {
      found = 0;
    } catch (RecordStoreException error) {
      free = -1L;
      Log.warn(storeName, error);
    }
    if (free == -1L && found != 0) {
      deleteStore(storeName);
    }
    return free;
  }

  /**
   * The old store is removed first, so the new store holds a single record, which gets ID 1 and is
   * what readRecord fetches. A null array is stored as empty. The result is the store's size in
   * bytes after the add.
   */
  public synchronized int writeRecord(byte[] data, String storeName) throws CodedIOException {
    byte[] payload = data == null ? new byte[0] : data;
    int result = -1;
    removeStore(storeName);
    RecordStore store;
    try {
      store = RecordStore.openRecordStore(storeName, true);
    } catch (RecordStoreException error) {
      // wrapException always throws, so the null assignment is never used.
      wrapException(error);
      store = null;
    }
    try {
      try {
        store.addRecord(payload, 0, payload.length);
        result = store.getSize();
      } finally {
        store.closeRecordStore();
      }
    } catch (RecordStoreException error) {
      wrapException(error);
    } catch (OutOfMemoryError memory) {
      throw memory;
    } finally {
      // a failed write must not leave a half-written store behind
      if (result < 0) {
        deleteStore(storeName);
      }
    }
    return result;
  }

  /**
   * A missing store yields null without a delete attempt.
   */
  public synchronized byte[] readRecord(String storeName) {
    boolean deleteAfterRead = true;
    byte[] record = null;
    try {
      RecordStore store = RecordStore.openRecordStore(storeName, false);
      try {
        if (store.getNumRecords() > 0) {
          record = store.getRecord(1);
        }
      } finally {
        store.closeRecordStore();
      }
    } catch (RecordStoreNotFoundException notFound) {
      deleteAfterRead = false;
    } catch (RecordStoreException error) {
      record = null;
      Log.error(storeName, error);
    }
    // empty or unreadable stores are removed
    if (record == null && deleteAfterRead) {
      deleteStore(storeName);
    }
    return record;
  }

  /**
   * On failure this returns -2 for a full store and -1 for any other error, instead of throwing.
   */
  public int store(byte[] data, String storeName) {
    try {
      return writeRecord(data, storeName);
    } catch (CodedIOException error) {
      int code = error.code;
      Log.error(storeName, error);
      return code;
    }
  }

  // every write goes to its record store at once: nothing is left to commit
  public boolean commit() {
    return true;
  }

  /**
   * A missing store counts as deleted, because removeStore ignores that case.
   */
  public boolean deleteStore(String storeName) {
    boolean deleted = true;
    try {
      removeStore(storeName);
    } catch (CodedIOException error) {
      Log.error(storeName, error);
      deleted = false;
    }
    return deleted;
  }

  private synchronized void removeStore(String storeName) throws CodedIOException {
    try {
      RecordStore.deleteRecordStore(storeName);
    } catch (RecordStoreNotFoundException notFound) {
    } catch (RecordStoreException error) {
      wrapException(error);
    }
  }

  private static void wrapException(RecordStoreException error) throws CodedIOException {
    int code = error instanceof RecordStoreFullException ? -2 : -1;
    throw new CodedIOException(error.getMessage(), code);
  }
}
