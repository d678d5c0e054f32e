package unnamed;

import java.io.IOException;

/**
 * Buffered reader over a source with mark/reset support. It also records the
 * offsets at which a {@link WrapLayout} breaks the text into lines.
 */
public class MarkableReader extends CharSource {
    private CharSource source;
    private TextBuffer buffer;
    private int bufPos;
    private int bufBase;
    private int lineRemaining;
    private WrapLayout lineBreaker;
    private HttpResource offsets;
    /**
     * -1 means no mark is set.
     */
    private int markPos = -1;

/**
 * Appends the next len characters to the target buffer, or skips them when it is null.
 */
    private int readPending(TextBuffer trg, int len) throws IOException {
        return readToBuffer(trg, trg != null ? trg.length : 0, len, true);
    }

    public int[] getOffsets() {
        int[] copy= new int[offsets.length];
        offsets.getInts(0, copy, 0, copy.length);
        return copy;
    }

    public MarkableReader(boolean b) { this(); }

    public final int bytesSinceMark() {
        // Returns -1 when unmarked.
        if (markPos >= 0) return bufPos - markPos;
        else return -1;
    }

    public final void mark() {
        markPos = bufPos;
    }

    public MarkableReader() { }

    public final void unmark() {
        markPos = -1;
    }

    public final void reset(boolean preserve) {
        // With preserve set the mark survives, so the same span can be read again.
        if (markPos < 0) throw new RuntimeException("Input was not marked before reset");
        bufPos = markPos;
        if (!preserve) markPos = -1;
    }

    public void init(CharSource src, int length, WrapLayout lineBreaker) {
        // The buffer holds at least a full line, so one scan can always find a break.
        setSource(src, Math.max(lineBreaker.getMaxLineLength(), length));

        this.lineBreaker= lineBreaker;
        mark();
        lineRemaining= 0;

        if (offsets == null) offsets= new HttpResource(32);
        else offsets.setLength(0);
        // Offset 0 starts the first line; every later entry is where a line starts.
        offsets.addInt(0);
    }

    public void setSource(CharSource src, int length) {
        this.source= src;
        // A new source drops the old mark, since its positions no longer apply.
        markPos = -1;
        bufPos= bufBase= 0;

        if (buffer == null) buffer= new TextBuffer(length);
        else {
            buffer.ensureCapacity(length);
            buffer.setLength(0);
        }
    }

    public final int readByte() throws IOException {
        if (bufPos == buffer.length) {
            int pos= compact();
            // Reads the larger of the free space and the retained length. With capacity 100 and 30
            // kept, it reads 70; with 80 kept, it reads 80.
            int len= Math.max(buffer.capacity() - pos, pos);
			if (source.read(buffer, len) == 0) return -1;
        }
        return buffer.charAt(bufPos++);
    }

/** Reads up to a limit of the next bytes without processing.  Returns the actual number of bytes skipped. */
    public final int skipBytes(int limit) throws IOException {
    	int rem= buffer.length - bufPos;
        if (rem < limit) {
            compact();
            // With no mark the skipped text is not kept: it is read into null and the buffer
            // emptied.
            if (markPos == -1) {
                int len = source.read(null, limit - rem);
                rem += len;

                bufPos= 0;
                buffer.setLength(0);
                return rem;
            } else {
                // Marked text is read into the buffer so reset can return to it.
                int len = source.read(buffer, limit - rem);
                rem += len;
                
                if (rem < limit) limit = rem;
            }
        }
        bufPos += limit;
        return limit;
    }

/**
 * Removes portion of String buffer on left side of the mark, or of the current position if unmarked.
 */
    private int compact() {
        // Keeps everything from the mark onward, so a reset still works after compaction.
        int start= markPos == -1? bufPos: markPos;
        int end= buffer.length, len= end - start;
        if (start > 0) {
            buffer.copyFrom(0, buffer, start, end);
            buffer.setLength(len);
            // bufBase is the absolute offset of buffer[0]. With start 10 and 50 buffered, 40
            // remain, bufBase grows by 10 and bufPos drops by 10.
            bufBase += start;
            bufPos -= start;
            if (markPos != -1) markPos -= start;
        }
        return len;
    }

	/**
	 * lineRemaining is the number of characters left before the next recorded line break. Reads
	 * that cross it first finish the current line, then scan ahead for more breaks.
	 */
	public int read(TextBuffer buf, int count) throws IOException {
        int len = 0;

        for ( ; ; ) {
            if (count<= lineRemaining) break;

            reset(false);
            len += readPending(buf, lineRemaining);
            count -= lineRemaining;

            int minLen= lineBreaker.getMaxLineLength();
            if (markPos == -1) {
                mark();
            }
            skipBytes(minLen);

            TextBuffer subject= buffer;
            // Absolute offset of the mark, so break offsets recorded in offsets are relative to
            // the whole source.
            int baseOff= markPos >= 0? bufBase + markPos: -1;

            int off= 0, lastOff;
            for ( ; ; ) {
                lastOff= off;
                off= lineBreaker.findBreak(subject, off);
                if (off == -1) break;

                offsets.addInt(baseOff + off);
            }
            // Text after the last break is not counted yet; the next call rescans it.
            lineRemaining= lastOff;

            if (lineRemaining == 0) {
                // With no break found, all scanned text becomes one line, and this call stops at
                // its end.
                lineRemaining= subject.length;
                if (lineRemaining > 0) {
                    offsets.addInt(baseOff + lineRemaining);
                    count= lineRemaining;
                }
                break;
            }
        }

        reset(false);
        len += readPending(buf, count);
        lineRemaining -= count;

        // The mark is set again here, at the start of the next unread text.
        mark();
        return len;
    }

/**
 * Returns index of first mismatch between String buffer and given String.
 * If the buffer starts with the given String, then length of String is returned;
 * if the String buffer becomes exhausted, then length of buffer is returned.
 */
	public final int matchPrefix(String prefix) throws IOException {
        int len= prefix.length();
    	int rem= buffer.length - bufPos;
        if (rem < len) {
            compact();
            int n= source.read(buffer, len - rem);
            rem += n;
            
            // Compares only what the source could supply.
            if (rem < len) len = rem;
        }

        int end= bufPos + len;
    	int i= 0;
        for ( ; bufPos < end; ++i) {
            if (buffer.charAt(bufPos) != prefix.charAt(i)) break;
            // Advances only past matching characters, so a mismatch leaves the position at that
            // character.
            ++bufPos;
        }
        return i - 0;
    }

/**
 * Copies up to len characters from the current position into trg at trgOff
 * (inserting when append is set) and advances past them.
 * Returns the number of characters consumed.
 */
	public final int readToBuffer(TextBuffer trg, int trgOff, int len, boolean append) throws IOException {
    	int rem= buffer.length - bufPos;
        if (rem < len) {
            compact();
            int n= source.read(buffer, len - rem);
            rem += n;
            
            if (rem < len) len = rem;
        }

        int end= bufPos + len;
        if (trg != null) {
	        if (append) trg.insertFrom(trgOff, buffer, bufPos, end);
	        else trg.copyFrom(trgOff, buffer, bufPos, end);
        }
        bufPos= end;
        return len;
    }
}
