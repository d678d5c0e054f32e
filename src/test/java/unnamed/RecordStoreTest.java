/*
 * Checks the block-based record cache against an in-memory record store manager. One test covers a
 * single StoreBlock writing its bytes and reading them back. The others cover BlockRecordStore,
 * which spreads named records over fixed-size blocks, commits them to record stores, reads them
 * back from a new instance and writes blocks out under memory pressure. Every test gets a fresh,
 * empty manager from freshRms, so record stores from one test never reach the next.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/** The record cache over the phone's record stores: blocks read back as written, records stay after reopening. */
public class RecordStoreTest {

    @Before
    public void freshRms() {
        // Installing this emulator before each test points the static RecordStore calls at a new,
        // empty memory store.
        final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        MicroEmulator emulator = new MicroEmulator() {
            public org.microemu.RecordStoreManager getRecordStoreManager() { return rms; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return null; }
            public void notifyDestroyed(MIDletContext context) {}
            public void destroyMIDletContext(MIDletContext context) {}
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        };
        rms.init(emulator);
        MIDletBridge.setMicroEmulator(emulator);
    }

    private static byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte is seed plus its index, wrapping past 127; bytes(3, 5) is 5, 6, 7, so
            // records made with different seeds can be told apart.
            data[i] = (byte) (seed + i);
        }
        return data;
    }

    @Test
    public void blockReadsBackAsWritten() throws IOException {
        StoreBlock block = new StoreBlock(new Integer(3), 1000);
        block.putRecord("a", bytes(10, 1));
        block.putRecord("bb", bytes(0, 0));
        // Putting a record under a name already held replaces it, so the size below counts the
        // 20-byte version of a only, not the 10-byte one.
        block.putRecord("a", bytes(20, 5));
        // The expected size is 8 added once for the block, plus recordSize of each record the
        // block holds.
        assertEquals(8 + HttpResource.recordSize("a", 20) + HttpResource.recordSize("bb", 0), block.size);
        byte[] written = block.toBytes();
        assertEquals(block.size, written.length);
        assertArrayEquals(bytes(20, 5), block.getRecord("a").getBytes());

        StoreBlock read = new StoreBlock(new Integer(3), 1000);
        read.readFrom(new DataInputStream(new ByteArrayInputStream(written)));
        assertEquals(block.size, read.size);
        assertArrayEquals(bytes(20, 5), read.getRecord("a").getBytes());
        assertEquals(0, read.getRecord("bb").getBytes().length);
        // Removing a record lowers the size by its recordSize and marks the block dirty so that it
        // will be written again.
        read.removeRecord(read.getRecord("a"));
        assertEquals(8 + HttpResource.recordSize("bb", 0), read.size);
        assertTrue(read.dirty);
    }

    @Test
    public void cacheSpreadsRecordsOverBlocksAndKeepsThemAfterReopening() {
        BlockRecordStore store = new BlockRecordStore(new RecordStoreManager());
        store.blockSize = 100;
        // store answers the number of bytes it stored, 40 here.
        assertEquals(40, store.store(bytes(40, 1), "mail.mailByGoogleNotificationShown"));
        store.store(bytes(60, 2), "mail.settings");
        assertEquals(30, store.putRecordStatus(bytes(30, 3), "res:1:en:str", "res:1:en:"));
        // A 100-byte record cannot fit a 100-byte block once the block's own 8 bytes and the
        // record's overhead are counted, so putRecordStatus answers -2.
        assertEquals(-2, store.putRecordStatus(bytes(100, 4), "res:1:en:big", "res:1:en:"));
        // a record too large for a block leaves the one it would have replaced
        assertEquals(-2, store.putRecordStatus(bytes(100, 4), "res:1:en:str", "res:1:en:"));
        assertArrayEquals(bytes(30, 3), store.readRecord("res:1:en:str"));
        // After commit the records sit in three block stores plus one index store.
        assertTrue(store.commit());
        assertEquals(Arrays.asList(new String[] { "pps:0", "pps:1", "pps:2", "pps::index" }),
                Arrays.asList(sorted(RecordStore.listRecordStores())));

        BlockRecordStore reopened = new BlockRecordStore(new RecordStoreManager());
        // A new instance finds the records through the index that commit wrote.
        assertArrayEquals(bytes(40, 1), reopened.readRecord("mail.mailByGoogleNotificationShown"));
        assertArrayEquals(bytes(60, 2), reopened.readRecord("mail.settings"));
        assertArrayEquals(new String[] { "res:1:en:" }, reopened.listGroups("res:"));
        // Deleting the only res: group and committing leaves one record store fewer than before.
        reopened.deleteGroup("res:1:en:");
        assertTrue(reopened.commit());
        assertNull(reopened.readRecord("res:1:en:str"));
        assertEquals(3, RecordStore.listRecordStores().length);
    }

    @Test
    public void aRecordAddedAfterReopeningLeavesTheEarlierOnes() {
        // a store just opened answers for the space left before anything else reads its index
        assertEquals(-1L, new BlockRecordStore(new RecordStoreManager()).getAvailableSize("mail.accounts"));
        // Each write goes through its own new instance and nothing calls commit, so store must
        // save by itself, and the second save must keep the first record reachable.
        new BlockRecordStore(new RecordStoreManager()).store(bytes(60, 1), "mail.accounts");
        new BlockRecordStore(new RecordStoreManager()).store(bytes(60, 2), "mail.settings");

        BlockRecordStore reopened = new BlockRecordStore(new RecordStoreManager());
        assertArrayEquals(bytes(60, 1), reopened.readRecord("mail.accounts"));
        assertArrayEquals(bytes(60, 2), reopened.readRecord("mail.settings"));
    }

    @Test
    public void memoryPressureSavesAndDropsBlocksThatStayReadable() {
        BlockRecordStore store = new BlockRecordStore(new RecordStoreManager());
        store.blockSize = 100;
        // With maxSize 200, the first two 60-byte records stay in memory, so no record store
        // exists yet.
        store.maxSize = 200;
        store.putRecordStatus(bytes(60, 1), "one", null);
        store.putRecordStatus(bytes(60, 2), "two", null);
        assertNull(RecordStore.listRecordStores());
        // The third record passes maxSize, so blocks are written out, and every record must still
        // read back afterwards.
        store.putRecordStatus(bytes(60, 3), "three", null);
        assertEquals(3, RecordStore.listRecordStores().length);
        assertArrayEquals(bytes(60, 1), store.readRecord("one"));
        assertArrayEquals(bytes(60, 3), store.readRecord("three"));
    }

    private static String[] sorted(String[] names) {
        // Sorts in place and returns the same array, so the comparison does not depend on the
        // order that listRecordStores returns.
        Arrays.sort(names);
        return names;
    }
}
