/*
 * Lays out one single-line label per row in a vertical stack, with a MIME icon drawn in a left
 * column. Each row is a String array: WrappedText.getDescription gives the label text and
 * WrappedText.getValue picks the icon. When a command is given, labels are selectable
 * ChoiceLabels, and getSelectedRowValues maps the focused label back to its row array by child
 * index.
 */
package unnamed;

public final class RowTable extends Container {
    private final TextStyle command;
    private final Listener listener;
    private String[][] rows;

    /**
     * Width is the icon column (4 + symbol width + 4) plus the widest child plus a 4-pixel right
     * margin: a 16-pixel symbol and a 100-pixel child give 24 + 100 + 4 = 128; 0 with no children.
     */
    public final int getPreferredWidth() {
        int width = 0;
        int textX = 4 + Theme.getInstance().getAttachmentSymbols().getWidth() + 4;
        int count = this.getChildCount();
        for (int i = 0; i < count; ++i) {
            width = Math.max(width, textX + this.getChild(i).getPreferredWidth() + 4);
        }
        return width;
    }

    /**
     * Each row counts at least the symbol height + 8, so short labels still leave room for their
     * icon.
     */
    public final int getPreferredHeight() {
        int height = 0;
        int defaultHeight = Theme.getInstance().getAttachmentSymbols().getHeight() + 8;
        int count = this.getChildCount();
        for (int i = 0; i < count; ++i) {
            Widget row = this.getChild(i);
            height += Math.max(row.getPreferredHeight(), defaultHeight);
        }
        return height;
    }

    public final void layout(int availableWidth, int availableHeight) {
        SymbolStrip cache;
        cache = Theme.getInstance().getAttachmentSymbols();
        // symbol width + 8 equals the 4 + width + 4 icon column used by getPreferredWidth.
        int textX = cache.getWidth() + 8;
        int minRowHeight = cache.getHeight() + 8;
        int rowY = 0;
        int rowWidth = Math.max(0, availableWidth - textX - 4);
        int width = 0;
        int i = 0;
        int count = this.getChildCount();
        while (i < count) {
            Widget row = this.getChild(i);
            row.layout(rowWidth, availableHeight);
            int rowHeight = Math.max(row.height, minRowHeight);
            row.setBounds(textX, rowY, rowWidth, rowHeight);
            rowY += rowHeight;
            // The table's width comes from the rightmost child edge plus the 4-pixel margin.
            width = Math.max(width, row.getRight() + 4);
            ++i;
        }
        this.setSize(width, rowY);
    }

    public final void paint(GraphicsCanvas graphics, int x, int y) {
        super.paint(graphics, x, y);
        if (this.rows != null) {
            int iconX = x + 4;
            SymbolStrip cache = Theme.getInstance().getAttachmentSymbols();
            int iconHeight = cache.getHeight();
            // Child i is assumed to belong to rows[i], as setRows builds them in order.
            for (int i = 0; i < this.rows.length; ++i) {
                Widget row = this.getChild(i);
                // Centres the icon vertically: a 30-pixel row with a 16-pixel icon gives (max(30,
                // 20) - 16) / 2 = 7.
                int iconOffset = (Math.max(row.height, iconHeight + 4) - iconHeight) / 2;
                int rowY = y + row.y;
                cache.draw(Theme.getMimeIcon(WrappedText.getValue(this.rows[i])), graphics, iconX, rowY + iconOffset);
            }
        }
    }

    public final void setRows(String[][] newRows) {
        // Compared by reference, so passing the same array after editing it does not rebuild the
        // labels.
        if (this.rows != newRows) {
            this.rows = newRows;
            this.removeAll();
            if (newRows != null) {
                int i = 0;
                Font2 titleFont = Theme.getInstance().getFont();
                for (i = 0; i < newRows.length; ++i) {
                    TextLabel row;
                    String rowTitle = WrappedText.getDescription(newRows[i]);
                    if (this.command != null) {
                        row = new ChoiceLabel(titleFont, rowTitle, "", this.command, this.listener);
                    } else {
                        row = new TextLabel(titleFont, rowTitle);
                    }
                    row.setMaxLines(1);
                    row.setEllipsize(true);
                    row.setFlags(33);
                    this.add(row);
                }
            }
        }
    }

    /**
     * Null when nothing is focused or the focused child is not a ChoiceLabel, which is always the
     * case without a command.
     */
    public final String[] getSelectedRowValues() {
        int index;
        Widget widget = this.getFocused();
        if (widget instanceof ChoiceLabel && (index = this.indexOf(widget)) != -1) {
            return this.rows[index];
        }
        return null;
    }

    public RowTable(TextStyle command, Listener listener) {
        this.command = command;
        this.listener = listener;
    }
}
