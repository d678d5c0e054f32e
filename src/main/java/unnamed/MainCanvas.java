package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A {@link Canvas} that forwards paint, key and pointer callbacks to an
 * {@link EventHandler}. Soft-key, back-key and clear-key codes are read once
 * from configuration properties.
 *
 */
public final class MainCanvas extends javax.microedition.lcdui.Canvas {

  /**
   * A pointer-input event generator.
   */
  private final EventBatcher pointerRecorder = new EventBatcher();

  /**
   * Source of configuration properties.
   */
  private final BaseMidlet config;

  /**
   * Associated canvas event handler.
   */
  private final EventHandler listener;

  /**
   * Associated screen host, if any; full screen mode is used without one.
   */
  private final CommandHost screen;

  /**
   * True exactly when createScreenHost returned null, and fixed for the canvas's lifetime.
   */
  private final boolean fullScreen;
  private KeyEvent lastPressed;
  private KeyEvent lastReleased;

  /**
   * Whether platform key codes have been mapped.
   */
  private boolean keysLoaded = false;

  private int leftSoftKey;

  private int rightSoftKey;

  private int backKey;

  private int clearKey;

  /**
   * Last canvas width.
   */
  private int lastWidth;

  /**
   * Last canvas height.
   */
  private int lastHeight;


