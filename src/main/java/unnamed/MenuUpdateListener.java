package unnamed;

/**
 * Implemented to receive updates from {@link MenuBuilder}.
 *
 */
public interface MenuUpdateListener {

  /**
   * Receives the updated builder itself, so the listener can read its new state.
   */
  void onUpdate(MenuBuilder menu);
}
