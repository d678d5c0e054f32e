package unnamed;

import java.util.TimerTask;

/// Timer task that hands itself back to its controller when it fires.
public final class ControllerTask extends TimerTask {
	private final MailController owner;

	public ControllerTask(MailController owner) {
		this.owner = owner;
	}

	public final void run() {
		// Runs on the timer's thread; the controller gets this very task back.
		owner.runTask(this);
	}
}
