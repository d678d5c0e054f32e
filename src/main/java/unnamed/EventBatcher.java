package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

/**
 * The constructor chosen decides the role: a locking wrapper around an EventHandler, a URL wrapper
 * around a StreamSource, or a batching queue with a worker. Only the fields that constructor sets
 * are usable.
 */
public final class EventBatcher implements EventHandler, StreamSource, Runnable {
	private EventHandler delegate;
	public RefreshTask pendingTask;
	public Timer timer;
	public BatchHandler handler;
	public Vector queue;
	public Object lock;
	public boolean flushRequested;
	public long scheduledAt;
	public long deadline;
	public long delayMillis;
	public long maxDelayMillis;

	private InputEvent lastEvent;
	private InputEvent previousEvent;
	private InputEvent olderEvent;

	public void post(Object event, int mode) {
		synchronized (lock) {
			/* Append the incoming event to the batch. */
			queue.addElement(event);

			long now = System.currentTimeMillis();

			// Mode 1 waits until events pause for delayMillis but no longer than maxDelayMillis
			// after the first one; mode 2 flushes now; any other mode only queues. With 10 and
			// 100, events every 5 ms flush 100 ms after the first.
			switch (mode) {
			case 1:
				/* Defer the flush: reset the short backoff deadline, and anchor
				   the hard cap if no task is currently pending. */
				scheduledAt = now + delayMillis;

				// Only the first event of a burst arms a timer and fixes the hard cap; later ones
				// only push scheduledAt forward.
				boolean needsArm = (pendingTask == null);
				if (needsArm) {
					deadline = now + maxDelayMillis;
					pendingTask = new RefreshTask(this);
					timer.schedule(pendingTask, delayMillis);
				}
				break;
			case 2:
				/* Force-flush immediately. */
				flush();
				break;
			}
		}
	}

	public EventBatcher() {

	}

	public final void stop() {
		synchronized (lock) {
			delegate.stop();
		}
	}

	public final void start() {
		synchronized (lock) {
			delegate.start();
		}
	}

	public final void paint(GraphicsCanvas canvas) {
		synchronized (lock) {
			delegate.paint(canvas);
		}
	}

	public void postDelayed(Object event, long delayMillis, int mode) {
		timer.schedule(new DelayedPostTask(this, event, mode), delayMillis);
	}

	private EventBatcher(Timer timer, BatchHandler handler, long delayMs, long maxDelayMs) {
		// These defaults are overwritten just below; the public two-argument constructor passes
		// the same 10 and 100.
		this.delayMillis    = 10L;
		this.maxDelayMillis = 100L;
		this.lock           = new Object();
		this.queue          = new Vector();
		this.flushRequested = false;
		this.timer          = timer;
		this.handler        = handler;
		this.delayMillis    = delayMs;
		this.maxDelayMillis = maxDelayMs;
		// The worker instance only has outer set, so its loop reads this instance's queue, lock
		// and handler.
		new WorkerThread("BatchEventQueue", new EventBatcher(this)).start();
	}

	public EventBatcher(StreamSource delegate) {
		random = new Random();
		this.streamDelegate = delegate;
	}

	public final void onResize(int width, int height) {
		synchronized (lock) {
			delegate.onResize(width, height);
		}
	}

	private Random random;
	private StreamSource streamDelegate;

	public HttpResponse openConnection(String url, boolean isFollowUp) throws IOException {
		int token = 0;
		// The Random is shared by all callers, hence the lock.
		synchronized (random) {
			token = random.nextInt();
		}
		/* Substitute a random number into the URL template. */
		url = TextUtil.format(url, new String[] { String.valueOf(Math.abs(token)) });
		return streamDelegate.openConnection(url, isFollowUp);
	}

	public EventBatcher(Timer timer, BatchHandler handler) {
		this(timer, handler, 10, 100);
	}

	public int getNetworkType() {
		return streamDelegate.getNetworkType();
	}

	public final boolean handleKey(KeyEvent event) {
		synchronized (lock) {
			return delegate.handleKey(event);
		}
	}

	public final void init(MainCanvas canvas) {
		delegate.init(canvas);
	}

	public final void onUpdate(MenuBuilder menu) {
		synchronized (lock) {
			delegate.onUpdate(menu);
		}
	}

