package unnamed;

/**
 * Implemented to receive updates from {@link MenuBuilder}.
 *
 */
public interface Callback2 {

  void onUpdate(MenuBuilder menu);
}
