package unnamed;

import java.io.IOException;

/**
 * A source of characters.
 */
public abstract class CharSource {
    /**
     * Reads up to count characters into buf (or skips them when buf is null).
     *
     * @return the number of characters read, 0 at the end of the input.
     */
    public abstract int read(TextBuffer buf, int count) throws IOException;
}
