package unnamed;

public interface MemoryPressureListener
  {
  void onMemoryPressure(RecordStore2 store, int level);
  }
