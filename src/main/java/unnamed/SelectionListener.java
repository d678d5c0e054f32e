package unnamed;

public interface SelectionListener {
    void onIndexChanged(RecordStore2 store, int index);
}
