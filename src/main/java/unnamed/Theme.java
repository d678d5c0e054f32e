package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Provides look-and-feel settings. This factory class encapsulates creation of
 * platform-specific items.
 *
 */
public final class Theme implements ResultListener, MenuBuilder {

  /**
   * Array of ten well-separated colors.
   */
  private static final int[] DARK_PALETTE = new int[]{
      -16750564,
      -8845799,
      -10809196,
      -3634944,
      -3407776,
      -16743535,
      -16739194,
      -4653000,
      -8100352,
      -13434727};

  /**
   * Array of two light colors.
   */
  private static final int[] LIGHT_PALETTE = new int[]{
      -3158065,
      -6710887};

  public static final Object STAR_LABEL = "star";

  public static final Object READ_ATTACHMENT_LABEL = "read_attachment";

  public static final Object READ_LABEL = "read";

  public static final Object UNREAD_ATTACHMENT_LABEL = "unread_attachment";

  public static final Object UNREAD_LABEL = "unread";

  public static final Object PAPERCLIP_LABEL = "paperclip";

  public static final Object KEYS_LABEL = "keys";

  public static final Object ATTACHMENT_LABEL = "att";

  public static final Object CALL_LABEL = "call";


  public static final Object[] ICON_KEYS = new Object[]{
      STAR_LABEL,
      READ_ATTACHMENT_LABEL,
      READ_LABEL,
      UNREAD_ATTACHMENT_LABEL,
      UNREAD_LABEL,
      PAPERCLIP_LABEL,
      KEYS_LABEL,
      CALL_LABEL, "login", "gm_sm",

      "GmailIcon",
      "GmailIconUnread",
      "GmailIconRollover",
      "GmailIconUnreadRollover",

      ATTACHMENT_LABEL};

  private MIDlet midlet;

  private ClockSync clockSync;

  private Display display;

  private MenuBuilder parent;

  private static Theme instance;

  private FontMetrics smallFont;

  private FontMetrics smallBoldFont;

  private FontMetrics mediumFont;

  private FontMetrics mediumBoldFont;

  private FontMetrics largeFont;

  private FontMetrics largeBoldFont;

  private Hashtable images;

  private Network attachmentSymbols;

  public Hashtable colorOverrides;

  public BaseCommands current;

  public ListPane listPane;

  public boolean compact;

  public boolean largeText;

  public Network keySymbols;

  public Display2 graphics;

  private Theme() {
    this(false, false);
    images = new Hashtable();
  }

  public Theme(MenuBuilder parent) {
    colorOverrides = new Hashtable(89);
    this.parent = parent;
  }

  public Theme(Display display) {
    this.display = display;
  }

  public Theme(MIDlet midlet) {
    this.midlet = midlet;
  }

  public Theme(ClockSync clockSync) {
    this.clockSync = clockSync;
  }

  public void vibrate(final int i) {
    display.vibrate(i);
  }

  public final void show() {
    parent.show();
  }

  public final void hide() {
    parent.hide();
  }

  public final void clear() {
    parent.clear();
  }

  public final void refresh() {
    parent.refresh();
  }

  public final void reset() {
    parent.reset();
  }

  /**
   * Gets the bold font, large when large text is on.
   */
  public FontMetrics getHeadingBoldFont() {
    FontMetrics f;
    if (!largeText) {
      // Size is medium.
      f = getBoldFont();
    } else {
      // Size is large.
      f = getLargeBoldFont();
    }
    return f;
  }

  /**
   * Gets the regular font, large when large text is on.
   */
  public FontMetrics getHeadingFont() {
    FontMetrics f;
    if (!largeText) {
      // Size is medium.
      f = getRegularFont();
    } else {
      // Size is large.
      f = getLargeFont();
    }
    return f;
  }

  /**
   * Gets the regular text font for the current size settings.
   */
  public FontMetrics getRegularFont() {
    FontMetrics f;
    if (!largeText) {
      if (compact) {
        f = getSmallFont();
      } else {
        f = getMediumFont();
      }
    } else {
      if (!compact) {
        f = getLargeFont();
      } else {
        f = getMediumFont();
      }
    }
    return f;
  }

