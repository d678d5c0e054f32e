package unnamed;

/**
 * A pool of text buffers reserved up front, so that text work does not allocate them one by one.
 */
public final class BufferPool {
    private final StringBuffer[] buffers;

    /**
     * Every slot gets its own empty buffer, so no slot is null; a negative count throws.
     */
    public BufferPool(int count) {
        buffers = new StringBuffer[count];
        for (int i = 0; i < count; i++) {
            buffers[i] = new StringBuffer();
        }
    }
}
