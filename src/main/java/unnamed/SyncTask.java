package unnamed;

/**
 * A {@link BatchTask} that looks at the head of a pending queue while holding
 * the queue's lock.
 *
 */
public final class SyncTask extends BatchTask {

  private final EventBatcher batchSync;

  /**
   * Constructs a task for the specified queue owner; the second instance is
   * passed to the base task.
   */
  public SyncTask(EventBatcher batchSync, EventBatcher syncEngine) {
    super(syncEngine);
    this.batchSync = batchSync;
  }

  // @Override
  public final void drainQueue() {
    // Read the head of the pending queue; the element is not used.
    synchronized (batchSync.lock) {
      // The size check and elementAt run under the same lock, so another thread using
      // batchSync.lock cannot empty the queue between them.
      if (batchSync.queue.size() > 0) {
        CharSource head = (CharSource) batchSync.queue
            .elementAt(0);
      }
    }
  }
}
