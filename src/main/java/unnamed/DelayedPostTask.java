package unnamed;

import java.util.TimerTask;

/** Posts a message to an {@link EventBatcher} when the timer fires. */
public final class DelayedPostTask extends TimerTask {
    private final EventBatcher target;
    private final Object msg;
    private final int flag;

    public DelayedPostTask(EventBatcher target, Object msg, int flag) {
        this.target = target;
        this.msg = msg;
        this.flag = flag;
    }

    /**
     * Called on the Timer's thread. The message and flag are the ones fixed at construction.
     */
    public final void run() {
        target.post(msg, flag);
    }
}
