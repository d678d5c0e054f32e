/*
 * Keeps the records of one block in a table by name, along with size, the bytes the block takes
 * once written: the 8-byte header plus each record's size. putRecord and removeRecord adjust size
 * and set dirty. toBytes writes the block and points each record's body into the written buffer.
 * readFrom replaces the table from stored bytes after checking that the records fill exactly the
 * length the header gives, and clears dirty.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

// One stored block of the record cache: a header of two ints (record count, block size in bytes),
// then the records, each as HttpResource.writeTo writes it (UTF name; int length; bytes).
public final class StoreBlock {
    private static final int HEADER_SIZE = 8;

    public final Integer id;
    /**
     * Starts at the header size, so an empty block counts 8 bytes.
     */
    public int size = HEADER_SIZE;
    public boolean dirty;
    private final int capacity;
    private Hashtable records = new Hashtable();

    public StoreBlock(Integer id, int capacity) {
        this.id = id;
        this.capacity = capacity;
    }

    public HttpResource getRecord(String name) {
        return (HttpResource) records.get(name);
    }

    public void putRecord(String name, byte[] data) {
        HttpResource record = new HttpResource(name);
        record.setBody(data);
        // Replacing a record of the same name takes off the old record's size first, so size stays
        // the sum of the current records plus the header.
        HttpResource old = (HttpResource) records.put(name, record);
        if (old != null) {
            size -= old.getRecordSize();
        }
        size += record.getRecordSize();
        dirty = true;
    }

    public void removeRecord(HttpResource record) {
        records.remove(record.name);
        size -= record.getRecordSize();
        dirty = true;
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    public void markClean() {
        dirty = false;
    }

    public byte[] toBytes() throws IOException {
        // Capacity only bounds the starting buffer; the stream grows past it when the records need
        // more.
        ByteArrayOutputStream recordBytes = new ByteArrayOutputStream(Math.min(size, capacity));
        DataOutputStream recordOutput = new DataOutputStream(recordBytes);
        Enumeration e = records.elements();
        while (e.hasMoreElements()) {
            ((HttpResource) e.nextElement()).writeTo(recordOutput, recordOutput.size());
        }
        byte[] body = recordBytes.toByteArray();
        // the records now read their bodies from the written buffer
        e = records.elements();
        while (e.hasMoreElements()) {
            ((HttpResource) e.nextElement()).setBodyFromPosition(body);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(HEADER_SIZE + body.length);
        DataOutputStream output = new DataOutputStream(bytes);
        output.writeInt(records.size());
        // The length field counts the header too: a 50-byte body is written as length 58.
        output.writeInt(HEADER_SIZE + body.length);
        output.write(body);
        return bytes.toByteArray();
    }

    public void readFrom(DataInput input) throws IOException {
        int count = input.readInt();
        int length = input.readInt();
        // Example: a header of count 2 and length 58 gives a 50-byte body. The two records must
        // then add up to exactly 50 bytes, or the block is rejected.
        if (count < 0 || length < HEADER_SIZE) {
            throw new IOException("Bad block header");
        }
        byte[] body = new byte[length - HEADER_SIZE];
        input.readFully(body);
        DataInput recordInput = new DataInputStream(new ByteArrayInputStream(body));
        Hashtable read = new Hashtable();
        int offset = 0;
        for (int i = 0; i < count; i++) {
            HttpResource record = HttpResource.readFrom(recordInput, body, offset);
            offset += record.getRecordSize();
            read.put(record.name, record);
        }
        if (offset != body.length) {
            throw new IOException("Bad block length");
        }
        // The table, size and dirty flag change only after every check passes, so a failed read
        // leaves the block as it was.
        records = read;
        size = length;
        dirty = false;
    }
}
