package unnamed;

import java.util.TimerTask;

/**
 * Timer task that runs the given arguments for the account of a session.
 */
public final class ScheduledTask extends TimerTask {
	/** Session this task runs for. */
	private final Dispatcher session;
	/** Arguments for this scheduled task. */
	private final Object[] args;

	/**
	 * Constructs a scheduled task for given session and arguments.
	 * 
	 * @param session
	 *            session for scheduled task.
	 * @param args
	 *            Array of arguments for scheduled task.
	 */
	public ScheduledTask(Dispatcher session, Object[] args) {
		this.session = session;
		this.args = args;
	}

	/**
	 * Run task for the session's account with given arguments. If the session
	 * is pending, the account is reset first.
	 */
	public final void run() {
		// The pending check and reset run under the client lock, so only one task resets a pending
		// session.
		synchronized (Dispatcher.getClient(session).lock) {
			if (Dispatcher.isPending(session)) {
				Dispatcher.setPending(session, false);
				MasfClient.resetSession(Dispatcher.getClient(session));
			}
		}

		// Numbering runs before submit and outside the lock.
		MasfClient.numberRequests(Dispatcher.getClient(session), args);
		MasfClient.submit(Dispatcher.getClient(session), args);
	}
}
