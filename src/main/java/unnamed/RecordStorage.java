/*
 * Byte records kept under names: write, read and delete one by name, list or delete by prefix,
 * query free space and commit.
 */
package unnamed;

public interface RecordStorage {
    long getAvailableSize(String name);

    int writeRecord(byte[] data, String name) throws CodedIOException;

    int store(byte[] data, String name);

    byte[] readRecord(String name);

    boolean deleteStore(String name);

    void deleteStoresWithPrefix(String prefix);

    String[] listStoresWithPrefix(String prefix);

    boolean commit();
}
