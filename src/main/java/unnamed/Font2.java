package unnamed;

/**
 * A font: it measures text and draws it on a canvas, in its own colour when it has one.
 */
public interface Font2 {
    int getHeight();

    int stringWidth(String text);

    /**
     * Width of the length characters of text starting at offset.
     */
    int substringWidth(String text, int offset, int length);

    int charWidth(char c);

    /**
     * Width of data[offset] to data[offset + length - 1].
     */
    int charsWidth(char[] data, int offset, int length);

    void drawString(GraphicsCanvas canvas, String text, int x, int y);

    void drawSubstring(GraphicsCanvas canvas, String text, int offset, int length, int x, int y);

    void drawChars(GraphicsCanvas canvas, char[] data, int offset, int length, int x, int y);

    int getColor();

    void setColor(int color);
}
