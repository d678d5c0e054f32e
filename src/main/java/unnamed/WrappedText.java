package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * <p>A text with links, wrapped into lines for a {@link WrapLayout}: the layout tells where each line
 * breaks, and the text paints its lines back through the layout, run by run.</p>
 *
 * <p>It also reads and writes the rows of {description, value} pairs, such as attachment types.</p>
 */
public final class WrappedText {
    private final TextBuffer text;
    private final Link[] links;
    // the index of the first character of each line, once wrapped
    private int[] lineStarts;
    private int lineCount;

    /**
     * @param text the characters
     * @param links the link ranges in the text, in order (end index exclusive)
     */
    public WrappedText(TextBuffer text, Link[] links) {
        this.text = text;
        this.links = links;
    }

    public boolean hasLines() {
        return lineStarts != null;
    }

    /**
     * Breaks the text into lines where the layout finds the breaks.
     */
    public void wrap(WrapLayout layout) {
        // Starts with room for 16 lines and doubles when full. An empty text gives zero lines, not
        // one.
        int[] starts = new int[16];
        int count = 0;
        int offset = 0;
        if (text.length > 0) {
            starts[count++] = 0;
            int next;
            // A break of -1, or one at or past the end, ends the wrapping.
            while ((next = layout.findBreak(text, offset)) != -1 && next < text.length) {
                // max forces at least one character of progress, so a layout that returns the same
                // offset cannot loop forever. With offset 10 and a break at 10, the next line
                // starts at 11.
                offset = Math.max(next, offset + 1);
                if (count == starts.length) {
                    int[] grown = new int[count * 2];
                    System.arraycopy(starts, 0, grown, 0, count);
                    starts = grown;
                }
                starts[count++] = offset;
            }
        }
        lineStarts = starts;
        lineCount = count;
    }

    public int lineCount() {
        return lineCount;
    }

    /**
     * Returns the line that holds a character.
     */
    public int lineAt(int charIndex) {
        int low = 0;
        int high = lineCount - 1;
        while (low < high) {
            // Rounds up so that taking middle always moves low; rounding down would loop once high
            // is low + 1. The result is the last line starting at or before charIndex, and 0 when
            // there are no lines.
            int middle = (low + high + 1) / 2;
            if (lineStarts[middle] <= charIndex) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return low;
    }

    /**
     * Paints the lines from first to last (both included) through the layout, one call of
     * {@link WrapLayout#paintLine} per run of plain text or of one link.
     */
    public void paintLines(int firstLine, int lastLine, WrapLayout layout) {
        int linkIndex = 0;
        for (int line = firstLine; line <= lastLine && line < lineCount; line++) {
            int start = lineStarts[line];
            int end = (line + 1 < lineCount) ? lineStarts[line + 1] : text.length;
            // Trailing newlines of a line are not painted.
            while (end > start && text.chars[end - 1] == '\n') {
                end--;
            }
            // linkIndex only moves forward, so links must be in order and lines painted from first
            // to last. Links that end before this line are passed for good.
            while (linkIndex < links.length && links[linkIndex].endIndex <= start) {
                linkIndex++;
            }
            int x = 0;
            int position = start;
            // A working copy: a link that runs on past this line keeps linkIndex, so the next line
            // paints the rest of it.
            int index = linkIndex;
            while (position < end) {
                Link link = (index < links.length) ? links[index] : null;
                if (link == null || link.startIndex >= end) {
                    // Each paintLine returns the x where the next run on the same line starts.
                    x = layout.paintLine(line, x, text, position, end, null);
                    position = end;
                } else if (link.startIndex > position) {
                    x = layout.paintLine(line, x, text, position, link.startIndex, null);
                    position = link.startIndex;
                } else {
                    // A link that runs past the line end is cut there; the next line paints its
                    // rest.
                    int runEnd = Math.min(end, link.endIndex);
                    x = layout.paintLine(line, x, text, position, runEnd, link);
                    position = runEnd;
                    index++;
                }
            }
        }
    }

    public int linkCount() {
        return links.length;
    }

    public Link linkAt(int index) {
        return links[index];
    }

    // ---------------------------------------------------------------- {description, value} rows

    public static String getDescription(String[] row) {
        return row[0];
    }

    public static String getValue(String[] row) {
        return row[1];
    }

    /**
     * The format is an int row count, then for each row an int length and that many UTF strings,
     * as writeNames writes them. A negative count throws NegativeArraySizeException.
     */
    public static String[][] readNames(DataInput input) throws IOException {
        int count = input.readInt();
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            String[] row = new String[input.readInt()];
            for (int j = 0; j < row.length; j++) {
                row[j] = input.readUTF();
            }
            rows[i] = row;
        }
        return rows;
    }

    public static void writeNames(String[][] rows, DataOutput output) throws IOException {
        output.writeInt(rows.length);
        for (int i = 0; i < rows.length; i++) {
            output.writeInt(rows[i].length);
            for (int j = 0; j < rows[i].length; j++) {
                output.writeUTF(rows[i][j]);
            }
        }
    }
}
