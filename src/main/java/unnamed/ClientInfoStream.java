/*
 * Serializes a description of the client into a byte array and serves it as an in-memory stream of
 * known length. The summary string is built once in the constructor. openInputStream and getLength
 * both go through serialize, which keeps the bytes for reuse once the install id is nonzero.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ClientInfoStream extends ServiceRequest
{
  private String summary;
  private String contentType;

  public ClientInfoStream(String clientName, String clientVersion, String portalAddress, String portalVersion, String contentType)
  {
    // The summary joins client name, client version, portal address, portal version and the
    // normalized device locale with commas, in that order.
    StringBuffer capabilities = new StringBuffer();
    capabilities.append(clientName).append(',');
    capabilities.append(clientVersion).append(',');
    capabilities.append(portalAddress).append(',');
    capabilities.append(portalVersion).append(',');
    capabilities.append(HttpResource.normalizeLocale(System.getProperty("microedition.locale")));
    this.summary = capabilities.toString();
    this.contentType= contentType;
  }

  public InputStream openInputStream() throws IOException
  {
    return new ByteArrayInputStream(serialize());
  }

  public void close()
  {
  }

  public int getLength() throws IOException
  {
    return serialize().length;
  }

  public boolean isSeekable()
  {
    throw new RuntimeException();
  }

  public long getModifiedTime()
  {
    throw new RuntimeException();
  }
  
  private byte[] cachedBytes;

  /**
   * The cache is read and written under the object lock, but the bytes are built outside it, so
   * two threads may both build a copy. The second lock keeps whichever copy was stored first. A
   * zero install id is never cached, so a later call can pick up a real one.
   */
  private byte[] serialize() throws IOException
  {
    byte[] results;
    synchronized(this) {
      results= cachedBytes;
    }

    if (results == null) {
      long installId= RequestManager.getInstance().getInstallId();

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream dataStr = new DataOutputStream(bytes);

        dataStr.writeShort(2);
        dataStr.writeByte(0);
      dataStr.writeUTF(summary);
      dataStr.writeLong(installId);
      dataStr.writeUTF(contentType);

      dataStr.close();
      bytes.close();

      results= bytes.toByteArray();
      synchronized(this) {
        if (cachedBytes == null) {
          if (installId != 0L) cachedBytes= results;
        } else {
          results= cachedBytes;
        }
      }
    }

    return results;
  }
}
