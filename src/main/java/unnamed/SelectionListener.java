package unnamed;

public interface SelectionListener {
    void onIndexChanged(BlockRecordStore store, int index);
}
