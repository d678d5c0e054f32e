/*
 * Draws one divider line, horizontal or vertical, centred across the widget's thickness and
 * shortened by the inset at both ends. Its thickness is twice the inset. Along the line it asks
 * for unlimited room only when the matching fill flag is set, and zero otherwise. Layout clamps
 * both preferred sizes to the space offered.
 */
package unnamed;

public final class DividerLine extends Widget {
    private final boolean horizontal;
    private final int lineColor;
    private final int inset;

    private int getExtent() {
        return this.inset * 2;
    }

    public final int getPreferredWidth() {
        return this.horizontal ? getFitLimit() : getExtent();
    }

    public final int getPreferredHeight() {
        return this.horizontal ? getExtent() : getFitLimit();
    }

    private int getFitLimit() {
        return hasFlag(this.horizontal ? FILL_WIDTH : FILL_HEIGHT) ? Integer.MAX_VALUE : 0;
    }

    public final void paint(GraphicsCanvas g, int x, int y) {
        g.setColor(this.lineColor);
        int x1;
        int x2;
        int y1;
        int y2;
        if (!this.horizontal) {
            x2 = this.width / 2;
            x1 = x2;
            y1 = this.inset;
            y2 = this.height - this.inset;
        } else {
            x1 = this.inset;
            y2 = this.height / 2;
            x2 = this.width - this.inset;
            y1 = y2;
        }
        g.drawLine(x + x1, y + y1, x + x2, y + y2);
    }

    public DividerLine(boolean horizontal, int lineColor, int inset) {
        this.horizontal = horizontal;
        this.lineColor = lineColor;
        this.inset = inset;
    }

    public final void layout(int maxWidth, int maxHeight) {
        // Example: a horizontal divider with inset 3 and FILL_WIDTH, offered 200x50, asks for
        // MAX_VALUE by 6 and gets 200x6.
        setSize(Math.min(maxWidth, getPreferredWidth()), Math.min(maxHeight, getPreferredHeight()));
    }
}
