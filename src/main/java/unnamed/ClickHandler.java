package unnamed;

public interface ClickHandler
  {
  void handleClick(RecordStore2 base, int ip);
  }
