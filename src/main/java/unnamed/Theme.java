/*
 * Supplies the fonts, colors, icons and symbol strips the screens draw with, and passes
 * menu-building calls on to a parent MenuBuilder, applying per-command color overrides on the way.
 * Fonts are created lazily through the graphics field and cached, so graphics must be set before
 * the first font is requested. Folder-dependent colors are chosen from the class of the current
 * screen and from the folder selected in listPane. getInstance returns one shared instance, which
 * the static color methods read. As a ResultListener, it stores an install id in the
 * RequestManager from the response to a request.
 */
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

  /**
   * Icon keys for setIcon and getIcon; the images table matches keys with equals, so any equal
   * string finds the same image.
   */
  public static final Object STAR_LABEL = "star";

  public static final Object READ_ATTACHMENT_LABEL = "read_attachment";

  public static final Object READ_LABEL = "read";

  public static final Object UNREAD_ATTACHMENT_LABEL = "unread_attachment";

  public static final Object UNREAD_LABEL = "unread";

  public static final Object PAPERCLIP_LABEL = "paperclip";

  public static final Object KEYS_LABEL = "keys";

  public static final Object ATTACHMENT_LABEL = "att";

  public static final Object CALL_LABEL = "call";


  /**
   * Holds every icon key, including the four application icon keys that isAppIcon and
   * isAppIconRollover test by identity.
   */
  public static final Object[] ICONS = new Object[]{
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

  private RequestManager requestManager;

  private Display display;

  /**
   * Receives every MenuBuilder call this class forwards; it is set only by the MenuBuilder
   * constructor.
   */
  private MenuBuilder parent;

  /**
   * Shared instance created by getInstance and read by the static color methods.
   */
  private static Theme instance;

  private Font2 smallFont;

  private Font2 smallBoldFont;

  private Font2 mediumFont;

  private Font2 mediumBoldFont;

  private Font2 largeFont;

  private Font2 largeBoldFont;

  /**
   * Icon images by key; only the private constructor creates this table, so setIcon and getIcon
   * work on the shared instance.
   */
  private Hashtable images;

  private SymbolStrip attachmentSymbols;

  /**
   * Per-command text colors filled by setColors and read by drawEvent and getTextColor; only the
   * private and MenuBuilder constructors create it.
   */
  public Hashtable colorOverrides;

  /**
   * Screen being shown; its class decides the color scheme through isAccountScreen and isShowing.
   */
  public BaseCommands current;

  public ListPane listPane;

  /**
   * When set, the regular and bold fonts step down one size; the shared instance starts with it
   * set.
   */
  public boolean compact;

  public boolean largeText;

  public SymbolStrip keySymbols;

  /**
   * Font factory for the lazy font getters; it must be set before any font is first requested.
   */
  public GraphicsCanvas graphics;

  /**
   * The chain runs through Theme(boolean, boolean), which sets compact after Theme(boolean)
   * returns, and then both tables are created here.
   */
  private Theme() {
    this(false, false);
    images = new Hashtable();
    colorOverrides = new Hashtable(89);
  }

  /**
   * Creates the override table that drawEvent reads, but no image table.
   */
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

  public Theme(RequestManager requestManager) {
    this.requestManager = requestManager;
  }

  /**
   * Needs the display from the Display constructor; the boolean that Display.vibrate returns is
   * dropped.
   */
  public void vibrate(final int duration) {
    display.vibrate(duration);
  }

  public final void addSeparator() {
    parent.addSeparator();
  }

  public final void beginMenu() {
    parent.beginMenu();
  }

  public final void beginDraw() {
    parent.beginDraw();
  }

  public final void endDraw() {
    parent.endDraw();
  }

  public final void endSubmenu() {
    parent.endSubmenu();
  }

  /**
   * Gets the bold font, large when large text is on.
   */
  public Font2 getHeadingBoldFont() {
    Font2 f;
    // With large text a heading is large bold whether or not compact is set; otherwise getBoldFont
    // decides.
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
  public Font2 getHeadingFont() {
    Font2 f;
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
  public Font2 getRegularFont() {
    Font2 f;
    // Compact steps one size below what large text picks: small or medium without large text,
    // medium or large with it. For example, large text on and compact off gives the large font.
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
  public Font2 getBoldFont() {
    Font2 f;
    if (!largeText) {
      if (compact) {
        f = smallBoldFont;
        if (f == null) {
          // Small bold is cached inline rather than through its own getter. The first createFont
          // argument rises 1, 2, 3 across the small, medium and large getters, and the second is
          // true only for the bold ones.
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

  public Font2 getMediumBoldFont() {
    Font2 f;

    // Each font is created on first use and kept; later changes to compact or largeText only pick
    // another cached font and never recreate one.
    f = mediumBoldFont;
    if (f == null) {
      f = graphics.createFont(2, true, false,
          0, false);
      mediumBoldFont = f;
    }

    return f;
  }

  public Font2 getLargeBoldFont() {
    Font2 f;

    f = largeBoldFont;
    if (f == null) {
      f = graphics.createFont(3, true, false,
          0, false);
      largeBoldFont = f;
    }

    return f;
  }

  public Font2 getLargeFont() {
    Font2 f;

    f = largeFont;
    if (f == null) {
      f = graphics.createFont(3, false, false,
          0, false);
      largeFont = f;
    }

    return f;
  }

  public Font2 getSmallFont() {
    Font2 f;

    f = smallFont;
    if (f == null) {
      f = graphics.createFont(1, false, false,
          0, false);
      smallFont = f;
    }

    return f;
  }

  public Font2 getMediumFont() {
    Font2 f;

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

  public SymbolStrip getAttachmentSymbols() {
    // Built on the first call from the attachment icon and then cached. Its characters are exactly
    // the keys getMimeIcon returns, so that result names a symbol in this strip.
    SymbolStrip symbolSet = attachmentSymbols;
    if (symbolSet == null) {
      GraphicsCanvas symbols = getIcon(ATTACHMENT_LABEL);
      symbolSet =
          new SymbolStrip(symbols, "gdxpthfi");
      attachmentSymbols = symbolSet;
    }
    return symbolSet;
  }

  /**
   * Gets the key symbols; null while the keys image is missing.
   */
  public SymbolStrip getKeySymbols() {
    SymbolStrip symbolSet = keySymbols;
    if (symbolSet == null) {
      GraphicsCanvas keys = getIcon(KEYS_LABEL);
      // Unlike the attachment strip, nothing is cached while the keys image is missing, so a later
      // call tries again once setIcon has supplied it.
      if (keys != null) {
        symbolSet =
            new SymbolStrip(keys,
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
  public final void drawEvent(TextStyle command) {
    // The parent draws the item first; any override color is then applied to it through
    // setMenuValue.
    parent.drawEvent(command);

    // Apply color override, if any.
    Integer color = (Integer) colorOverrides.get(command);
    if (color != null) {
      parent.setMenuValue(command, color);
    }
  }

  /*
   * @Override
   */
  public final void setChecked(TextStyle command, Boolean checked) {
    parent.setChecked(command, checked);
  }

  /*
   * @Override
   */
  public final void beginSubmenu(String label) {
    parent.beginSubmenu(label);
  }

  /*
   * @Override
   */
  public final void setListener(Listener c) {
    parent.setListener(c);
  }

  /*
   * @Override
   */
  public final void removeMenuItem(String label) {
    parent.removeMenuItem(label);
  }

  /*
   * @Override
   */
  public final void setMenuValue(TextStyle command, Integer value) {
    parent.setMenuValue(command, value);
  }

  public void setIcon(Object key, GraphicsCanvas icon) {
    images.put(key, icon);
  }

  /**
   * Both arguments are ignored; compact is forced on after Theme(boolean) returns.
   */
  public Theme(boolean option, boolean extra) {
    this(false);
    compact = true;
  }

  public void onFailure(ServiceRequest request, Exception e) {
    // Locks on the RequestManager instance, as onResult does, so the two callbacks do not
    // interleave their prefs updates.
    synchronized (RequestManager.getInstance()) {
      RequestManager.setPrefsLoaded(requestManager, false);
    }
  }

  public void onResult(ServiceRequest request, EncodedStream response) {
    synchronized (RequestManager.getInstance()) {
      try {
        // Only status 200 yields an id: the decoded body must start with an eight-byte long, read
        // big-endian by DataInputStream. Any other status, or an IOException, stores 0 and leaves
        // the request-new flag as it was.
        int status = response.headerFlags;
        if (status == 200) {
          InputStream stream = response.openDecodedStream();
          DataInputStream dataStream = new DataInputStream(stream);
          RequestManager.setInstallId(requestManager, dataStream.readLong());
          RequestManager.setRequestNewInstallId(requestManager, false);
        } else {
          RequestManager.setInstallId(requestManager, 0L);
        }
      } catch (IOException e) {
        RequestManager.setInstallId(requestManager, 0L);
      } finally {
        // Runs on every path: the loaded flag is cleared and the prefs are saved, so a stored 0 is
        // saved as well.
        RequestManager.setPrefsLoaded(requestManager, false);
        RequestManager.savePrefsFor(requestManager);
      }
    }
  }

  /**
   * Replaces the color overrides; null colors are skipped and the first color
   * for a command wins.
   */
  public final void setColors(TextStyle[] commands, Integer[] colors) {
    // Both arrays must be non-null, or NullPointerException is thrown before the old overrides are
    // cleared. colors must be at least as long as commands.
    if (commands != null) {
      if (colors != null) {
        int i = 0;
        colorOverrides.clear();
        for (; i < commands.length; i++) {
          TextStyle command = commands[i];
          Integer color = colors[i];
          // A null color does not block a later one. For commands A, A with colors null, red, A
          // ends up red; with red, blue it keeps red.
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

  public int getTextColor(TextStyle command, boolean selected,
      boolean enabled) {
    // An override color shows only on items that are unselected and enabled; selected or disabled
    // items fall through to the fixed colors below.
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
    // A green folder takes priority over a gray one, then settings screens, then the default.
    // getBorderColor, getHighlightColor and getGradientStart use the same order.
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

  public int getGradientStart() {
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

  public static int getAccentColor() {
    int color;
    // Static, so it reads the shared instance. Gray is tested before green here, and settings
    // screens get no color of their own.
    if (!getInstance().isGrayFolder()) {
      if (getInstance().isGreenFolder()) {
        color = -4854340;
      } else {
        color = -2036481;
      }
    } else {
      color = -986896;
    }
    return color;
  }

  public static int timestampColor(boolean selected) {
    if (!selected) {
      return -10132123;
    }
    return -1;
  }

  public int getArrowColor(boolean selected) {
    if (!selected) {
      return -12885085;
    }
    return -1;
  }

  public static int getTextColor(boolean selected) {
    if (!selected) {
      return -16777216;
    }
    return -1;
  }

  public int getCheckColor(boolean enabled) {
    if (enabled) {
      return -16777216;
    }
    return -3355444;
  }

  public int getBackground(boolean selected) {
    if (!selected) {
      return -1;
    }
    return -11103760;
  }

  public static int backgroundColor(boolean selected) {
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

  public static int getLabelColor(boolean selected, boolean focused) {
    if (selected && focused) {
      return -1;
    }
    return -10132123;
  }

  public static int getTextColor(boolean selected, boolean focused,
      int index) {
    if (selected && focused) {
      return -1;
    }
    // The index wraps by the palette length, so 12 picks entry 2. A negative index gives a
    // negative remainder under Java's %, which is out of range.
    return DARK_PALETTE[index % DARK_PALETTE.length];
  }

  /**
   * Darkens each color channel by 0x10 when selected.
   */
  private static int darken(int color, boolean selected) {
    // Used only by the soft-key gradient getters, so unselected keys keep the folder colors
    // unchanged.
    if (selected) {
      color = color - 1052688;
    }

    return color;
  }

  /*
   * @Override
   */
  public Font2 getFont(boolean plain) {
    // When plain is true the regular font is returned, otherwise the bold one; fontFor passes its
    // isTop flag straight through as plain.
    return !plain ? getBoldFont()
        : getRegularFont();
  }

  private boolean isShowing(Object folder) {
    BaseCommands c = current;
    boolean result;
    // Only list and conversation screens can show a folder. listPane must be set in that case, and
    // its selection is compared with the folder id by identity.
    if ((c instanceof ListPane)
        || c instanceof ConversationView) {
      if (listPane.getSelection() == folder) {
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
    if ((c instanceof SettingsForm)
        || c instanceof SelectionScreen) {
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
    // Compared with == rather than equals. String literals are interned, so the ICONS entries
    // match, but an equal string built at run time does not.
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
    // Created on the first call with the private constructor; every later call returns the same
    // object.
    if (instance == null) {
      instance = new Theme();
    }
    return instance;
  }

  public static ScrollView createScrollView() {
    // Each call returns a new view, so a caller may change its fields without affecting other
    // views.
    ScrollView scrollBox = new ScrollView();
    scrollBox.offset = 40;
    scrollBox.shadowColor = -1184275;
    scrollBox.borderColor = -3618616;
    scrollBox.highlightColor = -16777216;
    scrollBox.thumbColor = -11842741;
    return scrollBox;
  }

  public static int textColor(boolean selected) {
    return focusTextColor(selected);
  }

  public static int foregroundFor(boolean selected) {
    return focusTextColor(selected);
  }

  public static int backgroundFor(boolean selected) {
    return focusColor(selected);
  }

  public static int getBackgroundColor(boolean selected) {
    return focusColor(selected);
  }

  /**
   * A separator takes the folder-dependent border color of the shared instance.
   */
  public static int getSeparatorColor() {
    return getInstance().getBorderColor();
  }

  // @Override
  public Font2 getDetailFont() {
    return getSmallFont();
  }

  // @Override
  public Font2 getBodyFont() {
    return getRegularFont();
  }

  // @Override
  public Font2 getPreviewFont() {
    return getRegularFont();
  }

  // @Override
  public Font2 getTimeFont() {
    return getRegularFont();
  }

  // @Override
  public Font2 getLabelFont() {
    return getRegularFont();
  }

  // @Override
  public Font2 getMenuFont() {
    return getRegularFont();
  }

  // @Override
  public Font2 getSoftkeyFont() {
    return getRegularFont();
  }

  // @Override
  public Font2 getListFont() {
    return getRegularFont();
  }

  // @Override
  public Font2 getDefaultFont() {
    return getRegularFont();
  }

  // @Override
  public Font2 defaultFont() {
    return getRegularFont();
  }

  // @Override
  public Font2 getHeaderFont() {
    return getHeadingFont();
  }

  // @Override
  public Font2 getSenderFont() {
    return getBoldFont();
  }

  // @Override
  public Font2 getSubjectFont() {
    return getBoldFont();
  }

  // @Override
  public Font2 getTitleFont() {
    return getBoldFont();
  }

  // @Override
  public Font2 getSelectedMenuFont() {
    return getBoldFont();
  }

  // @Override
  public Font2 getDialogTitleFont() {
    return getHeadingBoldFont();
  }

  // @Override
  public Font2 getBannerFont() {
    return getHeadingBoldFont();
  }

  /**
   * Leaves every field at its default: no tables, parent, display or MIDlet.
   */
  public Theme(boolean option, boolean extra, boolean more) {
  }

  /**
   * Empty; it ends the private constructor's chain, and compact is set by the caller after it
   * returns.
   */
  public Theme(boolean option) {
  }

  // @Override
  public Font2 fontFor(boolean isTop) {
    return getFont(isTop);
  }

  /**
   * Gets the font of the second line of a list row: bold while the row is unread.
   */
  public Font2 secondaryFontFor(boolean plain) {
    // A plain row gets the preview font, which resolves to the regular font; otherwise the bold
    // font is used.
    return plain ? getPreviewFont() : getBoldFont();
  }

  /**
   * Gets the regular text font.
   */
  public Font2 getFont() {
    return getRegularFont();
  }

  /**
   * Gets the font of the items of a list.
   */
  public Font2 getItemFont() {
    return getRegularFont();
  }

  /**
   * Gets the background of a list row: the focus colour, else dark or white.
   */
  public static int getBackgroundColor(boolean dark, boolean focused) {
    // Focus wins over dark: a focused row uses the selected focus color whatever dark is.
    if (focused) {
      return focusColor(true);
    }
    return dark ? -13421773 : -1;
  }

  public GraphicsCanvas getIcon(Object key) {
    // Returns null for a key never given to setIcon.
    return (GraphicsCanvas) images.get(key);
  }

  public int getSoftkeyGradientStart(boolean selected) {
    // Soft-key gradients follow the folder-dependent highlight and background colors, darkened
    // only while selected.
    return darken(getHighlightColor(), selected);
  }

  public int getSoftkeyGradientEnd(boolean selected) {
    return darken(getBackgroundColor(), selected);
  }

  public InputStream wrapStream(InputStream in)
      throws IOException {
    return new DecodingInputStream(in);
  }

  public SessionState createInput(
      Listener listener,
      String text, TextStyle submitCommand,
      TextStyle cancelCommand) {

    // Needs the MIDlet from the MIDlet constructor in order to look up its display.
    return new TextInputScreen(Display.getDisplay(midlet),
        listener, text, submitCommand, cancelCommand);
  }

  public boolean supportsIcon() {
    return false;
  }

  /**
   * Shows the application icon of the given key where the platform has one; MIDP has none
   * (supportsIcon() is false), so there is nothing to change.
   */
  public void setIcon(String key) {
  }

  public boolean supportsRolloverIcon() {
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

  public boolean hasNotifier() {
    return false;
  }

  public boolean canVibrate() {
    return true;
  }

  public int getDefaultBackground() {
    return -1;
  }

  /**
   * Gets the background of the list screen.
   */
  public int getListBackground() {
    return getDefaultBackground();
  }

  public static int getDefaultStyle() {
    return -1;
  }

  public static int getListStepSize() {
    return -1;
  }

  public static int getMaxLabels() {
    return -1;
  }

  /** Shows the application's name (with the unread count) as the title of the current screen. */
  public void setAppName(String name) {
    // Does nothing without a display or a current screen; only the Display constructor sets the
    // display.
    if (display != null && display.getCurrent() != null) {
      display.getCurrent().setTitle(name);
    }
  }

  public static int getScreenWidth() {
    return -1;
  }

  public static int getContentHeight() {
    return -1;
  }

  public static int getStepSize() {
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

  public int getUnderlineColor() {
    return -2036481;
  }

  public int getGradientEnd() {
    return -2036481;
  }

  public int getHeaderTextColor() {
    return -7697782;
  }

  public int getSoftkeyTextColor() {
    return -16777216;
  }

  public int getTextColor() {
    return -16777216;
  }

  public int getDialogTextColor() {
    return -16777216;
  }

  public static int getFooterTextColor() {
    return -10132123;
  }

  public int getShadowColor() {
    return -3355444;
  }

  public int getInactiveColor() {
    return -3355444;
  }

  /**
   * Gets border topper color.
   */
  public int getTopLineColor() {
    return -5023488;
  }

  public int getBottomLineColor() {
    return -10585967;
  }

  public static int getTimestampColor() {
    return -5592406;
  }

  public static int getDetailColor() {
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

  public static int borderColor() {
    return -3355444;
  }

  public static int getFieldColor() {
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
  public static int getLightColor(int index) {
    // The index wraps by two, so 3 picks the second color.
    return LIGHT_PALETTE[index % LIGHT_PALETTE.length];
  }

  /**
   * Gets a gray shade, darker for higher indexes.
   *
   * @param index an integer
   * @return a shade color
   */
  public static int gradientColor(int index) {
    int color = -3355444;
    // Each index step adds -1052688 twice. For example, index 1 gives -3355444 - 2105376 =
    // -5460820, and a negative index moves the other way.
    return color
        + (-1052688 * index) * 2;
  }
}
