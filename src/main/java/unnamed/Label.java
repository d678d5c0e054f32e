/*
 * Sizes and draws a widget that shows its image if set, else its text value in the theme font.
 * With neither, the preferred size is 0 by 0 and paint draws nothing. The image wins even when a
 * value is set too.
 */
package unnamed;

/**
 * Shows an image, or, when it has none, a line of text, with a margin around it.
 */
public final class Label extends Widget {
    private GraphicsCanvas image;
    private String value;

    public Label(GraphicsCanvas image) {
        this.image = image;
    }

    public final void setImage(GraphicsCanvas image) {
        this.image = image;
        invalidate();
    }

    public final void setValue(String value) {
        this.value = value;
        invalidate();
    }

    public final int getPreferredWidth() {
        if (image != null) {
            // Spacing is added on both sides, e.g. a 16-pixel image with spacing 2 prefers 20.
            return image.getImageWidth() + 2 * getSpacing();
        }
        if (value != null) {
            return Theme.getInstance().getFont().stringWidth(value) + 2 * getSpacing();
        }
        return 0;
    }

    public final int getPreferredHeight() {
        if (image != null) {
            return image.getImageHeight() + 2 * getSpacing();
        }
        if (value != null) {
            return Theme.getInstance().getFont().getHeight() + 2 * getSpacing();
        }
        return 0;
    }

    public final void paint(GraphicsCanvas g, int x, int y) {
        if (image != null) {
            // The image is centred in the full bounds, while text starts at the spacing offset and
            // is truncated to the inner width.
            g.drawImage(image, x + (width - image.getImageWidth()) / 2, y + (height - image.getImageHeight()) / 2);
        } else if (value != null) {
            Font2 font = Theme.getInstance().getFont();
            g.setFont(font);
            g.setColor(-16777216);
            TextUtils.drawTruncated(g, x + getSpacing(), y + getSpacing(), value, width - 2 * getSpacing());
        }
    }
}