  /**
   * Gets the bold text font for the current size settings.
   */
  public FontMetrics getBoldFont() {
    FontMetrics f;
    if (!largeText) {
      if (compact) {
        f = smallBoldFont;
        if (f == null) {
          f = graphics.createFont(1, true, false,
              0, false);
          smallBoldFont = f;
        }
      } else {
        f = getMediumBoldFont();
      }
    } else {
      if (!compact) {
        f = getLargeBoldFont();
      } else {
        f = getMediumBoldFont();
      }
    }

    return f;
  }

  public FontMetrics getMediumBoldFont() {
    FontMetrics f;

    f = mediumBoldFont;
    if (f == null) {
      f = graphics.createFont(2, true, false,
          0, false);
      mediumBoldFont = f;
    }

    return f;
  }

  public FontMetrics getLargeBoldFont() {
    FontMetrics f;

    f = largeBoldFont;
    if (f == null) {
      f = graphics.createFont(3, true, false,
          0, false);
      largeBoldFont = f;
    }

    return f;
  }

  public FontMetrics getLargeFont() {
    FontMetrics f;

    f = largeFont;
    if (f == null) {
      f = graphics.createFont(3, false, false,
          0, false);
      largeFont = f;
    }

    return f;
  }

  public FontMetrics getSmallFont() {
    FontMetrics f;

    f = smallFont;
    if (f == null) {
      f = graphics.createFont(1, false, false,
          0, false);
      smallFont = f;
    }

    return f;
  }

  public FontMetrics getMediumFont() {
    FontMetrics f;

    f = mediumFont;
    if (f == null) {
      f = graphics.createFont(2, false, false,
          0, false);
      mediumFont = f;
    }

    return f;
  }

  //
  // Theme factory methods
  //

  public Network getAttachmentSymbols() {
    Network symbolSet = attachmentSymbols;
    if (symbolSet == null) {
      Display2 symbols = getImage(ATTACHMENT_LABEL);
      symbolSet =
          new Network(symbols, "gdxpthfi");
      attachmentSymbols = symbolSet;
    }
    return symbolSet;
  }

  /**
   * Gets the key symbols; null while the keys image is missing.
   */
  public Network getKeySymbols() {
    Network symbolSet = keySymbols;
    if (symbolSet == null) {
      Display2 keys = getImage(KEYS_LABEL);
      if (keys != null) {
        symbolSet =
            new Network(keys,
                "0123456789#*acdfimrsy!/");
        keySymbols = symbolSet;
      }
    }
    return symbolSet;
  }

  //
  // MenuBuilder implementation
  //

  /*
   * @Override
   */
  public final void addCommand(Screen command) {
    parent.addCommand(command);

    // Apply color override, if any.
    Integer color = (Integer) colorOverrides.get(command);
    if (color != null) {
      parent.setCommandColor(command, color);
    }
  }

  /*
   * @Override
   */
  public final void setCommandEnabled(Screen command, Boolean enabled) {
    parent.setCommandEnabled(command, enabled);
  }

  /*
   * @Override
   */
  public final void setTitle(String character) {
    parent.setTitle(character);
  }

  /*
   * @Override
   */
  public final void setListener(Listener2 c) {
    parent.setListener(c);
  }

  /*
   * @Override
   */
  public final void setStatus(String character) {
    parent.setStatus(character);
  }

  public void putImage(Object key, Display2 g) {
    images.put(key, g);
  }

  public Theme(boolean option, boolean extra) {
    this(false);
    compact = true;
  }

  public void onError(Request request, Exception e) {
    synchronized (ClockSync.getLock()) {
      ClockSync.setRequesting(clockSync, false);
    }
  }

  public void onResponse(Request request, Response response) {
    synchronized (ClockSync.getLock()) {
      try {
        int status = response.statusCode;
        int length = response.length;
        if (status == 200) {
          InputStream stream = response.getInputStream();
          DataInputStream dataStream = new DataInputStream(stream);
          ClockSync.setServerTime(clockSync, dataStream.readLong());
          ClockSync.setFailed(clockSync, false);
        } else {
          ClockSync.setServerTime(clockSync, 0L);
        }
      } catch (IOException e) {
        ClockSync.setServerTime(clockSync, 0L);
      } finally {
        ClockSync.setRequesting(clockSync, false);
        ClockSync.notifyWaiters(clockSync);
      }
    }
  }

