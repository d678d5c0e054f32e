package unnamed;

public interface ClickHandler
  {
  void onMemoryPressure(RecordStore2 store, int level);
  }
