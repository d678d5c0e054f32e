package unnamed;

import java.util.TimerTask;

/**
 * Timer task that runs the given arguments for the account of a session.
 */
public final class ScheduledTask extends TimerTask {
	/** Session this task runs for. */
	private final AccountEntry session;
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
	public ScheduledTask(AccountEntry session, Object[] args) {
		this.session = session;
		this.args = args;
	}

	/**
	 * Run task for the session's account with given arguments. If the session
	 * is pending, the account is reset first.
	 */
	public final void run() {
		synchronized (AccountEntry.getAccount(session).lock) {
			if (AccountEntry.isPending(session)) {
				AccountEntry.setPending(session, true);
				MasfClient.resetSession(AccountEntry.getAccount(session));
			}
		}

		MasfClient.runTask(AccountEntry.getAccount(session), args);
		MasfClient.submit(AccountEntry.getAccount(session), args, new Callback());
	}
}
