/*
 * Reads a list of input streams one after another as a single stream, moving to the next stream
 * when the current one reports end of data. Each finished stream is closed and its slot cleared,
 * and the array is dropped once all are used, which marks end of input for every read method.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ChainedInputStream extends InputStream {
	public InputStream[] streams = null;
	public int           index   = 0;

	private InputStream currentStream() {
		final InputStream[] arr = streams;
		return (arr == null || index >= arr.length) ? null : streams[index];
	}

	public ChainedInputStream(InputStream first, InputStream second) {
		this(new InputStream[] {
			first, second
		});
	}

	public ChainedInputStream(InputStream[] streams) {
		this.streams = streams;
	}

	public final synchronized int available() throws IOException {
		InputStream in = currentStream();
		return null != in ? in.available() : 0;
	}

	/**
	 * Loops so that an exhausted stream is closed and the next is tried at once; -1 comes back
	 * only when no stream remains.
	 */
	public final synchronized int read() throws IOException {
		for (;;) {
			InputStream in = currentStream();
			if (null == in) {
				return -1;
			}
			final int result = in.read();
			if (-1 != result) {
				return result;
			}
			closeCurrent();
		}
	}

	public final synchronized long skip(long count) throws IOException {
		if (streams == null || index >= streams.length || count <= 0L) {
			return 0;
		}
		long skipped = 0;
		while (count > 0L) {
			InputStream in = currentStream();
			if (null == in) {
				break;
			}
			long result = in.skip(count);
			// A skip of zero bytes does not prove end of data, so a single read decides: -1 closes
			// the stream, otherwise that byte counts as skipped.
			if (0L == result) {
				int value = in.read();
				if (-1 == value) {
					closeCurrent();
				} else {
					count--;
					skipped++;
				}
			} else {
				skipped += result;
				count -= result;
			}
		}
		return skipped;
	}

	public final synchronized int read(final byte[] b, int off, int len) throws IOException {
		if (null == b) {
			throw new NullPointerException();
		} else if (0 == len) {
			return 0;
		} else if (off < 0 || len < 0 || off + len > b.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		if (streams == null || index >= streams.length) {
			return -1;
		}
		if (len == 0) {
			return 0;
		}
		// Keeps filling the buffer across stream borders until len bytes are read or all streams
		// end, so a short count means the input is used up.
		int done = 0;
		while (len > 0) {
			final InputStream in = currentStream();
			if (null == in) {
				break;
			}
			int result = in.read(b, off, len);
			if (-1 != result) {
				off += result;
				len -= result;
				done += result;
			} else {
				closeCurrent();
			}
		}
		return done != 0 ? done : -1;
	}

	public final synchronized void close() throws IOException {
		if (streams != null) {
			boolean failed = false;
			// Closes every stream not yet closed by closeCurrent, keeps going past failures, and
			// throws only after all were tried.
			for (; index < streams.length; index++) {
				try {
					streams[index].close();
				} catch (IOException ex) {
					failed = true;
				}
			}
			streams = null;
			if (failed) {
				throw new IOException();
			}
		}
	}

	private void closeCurrent() {
		if (streams != null && index < streams.length) {
			try {
				streams[index].close();
			} catch (IOException ex) {
			}
			streams[index++] = null;
			if (index >= streams.length) {
				streams = null;
			}
		}
	}
}
