package unnamed;

/**
 * <p>A strip of small symbols in one image: the symbols stand side by side, all of the same width,
 * in the order of the characters of {@link #characters}.</p>
 *
 * <p>The theme keeps two: the key symbols (menu shortcuts) and the attachment-type symbols.</p>
 */
public final class SymbolStrip {
    /** The characters whose symbols the strip holds, in order. */
    public final String characters;

    private final GraphicsCanvas image;

    public SymbolStrip(GraphicsCanvas image, String characters) {
        this.image = image;
        this.characters = characters;
    }

    /**
     * The width of one symbol.
     */
    public int getWidth() {
        // The image width is shared equally: a 60-pixel image for 5 characters gives 12-pixel
        // symbols. characters must not be empty.
        return image.getImageWidth() / characters.length();
    }

    /**
     * The height of the symbols.
     */
    public int getHeight() {
        return image.getImageHeight();
    }

    /**
     * The size of the symbol of a character, 0 when the strip has none for it.
     */
    public int getCharSize(char c) {
        return (characters.indexOf(c) < 0) ? 0 : getWidth();
    }

    /**
     * Draws the symbol of a character with its top left corner at (x, y); nothing when the strip has none for it.
     */
    public void draw(char c, GraphicsCanvas canvas, int x, int y) {
        int index = characters.indexOf(c);
        if (index >= 0) {
            int symbolWidth = getWidth();
            int clipX = canvas.getClipX();
            int clipY = canvas.getClipY();
            int clipWidth = canvas.getClipWidth();
            int clipHeight = canvas.getClipHeight();
            // Clip to this symbol's cell, then shift the whole strip left so that symbol lands at
            // x. With index 2 and 12-pixel symbols the image is drawn at x - 24.
            canvas.clipRect(x, y, symbolWidth, getHeight());
            canvas.drawImage(image, x - index * symbolWidth, y);
            // Put back the saved clip so that later drawing is not cut to this one cell.
            canvas.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
