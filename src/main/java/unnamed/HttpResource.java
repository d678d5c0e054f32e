/*
 * Combines several roles behind one class: an HTTP request wrapper over a MIDP HttpConnection, a
 * Font2 decorator that converts text with MailController.toHalfWidth before delegating, a reader
 * of size-prefixed frames from a DataInputStream, a named record that views a slice of a byte
 * array, and a growable int array. A static singleton, set through setDelegate, holds the resolved
 * locale and the localized strings read from /strings.dat. getLocale reads the DownloadLocale
 * header from that singleton's connection, and getLanguage and getString load the strings on first
 * use. Each constructor fills only the fields its own role reads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;

public class HttpResource implements Payload, Font2, HttpResponse {
  private Font2 delegate;
  public String[] legacyStrings;
  private byte[] body;
  private int bodyOffset;
  public int bodyLength;
  public String name;
  private HttpConnection connection;
  private DataInputStream input;
  public int length;
  private int[] buffer;
  private static HttpResource instance;
  private String locale;
  private String[] strings;
  private DelimitedInputStream reader;

  /**
   * getLanguage loads the strings on its first call, so the singleton must already be set. Only
   * the exact table name "ja" yields a decorator.
   */
  public static Font2 wrapIfJapanese(Font2 font) {
    return "ja".equals(getLanguage()) ? new HttpResource(font) : font;
  }

  public String getHeaderName(int index) throws IOException {
    return connection.getHeaderFieldKey(index);
  }

  public String getHeaderValue(int index) throws IOException {
    return connection.getHeaderField(index);
  }

  /**
   * Unlike the indexed header getters, this one returns null on IOException. getLocale depends on
   * that when the DownloadLocale header is absent or cannot be read.
   */
  public String getHeader(String name) {
    try {
      return connection.getHeaderField(name);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * name is the locale of the table that readStringResources chose, and null means nothing is
   * loaded yet. For example, with tables "en" and "ja" and locale "ja_JP", the "ja" table scores 3
   * and name becomes "ja".
   */
  public static synchronized String getLanguage() {
    if (instance.name == null) {
      loadStrings(getLocale());
    }
    return instance.name;
  }

  public void setColor(int index) {
    delegate.setColor(index);
  }

  /**
   * Moves the body start to the int field length and leaves bodyLength as it is. writeTo leaves
   * the position of the body bytes in length, so the bytes written by writeTo can be passed here
   * to re-point the body at them.
   */
  public void setBodyFromPosition(byte[] value) {
    body = value;
    bodyOffset = length;
  }

  public void setBody(byte[] value) {
    body = value;
    bodyOffset = 0;
    bodyLength = value.length;
  }

  /**
   * Each call rereads the whole resource. Read errors are rethrown unchecked with the resource
   * name as a prefix, and the stream is closed on every path.
   */
  public static synchronized void loadStrings(String localeName) {
    InputStream in = (instance.getClass()).getResourceAsStream("/strings.dat");
    if (in != null) {
      localeName = normalizeResourceLocale(localeName);
      try {
        instance.strings = readStringResources(localeName, in);
      } catch (IOException e) {
        throw new RuntimeException("/strings.dat: " + e.getMessage());
      } finally {
        MailController.closeQuietly(in);
      }
    } else {
      throw new RuntimeException("Missing /strings.dat");
    }
  }

  /**
   * The result is cached after the first call. Worked cases: device "en" takes the download
   * locale, which is "en" when the header is absent; device "pt" with download "pt_BR" gives
   * "pt_BR"; device "de_DE" stays as it is because it has more than two characters; device "fr"
   * with download "en_GB" gives "fr".
   */
  public static synchronized String getLocale() {
    if (instance.locale == null) {
      String deviceLocale = normalizeLocale(System.getProperty("microedition.locale"));
      String downloadLocale = normalizeLocale(instance.getHeader("DownloadLocale"));
      String resolved = "en".equals(deviceLocale) ? downloadLocale : (deviceLocale.length() == 2 && downloadLocale.startsWith(deviceLocale)) ? downloadLocale : deviceLocale;
      instance.locale = resolved;
    }
    return instance.locale;
  }

  /**
   * Hyphens are treated as underscores. The language part must have 2 or 3 characters, and a
   * region is appended only when it has exactly 2. Examples: "EN-us" gives "en_US", "zh-Hant-TW"
   * gives "zh", and null or "english" gives "en".
   */
  public static String normalizeLocale(String localeName) {
    if (localeName != null) {
      String[] parts = TextUtil.split(localeName.replace('-', '_'), '_');
      if (parts[0].length() == 2 || parts[0].length() == 3) {
        String normalized = parts[0].toLowerCase();
        if (parts.length >= 2 && parts[1].length() == 2) {
          normalized = normalized + "_" + parts[1].toUpperCase();
        }
        return normalized;
      }
    }
    return "en";
  }

  public static HttpResource getInstance() {
    return instance;
  }

  /**
   * The layout is a signature, a string count, a table count, then one entry per table made of a
   * UTF name and an int. After the whole entry list, that int is the number of bytes to skip to
   * reach the table's strings. Only the chosen table is read, as exactly the string count of UTF
   * strings.
   */
  public static synchronized String[] readStringResources(String localeName, InputStream raw) throws IOException {
    String preferred = normalizeResourceLocale(normalizeLocale(localeName).toLowerCase());
    String requiredLanguage = (TextUtil.split(preferred, '_'))[0];
    DataInput source = new DataInputStream(raw);
    int header = source.readUnsignedShort();
    if (header == 64178) {
      int expectedCount = source.readUnsignedShort();
      int total = source.readUnsignedShort();
      if (total >= 1) {
        if (expectedCount >= 1) {
          String selectedLocale = null;
          int bestScore = -1;
          int selectedCount = 0;
          // pick the best table: exact match, then prefix, then same language, then the first one
          for (int i = 0; i < total; i++) {
            String currentLocale = source.readUTF();
            String currentLower = currentLocale.toLowerCase();
            int currentCount = source.readInt();
            int score;
            if (preferred.equals(currentLower)) {
              score = 4;
            } else if (preferred.startsWith(currentLower)) {
              score = 3;
            } else if (currentLower.startsWith(requiredLanguage)) {
              score = 2;
            } else {
              score = i == 0 ? 1 : 0;
            }
            if (score > bestScore) {
              bestScore = score;
              selectedLocale = currentLocale;
              selectedCount = currentCount;
            }
          }
          if (bestScore == -1) {
            throw new IOException("Empty string resources");
          }
          // getLanguage reports the table's own spelling, not the requested locale.
          instance.name = selectedLocale;
          MailController.skipFully(source, selectedCount);
          String[] result = new String[expectedCount];
          for (int index = 0; index < expectedCount; index++) {
            result[index] = source.readUTF();
          }
          return result;
        }
        throw new IOException("Bum string resources");
      }
      throw new IOException("Bum string resources");
    }
    throw new IOException("Bum string resources signature");
  }

  public static String getString(int id) {
    // Called only so that the strings are loaded on first use.
    getLanguage();
    return instance.strings[id];
  }

  public static String getLegacyString(int id) {
    return instance.legacyStrings[id];
  }

  /**
   * Only the exact, case-sensitive names en_AU and en_NZ are remapped. Null becomes "en".
   */
  private static String normalizeResourceLocale(String localeName) {
    if (localeName != null) {
      if (localeName.equals("en_AU") || localeName.equals("en_NZ")) {
        return "en_GB";
      }
    } else {
      return "en";
    }
    return localeName;
  }

  /**
   * Each frame is an int size followed by a signature, and the size counts the bytes after the
   * signature. A frame with any other signature is skipped and yields null, so callers must keep
   * calling. The previous frame's reader is drained first so that the stream sits at the next
   * header.
   */
  public EncodedStream readNext() throws IOException {
    if (reader != null) {
      reader.awaitDone();
      reader = null;
    }
    int declaredSize = input.readInt();
    int signature = input.readUnsignedShort();
    if (signature != 33024) {
      input.skipBytes(declaredSize);
      return null;
    }
    reader = new DelimitedInputStream(input, declaredSize);
    return new EncodedStream(reader);
  }

  public void closeStream() throws IOException {
    if (reader != null) {
      reader.awaitDone();
      reader = null;
    }
    input.close();
    input = null;
  }

  /**
   * The caller must store the returned length. Both callers pass start equal to length, so the
   * tail is empty and this only grows the array.
   */
  private int ensureCapacity(int start, int extra) {
    int newLength = length + extra;
    int tailLength = length - start;
    if (extra > 0) {
      int shortfall = newLength - buffer.length;
      if (shortfall > 0) {
        int[] expanded = new int[growCapacity(buffer.length, shortfall)];
        System.arraycopy(buffer, 0, expanded, 0, start);
        buffer = expanded;
      }
    }
    if (tailLength > 0) {
      if (extra != 0) {
        System.arraycopy(buffer, start, buffer, start + extra, tailLength);
      }
    }
    return newLength;
  }

  /**
   * Growth is by at least half the current capacity, with a floor of 60. Examples: (100, 10) gives
   * 150, (40, 30) gives 70, and (0, 5) gives 60.
   */
  private static int growCapacity(int current, int required) {
    int extraCapacity = required;
    if (extraCapacity < current / 2) {
      extraCapacity = current / 2;
    }
    return Math.max(current + extraCapacity, 60);
  }

  /**
   * The number copied is end minus targetOffset, and it is checked against the logical length, not
   * the capacity.
   */
  public HttpResource getInts(int sourceOffset, int[] out, int targetOffset, int end) {
    int count = end - targetOffset;
    if (sourceOffset + count > length) {
      throw new IndexOutOfBoundsException();
    }
    System.arraycopy(buffer, sourceOffset, out, targetOffset, count);
    return this;
  }

  /**
   * Shrinking only lowers length and keeps the capacity. Worked case: length 10, capacity 60,
   * setLength(70) grows the array to 90 and zeroes slots 10 through 69, so stale values are never
   * exposed.
   */
  public HttpResource setLength(int value) {
    if (value > length) {
      if (value - buffer.length > 0) {
        ensureCapacity(length, value - length);
      }
      for (int i = length; i < value; i++) {
        buffer[i] = 0;
      }
    }
    length = value;
    return this;
  }

  public HttpResource(int startLength) {
    buffer = new int[growCapacity(0, startLength)];
  }

  /**
   * The array grows only when it is full, and then by at least half.
   */
  public HttpResource addInt(int value) {
    if (length < buffer.length) {
      buffer[length++] = value;
    } else {
      ensureCapacity(length, 1);
      buffer[length++] = value;
    }
    return this;
  }

  public HttpResource() {
    name = null;
  }

  public HttpResource(String name) {
    body = new byte[0];
    this.name = name;
  }

  public HttpResource(byte[] body) {
    this.body = body;
  }

  /**
   * Compares only the slice that starts at bodyOffset, not the whole array.
   */
  public boolean matchesBody(byte[] other) {
    if (other.length == bodyLength) {
      for (int i = 0; i < bodyLength; i++) {
        if (body[bodyOffset + i] != other[i]) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  private HttpResource(Font2 delegate) {
    this.delegate = delegate;
  }

  /**
   * When isNotNokia is false, any HTTPS connection counts. Otherwise the protocol name from the
   * connection's security info, upper-cased, must equal TLS or SSL, and a missing name or a read
   * error gives false.
   */
  public boolean isTlsConnection() {
    // on Nokia devices only the connection type is checked
    if (!isNotNokia()) {
      return isHttps();
    }
    String protocolName = null;
    if (isNotNokia()) {
      if (connection instanceof HttpsConnection) {
        try {
          SecurityInfo info = ((HttpsConnection) connection).getSecurityInfo();
          if (info != null) {
            protocolName = info.getProtocolName();
          }
        } catch (IOException ignored) {
          protocolName = null;
        }
      }
    }
    if (protocolName != null) {
      String normalized = protocolName.toUpperCase();
      for (int i = 0; i < SECURE_PROTOCOLS.length; i++) {
        if (SECURE_PROTOCOLS[i].equals(normalized)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True when the platform property is absent or does not contain the vendor text, compared
   * case-insensitively.
   */
  private static boolean isNotNokia() {
    String platform = System.getProperty("microedition.platform");
    return platform == null || platform.toLowerCase().indexOf("nokia") == -1;
  }

  /**
   * MIDP accepts the request method only before the connection is opened, which is why it is set
   * here.
   */
  public HttpResource(HttpConnection conn, boolean post) throws IOException {
    connection = conn;
    String method = post ? "POST" : "GET";
    conn.setRequestMethod(method);
  }

  /**
   * Reads the version at once, so the stream is left positioned at the first frame for readNext.
   */
  public HttpResource(DataInputStream stream) throws IOException {
    input = stream;
    int version = stream.readUnsignedShort();
    if (version != 2) {
      throw new IOException("Unrecognised protocol version");
    }
  }

  public boolean isHttps() {
    return connection instanceof HttpsConnection;
  }

  private int nameSize() {
    return utfLength(name);
  }

  public int getColor() {
    return delegate.getColor();
  }

  public int getHeight() {
    return delegate.getHeight();
  }

  public int getResponseCode() throws IOException {
    return connection.getResponseCode();
  }

  public DataInputStream openInputStream() throws IOException {
    return connection.openDataInputStream();
  }

  public DataOutputStream openOutputStream() throws IOException {
    return connection.openDataOutputStream();
  }

  public void close() throws IOException {
    connection.close();
  }

  public long getContentLength() {
    return connection.getLength();
  }

  public String getContentType() throws IOException {
    return connection.getHeaderField("Content-Type");
  }

  public int getRecordSize() {
    return recordSize(name, bodyLength);
  }

  /**
   * ByteArrayInputStream reads the shared body array directly. Use getBytes for an independent
   * copy.
   */
  public InputStream asInputStream() {
    return new ByteArrayInputStream(body, bodyOffset, bodyLength);
  }

  public DataInput asDataInput() {
    InputStream stream = new ByteArrayInputStream(body, bodyOffset, bodyLength);
    return new DataInputStream(stream);
  }

  public byte[] getBytes() {
    byte[] copy = new byte[bodyLength];
    System.arraycopy(body, bodyOffset, copy, 0, bodyLength);
    return copy;
  }

  public void setHeader(String name, String value) throws IOException {
    connection.setRequestProperty(name, value);
  }

  /**
   * The layout is a UTF name, an int size, then the body, which is skipped rather than read.
   * baseOffset is where the record starts in source. Example: name "ab" at offset 10 puts the body
   * at 10 + 4 + 4 = 18.
   */
  public static HttpResource readFrom(DataInput input, byte[] source, int baseOffset) throws IOException {
    String name = input.readUTF();
    int bodySize = input.readInt();
    input.skipBytes(bodySize);
    HttpResource record = new HttpResource(name);
    record.body = source;
    record.bodyOffset = baseOffset + 4 + record.nameSize();
    record.bodyLength = bodySize;
    return record;
  }

  /**
   * Writes the same layout as readFrom and stores the position where the body starts in length,
   * for setBodyFromPosition.
   */
  public void writeTo(DataOutput output, int offset) throws IOException {
    output.writeUTF(name);
    output.writeInt(bodyLength);
    output.write(body, bodyOffset, bodyLength);
    length = offset + 4 + nameSize();
  }

  public int getBufferLength() {
    return body.length;
  }

  private static final String[] SECURE_PROTOCOLS = new String[]{ "TLS", "SSL" };

  /**
   * Width methods measure the converted text, so the widths they report match what this method
   * draws.
   */
  public void drawString(GraphicsCanvas canvas, String text, int x, int y) {
    delegate.drawString(canvas, MailController.toHalfWidth(text), x, y);
  }

  public int charsWidth(char[] array, int start, int count) {
    String slice = new String(array, start, count);
    return delegate.stringWidth(MailController.toHalfWidth(slice));
  }

  public int substringWidth(String text, int start, int length) {
    return delegate.stringWidth(MailController.toHalfWidth(text.substring(start, start + length)));
  }

  public int stringWidth(String s) {
    return delegate.stringWidth(MailController.toHalfWidth(s));
  }

  public int charWidth(char c) {
    String singleChar = String.valueOf(c);
    return delegate.stringWidth(MailController.toHalfWidth(singleChar));
  }

  public void drawSubstring(GraphicsCanvas canvas, String text, int start, int length, int x, int y) {
    int end = start + length;
    String segment = text.substring(start, end);
    drawString(canvas, segment, x, y);
  }

  public void drawChars(GraphicsCanvas canvas, char[] array, int start, int length, int x, int y) {
    String segment = new String(array, start, length);
    drawString(canvas, segment, x, y);
  }

  public StreamSource getPeer() {
    return null;
  }

  public RecordStorage getParent() {
    return null;
  }

  /**
   * Every static locale and string method reads this singleton.
   */
  public static void setDelegate(HttpResource value) {
    instance = value;
  }

  /**
   * Example: name "ab" with a 100-byte body gives 4 + 4 + 100 = 108.
   */
  public static int recordSize(String name, int bodySize) {
    return 4 + utfLength(name) + bodySize;
  }

  private static int utfLength(String value) {
    return 2 + MailController.utf8Length(value);
  }
}
