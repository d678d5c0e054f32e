/*
 * Growable char buffer with a public array and length, used to build strings by appending
 * characters, decoding bytes through MailController.decodeUtf8Char, and copying or inserting
 * ranges from other buffers. makeRoom is the one place that grows the array and shifts the tail,
 * and callers store the length it returns.
 */
package unnamed;

import java.io.IOException;

public final class TextBuffer {

    public char[] chars;

    public int length;

    public TextBuffer(int initialCapacity) {
        chars = new char[growSize(0, initialCapacity)];
    }

    private static int growSize(int cur, int min) {
        // Capacity grows by at least half and is never below 60: growSize(0, 10) gives 60, and
        // growSize(60, 1) gives 90.
        return Math.max(cur + Math.max(min, cur / 2), 60);
    }

    public final int capacity() {
        return chars.length;
    }

    @Override 
    public final String toString() {
        return substring(0, length);
    }

    public final TextBuffer setLength(int n) {
        if (n > length) {
            ensureCapacity(n);
            // New positions are zero-filled so that old chars beyond length do not reappear.
            for (int i = length; i < n; ++i) chars[i] = '\0';
        }
        length = n;
        return this;
    }

    public final String substring(int start, int end) {
        if (end > length) throw new IndexOutOfBoundsException();
        return new String(chars, start, end - start);
    }

    public final TextBuffer ensureCapacity(int min) {
        // Only grows the array: the tail shift is empty because fromIndex equals length, and the
        // returned end is dropped, so length is unchanged.
        if (min - chars.length > 0) makeRoom(length, min - length);
        return this;
    }

    public final TextBuffer append(char c) {
        if (length < chars.length) {
            chars[length++] = c;
        } else {
            makeRoom(length, 1);
            chars[length++] = c;
        }
        return this;
    }

    public final char charAt(int ix) {
        if (ix >= length) throw new IndexOutOfBoundsException();
        return chars[ix];
    }

    private int makeRoom(int fromIndex, int delta) {
        int newEnd = length + delta;
        int shiftLen = length - fromIndex;
        if (delta > 0) {
            int need = newEnd - chars.length;
            if (need > 0) {
                // Only the first length chars are copied into the larger array.
                char[] newArr = new char[growSize(chars.length, need)];
                System.arraycopy(chars, 0, newArr, 0, length);
                chars = newArr;
            }
        }
        if (shiftLen > 0 && delta != 0) {
            // Moves chars[fromIndex, length) right by delta to open a gap for the caller to fill.
            System.arraycopy(chars, fromIndex, chars, fromIndex + delta, shiftLen);
        }
        return newEnd;
    }

    public final int appendDecoded(byte[] src, int from, int count) throws IOException {
        int dstPos = length;
        int fromIx = from;
        if (dstPos <= length) {
            length = makeRoom(dstPos, count - (dstPos - dstPos));
            // count is a number of chars, not bytes. Each decoded int carries the char in its low
            // 16 bits and the bytes consumed above them, so 0x200E9 writes 'é' and advances 2. The
            // method returns the total bytes consumed.
            for (int remaining = count; remaining-- > 0; dstPos++) {
                int decoded = MailController.decodeUtf8Char(src, fromIx);
                chars[dstPos] = (char) decoded;
                int bytesUsed = decoded >>> 16;
                fromIx += bytesUsed;
            }
            return fromIx - from;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public final TextBuffer copyFrom(int dstStart, TextBuffer src, int srcStart, int srcEnd) {
        char[] srcArr = src.chars;
        int srcLen = src.length;
        int len = srcEnd - srcStart;
        // Overwrites in place, so the destination range must already lie within length.
        if (dstStart + len > length || srcEnd > srcLen) throw new IndexOutOfBoundsException();
        System.arraycopy(srcArr, srcStart, chars, dstStart, len);
        return this;
    }

    public final TextBuffer insertFrom(int dstStart, TextBuffer src, int srcStart, int srcEnd) {
        char[] srcArr = src.chars;
        int srcLen = src.length;
        int offset = dstStart - dstStart;
        if (offset < 0 || dstStart > length || srcEnd > srcLen) throw new IndexOutOfBoundsException();
        int len = srcEnd - srcStart;
        // Opens a gap of len chars at dstStart by shifting the tail, then copies the source range
        // into it.
        length = makeRoom(dstStart, len - offset);
        System.arraycopy(srcArr, srcStart, chars, dstStart, len);
        return this;
    }
}
