/*
 * Each read() call returns one output character. The position counter only advances for characters
 * actually returned, so each link's start and end indexes count decoded text, not input bytes.
 * setSource must run first to reset the buffer, link list, position and pending link. An opening
 * anchor stores a pending Link holding its href, and the matching closing tag sets its end index
 * and appends it. getLinks works only after read has returned -1.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads markup text, decoding character entities and removing anchor tags
 * while recording the character range of each link.
 */
public final class LinkExtractor extends MarkableReader {
    /**
     * Fixed tag lengths, used to work out the href length from the bytes read since the mark.
     */
    private static final int hrefPrefixLength = "a href=\"".length();
    private static final int quoteCloseLength = "\">".length();
    private static final int endTagLength = "/a>".length();
    private TextBuffer textBuffer;
    private int position;
    private boolean atEof;
    private Vector links;
    private Link pendingLink;

    /**
     * copyInto fills a fresh array on each call, so callers cannot alter the stored list.
     */
    public final Link[] getLinks() {
        if (this.atEof) {
            Link[] result = new Link[this.links.size()];
            this.links.copyInto(result);
            return result;
        }
        throw new RuntimeException("Cannot retrieve Links until EOF reached");
    }

    /**
     * The buffer and vector are reused across sources rather than reallocated.
     */
    public final void setSource(CharSource source, int length) {
        super.setSource(source, length);
        if (this.textBuffer == null) {
            this.textBuffer = new TextBuffer(0);
        } else {
            this.textBuffer.setLength(0);
        }
        if (this.links == null) {
            this.links = new Vector();
        } else {
            this.links.setSize(0);
        }
        this.position = 0;
        this.atEof = false;
        this.pendingLink = null;
    }

    public final int read() throws IOException {
        if (!this.atEof) {
            int c;
            boolean again;
            scan:
            do {
                c = readByte();
                if (c != '<') {
                    if (c == '&') {
                        // Looks up to 9 characters ahead for the terminating ';'. reset(false)
                        // rewinds, so nothing is consumed unless an entity is recognised.
                        mark();
                        this.textBuffer.setLength(0);
                        int length = readToBuffer(this.textBuffer, 0, 9, true);
                        int end = 0;
                        while (end < length && this.textBuffer.charAt(end) != ';') {
                            end++;
                        }
                        reset(false);
                        if (end < length) {
                            // Example: for "&lt;b", the buffer holds "lt;b" and end is 2, so "lt"
                            // gives '<' and skipBytes(3) consumes "lt;".
                            if ('#' != this.textBuffer.charAt(0)) {
                                String entity = this.textBuffer.substring(0, end);
                                if ("amp".equals(entity)) {
                                    c = '&';
                                } else if ("lt".equals(entity)) {
                                    c = '<';
                                } else if ("gt".equals(entity)) {
                                    c = '>';
                                } else if ("quot".equals(entity)) {
                                    c = '"';
                                } else if ("apos".equals(entity)) {
                                    c = '\'';
                                } else {
                                    c = -1;
                                }
                            } else {
                                try {
                                    // "&#65;" parses "65" in decimal, and "&#x41;" parses "41" in
                                    // base 16; both give 65.
                                    if ('x' != this.textBuffer.charAt(1)) {
                                        c = Integer.parseInt(this.textBuffer.substring(1, end));
                                    } else {
                                        c = Integer.parseInt(this.textBuffer.substring(2, end), 16);
                                    }
                                } catch (NumberFormatException e) {
                                    c = -1;
                                }
                            }
                            if (c != -1) {
                                skipBytes(end + 1);
                                break;
                            }
                        }
                        // An unknown entity, a bad number or no ';' within the window returns the
                        // '&' literally, and the text after it is read normally.
                        c = '&';
                    } else if (c == -1) {
                        this.atEof = true;
                        // Reaching the end while a link is still open is rejected.
                        if (this.pendingLink != null) {
                            throw new IOException("Unbalanced markup");
                        }
                        return -1;
                    }
                    break;
                }
                mark();
                // After a '<', the mark lets the reader rewind if the text is not a recognised
                // anchor tag.
                if (matchPrefix("a href=\"") == hrefPrefixLength) {
                    int ch;
                    do {
                        ch = readByte();
                        // The closing quote never arrives, so the reader rewinds and the loop
                        // exits with c still '<', returning it as text.
                        if (ch == -1) {
                            again = false;
                            reset(false);
                            continue scan;
                        }
                    } while (ch != '"');
                    if (readByte() == '>') {
                        // Example: for `a href="x.html">`, 16 bytes were read since the mark;
                        // minus 8 and 2 leaves the 6-byte URL.
                        int bytesSinceMark = bytesSinceMark() - (hrefPrefixLength + quoteCloseLength);
                        reset(false);
                        skipBytes(hrefPrefixLength);
                        this.textBuffer.setLength(0);
                        readToBuffer(this.textBuffer, 0, bytesSinceMark, true);
                        skipBytes(quoteCloseLength);
                        // The link starts at the index of the next character returned; again=true
                        // makes the loop read that character.
                        this.pendingLink = new Link(this.position, this.textBuffer.toString());
                        again = true;
                        continue;
                    }
                } else {
                    // Returns to the mark and tests for a closing anchor tag instead.
                    reset(true);
                    if (matchPrefix("/a>") == endTagLength) {
                        if (this.pendingLink != null) {
                            this.pendingLink.endIndex = this.position;
                            this.links.addElement(this.pendingLink);
                            this.pendingLink = null;
                            again = true;
                            unmark();
                            continue;
                        }
                        throw new IOException("Unbalanced markup");
                    }
                }
                // A '<' that begins neither tag, or an href not followed by '>', is returned as
                // plain text after rewinding.
                reset(false);
                again = false;
            } while (again);
            this.position++;
            return c;
        }
        return -1;
    }
}
