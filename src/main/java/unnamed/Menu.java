/*
 * Menu plays three roles chosen by constructor: a menu entry (a label with a sub-menu level, or a
 * command), a root controller that builds MenuLevel trees and drives the soft keys, and a
 * scrolling viewport over contentBounds. Fields of the other roles are left at their defaults. As
 * a builder, calls run from beginDraw through drawEvent, beginSubmenu/endSubmenu, addSeparator,
 * setChecked and setMenuValue to endDraw, which clears the dirty flag and redraws the soft keys.
 * onCommand then opens levels on the WindowStack and openLevels and forwards chosen commands to
 * the host Listener; it throws while changes are uncommitted.
 */
package unnamed;

import java.util.Stack;

public final class Menu implements Renderer, MenuBuilder, Listener
  {
  public Bounds contentBounds;
  public Bounds viewBounds;
  private boolean dirty;

  //direction constants
  private int dirUp;
  private int dirDown;
  private int dirLeft;
  private int dirRight;

  /**
   * Overlap kept when paging: with scalePercent 25, a view of 200 gives 50.
   */
  private int scaleByPercent(int val)
    {
    return val * scalePercent  / 100;
    }

  private static int minOf3(int v1, int v2, int v3)
    {
    return Math.min(v1, Math.min(v2, v3));
    }

  private static int maxOf3(int v1, int v2, int v3)
    {
    return Math.max(v1, Math.max(v2, v3));
    }

  /**
   * Clamps the view inside the content, right and bottom first and then left and top, so a view
   * larger than the content ends at the content's top left corner.
   */
  private void updateViewBounds()
    {
    int cMinX, cMaxX, cMinY, cMaxY;
    cMinX = contentBounds.x;
    cMaxX = contentBounds.getMaxX();
    cMinY = contentBounds.y;
    cMaxY = contentBounds.getMaxY();
    if(viewBounds.getMaxX() > cMaxX)
      {
      viewBounds.x = cMaxX - viewBounds.width;
      }
    if(viewBounds.x < cMinX)
      {
      viewBounds.x = cMinX;
      }
    if(viewBounds.getMaxY() > cMaxY)
      {
      viewBounds.y = cMaxY - viewBounds.height;
      }
    if(viewBounds.y < cMinY)
      {
      viewBounds.y = cMinY;
      }

    }

  public void navigateTo(int direction)
    {
    scrollToward(direction, null);
    }

  public boolean overflowsBottom()
    {
    return contentBounds.height > viewBounds.height;
    }

  public boolean overflowsWidth()
    {
    return contentBounds.width > viewBounds.width;
    }

  /**
   * Moves the view back to the top left corner of the content.
   */
  public void reset()
    {
    viewBounds.x = contentBounds.x;
    viewBounds.y = contentBounds.y;
    }

  public void alignToContentTop()
    {
    int cMinY = contentBounds.y;
    if(viewBounds.y!=cMinY)
      {
      viewBounds.y = cMinY;
      }
    }

  /**
   * Jumps to the last page: content at y 0 with height 500 and a view of 200 give y 300. Content
   * shorter than the view keeps y at the content top.
   */
  public void clampToContent()
    {
    int cMinY = contentBounds.y;
    int cHeight = contentBounds.height;
    int maxViewY = Math.max(cMinY, cMinY + cHeight - viewBounds.height);
    viewBounds.y = maxViewY;
    }


  //simple flags read by UI

  public Integer shortcut;
  public Boolean checked;

  public void setListener(Listener listener)
  {
  host = listener;
  }

 /**
  * Percentage of the view kept visible across a page scroll; the direction constructor sets it to
  * 25.
  */
 public int scalePercent;

  public void beginMenu()
    {
    popAll();
    }

  public void setContentBounds(int x, int y, int w, int h)
    {

    contentBounds.x = x;
    contentBounds.y = y;
    contentBounds.width = w;
    contentBounds.height = h;
    updateViewBounds();
    }

  /**
   * Entry width is the label plus a decoration column from measureWidth, with three 2-unit gaps
   * around them.
   */
  public final int getPreferredWidth()
    {
    Font2 f = getFontMetrics();
    int textWidth = measureWidth(f);
    return 2 // leading space
         + f.stringWidth(label) // name of the command
         + 2 // space between the name and the checkmark/shortcut/submenu decoration
         + textWidth
         + 2 // trailing space
    ;
    }

  /**
   * Takes the larger of the decoration size and the font height, then adds a quarter: 16 becomes
   * 20.
   */
  public final int getPreferredHeight()
    {
    Font2 f = getFontMetrics();
    int ret = Math.max(measureWidth(f), f.getHeight());
    ret = ret * 5 / 4;
    return ret;
    }

  public boolean isVisible(Bounds b)
    {
    return intersects(b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }

  public void fitInto(Bounds b)
    {
    scrollIntoView(b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }

  private String label;

  private MenuUpdateListener owner;

  private CommandHost renderer;
  private WindowStack windowStack;
  private Listener host;
  private Theme theme;

  private static int getInnerHeight(Font2 f)
    {
    return f.getHeight() - 4;
    }

  private static int getInnerSize(Font2 f)
    {
    return f.getHeight() - 4;
    }

  /**
   * Width of the arrow, check or shortcut column: the larger of the key symbol strip's width or
   * height, when there is a strip, and the font height minus 4.
   */
  private int measureWidth(Font2 f)
    {
    int cachedWidth = 0;
    SymbolStrip cache = theme.getKeySymbols();
    if(cache!=null)
      {
      cachedWidth = Math.max(cache.getWidth(), cache.getHeight());
      }
    return Math.max(cachedWidth, Math.max(getInnerSize(f), getInnerHeight(f)));
    }

  private TextStyle okCommand;
  private TextStyle nextCommand;
  private TextStyle cancelCommand;

  public Menu(String label, MenuLevel subMenu, Theme theme)
    {
    dirty = true;
    this.subMenu = subMenu;
    this.label = label;
    this.theme = theme;
    }

  public Menu(TextStyle command, Theme theme)
    {
    dirty = true;
    this.command = command;
    label = command.label;
    this.theme = theme;
    }

  /**
   * Root controller: starts with one empty root level on the build stack and no open levels.
   */
  public Menu(MenuUpdateListener owner, WindowStack stack, CommandHost renderer, TextStyle okCommand, TextStyle nextCommand, TextStyle cancelCommand, Theme theme)
    {
    this.stack = new Stack();
    this.openLevels = new Stack();
    dirty = false;
    this.owner = owner;
    this.windowStack = stack;
    this.renderer = renderer;
    this.okCommand = okCommand;
    this.nextCommand = nextCommand;
    this.cancelCommand = cancelCommand;
    this.theme = theme;
    resetMenu();
    }

  /**
   * Viewport role only; the building and drawing fields stay null.
   */
  public Menu(int dirUp, int dirDown, int dirLeft, int dirRight)
    {
    contentBounds = new Bounds();
    viewBounds = new Bounds();
    scalePercent = 25;
    this.dirUp = dirUp;
    this.dirDown = dirDown;
    this.dirLeft = dirLeft;
    this.dirRight = dirRight;
    }

  private Stack stack;
  private Stack openLevels;

  /**
   * Clears the soft-key command and refills the build stack with a fresh root. beginSubmenu
   * attaches it to nothing because the stack was just emptied.
   */
  private void resetMenu()
    {
    command = null;
    stack.removeAllElements();
    beginSubmenu(null);
    }

  private MenuLevel peekTop()
    {
    return (MenuLevel)stack.peek();
    }

  private MenuLevel peekCurrent()
    {
    return (MenuLevel)stack.peek();
    }

  public final boolean hasSubMenu()
    {
    if(subMenu!=null)
      {
      return true;

      }
    else
      {
      return false;
      }
    }

  /**
   * Shows the level through the WindowStack. Only the first opened level redraws the soft keys,
   * switching them to next and cancel.
   */
  private void push(MenuLevel menu)
    {
    boolean updateRenderer = openLevels.isEmpty();
    windowStack.pushWindow(menu);
    openLevels.push(menu);
    if(updateRenderer)
      {
      updateButtons();
      }
    }

  /**
   * Closes every open level and redraws the soft keys once, and only if something was open.
   */
  private void popAll()
    {
    if(!openLevels.isEmpty())
      {
      while(!openLevels.isEmpty())
        {
        popTop();
        }
      updateButtons();
      }
    }

  /**
   * Stack.pop throws EmptyStackException if no level is open.
   */
  private void popTop()
    {
    openLevels.pop();
    windowStack.popWindow();
    }

  /**
   * Ok opens the root level. Next enters the selected entry's sub-menu, or closes all levels and
   * reports the entry's command. Cancel closes one level, and any other command goes straight to
   * the host.
   */
  public void onCommand(TextStyle cmd, Object ignored)
    {
    if(cmd==okCommand)
      {
      ensureCommitted();
      // the soft key stays the one of the screen on top: a command the menu writer puts there goes into the menu
      TextStyle kept = command;
      // The owner may rebuild during onUpdate; a different soft-key command set there is added to
      // the root level, and the previous one is restored.
      owner.onUpdate(this);
      if(command!=kept && command!=null)
        {
        peekTop().addCommand(command);
        }
      command = kept;
      // An empty root opens nothing; the soft keys are only redrawn.
      if(peekTop().isEmpty())
        {
        updateButtons();
        return;
        }
      push(peekTop());
      }
    else
      if(cmd==nextCommand)
        {
        ensureCommitted();
        Menu m;
        m = ((MenuLevel) openLevels.peek()).getSelectedItem();
        if(m!=null)
          {
          if(m.hasSubMenu())
            {
            push(m.subMenu);
            }
          else
            {
            popAll();
            notifyListener(m.command);
            }
          }
        }
      else
        if(cmd!=cancelCommand)
          {
          notifyListener(cmd);
          }
        else
          {
          // Closing the last level brings back the ok and soft-key buttons.
          ensureCommitted();
          popTop();
          if(openLevels.isEmpty())
            {
            updateButtons();
            }
          }
    }

  // Opens the menu at its sub-menu of that title, as the menu key and a select on that item do
  public void openSubmenu(String title)
    {
    onCommand(okCommand, null);
    // openLevels is empty when the root had no entries, and then nothing more opens.
    Menu item = openLevels.isEmpty() ? null : ((MenuLevel) openLevels.peek()).findSubMenu(title);
    if(item!=null)
      {
      push(item.subMenu);
      }
    }

  public String getLabel()
    {
    return label;
    }

  /**
   * Any builder call after the last endDraw leaves dirty set, so command handling throws here.
   */
  private void ensureCommitted()
    {
    if(dirty)
      {
      throw new  RuntimeException("Changes were not committed.");
      }
    }

  private void notifyListener(TextStyle cmd)
    {
    if(host!=null)
      {
      host.onCommand(cmd, this);
      }
    }

  /**
   * Closed, it shows ok plus the soft-key command when set; open, it shows next and cancel. The
   * renderer's listener is set back to this menu each time.
   */
  private void updateButtons()
    {
    renderer.beginDraw();
    if(openLevels.isEmpty())
      {
      renderer.drawEvent(okCommand);
      if(command!=null)
        {
        renderer.drawEvent(command);
        }
      }
    else
      {
      renderer.drawEvent(nextCommand);
      renderer.drawEvent(cancelCommand);
      }
    renderer.endDraw();
    renderer.setListener(this);
    }

  public TextStyle command;

  /**
   * While no soft-key command is set, a cmd of the same back/cancel/exit kind as ok goes into the
   * current level. Otherwise the first non-item command becomes the soft-key command and later
   * ones go into the level. Example: if ok is not of such a kind, the first back command becomes
   * the soft key and a second one goes into the level. Null throws NullPointerException.
   */
  public void drawEvent(TextStyle cmd)
    {
    if(cmd!=null)
      {
      dirty = true;
      // a command that needs the soft key of the menu itself goes into the menu
      if(command==null && isBackType(cmd)==isBackType(okCommand))
        {
        peekCurrent().addCommand(cmd);
        return;
        }
      if(cmd.type!=TextStyle.itemType && command==null)
        {
        command = cmd;
        }
      else
        {
        MenuLevel ml = peekCurrent();
        ml.addCommand(cmd);
        }
      return;
      }
    throw new NullPointerException();
    }

  private static boolean isBackType(TextStyle cmd)
    {
    return cmd.type==TextStyle.backType || cmd.type==TextStyle.cancelType || cmd.type==TextStyle.exitType;
    }

  /**
   * Marks the menu dirty and looks cmd up through the root level's findItem. Returns null for the
   * soft-key command, which has no entry, and throws if cmd was never added.
   */
  private Menu findCommandItem(TextStyle cmd)
    {
    if(cmd==null)
      {
      throw  new NullPointerException();
      }
    dirty = true;
    if(cmd==command)
      {
      return null;
      }
    MenuLevel ml = (MenuLevel)stack.firstElement();
    Menu menu = ml.findItem(cmd);
    if(menu==null)
      {
      throw new RuntimeException("Command '" + cmd.label + "' has not yet been added to the menu.");
      }
    return menu;
    }

  public void setChecked(TextStyle command, Boolean state)
    {
    Menu item = findCommandItem(command);
    if(item != null)
      {
      item.checked =state;
      }
    }

  /**
   * Accepts only codes that TextUtil.isCharacter allows; paint draws the code as a char from the
   * key symbol strip.
   */
  public void setMenuValue(TextStyle command, Integer code)
    {
    Menu item = findCommandItem(command);
    if(item!=null)
      {
      if(!TextUtil.isCharacter(code.intValue()))
        {
        throw  new RuntimeException("Non-character shortcuts are currently not supported.");
        }
      item.shortcut = code;
      }
    }

  /**
   * Starts a rebuild: forwards beginDraw to the renderer and replaces the whole tree with an empty
   * root.
   */
  public void beginDraw()
    {
    dirty = true;
    renderer.beginDraw();
    resetMenu();
    }

  public void removeMenuItem(String label)
    {
    dirty = true;
    }


  /**
   * The root pushed by resetMenu cannot be removed, so endSubmenu calls must match beginSubmenu
   * calls.
   */
  public void endSubmenu()
    {
    if(stack.size()==1)
      {
      throw  new RuntimeException("The root menu cannot be popped");
      }
    else
      {
      stack.pop();
      }
    }

  /**
   * Creates a level, attaches it under label to the level being built (the root has none above
   * it), and makes it current for later drawEvent and addSeparator calls.
   */
  public void beginSubmenu(String label)
    {
    dirty = true;
    MenuLevel next = new MenuLevel(nextCommand, cancelCommand, theme);
    next.owner = this;
    if(!stack.isEmpty())
      {
      MenuLevel top = (MenuLevel) stack.peek();
      top.addSubMenu(label, next);
      }
    stack.push(next);
    }

  public void addSeparator()
    {
    dirty = true;
    peekCurrent().addSeparator();
    }

  /**
   * Throws while sub-menus remain open. When dirty, it clears the flag before redrawing, so later
   * onCommand calls pass ensureCommitted.
   */
  public void endDraw()
    {
    if(stack.size() > 1)
      {
      throw  new RuntimeException("Cannot commit because " + (stack.size() - 1) + " sub-menus are still open");
      }
    else
      {
      if(dirty)
        {
        dirty = false;

        updateButtons();

        // remap the dialog's command slot bits
        int cmdSlots = 0;
        MenuLevel ml = peekTop();
        // Bits 2 and 4 swap, bits 16 and 32 swap, and 1 and 8 carry over: mask 18 (16|2) becomes
        // 32|4 = 36.
        int mask = renderer.getSoftkeyLocation(okCommand);
        if(0 != (mask & 1))
          {
          cmdSlots |= 1;
          }
        if(0 != (mask & 2))
          {
          cmdSlots |= 4;
          }
        if(0 != (mask & 4))
          {
          cmdSlots |= 2;
          }
        if(0 != (mask & 8))
          {
          cmdSlots |= 8;
          }
        if(0 != (mask & 16))
          {
          cmdSlots |= 32;
          }
        if(0 != (mask & 32))
          {
          cmdSlots |= 16;
          }
        ml.setCommandSlots(cmdSlots, 0);

        }
      }
    }

  public boolean isAtEnd()
    {
    return viewBounds.getMaxY() >= contentBounds.getMaxY();
    }

  public boolean isAtTop()
    {
    if(viewBounds.y != contentBounds.y)
      {
      return false;
      }
    else
      {
      return true;
      }
    }

  /**
   * Returns true when the view already touches that edge of the content. Directions must be one of
   * the four constructor constants, or it throws.
   */
  public boolean canScroll(int dir)
    {
    if(dir==dirUp)
      {
      return isAtTop();
      }
    else
      if(dir==dirDown)
        {
        return isAtEnd();
        }
      else
        if(dir==dirRight)
          {
          if(viewBounds.getMaxX() >= contentBounds.getMaxX())
            {
            return true;
            }
          }
        else
          if(dir==dirLeft)
            {
            if(viewBounds.x==contentBounds.x)
              {
              return true;
              }
            }
          else
            {
            throw  new RuntimeException("Unsupported direction: " + dir);
            }
    return false;
    }

  /**
   * Pages one view length, minus the scalePercent overlap, toward dir, never past the content edge
   * or the edge of within when given. The view only moves forward. Example up: view y 400, height
   * 200, content top 0, no within: 400 - 200 + 50 = 250, so y becomes 250.
   */
  public void scrollToward(int dir, Bounds within)
    {
    if(dir==dirUp)
      {
      //do not scroll out of content bounds
      int innerTop = contentBounds.y;

      //this is the rectangle to scroll inside
      int outerTop = viewBounds.y;
      int outerHeight = viewBounds.height;

      //don't scroll past the top of the object
      int objectTop = Integer.MIN_VALUE;
      if(within!=null)
        {
        objectTop = within.getY();
        }

      //scroll by the view size minus the overlap percentage
      int scrolledPosition = outerTop - outerHeight + scaleByPercent(outerHeight);

      //don't go past content top
      int newY = maxOf3(objectTop, scrolledPosition, innerTop);

      if(newY<outerTop)
        {
        viewBounds.y = newY;
        }
      }
    else
      if(dir==dirDown)
        {
        int innerBottom = contentBounds.getMaxY();
        int outerBottom = viewBounds.getMaxY();
        int outerHeight = viewBounds.height;
        int objectBottom = Integer.MAX_VALUE;
        if(within!=null)
          {
          objectBottom = within.getMaxY();
          }
        // Down works on the bottom edge: bottom 600 and height 200 give 600 + 200 - 50 = 750. That
        // is capped by the content and within bottoms, then turned back into a top y.
        int scrolledPosition = outerBottom + outerHeight - scaleByPercent(outerHeight);
        int newBottom = minOf3(objectBottom, scrolledPosition, innerBottom);
        if(newBottom>outerBottom)
          {
          viewBounds.y = newBottom - outerHeight;
          }
        }
      else
        if(dir==dirRight)
          {
          int innerRight = contentBounds.getMaxX();
          int outerRight = viewBounds.getMaxX();
          int outerWidth = viewBounds.width;
          int objectRight = Integer.MAX_VALUE;
          if(within!=null)
            {
            objectRight = within.getMaxX();
            }
          // Right and left mirror down and up on the x axis.
          int scrolledPosition = outerRight + outerWidth - scaleByPercent(outerWidth);
          int newRight = minOf3(objectRight, scrolledPosition, innerRight);
          if(newRight>outerRight)
            {
            viewBounds.x = newRight - outerWidth;
            }
          }
        else
          if(dir==dirLeft)
            {
            int innerLeft = contentBounds.x;
            int outerLeft = viewBounds.x;
            int outerWidth = viewBounds.width;
            int objectLeft = Integer.MIN_VALUE;
            if(within!=null)
              {
              objectLeft = within.getX();
              }
            int scrolledPosition = outerLeft - outerWidth + scaleByPercent(outerWidth);
            int newLeft = maxOf3(objectLeft, scrolledPosition, innerLeft);
            if(newLeft<outerLeft)
              {
              viewBounds.x = newLeft;
              }
            }
          else
            {
            throw  new RuntimeException("Unsupported direction: " + dir);
            }
    }

  //scroll only as far as needed to bring the area into view
  public void scrollIntoView(int x, int y, int w, int h)
    {
    int bottom = y + h;
    boolean modified = false;
    int right = x + w;
    // An area below the view aligns its bottom with the view's bottom, but no lower than its top;
    // an area above aligns its top. Example: view y 0, height 100, area y 150, h 30: bottom 180 >
    // 100, so y becomes min(150, 80) = 80.
    if(viewBounds.height > h || viewBounds.y < y || viewBounds.getMaxY() > bottom)
      {
      if(y >= viewBounds.y)
        {
        if(bottom > viewBounds.getMaxY())
          {
          viewBounds.y = Math.min(y, bottom - viewBounds.height);
          modified = true;
          }
        }
      else
        {
        viewBounds.y = Math.max(y, bottom - viewBounds.height);
        modified = true;
        }
      }
    if(viewBounds.width > w || viewBounds.x < x || viewBounds.getMaxX() > right)
      {
      if(x >= viewBounds.x)
        {
        if(right > viewBounds.getMaxX())
          {
          modified = true;
          viewBounds.x = Math.min(x, right - viewBounds.width);
          }
        }
      else
        {
        modified = true;
        viewBounds.x = Math.max(x, right - viewBounds.width);
        }
      }
    // Clamps to the content only when the view moved.
    if(modified)
      {
      updateViewBounds();
      }
    }

  /**
   * True only when within lies wholly beyond the view edge in that direction; touching or
   * overlapping counts as visible. Unknown directions throw.
   */
  public boolean canScrollToward(Bounds within, int direction)
    {
    if(direction==dirUp)
      {
      if(within.getMaxY() >= viewBounds.y)
        {
        return false;
        }
      }
    else
      if(direction==dirDown)
        {
        if(within.getY() <= viewBounds.getMaxY())
          {
          return false;
          }
        }
      else
        if(direction==dirRight)
          {
          if(within.getX() <= viewBounds.getMaxX())
            {
            return false;
            }
          }
        else
          if(direction==dirLeft)
            {
            if(within.getMaxX() >= viewBounds.x)
              {
              return false;
              }
            }
          else
            {
            throw  new RuntimeException("Unsupported direction: " + direction);
            }
    return true;
    }

  /**
   * Edges count, so an area ending exactly at the view's top still intersects.
   */
  public boolean intersects(int whereX, int whereY, int w, int h)
    {
    if((whereY + h >= viewBounds.y) &&
       (whereY <= viewBounds.getMaxY()) &&
       (whereX + w >= viewBounds.x) &&
       (whereX <= viewBounds.getMaxX()))
      {
      return true;
      }
    else
      {
      return false;
      }
    }

  //drawing

  private Font2 getFontMetrics()
    {
    return theme.getFont();
    }

  /**
   * Fills the background only when the theme's colour differs from its default. The label is drawn
   * 2 in, centred vertically and truncated to w. The right column shows a sub-menu arrow, else a
   * check mark when checked is TRUE, else the shortcut glyph; checked set to FALSE draws nothing
   * there.
   */
  public final void paint(GraphicsCanvas g, int x, int y, int w, int h, boolean keepFocusLook)
    {
    int defaultBackground = theme.getDefaultBackground();
    int background;
    background = theme.getBackground(keepFocusLook);
    if(background!=defaultBackground)
      {
      g.setColor(background);
      g.fillRect(x, y, w, h);
      }
    TextStyle menuItem = command;
    Font2 fontForDrawing = theme.getFont();
    g.setColor(theme.getTextColor(menuItem, keepFocusLook, dirty));
    g.setFont(fontForDrawing);
    TextUtils.drawTruncated(g, x + 2, y + (h - fontForDrawing.getHeight()) / 2, label, w);
    Font2 metricsFont = getFontMetrics();
    SymbolStrip cache = theme.getKeySymbols();
    int checkWidth = measureWidth(metricsFont);
    int rightOfMenuItem = x + w - 2 - checkWidth;
    if(hasSubMenu())
      {
      int menuSize = getInnerSize(metricsFont);
      int iconX = rightOfMenuItem + (checkWidth - menuSize) / 2;

      int iconY = y + (h - menuSize) / 2;
      int midY = iconY + menuSize / 2;
      // The arrow points right: its base runs down a quarter of the way into the box, and its tip
      // sits at three quarters on the middle line.
      int stubLeft = iconX + menuSize / 4;
      int stubRight = iconX + 3 * menuSize / 4;
      g.setColor(theme.getArrowColor(keepFocusLook));
      g.fillTriangle(stubLeft, iconY, stubRight, midY, stubLeft, iconY + menuSize);
      }
    else
      {
      if(checked!=null)
        {
        if(checked.booleanValue())
          {
          int innerHeight = getInnerHeight(metricsFont);
          int iconX = rightOfMenuItem + (checkWidth - innerHeight) / 2;
          int iconY = y + (h - innerHeight) / 2;
          g.setColor(theme.getCheckColor(keepFocusLook));
          MailController.drawMarkers(g, iconX, iconY, innerHeight);
          }

        }
      else
        {
        if(cache!=null && shortcut!=null)
          {
          char shortcutChar = (char) shortcut.intValue();
          int shortcutHorMargin = checkWidth - cache.getCharSize(shortcutChar);
          int shortcutVertMargin = h - cache.getCharSize(shortcutChar);
          int shortcutX = rightOfMenuItem + shortcutHorMargin / 2;
          int shortcutY = y + shortcutVertMargin / 2;
          cache.draw(shortcutChar, g, shortcutX, shortcutY);
          }
        }

      }

    if(underlined)
      {
      g.setColor(theme.getUnderlineColor());
      //underline along the bottom edge of the item
      int stroke = y + h - 1;
      g.drawLine(x, stroke, x + w, stroke);
      }
    }

  /**
   * Returns whether the size changed; a change re-clamps the view to the content.
   */
  public boolean setViewSize(int width, int height)
    {
    if(viewBounds.width==width && viewBounds.height==height)
      {
      return false;
      }
    viewBounds.width = width;
    viewBounds.height = height;
    updateViewBounds();
    return true;
    }

  public MenuLevel subMenu;

  public boolean underlined;
  }
