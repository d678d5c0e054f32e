/*
 * Stream that passes through at most remaining bytes of a source, either one byte at a time or,
 * after fillBuffer, from a FrameBuffer filled in one pass. Reaching the limit, hitting end of
 * input or an I/O error sets done once, under lock, and wakes threads blocked in awaitDone.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most a fixed number of bytes from an underlying stream.
 */
public final class DelimitedInputStream extends InputStream {
    public InputStream source;
    public int remaining;
    public volatile boolean done;
    public FrameBuffer buffer;
    public Object lock = new Object();

    /**
     * Sets done only once, so waiters are woken a single time even when several paths signal.
     */
    private void signalDone() {
        synchronized(lock) {
            if (!done) {
                done = true;
                lock.notifyAll();
            }
        }
    }

    public final void awaitDone() {
        synchronized(lock) {
            // Interrupts are ignored and the wait repeats until done is set.
            while (!done) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    // Copies the remaining bytes into an in-memory buffer that later reads are served from.
    public final void fillBuffer() {
        synchronized (this) {
            // Returns when nothing is left or a buffer already exists. The check and the
            // assignment share the lock that read also uses, so only one caller fills.
            if (remaining == 0 || buffer != null) {
                return;
            }
            // Capacity is capped at 65536; remaining 200000, for example, gives 65536.
            buffer = new FrameBuffer(Math.min(65536, remaining));
        }
        byte[] chunk = new byte[1024];
        try {
            while (remaining > 0) {
                int count = -1;
                if (remaining > 0) {
                    try {
                        count = source.read(chunk, 0, Math.min(chunk.length, remaining));
                        if (count > 0) {
                            remaining -= count;
                        }
                        if (count <= 0 || remaining == 0) {
                            signalDone();
                        }
                    } catch (IOException e) {
                        signalDone();
                        throw e;
                    }
                }
                // A read that returns nothing before the limit is reached counts as truncated
                // input.
                if (count <= 0) {
                    throw new IOException("Premature EOF");
                }
                buffer.write(chunk, count);
            }
        } catch (IOException e) {
            Log.error("DelimitedInputStream", e);
            buffer.fail(e);
            return;
        } finally {
            buffer.finish();
        }
    }

    public final synchronized int read() throws IOException {
        if (buffer != null) {
            return buffer.read();
        }
        if (remaining <= 0) {
            return -1;
        }
        try {
            int value = source.read();
            // remaining is decremented only when a byte was read, because the left operand
            // short-circuits.
            if (value < 0 || --remaining == 0) {
                signalDone();
            }
            if (value < 0) {
                throw new IOException("Premature EOF");
            }
            return value;
        } catch (IOException e) {
            signalDone();
            throw e;
        }
    }

    public final synchronized void close() throws IOException {
        super.close();
        // Drain what is left of the delimited section.
        while (read() >= 0) {
        }
    }

    public DelimitedInputStream(InputStream source, int remaining) {
        this.source = source;
        this.remaining = remaining;
    }
}
