/*
 * Lays out and draws a check box with a text label to its right, and toggles the box on a tap or
 * on physical key 7 while enabled. The box size comes from the label font, and layout and
 * preferred sizes add 4-pixel margins around the box and the label.
 */
package unnamed;

/**
 * Displays a check box followed by a text label.
 *
 */
public final class ToggleItem extends Container {

  private final TextLabel textLabel;
  public boolean checked = false;
  public boolean enabled = true;
  public int color;

  /*
   * @Override
   */
  public final boolean isFocusable() {
    return enabled;
  }

  private int getBoxSize() {
    // The box is the font height less 4; a 16-pixel font gives a 12-pixel box.
    return textLabel.font.getHeight() - 2 * 2;
  }

  public final String getLabel() {
    return textLabel.text;
  }

  public final void layout(int width, int height) {
    layoutContent(width);
  }

  /*
   * @Override
   */
  public final void setWidth(int width) {
    layoutContent(width);
  }

  public final void setChecked(boolean isChecked) {
    checked = isChecked;
    invalidate();
  }

  public ToggleItem(Font2 font, String label) {
    super();
    textLabel = new TextLabel(font, label);

    add(textLabel);

    // Colors.
    color = -16777216;
  }

  private void layoutContent(int width) {
    // Layout box.
    int boxWidth = 4 + getBoxSize() + 4;
    // Label width is clamped at 0. A width of 100 with a 12-pixel box gives boxWidth 20 and a
    // label width of 76.
    int labelWidth = Math.max(0, width - 4 - boxWidth);
    textLabel.setPosition(boxWidth, 4);
    textLabel.layout(labelWidth, Integer.MAX_VALUE);

    // Layout cell.
    setSize(width, Math.max(getBoxSize(), textLabel.height) + 8);
  }

  /*
   * @Override
   */
  public final int getPreferredWidth() {
    int prefWidth = Integer.MAX_VALUE;
    int labelPrefWidth = textLabel.getPreferredWidth();
    // Integer.MAX_VALUE marks an unbounded size and is passed through unchanged, so no margins are
    // added to it, which would overflow.
    if (labelPrefWidth != Integer.MAX_VALUE) {
      int boxWidth = 4 + getBoxSize() + 4;
      prefWidth = boxWidth + labelPrefWidth + 4;
    }
    return prefWidth;
  }

  /*
   * @Override
   */
  public final int getPreferredHeight() {
    int prefHeight = Integer.MAX_VALUE;
    int labelPrefHeight = textLabel.getPreferredHeight();
    if (labelPrefHeight != Integer.MAX_VALUE) {
      int height = Math.max(getBoxSize(), labelPrefHeight) + 8;
      prefHeight = height;
    }
    return prefHeight;
  }

  /*
   * @Override
   */
  public final void paint(GraphicsCanvas graphics, int x, int y) {
    // Draw box.
    int boxX = x + 4;
    int boxSize = getBoxSize();
    int boxY = y + 4;
    MailController.drawCheckBox(graphics, boxX, boxY, boxSize, checked,
        enabled);
    if (isFocused()) {
      MailController.drawFocus(graphics, boxX, boxY, boxSize, boxSize);
    }

    // Draw label.
    textLabel.color = enabled ? (isFocused() ? -11103760
        : color) : -7566196;
    super.paint(graphics, x, y);
  }

  /*
   * @Override
   */
  public final int onPointer(InputEvent e, int x, int y) {
    // Only a tap while enabled toggles the box; any other pointer event returns -1.
    if (enabled && e.isTap()) {
      setChecked(!checked);
      return -2;
    }
    return -1;
  }

  /*
   * @Override
   */
  public final int handleKeyEvent(KeyEvent event) {
    if (enabled) {
      switch (event.physicalKey) {
        case 7:
          setChecked(!checked);
          return -2;
      }
    }
    // When disabled, or for any other key, the container handles the event.
    return super.handleKeyEvent(event);
  }
}
