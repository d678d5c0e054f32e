package unnamed;

public final class RowTable extends Container {
    private final TextStyle font;
    private final Listener colorScheme;
    private String[][] rows;

    public final int getPreferredWidth() {
        int arrowWidth = 0;
        int textX = 4 + Theme.getInstance().getAttachmentSymbols().getWidth() + 4;
        int n = this.getChildCount();
        for (int n2 = 0; n2 < n; ++n2) {
            arrowWidth = Math.max(arrowWidth, textX + this.getChild(n2).getPreferredWidth() + 4);
        }
        return arrowWidth;
    }

    public final int getPreferredHeight() {
        int height = 0;
        int defaultHeight = Theme.getInstance().getAttachmentSymbols().getHeight() + 8;
        int n = this.getChildCount();
        for (int n2 = 0; n2 < n; ++n2) {
            Widget row = this.getChild(n2);
            height += Math.max(row.getPreferredHeight(), defaultHeight);
        }
        return height;
    }

    public final void layout(int availableWidth, int availableHeight) {
        SymbolStrip cache;
        cache = Theme.getInstance().getAttachmentSymbols();
        int textX = cache.getWidth() + 8;
        int minRowHeight = cache.getHeight() + 8;
        int rowY = 0;
        int rowWidth = Math.max(0, availableWidth - textX - 4);
        int width = 0;
        int n = 0;
        int n2 = this.getChildCount();
        while (n < n2) {
            Widget row = this.getChild(n);
            row.layout(rowWidth, availableHeight);
            int rowHeight = Math.max(row.height, minRowHeight);
            row.setBounds(textX, rowY, rowWidth, rowHeight);
            rowY += rowHeight;
            width = Math.max(width, row.getRight() + 4);
            ++n;
        }
        this.setSize(width, rowY);
    }

    public final void paint(GraphicsCanvas graphics, int x, int y) {
        super.paint(graphics, x, y);
        if (this.rows != null) {
            int n = x + 4;
            SymbolStrip cache = Theme.getInstance().getAttachmentSymbols();
            int n4 = cache.getHeight();
            for (int n5 = 0; n5 < this.rows.length; ++n5) {
                Widget row = this.getChild(n5);
                int n6 = (Math.max(row.height, n4 + 4) - n4) / 2;
                int n8 = y + row.y;
                cache.draw(Theme.getMimeIcon(WrappedText.getValue(this.rows[n5])), graphics, n, n8 + n6);
            }
        }
    }

    public final void setRows(String[][] newRows) {
        if (this.rows != newRows) {
            this.rows = newRows;
            this.removeAll();
            if (newRows != null) {
                int n = 0;
                Font2 titleFont = Theme.getInstance().getFont();
                for (n = 0; n < newRows.length; ++n) {
                    TextLabel row;
                    String rowTitle = WrappedText.getDescription(newRows[n]);
                    if (this.font != null) {
                        row = new ChoiceLabel(titleFont, rowTitle, "", this.font, this.colorScheme);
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

    public final String[] getSelectedRowValues() {
        int n;
        Widget widget = this.getFocused();
        if (widget instanceof ChoiceLabel && (n = this.indexOf(widget)) != -1) {
            return this.rows[n];
        }
        return null;
    }

    public RowTable(TextStyle buttonFont, Listener focusManager) {
        this.font = buttonFont;
        this.colorScheme = focusManager;
    }
}
