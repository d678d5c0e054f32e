package unnamed;

/**
 * An immutable event that describes user interaction with an input device.
 *
 */
public final class InputEvent {

  /*
   * Values of the state field.
   */
  private static final int KEY_GESTURE = 0x1;

  private static final int KEY_PRESS = 0x2;

  private static final int KEY_RELEASE = 0x3;

  private static final int KEY_REPEAT = 0x4;

  /*
   * Values of the type field.
   */
  private static final int TYPE_NONE = 0x0;

  private static final int TYPE_KEY = 0x1;

  private static final int TYPE_POINTER = 0x2;

  private static final int TYPE_COMMAND = 0x3;

  /**
   * The gesture that initiated this input event, if any.
   */
  public final Point gesture;

  private final int type;

  public final int key;

  public final int action;

  /**
   * The time at which this event occurred, in milliseconds.
   */
  public final long time;

  /**
   * The event state.
   */
  private final int subtype;

  /**
   * Constructs an input event.
   */
  public InputEvent(int type, int state, int key, int action, long time, Point source) {
    this.type = type;
    this.subtype = state;
    this.key = key;
    this.action = action;
    this.time = time;
    this.gesture = source;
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
    return KEY_RELEASE == subtype;
  }

  /**
   * @return true if the state value of this event is a press; otherwise,
   *         false.
   */
  public final boolean isPressLike() {
    return (KEY_PRESS == subtype)
        || (KEY_GESTURE == subtype);
  }

  /**
   * @return true If the event is a key-repeat state; otherwise, false.
   */
  public final boolean isRepeat() {
    return KEY_REPEAT == subtype;
  }

  /**
   * @return true if the event type is pointer; otherwise, false.
   */
  public final boolean isPointer() {
    return TYPE_POINTER == type;
  }

  /**
   * @return true if the event type is none; otherwise, false.
   */
  public final boolean isNone() {
    return TYPE_NONE == type;
  }

  /**
   * @return true if the event type is command; otherwise, false.
   */
  public final boolean isCommand() {
    return TYPE_COMMAND == type;
  }

  public final boolean isKeyEvent() {
    return TYPE_KEY == type;
  }

  public final String toString() {
    return super.toString();
  }
}
