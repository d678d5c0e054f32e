package unnamed;

import java.util.TimerTask;

public final class BlinkTask extends TimerTask {
	/**
	 * Current stage of the cycle, counted modulo {@link #period}; the first
	 * stage calls {@code refreshShownFolder}, every other stage {@code refreshShownFolderInForeground}.
	 */
	private int             tick;
	private final int       period;
	private final MailController owner;

	public BlinkTask(MailController controller) {
		owner  = controller;
		// Stages per cycle, e.g. intervals of 60 and 10 give 6: one full refresh, then five
		// foreground ones. The passive interval must be at least the active one, or this is 0 and
		// the modulo in run throws.
		period = owner.passiveRefreshInterval/owner.activeRefreshInterval;
		tick   = 0;
	}

	public final void run() {
		if (0 == tick) {
			owner.refreshShownFolder();
		} else {
			owner.refreshShownFolderInForeground();
		}
		tick = (tick + 1) % period;
	}

}