  /**
   * Replaces the color overrides; null colors are skipped and the first color
   * for a command wins.
   */
  public final void setCommandColors(Screen[] commands, Integer[] colors) {
    if (commands != null) {
      if (colors != null) {
        int i = 0;
        colorOverrides.clear();
        for (; i < commands.length; i++) {
          Screen command = commands[i];
          Integer color = colors[i];
          if (color != null && !colorOverrides.containsKey(command)) {
            colorOverrides.put(command, color);
          }
        }
        return;
      }
      throw new NullPointerException();
    }
    throw new NullPointerException();
  }

  public int getCommandColor(Screen command, boolean selected,
      boolean enabled) {
    if (command != null && !selected && enabled && colorOverrides != null
        && colorOverrides.containsKey(command)) {
      return -16737997;
    }
    if (selected) {
      if (!enabled) {
        return -7490318;
      }
      return -1;
    }
    if (!enabled) {
      return -7697782;
    }
    return -16777216;
  }

  /**
   * Gets the icon key for the specified MIME type.
   */
  public static char getMimeIcon(String mimeType) {
    char iconKey;
    // Check common types.
    if (mimeType.startsWith("image/")) {
      iconKey = 'i';
    } else if (mimeType.startsWith("text/html")) {
      iconKey = 'h';
    } else if (mimeType.startsWith("application/msword")) {
      iconKey = 'd';
    } else if (mimeType.startsWith("application/pdf")) {
      iconKey = 'f';
    } else if (mimeType.endsWith("excel")) {
      iconKey = 'x';
    } else if (mimeType.endsWith("powerpoint")) {
      iconKey = 'p';
    } else if (mimeType.startsWith("text/plain")) {
      iconKey = 't';
    } else {
      // Check other.
      iconKey = 'g';
    }
    return iconKey;
  }

  public int getBackgroundColor() {
    int color;
    if (!isGreenFolder()) {
      if (!isGrayFolder()) {
        if (isAccountScreen()) {
          color = -338317;
        } else {
          color = -5058561;
        }
      } else {
        color = -3355444;
      }
    } else {
      color = -7543144;
    }
    return color;
  }

  public int getBorderColor() {
    int color;
    if (!isGreenFolder()) {
      if (!isGrayFolder()) {
        if (isAccountScreen()) {
          color = -341173;
        } else {
          color = -6701313;
        }
      } else {
        color = -5000269;
      }
    } else {
      color = -11740833;
    }
    return color;
  }

  public int getHighlightColor() {
    int color;
    if (!isGreenFolder()) {
      if (!isGrayFolder()) {
        if (!isAccountScreen()) {
          color = -2299393;
        } else {
          color = -333640;
        }
      } else {
        color = -1315860;
      }
    } else {
      color = -4132154;
    }
    return color;
  }

  public int getPanelColor() {
    int color;
    if (!isGreenFolder()) {
      if (!isGrayFolder()) {
        if (!isAccountScreen()) {
          color = -1182982;
        } else {
          color = -329747;
        }
      } else {
        color = -328966;
      }
    } else {
      color = -1180945;
    }
    return color;
  }

  public int getAccentColor() {
    int color;
    if (!isGrayFolder()) {
      if (isGreenFolder()) {
        color = -4854340;
      } else {
        color = -2036481;
      }
    } else {
      color = -986896;
    }
    return color;
  }

  public static int getSecondaryTextColor(boolean selected) {
    if (!selected) {
      return -10132123;
    }
    return -1;
  }

  public int getLinkColor(boolean selected) {
    if (!selected) {
      return -12885085;
    }
    return -1;
  }

  public int getTextColor(boolean selected) {
    if (!selected) {
      return -16777216;
    }
    return -1;
  }

  public int getEnabledTextColor(boolean enabled) {
    if (enabled) {
      return -16777216;
    }
    return -3355444;
  }

  public int getSelectionColor(boolean selected) {
    if (!selected) {
      return -1;
    }
    return -11103760;
  }

  public static int getFocusBackground(boolean selected) {
    if (!selected) {
      return -1;
    }
    return -11103760;
  }

  private static int focusColor(boolean selected) {
    if (!selected) {
      return -1;
    }
    return -11103760;
  }

