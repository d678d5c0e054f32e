/*
 * Timer task that, each time it runs, asks EventBatcher to schedule a flush of its target.
 */
package unnamed;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask {

    private final EventBatcher target;

    public RefreshTask(EventBatcher target) {
        this.target = target;
    }

    @Override 
    public final void run() {
        EventBatcher.scheduleFlush(target);
    }
}
