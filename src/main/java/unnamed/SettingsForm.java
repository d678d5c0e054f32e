/*
 * Shows one toggle per preference key from MailController.PREF_KEYS, labelled from optionLabels at
 * the same index and stacked in a grid inside a scrolling view. fieldsByKey ties each key to its
 * toggle, so put, setItemChecked, isItemChecked and isEnabled read and write preferences by key,
 * while checkSelected and uncheckSelected act on whichever toggle has focus. update rebuilds the
 * menu to offer select or deselect to match the focused toggle, followed by save and cancel.
 */
package unnamed;

import java.util.Hashtable;

public final class SettingsForm extends BaseForm implements EditCommands {
  private final Hashtable  fieldsByKey;
  private final ScrollView scrollView;
  private TitledFrame      frame;

  public final void checkSelected() {
    setSelectedChecked(true);
  }

  public final void uncheckSelected() {
    setSelectedChecked(false);
  }

  public SettingsForm() {
    this.fieldsByKey = new Hashtable();
    final Font2 font = Theme.getInstance().getListFont();
    final Container container = GridLayout.withSpacing(0);
    final String[] prefKeys = MailController.PREF_KEYS;
    final String[] labels = optionLabels;
    // optionLabels needs at least as many entries as PREF_KEYS, or this loop throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < prefKeys.length; ++i) {
      final String key = prefKeys[i];
      final String label = labels[i];
      final ToggleItem item = new ToggleItem(font, label);
      this.fieldsByKey.put(key, item);
      container.add(item);
    }
    this.scrollView = Theme.createScrollView();
    this.scrollView.add(container);
    this.scrollView.setShowScrollbars(true);
    this.scrollView.autoResize = true;
    setContent(this.scrollView);
    this.defaultCommand = backCommand;
  }

  /**
   * The frame is created on the first call, and the same one is returned afterwards.
   */
  public final Object getModel() {
    if (this.frame == null) {
      final String title = MailController.getSettingsLabel();
      final Theme theme = Theme.getInstance();
      this.frame = new TitledFrame(this, title, theme);
    }
    return this.frame;
  }

  public final void update(final MenuBuilder menu) {
    menu.beginDraw();
    final ToggleItem selectedItem = getSelectedItem();
    if (selectedItem != null) {
      if (selectedItem.checked)
        menu.drawEvent(deselectCommand);
      else
        menu.drawEvent(selectCommand);
    }
    menu.drawEvent(saveCommand);
    menu.drawEvent(cancelCommand);
    menu.endDraw();
  }

  public final void writeEmptyState(final Renderer renderer, final MenuBuilder menu) {
    renderer.beginDraw();
    renderer.drawEvent(saveCommand);
    renderer.drawEvent(cancelCommand);
    renderer.endDraw();
    this.relayout();
    moveFocus(2);
  }

  private void setSelectedChecked(final boolean checked) {
    final ToggleItem item = getSelectedItem();
    if (item != null) item.setChecked(checked);
  }

  public final void setItemChecked(final String key, final boolean checked) {
    final ToggleItem item = getItem(key);
    if (item != null) item.setChecked(checked);
  }

  private ToggleItem getSelectedItem() {
    final Widget focused = getFocused();
    // Null when focus is on anything other than a toggle, which makes the check commands and the
    // select/deselect menu entry do nothing.
    return (ToggleItem)(focused instanceof ToggleItem ? focused : null);
  }

  private ToggleItem getItem(final String key) {
    return (ToggleItem)fieldsByKey.get(key);
  }

  /**
   * An unknown key throws NullPointerException here, while setItemChecked ignores it.
   */
  public final boolean isItemChecked(final String key) {
    return getItem(key).checked;
  }

  public final void put(final String key, final boolean checked) {
    setItemChecked(key, checked);
  }

  public final boolean isEnabled(final String key) {
    return isItemChecked(key);
  }

  public final void show() {
  }

  public final void setStatus(final String message) {
  }

  public final int getScrollStep() {
    // getInstance is called only for its effect; the step size comes from the static
    // getListStepSize.
    Theme.getInstance();
    return Theme.getListStepSize();
  }
}
