package unnamed;

import java.util.TimerTask;

/// Timer task that hands itself back to its controller when it fires.
public final class RefreshTask2 extends TimerTask {
	private final MailController owner;

	public RefreshTask2(MailController owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.runTask(this);
	}
}
