/*
 * Callback fired when a block record store is full, with the attempt number.
 */
package unnamed;

public interface CommitListener {
    void onStoreFull(BlockRecordStore store, int attempt);
}
