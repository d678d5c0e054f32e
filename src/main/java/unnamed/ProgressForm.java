/*
 * Centers a progress bar with a status label under it, and switches both into an error display
 * when showError is called. Progress is set as a whole percentage, and the only command it
 * publishes is exit.
 */
package unnamed;

public final class ProgressForm extends BaseForm implements MenuCommands {
  private final ProgressBar progressBar;

  private final TextLabel statusLabel;

  public final int getScrollStep() {
    return Theme.getInstance().getStepSize();
  }

  public final Object getModel() {
    return this;
  }

  public final void show() {
  }

  public final void setStatus(final String message) {
  }

  public final void writeEmptyState(final Renderer renderer, final MenuBuilder menu) {
    renderer.beginDraw();
    renderer.drawEvent(exitCommand);
    renderer.endDraw();
  }

  /**
   * Integer percent, for example done 3 of total 8 gives 300 / 8 = 37; total must not be zero, or
   * the division throws ArithmeticException.
   */
  public final void updateProgress(final int done, final int total) {
    progressBar.setProgress(100 * done / total);
  }

  /**
   * Margins are a tenth of the width on each side, for example width 240 gives margin 24 and bar
   * width 192. The bar is centred vertically, and the label, measured with an unbounded height,
   * sits 4 pixels below it.
   */
  public final void layout(final int width, final int height) {
    final int margin = width / 10;
    final int barWidth = Math.max(0, width - 2 * margin);
    final int barHeight = progressBar.height;
    final int top = (height - barHeight) / 2;
    final int labelWidth = Math.max(0, width - 2 * margin);
    progressBar.setWidth(barWidth);
    progressBar.setPosition(margin, top);
    progressBar.setSize(barWidth, barHeight);
    statusLabel.layout(labelWidth, 2147483647);
    statusLabel.setBounds(margin, top + barHeight + 4, labelWidth,
      statusLabel.height);
    super.layout(width, height);
  }

  public ProgressForm() {
    final Theme theme = Theme.getInstance();
    final Font2 barFont = theme.getLabelFont();
    final int barHeight = barFont.getHeight() + 8;
    (progressBar =
      new ProgressBar(barFont, barFont, 0, barHeight, loadingText)).barColor =
      -1184275;
    final Font2 labelFont = theme.getLabelFont();
    (statusLabel = new TextLabel(labelFont, "")).alignment = 1;
    add(progressBar);
    add(statusLabel);
  }

  /**
   * Acts only while the bar shows no error, clearing the bar's label and putting the message in
   * the status label.
   */
  public final void showError(final String message) {
    if (!progressBar.errorShown) {
      progressBar.setError(true);
      progressBar.setLabel("");
      statusLabel.setText(message);
      statusLabel.color = -65536;
    }
  }

  /**
   * Status updates are ignored while the bar shows an error, so the error message stays visible.
   */
  public final void setStatusText(final String message) {
    if (!progressBar.errorShown) {
      statusLabel.setText(message);
    }
  }
}
