package unnamed;

import java.util.TimerTask;

/** A timer task that drains the queue of an {@link EventBatcher}. */
public abstract class BatchTask extends TimerTask {
    protected final EventBatcher batcher;

    protected BatchTask(EventBatcher batcher) {
        this.batcher = batcher;
    }

    public void run() {
        drainQueue();
    }

    /** Delivers the queued events now. */
    public void drainQueue() {
        // Can be called directly to deliver the queue before the timer fires; run() does the same
        // on the timer thread.
        batcher.flush();
    }
}
