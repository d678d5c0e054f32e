package unnamed;

import java.io.IOException;

/**
 * Holds the rest of a response frame in memory once the frame is released, so
 * that a reader may go on reading it while the next frame is read. A read
 * waits for bytes until {@link #finish()} is called; when the frame's source
 * failed, the read after the last byte that came fails with its error.
 */
public final class FrameBuffer {
    private byte[] data;
    private int readPos;
    private int writePos;
    private boolean finished;
    private IOException error;

    public FrameBuffer(int capacity) {
        data = new byte[capacity];
    }

    public synchronized void write(byte[] bytes, int count) {
        // Grows to double the size, or to exactly what is needed if that is more. For example,
        // capacity 16, writePos 10 and count 40 give 50.
        if (writePos + count > data.length) {
            byte[] grown = new byte[Math.max(data.length * 2, writePos + count)];
            // Bytes already read are kept and never compacted, so the array holds the whole frame.
            System.arraycopy(data, 0, grown, 0, writePos);
            data = grown;
        }
        System.arraycopy(bytes, 0, data, writePos, count);
        writePos += count;
        notifyAll();
    }

    public synchronized int read() throws IOException {
        // Loops over spurious wakeups. An interrupt does not end the wait.
        while (readPos == writePos && !finished) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        // The error is thrown only once every written byte has been read. fail does not wake
        // readers, so finish must follow it.
        if (readPos == writePos && error != null) {
            throw error;
        }
        // Masked to 0 to 255 so that -1 can only mean the end.
        return readPos < writePos ? data[readPos++] & 0xff : -1;
    }

    public synchronized void fail(IOException e) {
        error = e;
    }

    public synchronized void finish() {
        finished = true;
        notifyAll();
    }
}