  private static int focusTextColor(boolean selected) {
    if (selected) {
      return -1;
    }
    return -16777216;
  }

  public static int getDimTextColor(boolean selected, boolean focused) {
    if (selected && focused) {
      return -1;
    }
    return -7697782;
  }

  public static int getGrayTextColor(boolean selected, boolean focused) {
    if (selected && focused) {
      return -1;
    }
    return -10132123;
  }

  public static int getPaletteColor(boolean selected, boolean focused,
      int index) {
    if (selected && focused) {
      return -1;
    }
    return DARK_PALETTE[index % DARK_PALETTE.length];
  }

  /**
   * Darkens each color channel by 0x10 when selected.
   */
  private static int darken(int color, boolean selected) {
    if (selected) {
      color = color - 1052688;
    }

    return color;
  }

  /*
   * @Override
   */
  public FontMetrics getFont(boolean plain) {
    return !plain ? getBoldFont()
        : getRegularFont();
  }

  private boolean isShowing(Object folder) {
    BaseCommands c = current;
    boolean result;
    if ((c instanceof ListPane)
        || c instanceof ComposeForm) {
      if (listPane.getFolder() == folder) {
        result = true;
      } else {
        result = false;
      }
    } else {
      result = false;
    }
    return result;
  }

  private boolean isAccountScreen() {
    BaseCommands c = current;
    boolean result;
    if ((c instanceof AccountData)
        || c instanceof PrefsData) {
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  private boolean isGreenFolder() {
    boolean result;
    if (isShowing(FolderIds.GREEN_PRIMARY)
        || isShowing(FolderIds.GREEN_SECONDARY)) {
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  private boolean isGrayFolder() {
    boolean result;
    if (isShowing(FolderIds.GRAY_PRIMARY)
        || isShowing(FolderIds.GRAY_SECONDARY)) {
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Returns whether key is the main application icon.
   */
  public static boolean isAppIcon(Object key) {
    return (key == "GmailIcon")
        || (key == "GmailIconUnread");
  }

  /**
   * Returns whether key is the main application rollover icon.
   */
  public static boolean isAppIconRollover(Object key) {
    return (key == "GmailIconRollover")
        || (key == "GmailIconUnreadRollover");
  }

  public static Theme getInstance() {
    if (instance == null) {
      instance = new Theme();
    }
    return instance;
  }

  public static ScrollView createScrollView() {
    ScrollView scrollBox = new ScrollView();
    scrollBox.speed = 40;
    scrollBox.backgroundColor = -1184275;
    scrollBox.borderColor = -3618616;
    scrollBox.foregroundColor = -16777216;
    scrollBox.thumbColor = -11842741;
    scrollBox.indicator.delay = 80;
    return scrollBox;
  }

  public static int getSelectedTextColor(boolean selected) {
    return focusTextColor(selected);
  }

  public static int getFocusedTextColor(boolean selected) {
    return focusTextColor(selected);
  }

  public static int getSelectedFillColor(boolean color) {
    return focusColor(color);
  }

  public static int getFocusedFillColor(boolean color) {
    return focusColor(color);
  }

  public int getSeparatorColor() {
    return getBorderColor();
  }

  // @Override
  public FontMetrics getFooterFont() {
    return getSmallFont();
  }

  // @Override
  public FontMetrics getBodyFont() {
    return getRegularFont();
  }

  // @Override
  public FontMetrics getSnippetFont() {
    return getRegularFont();
  }

  // @Override
  public FontMetrics getDateFont() {
    return getRegularFont();
  }

  // @Override
  public FontMetrics getLabelFont() {
    return getRegularFont();
  }

  // @Override
  public FontMetrics getMenuFont() {
    return getRegularFont();
  }

  // @Override
  public FontMetrics getButtonFont() {
    return getRegularFont();
  }

  // @Override
  public FontMetrics getFieldFont() {
    return getRegularFont();
  }

  // @Override
  public FontMetrics getHintFont() {
    return getRegularFont();
  }

  // @Override
  public FontMetrics getStatusFont() {
    return getRegularFont();
  }

  // @Override
  public FontMetrics getHeaderFont() {
    return getHeadingFont();
  }

  // @Override
  public FontMetrics getSenderFont() {
    return getBoldFont();
  }

  // @Override
  public FontMetrics getSubjectFont() {
    return getBoldFont();
  }

  // @Override
  public FontMetrics getTitleFont() {
    return getBoldFont();
  }

  // @Override
  public FontMetrics getSelectedMenuFont() {
    return getBoldFont();
  }

  // @Override
  public FontMetrics getDialogTitleFont() {
    return getHeadingBoldFont();
  }

  // @Override
  public FontMetrics getBannerFont() {
    return getHeadingBoldFont();
  }

  public Theme(boolean option, boolean extra, boolean more) {
  }

  public Theme(boolean option) {
  }

  // @Override
  public FontMetrics getItemFont(boolean isTop) {
    return getFont(isTop);
  }

  public Display2 getImage(Object key) {
    return (Display2) images.get(key);
  }

  public int getRowHighlightColor(boolean selected) {
    return darken(getHighlightColor(), selected);
  }

  public int getRowBackgroundColor(boolean selected) {
    return darken(getBackgroundColor(), selected);
  }

  public InputStream wrapStream(InputStream in)
      throws IOException {
    return new WrappedInputStream(in);
  }

  public Mailbox createDialog(
      Listener2 listener,
      String text, Screen key1,
      Screen key2) {

    return new Dialog(Display.getDisplay(midlet),
        listener, text, key1, key2);
  }

  public boolean usesNativeMenus() {
    return false;
  }

  public boolean usesNativeEditor() {
    return false;
  }

  /**
   * Always false.
   *
   * @return false
   */
  public boolean isTouchScreen() {
    return false;
  }

  public boolean hasQwertyKeyboard() {
    return false;
  }

  public boolean supportsScrolling() {
    return true;
  }

  public int getListBackground() {
    return -1;
  }

  public static int getDialogBackground() {
    return -1;
  }

  public static int getMenuBackground() {
    return -1;
  }

  public static int getFieldBackground() {
    return -1;
  }

  public static int getPageBackground() {
    return -1;
  }

  public static int getButtonTextColor() {
    return -1;
  }

  public static int getNoticeColor() {
    return -2089;
  }

  public int getWarningColor() {
    return -15847;
  }

  public int getInfoColor() {
    return -1082;
  }

  public int getAlertColor() {
    return -7015;
  }

  public int getLineColor() {
    return -2036481;
  }

  public int getDividerColor() {
    return -2036481;
  }

  public int getFrameColor() {
    return -2036481;
  }

  public int getHeaderTextColor() {
    return -7697782;
  }

  public int getMainTextColor() {
    return -16777216;
  }

  public int getItemTextColor() {
    return -16777216;
  }

  public int getDialogTextColor() {
    return -16777216;
  }

  public int getSecondaryColor() {
    return -10132123;
  }

  public int getDisabledColor() {
    return -3355444;
  }

  public int getInactiveColor() {
    return -3355444;
  }

  /**
   * Gets border topper color.
   */
  public int getTopBorderColor() {
    return -5023488;
  }

  public int getMenuBorderColor() {
    return -10585967;
  }

  public static int getTimestampColor() {
    return -5592406;
  }

  public static int getSnippetColor() {
    return -8947849;
  }

  public static int getSenderColor() {
    return -16777216;
  }

  public static int getSubjectColor() {
    return -16777216;
  }

  public static int getBodyTextColor() {
    return -16777216;
  }

  public static int getTitleColor() {
    return -16777216;
  }

  public static int getLabelColor() {
    return -16777216;
  }

  public static int getSectionColor() {
    return -2036481;
  }

  public static int getTimelineColor() {
    return -3355444;
  }

  public static int getSectionBorderColor() {
    return -3355444;
  }

  public static int getSectionTextColor() {
    return -7697782;
  }

  public static int getActionColor() {
    return -56;
  }

  /**
   * Gets the color of the light palette at the specified index.
   *
   * @param index a non-negative integer
   * @return a color from the light palette
   */
  public static int getLightPaletteColor(int index) {
    return LIGHT_PALETTE[index % LIGHT_PALETTE.length];
  }

  /**
   * Gets a gray shade, darker for higher indexes.
   *
   * @param index an integer
   * @return a shade color
   */
  public static int getShadeColor(int index) {
    int color = -3355444;
    return color
        + (-1052688 * index) * 2;
  }
}
