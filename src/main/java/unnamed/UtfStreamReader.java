/*
 * Decodes UTF-8 from a fixed number of bytes of an InputStream into a TextBuffer through a
 * reusable byte buffer. setSource must be called before read, and remaining counts the bytes not
 * yet pulled from the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class UtfStreamReader extends CharSource {
  private InputStream input;
  private byte[] buffer;
  private int pos;
  private int limit;
  private int remaining;

  /**
   * The buffer is kept across sources when it is large enough, and is never smaller than 32 bytes.
   */
  public final void setSource(InputStream in, int bytesAvailable, int bufferSize) {
    input = in;
    pos = 0;
    limit = 0;
    remaining = bytesAvailable;
    if (buffer == null || buffer.length < bufferSize) {
      buffer = new byte[Math.max(32, bufferSize)];
    }
  }

  /**
   * Returns charCount, or fewer only when the input runs out with no leftover bytes. For example,
   * with a 32-byte buffer, 8 bytes remaining and 2 leftover bytes, the leftovers move to the
   * front, min(30, 8) = 8 bytes are read and limit becomes 10.
   */
  public final int read(TextBuffer output, int charCount) throws IOException {
    int decoded = 0;
    while (decoded < charCount) {
      int capacity = charCount - decoded;
      int chars;
      while ((chars = MailController.decodableLength(buffer, pos, limit, capacity)) <= 0) {
        int writePos = 0;
        if (pos < limit) {
          if (remaining == 0) {
            throw new IOException("Bad UTF8");
          }
          // move the incomplete sequence to the front before refilling
          while (pos < limit) {
            buffer[writePos++] = buffer[pos++];
          }
        } else if (remaining == 0) {
          return decoded;
        }
        int toRead = Math.min(buffer.length - writePos, remaining);
        int count = input.read(buffer, writePos, toRead);
        if (count <= 0) {
          throw new IOException("Truncated input");
        }
        remaining -= count;
        limit = writePos + count;
        pos = 0;
      }
      pos += output.appendDecoded(buffer, pos, chars);
      decoded += chars;
    }
    return charCount;
  }
}
