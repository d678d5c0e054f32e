package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.MailServer;

/** The client's MASF dispatcher asks the replacement mail server for install ids over HTTP. */
public class MasfServerTest {

    /** The record storage of the phone, in memory. */
    static class MemoryStorage implements CookieStorage {
        private final Hashtable records = new Hashtable();

        public long getAvailableSize(String name) {
            return 1 << 20;
        }

        public int writeRecord(byte[] data, String name) {
            records.put(name, data.clone());
            return data.length;
        }

        public int store(byte[] data, String name) {
            return writeRecord(data, name);
        }

        public byte[] readRecord(String name) {
            return (byte[]) records.get(name);
        }

        public boolean deleteStore(String name) {
            return records.remove(name) != null;
        }

        public void deleteStoresWithPrefix(String prefix) {
            String[] names = listStoresWithPrefix(prefix);
            for (int i = 0; i < names.length; i++) {
                records.remove(names[i]);
            }
        }

        public String[] listStoresWithPrefix(String prefix) {
            Vector names = new Vector();
            for (Object name : records.keySet()) {
                if (((String) name).startsWith(prefix)) {
                    names.addElement(name);
                }
            }
            String[] result = new String[names.size()];
            names.copyInto(result);
            return result;
        }

        public boolean commit() {
            return true;
        }
    }

    /** Takes the install id out of a "g:c" answer. */
    static class InstallIdListener implements ResultListener {
        final CountDownLatch done = new CountDownLatch(1);
        int status;
        long installId;
        Exception failure;

        public void onResult(DataConnection request, EncodedStream response) {
            status = response.headerFlags;
            try {
                installId = new DataInputStream(response.openDecodedStream()).readLong();
            } catch (IOException e) {
                failure = e;
            }
            done.countDown();
        }

        public void onFailure(DataConnection request, Exception e) {
            failure = e;
            done.countDown();
        }
    }

    @Test
    public void theServerGivesADistinctInstallIdAtEachRequest() throws Exception {
        MailServer server = new MailServer(Paths.get("stubs/mailbox.txt"));
        server.start(0);
        try {
            // the client-info block carries the id kept from an earlier session
            StoreRegistry.setInstance(new RecordStore2(new MemoryStorage()));
            StoreRegistry.putLong("InstallId", 0x5EEDL);
            Dispatcher.start(new MasfClient(server.getUrl(), new DefaultStreamSource(false),
                    "gmail", "2.0.6", "<unknown>", "Unknown"));

            InstallIdListener first = new InstallIdListener();
            InstallIdListener second = new InstallIdListener();
            DataConnection request = new DataConnection("g:c", 0);
            request.callback = first;
            Dispatcher.getInstance().submit(request, false);
            request = new DataConnection("g:c", 0);
            request.callback = second;
            Dispatcher.getInstance().submit(request, true);

            assertTrue(first.done.await(20, TimeUnit.SECONDS));
            assertTrue(second.done.await(20, TimeUnit.SECONDS));
            assertEquals(null, first.failure);
            assertEquals(null, second.failure);
            assertEquals(200, first.status);
            assertNotEquals(0L, first.installId);
            assertNotEquals(0L, second.installId);
            assertNotEquals(first.installId, second.installId);
        } finally {
            server.stop();
        }
    }
}
