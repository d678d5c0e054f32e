/*
 * Callback that receives a BlockRecordStore and an integer pressure level.
 */
package unnamed;

public interface MemoryPressureListener
  {
  void onMemoryPressure(BlockRecordStore store, int level);
  }
