package unnamed;

public final class CommandItem extends Widget
  {
  private final TextStyle command;
  private final Listener handler;
  public final Conversation item;

  public final int handleKey(InputEvent evt, int keyCode, int autoRepeat)
    {
    if(evt.isPressLike())
      {
      fire();

      return -2;
      }
    return -1;
    }

  private void fire()
    {
    handler.onCommand(command, this);
    }

  public final boolean isSelectable()
    {
    return true;
    }

  public final int handleEvent(StampedSize e)
    {
    if(e.height != 7)
      return super.handleEvent(e);
    fire();
    return -2;
    }

  public final void paint(GraphicsCanvas g, int w, int h)
    {
    }

  public final String getLabel()
    {
    return item.label;
    }

  public final void setEnabled(boolean b)
    {
    item.enabled = (b);
    super.setEnabled(b);
    }

  public CommandItem(Conversation m, TextStyle cmd, Listener h)
    {
    item = m;
    command = cmd;
    handler = h;
    item.enabled = (isEnabled());
    }

  }