  public final void repaintArea(Bounds bounds) {
    repaint(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
  }

  /**
   * Constructs an instance of this class with the specified configuration and
   * canvas event handler.
   */
  public MainCanvas(BaseMidlet mailSession, EventHandler canvasListener) {
    super();
    this.config = mailSession;
    this.listener = canvasListener;
    this.screen = mailSession.createScreenHost(mailSession, this);
    this.fullScreen = screen == null;

    // Set full screen as necessary.
    setFullScreenMode(fullScreen);
    // The handler is initialised last, after the host exists and full-screen mode is applied.
    canvasListener.init(this);
  }


  // Override of Canvas
  /* @Override */
  public final void paint(Graphics graphics) {
    // Size changed?
    int currentWidth = getWidth();
    int currentHeight = getHeight();
    // Resizes are detected here because sizeChanged does nothing. Both sizes start at 0, so
    // onResize runs before the first paint of any non-empty canvas.
    if (lastWidth != currentWidth || lastHeight != currentHeight) {
      // Yes.
      lastWidth = currentWidth;
      lastHeight = currentHeight;
      listener.onResize(lastWidth, lastHeight);
    }
    // Deliver the graphics context to the canvas listener.
    listener.paint(new GraphicsCanvas(graphics));
  }

  /*
   * @Override
   */
  public final void keyReleased(int keyCode) {
    // Duplicate?
    if (isReleaseDuplicate(keyCode)) {
      // Yes.
      return;
    }
    // Notify the active dialog, if any.
    SessionState mailbox = TextInputScreen.takePendingDisplay();
    if (mailbox != null) {
      mailbox.refresh();
    }
    // Map the key code. Deliver the map to the canvas event handler.
    KeyEvent key = mapKey(keyCode, false);
    listener.handleKeyRelease(key);
    // Only non-duplicate releases are recorded, so the 50 ms window counts from the first release.
    lastReleased = key;
  }

  /*
   * @Override
   */
  public final void keyPressed(int keyCode) {
    // Presses go through the same duplicate filter, so a right soft key press within 50 ms of its
    // release is dropped.
    if (!isReleaseDuplicate(keyCode)) {
      // Map the key code to a keyboard-input event. Deliver the event to the
      // canvas event handler.
      KeyEvent key = dispatchKey(keyCode, false);
      lastPressed = key;
    }
  }

  /*
   * @Override
   */
  public final void keyRepeated(int keyCode) {
    // Repeats are timed from the last dispatched press, not from earlier repeats. A press at 0 ms
    // drops repeats at 400 and 900 ms and delivers one at 1100 ms.
    long now = System.currentTimeMillis();
    // Repeats within a second of the press are ignored.
    boolean isEarlyRepeat =
        (lastPressed != null)
            && (lastPressed.keyCode == keyCode)
            && ((now - lastPressed.createdAt) < 1000);
    if (!isEarlyRepeat) {
      dispatchKey(keyCode, true);
    }
  }

  /**
   * @return true if the key was released as a right soft key less than 50 ms
   *         ago; otherwise, false.
   */
  private boolean isReleaseDuplicate(int keyCode) {
    // Only virtual key 6, the right soft key, is filtered; other keys are never treated as
    // duplicates.
    boolean isReleaseDuplicate = false;
    long now = System.currentTimeMillis();
    if ((lastReleased != null) && (lastReleased.keyCode == keyCode)
        && (lastReleased.virtualKey == 6)
        && ((now - lastReleased.createdAt) < 50)) {
      isReleaseDuplicate = true;
    }
    return isReleaseDuplicate;
  }

  /**
   * Movement values 0, 1 and 2 equal InputEvent's press, release and drag type values.
   */
  private void dispatchPointer(int movement, int x, int y) {
    InputEvent event = pointerRecorder.recordEvent(movement, x, y);
    listener.handleEvent(event);
  }

  /**
   * Maps the platform key code as a keyboard-input event and delivers it to the
   * canvas event delegate.
   *
   * @param keyCode
   *          a platform key code.
   * @param isRepeat
   *          true if the key event is a repeat; false if it is a press.
   * @return the mapped key.
   */
  private KeyEvent dispatchKey(int keyCode, boolean isRepeat) {
    // The finally block resets deferral even when the handler throws, so the flag never stays set.
    TextInputScreen.setDeferDisplay(true);
    try {
      // Map the key code. Deliver the map to the canvas event handler.
      KeyEvent key = mapKey(keyCode, isRepeat);
      listener.handleKey(key);
      return key;
    } finally {
      TextInputScreen.setDeferDisplay(false);
    }
  }

  /**
   * @return a {@link KeyEvent} that represents the platform key code.
   */
  private KeyEvent mapKey(int keyCode, boolean isRepeat) {
    // Map keys once.
    if (!keysLoaded) {
      // Get key bindings.
      String reverse = config.getProperty("ReverseSoftkeys");
      // Properties are read only on the first key event; later changes to them have no effect on
      // this canvas.
      String leftKeyCode = config.getProperty("LeftSoftKey");
      String rightKeyCode = config.getProperty("RightSoftKey");
      String backKeyCode = config.getProperty("BackKey");
      String clearKeyCode = config.getProperty("ClearKey");

      // Parse boolean.
      boolean isReverse = TextUtil.parseBoolean(reverse, false);

      // Parse key codes.
      int leftKey = TextUtil.parseInt(leftKeyCode,
          -6);
      int rightKey = TextUtil.parseInt(rightKeyCode,
          -7);
      // ReverseSoftkeys swaps the two codes after defaults apply, so unset properties give left -7
      // and right -6.
      leftSoftKey = !isReverse ? leftKey : rightKey;
      this.rightSoftKey = !isReverse ? rightKey : leftKey;
      // Integer.MIN_VALUE marks an unset key; the checks below skip it so it matches nothing.
      this.backKey = TextUtil.parseInt(backKeyCode,
          Integer.MIN_VALUE);
      this.clearKey = TextUtil.parseInt(clearKeyCode,
          Integer.MIN_VALUE);

      keysLoaded = true;
    }

    // Normalize key code: carriage return becomes line feed.
    int normalizedKeyCode = keyCode;
    // Matching uses the normalized code, so a binding configured as 13 never matches.
    if (normalizedKeyCode == 13) {
      normalizedKeyCode = 10;
    }

    // Map key to a virtual key code.
    int virtualKey;
    // Order sets precedence: a code bound as both a soft key and back or clear maps to the soft
    // key. Game actions apply only to unbound codes.
    if (normalizedKeyCode == leftSoftKey) {
      // Left soft key.
      virtualKey = 5;
    } else if (normalizedKeyCode == this.rightSoftKey) {
      // Right soft key.
      virtualKey = 6;
    } else if ((backKey != Integer.MIN_VALUE)
        && (normalizedKeyCode == backKey)) {
      // Back key.
      virtualKey = 8;
    } else if ((clearKey != Integer.MIN_VALUE)
        && (normalizedKeyCode == clearKey)) {
      // Clear key.
      virtualKey = 19;
    } else {
      // Map based in platform game action.
      switch (getGameAction(normalizedKeyCode)) {
        case FIRE:
          virtualKey = 7;
          break;
        case UP:
          virtualKey = 1;
          break;
        case DOWN:
          virtualKey = 2;
          break;
        case LEFT:
          virtualKey = 3;
          break;
        case RIGHT:
          virtualKey = 4;
          break;
        default:
          virtualKey = 0;
          break;
      }
    }

    // Map virtual key code to a physical key.
    int physicalKey;
    // Several keys share physical codes: left soft key and back give 8; right soft key, fire and
    // an unmapped line feed give 7.
    switch (virtualKey) {
      case 5:
        physicalKey = 8;
        break;
      case 6:
        physicalKey = 7;
        break;
      case 3:
        physicalKey = 15;
        break;
      case 4:
        physicalKey = 16;
        break;
      case 0:
        if (normalizedKeyCode == 10) {
          physicalKey = 7;
        } else {
          physicalKey = 0;
        }
        break;
      default:
        physicalKey = virtualKey;
        break;
    }

    return new KeyEvent(normalizedKeyCode, normalizedKeyCode,
        virtualKey, physicalKey, isRepeat);
  }

  /*
   * @Override
   */
  public final void showNotify() {
    // Restore full screen mode.
    if (fullScreen) {
      // Reapplied on every show, for full-screen canvases only.
      setFullScreenMode(fullScreen);
    }

    super.showNotify();

    // Deliver notification.
    listener.start();
  }

  /*
   * @Override
   */
  public final void hideNotify() {
    super.hideNotify();

    // Deliver notification.
    listener.stop();
  }

  public final CommandHost getScreen() {
    return screen;
  }

  public final MenuBuilder getMenuBuilder() {
    // Always null.
    return null;
  }

  /*
   * @Override
   */
  public final void sizeChanged(int w, int h) {
  }

  /*
   * @Override
   */
  public final void pointerPressed(int x, int y) {
    // Press.
    dispatchPointer(0, x, y);
  }

  /*
   * @Override
   */
  public final void pointerReleased(int x, int y) {
    // Release.
    dispatchPointer(1, x, y);
  }

  /*
   * @Override
   */
  public final void pointerDragged(int x, int y) {
    // Drag.
    dispatchPointer(2, x, y);
  }
}
