/*
 * Builds MASF response bodies by hand and feeds them to MasfClient.readResponse, with one
 * ServiceRequest per listener whose index is its position in the array. Each frame is a length, a
 * kind word and a body of index, status, encoding list and data. The Recorder listener keeps the
 * status and the fully decoded text, or the failure it got. The tests then check which listener
 * got what, that answered slots in the requests array are cleared, and that a stream opened in a
 * listener outlives the response.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * The MASF framing as the Dispatcher's exchange reads it (MasfClient.readResponse): frames go to their requests by
 * index, other kinds are skipped, encodings are undone last first, an unknown one fails its request only, and a frame
 * kept by its listener stays readable.
 */
public class MasfFramingTest {

    /** Reads each answer's data as UTF-8 text, as the real listeners read theirs. */
    static class Recorder implements ResultListener {
        /**
         * They stay null or 0 when the listener is never called, which the checks tell apart from
         * an empty answer.
         */
        String text;
        int status;
        Exception failure;

        public void onResult(ServiceRequest request, EncodedStream response) {
            // The status written into the frame arrives as the header flags.
            status = response.headerFlags;
            try {
                InputStream in = response.openDecodedStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int b; (b = in.read()) >= 0;) {
                    out.write(b);
                }
                text = new String(out.toByteArray(), "UTF-8");
            } catch (IOException e) {
                failure = e;
            }
        }

        public void onFailure(ServiceRequest request, Exception e) {
            failure = e;
        }
    }

    private static Object[] requests(Recorder[] listeners) {
        Object[] requests = new Object[listeners.length];
        for (int i = 0; i < listeners.length; i++) {
            ServiceRequest request = new ServiceRequest("g:t", 0);
            // A frame's index picks the slot in this array, so frame index i reaches listeners[i].
            request.index = i;
            request.callback = listeners[i];
            requests[i] = request;
        }
        return requests;
    }

    private static void frame(DataOutputStream out, int index, int status, String encoding, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(bytes);
        f.writeShort(index);
        f.writeShort(status);
        f.writeUTF(encoding);
        f.writeInt(data.length);
        f.write(data);
        // The length counts only the body after the kind word: for "third" with encoding "n" it is
        // 2 + 2 + 3 + 4 + 5 = 16 bytes.
        out.writeInt(bytes.size());
        out.writeShort(0x8100);
        out.write(bytes.toByteArray());
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }

    private static void read(byte[] body, Object[] requests) throws IOException {
        HttpResource response = new HttpResource(new DataInputStream(new ByteArrayInputStream(body)));
        MasfClient.readResponse(response, requests);
        // The response is closed here, before the last test reads the stream its listener kept.
        response.closeStream();
    }

    @Test
    public void framesGoToTheirListenersByIndexAndAnOtherKindIsSkipped() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeShort(2);
        frame(out, 2, 200, "n", "third".getBytes("UTF-8"));
        // A block of another kind with a length of 3 for its three bytes, which the reader must
        // skip to stay in step with the frames after it.
        out.writeInt(3);
        out.writeShort(0x1234);
        out.write(new byte[] {9, 9, 9});
        // Frames come out of index order; an empty encoding with no data gives the listener a 304
        // status and empty text.
        frame(out, 0, 304, "", new byte[0]);
        frame(out, 1, 200, "n", "second".getBytes("UTF-8"));
        Recorder[] listeners = {new Recorder(), new Recorder(), new Recorder()};
        Object[] requests = requests(listeners);

        read(body.toByteArray(), requests);

        assertEquals(304, listeners[0].status);
        assertEquals("", listeners[0].text);
        assertEquals("second", listeners[1].text);
        assertEquals("third", listeners[2].text);
        for (int i = 0; i < 3; i++) {
            assertNull(listeners[i].failure);
            // The reader clears each request slot it answered.
            assertNull(requests[i]);
        }
    }

    @Test
    public void gzipAndNoneEncodingsAreDecodedLastFirst() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeShort(2);
        frame(out, 0, 200, "g", gzip("zipped".getBytes("UTF-8")));
        // Encodings apply in list order, so decoding runs from the last one: none, then gzip, then
        // none.
        frame(out, 1, 200, "n,g,n", gzip("both".getBytes("UTF-8")));
        Recorder[] listeners = {new Recorder(), new Recorder()};

        read(body.toByteArray(), requests(listeners));

        assertEquals("zipped", listeners[0].text);
        assertEquals("both", listeners[1].text);
    }

    @Test
    public void anUnknownEncodingFailsItsRequestOnly() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeShort(2);
        // Since Recorder.onResult catches only IOException, the IllegalArgumentException checked
        // below can only have come through onFailure, and the next frame is still read.
        frame(out, 0, 200, "x", "secret".getBytes("UTF-8"));
        frame(out, 1, 200, "n", "fine".getBytes("UTF-8"));
        Recorder[] listeners = {new Recorder(), new Recorder()};

        read(body.toByteArray(), requests(listeners));

        assertTrue(listeners[0].failure instanceof IllegalArgumentException);
        assertNull(listeners[0].text);
        assertEquals("fine", listeners[1].text);
    }

    @Test
    public void aFrameKeptByItsListenerCanBeReadAfterTheNextFrames() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeShort(2);
        frame(out, 0, 200, "n", "kept".getBytes("UTF-8"));
        frame(out, 1, 200, "n", "next".getBytes("UTF-8"));
        final InputStream[] kept = new InputStream[1];
        Recorder keeper = new Recorder() {
            // Opens the decoded stream but reads nothing, so its data is read only after the later
            // frames and the close of the response.
            public void onResult(ServiceRequest request, EncodedStream response) {
                try {
                    kept[0] = response.openDecodedStream();
                } catch (IOException e) {
                    failure = e;
                }
            }
        };
        Recorder[] listeners = {keeper, new Recorder()};

        read(body.toByteArray(), requests(listeners));

        assertEquals("next", listeners[1].text);
        DataInputStream in = new DataInputStream(kept[0]);
        byte[] data = new byte[4];
        in.readFully(data);
        assertEquals("kept", new String(data, "UTF-8"));
        // Exactly four bytes and then end of stream: the kept stream ends with its own frame's
        // data.
        assertEquals(-1, in.read());
    }
}
