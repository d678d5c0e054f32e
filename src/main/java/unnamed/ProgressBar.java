package unnamed;

/**
 * A bar that fills from left to right as a task progresses, with a label on it.
 */
public final class ProgressBar extends Widget {
    /** The colour of the empty part of the bar. */
    public int barColor;

    /** True once the bar shows an error. */
    public boolean errorShown;

    private final Font2 font;
    private final Font2 fillFont;
    private final int barHeight;
    private int progress;
    private String text;

    /**
     * @param font the font of the label over the empty part
     * @param fillFont the font of the label over the filled part
     * @param progress the starting percentage
     * @param height the bar's height
     * @param text the label
     */
    public ProgressBar(Font2 font, Font2 fillFont, int progress, int height, String text) {
        this.font = font;
        this.fillFont = fillFont;
        // Unlike setProgress, the starting value is taken as given.
        this.progress = progress;
        this.barHeight = height;
        this.height = height;
        this.text = text;
    }

    public void setProgress(int percent) {
        // Out-of-range values are clamped, and an unchanged value causes no repaint.
        percent = Math.max(0, Math.min(100, percent));
        if (percent != progress) {
            progress = percent;
            repaint();
        }
    }

    public void setError(boolean error) {
        errorShown = error;
        repaint();
    }

    public void setLabel(String label) {
        text = label;
        repaint();
    }

    public int getPreferredWidth() {
        return Integer.MAX_VALUE;
    }

    public int getPreferredHeight() {
        return barHeight;
    }

    public void paint(GraphicsCanvas canvas, int x, int y) {
        // An error fills the whole bar; otherwise 37 percent of 200 px fills 74 px.
        int filled = errorShown ? width : width * progress / 100;
        canvas.setColor(barColor);
        canvas.fillRect(x, y, width, height);
        canvas.setColor(errorShown ? 0xFFCC0000 : 0xFF3366CC);
        canvas.fillRect(x, y, filled, height);
        canvas.setColor(0xFF808080);
        canvas.drawRect(x, y, width - 1, height - 1);
        if (text != null && text.length() != 0) {
            // A label wider than the bar starts left of x and is cut by the clip.
            int textX = x + (width - font.stringWidth(text)) / 2;
            int textY = y + (height - font.getHeight()) / 2;
            // The clip is saved here and restored after each pass, because clipRect only narrows
            // it.
            int clipX = canvas.getClipX();
            int clipY = canvas.getClipY();
            int clipWidth = canvas.getClipWidth();
            int clipHeight = canvas.getClipHeight();
            // the label shows dark over the empty part and light over the filled part
            canvas.clipRect(x + filled, y, width - filled, height);
            canvas.setColor(0xFF000000);
            canvas.setFont(font);
            canvas.drawString(text, textX, textY);
            canvas.setClip(clipX, clipY, clipWidth, clipHeight);
            canvas.clipRect(x, y, filled, height);
            canvas.setColor(0xFFFFFFFF);
            canvas.setFont(fillFont);
            canvas.drawString(text, textX, textY);
            canvas.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