	public EventBatcher(EventHandler delegate, Object lock) {
		this.delegate = delegate;
		this.lock = lock;
	}

	public EventBatcher(EventBatcher outer) {
		this.outer = outer;
	}

	private EventBatcher outer;

	public final boolean handleKeyRelease(KeyEvent event) {
		synchronized (lock) {
			return delegate.handleKeyRelease(event);
		}
	}

	public final boolean handleEvent(InputEvent event) {
		synchronized (lock) {
			return delegate.handleEvent(event);
		}
	}

	/// Flushes once the earlier of the two deadlines has passed, otherwise
	/// re-arms the pending task for the remaining time.
	public static void scheduleFlush(final EventBatcher outer) {
		final long now = System.currentTimeMillis();
		// The earlier deadline wins, e.g. scheduledAt 10 ms away and deadline 4 ms away re-arm for
		// 4 ms.
		final long timeout = Math.min(outer.scheduledAt, outer.deadline) - now;
		if (timeout <= 0) {
			outer.pendingTask = null;
			outer.flush();
		} else {
			outer.pendingTask = new RefreshTask(outer);
			outer.timer.schedule(outer.pendingTask, timeout);
		}
	}

	/// Cancels any pending timer and wakes the queue thread to deliver the batch.
	public void flush() {
		synchronized (lock) {
			// The pending timer is cancelled so it cannot flush again for events this flush
			// already delivers.
			if (pendingTask != null) {
				pendingTask.cancel();
				pendingTask = null;
			}
			flushRequested = true;
			lock.notifyAll();
		}
	}

	public void run() {
		while (true) {
			Object[] batch;
			Object lock = outer.lock;
			synchronized (lock) {
				// The loop guards against spurious wakeups and ignored interrupts; because flush
				// sets the flag before notifying, a request made while the handler runs is not
				// lost.
				while (!outer.flushRequested) {
					try {
						outer.lock.wait();
					} catch (InterruptedException ignored) {
					}
				}
				outer.flushRequested = false;
				// The batch is copied and cleared under the lock, and the handler runs outside it
				// so posting is never blocked; a failing handler is logged and the loop continues.
				batch = new Object[outer.queue.size()];
				outer.queue.copyInto(batch);
				outer.queue.removeAllElements();
			}
			try {
				outer.handler.handleEvents(batch);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public InputEvent recordEvent(int rawType, int x, int y) {
		long now = System.currentTimeMillis();
		int tapCount = 0;
		Point delta = null;

		/* A drag without a preceding press counts as a press. */
		if (2 == rawType && (lastEvent == null || !lastEvent.isPress())) {
			rawType = 0;
		}

		if (1 == rawType) {
			/* A release close in time and place to its press is a tap. */
			boolean isTap = lastEvent != null
				&& lastEvent.isPress()
				&& now - lastEvent.time <= EventBatcher.tapMaxMs
				&& distance(x, y, lastEvent) <= 25;

			if (isTap) {
				/* A tap soon after a tap near the same place counts as a double tap. */
				boolean isDoubleTap = previousEvent != null
					&& previousEvent.isTap()
					&& olderEvent != null
					&& now - olderEvent.time >= EventBatcher.doubleTapMinMs
					&& now - olderEvent.time <= EventBatcher.doubleTapMaxMs
					&& distance(x, y, olderEvent) <= 25;

				if (!isDoubleTap) {
					tapCount = 1;
				} else {
					tapCount = 2;
				}
			}
		} else if (2 == rawType) {
			/* Drag: compute the offset from the press position. */
			int dx = lastEvent.x   - x;
			int dy = lastEvent.y - y;
			delta = new Point(dx, dy);
		}
		InputEvent event = new InputEvent(rawType, tapCount, x, y, now, delta);
		// Drags stay out of the history so a release is compared with its press, not with the last
		// drag point.
		if (2 != rawType) {
			/* For any non-drag event, add it to the position history. */
			olderEvent   = previousEvent;
			previousEvent = lastEvent;
			lastEvent    = event;
		}

		return event;
	}

	private static final int tapMaxMs = 325;
	private static final int doubleTapMinMs = 100;
	private static final int doubleTapMaxMs = 650;

	private static int distance(int x1, int y1, InputEvent event) {
		return Math.max(Math.abs(x1 - event.x), Math.abs(y1 - event.y));
	}
}
