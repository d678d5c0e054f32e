/*
 * Wraps a single widget and draws over it a rounded status pill at its top right, followed by one
 * to three dots that cycle as animation time passes. animateTo advances a 0–999 cycle counter.
 * Only when a status is shown and the dot count changes does it repaint, and then just the pill's
 * band; setStatus(null) hides the pill.
 */
package unnamed;

public final class MarqueeLabel extends Container {

    private final Theme theme;

    private final Widget owner;

    private final int rightMargin;

    private final int topOffset;

    private String status = null;

    private int scrollOffset = 0;

    @Override 
    public final int getPreferredHeight() {
        return Integer.MAX_VALUE;
    }

    @Override 
    public final int getPreferredWidth() {
        return Integer.MAX_VALUE;
    }

    private int dotCount() {
        // Maps the 0–999 cycle to 1–3 dots: offset 400 gives 3*400/1000+1 = 2, and offset 700
        // gives 3.
        return 3 * scrollOffset / 1000 + 1;
    }

    public final void setStatus(String status) {
        this.status = status;
        repaintPill();
    }

    public MarqueeLabel(int rightMargin, int topOffset, Widget owner, Theme theme) {
        // Starts with the wrapped widget's bounds; layout later moves the widget to 0,0 and gives
        // it this container's full size.
        super(owner.x, owner.y, owner.width, owner.height);
        this.rightMargin = rightMargin;
        this.topOffset = topOffset;
        this.owner = owner;
        this.theme = theme;
        add(owner);
    }

    @Override 
    public final void animateTo(int delta) {
        super.animateTo(delta);
        int before = dotCount();
        scrollOffset = (scrollOffset + delta) % 1000;
        int after = dotCount();

        boolean changed = status != null;
        changed &= before != after;
        if (changed) repaintPill();
    }

    public final void repaintOwner(int strength) {
        if (owner != null) owner.repaint(0, 0, width, height);
    }

    @Override 
    public final void layout(int width, int height) {
        if (owner != null) {
            owner.setPosition(0, 0);
            owner.layout(width, height);
        }
        setSize(width, height);
    }

    @Override 
    public final void paint(GraphicsCanvas g, int ox, int oy) {
        super.paint(g, ox, oy);
        if (status != null) {
            Font2 f = theme.getFont();
            int rootRight = this.width;
            int dotW = f.stringWidth(".");
            int dotsW = dotW * 3;
            // Room for the text is the width less 8 pixels of padding, three dot widths and the
            // right margin, so the pill keeps one width whatever the current dot count.
            int maxW = rootRight - 8 - dotsW - rightMargin;
            int endIndex = TextUtils.fitCount(status, f, maxW);
            String shown = status.substring(0, endIndex); 
            int w = f.stringWidth(shown);
            int h = f.getHeight() + 4;
            int pillW = w + dotsW + 8;
            int pillL = ox + rootRight - pillW - rightMargin;
            int pillT = oy + topOffset;

            g.setColor(theme.getShadowColor());
            // The shadow is offset by one pixel, then the border is drawn, then a fill inset by
            // one pixel leaves a border line showing.
            g.fillRoundRect(pillL + 1, pillT + 1, pillW, h, 4, 4);
            g.setColor(theme.getBorderColor());
            g.fillRoundRect(pillL, pillT, pillW, h, 4, 4);
            g.setColor(theme.getHighlightColor());
            g.fillRoundRect(pillL + 1, pillT + 1, pillW - 2, h - 2, 4, 4);

            int textL = pillL + 4;
            int baseY = pillT + 2;
            g.setFont(f);
            g.setColor(theme.getTextColor());
            g.drawString(shown, textL, baseY);
            int repeats = dotCount();
            for (int i = 0; i < repeats; i++) {
                g.drawString(".", textL + w + i * dotW, baseY);
            }
        }
    }

    private void repaintPill() {
        Font2 f = theme.getFont();
        int h = f.getHeight() + 4;
        int w = this.width;
        // The extra pixel in each direction covers the shadow drawn at +1,+1.
        repaint(0, topOffset, w + 1, h + 1);
    }
}
