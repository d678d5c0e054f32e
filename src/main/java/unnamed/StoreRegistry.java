/*
 * Reads and writes single long and boolean settings as records of the shared BlockRecordStore,
 * which setInstance must set before any other call. A long is stored as 8 bytes and a boolean as
 * one byte, 1 or 0. A missing record, or one too short to read, gives the caller's fallback.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StoreRegistry {
    private static BlockRecordStore instance;

    private StoreRegistry() {}

    public static void setInstance(BlockRecordStore store) {
        instance = store;
    }

    public static long getLong(String key, long fallback) {
        DataInput input = instance.openRecord(key);
        if (input != null) {
            try {
                // A record shorter than 8 bytes throws here and falls back.
                return input.readLong();
            } catch (IOException e) {
            }
        }
        return fallback;
    }

    public static boolean getBoolean(String key, boolean fallback) {
        DataInput input = instance.openRecord(key);
        if (input != null) {
            try {
                // readBoolean treats any non-zero byte as true.
                return input.readBoolean();
            } catch (IOException e) {
            }
        }
        return fallback;
    }

    public static void putLong(String key, long value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        try {
            // Writing to a ByteArrayOutputStream does not fail, so this catch is not reached.
            output.writeLong(value);
        } catch (IOException e) {
        }
        instance.putRecordStatus(bytes.toByteArray(), key, null);
    }

    public static void putBoolean(String key, boolean value) {
        instance.putRecordStatus(new byte[] { (byte) (value ? 1 : 0) }, key, null);
    }

    // drops the cached blocks that hold no unsaved changes
    public static void releaseMemory() {
        instance.refresh();
    }
}
