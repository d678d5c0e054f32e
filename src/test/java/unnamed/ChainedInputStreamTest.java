package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class ChainedInputStreamTest {

    private static InputStream bytes(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void readsAcrossStreamsByteAndBlockWise() throws IOException {
        ChainedInputStream in = new ChainedInputStream(new InputStream[] {bytes("ab"), bytes(""), bytes("cd")});
        assertEquals('a', in.read());
        byte[] buf = new byte[5];
        assertEquals(3, in.read(buf, 1, 4));
        assertArrayEquals(new byte[] {0, 'b', 'c', 'd', 0}, buf);
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(buf, 0, 1));
    }

    @Test
    public void skipsAcrossStreams() throws IOException {
        ChainedInputStream in = new ChainedInputStream(bytes("abc"), bytes("def"));
        assertEquals(4, in.skip(4));
        assertEquals('e', in.read());
        assertEquals(1, in.skip(10));
        assertEquals(0, in.skip(1));
    }

    @Test
    public void closeClosesEveryStreamAndReportsAFailure() {
        final boolean[] closed = new boolean[2];
        InputStream failing = new InputStream() {
            public int read() { return -1; }
            public void close() throws IOException { closed[0] = true; throw new IOException(); }
        };
        InputStream last = new InputStream() {
            public int read() { return -1; }
            public void close() { closed[1] = true; }
        };
        ChainedInputStream in = new ChainedInputStream(failing, last);
        try {
            in.close();
            fail("a failed close must be reported");
        } catch (IOException expected) {
        }
        assertTrue(closed[0] && closed[1]);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void refusesARangeOutsideTheBuffer() throws IOException {
        new ChainedInputStream(bytes("a"), bytes("b")).read(new byte[2], 1, 2);
    }
}
