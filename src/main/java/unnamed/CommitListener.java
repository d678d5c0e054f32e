package unnamed;

public interface CommitListener {
    void onIndexChanged(BlockRecordStore store, int index);
}
