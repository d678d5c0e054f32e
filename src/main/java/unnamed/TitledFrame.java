package unnamed;

public final class TitledFrame extends BaseForm {
    private final BaseForm inner;
    private final Theme theme;
    private String title;

    private int getTitleHeight() {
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

    public final void setTitle(String str) {
        this.title = str;
        repaint(0, 0, this.width, getTitleHeight());
    }

    public final void layout(int maxWidth, int maxHeight) {
        int height = getTitleHeight();
        this.inner.setPosition(0, height);
        this.inner.layout(maxWidth, Math.max(0, maxHeight - height));
        setSize(this.inner.width, this.inner.height + height);
    }

    public final void paint(GraphicsCanvas g, int x, int y) {
        int i = this.width;
        int i2 = this.height;
        int height = getTitleHeight();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y + height, i, i2 - height);
        super.paint(g, x, y);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // Only draw the title bar when it intersects the clip area
        if (clipY < y + height && clipY + clipHeight > y) {
            Font2 titleFont = this.theme.getTitleFont();
            int titleColor = this.theme.getTitleColor();
            int gradientStart = this.theme.getGradientStart();
            int gradientEnd = this.theme.getGradientEnd();
            g.setColor(this.theme.getTopLineColor());
            g.drawLine(x, y, x + i, y);
            MailController.fillHorizontalGradient(g, gradientStart, gradientEnd, x, y + 1, i, height - 2);
            g.setColor(this.theme.getBottomLineColor());
            g.drawLine(x, y + height - 1, x + i, y + height - 1);
            g.setColor(titleColor);
            g.setFont(titleFont);
            String str = this.title;
            int stringWidth = titleFont.stringWidth(str);
            int i3 = i - 8;
            if (stringWidth <= i3) {
                g.drawString(str, x + ((i - stringWidth) / 2), y + 2);
                return;
            }
            TextUtils.drawTruncated(g, x + 4, y + 2, str, i3);
        }
    }
}
