package unnamed;

/**
 * An immutable event that describes user interaction with an input device.
 *
 */
public final class InputEvent {

  /*
   * Values of the state field.
   */
  private static final int TAP = 0x1;

  /**
   * State and type values overlap (TAP and TYPE_RELEASE are both 1), so compare a value only
   * against the field it belongs to.
   */
  private static final int DOUBLE_TAP = 0x2;

  private static final int KEY_RELEASE = 0x3;

  private static final int KEY_REPEAT = 0x4;

  /*
   * Values of the type field.
   */
  private static final int TYPE_PRESS = 0x0;

  private static final int TYPE_RELEASE = 0x1;

  private static final int TYPE_DRAG = 0x2;

  private static final int TYPE_COMMAND = 0x3;

  /**
   * The offset of a drag from its press, if any.
   */
  public final Point delta;

  private final int type;

  public final int x;

  public final int y;

  /**
   * The time at which this event occurred, in milliseconds.
   */
  public final long time;

  /**
   * The event state.
   */
  private final int state;

  /**
   * Constructs an input event.
   */
  public InputEvent(int type, int state, int x, int y, long time, Point delta) {
    // Values are stored unchecked. A type or state that matches no constant makes every matching
    // predicate return false.
    this.type = type;
    this.state = state;
    this.x = x;
    this.y = y;
    this.time = time;
    this.delta = delta;
  }

  /**
   * @return always false.
   */
  public static boolean isSynthetic() {
    return false;
  }

  /**
   * @return true if this state is a released; otherwise, false.
   */
  public final boolean isReleaseEvent() {
    return KEY_RELEASE == state;
  }

  /**
   * @return true if the state value of this event is a tap or a double tap; otherwise,
   *         false.
   */
  public final boolean isTap() {
    // Only the state is checked, so a tap can carry any type.
    return (DOUBLE_TAP == state)
        || (TAP == state);
  }

  /**
   * @return true If the event is a key-repeat state; otherwise, false.
   */
  public final boolean isRepeat() {
    return KEY_REPEAT == state;
  }

  /**
   * @return true if the event type is drag; otherwise, false.
   */
  public final boolean isDrag() {
    return TYPE_DRAG == type;
  }

  /**
   * @return true if the event type is press; otherwise, false.
   */
  public final boolean isPress() {
    return TYPE_PRESS == type;
  }

  /**
   * @return true if the event type is command; otherwise, false.
   */
  public final boolean isCommand() {
    return TYPE_COMMAND == type;
  }

  public final boolean isRelease() {
    return TYPE_RELEASE == type;
  }

  /**
   * Gives only the default identity string; no field appears in it.
   */
  public final String toString() {
    return super.toString();
  }
}
