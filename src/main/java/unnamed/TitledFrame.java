/*
 * Wraps one inner form beneath a title bar drawn with the theme's font, colours and a horizontal
 * gradient. Layout places the inner form below the bar and sizes the frame around it. Paint clips
 * children to the area below the bar, restores the clip, then draws the bar only where it is
 * visible. Menu updates are passed straight to the inner form.
 */
package unnamed;

public final class TitledFrame extends BaseForm {
    private final BaseForm inner;
    private final Theme theme;
    private String title;

    private int getTitleHeight() {
        // Example: a 16px title font gives a 20px bar.
        return 2 + this.theme.getTitleFont().getHeight() + 2;
    }

    public final void update(MenuBuilder menuBuilder) {
        this.inner.update(menuBuilder);
    }

    public TitledFrame(BaseForm inner, String title, Theme theme) {
        this.inner = inner;
        this.title = title;
        this.theme = theme;
        add(inner);
    }

    public final void setTitle(String title) {
        this.title = title;
        // Only the bar region is repainted, since the inner form is unaffected.
        repaint(0, 0, this.width, getTitleHeight());
    }

    public final void layout(int maxWidth, int maxHeight) {
        int titleHeight = getTitleHeight();
        this.inner.setPosition(0, titleHeight);
        // The inner form gets the remaining height, never less than zero.
        this.inner.layout(maxWidth, Math.max(0, maxHeight - titleHeight));
        setSize(this.inner.width, this.inner.height + titleHeight);
    }

    public final void paint(GraphicsCanvas g, int x, int y) {
        int width = this.width;
        int height = this.height;
        int titleHeight = getTitleHeight();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Intersecting with the saved clip keeps children from painting over the bar; the original
        // clip is restored afterwards.
        g.clipRect(x, y + titleHeight, width, height - titleHeight);
        super.paint(g, x, y);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // Only draw the title bar when it intersects the clip area
        if (clipY < y + titleHeight && clipY + clipHeight > y) {
            Font2 titleFont = this.theme.getTitleFont();
            int titleColor = this.theme.getTitleColor();
            int gradientStart = this.theme.getGradientStart();
            int gradientEnd = this.theme.getGradientEnd();
            g.setColor(this.theme.getTopLineColor());
            g.drawLine(x, y, x + width, y);
            MailController.fillHorizontalGradient(g, gradientStart, gradientEnd, x, y + 1, width, titleHeight - 2);
            g.setColor(this.theme.getBottomLineColor());
            g.drawLine(x, y + titleHeight - 1, x + width, y + titleHeight - 1);
            g.setColor(titleColor);
            g.setFont(titleFont);
            String title = this.title;
            int titleWidth = titleFont.stringWidth(title);
            int maxWidth = width - 8;
            // A title that fits within 4px margins is centred; otherwise it is truncated with an
            // ellipsis starting 4px in.
            if (titleWidth <= maxWidth) {
                g.drawString(title, x + ((width - titleWidth) / 2), y + 2);
                return;
            }
            TextUtils.drawTruncated(g, x + 4, y + 2, title, maxWidth);
        }
    }
}
