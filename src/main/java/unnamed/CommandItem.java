/*
 * Focusable widget that stands for a Link: a tap, or a key event whose physicalKey is 7, passes
 * its TextStyle to the Listener through onCommand. Focus changes are copied into the link's
 * highlighted flag, and paint draws nothing.
 */
package unnamed;

public final class CommandItem extends Widget
  {
  private final TextStyle command;
  private final Listener handler;
  public final Link item;

  public final int onPointer(InputEvent evt, int x, int y)
    {
    if(evt.isTap())
      {
      fire();

      return -2;
      }
    return -1;
    }

  /**
   * Passes the item itself as the source, so one listener can tell which item fired.
   */
  private void fire()
    {
    handler.onCommand(command, this);
    }

  public final boolean isFocusable()
    {
    return true;
    }

  public final int handleKeyEvent(KeyEvent e)
    {
    if(e.physicalKey != 7)
      return super.handleKeyEvent(e);
    fire();
    return -2;
    }

  public final void paint(GraphicsCanvas g, int x, int y)
    {
    }

  public final String getLabel()
    {
    return item.url;
    }

  public final void onFocusChanged(boolean focused)
    {
    item.highlighted = (focused);
    super.onFocusChanged(focused);
    }

  public CommandItem(Link link, TextStyle cmd, Listener listener)
    {
    item = link;
    command = cmd;
    handler = listener;
    item.highlighted = false;
    }

  }
