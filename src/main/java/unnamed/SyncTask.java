package unnamed;

/**
 * A {@link BatchTask} that looks at the head of a pending queue while holding
 * the queue's lock.
 *
 */
public final class SyncTask extends BatchTask {

  private final Network batchSync;

  /**
   * Constructs a task for the specified queue owner; the second instance is
   * passed to the base task.
   */
  public SyncTask(Network batchSync, Network syncEngine) {
    super(syncEngine);
    this.batchSync = batchSync;
  }

  // @Override
  public final void drainQueue() {
    // Read the head of the pending queue; the element is not used.
    synchronized (Network.getLock(batchSync)) {
      if (Network.getPending(batchSync).size() > 0) {
        Context complete = (Context) Network.getPending(batchSync)
            .elementAt(0);
      }
    }
  }
}
