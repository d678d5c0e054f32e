package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads markup text, decoding character entities and removing anchor tags
 * while recording the character range of each link.
 */
public final class LinkExtractor extends MarkableReader {
    private static final int hrefPrefixLength = "a href=\"".length();
    private static final int quoteCloseLength = "\">".length();
    private static final int endTagLength = "/a>".length();
    private TextBuffer textBuffer;
    private int position;
    private boolean atEof;
    private Vector links;
    private Link pendingLink;

    public final Link[] compact() {
        if (this.atEof) {
            Link[] conversationArr = new Link[this.links.size()];
            this.links.copyInto(conversationArr);
            return conversationArr;
        }
        throw new RuntimeException("Cannot retrieve Links until EOF reached");
    }

    public final void setSource(Context context, int length) {
        super.setSource(context, length);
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
            int readByte;
            boolean again;
            scan:
            do {
                readByte = readByte();
                if (readByte != '<') {
                    if (readByte == '&') {
                        mark();
                        this.textBuffer.setLength(0);
                        int readToBuffer = readToBuffer(this.textBuffer, 0, 9, true);
                        int i3 = 0;
                        while (i3 < readToBuffer && this.textBuffer.charAt(i3) != ';') {
                            i3++;
                        }
                        reset(false);
                        if (i3 < readToBuffer) {
                            if ('#' != this.textBuffer.charAt(0)) {
                                String substring = this.textBuffer.substring(0, i3);
                                if ("amp".equals(substring)) {
                                    readByte = '&';
                                } else if ("lt".equals(substring)) {
                                    readByte = '<';
                                } else if ("gt".equals(substring)) {
                                    readByte = '>';
                                } else if ("quot".equals(substring)) {
                                    readByte = '"';
                                } else if ("apos".equals(substring)) {
                                    readByte = '\'';
                                } else {
                                    readByte = -1;
                                }
                            } else {
                                try {
                                    if ('x' != this.textBuffer.charAt(1)) {
                                        readByte = Integer.parseInt(this.textBuffer.substring(1, i3));
                                    } else {
                                        readByte = Integer.parseInt(this.textBuffer.substring(2, i3), 16);
                                    }
                                } catch (NumberFormatException e) {
                                    readByte = -1;
                                }
                            }
                            if (readByte != -1) {
                                skipBytes(i3 + 1);
                                break;
                            }
                        }
                        readByte = '&';
                    } else if (readByte == -1) {
                        this.atEof = true;
                        if (this.pendingLink != null) {
                            throw new IOException("Unbalanced markup");
                        }
                        return -1;
                    }
                    break;
                }
                mark();
                if (matchPrefix("a href=\"") == hrefPrefixLength) {
                    int readByte2;
                    do {
                        readByte2 = readByte();
                        if (readByte2 == -1) {
                            again = false;
                            reset(false);
                            continue scan;
                        }
                    } while (readByte2 != '"');
                    if (readByte() == '>') {
                        int bytesSinceMark = bytesSinceMark() - (hrefPrefixLength + quoteCloseLength);
                        reset(false);
                        skipBytes(hrefPrefixLength);
                        this.textBuffer.setLength(0);
                        readToBuffer(this.textBuffer, 0, bytesSinceMark, true);
                        skipBytes(quoteCloseLength);
                        this.pendingLink = new Link(this.position, this.textBuffer.toString());
                        again = true;
                        continue;
                    }
                } else {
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
                reset(false);
                again = false;
            } while (again);
            this.position++;
            return readByte;
        }
        return -1;
    }
}
