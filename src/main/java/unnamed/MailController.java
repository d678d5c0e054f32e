/*
 * Coordinates a mobile mail client: the constructor builds the canvas, window stack, menu, dialogs
 * and request manager, and every later command and account callback passes through this object.
 * Start-up runs as a graph of timer tasks that resetState creates and runTask executes; each
 * finished task starts the tasks whose prerequisites are all done, and commands are accepted once
 * the Show Login task ends. onCommand dispatches user commands, the MailListener callbacks refresh
 * the screens in the history stack (its top is the screen shown), and signed-in accounts live as
 * AccountEntry objects persisted under "mail.accounts".
 */
package unnamed;

import com.google.mail.ui.midp.GoogleMailMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * One object acts as the command listener of menus and screens, as the listener of record-store
 * memory and commit events, and as the mail listener of every account. openAccount wraps it in
 * LockedMailListener objects, so account callbacks arrive while the display lock is held.
 */
public final class MailController implements Callback, MenuUpdateListener, CommitListener, Listener, MailListener,
    MemoryPressureListener, Labels {

  /**
   * Upper-case hexadecimal digits, indexed by a nibble value from 0 to 15.
   */
  private static final char[] HEX_CHARS =
      new char[]{'0' , '1' , '2' , '3' , '4' , '5' , '6' , '7' , '8' , '9' ,
                 'A' , 'B' , 'C' , 'D' , 'E' , 'F' };


  /**
   * When set, getAppShortName returns it in place of the localized short name. loadResources sets
   * it once the string table is loaded and isGoogleMailDomain holds.
   */
  private static String accountNameOverride;
  /** True when user-visible strings come from the localized string table */
  private static boolean isEnglish;

  /**
   * Replacement text for each character code from 12449 to 12540. toHalfWidth reads it at index
   * code minus 12449, so the entries must stay in character-code order; some entries hold two
   * characters.
   */
  private static final String[] HALF_WIDTH_KANA =
      new String[]{
        "\uff67", "\uff71", "\uff68", "\uff72", "\uff69", "\uff73", "\uff6a", "\uff74",
        "\uff6b", "\uff75", "\uff76", "\uff76\uff9e", "\uff77", "\uff77\uff9e", "\uff78",
        "\uff78\uff9e", "\uff79", "\uff79\uff9e", "\uff7a", "\uff7a\uff9e", "\uff7b",
        "\uff7b\uff9e", "\uff7c", "\uff7c\uff9e", "\uff7d", "\uff7d\uff9e", "\uff7e",
        "\uff7e\uff9e", "\uff7f", "\uff7f\uff9e", "\uff80", "\uff80\uff9e", "\uff81",
        "\uff81\uff9e", "\uff6f", "\uff82", "\uff82\uff9e", "\uff83", "\uff83\uff9e", "\uff84",
        "\uff84\uff9e", "\uff85", "\uff86", "\uff87", "\uff88", "\uff89", "\uff8a", "\uff8a\uff9e", "\uff8a\uff9f",
        "\uff8b", "\uff8b\uff9e", "\uff8b\uff9f", "\uff8c", "\uff8c\uff9e", "\uff8c\uff9f", "\uff8d", "\uff8d\uff9e",
        "\uff8d\uff9f", "\uff8e", "\uff8e\uff9e", "\uff8e\uff9f", "\uff8f", "\uff90", "\uff91", "\uff92", "\uff93",
        "\uff6c", "\uff94", "\uff6d", "\uff95", "\uff6e", "\uff96", "\uff97", "\uff98", "\uff99", "\uff9a", "\uff9b",
        "\uff9c", "\uff9c", "\uff68", "\uff6a", "\uff66", "\uff9d", "\uff69\uff9e", "\uff76", "\uff79", "\uff9c\uff9e",
        "\uff68\uff9e", "\uff6a\uff9e", "\uff66\uff9e", "\uff65", "\uff70",
      };

  /**
   * Maps each waiting startup task to a Vector of the tasks it still waits for. runTask removes a
   * finished task from every Vector and drops a key once its Vector is empty, which is how
   * countEntries measures the work left.
   */
  private final Hashtable dependencies;
  /**
   * Event dispatcher that the session built around the guarded event handler; show pushes it into
   * the session history the first time any screen is shown.
   */
  private final Object dispatcher;
  /**
   * Single timer thread that runs the startup tasks, the account-saving DeliverTask, the repeating
   * ReconnectTask and BlinkTask, and console fetches; shutdown cancels it.
   */
  private final Timer timer;
  private final GoogleMailMidlet midlet;
  private final GraphicsCanvas canvas;
  private final GuardedEventHandler eventHandler;
  private final WindowStack windowStack;
  /**
   * Shows confirmations, alerts and notices over the window stack; the constructor gives it the
   * same request manager that the menu uses.
   */
  private final TextInputScreen dialogs;
  /**
   * Either the canvas's own command host or a CommandBarWidget that the constructor wraps around
   * the window stack.
   */
  private final CommandHost commandBar;
  /**
   * Receives the commands of menus, key layers and registered screens, so the confirmations
   * registered in loadResources can step in first. Its tables are also the ones loadResource uses
   * to look up and request missing resources.
   */
  private final RequestManager requestManager;

  /**
   * Screens in the order they were opened: show pushes one, goBack pops one but never the last,
   * resetView empties the stack, and currentResult reads the top.
   */
  private final Stack history = new Stack();
  /**
   * AccountEntry objects in menu order. currentAccountIndex points into it, and
   * AccountEntry.renumber runs after every insertion or removal.
   */
  private final Vector accounts = new Vector();
  private final Object accountsLock = new Object();
  /**
   * Status texts of the requests now running, one element per request even when texts repeat; only
   * the first element is shown.
   */
  private final Vector pendingNotices;
  /**
   * Every screen registered through registerResult; updateStatusText sends the status line to each
   * of them.
   */
  private final Vector listeners;
  /**
   * Picks the starting point when a new account id is chosen during sign-in.
   */
  private final Random random;

  /**
   * Guards pendingTasks, runningTasks, dependencies and finalStartupTask, which the timer thread
   * and the display thread both read. runTask notifies it after each task.
   */
  private final Object lock;
  /**
   * Startup tasks that createNode made but that have not started, each mapped to a one-element
   * array holding its task id.
   */
  private final Hashtable pendingTasks;
  /**
   * Startup tasks handed to the timer, with the same one-element arrays; runTask removes a task's
   * entry before running it.
   */
  private final Hashtable runningTasks;
  public final BaseMidlet session;

  /**
   * Connection source for all account and MASF traffic, created on first use by getChannel.
   */
  private StreamSource channel;
  /**
   * The "Undo <action>" command built after the last label action that can be reversed. It is null
   * when nothing can be undone, and then the action menus leave it out.
   */
  private TextStyle undoCommand;
  private ProgressForm statusView;
  private ContactList contactList;
  private ContactDetails contactDetails;
  private ConversationView conversationView;
  private MessageDetails searchPanel;
  private AttachmentView attachmentViewer;
  private SettingsForm accountData;
  /**
   * Accounts screen, created and registered on the first ACCOUNTS command and given the current
   * list and selection each time it is shown.
   */
  private AccountHolder accountHolder;
  /**
   * Help screen shown last; showAbout replaces it on every call.
   */
  private HelpScreen helpScreen;
  /**
   * Entry of an account whose session was refused, kept by askSignIn so that a new sign-in with
   * the same address brings back its queued work and views.
   */
  private AccountEntry refusedAccount;
  /**
   * Position the refused entry held in accounts. A successful sign-in puts it back there, clamped
   * to the list size.
   */
  private int refusedIndex;
  private SettingsForm settings;
  private SyncState mainView;
  private ListPane threadView;
  private LabelView labelView;
  /**
   * Shortcut key mapping supplied by the midlet, read once on first use and shared by the key
   * layers and the help screen.
   */
  private Integer[] cachedIntegers;
  /**
   * Downloaded string table. loadResources loads and installs it only while this is null, so it is
   * read at most once per run.
   */
  private String[] remoteStrings;
  /**
   * Read from MailRefreshEnabled. When false, the refresh intervals are never read and no
   * BlinkTask is scheduled.
   */
  private boolean refreshEnabled;
  /**
   * Together with the user's newMailNotifications setting, allows new-mail icons and vibration in
   * messageChanged.
   */
  private boolean notificationsEnabled;
  /**
   * Set when an account reports a new message, and cleared by resetTrayIcon after the normal
   * application icons are restored.
   */
  private boolean dirty;
  private boolean noteToSelfEnabled;
  /**
   * Address used by the Send feedback item; an empty value keeps the item out of the account menu.
   */
  private String feedbackAddress;
  /** True when the accounts submenu is shown in the menu */
  private boolean accountsVisible;
  /**
   * Domain used for addresses typed without an '@'. It is stored lower-case so the domain tests
   * can compare with equals.
   */
  private String defaultDomain;
  /**
   * Counts the bytes sent and received through getChannel; the debug console and the status line
   * read its totals.
   */
  private SizeTrackingStream countingStream;
  private ContactCache contactCache;
  private Theme authSession;
  /**
   * Maps each contact menu item built by writeMatchingEntries to the URL it opens; writeActions
   * clears it before building a new contact menu.
   */
  private Hashtable actionLinks = new Hashtable();
  private SessionState inbox;
  private SessionState outbox;
  private String formattedVersion;
  /**
   * Action the midlet supplies during Process Modules, run at the very end of Show Login.
   */
  private Runnable pendingAction;
  /**
   * When true, Show Login shows the brand notice on each start until the user acknowledges it.
   */
  private boolean showBrandNotice;
  /**
   * True while the application is in front: resetState and resetTrayIcon set it, and saveState
   * clears it. It decides whether refreshes run in the foreground and how new mail is signalled.
   */
  private boolean inForeground;
  /**
   * Label queries of the current entry, looked up by command in onCommand so that a label command
   * runs a search; updateSettings replaces it when the account changes.
   */
  private Hashtable commandQueries;
  /**
   * Action that reverses the last label action; undoConversation and undoMessage keep what it
   * applied to.
   */
  private Object undoAction;
  private MailConversation undoConversation;
  private Message undoMessage;
  private String appTitle;
  private String appVersion;
  private String distributionChannel;
  private String platformId;
  private String localeCode;
  private String downloadLocale;
  private String resourceLocale;
  private RequestManager accountsStore;
  private boolean debugMode;
  /**
   * The Show Login task while start-up runs, and null afterwards. While it is set,
   * isCommandEnabled rejects every command except Undo.
   */
  private Object finalStartupTask;

  /**
   * Period in milliseconds of the ReconnectTask, read from DraftAutosaveInterval with a default of
   * 60000.
   */
  private int autosaveInterval;
  /**
   * Index into accounts of the account shown, or -1 when no account is signed in.
   */
  private int currentAccountIndex;
  /**
   * Number of startup tasks, the final one included, used as the full length of the progress bar.
   */
  private int taskCount;

  /**
   * Period in milliseconds of the BlinkTask, 1200000 unless ActiveMailRefreshInterval says
   * otherwise. Both intervals stay 0 when refresh is disabled.
   */
  public int activeRefreshInterval;
  public int passiveRefreshInterval;

  /**
   * Serialized preferences taken when a preferences screen opens. Closing compares against it, and
   * Discard reads it back into the screen.
   */
  private byte[] prefsSnapshot;
  /**
   * Serialized shared settings taken when Account settings opens, used the same way as
   * prefsSnapshot.
   */
  private byte[] settingsSnapshot;
  private String statusText;
  public int displayMode;
  /**
   * Download address of a newer version, or null; the account menu offers Upgrade only while it is
   * set.
   */
  private String upgradeUrl;
  /**
   * Suffix that wrapText puts on the last kept line when it cuts the text.
   */
  private static String ellipsis = "...";
  private boolean started;
  private boolean paused;
  private boolean visible;
  private boolean syncing;
  private Hashtable lookupTable;
  private Object currentView;
  private boolean resourcesMissing;
  // the option menu and the soft keys of the screen on top
  private Menu menu;
  /**
   * Becomes true the first time a screen is shown, when the dispatcher is pushed into the session
   * history.
   */
  private boolean displayed;
  private int pendingCount;
  public int status;
  public int state;
  private static String cachedText;
  private ActionItem actionItem;
  private byte[] data;
  private String currentLocale;
  private byte[] resourceData;
  /**
   * Text box of the mail search, created by createSearchBox; searchBox returns null until then.
   */
  private SessionState searchBox;
  private ItemList itemList;
  private AttachmentView dataStore;
  private ListPane actionContext;
  private LoginPanel loginPanel;
  private ComposeView composeView;
  private SessionState commandBox;
  /**
   * Draft the compose screen was last loaded with; isModified compares the fields against it.
   */
  private MessageDraft loadedDraft;
  private boolean exiting;
  private String pendingQuery;
  private boolean offline;
  private int currentMode;
  private String serverUrl;
  private String sessionId;
  private String deviceId;
  private String locale;
  private boolean loading;
  private int unreadCount;
  public int selectedIndex;

  /** Condition keys evaluated by checkCondition. */
  private static final Object ALWAYS_KEY = "true";

  /**
   * Confirmation conditions that loadResources registers and checkCondition evaluates. They are
   * compared by identity, so only these constants match.
   */
  private static final Object CONFIRM_KEY = "confirm";
  private static final Object CONFIRM_MUTE_KEY = "confirmMute";
  private static final Object CONFIRM_ARCHIVE_KEY = "confirmArchive";
  private static final Object NO_RECIPIENTS_KEY = "noRecipients";
  private static final Object PIN_SUGGESTION_KEY = "pinSuggestion";

  /**
   * Conditions that block a sign-in with an alert: a blank user name, a blank password, or a space
   * in the user name.
   */
  private static final Object USERNAME_BLANK_KEY = "usernameBlank";
  private static final Object PASSWORD_BLANK_KEY = "passwordBlank";
  private static final Object SPACE_IN_USERNAME_KEY = "spaceInUsername";

  /**
   * Conditions for the exit confirmation (some account still has work to do) and for the discard
   * confirmation (the message was changed).
   */
  private static final Object PENDING_ACTIONS_KEY = "pendingActions";
  private static final Object MODIFIED_KEY = "modified";

  /**
   * Settings that writeAccountData writes, in this order, each as a name and a boolean.
   */
  public static final String[] PREF_KEYS =
      { "prefetchLabels", "useHTTPS", "confirmActions", "useLargeFonts", "appendStrapline",
        "newMailNotifications", "showDataUsage" };

  /**
   * Stored names of the show items. Position i belongs to Labels.SHOW_ITEMS[i]; readPrefs maps a
   * stored name back to its position and skips names it does not know.
   */
  public static final String[] MAIL_SHOW_KEYS =
      { "mail.showInbox", "mail.showStarred", "mail.showChats", "mail.showSentMail",
        "mail.showUnsentMessages", "mail.showMobileDrafts", "mail.showAllMail", "mail.showSpam",
        "mail.showTrash", "mail.showContacts"};

  // Supported language codes.
  public static final String[] SUPPORTED_LOCALES =
      { "en", "ar", "bg", "ca", "cs", "da", "de", "el", "en-GB", "es", "et", "fi",
        "fr", "he", "hi", "hr", "hu", "id", "is", "it", "iw", "ja", "ko", "lt", "lv", "nl", "no", "pl",
        "pt-PT", "pt-BR", "ro", "ru", "sk", "sl", "sr", "sv", "th", "tl", "tr", "uk", "ur", "vi",
        "zh-TW", "zh-CN"};

  // Startup task ids.
  private static final Object INITIALIZE_TASK = "Initialize MASF";
  /**
   * Startup task ids. runTask compares them by identity, so the strings only serve as names.
   */
  private static final Object LOAD_PROPERTIES_TASK = "Load Properties";
  private static final Object PROCESS_MODULES_TASK = "Process Modules";
  private static final Object LOAD_USER_DATA_TASK = "Load User Data";
  private static final Object REGISTER_NOTIFICATIONS_TASK = "Register Notifications";
  private static final Object LOAD_RESOURCES_TASK = "Load Resources";
  private static final Object SHOW_LOGIN_TASK = "Show Login";
  private static final Object RUN_DIAGNOSTIC_TASK = "Run Diagnostic Tool";

    /**
     * Builds the display before any account exists. The large-font setting is read first, straight
     * from "mail.settings", because the theme must know the font size before the canvas and its
     * widgets are made. The command bar, menu, dialogs and request manager follow, each using the
     * parts built before it.
     */
    public MailController(BaseMidlet session,
            GoogleMailMidlet midlet) {
        this.pendingNotices = new Vector();
        // No account is selected until Load User Data restores one or a sign-in adds one.
        this.currentAccountIndex = -1;
        this.listeners = new Vector();
        this.timer = new Timer();
        this.random = new Random();
        this.resourcesMissing = false;
        new Long(4136033152899130653L);
        this.lock = new Object();
        this.pendingTasks = new Hashtable();
        this.runningTasks = new Hashtable();
        this.dependencies = new Hashtable();
        this.session = session;
        this.midlet = midlet;
        Theme theme = Theme.getInstance();
        // The theme draws into the session's screen buffer.
        theme.graphics = session.getScreenBuffer();
        byte[] settings = this.session.getRecordStore().readRecord("mail.settings");
        boolean useLargeFonts;
        // Scans the stored settings for useLargeFonts. The labelled block is left with the stored
        // value when the key is found, and otherwise falls through to the application property.
        found: {
            if (settings != null) {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(settings);
                    DataInput dis = new DataInputStream(bais);
                    // Record layout written by writeAccountData: an entry count, then a name and a
                    // boolean for each entry.
                    int numEntries = dis.readInt();
                    for (int i = 0; i < numEntries; i++) {
                        String key = dis.readUTF();
                        useLargeFonts = dis.readBoolean();
                        if (key.equals("useLargeFonts")) {
                            // Leaves the block, skipping the fallback and keeping the value just
                            // read.
                            break found;
                        }
                    }
                } catch (Exception ex) {
                    // A damaged record only loses the stored value; the property fallback below
                    // still supplies one.
                    new StringBuffer().append("Failed to load setting: ").append("useLargeFonts").toString();
                }
            }
            // Reached when there is no record, the key is missing, or reading failed.
            useLargeFonts = readSetting("useLargeFonts");
        }
        // Set before applyTheme and before the canvas is built, so every widget is sized with the
        // chosen font.
        theme.largeText = useLargeFonts;
        midlet.applyTheme(theme);
        this.canvas = new GraphicsCanvas(session);
        this.eventHandler = new GuardedEventHandler(this.canvas);
        // The event handler guards the canvas. The dispatcher built around it is pushed to the
        // session when the first screen is shown.
        this.dispatcher = session.createDispatcher(this.eventHandler);
        this.canvas.initialize();
        // Null when the canvas has no command host of its own.
        CommandHost customCommands = this.canvas.getDialog();
        this.windowStack = new WindowStack();
        this.canvas.setRoot(this.windowStack);
        // When the canvas has no command host, a CommandBarWidget is wrapped around the window
        // stack and becomes the canvas root, so the application draws the soft-key commands
        // itself.
        if (customCommands == null && 1 != 0) {
            Widget root = this.canvas.root;
            CommandBarWidget bar = new CommandBarWidget(root, session, theme);
            this.canvas.setRoot(bar);
            this.commandBar = bar;
        } else {
            this.commandBar = customCommands;
        }
        // Labels.MENU, MENU_SELECT and MENU_CANCEL are the commands of the menu's own soft keys.
        this.menu = new Menu(this, this.windowStack, this.commandBar, Labels.MENU, Labels.MENU_SELECT,
                Labels.MENU_CANCEL, theme);
        this.dialogs = new TextInputScreen(session,
                this.dispatcher, this.windowStack, this.commandBar, theme);
        this.requestManager = new RequestManager(this,
                this, this.dialogs);
        RequestManager vmd = this.requestManager;
        // The dialogs get the same request manager that the menu uses below.
        this.dialogs.setRequestManager(vmd);
        // menu commands pass the confirmations, as the screens' commands do
        this.menu.setListener(vmd);
        Image image = this.canvas.image;
        Image sameImage = this.canvas.image;
        this.canvas.overlayView = null;
        RecordStorage recordStore2Base = session.getRecordStore();
        // Only a BlockRecordStore reports memory pressure and commits; onMemoryPressure and
        // onStoreFull handle those reports.
        if (recordStore2Base instanceof BlockRecordStore) {
            BlockRecordStore rs2 = (BlockRecordStore) recordStore2Base;
            rs2.addPressureListener((MemoryPressureListener) this);
            rs2.addCommitListener((CommitListener) this);
        }
    }

  static {
    int[][] highlightGradient = {{16777215, 16251903, 15791103}, {16251903, 13098487, 7775706}, {15463421, 7775706, 11719662}};
    int[] highlightColors = {15200255, 6394567, 15396851};
    int[][] highlightEdges = {{14937083, 14936059}, {6394567, 2906514}, {14937079, 11719662}};
    int[][] selectedGradient = {{15200251, 4748716, 8760544}, {15987707, 11717864, 4748716}, {16514047, 15462395, 14147571}};
    int[] selectedColors = {11982067, 2906514, 13883379};
    int[][] plainGradient = {{16777215, 16777215, 16777215}, {16777215, 15658734, 11184810}, {16777215, 11184810, 14803425}};
    int[] plainColors = {15658734, 9934743, 15658734};
    int[][] plainEdges = {{16777215, 16777215}, {11184810, 11184810}, {14803425, 14803425}};
    int[][] pressedGradient = {{16777215, 11184810, 14803425}, {16777215, 15658734, 11184810}, {16777215, 16777215, 16777215}};
    int[] pressedColors = {15658734, 9934743, 15658734};
    String[] gmStrings =
        {"com_google_gmail", "com_google_gmail_lib", "gm_*_en", "gm_*_L1", "gm_*_L2",
          "googlemail_*_en", "googlemail_*_L1", "googlemail_*_L2"};
    String[] mailByGoogleStrings = {"MailByGoogle_*_en", "MailByGoogle_*_L1", "MailByGoogle_*_L2"};
  }

  /**
   * Serializes the shared settings in the "mail.settings" layout. onCommand compares these bytes
   * with settingsSnapshot to tell whether the form changed.
   */
  private static byte[] accountToBytes(final SettingsForm record) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      writeAccountData(new DataOutputStream(out), record);
      return out.toByteArray();
    } catch (IOException e) {
      // The stream's checked exception is passed on as a RuntimeException that carries its text.
      throw new RuntimeException(String.valueOf(e));
    }
  }

  /**
   * Serializes one account's preferences in the writePrefs layout, for comparison with
   * prefsSnapshot.
   */
  private static byte[] prefsToBytes(final SelectionScreen record) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DataOutput dout = new DataOutputStream(out);
      writePrefs(dout, record);
      return out.toByteArray();
    } catch (IOException e) {
      throw new RuntimeException(String.valueOf(e));
    }
  }

  /**
   * Persists the account list in the layout that Load User Data reads back: the account count; for
   * each account its id, user name, preferences in the writePrefs layout, alias count and aliases;
   * and finally currentAccountIndex. selectAccount calls it after every change of selection, and
   * SettingsCommands.SAVE calls it after preferences change.
   */
  private void saveAccounts() {
    try {
      // Make a byte[] on the calling thread but write it on the Timer thread.
      final byte[] data;
      // Serialized under the display lock, so the accounts and their preferences cannot change
      // halfway through.
      synchronized (session.getDisplayLock()) {
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        final DataOutput out = new DataOutputStream(bout);

        final int count = accounts.size();
        out.writeInt(count);

        for (int i = 0; i < count; i++) {
          AccountEntry entry = entryAt(i);
          MailClient account = entry.account;
          int id = account.getId();
          String user = account.getUsername();
          SelectionScreen prefs = entry.prefs;
          Vector aliases = entry.aliases;
          out.writeInt(id);
          out.writeUTF(user);
          writePrefs(out, prefs);
          int size = aliases.size();
          out.writeInt(size);
          for (int j = 0; j < size; j++) {
            String alias = (String)aliases.elementAt(j);
            out.writeUTF(alias);
          }
        }

        // The index comes after all the accounts, so the reader must consume every account before
        // it can read the index.
        out.writeInt(currentAccountIndex);
        data = bout.toByteArray();
      }
      // The finished bytes go to a DeliverTask scheduled with no delay. If an IOException occurs
      // while serializing, nothing is scheduled and the stored list stays as it was.
      TimerTask info = new DeliverTask(this, data);
      timer.schedule(info, 0);
    } catch (IOException e) {
      // nothing is saved
    }
  }

  // Runs one startup task, then drops it from the pending task lists and updates the progress.
  public final void runTask(final TimerTask task) {
    try {
      // The running entry holds the task id at index 0. The entry is removed before the task runs,
      // so each task runs once; a task without an entry fails here and ends in the error branch
      // below.
      final Object key = ((Object[])runningTasks.remove(task))[0];
      // Application properties with their defaults; each getProperty call falls back to the
      // literal when the session has no value.
      if (key == LOAD_PROPERTIES_TASK) {
        this.localeCode = HttpResource.getLocale();
        this.downloadLocale = getProperty("DownloadLocale", "en");
        this.resourceLocale = this.localeCode;
        this.appTitle = getProperty("MIDlet-Name", "Google Mail");
        this.appVersion = getProperty("MIDlet-Version", "2.0.6");
        this.distributionChannel = getProperty("DistributionChannel", "Unknown");
        this.platformId = getProperty("PlatformID", "<unknown>");
        this.defaultDomain = getProperty("DefaultMailDomain", "gmail.com");
        // Lower-cased so that isGmailDomain and isGoogleMailDomain compare exactly.
        this.defaultDomain = this.defaultDomain.toLowerCase();

        this.debugMode = getBooleanProperty("MailDebugEnabled", false);
        this.noteToSelfEnabled = getBooleanProperty("MailNoteEnabled", false);
        this.feedbackAddress = getProperty("MailFeedbackAddress", "");
        this.accountsVisible = getBooleanProperty("MailMultipleAccountsEnabled", true);
        // Period in milliseconds of the ReconnectTask scheduled in Show Login.
        this.autosaveInterval = getIntProperty("DraftAutosaveInterval", 60000);
        this.refreshEnabled = getBooleanProperty("MailRefreshEnabled", true);

        // The refresh intervals and the notification switch are read only when refreshing is on;
        // otherwise they keep their defaults of 0 and false.
        if (this.refreshEnabled) {
          this.activeRefreshInterval = getIntProperty("ActiveMailRefreshInterval", 1200000);
          this.passiveRefreshInterval = getIntProperty("PassiveMailRefreshInterval", 1200000);
          this.notificationsEnabled = getBooleanProperty("MailNotificationEnabled", true);
        }

        // Limits of the performance timers; Show Login enables the timers only in debug mode.
        int maxTimings = getIntProperty("MaxTimings", 1);
        int timeFpt = getIntProperty("TimeFPT", 10);
        Timing.setMaxTimings(maxTimings);
        Timing.setTimeFpt(timeFpt);

        final RecordStorage store = session.getRoot();
        // Block size and memory limit apply only to a BlockRecordStore; other stores keep their
        // own limits.
        if (store instanceof BlockRecordStore) {
          BlockRecordStore store2 = (BlockRecordStore)store;
          store2.blockSize = getIntProperty("MaxBlockSize", 49152);
          store2.maxSize = getIntProperty("MaxCacheMemory", 512000);
        }
      } else if (key == PROCESS_MODULES_TASK) {
        // Both the startup action and the brand-notice flag come from the midlet, and both are
        // used at the end of Show Login.
        this.pendingAction = this.midlet.getStartupAction();
        this.showBrandNotice = this.midlet.shouldShowBrandNotice();
      } else if (key == INITIALIZE_TASK) {
        // The MASF server comes from the MasfServer property, with a built-in address when the
        // property is missing.
        String url = this.session.getAppProperty("MasfServer");
        if (url == null) {
          url = "http://www.google.com/m/appreq";
        }
        // MASF traffic also goes through the counting stream, so it counts toward the data usage.
        MasfClient.connections = getChannel();
        MasfClient.start(url, "gmail", this.appVersion, this.platformId, this.distributionChannel);
      } else if (key == LOAD_USER_DATA_TASK) {
        final RecordStorage root = session.getRoot();

        try {
          // Shared settings are read first. A record that fails to parse is deleted and committed,
          // so the next start begins with defaults instead of failing again.
          final byte[] data = root.readRecord("mail.settings");
          if (data != null) {
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            readAccountData(new DataInputStream(bin), getSettings());
          }
        } catch (Exception e) {
          root.deleteStore("mail.settings");
          root.commit();
        }

        // With no build or channel, formatVersion returns the version unchanged.
        this.formattedVersion = formatVersion(this.appVersion, null, null);

        final RecordStorage store = session.getRoot();
        final AccountEntry entry = midlet.createAccountEntry(session);

        try {
          final byte[] data = store.readRecord("mail.accounts");
          if (data != null) {
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInput din = new DataInputStream(bin);
            // Each account is added and then restored. An account that cannot restore, or is no
            // longer authenticated, is removed at once and disposed, so the index the next
            // addEntry returns is still that account's own position.
            int count = din.readInt();

            for (int i = 0; i < count; i++) {
              int id = din.readInt();
              String user = din.readUTF();
              // openAccount rebuilds the client from the stored id and address; the preferences
              // follow in the order saveAccounts wrote them.
              MailClient account = openAccount(id, user);
              SelectionScreen prefs = createPrefs();
              readPrefs(din, prefs);
              Vector aliases = new Vector();
              int size = din.readInt();
              for (int j = 0; j < size; j++) {
                String alias = din.readUTF();
                aliases.addElement(alias);
              }

              int index = addEntry(account, prefs, aliases);
              try {
                account.restore();
                if (!account.isAuthenticated()) {
                  throw new IOException("Not authenticated");
                }
              } catch (IOException e) {
                log("Failed to load account: {0}", (Object) user);
                removeEntry(index);
                account.dispose();
              }
            }

            // The stored index is checked against the accounts that survived. Example: three
            // accounts stored with index 2, and one fails to restore; count becomes 2, index 2 is
            // out of range, so the first account is selected.
            count = accounts.size();
            int index = din.readInt();
            if (0 <= index && index < count) {
              currentAccountIndex = index;
            } else if (count != 0) {
              currentAccountIndex = 0;
            } else {
              currentAccountIndex = -1;
            }
            // Points commandQueries at the selected account's label queries and applies the theme
            // to the window stack.
            applyCurrentSettings();
          } else {
            // With no stored list, no account is selected and the midlet's entry is reset.
            currentAccountIndex = -1;
            entry.reset();
          }
        } catch (final Exception e) {
          while (!accounts.isEmpty()) {
            final AccountEntry last = (AccountEntry)accounts.lastElement();
            final MailClient account = last.account;
            removeView(account);
            account.dispose();
          }
          store.deleteStore("mail.accounts");
          store.commit();
          entry.reset();
        }
      } else if (key == REGISTER_NOTIFICATIONS_TASK) {
        final String name = this.appTitle;
        final StringBuffer msg = new StringBuffer(getNewMailTitle());
        TextUtil.replace("{{APP_NAME_SHORT}}", name, msg);
        msg.toString();
      } else if (key == LOAD_RESOURCES_TASK) {
        // Strings load from the device locale first, then from the DownloadLocale property, and
        // English is the last resort. tryLoad refuses a locale whose language is not supported.
        if (!tryLoad(localeCode)) {
          if (!tryLoad(downloadLocale)) {
            loadLocale("en");
          }
        }

        // The first pass schedules downloads for any resource missing from the cache and sets
        // resourcesMissing.
        loadResources();
        if (this.resourcesMissing) {
          // wait for the downloads, then take them up
          this.requestManager.throwPendingError();
          loadResources();
        }

        // Drop cached resources that belong to another version.
        final String version = this.appVersion;
        final RecordStorage root = session.getRoot();
        // appendCacheKey names cached resource stores as "res:<version>:<locale>:<kind>".
        final String[] keys = root.listStoresWithPrefix("res:");
        for (int i = 0; i < keys.length; i++) {
          final String storeName = keys[i];
          int index = "res:".length();
          // Takes the text between "res:" and the next colon. Example: a store named
          // "res:2.0.6:en:str" gives "2.0.6", and the store is kept only when that equals
          // appVersion.
          String storeVersion = storeName.substring(index, storeName.indexOf(':', index));
          if (!storeVersion.equals(version)) {
            root.deleteStore(storeName);
          }
        }
      } else if (key == SHOW_LOGIN_TASK) {
        // Performance timers run only in debug mode.
        Timing.setEnabled(this.debugMode);

        synchronized (session.getDisplayLock()) {
          try {
            // With a restored account its Inbox opens; otherwise the login form is shown with an
            // empty user name.
            if (currentAccountIndex != -1) {
              showCurrentAccount();
            } else {
              showLogin("");
            }
          }
          catch (RuntimeException e) {
            // A failure while showing the first screen is reported in an alert, and start-up
            // continues.
            showError(e);
          }

          // The notice shows on each start until ACKNOWLEDGE_NOTICE writes the
          // "mail.mailByGoogleNotificationShown" record; only whether the record exists is
          // checked.
          if (this.showBrandNotice && session.getRoot().readRecord("mail.mailByGoogleNotificationShown") == null) {
            final TextInputScreen controller = this.dialogs;
            String fullName = getAppNameFull();
            String dasherName = getDasherAppFullName();
            StringBuffer buffer = new StringBuffer(getOldVersionFoundMessage());
            TextUtil.replace("{{APP_NAME_FULL}}", fullName, buffer);
            TextUtil.replace("{{APP_NAME_FULL_DASHER}}", dasherName, buffer);
            controller.showNotice(buffer.toString(), Labels.MAIL_BY_GOOGLE_NOTICE);
          }
        }

        // The autosave interval is both the first delay and the period of the ReconnectTask.
        this.timer.schedule(new ReconnectTask(this), this.autosaveInterval, this.autosaveInterval);

        if (this.refreshEnabled) {
          // The BlinkTask repeats at the active refresh interval and exists only when refreshing
          // is on.
          TimerTask blink = new BlinkTask(this);
          timer.schedule(blink, this.activeRefreshInterval, this.activeRefreshInterval);
        }

        // The midlet's startup action runs last, once the first screen is up.
        final Runnable pendingAction = this.pendingAction;
        if (pendingAction != null) {
          pendingAction.run();
        }
      } else if (key == RUN_DIAGNOSTIC_TASK) {
        // no work for this task here
      } else {
        throw new RuntimeException("Unknown task: " + key);
      }

      int index;
      int maxIndex;

      // Under the lock, the finished task is removed from each waiting task's prerequisites, and a
      // task left with none is started. A task that threw never reaches this point, so the tasks
      // waiting on it stay pending.
      synchronized (lock) {
        maxIndex = this.taskCount;
        final Enumeration keys = this.pendingTasks.keys();
        while (keys.hasMoreElements()) {
          Object waitingTask = keys.nextElement();
          Vector prerequisites = (Vector)this.dependencies.get(waitingTask);
          if (prerequisites != null) {
            prerequisites.removeElement(task);
            if (prerequisites.isEmpty()) {
              // All Tasks associated with a specific action are complete.
              // Proceed to the next action.
              this.dependencies.remove(waitingTask);
              startTask(waitingTask);
            }
          }
        }

        // index is the number of tasks still to run. It is 0 once the final task itself has
        // finished, which also clears finalStartupTask so isCommandEnabled accepts commands;
        // otherwise it is the final task plus every task it still waits for.
        if (task == this.finalStartupTask) {
          index = 0;
          this.finalStartupTask = null;
        } else if (this.finalStartupTask != null) {
          // Example: with 7 tasks, when the final task still lists 3 prerequisites, index is 4 and
          // the progress shows 3 of 7.
          index = 1 + countEntries(this.finalStartupTask);
        } else {
          index = 0;
        }

        // Wakes one thread waiting on the lock after each task, whether the task succeeded or
        // failed.
        lock.notify();
      }

      // The progress view is updated under the display lock because this code runs on the timer
      // thread.
      synchronized (session.getDisplayLock()) {
        getStatusView().updateProgress(maxIndex - index, maxIndex);
      }
    } catch (final Throwable e) {
      {
        // Any failure is shown on the progress view with its message, or with the exception's text
        // when it has no message.
        String message = e.getMessage();
        if (message == null) {
          message = String.valueOf(e);
        }

        synchronized (session.getDisplayLock()) {
          getStatusView().showError(message);
        }
      }
      // The lock is notified here as well, so a thread waiting on it also wakes after a failed
      // task.
      synchronized (lock) {
        lock.notify();
      }
    }
  }

    /**
     * Dispatches every user command. Exit and the usage statistics come first, then the startup
     * gate and the undo reset. Next, label actions, the default action, Remove from view, undo,
     * folder, pane, label query, contact link and account commands are looked up in turn, and the
     * first match ends the method. The long chain below handles the rest. Some commands are
     * dispatched again as other commands, so their statistics, undo and label handling run once
     * more.
     */
    public final void onCommand(TextStyle command, Object source) {

        if (command == null) {
            throw new NullPointerException();
        }

        // Exit is honoured even during start-up, before the gate below.
        if (command == MenuCommands.exitCommand) {
            quit();
            return;
        }

        // The second argument is true when the command came from a ComponentCache, the key layers
        // that hold the shortcuts. Commands without a statistics key are recorded with null.
        if (UsageStats.isEnabled()) {
            String statKey;
            if (command == Labels.OPEN_SEARCH_PANEL) {
                statKey = UsageStats.OPEN_SEARCH_PANEL;
            } else if (command == Labels.PREVIOUS) {
                statKey = UsageStats.PREVIOUS;
            } else if (command == Labels.NEXT) {
                statKey = UsageStats.NEXT;
            } else if (command == Labels.SHOW_FIRST_PANE) {
                statKey = UsageStats.SHOW_FIRST_PANE;
            } else if (command == Labels.SHOW_SECOND_PANE) {
                statKey = UsageStats.SHOW_SECOND_PANE;
            } else if (command == Labels.SHOW_STARRED) {
                statKey = UsageStats.SHOW_STARRED;
            } else if (command == Labels.SHOW_SENT) {
                statKey = UsageStats.SHOW_SENT;
            } else if (command == Labels.SHOW_DRAFTS) {
                statKey = UsageStats.SHOW_DRAFTS;
            } else if (command == Labels.SHOW_ALL_MAIL) {
                statKey = UsageStats.SHOW_ALL_MAIL;
            } else if (command == Labels.SHOW_SPAM) {
                statKey = UsageStats.SHOW_SPAM;
            } else if (command == Labels.SHOW_TRASH) {
                statKey = UsageStats.SHOW_TRASH;
            } else if (command == Labels.FETCH_DETAILS) {
                statKey = UsageStats.FETCH_DETAILS;
            } else if (command == Labels.PREFERENCES) {
                statKey = UsageStats.PREFERENCES;
            } else if (command == Labels.DISPLAY_PREFERENCES) {
                statKey = UsageStats.DISPLAY_PREFERENCES;
            } else if (command == Labels.ADVANCED_PREFERENCES) {
                statKey = UsageStats.ADVANCED_PREFERENCES;
            } else if (command == Labels.ACCOUNT_SETTINGS) {
                statKey = UsageStats.ACCOUNT_SETTINGS;
            } else if (command == Labels.ACCOUNTS) {
                statKey = UsageStats.ACCOUNTS;
            } else if (command == Labels.COMPOSE) {
                statKey = UsageStats.COMPOSE;
            } else if (command == Labels.ADD_ACCOUNT) {
                statKey = UsageStats.ADD_ACCOUNT;
            } else if (command == Labels.REMOVE_ACCOUNT) {
                statKey = UsageStats.REMOVE_ACCOUNT;
            } else if (command == Labels.MINIMIZE) {
                statKey = UsageStats.MINIMIZE;
            } else if (command == ConversationListCommands.PAGE_UP) {
                statKey = UsageStats.PAGE_UP;
            } else if (command == ConversationListCommands.PAGE_DOWN) {
                statKey = UsageStats.PAGE_DOWN;
            } else if (command == StyleConstants.PREVIOUS_MESSAGE) {
                statKey = UsageStats.PREVIOUS_MESSAGE;
            } else if (command == StyleConstants.NEXT_MESSAGE) {
                statKey = UsageStats.NEXT_MESSAGE;
            } else if (command == StyleConstants.EXPAND_QUOTED) {
                statKey = UsageStats.EXPAND_QUOTED;
            } else if (command == StyleConstants.REPLY) {
                statKey = UsageStats.REPLY;
            } else if (command == StyleConstants.REPLY_ALL) {
                statKey = UsageStats.REPLY_ALL;
            } else if (command == StyleConstants.FORWARD) {
                statKey = UsageStats.FORWARD;
            } else if (command == Labels.SHOW_OUTBOX) {
                statKey = UsageStats.SHOW_OUTBOX;
            } else if (command == Labels.UNDO) {
                statKey = UsageStats.UNDO;
            } else if (command == Labels.SEARCH) {
                statKey = UsageStats.SEARCH;
            } else {
                statKey = null;
            }
            UsageStats.record(statKey, source instanceof ComponentCache);
        }

        // While start-up runs, every command except Undo is dropped; Undo only counts when an undo
        // command exists.
        if (!isCommandEnabled(command)) {
            return;
        }

        // Any other command ends the chance to undo, so Undo always refers to the action just
        // before it.
        if (!isUndoCommand(command)) {
            clearUndo();
        }

        // Label change applied by the simple message actions.
        Object label;
        if (command == Labels.ARCHIVE) {
            label = FolderIds.ARCHIVE_OP;
        } else if (command == Labels.DELETE) {
            label = FolderIds.DELETE_OP;
        } else if (command == Labels.MOVE_TO_INBOX) {
            label = "Move to Inbox";
        } else if (command == Labels.REPORT_SPAM) {
            label = FolderIds.REPORT_SPAM_OP;
        } else if (command == Labels.NOT_SPAM) {
            label = FolderIds.NOT_SPAM_OP;
        } else if (command == Labels.MARK_READ) {
            label = FolderIds.MARK_READ_OP;
        } else if (command == Labels.MARK_UNREAD) {
            label = FolderIds.MARK_UNREAD_OP;
        } else if (command == Labels.STAR) {
            label = FolderIds.STAR_OP;
        } else if (command == Labels.UNSTAR) {
            label = FolderIds.UNSTAR_OP;
        } else if (command == Labels.MUTE) {
            label = FolderIds.MUTE_OP;
        } else if (command == Labels.UNMUTE) {
            label = FolderIds.UNMUTE_OP;
        } else {
            label = null;
        }
        // the actions menu offers the delete as Move to Trash, or Delete Forever in Trash and Spam
        if (command == Labels.MOVE_TO_TRASH || command == Labels.DELETE_FOREVER) {
            label = FolderIds.DELETE_OP;
        }

        // A go-to command gives the folder id to open; every other command gives null.
        Object folder = folderFor(command);

        // The two panes of the current account: the outbox for SHOW_FIRST_PANE and the mobile
        // drafts for SHOW_SECOND_PANE.
        AccountEntry entry = currentEntry();
        DetailView pane = null;
        if (entry != null) {
            if (command == Labels.SHOW_FIRST_PANE) {
                pane = entry.firstPane;
            } else if (command == Labels.SHOW_SECOND_PANE) {
                pane = entry.secondPane;
            }
        }

        // Label commands of the current account map to search queries through commandQueries.
        String query = null;
        if (commandQueries != null) {
            query = (String) commandQueries.get(command);
        }

        // Contact menu items map to the tel:, mailto: or sms: URL built for them.
        String link = (String) actionLinks.get(command);

        // Each account entry has its own menu command; a match gives that account's position.
        int index = -1;
        for (int i = 0, size = accounts.size(); i < size; i++) {
            if (command == entryAt(i).command) {
                index = i;
                break;
            }
        }

        // A label action records how to reverse itself before it runs. undoActionFor gives the
        // reversing action or null; when there is one, the undo command is named after this
        // command (Archive gives "Undo Archive" with the built-in template). When there is none,
        // earlier undo state is cleared.
        if (label != null) {
            MailConversation current = currentConversation();
            if (current != null) {
                Message message = currentMessage();
                undoAction = current.undoActionFor(label);
                if (undoAction != null) {
                    undoConversation = current;
                    undoMessage = currentMessage();

                    // Offer an undo command named after the applied action.
                    String actionName = command.label;
                    StringBuffer sbuf = new StringBuffer(getUndoActionLabel());
                    TextUtil.replace("{{ACTION}}", actionName, sbuf);
                    undoCommand = TextStyle.create(sbuf.toString(), Labels.UNDO.type,
                        Labels.UNDO.priority);
                } else {
                    clearUndo();
                }
                // The action is applied whether or not it can be undone.
                applyAction(label, current, message);
            }
            return;
        }

        // The default action opens the selected conversation, or refreshes when the conversation
        // is empty, by dispatching that command.
        if (command == Labels.DEFAULT_ACTION) {
            MailConversation current = currentConversation();
            if (current != null) {
                onCommand(defaultActionFor(current), source);
            }
            return;
        }

        // Remove from view depends on the folder: Inbox archives, Spam marks as not spam, All Mail
        // moves to Inbox, and in Trash or any other folder nothing happens. The chosen command
        // goes through the request manager, so any confirmation registered for it is asked.
        if (command == Labels.REMOVE_FROM_VIEW) {
            MailConversation current = currentConversation();
            if (current != null) {
                Object folderLabel = current.folder.key;
                TextStyle next;
                if (folderLabel == FolderIds.INBOX) {
                    next = Labels.ARCHIVE;
                } else if (folderLabel == FolderIds.SPAM) {
                    next = Labels.NOT_SPAM;
                } else if (folderLabel == FolderIds.ALL_MAIL) {
                    next = Labels.MOVE_TO_INBOX;
                } else if (folderLabel == FolderIds.TRASH) {
                    next = null;
                } else {
                    next = null;
                }
                if (next != null) {
                    ((Listener) requestManager).onCommand(next, source);
                }
            }
            return;
        }

        // Applies the stored reversing action, refreshes the row of its conversation, and clears
        // the undo state so the same action cannot be undone twice.
        if (isUndoCommand(command)) {
            applyAction(undoAction, undoConversation, undoMessage);
            getThreadView().update(undoConversation);
            clearUndo();
            return;
        }

        // The lookups made above are tried in this order, and the first that matches handles the
        // command.
        if (folder != null) {
            openFolder(folder);
            return;
        }

        if (pane != null) {
            show(pane);
            return;
        }

        // A label command searches the current account for its query.
        if (query != null) {
            currentAccount().search(query);
            return;
        }

        // The link belongs to the contact list shown, and that list's selected contact is passed
        // along.
        if (link != null) {
            openUrl(link, ((ContactList) currentResult()).selectedContact());
            return;
        }

        // Switching account selects and saves the new choice, then opens that account's Inbox.
        if (index != -1) {
            selectAccount(index);
            showCurrentAccount();
            return;
        }

        if (command == Labels.EXIT || command == Labels.CLOSE ||
                command == LoginCommands.EXIT) {
            quit();
        } else if (command == Labels.MINIMIZE) {
            session.minimize();
        } else if (command == Labels.UPGRADE || command == Labels.UPGRADE_NOW) {
            openUrl(upgradeUrl, null);
            quit();
        } else if (command == Labels.ABOUT) {
            showAbout();
        } else if (command == StyleConstants.BACK ||
                command == SettingKeys.BACK ||
                command == ContactCommands.BACK ||
                command == ConversationCommands.BACK ||
                command == CommandIds.BACK ||
                command == ActionContext.BACK ||
                command == ViewCommands.BACK) {
            // Each screen's Back command pops the history; goBack does nothing when only one
            // screen is left.
            goBack();
        } else if (command == AttachmentViewCommands.BACK) {
            // The attachment viewer and the message details drop what they show before their
            // screen is left.
            attachmentViewer().clearAll();
            goBack();
        } else if (command == MessageDetailsCommands.BACK) {
            searchPanel().setMessage((Message) null);
            goBack();
        } else if (command == ConversationListCommands.GO_TO_INBOX) {
            openFolder(FolderIds.INBOX);
        } else if (command == EditCommands.SELECT) {
            // The select and deselect commands check or uncheck the focused item, of the shared
            // settings for the Edit commands and of the current account's preferences for the
            // Settings commands.
            getSettings().checkSelected();
        } else if (command == EditCommands.DESELECT) {
            getSettings().uncheckSelected();
        } else if (command == SettingsCommands.DESELECT) {
            prefsFor(currentAccountIndex).uncheckSelected();
        } else if (command == SettingsCommands.SELECT) {
            prefsFor(currentAccountIndex).checkSelected();
        } else if (command == EditCommands.CLOSE) {
            // Closing Account settings compares the form's serialized state with the snapshot
            // taken when it opened. Equal bytes go back at once; different bytes ask whether to
            // discard, with Keep editing as the default answer. A missing snapshot counts as a
            // change.
            SettingsForm a = (SettingsForm) currentResult();
            boolean dirty = !sameBytes(settingsSnapshot, accountToBytes(a));
            if (dirty) {
                dialogs.confirm(EditCommands.UNSAVED_MESSAGE, EditCommands.UNSAVED_CHOICES,
                    EditCommands.KEEP_EDITING);
            } else {
                settingsSnapshot = null;
                goBack();
            }
        } else if (command == SettingsCommands.CLOSE) {
            SelectionScreen p = (SelectionScreen) currentResult();
            // Preferences close the same way, compared against prefsSnapshot.
            boolean dirty = !sameBytes(prefsSnapshot, prefsToBytes(p));
            if (dirty) {
                dialogs.confirm(SettingsCommands.UNSAVED_MESSAGE, SettingsCommands.UNSAVED_CHOICES,
                    SettingsCommands.KEEP_EDITING);
            } else {
                prefsSnapshot = null;
                goBack();
            }
        } else if (command == EditCommands.DISCARD || command == EditCommands.REVERT) {
            // Discard and Revert read the snapshot back into the form, which undoes the edits, and
            // then leave; the snapshot is cleared.
            SettingsForm account = (SettingsForm) currentResult();
            if (settingsSnapshot != null) {
                try {
                    ByteArrayInputStream bais =
                        new ByteArrayInputStream(settingsSnapshot);
                    readAccountData(new DataInputStream(bais), account);
                } catch (IOException e) {
                    throw new RuntimeException(String.valueOf(e));
                }
            }
            settingsSnapshot = null;
            goBack();
        } else if (command == SettingsCommands.DISCARD || command == SettingsCommands.REVERT) {
            SelectionScreen info = (SelectionScreen) currentResult();
            if (prefsSnapshot != null) {
                try {
                    ByteArrayInputStream bais =
                        new ByteArrayInputStream(prefsSnapshot);
                    readPrefs(new DataInputStream(bais), info);
                } catch (IOException e) {
                    throw new RuntimeException(String.valueOf(e));
                }
            }
            prefsSnapshot = null;
            goBack();
        } else if (command == EditCommands.SAVE) {
            // Saving the shared settings applies them to every account, then writes
            // "mail.settings" and commits. A write failure is ignored and the screen closes
            // anyway.
            int size = accounts.size();
            for (int i = 0; i < size; i++) {
                entryAt(i).applySettings();
            }

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                writeAccountData(new DataOutputStream(baos), getSettings());
                byte[] bytes = baos.toByteArray();
                RecordStorage rs = session.getRoot();
                rs.writeRecord(bytes, "mail.settings");
                rs.commit();
            } catch (IOException e) {
            }

            goBack();
        } else if (command == SettingsCommands.SAVE) {
            // Saving preferences persists the whole account list, because the preferences are
            // stored in it, and then applies the current account's preferences.
            saveAccounts();
            currentEntry().applySettings();
            goBack();
        } else if (command == EditCommands.KEEP_EDITING || command == SettingsCommands.KEEP_EDITING) {
            // Keep editing leaves the form open.
            return;
        } else if (command == ConversationListCommands.OPEN) {
            openSelected();
        } else if (command == ConversationListCommands.LOAD_MORE) {
            // Loads the next page of the shown folder when the folder reports there is more.
            MailFolder mf = getThreadView().getSelection();
            if (mf != null && mf.hasMore()) {
                mf.account.loadMore(mf);
            }
        } else if (command == ConversationListCommands.PAGE_UP) {
            getThreadView().pageUp();
        } else if (command == ConversationListCommands.PAGE_DOWN) {
            getThreadView().pageDown();
        } else if (command == Labels.PREVIOUS) {
            // In the list, Previous only moves the selection. In a conversation it goes back to
            // the list and opens the previous conversation when there is one; on any other screen
            // it does nothing. Next below works the same way.
            Result view = currentResult();
            ListPane folders = getThreadView();
            if (view != folders) {
                if (view == conversationView()) {
                    goBack();
                    if (folders.selectPrevious()) {
                        openSelected();
                    }
                }
                return;
            }
            folders.selectPrevious();
        } else if (command == Labels.NEXT) {
            Result view = currentResult();
            ListPane folders = getThreadView();
            if (view != folders) {
                if (view == conversationView()) {
                    goBack();
                    if (folders.selectNext()) {
                        openSelected();
                    }
                }
                return;
            }
            folders.selectNext();
        } else if (command == LoginCommands.SIGN_IN) {
            // The address and password are trimmed, and so is the challenge answer when a security
            // image was shown.
            LoginPanel form = getLoginForm();
            String emailAddress = form.getUsername().trim();
            String password = form.getPassword().trim();
            String token = form.challengeToken();
            String answer = form.challengeAnswer();
            String trimmedAnswer;
            if (answer != null) {
                trimmedAnswer = answer.trim();
            } else {
                trimmedAnswer = null;
            }
            // Password and challenge are cleared from the form before sign-in starts, so they do
            // not stay on screen.
            form.setPassword("");
            form.clearChallenge();

            // Collects the ids already taken by signed-in accounts.
            Hashtable map = new Hashtable<>();
            int i = 0;
            while (i < accounts.size()) {
                MailClient account = accountAt(i);
                i++;
                Integer uid = new Integer(account.getId());
                map.put(uid, uid);
            }

            // Pick a random account id in [0, 1296) that is not taken yet.
            int start = Math.abs(random.nextInt()) % 1296;
            Integer uid;
            int next;
            // Steps forward from the random start until an id is free, wrapping from 1295 to 0.
            // Example: starting at 1294 with 1294 and 1295 taken ends at 0.
            for (uid = new Integer(start); map.containsKey(uid); uid = new Integer(next)) {
                next = (uid.intValue() + 1) % 1296;
            }

            // the account whose session was refused signs in again, with the work it has queued, its views and
            // its place in the list
            AccountEntry refused = refusedAccount;
            refusedAccount = null;
            MailClient account;
            // A refused account that signs in again with the same address, compared without case,
            // goes back to its old position (or to the end if the list got shorter), is selected,
            // and is shown at its Inbox.
            if (refused != null && refused.account.getAccountAddress().equalsIgnoreCase(emailAddress)) {
                account = refused.account;
                accounts.insertElementAt(refused, Math.min(refusedIndex, accounts.size()));
                AccountEntry.renumber(accounts);
                selectAccount(indexOfAccount(account));
                openFolder(new MailFolder(account, FolderIds.INBOX));
            } else {
                // A different address gets a new client; the refused one is disposed first.
                if (refused != null) {
                    refused.account.dispose();
                }
                account = openAccount(uid.intValue(), emailAddress);
                // createFolder adds and selects the new entry, so the Inbox opens for the new
                // account.
                openFolder(createFolder(account, FolderIds.INBOX, new Vector()));
            }
            // Sign-in starts after the Inbox is shown; a refusal comes back through askSignIn.
            account.login(password, token, trimmedAnswer);
        } else if (command == Labels.ADD_ACCOUNT) {
            showLogin("");
        } else if (command == Labels.REMOVE_ACCOUNT) {
            // Removing the current account deletes it and shows the newly selected account, or the
            // login form when none is left; showLogin(null) keeps the name already in the form.
            MailClient account = currentAccount();
            if (account != null) {
                removeAccount(account);
                account.delete();
                if (!accounts.isEmpty()) {
                    showCurrentAccount();
                } else {
                    showLogin((String) null);
                }
            }
        } else if (command == Labels.NEXT_ACCOUNT) {
            cycleAccount(1);
        } else if (command == Labels.PREVIOUS_ACCOUNT) {
            cycleAccount(-1);
        } else if (command == Labels.ACCOUNT_SETTINGS) {
            // The snapshot is taken before the form opens, so Close and Discard compare against
            // the state on entry.
            SettingsForm data = getSettings();
            settingsSnapshot = accountToBytes(data);
            show(data);
        } else if (command == Labels.ACCOUNTS) {
            // The accounts screen is made and registered once, then given the list and selection
            // every time it is shown.
            if (accountHolder == null) {
                accountHolder = midlet.createAccountsStore();
                accountHolder.setListener(this);
                registerResult(accountHolder);
            }
            accountHolder.setAccounts(accounts, currentAccountIndex);
            show(accountHolder);
        } else if (command == ViewCommands.MOBILE_TERMS) {
            // The terms and privacy pages open with the best supported locale filled in by
            // applyLocale.
            openUrl(applyLocale("http://www.google.com/m/terms?source=mail&hl={{LOCALE}}",
                    localeCode), null);
        } else if (command == ViewCommands.APPS_TERMS) {
            openUrl(applyLocale("http://www.google.com/a/help/intl/{{LOCALE}}/users/terms.html",
                    localeCode), null);
        } else if (command == ViewCommands.APPS_PRIVACY) {
            openUrl(applyLocale("http://www.google.com/a/help/intl/{{LOCALE}}/users/privacy.html",
                    localeCode), null);
        } else if (command == Labels.PREFERENCES ||
                command == Labels.DISPLAY_PREFERENCES ||
                command == Labels.ADVANCED_PREFERENCES) {
            // Settings are applied first, and then the snapshot is taken from the preferences
            // before any edit.
            SelectionScreen p = prefsFor(currentAccountIndex);
            currentEntry().applySettings();
            prefsSnapshot = prefsToBytes(p);
            show(p);
        } else if (command == Labels.TOGGLE_SPAM) {
            // Toggling spam checks the selected message when one is open, and otherwise the
            // conversation. It then dispatches Report spam or Not spam, so the label action and
            // its undo run as usual.
            Message message = currentMessage();
            boolean spam;
            if (message == null) {
                MailConversation current = currentConversation();
                if (current == null) {
                    return;
                }
                spam = current.isSpam();
            } else {
                spam = message.isSpam();
            }
            TextStyle next;
            if (!spam) {
                next = Labels.REPORT_SPAM;
            } else {
                next = Labels.NOT_SPAM;
            }
            onCommand(next, source);
        } else if (command == Labels.TOGGLE_STAR) {
            // The star and read toggles work the same way, through STAR/UNSTAR and
            // MARK_READ/MARK_UNREAD.
            MailConversation current = currentConversation();
            if (current != null) {
                TextStyle next;
                if (!current.isStarred()) {
                    next = Labels.STAR;
                } else {
                    next = Labels.UNSTAR;
                }
                onCommand(next, source);
            }
        } else if (command == Labels.TOGGLE_READ) {
            MailConversation current = currentConversation();
            if (current != null) {
                Message message = currentMessage();
                boolean unread = message != null ? message.isUnread() : current.isUnread();
                onCommand(unread ? Labels.MARK_READ : Labels.MARK_UNREAD, source);
            }
        } else if (command == Labels.OPEN_SEARCH_PANEL) {
            // Message details show the message selected in the conversation view.
            Message message = conversationView().selectedMessage();
            MessageDetails panel = searchPanel();
            panel.setMessage(message);
            show(panel);
        } else if (command == StyleConstants.VIEW_ATTACHMENT) {
            // The viewer is shown first, then the attachment is fetched for the range the viewer
            // can show. This call passes false; the "fetchall" link below asks again with true.
            ConversationView view = conversationView();
            Message message = view.selectedMessage();
            String[] recipients = view.selectedAttachment();
            if (message != null && recipients != null) {
                AttachmentView task = attachmentViewer();
                task.setRecipients(message, recipients);
                show(task);
                message.owner().viewAttachment(message, recipients,
                    task.rangeStart(), task.rangeEnd(), false);
            }
        } else if (command == SettingKeys.VIEW_INFO) {
            // Contact details open at once and are filled in when viewContact answers through
            // showContact.
            MailRecipient attachment = contactList().selectedContact();
            ContactDetails view = contactDetails();
            view.setPage(attachment);
            show(view);
            // The picture is requested as a square three text lines high: a font height of 16 asks
            // for 48 by 48.
            int size = Theme.getInstance().getFont().getHeight() * 3;
            currentAccount().viewContact(attachment, size, size);
        } else if (command == SettingKeys.REFRESH) {
            ContactList form = (ContactList) currentResult();
            // Refresh lists the contacts again with the list's search terms and its current view.
            currentAccount().refreshContacts(form.searchTerms(), form.isMostContacted());
        } else if (command == SettingKeys.SHOW_ALL_CONTACTS) {
            openLabel(FolderIds.DRAFTS);
        } else if (command == SettingKeys.SHOW_MOST_CONTACTED || command == SettingKeys.VIEW_STARRED) {
            // Both SHOW_MOST_CONTACTED and VIEW_STARRED open the most-contacted view.
            openLabel(FolderIds.STARRED);
        } else if (command == StyleConstants.EXPAND ||
                command == StyleConstants.EXPAND_ALL ||
                command == StyleConstants.EXPAND_QUOTED) {
            // Expand asks the account for the selected message when the view says it can expand,
            // using fetch with false; the "fetchall" link below passes true.
            ConversationView view = conversationView();
            if (view.canExpand()) {
                Message message = view.selectedMessage();
                if (message != null) {
                    message.owner().fetch(message, false);
                }
            }
        } else if (command == StyleConstants.COLLAPSE) {
            conversationView().onCommand(StyleConstants.COLLAPSE, null);
        } else if (command == Labels.MORE_ACTIONS) {
            // More actions opens the submenu of the current menu titled with the More actions
            // text.
            menu.openSubmenu(getMoreActionsLabel());
        } else if (command == StyleConstants.PREVIOUS_MESSAGE) {
            conversationView().previousMessage();
        } else if (command == StyleConstants.NEXT_MESSAGE) {
            conversationView().nextMessage();
        } else if (command == StyleConstants.FIRST_MESSAGE) {
            conversationView().firstMessage();
        } else if (command == StyleConstants.LAST_MESSAGE) {
            conversationView().lastMessage();
        } else if (command == StyleConstants.OPEN_LINK) {
            // A selected link opens through openUrl, except the "fetchall" link, which fetches the
            // whole selected message instead.
            ConversationView view = conversationView();
            String selected = view.selectedLink();
            if (selected != null) {
                if (!selected.equals("fetchall")) {
                    openUrl(selected, null);
                    return;
                }
                Message message = view.selectedMessage();
                if (message != null) {
                    message.owner().fetch(message, true);
                }
            }
        } else if (command == AttachmentViewCommands.OPEN_LINK) {
            AttachmentView task = attachmentViewer();
            String selected = task.selectedLink();
            if (selected != null) {
                if (!selected.equals("fetchall")) {
                    openUrl(selected, null);
                    return;
                }
                // In the attachment viewer the same link requests the attachment again with true,
                // over the viewer's range.
                Message message = task.toolbar();
                String[] recipients = task.recipients();
                if (message != null && recipients != null) {
                    message.owner().viewAttachment(message, recipients,
                        task.rangeStart(), task.rangeEnd(), true);
                }
            }
        } else if (command == StyleConstants.REPLY) {
            // Reply kinds are 1 for reply, 2 for reply to all and 3 for forward, the same values
            // describeType reads.
            reply(1);
        } else if (command == StyleConstants.REPLY_ALL) {
            reply(2);
        } else if (command == StyleConstants.FORWARD) {
            reply(3);
        } else if (command == ComposeFormCommands.SEND) {
            // Sending hands the composed message and the saved draft to the current account and
            // leaves the compose screen.
            MailClient account = currentAccount();
            ComposeView contacts = composeView();
            MessageDraft to = contacts.message();
            TextInputScreen from = new TextInputScreen(to);
            MessageDraft subject = contacts.draft();
            MailFolder mf = getThreadView().getSelection();
            // The shown folder is passed along only when it belongs to this account and is its
            // Inbox; otherwise null is passed.
            if (mf != null && (mf.account != account || mf.key != FolderIds.INBOX)) {
                mf = null;
            }
            account.send(from, subject, mf);
            goBack();
        } else if (command == ComposeFormCommands.DISCARD || command == ComposeFormCommands.discardAnswer) {
            // Discarding throws the message away, including the saved draft it was opened from,
            // and leaves.
            discardDraft();
            goBack();
        } else if (command == ComposeFormCommands.KEEP_EDITING) {
            return;
        } else if (command == ComposeFormCommands.CLOSE) {
            // Closing an unchanged message leaves at once; a changed one asks first, with Keep
            // editing as the default.
            if (!isModified(composeView())) {
                goBack();
            } else {
                dialogs.confirm(ComposeFormCommands.UNSAVED_MESSAGE, ComposeFormCommands.UNSAVED_CHOICES,
                    ComposeFormCommands.KEEP_EDITING);
            }
        } else if (command == ComposeFormCommands.SAVE_DRAFT || command == ComposeFormCommands.SAVE_AND_CLOSE) {
            // Save draft and Save and close both save the draft to the account and then leave.
            currentAccount().saveDraft(composeView().draft());
            goBack();
        } else if (command == ComposeFormCommands.LOOKUP) {
            // Recipient lookup uses the focused field's text as the query, shows the picker and
            // starts the search.
            String recipient = composeView().getFocusedText();
            ContactList picker = contactPicker();
            picker.setQuery(recipient);
            show(picker);
            startLookup(picker);
        } else if (command == ComposeFormCommands.MORE_FIELDS) {
            composeView().toggleFields();
        } else if (command == Labels.COMPOSE) {
            // Compose opens an empty message with no saved draft behind it.
            openComposer(new TextInputScreen(), null);
        } else if (command == ConversationCommands.EDIT_MESSAGE) {
            // A message opened from the outbox or drafts pane is both the text to edit and the
            // draft it replaces.
            MessageDraft message = ((DetailView) currentResult()).message();
            if (message != null) {
                openComposer(message, message);
            }
        } else if (command == Labels.NOTE_TO_SELF) {
            // A note to self is addressed to the account's own address, with the subject "Note".
            MailClient account = currentAccount();
            if (account != null) {
                String address = account.getAccountAddress();
                openComposer(new TextInputScreen(address, "", "", "Note", ""), null);
            }
        } else if (command == Labels.SEND_FEEDBACK) {
            // Feedback opens a message to feedbackAddress. Its body lists platform, device, OS,
            // free space, application, version and build, one "Name: value" line each; free space
            // of -1 shows as "unknown".
            String title = this.appTitle;
            String subject = new StringBuffer().append(title)
                .append(" Client Feedback").toString();
            long free = session.getRoot().getAvailableSize("Preferences");
            String freeText;
            if (free == -1) {
                freeText = "unknown";
            } else {
                freeText = String.valueOf(free);
            }
            StringBuffer buffer = new StringBuffer();
            appendField(buffer, "PlatformID", platformId);
            appendField(buffer, "Device", session.deviceName());
            appendField(buffer, "OS", session.osName());
            appendField(buffer, "Free Space", freeText);
            appendField(buffer, "Application", title);
            appendField(buffer, "Version", appVersion);
            appendField(buffer, "Build", "1269");
            buffer.append('\n');
            openComposer(new TextInputScreen(feedbackAddress, "", "", subject, buffer.toString()), null);
        } else if (command == Labels.FETCH_DETAILS) {
            // Contact details mode needs a ready account; otherwise the command does nothing.
            MailClient account = currentAccount();
            if (!isAccountBlocked(account)) {
                ContactList form = contactList();
                form.setMode(SettingKeys.DETAILS_MODE);
                show(form);
                startLookup(form);
            }
        } else if (command == SettingKeys.FIND_RELATED) {
            ContactList composer = contactList();
            currentAccount().search(composer.searchTerms());
        } else if (command == Labels.DISMISS) {
            return;
        } else if (command == ConversationListCommands.REFRESH) {
            // Refresh reloads the shown folder unless its account is busy or missing.
            MailFolder mf = getThreadView().getSelection();
            if (mf != null) {
                MailClient account = mf.account;
                if (!isAccountBlocked(account)) {
                    account.refresh(mf);
                }
            }
        } else if (command == Labels.SYNC_NOW) {
            sync();
        } else if (command == Labels.SHOW_SEARCH) {
            // Show search creates the box once, then empties and refreshes it.
            createSearchBox();
            SessionState searchBox = searchBox();
            searchBox.setTitle("");
            searchBox.refresh();
        } else if (command == SearchCommands.DONE) {
            // Done leaves the box; Cancel only goes back.
            goBack();
            createSearchBox();
        } else if (command == SearchCommands.CANCEL) {
            goBack();
        } else if (command == Labels.SEARCH) {
            // Search always opens a new search folder, because refresh is false.
            runQuery(searchBox().getTitle(), false);
        } else if (command == CommandIds.OPEN_CONSOLE) {
            commandBox().refresh();
        } else if (command == CommandIds.RUN_CONSOLE_COMMAND) {
            // Debug console: the first word selects the command.
            String[] param = TextUtil.split(commandBox().getTitle(), ' ');
            if (param.length != 0) {
                String consoleCommand = param[0].toLowerCase();

                if (consoleCommand.equals("usage")) {
                    // Totals are shown in whole kilobytes, so 2047 bytes count as 1 KB.
                    int received = countingStream.rxBytes() / 1024;
                    int sent = countingStream.txBytes() / 1024;
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("RX: ").append(received).append(" KB, ");
                    buffer.append("TX: ").append(sent).append(" KB");
                    showMessage(buffer.toString());
                } else if (consoleCommand.equals("send")) {
                    synchronized (session.getDisplayLock()) {
                    }
                    // Diagnostics can only be composed from an account of the one corporate
                    // domain; any other account gets the alert.
                    if (currentAccount().getAccountDomain().equals("google.com")) {
                        TextInputScreen report = new TextInputScreen("diagnostics@mail.example", "",
                            "", "Diagnostics Output", "");
                        synchronized (session.getDisplayLock()) {
                            openComposer(report, null);
                            return;
                        }
                    }
                    dialogs.alert("Diagnostics can only be sent from your corporate (@google.com) account.",
                        Labels.OK);
                } else if (consoleCommand.equals("bis")) {
                    // bis and tcp choose the transport for later connections.
                    setTransport(TransportTypes.BIS);
                } else if (consoleCommand.equals("tcp")) {
                    setTransport(TransportTypes.TCP);
                } else if (consoleCommand.equals("sync")) {
                    sync();
                } else if (consoleCommand.equals("get")) {
                    if (param.length == 2) {
                        String url = param[1];
                        if (url.indexOf(':') == -1) {
                            url = new StringBuffer().append("http://")
                                .append(url).toString();
                        }
                        // The URL goes to a FetchTask on the timer with no delay, so the console
                        // returns at once.
                        timer.schedule(new FetchTask(this, url), 0L);
                    }
                } else if (consoleCommand.equals("conn")) {
                    midlet.showConnections();
                } else if (consoleCommand.equals("prop")) {
                    // prop shows one application property as name=value, or <unset> when it is
                    // missing.
                    if (param.length == 2) {
                        String name = param[1];
                        showMessage("{0}={1}", name, getProperty(name, "<unset>"));
                    }
                } else if (consoleCommand.equals("rmstest")) {
                    // Nothing to do.
                } else if (consoleCommand.equals("rmsstats")) {
                    session.getRoot();
                    dialogs.alert("Unknown PersistentStore class.", Labels.OK);
                } else if (consoleCommand.equals("sync")) {
                    sync();
                }
            }
        } else if (command == Labels.CANCEL || command == Labels.OK ||
                command == CommandIds.CANCEL || command == Labels.NOT_NOW) {
            // Dialog answers that need no action end here.
            return;
        } else if (command == ActionContext.SHOW_RECENT) {
            // Recent conversations run a search built from the contact shown in the details.
            runQuery(contactDetails().attachment().buildSearchQuery(), false);
        } else if (command == ActionContext.OPEN) {
            // Open and Open link both pass the details' URL and contact to openUrl.
            ContactDetails view = contactDetails();
            MailRecipient attachment = view.attachment();
            openUrl(view.url(), attachment);
        } else if (command == ActionContext.OPEN_LINK) {
            ContactDetails view = contactDetails();
            openUrl(view.url(), view.attachment());
        } else if (command == ContactCommands.PICK) {
            // The picked contact's text replaces the focused field of the compose screen, and then
            // the picker closes.
            String text = contactPicker().selectedText();
            composeView().setFocusedText(text);
            goBack();
        } else if (command == Labels.ACKNOWLEDGE_NOTICE) {
            // A one-byte record marks the brand notice as seen.
            RecordStorage rs = session.getRoot();
            rs.store(new byte[]{1}, "mail.mailByGoogleNotificationShown");
            rs.commit();
        } else {
            // Any command not handled above is reported in an alert with its label.
            reportError(new StringBuffer().append("Unexpected command: ").append(command.label).toString());
        }
    }

    /**
     * Appends one line per command that has shortcut keys, listing all keys bound to it.
     */
    private static void appendShortcutHelp(final Integer[] keys, final ComponentCache cache, final StringBuffer out) {
        // One slot per command in Labels.SHORTCUT_COMMANDS, holding the names of its keys joined
        // so far.
        String[] shortcuts = new String[Labels.SHORTCUT_COMMANDS.length];
        for (int index = 0; index < keys.length; index++) {
            Integer key = keys[index];
            // only the first occurrence of each key is described
            if (key != null && index == indexOf(keys, key)) {
                // The cache maps a key to a command of the section being listed; keys of other
                // sections give null and are skipped.
                TextStyle command = cache.get(key);
                if (command != null) {
                    char keyChar = (char) key.intValue();
                    String keyName;
                    // Space, Enter, Delete and Backspace get names, and an upper-case letter is
                    // shown as Shift plus its lower case: 'U' becomes "<Shift>+u" with the
                    // built-in format.
                    if (keyChar == ' ') {
                        keyName = isEnglish ? LocalizedStrings.getString(191) : "space";
                    } else if (keyChar == '\n') {
                        keyName = isEnglish ? LocalizedStrings.getString(189) : "enter";
                    } else if (keyChar == '\u007f') {
                        keyName = isEnglish ? LocalizedStrings.getString(188) : "delete";
                    } else if (keyChar == '\b') {
                        keyName = isEnglish ? LocalizedStrings.getString(187) : "backspace";
                    } else if (Character.isUpperCase(keyChar)) {
                        String lowerKey = String.valueOf(Character.toLowerCase(keyChar));
                        StringBuffer sb = new StringBuffer(getUppercaseKeyFormat());
                        TextUtil.replace("{{KEY}}", lowerKey, sb);
                        keyName = sb.toString();
                    } else {
                        keyName = String.valueOf(keyChar);
                    }
                    int commandIndex = indexOf(Labels.SHORTCUT_COMMANDS, command);
                    String existing = shortcuts[commandIndex];
                    // A second key for the same command is joined to the earlier names: "s" then
                    // "x" give "s, x" with the built-in format.
                    if (existing != null) {
                        StringBuffer sb = new StringBuffer(getShortcutListFormat());
                        TextUtil.replace("{{SHORTCUT}}", keyName, sb);
                        TextUtil.replace("{{SHORTCUTS}}", existing, sb);
                        shortcuts[commandIndex] = sb.toString();
                    } else {
                        shortcuts[commandIndex] = keyName;
                    }
                }
            }
        }
        // One line per command that has keys, in SHORTCUT_COMMANDS order, shaped like "s, x -
        // <label>".
        for (int index = 0; index < shortcuts.length; index++) {
            String keyNames = shortcuts[index];
            if (keyNames != null) {
                String description = Labels.SHORTCUT_COMMANDS[index].label;
                StringBuffer sb = new StringBuffer(getShortcutLineFormat());
                TextUtil.replace("{{DESCRIPTION}}", description, sb);
                TextUtil.replace("{{SHORTCUTS}}", keyNames, sb);
                out.append(sb.toString()).append('\n');
            }
        }
    }

    /**
     * Fills the help screen: the about block with icon, title, version and platform, then the
     * questions, and for a custom key mapping the list of shortcut keys.
     */
    public final void populateHelp(final HelpScreen screen) {
        screen.begin();
        String icon;
        // The small icon is used only when isGmailDomain holds.
        if (!useSmallIcon()) {
            icon = null;
        } else {
            icon = "gm_sm";
        }
        String appName = getAppShortName();
        StringBuffer titleBuffer = new StringBuffer(getAboutTitleFormat());
        TextUtil.replace("{{APP_NAME_FULL}}", appName, titleBuffer);
        String title = titleBuffer.toString();
        // The version text reads "<label> <version>.1269 <channel>", with 1269 fixed as the build.
        StringBuffer versionBuffer = new StringBuffer(getVersionLabel());
        versionBuffer.append(' ');
        versionBuffer.append(appVersion);
        versionBuffer.append('.');
        versionBuffer.append("1269");
        versionBuffer.append(' ');
        versionBuffer.append(distributionChannel);
        StringBuffer platformBuffer = new StringBuffer(getPlatformLabel());
        platformBuffer.append(' ');
        platformBuffer.append(platformId);
        screen.addAbout(icon, title, versionBuffer.toString(), platformBuffer.toString());
        screen.beginQuestions();

        String dataPlanQuestion = isEnglish ? LocalizedStrings.getString(153)
                : "If I don't have an unlimited data plan, what should I do?";
        String settingName = getPrefetchLabelsShort();
        StringBuffer dataPlanAnswer = new StringBuffer(getDataPlanAnswerFormat());
        TextUtil.replace("{{SETTING}}", settingName, dataPlanAnswer);
        screen.addQuestion(dataPlanQuestion, dataPlanAnswer.toString());

        String labelsQuestion = isEnglish ? LocalizedStrings.getString(157) : "How do I see my labeled conversations?";
        String labelsAnswer;
        // The answer names the menu path of the layout in use: flat menus put labels under More,
        // nested menus under Go to.
        if (!midlet.useFlatMenus()) {
            labelsAnswer = isEnglish ? LocalizedStrings.getString(148)
                    : "In the \"Menu\", under the \"Go To\" submenu click on \"More views\".  Check the labels that you would like to see.";
        } else {
            labelsAnswer = isEnglish ? LocalizedStrings.getString(150)
                    : "In the \"Menu\", under the \"More...\" submenu click on \"More Labels...\".  Check the labels that you would like to see.";
        }
        screen.addQuestion(labelsQuestion, labelsAnswer);

        String newMailQuestion = isEnglish ? LocalizedStrings.getString(158) : "How do I check for new mail?";
        String newMailAnswer = isEnglish ? LocalizedStrings.getString(149) : "Click \"Refresh\".";
        screen.addQuestion(newMailQuestion, newMailAnswer);

        Integer[] keys = getKeyMapping();
        String shortcutText;
        // shortcut help is only listed for non-standard key mappings
        if (!sameKeys(keys, getStandardKeyMapping()) && !sameKeys(keys, getAlternateKeyMapping())) {
            StringBuffer sb = new StringBuffer();
            // A scratch key layer: each section fills it, lists its shortcuts and clears it, so
            // each section lists only its own commands.
            ComponentCache cache = new RequestManager(false, false);
            fillCache(cache, keys);
            appendShortcutHelp(keys, cache, sb);
            cache.clear();
            sb.append('\n');
            String listHeader = isEnglish ? LocalizedStrings.getString(141) : "While viewing a list of conversations:";
            sb.append(listHeader);
            sb.append('\n');
            fillListCache(cache, keys);
            appendShortcutHelp(keys, cache, sb);
            cache.clear();
            sb.append('\n');
            String conversationHeader = isEnglish ? LocalizedStrings.getString(142) : "While viewing a conversation:";
            sb.append(conversationHeader);
            sb.append('\n');
            fillConversationCache(cache, keys);
            appendShortcutHelp(keys, cache, sb);
            cache.clear();
            shortcutText = sb.toString();
        } else {
            shortcutText = null;
        }
        if (shortcutText != null) {
            String shortcutQuestion = isEnglish ? LocalizedStrings.getString(159) : "What shortcut keys are available?";
            screen.addQuestion(shortcutQuestion, shortcutText);
        }
        screen.endQuestions();
        screen.end();
    }

    /**
     * Keeps the list title, the empty-folder text and the unread counts in step with a changed
     * folder. Title and empty text change only when the folder is the one shown. Inbox unread
     * counts go to the entry and, for the current account, to the window title; label counts go to
     * the entry.
     */
    public final void folderChanged(final MailFolder folder) {
        final MailClient account = folder.account;
        AccountEntry entry = findView(account);
        if (entry != null) {
            ListPane list = getThreadView();
            if (folder == list.getSelection()) {
                // Titles: a search shows "<title> (<total>)"; other views add the unread count
                // when there is one, as in "Inbox (3)"; and the Inbox of a named account also gets
                // " - <account>".
                String title = viewTitle(folder);
                Object view = folder.key;
                if (view != ViewType.SEARCH) {
                    int unread = folder.unreadCount;
                    if (unread > 0) {
                        title = formatViewCount(String.valueOf(unread), title);
                    }
                    if (view == ViewType.INBOX) {
                        AccountEntry accountEntry = findView(account);
                        if (accountEntry != null) {
                            String name = accountEntry.name;
                            if (name != null) {
                                StringBuffer sb = new StringBuffer(getTitleAccountFormat());
                                TextUtil.replace("{{ACCOUNT}}", name, sb);
                                TextUtil.replace("{{TITLE}}", title, sb);
                                title = sb.toString();
                            }
                        }
                    }
                } else {
                    title = formatTitleValue(String.valueOf(folder.totalCount), title);
                }
                list.setDescription(title);
                String s;
                // An empty folder gets a message chosen by its kind; a non-empty one clears the
                // message with null.
                if (folder.totalCount == 0) {
                    view = folder.key;
                    if (view == ViewType.STARRED) {
                        s = isEnglish ? LocalizedStrings.getString(324) : "No starred messages.";
                    } else if (view == ViewType.LABEL) {
                        s = isEnglish ? LocalizedStrings.getString(321) : "There are no conversations with this label.";
                    } else if (view == ViewType.SEARCH) {
                        String query = folder.name;
                        StringBuffer sb = new StringBuffer(getNoResultsMessage());
                        TextUtil.replace("{{STR}}", query, sb);
                        s = sb.toString();
                    } else {
                        s = isEnglish ? LocalizedStrings.getString(322) : "No mail here!!";
                    }
                } else {
                    s = null;
                }
                list.setLabel(s);
            }
            Object value = folder.key;
            int unread = folder.unreadCount;
            // The Inbox unread count is stored on the entry, and it reaches the window title only
            // for the current account.
            if (value == ViewType.INBOX) {
                if (account == currentAccount()) {
                    updateUnreadTitle(unread);
                }
                entry.unreadCount = unread;
                return;
            }
            // Label counts are stored by label name; an unread count of -1 is stored as null.
            if (value == ViewType.LABEL && indexOfAccount(account) != -1) {
                String label = folder.name;
                Integer count = unread != -1 ? new Integer(unread) : null;
                entry.setLabelCount(label, count);
            }
        }
    }

    /**
     * Turns the fixed error strings used by the network and account code into text for the user.
     * The strings are compared by identity, so only these exact constants are replaced; any other
     * message comes back unchanged.
     */
    private static String errorMessage(String message, final MailClient account) {
        if (message == "Client Error") {
            message = getUnexpectedErrorMessage();
        } else if (message == "Out of Memory") {
            message = isEnglish ? LocalizedStrings.getErrorString(0) : "The application was unable to perform one or more requests because there was not enough memory. If you continue to receive this message, please visit http://mail.google.com/support/ for assistance.";
        } else if (message == "Storage Full") {
            message = isEnglish ? LocalizedStrings.getErrorString(1) : "The application was unable to perform one or more requests because your device's storage is full. If you continue to receive this message, please try uninstalling some applications or upgrade your phone.";
        } else if (message == "Write Error") {
            message = isEnglish ? LocalizedStrings.getErrorString(2) : "There was an error writing to persistent storage.";
        } else if (message == "Server Error") {
            String appName = getAppShortName();
            StringBuffer sb = new StringBuffer(getServerProblemMessage());
            TextUtil.replace("{{APP_NAME_FULL}}", appName, sb);
            message = sb.toString();
        } else if (message == "Network Error") {
            message = getNoConnectionMessage();
        } else if (message == "Invalid Recipients") {
            message = isEnglish ? LocalizedStrings.getString(115) : "Invalid recipients";
        } else if (message == "Contact Does Not Exist") {
            message = isEnglish ? LocalizedStrings.getString(118) : "The selected contact no longer exists";
        } else if (message == "Attachment Cannot Be Displayed") {
            message = isEnglish ? LocalizedStrings.getString(113) : "Attachment could not be displayed";
        } else if (message == "Certificate Error") {
            // The certificate text names the mobile web address built from the account's domain,
            // or from the default consumer domain when the address has none.
            String domain = domainOf(account.getAccountAddress(), null);
            if (domain == null) {
                domain = "gmail.com";
            }
            String mobileBase;
            if (isNotGmailDomain(domain)) {
                mobileBase = new StringBuffer().append("http://mail.google.com/a/").append(domain).toString();
            } else {
                mobileBase = "http://mail.google.com";
            }
            String appName = getAppShortName();
            StringBuffer tbuf = new StringBuffer(getNoCertificateMessage());
            TextUtil.replace("{{APP_MOBILE_WEB_VERSION_URL}}", mobileBase, tbuf);
            TextUtil.replace("{{APP_NAME_FULL}}", appName, tbuf);
            message = tbuf.toString();
        } else if (message == "Network not available.") {
            message = getNoConnectionMessage();
        } else if (message == "Network Access Denied") {
            String appName = getAppShortName();
            StringBuffer sb = new StringBuffer(getAccessDeniedMessage());
            TextUtil.replace("{{APP_NAME_FULL}}", appName, sb);
            message = sb.toString();
        } else if (message == "Unexpected Response" || message == "Invalid redirect.") {
            message = getUnexpectedServerError();
        } else if (message == "Maximum redirects reached.") {
            message = isEnglish ? LocalizedStrings.getString(262) : "Exceeded max redirects";
        } else if (message == "The connection is not end-to-end secure.") {
            // The secure-connection text names a cause from the string table, or "Cause unknown".
            String reason;
            if (isEnglish) {
                reason = LocalizedStrings.getString(117);
            } else {
                reason = "Cause unknown";
            }
            String appName = getAppShortName();
            StringBuffer sb = new StringBuffer(getUnsupportedPhoneMessage());
            TextUtil.replace("{{APP_NAME_FULL}}", appName, sb);
            TextUtil.replace("{{REASON}}", reason, sb);
            message = sb.toString();
        } else if (message == "Conversation Cannot Be Displayed") {
            if (isEnglish) {
                message = LocalizedStrings.getString(103);
            } else {
                message = "Unexpected end of response; could not read in entire conversation.";
            }
        } 
        return message;
    }

    /**
     * Gives the status text for a running request by testing its kind in a fixed order; a request
     * of no known kind throws. requestEnded removes, by equality, the text that requestStarted
     * added.
     */
    private static String describeRequest(final Request nextAction, final Object target) {
        String description;
        if (nextAction.isRefreshConversations()) {
            description = isEnglish  ? LocalizedStrings.getString(315) : "Checking mail";
        } else if (nextAction.requiresFolder()) {
            description = getLoadingStatus();
        } else if (nextAction.isExpandMessage()) {
            description = isEnglish  ? LocalizedStrings.getString(308) : "Expanding";
        } else if (nextAction.isSearch()) {
            description = isEnglish  ? LocalizedStrings.getString(316) : "Searching";
        } else if (nextAction.isSendRequest()) {
            description = isEnglish ?  LocalizedStrings.getString(53) : "Sending message";
        } else if (nextAction.isContactListing()) {
            description = isEnglish ? LocalizedStrings.getString(310) : "Loading contacts";
        } else if (nextAction.isViewContact()) {
            description = isEnglish ? LocalizedStrings.getString(311) : "Loading details";
        } else if (nextAction.isAddContact()) {
            description = isEnglish ? LocalizedStrings.getString(313) : "Adding contact";
        } else if (nextAction.isUpdateContact()) {
            description = isEnglish ? LocalizedStrings.getString(307) : "Updating contact";
        } else if (nextAction.isViewAttachment()) {
            description = isEnglish ? LocalizedStrings.getString(314) : "Opening";
        } else throw new RuntimeException("Unknown request: " + target);
        return description;
    }

    /**
     * Title of a folder by its view: a built-in name for the fixed folders, the query in quotes
     * for a search, and the label in quotes for a label. A null view gives an empty title, and any
     * other view throws.
     */
    private static final String viewTitle(final MailFolder folder) {
        String title = null;
        Object view = folder.key;
        if (view == ViewType.INBOX) {
            title = getInboxLabel();
        } else if (view == ViewType.STARRED) {
            title = getStarredLabel();
        } else if (view == ViewType.DRAFTS) {
            title = Labels.GOTO_DRAFTS.label;
        } else if (view == ViewType.SENT) {
            title = getSentMailLabel();
        } else if (view == ViewType.CHATS) {
            title = Labels.GOTO_CHATS.label;
        } else if (view == ViewType.ALL_MAIL) {
            title = getAllMailLabel();
        }  else if (view == ViewType.SPAM) {
            title = getSpamLabel();
        }  else if (view == ViewType.TRASH) {
            title = getTrashLabel();
        } else if (view == ViewType.SEARCH) {
            String query = folder.name;
            StringBuffer sb = new StringBuffer(getQueryFormat());
            TextUtil.replace("{{QUERY}}", query, sb);
            title = sb.toString();
        } else if (view == null) {
            title = "";
        } else if (view == ViewType.LABEL) {
            String name = folder.name;
            StringBuffer sb = new StringBuffer(getQuotedLabelFormat());
            TextUtil.replace("{{LABEL}}", name, sb);
            title = sb.toString();
        } else throw new RuntimeException("Unexpected view: " + view);
        return title;
    }

    /**
     * Evaluates the condition keys that loadResources passes to addConfirmation; an unknown key
     * throws.
     */
    public final boolean checkCondition(final Object condition) {
        // Confirmations are asked only when the confirmActions setting is on and a conversation is
        // at hand.
        if (condition == CONFIRM_KEY) {
            boolean confirm = getSettings().isEnabled("confirmActions");
            MailConversation actions = currentConversation();
            return confirm && actions != null;
        } else if (condition == CONFIRM_MUTE_KEY) {
            // Mute and archive also require isMatchingState for their own command.
            return checkCondition(CONFIRM_KEY) && isMatchingState(Labels.MUTE);
        } else if (condition == CONFIRM_ARCHIVE_KEY) {
            return checkCondition(CONFIRM_KEY) && isMatchingState(Labels.ARCHIVE);
        } else if (condition == NO_RECIPIENTS_KEY) {
            // Blocks sending when To, Cc and Bcc are all blank or only spaces.
            MessageDraft draft = composeView().asDraft();
            String to = draft.getTo();
            String cc = draft.getCc();
            String bcc = draft.getBcc();
            return isBlank(to) && isBlank(cc) && isBlank(bcc);
        } else if (condition == PIN_SUGGESTION_KEY) {
            // The PIN tip shows for addresses outside the two consumer domains; an address without
            // '@' takes the default domain.
            return isNotGmailDomain(domainOf(getLoginForm().getUsername(), defaultDomain));
        } else if (condition == USERNAME_BLANK_KEY) {
            return getLoginForm().getUsername().length() == 0;
        } else if (condition == PASSWORD_BLANK_KEY) {
            return getLoginForm().getPassword().length() == 0;
        } else if (condition == SPACE_IN_USERNAME_KEY) {
            // Character 32 is the space.
            return getLoginForm().getUsername().indexOf(32) != -1;
        } else if (condition == PENDING_ACTIONS_KEY) {
            // Exit asks while any account still has work that is not done.
            for (int index = 0; index < accounts.size(); index++) {
                if (!accountAt(index).isReady()) {
                    return true;
                }
            }
            return false;
        } else if (condition == MODIFIED_KEY) {
            ComposeView compose = composeView();
            // Discard asks when a saved draft is behind the message or the fields were changed.
            return compose.getPendingDraft() != null || isModified(compose);
        } else if (condition == ALWAYS_KEY) {
            return true;
        } else throw new RuntimeException("Unknown condition: " + condition);
    }

    /**
     * Builds the account part at the end of every main menu. With multiple accounts enabled there
     * is an accounts submenu with a check on the current account; otherwise only Settings. Then
     * come Upgrade, Send feedback, and Help and Minimize for flat menus, with Exit last.
     */
    private void addAccountItems(final MenuBuilder menu) {
        if (accountsVisible) {
            String title = isEnglish ? LocalizedStrings.getString(208) : "Accounts";
            menu.beginSubmenu(title);
            int size = accounts.size();
            for (int index = 0; index < size; index++) {
                AccountEntry entry = entryAt(index);
                boolean selected = index == currentAccountIndex;
                TextStyle command = entry.getCommand();
                menu.add(command);
                menu.setChecked(command, selected ? MenuBuilder.TRUE_VALUE : MenuBuilder.FALSE_VALUE);
            }
            menu.add(Labels.MANAGE_ACCOUNTS);
            menu.add(Labels.SETTINGS);
            menu.endSubmenu();
        } else {
            menu.add(Labels.SETTINGS);
        }
        if (upgradeUrl != null) {
            menu.add(Labels.UPGRADE);
        }
        // Send feedback needs a configured address and a current account of the corporate domain.
        if (0 != feedbackAddress.length()) {
            MailClient account = currentAccount();
            if (account != null && "google.com".equals(account.getAccountDomain())) {
                menu.add(Labels.SEND_FEEDBACK);
            }
        }
        if (midlet.useFlatMenus()) {
            addExtraViews(menu);
        }
        menu.add(Labels.EXIT);
    }

    /**
     * Adds folder, label and compose items for the current account, and nothing when no account is
     * selected. Flat menus show the checked folders at the top and put the unchecked ones, with
     * the labels, under More; nested menus put the checked folders and the labels under Go to.
     */
    private void addNavigationItems(final MenuBuilder menu) {
        AccountEntry entry = currentEntry();
        if (entry != null) {
            if (midlet.useFlatMenus()) {
                addFolderItems(menu, entry, true);
                String title = isEnglish ? LocalizedStrings.getString(247) : "More";
                menu.beginSubmenu(title);
                addFolderItems(menu, entry, false);
                // With no checked labels the item that shows labels is offered; otherwise More
                // labels.
                if (addLabelItems(menu, entry) == 0) {
                    menu.add(Labels.SHOW_LABELS);
                } else {
                    menu.add(Labels.MORE_LABELS);
                }
                menu.endSubmenu();
                menu.addSeparator();
            } else {
                String title = isEnglish ? LocalizedStrings.getString(213) : "Go to";
                menu.beginSubmenu(title);
                addFolderItems(menu, entry, true);
                addLabelItems(menu, entry);
                menu.addSeparator();
                menu.add(Labels.MORE_VIEWS);
                addExtraViews(menu);
                menu.endSubmenu();
            }
            menu.add(Labels.COMPOSE);
            // Search is added through drawEvent, the same way label items are.
            menu.drawEvent(Labels.SHOW_SEARCH);
            if (noteToSelfEnabled) {
                menu.add(Labels.NOTE_TO_SELF);
            }
        }
    }

    /**
     * Builds the menu of the conversation list. Flat menus start with navigation and nested menus
     * end with it. Select and the actions appear only when a conversation is selected, and
     * embedded midlets get neither Sync now nor Back to Inbox.
     */
    public final void writeMainMenu(final ListPane context, final MenuBuilder menu) {
        menu.beginDraw();
        if (midlet.useFlatMenus()) {
            addNavigationItems(menu);
            menu.addSeparator();
        }
        MailConversation actions = currentConversation();
        if (actions != null) {
            menu.add(ListCommands.SELECT);
        }
        Object view = context.getValue();
        if (!midlet.isEmbedded()) {
            // Sync now shows only in the Inbox and only when the session can sync; other folders
            // offer going back to the Inbox instead.
            if (view == ViewType.INBOX) {
                if (session.canSyncNow()) {
                    menu.add(Labels.SYNC_NOW);
                }
            } else {
                menu.add(ListCommands.BACK_TO_INBOX);
            }
        }
        menu.add(ListCommands.REFRESH);
        menu.addSeparator();
        if (actions != null) {
            if (!midlet.useFlatMenus()) {
                String title = isEnglish ? LocalizedStrings.getString(209) : "Actions";
                menu.beginSubmenu(title);
                addActionItems(actions, null, menu);
                menu.endSubmenu();
            } else {
                addActionItems(actions, null, menu);
                menu.addSeparator();
            }
        }
        if (!midlet.useFlatMenus()) {
            addNavigationItems(menu);
        }
        if (debugMode) {
            menu.add(CommandIds.OPEN_CONSOLE);
        }
        addAccountItems(menu);
        menu.commit();
    }

    /**
     * Builds the menu of an open conversation: attachment and link items when one is selected,
     * Expand or Collapse depending on the view, the reply items when a message is selected, then
     * the actions, navigation and account items laid out for the menu style.
     */
    public final void buildConversationMenu(final ConversationView view, final MenuBuilder menu) {
        menu.beginDraw();
        if (midlet.useFlatMenus()) {
            addNavigationItems(menu);
            menu.addSeparator();
        }
        if (view.getSelectedAttachment() != null) {
            menu.add(ConversationCommands.OPEN_ATTACHMENT);
        }
        if (view.getSelectedLink() != null) {
            menu.add(ConversationCommands.OPEN_LINK);
        }
        if (!view.isExpanded()) {
            if (view.canExpand()) {
                menu.add(ConversationCommands.EXPAND);
            }
        } else {
            menu.add(ConversationCommands.COLLAPSE);
        }
        if (!midlet.isEmbedded()) {
            menu.add(ConversationCommands.BACK_TO_INBOX);
        }
        menu.addSeparator();
        MailConversation actions = view.getActions();
        Message selection = view.selectedMessage();
        if (selection != null) {
            menu.add(ConversationCommands.REPLY);
            menu.add(ConversationCommands.REPLY_ALL);
            menu.add(ConversationCommands.FORWARD);
        }
        if (!midlet.useFlatMenus()) {
            String title = isEnglish ? LocalizedStrings.getString(211) : "More actions";
            menu.beginSubmenu(title);
            addActionItems(actions, selection, menu);
            menu.endSubmenu();
        } else {
            addActionItems(actions, selection, menu);
            menu.addSeparator();
        }
        if (!midlet.useFlatMenus()) {
            addNavigationItems(menu);
        }
        addAccountItems(menu);
        menu.commit();
    }

    /**
     * Builds the menu of a contact list: Pick when the list edits a recipient, then, for the
     * selected contact, View info and one submenu each of phone numbers, e-mail addresses and
     * mobile numbers, whose links actionLinks records for onCommand. Phone and SMS submenus appear
     * only when the platform supports their scheme, and a check marks the view shown.
     */
    public final void writeActions(ContactList composer,
            MenuBuilder builder) {
        builder.begin();
        if (composer.canEdit()) {
            builder.add(SettingKeys.MENU_PICK);
        }
        MailRecipient toRecipient = composer.getRecipient();
        if (toRecipient != null) {
            builder.add(SettingKeys.MENU_VIEW_INFO);
            actionLinks.clear();
            if (this.session.supportsScheme("tel:")) {
                // The submenu title is the call template with an empty person, trimmed: "Call
                // {{PERSON}}" becomes "Call".
                String menuLabel = phoneLabel("").trim();
                writeMatchingEntries(builder, toRecipient,
                        ContactField.CALLABLE, menuLabel, "tel:");
            }
            {
                String menuLabel = emailLabel("")
                        .trim();
                writeMatchingEntries(builder, toRecipient,
                        ContactField.EMAIL, menuLabel, "mailto:");
            }
            if (this.session.supportsScheme("sms:")) {
                StringBuffer sb = new StringBuffer(smsLabel());
                TextUtil.replace("{{PERSON}}",
                        "", sb);
                String menuLabel = sb.toString().trim();
                writeMatchingEntries(builder, toRecipient,
                        ContactField.MOBILE, menuLabel, "sms:");
            }
        }
        builder.add(SettingKeys.REFRESH);
        builder.add(composer.canEdit() ? ContactCommands.BACK : SettingKeys.BACK);
        if (!this.midlet.isRestricted()) {
            builder.add(SettingKeys.MENU_FIND_RELATED);
        }
        builder.addSeparator();
        Object layout = composer.getMode();
        builder.add(SettingKeys.MENU_ALL_CONTACTS);
        builder.add(SettingKeys.MENU_MOST_CONTACTED);
        if (layout == ViewMode.MOST_CONTACTED_MODE) {
            builder.setState(SettingKeys.MENU_MOST_CONTACTED, MenuBuilder.TRUE_VALUE);
        } else {
            if (layout == ViewMode.ALL_CONTACTS_MODE) {
                builder.setState(SettingKeys.MENU_ALL_CONTACTS,
                        MenuBuilder.TRUE_VALUE);
            }
        }
        builder.finish();
    }

    // Returns the cached resource, or schedules its download and returns null.
    private byte[] loadResource(final String remotePath,
            final String cacheKey) {
        final RequestManager dm = this.requestManager;
        // Looks in the request manager's in-memory table first, then in the record store under the
        // same key.
        byte[] entry = (byte[]) RequestManager.getCommandTargets(dm).get(
                cacheKey);
        if (null == entry) {
            RecordStorage rs = this.session.getRecordStore();
            entry = rs.readRecord(cacheKey);
        }
        if (null == entry) {
            // A missing resource marks the load as incomplete and shows the first-run text, with
            // the application name, on the progress view.
            this.resourcesMissing = true;
            String appName = this.appTitle;
            String download = downloadingText();
            StringBuffer sb = new StringBuffer(download);
            TextUtil.replace("{{APP_NAME}}", appName, sb);
            String msg = sb.toString();
            synchronized (this.session.getDisplayLock()) {
                getStatusView().setStatusText(msg);
            }
            // The remote path is mapped to the cache key, and the key is recorded in the request
            // manager's table.
            RequestManager.getCommandMap(dm).put(remotePath,
                    cacheKey);
            RequestManager.getCommandTargets(dm).put(cacheKey,
                    cacheKey);
        }
        if (null == entry) {
            // The resource request carries the file name, the application version, type 4 and,
            // when set, the resource locale as options.
            ResourceRequest request = new ResourceRequest();
            request.resourceName = remotePath;
            request.version = this.appVersion;
            request.resourceType = 4;
            if (0 != this.resourceLocale.length()) {
                request.options = this.resourceLocale;
            }
            RequestManager.sendRecord(
                    request, dm);
        }
        return entry;
    }

    /**
     * Creates the client for an address: the part before the first '@' is the user and the rest is
     * the domain, while an address without '@' uses the default domain. The client gets the
     * counting stream and two listener wrappers holding the display lock, so its store and UI
     * callbacks run under that lock.
     */
    private MailClient openAccount(int i, String address) {
        String user;
        String domain;
        int pos = address.indexOf('@');
        if (pos != -1) {
            user = address.substring(0, pos);
            domain = address.substring(pos + 1);
        } else {
            user = address;
            domain = this.defaultDomain;
        }
        String appName = this.resourceLocale;
        // The level passed to the midlet is "L2" when isGoogleMailDomain holds and "L1" otherwise.
        String level = isGoogleMailDomain() ? "L2"
                : "L1";
        StreamSource factory = getChannel();
        MailClient mc = this.midlet
                .createAccount(this.session, i, factory, user, domain, appName,
                        level);
        mc.setCallback((ErrorCallback) null);
        Object lockObj = this.session.getDisplayLock();
        LockedMailListener networkInterface = new LockedMailListener(
                (MailListener) this, lockObj);
        LockedMailListener listener = new LockedMailListener(this,
                lockObj);
        mc.setStoreListener(networkInterface);
        mc.setUiListener(listener);
        return mc;
    }

    // Wraps text into at most maxLines lines; the first line is shortened by indent
    // and the last one is cut with an ellipsis when the text does not fit.
    public static String[] wrapText(int width, int maxLines, Font2 font, String text,
            int indent, boolean trim) {
        // Empty text comes back as a single empty line.
        if (text.length() != 0) {
            String[] lines;
            if (indent > 0) {
                // The first line must fit at least the first word (the whole text when no space
                // follows its first character) and never less than the widest character; character
                // 32 is the space.
                int spacePos = text.indexOf(32);
                int minWidth;
                if (spacePos > 0) {
                    minWidth = font.stringWidth(text.substring(0, spacePos));
                } else {
                    minWidth = font.stringWidth(text);
                }
                for (int i = 0; i < text.length(); i++) {
                    minWidth = Math.max(minWidth, font.charWidth(text.charAt(i)));
                }
                String firstLine = "";
                // When the indented width cannot hold that minimum, the first line stays empty and
                // all the text goes to full-width lines. Example: width 100, indent 30 and a first
                // word 80 wide leave only 70, so line one is empty.
                if (width - indent > minWidth) {
                    String[] head = splitLines(font, text, width - indent, 1, true);
                    if (head.length > 0) {
                        firstLine = head[0];
                    }
                }
                // The rest starts after the characters the first line took.
                String[] rest = splitLines(font, text.substring(firstLine.length()), width,
                        Integer.MAX_VALUE, true);
                lines = new String[rest.length + 1];
                String[] restLines = rest;
                lines[0] = firstLine;
                System.arraycopy(restLines, 0, lines, 1, restLines.length);
            } else {
                lines = splitLines(font, text, width, -1, true);
            }
            // With too many lines, the first maxLines − 1 are kept, the last kept line is joined
            // with the next one, and if that is too wide it is cut and given the ellipsis; later
            // lines are dropped. Example: four lines with maxLines 2 keep line one, then line two
            // plus line three cut to fit.
            if (lines.length > maxLines) {
                String[] truncated = new String[maxLines];
                System.arraycopy(lines, 0, truncated, 0, maxLines - 1);
                int lastIndex = maxLines - 1;
                String last = new StringBuffer().append(lines[maxLines - 1]).append(" ")
                        .append(lines[maxLines]).toString();
                String ellipsis = MailController.ellipsis;
                if (last.length() != 0 && width != 0 && font.stringWidth(last) > width) {
                    int length = last.length();
                    // The ellipsis is shortened when the text is shorter than it.
                    if (ellipsis.length() > last.length()) {
                        ellipsis = ellipsis.substring(0, last.length());
                    }
                    int afterSpace = 0;
                    // Characters are added until the text no longer fits in the width left beside
                    // the ellipsis; the last one is then taken back.
                    int available = width - font.stringWidth(ellipsis);
                    StringBuffer buffer = new StringBuffer("");
                    for (int i = 0; i < length - 1; i++) {
                        char c = last.charAt(i);
                        if (0 != 0) {
                            if (c == ' ') {
                                if (afterSpace == 0) {
                                    afterSpace = 1;
                                    buffer.append(' ');
                                }
                            } else {
                                afterSpace = 0;
                                buffer.append(c);
                            }
                        } else {
                            buffer.append(c);
                        }
                        if (font.stringWidth(buffer.toString()) > available) {
                            buffer.deleteCharAt(buffer.length() - 1);
                            break;
                        }
                    }
                    last = buffer.append(ellipsis).toString();
                }
                truncated[lastIndex] = last;
                lines = truncated;
            }
            // Trimming removes leading and trailing spaces from each line; a line of only spaces
            // becomes empty.
            if (trim) {
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    if (line != null && !line.equals("")) {
                        int start = 0;
                        int pos = 0;
                        int end = line.length();
                        while (pos < end && line.charAt(pos) == ' ') {
                            pos++;
                            start++;
                        }
                        if (start != end) {
                            int back = end - 1;
                            while (back >= 0 && line.charAt(back) == ' ') {
                                back--;
                                end--;
                            }
                            line = line.substring(start, end);
                        } else {
                            line = "";
                        }
                    }
                    lines[i] = line;
                }
            }
            return lines;
        }
        return new String[]{text};
    }

    // Opens a connection, retrying on I/O errors and following relative and absolute redirects.
    public static HttpResponse fetchWithRedirects(StreamSource source, String url, Vector headers,
            byte[] body, boolean requireSecure, int maxRetries, int retryDelay, int maxRedirects) {
        // Returns an open connection whose response is neither 301 nor 302, with the request body
        // stream closed; the caller reads and closes the connection. A failure ends in the error
        // of the last attempt, passed on unchecked through rethrow.
        try {
            OutputStream output = null;
            HttpResponse conn = null;
            // A source with network type 0 fails at once with "Network not available.", which
            // errorMessage maps.
            if (source.getNetworkType() != 0) {
                int redirects = 0;
                // The outer loop follows redirects; attempts restarts at 0 for each redirect
                // target.
                while (true) {
                    int attempts = 0;
                    // The inner loop retries a single target.
                    while (true) {
                        HttpResponse opened = null;
                        OutputStream openedOutput = null;
                        done: {
                            String location;
                            redirect: {
                                Throwable failure;
                                failed: {
                                    retry: {
                                        try {
                                            int responseCode;
                                            Throwable error;
                                            try {
                                                boolean hasBody;
                                                if (body != null) {
                                                    hasBody = true;
                                                } else {
                                                    hasBody = false;
                                                }
                                                // The connection is opened for output only when
                                                // there is a body.
                                                conn = source.openConnection(url, hasBody);
                                                if (headers != null) {
                                                    opened = conn;
                                                    int size = headers.size();
                                                    for (int i = 0; i < size; i++) {
                                                        // Each header is a two-element array of name and
                                                        // value.
                                                        String[] header = (String[]) headers.elementAt(i);
                                                        conn.setHeader(header[0], header[1]);
                                                    }
                                                }
                                                if (body != null) {
                                                    opened = conn;
                                                    output = conn.openOutputStream();
                                                    openedOutput = output;
                                                    output.write(body);
                                                } else {
                                                    output = null;
                                                }
                                                // When security is required, an https connection
                                                // that is not TLS end to end is refused with a text
                                                // errorMessage maps.
                                                if (requireSecure) {
                                                    openedOutput = output;
                                                    opened = conn;
                                                    if (conn.isHttps() && !conn.isTlsConnection()) {
                                                        throw new IOException("The connection is not end-to-end secure.");
                                                    }
                                                }
                                                opened = conn;
                                                openedOutput = output;
                                                responseCode = conn.getResponseCode();
                                            } catch (IOException ioError) {
                                                conn = opened;
                                                // An I/O error is retried after sleeping retryDelay
                                                // milliseconds until maxRetries retries are used, so
                                                // maxRetries 2 allows three attempts. An interrupted
                                                // sleep retries at once.
                                                if (attempts >= maxRetries) {
                                                    output = openedOutput;
                                                    throw ioError;
                                                }
                                                try {
                                                    Thread.sleep(retryDelay);
                                                    break retry;
                                                } catch (InterruptedException interrupted) {
                                                    break retry;
                                                } catch (Throwable sleepError) {
                                                    error = sleepError;
                                                }
                                                failure = error;
                                                break failed;
                                            } catch (Throwable otherError) {
                                                // Errors other than IOException are not retried.
                                                error = otherError;
                                                conn = opened;
                                                failure = error;
                                                break failed;
                                            }
                                            // Any response other than 301 or 302 ends the loop and
                                            // the connection is returned.
                                            if (responseCode != 301 && responseCode != 302) {
                                                break done;
                                            }
                                            // A redirect without a Location header fails with
                                            // "Invalid redirect.".
                                            location = conn.getHeader("Location");
                                            if (location != null) {
                                                // Location is resolved against the base URL unless
                                                // TextUtil.isEmpty holds for the base. A colon at
                                                // positions 2 to 6 marks an absolute URL, such as
                                                // one starting with "https:", which is used as it
                                                // is.
                                                if (!TextUtil.isEmpty(url)) {
                                                    int colon = location.indexOf(58);
                                                    if (colon <= 1 || colon >= 7) {
                                                        // Before a relative location is resolved, the base's
                                                        // query and fragment are cut off at whichever of '#'
                                                        // and '?' comes first.
                                                        if (!location.startsWith("//")) {
                                                            int fragmentPos = url.indexOf(35);
                                                            int queryPos = url.indexOf(63);
                                                            if (fragmentPos != -1 || queryPos != -1) {
                                                                if (fragmentPos != -1 && queryPos != -1) {
                                                                    fragmentPos = Math.min(fragmentPos, queryPos);
                                                                } else if (fragmentPos == -1) {
                                                                    fragmentPos = queryPos;
                                                                }
                                                                url = url.substring(0, fragmentPos);
                                                            }
                                                            int schemeEnd = url.indexOf(58);
                                                            if (location.startsWith("/")) {
                                                                int pathStart = url.indexOf(47, schemeEnd + 3);
                                                                StringBuffer buffer = new StringBuffer();
                                                                if (pathStart != -1) {
                                                                    url = url.substring(0, pathStart);
                                                                }
                                                                location = buffer.append(url).append(location).toString();
                                                            } else {
                                                                int lastSlash = url.lastIndexOf(47);
                                                                if (lastSlash > schemeEnd + 2) {
                                                                    location = new StringBuffer()
                                                                            .append(url.substring(0, lastSlash + 1))
                                                                            .append(location).toString();
                                                                } else {
                                                                    location = new StringBuffer().append(url).append('/')
                                                                            .append(location).toString();
                                                                }
                                                            }
                                                        } else {
                                                            // A location starting with "//" keeps only the
                                                            // base's scheme, so "scheme:" is put before
                                                            // "//h2/p".
                                                            int slashes = url.indexOf("//");
                                                            StringBuffer buffer = new StringBuffer();
                                                            if (slashes != -1) {
                                                                url = url.substring(0, slashes);
                                                            }
                                                            location = buffer.append(url).append(location).toString();
                                                        }
                                                    }
                                                }
                                                // The redirect that would exceed maxRedirects fails:
                                                // with maxRedirects 3, three redirects are followed
                                                // and the fourth throws. Redirect errors are not
                                                // retried.
                                                if (redirects >= maxRedirects) {
                                                    throw new IOException("Maximum redirects reached.");
                                                }
                                                break redirect;
                                            }
                                            throw new IOException("Invalid redirect.");
                                        } catch (Throwable error) {
                                            failure = error;
                                            openedOutput = output;
                                            break failed;
                                        }
                                    }
                                    // Retry path: the failed attempt's streams are closed before
                                    // the next attempt.
                                    closeQuietly(openedOutput);
                                    closeQuietly(conn);
                                    attempts++;
                                    continue;
                                }
                                // Failure path: the streams are closed and the error is thrown.
                                closeQuietly(openedOutput);
                                if (0 == 0) {
                                    closeQuietly(conn);
                                }
                                throw failure;
                            }
                            // The location becomes the next URL, and the current connection is
                            // closed.
                            url = location;
                            redirects++;
                            closeQuietly(output);
                            closeQuietly(conn);
                            break;
                        }
                        // Only the request body stream is closed; the connection is returned open.
                        closeQuietly(output);
                        return conn;
                    }
                }
            }
            throw new IOException("Network not available.");
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Loads the remote string table once, then registers confirmations and missing icons.
    private void loadResources() throws IOException {
        // The string table is stored under "res:<version>:<locale>:str" and requested from
        // strings_remote.dat when missing. Icons follow, each loaded from the application's own
        // files or, if that fails, from the cache or a download.
        String[] strings = null;
        String alternate;
        if (null == this.remoteStrings) {
            StringBuffer strings2Buffer = new StringBuffer();
            appendCacheKey(strings2Buffer);
            strings2Buffer.append("str");
            String strings2Key = strings2Buffer.toString();
            byte[] data = loadResource("strings_remote.dat",
                    strings2Key);
            if (null != data) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // The record starts with a UTF header, which is skipped.
                dis.readUTF();
                try {
                    strings = HttpResource.readStringResources(HttpResource.getLocale(),
                            dis);
                    // A table with any count other than 345 strings is refused; the catch below
                    // then deletes its record, so the next pass requests it again.
                    if (345 != strings.length) {
                        throw new IOException(invalidStringsText());
                    }
                    this.remoteStrings = strings;
                    HttpResource.getInstance().legacyStrings = strings;
                    // From here on the getters read the string tables instead of the built-in
                    // English.
                    isEnglish = true;
                    if (isGoogleMailDomain()) {
                        accountNameOverride = "Google Mail";
                    }
                    // Confirmations are registered under the display lock, using texts from the
                    // loaded table. Each pairs a command with a text, a condition key that
                    // checkCondition evaluates, and yes and no commands; a null yes command makes
                    // an alert with a single button.
                    synchronized (this.session.getDisplayLock()) {
                        this.eventHandler.bind(this.dialogs, Labels.DISMISS);
                        Theme theme = Theme.getInstance();
                        theme.setAppName(getAppNameFull());
                        theme.setColors(Labels.THEME_COLORS, getKeyMapping());
                        RequestManager dm = this.requestManager;
                        String pattern = deleteConfirmText();
                        dm.addConfirmation(Labels.DELETE_COMMAND, pattern, CONFIRM_KEY,
                                Labels.DELETE_YES, Labels.DELETE_NO);
                        dm.addConfirmation(Labels.DELETE_LIST_COMMAND, pattern, CONFIRM_KEY,
                                Labels.DELETE_LIST_YES, Labels.DELETE_LIST_NO);
                        dm.addConfirmation(Labels.DELETE_THREAD_COMMAND, pattern, CONFIRM_KEY,
                                Labels.DELETE_THREAD_YES, Labels.DELETE_THREAD_NO);
                        pattern = muteConfirmText();
                        dm.addConfirmation(Labels.MUTE_COMMAND, pattern, CONFIRM_MUTE_KEY,
                                Labels.MUTE_YES, Labels.MUTE_NO);
                        pattern = archiveConfirmText();
                        dm.addConfirmation(Labels.ARCHIVE_COMMAND, pattern, CONFIRM_ARCHIVE_KEY,
                                Labels.ARCHIVE_YES, Labels.ARCHIVE_NO);
                        pattern = spamConfirmText();
                        dm.addConfirmation(Labels.SPAM_COMMAND, pattern, CONFIRM_KEY,
                                Labels.SPAM_YES, Labels.SPAM_NO);
                        pattern = emptyTrashConfirmText();
                        dm.addConfirmation(Labels.EMPTY_TRASH_COMMAND, pattern, CONFIRM_KEY,
                                Labels.EMPTY_TRASH_YES, Labels.EMPTY_TRASH_NO);
                        pattern = emptySpamConfirmText();
                        dm.addConfirmation(Labels.EMPTY_SPAM_COMMAND, pattern, CONFIRM_KEY,
                                Labels.EMPTY_SPAM_YES, Labels.EMPTY_SPAM_NO);
                        if (!isEnglish) {
                            alternate = "Are you sure you want to discard this message?";
                        } else {
                            alternate = HttpResource.getLegacyString(66);
                        }
                        // Discard asks only when MODIFIED_KEY holds, and Send is blocked with an
                        // alert when no recipient is given.
                        dm.addConfirmation(ComposeCommands.DISCARD, alternate, MODIFIED_KEY,
                                Labels.DISCARD_YES, Labels.DISCARD_NO);
                        if (!isEnglish) {
                            alternate = "Please specify some recipients for your message.";
                        } else {
                            alternate = HttpResource.getLegacyString(68);
                        }
                        dm.addConfirmation(ComposeCommands.SEND, alternate, NO_RECIPIENTS_KEY,
                                null, Labels.NO_RECIPIENTS_OK);
                        pattern = alertText();
                        dm.addConfirmation(Alerts.GENERIC, pattern, USERNAME_BLANK_KEY,
                                null, Labels.DISMISS);
                        pattern = alertText();
                        dm.addConfirmation(Alerts.GENERIC, pattern, PASSWORD_BLANK_KEY,
                                null, Labels.DISMISS);
                        if (!isEnglish) {
                            alternate = "Spaces are not allowed in the email address. Please fix this and try logging in again.";
                        } else {
                            alternate = HttpResource.getLegacyString(199);
                        }
                        dm.addConfirmation(Alerts.GENERIC, alternate, SPACE_IN_USERNAME_KEY,
                                null, Labels.DISMISS);
                        if (!isEnglish) {
                            alternate = "Keep the mail on your phone safe. If your phone offers a PIN-locking feature, we recommend using it.";
                        } else {
                            alternate = HttpResource.getLegacyString(206);
                        }
                        dm.addConfirmation(Alerts.GENERIC, alternate, PIN_SUGGESTION_KEY,
                                Labels.PIN_TIP_YES, Labels.PIN_TIP_NO);
                        if (!isEnglish) {
                            alternate = "Are you sure you want to sign out?";
                        } else {
                            alternate = HttpResource.getLegacyString(72);
                        }
                        // Sign out always asks; Exit asks while accounts still have work queued.
                        dm.addConfirmation(Labels.SIGN_OUT_COMMAND, alternate, ALWAYS_KEY,
                                Labels.SIGN_OUT_YES, Labels.SIGN_OUT_NO);
                        if (!isEnglish) {
                            alternate = "There are currently unsent messages (or actions).  Are you sure you want to exit now?";
                        } else {
                            alternate = HttpResource.getLegacyString(70);
                        }
                        dm.addConfirmation(Labels.EXIT_COMMAND, alternate, PENDING_ACTIONS_KEY,
                                Labels.EXIT_YES, Labels.EXIT_NO);
                    }
                } catch (IOException e) {
                    this.session.getRecordStore().deleteStore(strings2Key);
                    throw e;
                }
            }
        }
        Theme theme = Theme.getInstance();
        for (int j = 0; j < Theme.ICONS.length; j++) {
            Object iconKey = Theme.ICONS[j];
            // Only icons that the platform shows and that the theme does not have yet are loaded.
            if (hasIcon(iconKey)
                    && theme.getIcon(iconKey) == null) {
                GraphicsCanvas imageLoader = this.session
                        .getImageLoader();
                String format;
                // PNG is preferred and GIF is the fallback; a platform that supports neither
                // throws.
                if (!this.session.supportsMimeType("image/png")) {
                    if (!this.session.supportsMimeType("image/gif")) {
                        throw new RuntimeException();
                    }
                    format = "gif";
                } else {
                    format = "png";
                }
                GraphicsCanvas image;
                try {
                    // The image is first looked for among the application's own files as
                    // "/<name>.<format>".
                    String fmt = iconName(iconKey);
                    image = imageLoader.createImage("/" + fmt + "."
                            + format);
                } catch (IOException ioe) {
                    String path = iconName(iconKey)
                            + "." + format;
                    // When that fails with an IOException, the cached copy under
                    // "res:<version>:<locale>:img:<name>" is used, or downloaded if missing.
                    String cacheKey = iconName(iconKey);
                    StringBuffer sb = new StringBuffer();
                    appendCacheKey(sb);
                    sb.append("img");
                    sb.append(':');
                    sb.append(cacheKey);
                    alternate = sb.toString();
                    byte[] data = loadResource(path, alternate);
                    image = null;
                    if (null != data) {
                        ByteArrayInputStream bais = new ByteArrayInputStream(
                                data);
                        DataInput dis = new DataInputStream(bais);
                        // A cached image starts with a UTF header, and the image bytes begin where
                        // the header ends. Example: a header of three ASCII characters takes 5
                        // bytes, so the image starts at offset 5.
                        dis.readUTF();
                        int offset = data.length - bais.available();
                        image = imageLoader
                                .createImage(data, offset, data.length - offset);
                    }
                }
                // An icon that is still downloading stays unset until a later pass.
                if (null != image) {
                    theme.setIcon(iconKey, image);
                }
            }
        }
    }

    // Builds the startup dependency graph; the final step waits for all others
    public final void resetState() {
        // Builds the startup graph. Load Properties runs first and Initialize after it; Load
        // Resources waits for both. Register Notifications (only with a platform notifier),
        // Process Modules and Load User Data wait for Load Resources, and Show Login waits for
        // every other task. Only tasks without prerequisites start here.
        this.inForeground = true;

        // The progress view is shown before any task runs.
        show(this.getStatusView());

        Object rootNode = createNode(MailController.LOAD_PROPERTIES_TASK);
        Object coreNode = createNode(MailController.INITIALIZE_TASK);
        this.addDependency(coreNode, rootNode);

        final Object mainNode = createNode(MailController.LOAD_RESOURCES_TASK);
        this.addDependency(mainNode, coreNode);
        this.addDependency(mainNode, rootNode);

        Object notifierNode = null;
        final Theme defaultTheme = this.session.getDefaultTheme();
        // Only a platform theme with a notifier needs Register Notifications.
        if (defaultTheme != null && defaultTheme.hasNotifier()) {
            notifierNode = createNode(MailController.REGISTER_NOTIFICATIONS_TASK);
            this.addDependency(notifierNode, mainNode);
            this.addDependency(notifierNode, rootNode);
        }

        final Object sideNode = createNode(MailController.PROCESS_MODULES_TASK);
        this.addDependency(sideNode, mainNode);

        final Object branchNode = createNode(MailController.LOAD_USER_DATA_TASK);
        this.addDependency(branchNode, mainNode);

        Object branchRef = branchNode;
        final Object finalNode = createNode(MailController.SHOW_LOGIN_TASK);
        this.addDependency(finalNode, branchRef);
        this.addDependency(finalNode, rootNode);
        this.addDependency(finalNode, coreNode);
        this.addDependency(finalNode, mainNode);
        if (notifierNode != null) {
            this.addDependency(finalNode, notifierNode);
        }
        this.addDependency(finalNode, sideNode);

        this.finalStartupTask = finalNode;
        // taskCount is Show Login plus everything it waits for: 7 with the notifier task, 6
        // without it.
        this.taskCount = 1 + this.countEntries(finalNode);

        final Vector vector = new Vector();
        // Tasks without prerequisites are collected first and started afterwards, because
        // startTask removes them from pendingTasks while its keys are being enumerated.
        final Enumeration keys = this.pendingTasks.keys();
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            if (this.dependencies.containsKey(key)) {
                continue;
            }
            vector.addElement(key);
        }
        for (int i = 0; i < vector.size(); ++i) {
            this.startTask(vector.elementAt(i));
        }
    }

    /**
     * Delivers a contact listing for the current account to the screen shown. The contact list
     * takes all contacts, the recipient picker takes one row per e-mail address, and any other
     * screen ignores the listing.
     */
    public final void updateContacts(final MailClient account, final Object token, final MailRecipient[] recipients) {
        if (!this.isCurrent(account)) {
            return;
        }

        final Result currentScreen = this.currentResult();
        final ContactList contacts = this.contactList();
        final ContactList picker = this.contactPicker();

        if (currentScreen != contacts) {
            if (currentScreen == picker) {
                // The first pass counts the e-mail entries, the second one fills the array
                boolean counting = true;
                MailRecipient[] emailRecipients = null;
                int count = -1;
                while (true) {
                    if (!counting) {
                        emailRecipients = new MailRecipient[count];
                    }
                    count = 0;
                    for (int i = 0; i < recipients.length; ++i) {
                        final MailRecipient recipient = recipients[i];
                        for (int entryCount = recipient.getEntryCount(), j = 0; j < entryCount; ++j) {
                            final ContactField entry = recipient.getEntry(j);
                            if (entry.hasType(ContactField.EMAIL)) {
                                if (!counting) {
                                    final Vector vector = new Vector();
                                    vector.addElement(entry);
                                    // Each address becomes a recipient with the contact's uid and
                                    // label and only that one entry. Example: a contact with two
                                    // addresses plus a contact with none give the picker two rows.
                                    emailRecipients[count] = new MailRecipient(account, recipient.uid, recipient.label, null, vector);
                                    ++count;
                                }
                                else {
                                    ++count;
                                }
                            }
                        }
                    }
                    if (!counting) {
                        break;
                    }
                    counting = false;
                }
                picker.showRecipients(token, emailRecipients);
            }
            return;
        }
        contacts.showRecipients(token, recipients);
    }

    /**
     * Adds one submenu item for each of the contact's entries of the given type. The submenu opens
     * on the first match, so a contact without such entries adds nothing.
     */
    private void writeMatchingEntries(final MenuBuilder menuBuilder, final MailRecipient contact, final Object type, final String title, final String scheme) {
        boolean added = false;
        for (int entryCount = contact.getEntryCount(), i = 0; i < entryCount; ++i) {
            final ContactField entry = contact.getEntry(i);
            if (entry.hasType(type)) {
                if (!added) {
                    added = true;
                    menuBuilder.beginSubmenu(title);
                }
                String text;
                if (entry.hasExtra()) {
                    final String name = entry.displayName;
                    final String extra = entry.extra;
                    // An entry with an extra shows as "<name> (<extra>)" with the built-in format.
                    text = formatTitleValue(extra, name);
                }
                else {
                    text = entry.displayName;
                }
                final TextStyle item = TextStyle.create(text, TextStyle.itemType, 0);
                // The item's URL is the entry formatted with the scheme, and onCommand looks it up
                // when the item is chosen.
                this.actionLinks.put(item, entry.format(scheme));
                menuBuilder.drawEvent(item);
            }
        }
        if (added) {
            menuBuilder.endSubmenu();
        }
    }

    /**
     * Reads preferences in the writePrefs layout. Defaults are set first: a show item is checked
     * when it cannot be edited or is Labels.INBOX_ITEM, and label checks are cleared. Stored pairs
     * then override by name, and the label list and the checked labels follow.
     */
    private static void readPrefs(final DataInput dataInput, final SelectionScreen prefsData) throws IOException {
        for (int i = 0; i < Labels.SHOW_ITEMS.length; ++i) {
            final TextStyle item = Labels.SHOW_ITEMS[i];
            // isEditable throws for a command it does not know, so every show item must be one of
            // its commands.
            prefsData.setItemChecked(i, !isEditable(item) || item == Labels.INBOX_ITEM);
        }
        prefsData.clearChecks();
        for (int itemCount = dataInput.readInt(), j = 0; j < itemCount; ++j) {
            final String key = dataInput.readUTF();
            final boolean checked = dataInput.readBoolean();
            final int index = indexOf(MailController.MAIL_SHOW_KEYS, key);
            if (index != -1) {
                prefsData.setItemChecked(index, checked);
            }
        }
        final int labelCount = dataInput.readInt();
        final Vector labels = new Vector(labelCount);
        for (int k = 0; k < labelCount; ++k) {
            labels.addElement(dataInput.readUTF());
        }
        prefsData.setLabels(labels);
        // Checked labels are given by name.
        for (int checkedCount = dataInput.readInt(), l = 0; l < checkedCount; ++l) {
            prefsData.checkItem(dataInput.readUTF());
        }
    }

    /**
     * Writes the show items as a count followed by name and boolean pairs, then the label names as
     * a count and strings, then the checked labels. Those are counted in a first pass because
     * their count comes before the names.
     */
    private static void writePrefs(final DataOutput dataOutput, final SelectionScreen prefsData) throws IOException {
        dataOutput.writeInt(Labels.SHOW_ITEMS.length);
        for (int i = 0; i < Labels.SHOW_ITEMS.length; ++i) {
            dataOutput.writeUTF(MailController.MAIL_SHOW_KEYS[i]);
            dataOutput.writeBoolean(prefsData.isItemChecked(i));
        }
        final Vector items = prefsData.getItems();
        final int size = items.size();
        dataOutput.writeInt(size);
        for (int j = 0; j < size; ++j) {
            dataOutput.writeUTF((String) items.elementAt(j));
        }
        int checkedCount = 0;
        for (int j = 0; j < size; ++j) {
            if (prefsData.isChecked((String) items.elementAt(j))) {
                ++checkedCount;
            }
        }
        dataOutput.writeInt(checkedCount);
        for (int j = 0; j < size; ++j) {
            final String item = (String) items.elementAt(j);
            if (prefsData.isChecked(item)) {
                dataOutput.writeUTF(item);
            }
        }
    }

    /**
     * Adds the labels checked in the preferences and returns how many were added;
     * addNavigationItems uses that number to choose between Show labels and More labels.
     */
    private static int addLabelItems(final MenuBuilder menuBuilder, final AccountEntry accountEntry) {
        int added = 0;
        final SelectionScreen prefs = accountEntry.prefs;
        final Vector labels = accountEntry.labels;
        final Hashtable labelKeys = accountEntry.labelNames;
        for (int size = labels.size(), i = 0; i < size; ++i) {
            final TextStyle item = (TextStyle) labels.elementAt(i);
            if (prefs.isChecked((String) labelKeys.get(item))) {
                menuBuilder.drawEvent(item);
                ++added;
            }
        }
        return added;
    }

    // Picks the supported locale that matches best and applies it to the template
    private static String applyLocale(final String template, final String locale) {
        // Underscores become dashes, so "en_US" is matched as "en-US"; the language is the part
        // before the first dash.
        final String normalized = locale.replace('_', '-');
        final String[] locales = MailController.SUPPORTED_LOCALES;
        int index = normalized.indexOf(95);
        if (index < 0) {
            index = normalized.indexOf(45);
        }
        String language;
        if (index >= 0) {
            language = normalized.substring(0, index);
        }
        else {
            language = normalized;
        }
        // Scores are 4 for an exact match, 3 when the locale starts with a supported tag, 2 when a
        // tag starts with the language, and 1 for the first entry as a fallback; ties keep the
        // earlier entry. Example: "en-US" scores 3 for "en" and 2 for "en-GB", so "en" is used;
        // "zh-HK" scores 2 for both Chinese tags and gets "zh-TW".
        int bestScore = -1;
        int best = 0;
        for (int i = 0; i < locales.length; ++i) {
            final String candidate = locales[i];
            int score;
            if (normalized.equals(candidate)) {
                score = 4;
            }
            else if (normalized.startsWith(candidate)) {
                score = 3;
            }
            else if (candidate.startsWith(language)) {
                score = 2;
            }
            else {
                score = (i == 0) ? 1 : 0;
            }
            if (score > bestScore) {
                best = i;
                bestScore = score;
            }
        }
        return withLocale(template, locales[best]);
    }

    // Writes the text as UTF-8 into buffer from offset on (when buffer is not null) and returns the end offset
    private static int encodeUtf8(final String text, final byte[] buffer, int offset) {
        for (int length = text.length(), i = 0; i < length; ++i) {
            int code = text.charAt(i);
            // A high and a low surrogate next to each other, in either order, combine into one
            // code point above 65535; their top six bits differ by exactly 0x400 only when one is
            // high and one is low. A lone surrogate is written as three bytes.
            if (code >= 55296 && code <= 57343 && i + 1 < length) {
                final int next = text.charAt(i + 1);
                if ((0xFC00 & (code ^ next)) == 0x400) {
                    ++i;
                    if ((next & 0xFC00) == 0xD800) {
                        code = ((next & 0x3FF) << 10 | (code & 0x3FF)) + 65536;
                    }
                    else {
                        code = ((code & 0x3FF) << 10 | (next & 0x3FF)) + 65536;
                    }
                }
            }
            // Byte counts are 1 up to 127, 2 up to 2047, 3 up to 65535 and 4 above. Example: 233
            // takes 2 bytes, 8364 takes 3, and a surrogate pair takes 4.
            if (code <= 127) {
                if (buffer != null) {
                    buffer[offset] = (byte)code;
                }
                ++offset;
            }
            else if (code <= 2047) {
                if (buffer != null) {
                    buffer[offset] = (byte)(0xC0 | code >> 6);
                    buffer[offset + 1] = (byte)((code & 0x3F) | 0x80);
                }
                offset += 2;
            }
            else if (code <= 65535) {
                if (buffer != null) {
                    buffer[offset] = (byte)(0xE0 | code >> 12);
                    buffer[offset + 1] = (byte)((code >> 6 & 0x3F) | 0x80);
                    buffer[offset + 2] = (byte)((code & 0x3F) | 0x80);
                }
                offset += 3;
            }
            else {
                if (buffer != null) {
                    buffer[offset] = (byte)(0xF0 | code >> 18);
                    buffer[offset + 1] = (byte)(0x80 | (code >> 12 & 0x3F));
                    buffer[offset + 2] = (byte)((code >> 6 & 0x3F) | 0x80);
                    buffer[offset + 3] = (byte)((code & 0x3F) | 0x80);
                }
                offset += 4;
            }
        }
        return offset;
    }

    /**
     * Draws a square check box of side size at x, y: a filled background shaded with diagonal
     * lines; the check mark when checked, in one of two colors depending on enabled; and an
     * outline with one color for the bottom and right edges and another for the top and left.
     */
    public static void drawCheckBox(final GraphicsCanvas display, final int x, final int y, final int size, final boolean checked, final boolean enabled) {
        display.setColor(-1);
        display.fillRect(x, y, size, size);
        // Light grey diagonal shading
        for (int steps = size * 3 / 2, i = 0; i < steps; ++i) {
            final int shade = 33 * i / steps - 16776994 & 0xff;
            display.setColor(shade << 16 | shade << 8 | shade);
            // Each line runs from the left or bottom edge to the top or right edge; with steps =
            // size * 3 / 2 the lines sweep from the top-left corner across most of the box.
            display.drawLine(x + ((i > size) ? (i - size) : 0), y + ((i <= size) ? i : size), x + ((i <= size) ? i : size), y + ((i > size) ? (i - size) : 0));
        }
        if (checked) {
            display.setColor(enabled ? -12885085 : -7566196);
            drawMarkers(display, x, y, size);
        }
        display.setColor(-5000269);
        display.drawLine(x, y + size, x + size, y + size);
        display.drawLine(x + size, y, x + size, y + size);
        display.setColor(-8355712);
        display.drawLine(x, y, x + size, y);
        display.drawLine(x, y, x, y + size);
    }

    /**
     * Fills a rectangle with rows that blend from fromColor at the top to toColor at the bottom,
     * drawing only the rows inside the clip. A row's weight is step * 256 / height, with step
     * counted from the rectangle's own top, so a clipped fill gets the colors an unclipped one
     * would. Example: with height 64, row 16 gets weight 64, a quarter of the way.
     */
    public static void fillVerticalGradient(final GraphicsCanvas display, final int fromColor, final int toColor, final int x, int y, final int width, final int height) {
        final int clipY = display.getClipY();
        final int clipBottom = clipY + display.getClipHeight();
        final int bottom = y + height;
        // Nothing is drawn when the rectangle lies outside the clip vertically or horizontally.
        if (y >= clipBottom || bottom <= clipY) {
            return;
        }
        final int clipX = display.getClipX();
        if (x >= clipX + display.getClipWidth() || x + width <= clipX) {
            return;
        }
        final int scale = height << 8;
        int step;
        if (y < clipY) {
            step = clipY - y;
            y = clipY;
        }
        else {
            step = 0;
        }
        final int end = (bottom <= clipBottom) ? bottom : clipBottom;
        do {
            display.setColor(blendColor(fromColor, toColor, (step++ << 16) / scale));
            display.drawLine(x, y, x + width - 1, y);
        } while (++y < end);
    }

    /**
     * Works like fillVerticalGradient but with columns from left to right, the weight being step *
     * 256 / width.
     */
    public static void fillHorizontalGradient(final GraphicsCanvas display, final int fromColor, final int toColor, final int x, final int y, final int width, final int height) {
        final int right = x + width;
        final int clipX = display.getClipX();
        final int clipRight = clipX + display.getClipWidth();
        if (x >= clipRight || right <= clipX) {
            return;
        }
        final int clipY = display.getClipY();
        if (y >= clipY + display.getClipHeight() || y + height <= clipY) {
            return;
        }
        final int scale = width << 8;
        int column;
        int step;
        if (x < clipX) {
            column = clipX;
            step = clipX - x;
        }
        else {
            column = x;
            step = 0;
        }
        final int end = (right <= clipRight) ? right : clipRight;
        do {
            display.setColor(blendColor(fromColor, toColor, (step++ << 16) / scale));
            display.drawLine(column, y, column, y + height - 1);
        } while (++column < end);
    }

    /**
     * Sorts array[low..high] in place, with the middle element as the pivot. left moves past
     * smaller elements and right past larger ones, out-of-place pairs are swapped, and each side
     * with more than one element is sorted recursively.
     */
    private static void quickSort(final Object[] array, final ItemComparator itemComparator, final int low, final int high) {
        int left = low;
        int right = high;
        final Object pivot = array[(low + high) / 2];
        while (true) {
            if (itemComparator.compare(array[left], pivot) < 0) {
                ++left;
            }
            else {
                while (itemComparator.compare(pivot, array[right]) < 0) {
                    --right;
                }
                if (left >= right) {
                    break;
                }
                final Object swap = array[left];
                array[left] = array[right];
                array[right] = swap;
                ++left;
                --right;
            }
        }
        if (low < left - 1) {
            quickSort(array, itemComparator, low, left - 1);
        }
        if (right + 1 < high) {
            quickSort(array, itemComparator, right + 1, high);
        }
    }

    /**
     * Adds the actions for a conversation, or for one message when message is not null. Spam
     * offers Not spam; otherwise the Inbox offers Archive and Mute, and other folders offer Move
     * to Inbox. Star, read state and, outside the Inbox, the delete item follow. After a separator
     * (left out for compact menus) come Move to trash or Delete forever, then Undo when available.
     */
    private void addActionItems(final MailConversation conversation, final Message message, final MenuBuilder menuBuilder) {
        if (!conversation.isSpam()) {
            if (!conversation.isInInbox()) {
                menuBuilder.drawEvent(Labels.MOVE_TO_INBOX_ITEM);
            }
            else {
                menuBuilder.drawEvent(Labels.ARCHIVE_ITEM);
                // the phone keypad has no mute key
                menuBuilder.drawEvent(Labels.MUTE);
            }
        }
        else {
            menuBuilder.drawEvent(Labels.NOT_SPAM_ITEM);
        }
        if (!conversation.isStarred()) {
            menuBuilder.drawEvent(Labels.STAR_ITEM);
        }
        else {
            menuBuilder.drawEvent(Labels.UNSTAR_ITEM);
        }
        // The read item depends on the message when one is given, and otherwise on the
        // conversation.
        if ((message != null && message.isUnread()) || (message == null && conversation.isUnread())) {
            menuBuilder.drawEvent(Labels.MARK_READ_ITEM);
        }
        else {
            menuBuilder.drawEvent(Labels.MARK_UNREAD_ITEM);
        }
        if (message != null) {
            menuBuilder.drawEvent(Labels.MESSAGE_ITEM);
        }
        if (!conversation.isInInbox()) {
            menuBuilder.drawEvent(Labels.DELETE_ITEM);
        }
        if (!this.midlet.usesCompactMenus()) {
            menuBuilder.addSeparator();
        }
        menuBuilder.drawEvent(deleteCommandFor(conversation));
        if (this.undoCommand != null) {
            menuBuilder.drawEvent(this.undoCommand);
        }
    }

    /**
     * Runs a label action on the conversation through the current account. Nothing happens without
     * an action or a conversation, when starring a starred conversation or unstarring an unstarred
     * one, or when neither the list nor the conversation view is shown. From the conversation
     * view, every action except the read marks first goes back to the list.
     */
    private void applyAction(final Object action, final MailConversation conversation, final Message message) {
        if (action == null || conversation == null) {
            return;
        }
        if ((action == Actions.STAR && conversation.isStarred()) || (action == Actions.UNSTAR && !conversation.isStarred())) {
            return;
        }
        final Result currentScreen = this.currentResult();
        final ConversationView titleView = this.conversationView();
        final ListPane threadView = this.getThreadView();
        if (currentScreen == titleView) {
            if (action != Actions.MARK_READ && action != Actions.MARK_UNREAD) {
                this.goBack();
            }
        }
        else if (currentScreen != threadView) {
            return;
        }
        this.currentAccount().applyAction(conversation, message, action);
    }

    // Stores the three values under "mail.update"; returns null when they are unchanged, else the third value
    private String storeUpdateInfo(final String first, final String second, final String third) {
        // A missing or unreadable record counts as changed. Values are written only when all three
        // are non-null; otherwise the stored third value, or null, is returned. updateVersion
        // treats a non-null result as a version the user has not been told about.
        String storedThird = null;
        final RecordStorage root = this.session.getRoot();
        try {
            final byte[] record = root.readRecord("mail.update");
            if (record != null) {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                final String storedFirst = dataInputStream.readUTF();
                final String storedSecond = dataInputStream.readUTF();
                final String lastValue = dataInputStream.readUTF();
                storedThird = lastValue;
                dataInputStream.close();
                // Returns null only when all three stored values equal the new ones.
                if (objectsEqual(storedFirst, first) && objectsEqual(storedSecond, second) && objectsEqual(lastValue, third)) {
                    return null;
                }
            }
        }
        catch (Exception ex) {}
        if (first != null && second != null && third != null) {
            try {
                final RecordStorage store = this.session.getRoot();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeUTF(first);
                dataOutputStream.writeUTF(second);
                dataOutputStream.writeUTF(third);
                dataOutputStream.close();
                store.writeRecord(byteArrayOutputStream.toByteArray(), "mail.update");
                store.commit();
                return third;
            }
            catch (Exception ex) {
                return third;
            }
        }
        return storedThird;
    }

    /**
     * A mailto: link opens the composer addressed to the rest of the link, so "mailto:x" gives
     * "x". Any other URL goes to the platform, and a failure is shown in an alert.
     */
    private void openUrl(final String text, final MailRecipient mailRecipient) {
        if (text.startsWith("mailto:")) {
            this.openComposer(new TextInputScreen(text.substring(7)), null);
            return;
        }
        try {
            this.session.platformRequest(text);
        }
        catch (IOException ex) {
            this.showError(ex);
        }
    }

    /**
     * Marks the application as in front and, once start-up is over, restores the normal
     * application icon and its rollover if new mail had changed them.
     */
    public final void resetTrayIcon() {
        this.inForeground = true;
        boolean idle = false;
        synchronized (this.lock) {
            if (this.finalStartupTask == null) {
                idle = true;
            }
        }
        if (idle) {
            synchronized (this.session.getDisplayLock()) {
                if (this.dirty) {
                    final Theme defaultTheme = this.session.getDefaultTheme();
                    if (defaultTheme != null) {
                        if (defaultTheme.supportsIcon()) {
                            Theme.getInstance().setIcon("GmailIcon");
                        }
                        if (defaultTheme.supportsRolloverIcon()) {
                            Theme.getInstance().setIcon("GmailIconRollover");
                        }
                    }
                    this.dirty = false;
                }
            }
        }
    }

    /**
     * Passes a changed message to the conversation view and to each account; an account that
     * counts it as new sets dirty. With notifications on, an application in the background shows
     * the unread icons. When the platform has no notifier, the phone vibrates for 1000 ms in the
     * background, or in front when the conversation list is not shown.
     */
    public final void messageChanged(final Message message) {
        this.conversationView().onMessageArrived(message);
        for (int size = this.accounts.size(), i = 0; i < size; ++i) {
            if (this.accountAt(i).notifyNewMessage(message)) {
                this.dirty = true;
                if (this.notificationsEnabled && this.getSettings().isEnabled("newMailNotifications")) {
                    final Theme defaultTheme = this.session.getDefaultTheme();
                    if (defaultTheme != null) {
                        if (!this.inForeground) {
                            if (defaultTheme.supportsIcon()) {
                                Theme.getInstance().setIcon("GmailIconUnread");
                            }
                            if (defaultTheme.supportsRolloverIcon()) {
                                Theme.getInstance().setIcon("GmailIconUnreadRollover");
                            }
                        }
                        if (!defaultTheme.hasNotifier()) {
                            if ((!this.inForeground || this.shouldAlertInForeground()) && defaultTheme.canVibrate()) {
                                defaultTheme.vibrate(1000);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The status line is the first running request's text. When showDataUsage is on and at least 1
     * KB was counted, the session's usage in whole kilobytes is added, as in "Checking mail 12KB".
     * null clears the line on every screen.
     */
    private void updateStatusText() {
        String text = null;
        if (!this.pendingNotices.isEmpty()) {
            text = (String) this.pendingNotices.firstElement();
            if (this.getSettings().isEnabled("showDataUsage")) {
                final int kilobytes = this.countingStream.totalBytes() / 1024;
                if (kilobytes != 0) {
                    text = new StringBuffer(text).append(' ').append(kilobytes).append(isEnglish ? HttpResource.getLegacyString(192) : "KB").toString();
                }
            }
        }
        for (int size = this.listeners.size(), i = 0; i < size; ++i) {
            ((Result)this.listeners.elementAt(i)).setStatus(text);
        }
    }

    // Replaces full-width and Japanese characters with their half-width forms
    public static String toHalfWidth(final String text) {
        // Each character is mapped on its own: full-width ASCII from 65281 to 65373 moves down by
        // 65248 (65313 becomes 65, 'A'); katakana from 12449 to 12540 use the table; a few other
        // marks get single replacements; 169 becomes "(c)"; everything else stays.
        final StringBuffer sb = new StringBuffer();
        for (int length = text.length(), i = 0; i < length; ++i) {
            final char ch = text.charAt(i);
            if (ch == 65374) {
                sb.append('\u301c');
            }
            else if (ch == 171) {
                sb.append('《');
            }
            else if (ch == 187) {
                sb.append('》');
            }
            else if (65281 <= ch && ch <= 65373) {
                sb.append((char)(ch - 65248));
            }
            else if (12449 <= ch && ch <= 12540) {
                sb.append(MailController.HALF_WIDTH_KANA[ch - 12449]);
            }
            else if (ch == 12289) {
                sb.append('､');
            }
            else if (ch == 12290) {
                sb.append('｡');
            }
            else if (ch == 12300) {
                sb.append('｢');
            }
            else if (ch == 12301) {
                sb.append('｣');
            }
            else if (ch == 12441 || ch == 12443) {
                sb.append('ﾞ');
            }
            else if (ch == 12442 || ch == 12444) {
                sb.append('ﾟ');
            }
            else if (ch == 169) {
                sb.append("(c)");
            }
            else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Removes a draft from the account's mobile drafts pane, if the account still has an entry,
     * and updates the unsent count.
     */
    private void discardDraft(MailClient account, MessageDraft dialog) {
        DetailView messageList = getDraftList(account);
        if (messageList != null) {
            messageList.remove(dialog);
        }
        updateMessageCount();
    }

    /**
     * Removes a message from the account's outbox pane; updating the unsent count is left to the
     * caller.
     */
    private void releaseDraft(MailClient account, MessageDraft draft) {
        DetailView messageList;
        if ((messageList = getOutbox(account)) != null) {
            messageList.remove(draft);
        }
    }

    /**
     * Opens the selected conversation unless it is empty. A copy replaces the original in the list
     * and becomes the view's conversation, so both screens hold the same object; the view is shown
     * before the account loads the messages.
     */
    private void openSelected() {
        MailConversation selected = getThreadView().getSelectedValue();
        if (selected != null && !selected.isEmpty()) {
            MailConversation conversation = selected.copy();
            replaceConversation(selected, conversation);
            ConversationView view = conversationView();
            view.setConversation(conversation);
            updateMessageCount();
            show(view);
            conversation.folder.account.open(conversation);
            return;
        }

    }

    /**
     * Refreshes the folder shown in the list when its account is online; the timer-driven refresh
     * methods call it.
     */
    private void updateFolderSelection() {
        ListPane list = getThreadView();
        MailFolder mailFolder = list.getSelection();
        if (mailFolder != null) {
            MailClient account = mailFolder.account;
            if (!account.isOnline()) {
                return;
            }

            account.refresh(new MailFolder[]{
                mailFolder
            });
        }
    }

    public static void sort(Object[] items, ItemComparator comparator) {
        int length = items.length;
        // Arrays of 0 or 1 element are left alone.
        if (length > 1) {
            quickSort(items, comparator, 0, length - 1);
        }
    }

    private void commitRecordStore() {
        RecordStorage rs = session.getRoot();
        // Only a BlockRecordStore needs flushing.
        if (rs instanceof BlockRecordStore) {
            ((BlockRecordStore) rs).flush();
        }
    }

    /**
     * Makes a screen receive status texts and routes its commands through the request manager,
     * then gives it the status text already showing.
     */
    private void registerResult(Result result) {
        listeners.addElement(result);
        result.attach(requestManager);
        if (!pendingNotices.isEmpty()) {
            result.setStatus((String) pendingNotices.firstElement());
        }
    }

    private String iconName(Object iconKey) {
        // The login icon has one file per brand: one when isGmailDomain holds, one when
        // isGoogleMailDomain holds, and one otherwise. Every other key is its own file name.
        if (iconKey == "login") {
            if (!isGmailDomain()) {
                if (isGoogleMailDomain()) {
                    return "login__86x38-googlemail";
                }

                return "login__98x28-dasher";
            }

            return "login__86x31-gmail";
        }

        return (String) iconKey;
    }

    public static String alertTitleFor(Object type) {
        // Warning and error types get their own titles; any other type gets the information title.
        if (type == IconKeys.WARNING) {
            return Messages.WARNING_TITLE;
        }
        if (type != IconKeys.ERROR) {
            return Messages.INFO_TITLE;
        }
        return Messages.ERROR_TITLE;
    }

    public static Object iconFor(TextStyle command) {
        // Icon of a go-to command; commands without an icon give null.
        if (command != Labels.GO_INBOX) {
            if (command == Labels.GO_STARRED) {
                return IconKeys.STARRED;
            }
            if (command == Labels.GO_CHATS) {
                return IconKeys.CHATS;
            }
            if (command == Labels.GO_SENT) {
                return IconKeys.SENT;
            }
            if (command == Labels.GO_ALL_MAIL) {
                return IconKeys.ALL_MAIL;
            }
            if (command != Labels.GO_SPAM) {
                if (command == Labels.GO_TRASH) {
                    return IconKeys.TRASH;
                }
                if (command == Labels.GO_LABEL) {
                    return IconKeys.LABEL;
                }
                return null;
            }
            return IconKeys.SPAM;
        }
        return IconKeys.INBOX;
    }

    // Shortcut key codes for a numeric keypad, one slot per command
    public static Integer[] getStandardKeyMapping() {
        // One slot per entry of Labels.ALL_COMMANDS, sized from it; putIntegers reads a slot by
        // the command's position in Labels.SCREENS. Values are character codes, 48 being '0', and
        // one key may serve several commands, as 51 does for read, unread and toggle read.
        Integer[] integers = new Integer[Labels.ALL_COMMANDS.length];
        bindKey(integers, Labels.GO_INBOX, 48, 0);
        integers[1] = null;
        bindKey(integers, Labels.SHOW_SEARCH, 49, 2);
        bindKey(integers, Labels.COMPOSE, 50, 3);
        integers[4] = null;
        integers[5] = null;
        bindKey(integers, Labels.MARK_READ, 51, 6);
        bindKey(integers, Labels.MARK_UNREAD, 51, 7);
        bindKey(integers, Labels.TOGGLE_READ, 51, 8);
        bindKey(integers, Labels.DELETE, 55, 9);
        integers[10] = null;
        integers[11] = null;
        bindKey(integers, Labels.MOVE_TO_TRASH, 55, 12);
        bindKey(integers, Labels.DELETE_FOREVER, 55, 13);
        bindKey(integers, Labels.STAR, 42, 14);
        bindKey(integers, Labels.UNSTAR, 42, 15);
        bindKey(integers, Labels.TOGGLE_STAR, 42, 16);
        integers[17] = null;
        bindKey(integers, Labels.ARCHIVE, 57, 18);
        integers[19] = null;
        bindKey(integers, Labels.REPORT_SPAM, 56, 20);
        integers[21] = null;
        bindKey(integers, Labels.MORE_ACTIONS, 35, 22);
        integers[23] = null;
        integers[24] = null;
        integers[25] = null;
        integers[26] = null;
        integers[27] = null;
        integers[28] = null;
        integers[29] = null;
        integers[30] = null;
        bindKey(integers, StyleConstants.REPLY, 52, 31);
        bindKey(integers, StyleConstants.REPLY_ALL, 53, 32);
        integers[33] = null;
        bindKey(integers, StyleConstants.FORWARD, 54, 34);
        integers[35] = null;
        integers[36] = null;
        integers[37] = null;
        integers[38] = null;
        integers[39] = null;
        return integers;
    }

    // Shortcut key codes for a full keyboard, one slot per command
    public static Integer[] getAlternateKeyMapping() {
        // Uses the same slots as the keypad mapping, with letter keys. populateHelp lists
        // shortcuts only for mappings that equal neither of these two.
        Integer[] integers = new Integer[Labels.ALL_COMMANDS.length];
        bindKey(integers, Labels.GO_INBOX, 105, 0);
        bindKey(integers, Labels.HELP, 63, 1);
        bindKey(integers, Labels.SHOW_SEARCH, 47, 2);
        bindKey(integers, Labels.COMPOSE, 99, 3);
        bindKey(integers, Labels.NEWER, 107, 4);
        bindKey(integers, Labels.OLDER, 106, 5);
        bindKey(integers, Labels.MARK_READ, 73, 6);
        bindKey(integers, Labels.MARK_UNREAD, 85, 7);
        integers[8] = null;
        bindKey(integers, Labels.DELETE, 35, 9);
        integers[10] = null;
        integers[11] = null;
        bindKey(integers, Labels.MOVE_TO_TRASH, 35, 12);
        bindKey(integers, Labels.DELETE_FOREVER, 35, 13);
        bindKey(integers, Labels.STAR, 115, 14);
        bindKey(integers, Labels.UNSTAR, 115, 15);
        bindKey(integers, Labels.TOGGLE_STAR, 115, 16);
        bindKey(integers, Labels.REMOVE_LABEL, 121, 17);
        bindKey(integers, Labels.ARCHIVE, 101, 18);
        bindKey(integers, Labels.MUTE, 109, 19);
        bindKey(integers, Labels.REPORT_SPAM, 33, 20);
        bindKey(integers, Labels.UNDO, 122, 21);
        integers[22] = null;
        bindKey(integers, Labels.NEXT_PAGE, 74, 23);
        bindKey(integers, Labels.PREVIOUS_PAGE, 75, 24);
        bindKey(integers, ConversationListCommands.OPEN_CONVERSATION, 111, 25);
        integers[26] = null;
        integers[27] = null;
        bindKey(integers, StyleConstants.NEXT_MESSAGE, 110, 28);
        bindKey(integers, StyleConstants.PREVIOUS_MESSAGE, 112, 29);
        bindKey(integers, StyleConstants.OPEN_MESSAGE, 111, 30);
        bindKey(integers, StyleConstants.REPLY, 114, 31);
        bindKey(integers, StyleConstants.REPLY_ALL, 97, 32);
        integers[33] = null;
        bindKey(integers, StyleConstants.FORWARD, 102, 34);
        integers[35] = null;
        integers[36] = null;
        integers[37] = null;
        bindKey(integers, StyleConstants.BACK_TO_LIST, 117, 38);
        integers[39] = null;
        return integers;
    }

    public static boolean isEditable(TextStyle command) {
        // Inbox, Drafts, All Mail, Contacts and Outbox are fixed in the menu; the other go-to
        // commands can be switched on and off, and any other command throws.
        if (command != Labels.GO_INBOX && command != Labels.GO_DRAFTS && command != Labels.GO_ALL_MAIL && command != Labels.GO_CONTACTS && command != Labels.GO_OUTBOX) {
            if (command != Labels.GO_STARRED && command != Labels.GO_CHATS && command != Labels.GO_SENT && command != Labels.GO_SPAM && command != Labels.GO_TRASH && command != Labels.GO_LABEL) {
                throw new RuntimeException(new StringBuffer().append("Unknown command: ").append(command).toString());
            }
            return true;
        }
        return false;
    }

    public final void showMessage(String message) {
        dialogs.showMessage(message, Labels.DISMISS);
    }

    private void showAlert(String message) {
        dialogs.showAlert(message, Labels.DISMISS);
    }

    private AccountEntry entryAt(int index) {
        return (AccountEntry) accounts.elementAt(index);
    }

    private MailClient accountAt(int index) {
        return entryAt(index).account;
    }

    private SelectionScreen prefsFor(int index) {
        return entryAt(index).prefs;
    }

    private void applyCurrentSettings() {
        updateSettings(Theme.getInstance());
    }

    public final void saveState() {
        // Called when the application leaves the front; foreground-only refreshes stop until
        // inForeground is set again.
        inForeground = false;
    }

    private void clearUndo() {
        undoCommand = null;
        undoAction = null;
        undoConversation = null;
        undoMessage = null;
    }

    private MailConversation currentConversation() {
        // The conversation at hand: the open one in the conversation view, the selected one in the
        // list, and otherwise null.
        Result result = currentResult();

        ConversationView view = conversationView();
        ListPane list = getThreadView();
        if (result == view) {
            return view.getConversation();
        }

        if (result == list) {
            return list.getSelectedValue();
        }

        return null;
    }

    public final Result currentResult() {
        // Top of the history, or null before any screen is shown.
        if (!history.isEmpty()) {
            return (Result) history.lastElement();
        }

        return null;
    }

    private Integer[] getKeyMapping() {
        if (cachedIntegers == null) {
            cachedIntegers = midlet.getShortcutKeys();
        }

        return cachedIntegers;
    }

    private SyncState fetchSyncState() {
        SyncState previous = mainView;
        mainView = midlet.createSyncState();
        SyncState current = mainView;
        return mainView;
    }

    private DetailView createMessageList() {
        // Lists are attached to the request manager so their commands pass the confirmations.
        DetailView list = midlet.createMessageList();
        list.attach(requestManager);
        return list;
    }

    private SelectionScreen createPrefs() {
        SelectionScreen prefs = midlet.createSettingsPrefs();
        prefs.attach(requestManager);
        return prefs;
    }

    private void reportUnsupported(Object feature) {
        // Plays the midlet's alert and names the unsupported feature in a message.
        midlet.playAlert();
        showFormatted("{0} is not supported on this platform", feature);
    }

    private void removeEntry(int index) {
        accounts.removeElementAt(index);
        AccountEntry.renumber(accounts);
    }

    public final void conversationChanged(MailConversation conversation) {
        // Refreshes the changed conversation in the list and in the conversation view.
        getThreadView().update(conversation);
        conversationView().update(conversation);
    }

    private int countEntries(Object source) {
        // Counts the tasks the given one still waits for, directly or through others, each counted
        // once.
        Hashtable hashtable = new Hashtable<>();
        collect(source, hashtable);
        return hashtable.size();
    }

    // Moves the task from the pending table to the running one and starts it at once
    private void startTask(Object task) {
        runningTasks.put(task, pendingTasks.remove(task));
        timer.schedule((TimerTask) task, 0L);
    }

    private Object createNode(Object runnable) {
        // Wraps a task id in a ControllerTask, the TimerTask the timer runs, and files it as
        // pending; runTask reads the id back from index 0.
        Object[] obj = {runnable};
        ControllerTask task = new ControllerTask(this);
        pendingTasks.put(task, obj);
        return task;
    }

    private Listener wrapListener(Listener listener) {
        Object i = session.getContext();
        return new ListenerWrapper(listener, i);
    }

    public final void deliver(byte[] bs) {
        // Stores the serialized account list as "mail.accounts" and commits it.
        RecordStorage rs = session.getRoot();
        rs.store(bs, "mail.accounts");
        rs.commit();
    }

    private void quit() {
        session.quit();
    }

    private static TextStyle deleteCommandFor(MailConversation conversation) {
        // Conversations in Trash or Spam offer Delete forever; all others offer Move to trash.
        if (!conversation.isInTrash() && !conversation.isSpam()) {
            return Labels.MOVE_TO_TRASH;
        }
        return Labels.DELETE_FOREVER;
    }

    public static void closeQuietly(HttpResponse httpConnection) {
        // Closes a connection that may be null and ignores errors, so cleanup cannot replace the
        // error being handled.
        try {
            if (httpConnection != null) {
                httpConnection.close();
            }

        } catch (IOException ioexception) {
        }
    }

    public static void closeQuietly(OutputStream outputstream) {
        try {
            if (outputstream != null) {
                outputstream.close();
            }

        } catch (IOException ioexception) {
        }
    }

    public static void closeQuietly(InputStream inputstream) {
        try {
            if (inputstream != null) {
                inputstream.close();
            }

        } catch (IOException ioexception) {
        }
    }

    public static boolean sameKeys(Object a[], Object b[]) {
        // Equal when both are the same array, or when they have the same length and equal
        // elements, nulls included.
        if (a == b) {
            return true;
        }

        if (a == null || b == null || a.length != b.length) {
            return false;
        }

        for (int i = 0; i < a.length; i++) {
            if (!objectsEqual(a[i], b[i])) {
                return false;
            }
        }

        return true;
    }

    public final void showMessages(Message[] messages) {
        conversationView().groupReadMessages(messages);
        for (int i = 0; i < messages.length; i++) {
            messageChanged(messages[i]);
        }
    }

    public final void conversationsChanged(MailConversation[] conversations) {
        for (int i = 0; i < conversations.length; i++) {
            conversationChanged(conversations[i]);
        }
    }

    public static boolean sameBytes(byte[] a, byte[] b) {
        // Byte-for-byte equality; a null array equals only null.
        if (a == b) {
            return true;
        }

        if (a == null || b == null || a.length != b.length) {
            return false;
        }

        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }

        return true;
    }

    public static int indexOf(Object aobj[], Object obj, int offset) {
        // First position at or after offset whose element equals obj, nulls included, or -1 when
        // there is none.
        for (int j = offset; j < aobj.length; j++) {
            if (objectsEqual(obj, aobj[j])) {
                return j;
            }
        }

        return -1;
    }

    public static void fill(int ai[], int value, int offset, int length) {
        for (int j = offset; j < offset + length; j++) {
            ai[j] = value;
        }

    }

    public static void fillBooleans(boolean aflag[], boolean value) {
        for (int i = 0; i < aflag.length; i++) {
            aflag[i] = value;
        }

    }

    public static int indexOfBoolean(boolean aflag[], boolean val) {
        for (int i = 0; i < aflag.length; i++) {
            if (aflag[i] == val) {
                return i;
            }
        }

        return -1;
    }

    public static int sum(int ai[], int offset, int length) {
        int total = 0;
        for (int i = offset; i < offset + length; i++) {
            total += ai[i];
        }

        return total;
    }

    private static void readAccountData(DataInput dataInput, SettingsForm settings) throws IOException {
        // Reads "mail.settings" entries: a count, then name and boolean pairs. Names are taken as
        // they come, so stored settings outside PREF_KEYS are kept as well.
        int count = dataInput.readInt();
        for (int i = 0; i < count; i++) {
            String key = dataInput.readUTF();
            boolean flag = dataInput.readBoolean();
            settings.put(key, flag);
        }

    }

    private static void writeAccountData(DataOutput dataOutput, SettingsForm accountSettings) throws IOException {
        // Writes every PREF_KEYS setting with its current value, so the record always holds all of
        // them.
        int j = PREF_KEYS.length;
        dataOutput.writeInt(j);
        for (int i = 0; i < j; i++) {
            String key = PREF_KEYS[i];
            boolean flag = accountSettings.isEnabled(key);
            dataOutput.writeUTF(key);
            dataOutput.writeBoolean(flag);
        }

    }

    private static void addFolderItems(MenuBuilder target, AccountEntry entry, boolean escolheuFolder) {
        // Adds the optional go-to commands whose checked state equals the flag: true adds the
        // checked ones, false the unchecked ones.
        SelectionScreen settingsprefs = entry.prefs;
        for (int i = 0; i < Labels.OPTIONAL_COMMANDS.length; i++) {
            TextStyle command2 = Labels.OPTIONAL_COMMANDS[i];
            if (escolheuFolder == settingsprefs.isItemChecked(i)) {
                target.add(command2);
            }
        }

    }

    private static void putIntegers(ComponentCache target, Integer pivots[], TextStyle commands) {
        // Binds the command to the key in each mapping slot where Labels.SCREENS holds that
        // command; empty slots bind nothing.
        for (int i = findIndex(commands, 0); i != -1; i = findIndex(commands, i + 1)) {
            Integer pivot = pivots[i];
            if (pivot != null) {
                target.put(pivot, commands);
            }
        }

    }

    public static void addChild(InputStream source, OutputStream target) throws IOException {
        // Copies the source into the target in chunks of up to 512 bytes until the source ends;
        // neither stream is closed.
        byte[] buf = new byte[512];
        int i;
        while ((i = source.read(buf)) != -1) {
            target.write(buf, 0, i);
        }

    }

    public static void skipFully(DataInput input, int count) throws IOException {
        // Reads and discards count bytes through a buffer of at most 2048 bytes. readFully throws
        // when the input ends first, and a negative count is refused.
        if (count < 0) {
            throw new IllegalArgumentException();
        }

        if (count > 0) {
            byte[] buffer = new byte[Math.min(2048, count)];
            while (count > 0) {
                int read = Math.min(count, buffer.length);
                count -= read;
                input.readFully(buffer, 0, read);
            }
        }

    }

    public static int encodeUtf8Char(char in, byte out[], int i) {
        // Writes one char as UTF-8 at out[i] and returns the byte count. As in
        // DataOutput.writeUTF, char 0 takes two bytes: 'A' takes 1, 233 takes 2 and 8364 takes 3.
        if (in > 0 && in < '\200') {
            out[i] = (byte) in;
            return 1;
        }

        if (in >= '\u0800') {
            out[i] = (byte) (224 | in >>> 12);
            i++;
            out[i] = (byte) (128 | in >>> 6 & 63);
            i++;
            out[i] = (byte) (128 | in & 63);
            return 3;
        }

        out[i] = (byte) (192 | in >>> 6);
        i++;
        out[i] = (byte) (128 | in & 63);
        return 2;
    }

    public static int utf8Length(String text) {
        // Byte length of the text under the same rules as encodeUtf8Char, so char 0 counts as 2.
        int length = text.length();
        int total = 0;
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (ch > '\0' && ch < '\u0080') {
                total++;
            } else if (ch < '\u0800') {
                total += 2;
            } else {
                total += 3;
            }
        }
        return total;
    }

    public static void appendQuery(StringBuffer buffer, String query) {
        if (query.length() != 0) {
            // '?' starts the query, '&' joins any later parameter
            int separator;
            if (buffer.toString().indexOf(63) != -1) {
                separator = 38;
            } else {
                separator = 63;
            }
            buffer.append((char) separator).append(query);
        }
    }

    private static void appendField(StringBuffer buffer, String name, String value) {
        if (value == null) {
            value = "unknown";
        }
        buffer.append(name).append(": ").append(value).append('\n');
    }

    private String getProperty(String key, String fallback) {
        String value = session.getProperty(key);
        if (value == null) {
            return fallback;
        }
        return value;
    }

    private static String domainOf(String address, String fallback) {
        int at = address.indexOf(64);
        if (at != -1) {
            return address.substring(at + 1).toLowerCase();
        }
        return fallback;
    }

    public final void updateSettings(MenuBuilder writer) {
        int index = currentAccountIndex;
        Hashtable properties;
        if (index != -1) {
            properties = entryAt(index).labelQueries;
        } else {
            properties = null;
        }
        commandQueries = properties;
        Theme settings = Theme.getInstance();
        windowStack.apply(settings);
    }

    // Packs a sequence length into each 4-bit slot, indexed by the lead byte's high nibble; 0 marks an invalid lead byte
    public static int utf8CharsLength(byte[] bytes, int byteOffset, int charCount) throws IOException {
        try {
            int byteLen = 0;
            while (charCount-- > 0) {
                int len = (int) (225742931608277265L >>> ((bytes[byteOffset + byteLen] & 240) >>> 2) & 15);
                if (len != 0) {
                    byteLen += len;
                    continue;
                }

                throw new IOException("Bad UTF8");
            }
            return byteLen;
        } catch (IndexOutOfBoundsException indexoutofboundsexception) {
            throw new EOFException("EOF");
        }
    }

    public static int decodableLength(byte[] bytes, int byteOffset, int byteLimit, int maxChars) throws IOException {
        try {
            int charCount;
            for (charCount = 0; charCount < maxChars && byteOffset < byteLimit; charCount++) {
                int len = (int) (225742931608277265L >>> ((bytes[byteOffset] & 240) >>> 2) & 15);
                if (len != 0) {
                    if (byteOffset + len > byteLimit) {
                        break;
                    }

                    byteOffset += len;
                    continue;
                }

                throw new IOException("Bad UTF8");
            }

            return charCount;
        } catch (IndexOutOfBoundsException indexoutofboundsexception) {
            throw new EOFException("EOF");
        }
    }

    // Returns the decoded char in the low 16 bits and the sequence length above them
    public static int decodeUtf8Char(byte b[], int offset) throws IOException {
        try {
            byte lead = b[offset];
            int len = (int) (225742931608277265L >>> ((lead & 0xf0) >>> 2) & 0xf);
            int lengthBits = len << 16;
            switch (len) {
                case 1:
                    return lengthBits | lead;

                case 2:
                    {
                        byte second = b[offset + 1];
                        if ((second & 0xc0) == 128) {
                            return lengthBits | (lead & 0x1f) << 6 | second & 0x3f;
                        }
                        break;
                    }

                case 3:
                    {
                        int next = offset + 1;
                        byte second = b[next];
                        byte third = b[next + 1];
                        if ((second & 0xc0) == 128 && (third & 0xc0) == 128) {
                            return lengthBits | (lead & 0xf) << 12 | (second & 0x3f) << 6 | third & 0x3f;
                        }
                        break;
                    }

                default:
                    break;
            }
            throw new IOException("Bad UTF8");
        } catch (IndexOutOfBoundsException indexoutofboundsexception) {
            throw new EOFException("EOF");
        }
    }

    private static void fillCache(ComponentCache target, Integer pivots[]) {
        putIntegers(target, pivots, Labels.GO_INBOX);
        putIntegers(target, pivots, Labels.HELP);
        putIntegers(target, pivots, Labels.SHOW_SEARCH);
        putIntegers(target, pivots, Labels.COMPOSE);
        putIntegers(target, pivots, Labels.NEWER);
        putIntegers(target, pivots, Labels.OLDER);
        putIntegers(target, pivots, Labels.MARK_READ);
        putIntegers(target, pivots, Labels.MARK_UNREAD);
        putIntegers(target, pivots, Labels.TOGGLE_READ);
        putIntegers(target, pivots, Labels.DELETE);
        putIntegers(target, pivots, Labels.TOGGLE_STAR);
        putIntegers(target, pivots, Labels.REMOVE_LABEL);
        putIntegers(target, pivots, Labels.ARCHIVE);
        putIntegers(target, pivots, Labels.MUTE);
        putIntegers(target, pivots, Labels.REPORT_SPAM);
        putIntegers(target, pivots, Labels.UNDO);
        putIntegers(target, pivots, Labels.NEXT_PAGE);
        putIntegers(target, pivots, Labels.PREVIOUS_PAGE);
    }

    private static void fillConversationCache(ComponentCache target, Integer pivots[]) {
        putIntegers(target, pivots, Labels.MORE_ACTIONS);
        putIntegers(target, pivots, StyleConstants.NEXT_MESSAGE);
        putIntegers(target, pivots, StyleConstants.PREVIOUS_MESSAGE);
        putIntegers(target, pivots, StyleConstants.OPEN_MESSAGE);
        putIntegers(target, pivots, StyleConstants.REPLY);
        putIntegers(target, pivots, StyleConstants.REPLY_ALL);
        putIntegers(target, pivots, StyleConstants.FORWARD);
        putIntegers(target, pivots, StyleConstants.EXPAND_MESSAGE);
        putIntegers(target, pivots, StyleConstants.COLLAPSE_MESSAGE);
        putIntegers(target, pivots, StyleConstants.BACK_TO_LIST);
    }

    private static void fillListCache(ComponentCache target, Integer pivots[]) {
        putIntegers(target, pivots, ConversationListCommands.OPEN_CONVERSATION);
        putIntegers(target, pivots, ConversationListCommands.MARK_CONVERSATION);
        putIntegers(target, pivots, ConversationListCommands.UNMARK_CONVERSATION);
    }

    public static void drawMarkers(final GraphicsCanvas canvas, final int x, final int y, final int size) {
        final int inset = (size >= 20) ? 2 : 1;
        for (int i = 0; i <= size / 6; ++i) {
            drawTriangle(canvas, x + inset, y + inset, size - 2 * inset - 1, i);
            if (i > 0) {
                drawTriangle(canvas, x + inset, y + inset, size - 2 * inset - 1, -i);
            }
        }
    }
    
    @Override
    public final void onStoreFull(final BlockRecordStore recordStore, int i) {
        if (i == 2) {
            final String buildCacheKey = this.buildCacheKey();
            final String[] listGroups = recordStore.listGroups("res:");
            for (i = 0; i < listGroups.length; ++i) {
                final String s = listGroups[i];
                if (!s.equals(buildCacheKey)) {
                    recordStore.removeStore(s);
                }
            }
        }
    }
    
    // Mute applies only in the Inbox; archive is refused in Spam and Trash.
    private boolean isMatchingState(final TextStyle textStyle) {
        final Object value = this.getThreadView().getValue();
        if (textStyle != Labels.MUTE_ACTION ? textStyle == Labels.ARCHIVE_ACTION && (value == ViewMode.SPAM || value == ViewMode.TRASH) : value != ViewMode.INBOX) {
            return false;
        }
        return true;
    }
    
    private static boolean objectsEqual(final Object o, final Object obj) {
        return o == null ? (obj == null) : o.equals(obj);
    }
    
    // Parses a hex string; a 16-digit value with the top bit set becomes a negative long.
    public static long parseHexLong(final String s) {
        final boolean b = s.length() == 16 && Integer.parseInt(String.valueOf(s.charAt(0)), 16) > 7;
        if (b) {
            return Long.parseLong(String.valueOf(Integer.parseInt(String.valueOf(s.charAt(0)), 16) - 8) + s.substring(1), 16) + Long.MIN_VALUE;
        }
        return Long.parseLong(s, 16);
    }
    
    public static String describeType(final MessageDraft trackInfo) {
        switch (trackInfo.getKind()) {
            case 1: {
                return Strings.REPLY_TITLE;
            }
            case 2: {
                return Strings.REPLY_ALL_TITLE;
            }
            case 3: {
                return Strings.FORWARD_TITLE;
            }
            default: {
                return Strings.COMPOSE_TITLE;
            }
        }
    }
    
    private static String getAppShortName() {
        return (MailController.accountNameOverride == null) ? (MailController.isEnglish ? Translations.getString(24) : "Gmail") : MailController.accountNameOverride;
    }
    
    private static String getUndoActionLabel() {
        return MailController.isEnglish ? Translations.getString(20) : "Undo {{ACTION}}";
    }
    
    public static String getBackLabel() {
        return MailController.isEnglish ? Translations.getString(29) : "Back";
    }
    
    public static String getCancelLabel() {
        return MailController.isEnglish ? Translations.getString(30) : "Cancel";
    }
    
    public static String getProductName() {
        return MailController.isEnglish ? Translations.getString(23) : "Mail by Google";
    }
    
    public static String getForwardLabel() {
        return MailController.isEnglish ? Translations.getString(6) : "Forward";
    }
    
    public static String getMuteConversationLabel() {
        return MailController.isEnglish ? Translations.getString(11) : "Mute conversation";
    }
    
    public static String getAddCcBccLabel() {
        return MailController.isEnglish ? Translations.getString(32) : "Add Cc / Bcc";
    }
    
    public static String getDiscardDraftPrompt() {
        return MailController.isEnglish ? Translations.getString(60) : "Your message has not been sent. Discard?";
    }
    
    public static String getRemoveFromViewLabel() {
        return MailController.isEnglish ? Translations.getString(13) : "Remove from current view";
    }
    
    public static String getMobileSignature() {
        return MailController.isEnglish ? Translations.getString(63) : "Sent from my mobile device";
    }
    
    private static String getAppNameFullFormat() {
        return MailController.isEnglish ? Translations.getString(22) : "{{APP_NAME_SHORT}} for mobile";
    }
    
    private static String getWindowTitleFormat() {
        return MailController.isEnglish ? Translations.getString(26) : "{{APP_TITLE}} ({{UNREAD_COUNT}})";
    }
    
    public static String getSubjectLabel() {
        return MailController.isEnglish ? Translations.getString(51) : "Subject";
    }
    
    public static String getNotSpamLabel() {
        return MailController.isEnglish ? Translations.getString(12) : "Not spam";
    }
    
    public static String getViewDetailsLabel() {
        return MailController.isEnglish ? Translations.getString(21) : "View details";
    }
    
    public static String getSendLabel() {
        return MailController.isEnglish ? Translations.getString(61) : "Send";
    }
    
    public static String getMessageLabel() {
        return MailController.isEnglish ? Translations.getString(50) : "Message";
    }
    
    public static String getUnexpectedServerError() {
        return MailController.isEnglish ? Translations.getStartupString(8) : "Unexpected server response";
    }
    
    public static String getNoConnectionError() {
        return MailController.isEnglish ? Translations.getStartupString(7) : "This program requires a working data connection. Please check your signal strength and connection settings and then restart the application.";
    }
    
    public static String getLoadingText() {
        return MailController.isEnglish ? Translations.getStartupString(6) : "Loading";
    }
    
    private static String getNoContactsMatchedMessage() {
        return MailController.isEnglish ? Translations.getString(84) : "No contacts matched \"{{STR}}\".";
    }
    
    public static String getBccLabel() {
        return MailController.isEnglish ? Translations.getString(33) : "Bcc:";
    }
    
    public static String getViewAttachmentsLabel() {
        return MailController.isEnglish ? Translations.getString(108) : "View attachments";
    }
    
    private static String getAllContactsTitle() {
        return MailController.isEnglish ? Translations.getString(90) : "All Contacts {{CONTACT_COUNT}}";
    }
    
    private static String getMessagesCountTitle() {
        return MailController.isEnglish ? Translations.getString(104) : "Messages {{X}} of {{Y}}";
    }
    
    public static String getFrameTitle() {
        return MailController.isEnglish ? Translations.getString(96) : "Contact Details";
    }
    
    public static String getReplyAllLabel() {
        return MailController.isEnglish ? Translations.getString(17) : "Reply to all";
    }
    
    public static String getMarkUnreadLabel() {
        return MailController.isEnglish ? Translations.getString(9) : "Mark as unread";
    }
    
    public static String getToLabel() {
        return MailController.isEnglish ? Translations.getString(36) : "To:";
    }
    
    public static String getMoveToInboxLabel() {
        return MailController.isEnglish ? Translations.getString(10) : "Move to Inbox";
    }
    
    public static String getDiscardButtonLabel() {
        return MailController.isEnglish ? Translations.getString(110) : "Discard";
    }
    
    public static String getDiscardActionLabel() {
        return MailController.isEnglish ? Translations.getString(39) : "Discard";
    }
    
    private static String getToRecipientLabel() {
        return MailController.isEnglish ? Translations.getString(100) : "to {{RECIP}}";
    }
    
    private static String getSendFailedMessage() {
        return MailController.isEnglish ? Translations.getString(67) : "Your message failed to send (reason: {{REASON}}). The message has been moved to your mobile drafts so you can try sending it again later.";
    }
    
    public static String getCollapseLabel() {
        return MailController.isEnglish ? Translations.getString(98) : "Collapse";
    }
    
    public static String getViewInfoLabel() {
        return MailController.isEnglish ? Translations.getString(75) : "View info";
    }
    
    public static String getDeselectLabel() {
        return MailController.isEnglish ? Translations.getString(126) : "Deselect";
    }
    
    public static String getNoContactsLabel() {
        return MailController.isEnglish ? Translations.getString(78) : "No contacts";
    }
    
    public static String getExpandLabel() {
        return MailController.isEnglish ? Translations.getString(99) : "Expand";
    }
    
    public static String getMarkReadLabel() {
        return MailController.isEnglish ? Translations.getString(8) : "Mark as read";
    }
    
    private static String getMessageCountTitle() {
        return MailController.isEnglish ? Translations.getString(105) : "Message {{X}} of {{Y}}";
    }
    
    public static String getCcLabel() {
        return MailController.isEnglish ? Translations.getString(34) : "Cc:";
    }
    
    public static String getFinishLaterLabel() {
        return MailController.isEnglish ? Translations.getString(56) : "Finish Later";
    }
    
    public static String getSearchAllContactsLabel() {
        return MailController.isEnglish ? Translations.getString(87) : "Search in All Contacts";
    }
    
    private static String getValueTitleFormat() {
        return MailController.isEnglish ? Translations.getString(124) : "{{VALUE}} ({{TITLE}})";
    }
    
    public static String getRemoveStarLabel() {
        return MailController.isEnglish ? Translations.getString(14) : "Remove star";
    }
    
    public static String getSubjectAbbrevLabel() {
        return MailController.isEnglish ? Translations.getString(35) : "Subj:";
    }
    
    public static String getReplyLabel() {
        return MailController.isEnglish ? Translations.getString(15) : "Reply";
    }
    
    private static String getServerProblemMessage() {
        return MailController.isEnglish ? Translations.getString(121) : "There was a problem communicating with the server. Please try logging in again. If you continue to experience this problem, please visit the {{APP_NAME_FULL}} FAQ on your computer to troubleshoot the problem.";
    }
    
    public static String getReportSpamLabel() {
        return MailController.isEnglish ? Translations.getString(19) : "Report spam";
    }
    
    private static String getEmailPersonLabel() {
        return MailController.isEnglish ? Translations.getString(77) : "Email {{PERSON}}";
    }
    
    public static String getEditLabel() {
        return MailController.isEnglish ? Translations.getString(112) : "Edit";
    }
    
    private static String getMostContactedTitle() {
        return MailController.isEnglish ? Translations.getString(92) : "Most Contacted {{CONTACT_COUNT}}";
    }
    
    public static String getShowRecentLabel() {
        return MailController.isEnglish ? Translations.getString(86) : "Show recent conversations";
    }
    
    public static String getAddRecipientsLabel() {
        return MailController.isEnglish ? Translations.getString(74) : "Add recipients";
    }
    
    public static String getSearchPrompt() {
        return MailController.isEnglish ? Translations.getString(85) : "Search:";
    }
    
    public static String getDoneLabel() {
        return MailController.isEnglish ? Translations.getString(76) : "Done";
    }
    
    public static String getSelectLabel() {
        return MailController.isEnglish ? Translations.getString(127) : "Select";
    }
    
    private static String smsLabel() {
        return MailController.isEnglish ? Translations.getString(88) : "SMS {{PERSON}}";
    }
    
    private static String getReadMessagesCount() {
        return MailController.isEnglish ? Translations.getString(102) : "{{NUM}} read messages";
    }
    
    public static String getArchiveLabel() {
        return MailController.isEnglish ? Translations.getString(2) : "Archive";
    }
    
    public static String getDeleteForeverLabel() {
        return MailController.isEnglish ? Translations.getString(5) : "Delete Forever";
    }
    
    private static String getCallPersonLabel() {
        return MailController.isEnglish ? Translations.getString(3) : "Call {{PERSON}}";
    }
    
    public static String getUnexpectedErrorMessage() {
        return MailController.isEnglish ? Translations.getStartupString(3) : "An unexpected error occurred during program execution.  Please try your operation again.";
    }
    
    public static String getExitText() {
        return MailController.isEnglish ? Translations.getStartupString(4) : "Exit";
    }
    
    private static String downloadingText() {
        return MailController.isEnglish ? Translations.getStartupString(5) : "Please be patient while {{APP_NAME}} loads for the first time...";
    }
    
    public static String getAddStarLabel() {
        return MailController.isEnglish ? Translations.getString(1) : "Add star";
    }
    
    private static String getAccountUnreadTitle() {
        return MailController.isEnglish ? Translations.getString(0) : "{{ACCOUNT}} ({{UNREAD}})";
    }
    
    public static String getDeleteLabel() {
        return MailController.isEnglish ? Translations.getString(4) : "Delete";
    }
    
    public static String getDeleteItemLabel() {
        return MailController.isEnglish ? Translations.getString(167) : "Delete";
    }
    
    public static String getCcFieldLabel() {
        return MailController.isEnglish ? Translations.getString(223) : "Cc:";
    }
    
    public static String getComposeMailLabel() {
        return MailController.isEnglish ? Translations.getString(210) : "Compose Mail";
    }
    
    public static String alertText() {
        return MailController.isEnglish ? Translations.getString(198) : "Required field cannot be left blank.";
    }
    
    public static String getFirstConversationLabel() {
        return MailController.isEnglish ? Translations.getString(168) : "First conversation";
    }
    
    public static String getPrivacyPolicyLabel() {
        return MailController.isEnglish ? Translations.getString(166) : "Privacy Policy";
    }
    
    public static String getLabelsMenuLabel() {
        return MailController.isEnglish ? Translations.getString(193) : "Labels...";
    }
    
    public static String getFaqsLabel() {
        return MailController.isEnglish ? Translations.getString(143) : "FAQs:";
    }
    
    private static String getDataPlanAnswerFormat() {
        return MailController.isEnglish ? Translations.getString(144) : "Go to \"Settings\" and uncheck the \"{{SETTING}}\" option.";
    }
    
    public static String getNeedMoreHelpLabel() {
        return MailController.isEnglish ? Translations.getString(165) : "Need more help?";
    }
    
    public static String getVersionLabel() {
        return MailController.isEnglish ? Translations.getString(163) : "Version:";
    }
    
    public static String getNextMessageLabel() {
        return MailController.isEnglish ? Translations.getString(174) : "Next message";
    }
    
    public static String getUndoLabel() {
        return MailController.isEnglish ? Translations.getString(183) : "Undo";
    }
    
    public static String getLastConversationLabel() {
        return MailController.isEnglish ? Translations.getString(170) : "Last conversation";
    }
    
    public static String getMobileDraftsLabel() {
        return MailController.isEnglish ? Translations.getString(131) : "Mobile Drafts";
    }
    
    private static String getNewMailTitle() {
        return MailController.isEnglish ? Translations.getString(194) : "{{APP_NAME_SHORT}} - New Mail";
    }
    
    public static String getAllMailLabel() {
        return MailController.isEnglish ? Translations.getString(128) : "All Mail";
    }
    
    public static String getStarredLabel() {
        return MailController.isEnglish ? Translations.getString(136) : "Starred";
    }
    
    public static String getContactsLabel() {
        return MailController.isEnglish ? Translations.getString(139) : "Contacts";
    }
    
    public static String getOutboxLabel() {
        return MailController.isEnglish ? Translations.getString(138) : "Outbox";
    }
    
    public static String getTermsOfUseLabel() {
        return MailController.isEnglish ? Translations.getString(184) : "Terms of Use";
    }
    
    public static String getMoreViewsLabel() {
        return MailController.isEnglish ? Translations.getString(132) : "More views";
    }
    
    public static String getPasswordLabel() {
        return MailController.isEnglish ? Translations.getString(205) : "Password:";
    }
    
    public static String getNewerConversationLabel() {
        return MailController.isEnglish ? Translations.getString(172) : "Newer conversation";
    }
    
    public static String getCollapseExpandMessageLabel() {
        return MailController.isEnglish ? Translations.getString(180) : "Collapse/expand message";
    }
    
    public static String getSecurityImageInstruction() {
        return MailController.isEnglish ? Translations.getString(200) : "Enter the letters as they are shown in the image above.";
    }
    
    public static String getPreviousAccountLabel() {
        return MailController.isEnglish ? Translations.getString(178) : "Previous account";
    }
    
    public static String getToggleStarLabel() {
        return MailController.isEnglish ? Translations.getString(182) : "Toggle star";
    }
    
    public static String getEmailAddressLabel() {
        return MailController.isEnglish ? Translations.getString(196) : "Email address:";
    }
    
    public static String getSentMailLabel() {
        return MailController.isEnglish ? Translations.getString(133) : "Sent Mail";
    }
    
    private static String getUppercaseKeyFormat() {
        return MailController.isEnglish ? Translations.getString(190) : "<Shift>+{{KEY}}";
    }
    
    public static String getFirstMessageLabel() {
        return MailController.isEnglish ? Translations.getString(169) : "First message";
    }
    
    public static String getBccFieldLabel() {
        return MailController.isEnglish ? Translations.getString(222) : "Bcc:";
    }
    
    public static String getOlderConversationLabel() {
        return MailController.isEnglish ? Translations.getString(175) : "Older conversation";
    }
    
    public static String getHelpLabel() {
        return MailController.isEnglish ? Translations.getString(162) : "Help";
    }
    
    public static String getSupportVisitMessage() {
        return MailController.isEnglish ? Translations.getString(164) : "Visit http://mail.google.com/support on your computer.";
    }
    
    public static String getSpamLabel() {
        return MailController.isEnglish ? Translations.getString(135) : "Spam";
    }
    
    public static String getInboxLabel() {
        return MailController.isEnglish ? Translations.getString(130) : "Inbox";
    }
    
    public static String getChatsLabel() {
        return MailController.isEnglish ? Translations.getString(129) : "Chats";
    }
    
    public static String getHideLabel() {
        return MailController.isEnglish ? Translations.getString(185) : "Hide";
    }
    
    public static String getLastMessageLabel() {
        return MailController.isEnglish ? Translations.getString(171) : "Last message";
    }
    
    public static String getPlatformLabel() {
        return MailController.isEnglish ? Translations.getString(161) : "Platform:";
    }
    
    public static String getPreviousMessageLabel() {
        return MailController.isEnglish ? Translations.getString(179) : "Previous message";
    }
    
    public static String getSecurityImageTextLabel() {
        return MailController.isEnglish ? Translations.getString(204) : "Security Image Text";
    }
    
    public static String getToFieldLabel() {
        return MailController.isEnglish ? Translations.getString(229) : "To:";
    }
    
    private static String getAboutTitleFormat() {
        return MailController.isEnglish ? Translations.getString(140) : "{{APP_NAME_FULL}} (beta)";
    }
    
    public static String getNextAccountLabel() {
        return MailController.isEnglish ? Translations.getString(173) : "Next account";
    }
    
    public static String getToggleReadLabel() {
        return MailController.isEnglish ? Translations.getString(181) : "Toggle read";
    }
    
    public static String getTrashLabel() {
        return MailController.isEnglish ? Translations.getString(137) : "Trash";
    }
    
    public static String getSelectMenuLabel() {
        return MailController.isEnglish ? Translations.getString(290) : "Select";
    }
    
    public static String getLoadingStatus() {
        return MailController.isEnglish ? Translations.getString(309) : "Loading";
    }
    
    public static String getViewAttachmentLabel() {
        return MailController.isEnglish ? Translations.getString(343) : "View attachment";
    }
    
    private static String getQueryFormat() {
        return MailController.isEnglish ? Translations.getString(327) : "\"{{QUERY}}\"";
    }
    
    private static String getStraplineOptionLabel() {
        return MailController.isEnglish ? Translations.getString(293) : "When I send mail, add \"{{STRAPLINE}}\" to the end of my messages";
    }
    
    private static String getUpdateAvailableMessage() {
        return MailController.isEnglish ? Translations.getString(337) : "A new version of {{APP_NAME_FULL}} is available.";
    }
    
    public static String getPrefetchLabelsShort() {
        return MailController.isEnglish ? Translations.getString(298) : "Make accessing my labels fast";
    }
    
    public static String getNoConnectionMessage() {
        return MailController.isEnglish ? Translations.getString(272) : "This program requires a working data connection.  Please check your signal strength.";
    }
    
    private static String getNoCertificateMessage() {
        return MailController.isEnglish ? Translations.getString(259) : "Sorry, {{APP_NAME_FULL}} will not work on your phone. Your phone doesn't have the appropriate certificate to communicate with the server. Try accessing {{APP_NAME_FULL}} on your mobile browser at {{APP_MOBILE_WEB_VERSION_URL}}";
    }
    
    public static String getTinyLineLicense() {
        return MailController.isEnglish ? Translations.getString(330) : "This product includes TinyLine software developed by Jordan Sample (http://www.tinyline.com/).\n\nCopyright (C) 2002-2004 Jordan Sample. All rights reserved.\n\nThe use of TinyLine is free of charge for personal and commercial use.\nRedistribution in binary form is permitted provided that the following conditions are met:\n\n1. Redistributions must reproduce the above copyright notice, this list of conditions and the following disclaimer in the documentation and/or other materials provided with the distribution.\n\n2. The end-user documentation included with the redistribution, if any, must include the following acknowledgment: \"This product includes TinyLine software developed by Jordan Sample (http://www.tinyline.com/).\".\n\n3. Distribute TinyLine complete and unmodified. You may not decompile, or reverse engineer TinyLine. You may not distribute additional software intended to replace any component(s) of TinyLine. You may not remove or alter any proprietary legends or notices contained in TinyLine.\n\nTHIS SOFTWARE IS PROVIDED 'AS IS' AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE, OR NON-INFRINGEMENT, ARE DISCLAIMED. IN NO EVENT SHALL THE AUTHOR BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.\n";
    }
    
    public static String getSaveSettingsPrompt() {
        return MailController.isEnglish ? Translations.getString(301) : "Save changes to Settings?";
    }
    
    public static String getNoSubjectLabel() {
        return MailController.isEnglish ? Translations.getString(276) : "(no subject)";
    }
    

  public static int approach(int from, int to, int deltaMs) {
    deltaMs = Math.min(1000, deltaMs);
    long cur = from;
    long end = to;

    if (cur != end) {
      long step = (((long) deltaMs << 15) / 13312);
      boolean posDirection = (cur < end);
      cur += ((((end - cur) * step) >> 9));
      if (posDirection) {
        if (cur > end) {
          cur = end;
        }
      } else if (cur < end) {
        cur = end;
      }
      if (Math.abs(end - cur) < 512) {
        cur = end;
      }
    }
    return (int) cur;
  }

  public static void drawBorder(
      GraphicsCanvas canvas, int x, int y, int width, int height) {
    canvas.drawRect(x + 1, y + 1, width - 3, height - 3);
    canvas.fillRect(x, y + 2, 1, height - 4);
    canvas.fillRect(x + width - 1, y + 2, 1, height - 4);
    canvas.fillRect(x + 2, y, width - 4, 1);
    canvas.fillRect(x + 2, y + height - 1, width - 4, 1);
  }

  public static void drawRaisedBorder(
      GraphicsCanvas canvas, int x, int y, int width, int height) {
    canvas.fillRect(x + 1, y + 1, width - 2, height - 2);
    canvas.drawRect(x + 1, y + 1, width - 3, height - 3);
    canvas.fillRect(x, y + 2, 1, height - 4);
    canvas.fillRect(x + width - 1, y + 2, 1, height - 4);
    canvas.fillRect(x + 2, y, width - 4, 1);
    canvas.fillRect(x + 2, y + height - 1, width - 4, 1);
  }

  public static void drawFocus(
      GraphicsCanvas canvas, int x, int y, int width, int height) {
    canvas.setColor(-11103760);
    canvas.drawRect(x, y, width, height);
    canvas.setColor(-8278800);
    canvas.drawRect(x - 1, y - 1, width + 2, height + 2);
    canvas.setColor(-8278800);
    canvas.drawRect(x - 2, y - 2, width + 4, height + 4);
  }

  private static void drawTriangle(
      GraphicsCanvas canvas, int x, int y, int width, int height) {
    int xOffset = -width / 8;
    int bottom = y + width;
    int yOffset = -width / 4;
    int centerX = x + width / 2;
    canvas.drawLine(centerX + xOffset, bottom + yOffset - height,
        x + width + xOffset, y + width / 2 + yOffset - height);
    canvas.drawLine(centerX + xOffset, bottom + yOffset - height,
        x + width / 4 + xOffset, y + width * 3 / 4 + yOffset - height);
  }

  private static String withLocale(String input, String locale) {
    StringBuffer sb = new StringBuffer(input);
    TextUtil.replace("{{LOCALE}}", locale, sb);
    return sb.toString();
  }

  public static String formatXY(String position, String total) {
    StringBuffer sb = new StringBuffer(getMessageCountTitle());
    TextUtil.replace("{{X}}", position, sb);
    TextUtil.replace("{{Y}}", total, sb);
    return sb.toString();
  }

  public static String formatXYAlt(String position, String total) {
    StringBuffer sb = new StringBuffer(getMessagesCountTitle());
    TextUtil.replace("{{X}}", position, sb);
    TextUtil.replace("{{Y}}", total, sb);
    return sb.toString();
  }

  public static String formatTitleValue(String title, String value) {
    StringBuffer sb = new StringBuffer(getValueTitleFormat());
    TextUtil.replace("{{TITLE}}", title, sb);
    TextUtil.replace("{{VALUE}}", value, sb);
    return sb.toString();
  }

  public static String formatAccountUnread(String account, String unread) {
    StringBuffer sb = new StringBuffer(getAccountUnreadTitle());
    TextUtil.replace("{{ACCOUNT}}", account, sb);
    TextUtil.replace("{{UNREAD}}", unread, sb);
    return sb.toString();
  }

  public static String formatViewCount(String count, String view) {
    StringBuffer sb = new StringBuffer(getViewCountFormat());
    TextUtil.replace("{{COUNT}}", count, sb);
    TextUtil.replace("{{VIEW}}", view, sb);
    return sb.toString();
  }

  public static String formatContactCount(String str) {
    StringBuffer sb = new StringBuffer(getAllContactsTitle());
    TextUtil.replace("{{CONTACT_COUNT}}", str, sb);
    return sb.toString();
  }

  public static String formatContactTotal(String str) {
    StringBuffer sb = new StringBuffer(getMostContactedTitle());
    TextUtil.replace("{{CONTACT_COUNT}}", str, sb);
    return sb.toString();
  }

  public static String phoneLabel(String str) {
    StringBuffer sb = new StringBuffer(getCallPersonLabel());
    TextUtil.replace("{{PERSON}}", str, sb);
    return sb.toString();
  }

  public static String emailLabel(String str) {
    StringBuffer sb = new StringBuffer(getEmailPersonLabel());
    TextUtil.replace("{{PERSON}}", str, sb);
    return sb.toString();
  }

  public static String formatStringValue(String str) {
    StringBuffer sb = new StringBuffer(getNoContactsMatchedMessage());
    TextUtil.replace("{{STR}}", str, sb);
    return sb.toString();
  }

  public static String formatNumber(String str) {
    StringBuffer sb = new StringBuffer(getReadMessagesCount());
    TextUtil.replace("{{NUM}}", str, sb);
    return sb.toString();
  }

  public static String formatRecipient(String str) {
    StringBuffer sb = new StringBuffer(getToRecipientLabel());
    TextUtil.replace("{{RECIP}}", str, sb);
    return sb.toString();
  }

  public static String formatStrapline(String str) {
    StringBuffer sb = new StringBuffer(getStraplineOptionLabel());
    TextUtil.replace("{{STRAPLINE}}", str, sb);
    return sb.toString();
  }

  public static String getAppUnsupportedMessage() {
    String appName = getAppNameFull();
    StringBuffer sb = new StringBuffer(getUnsupportedVersionMessage());
    TextUtil.replace("{{APP_NAME_FULL}}", appName, sb);
    return sb.toString();
  }

  public static String getExitLabel() {
    String appName = getAppShortName();
    StringBuffer sb = new StringBuffer(getExitFormat());
    TextUtil.replace("{{APP_NAME_SHORT}}", appName, sb);
    return sb.toString();
  }

  public static String getAppNameFull() {
    String appName = getAppShortName();
    StringBuffer sb = new StringBuffer(getAppNameFullFormat());
    TextUtil.replace("{{APP_NAME_SHORT}}", appName, sb);
    return sb.toString();
  }

  public static String getPrefetchLabelsOption() {
    String prefetch = getPrefetchLabelsShort();
    StringBuffer sb = new StringBuffer(getPrefetchLabelsFormat());
    TextUtil.replace("{{PREFETCH_LABELS_SHORT}}", prefetch, sb);
    return sb.toString();
  }

  public static String cacheKeyOf(MailController mc) {
    return mc.buildCacheKey();
  }

  public static void prepareCanvas(MailController mc, int unused) {
    GraphicsCanvas canvas = mc.canvas;
  }

  public static byte[] toUtf8Bytes(String str) {
    byte[] result = new byte[encodeUtf8(str, null, 0)];
    encodeUtf8(str, result, 0);
    return result;
  }

  public static Integer[] createIntegerArray() {
    return new Integer[Labels.SCREENS.length];
  }

  private static void bindKey(Integer[] arr, TextStyle screen, int val, int idx) {
    arr[idx] = new Integer(val);
  }

  private static int findIndex(TextStyle screen, int startIdx) {
    return indexOf(Labels.SCREENS, screen, startIdx);
  }

  public static int indexOf(Object[] arr, Object key) {
    return indexOf(arr, key, 0);
  }

  private void appendCacheKey(StringBuffer sb) {
    String key = appVersion;
    String suffix = resourceLocale;
    sb.append("res:");
    sb.append(key);
    sb.append(':');
    sb.append(suffix);
    sb.append(':');
  }

  private String buildCacheKey() {
    StringBuffer sb = new StringBuffer();
    appendCacheKey(sb);
    return sb.toString();
  }

  public final void showAttachmentImage(Message connection, String[] ids, GraphicsCanvas listener) {
    AttachmentView store = attachmentViewer();
    store.fetch(connection, ids, listener);
  }

  public final void showAttachmentText(Message connection, String[] ids, WrappedText comp) {
    AttachmentView store = attachmentViewer();
    store.fetch(connection, ids, comp);
  }

  public final void onMemoryPressure(BlockRecordStore view, int reason) {
    view.deleteRecordsByPrefix("res:");
  }

  private static void bindSelection(MailFolder listener, ListPane ctx) {
    ctx.setStatus((String) null);
    ctx.setSelection(listener);
    String title = viewTitle(listener);
    ctx.setDescription(title);
  }

  public final void addToOutbox(MailClient account, MessageDraft dlg) {
    sendDraftNow(account, dlg);
  }

  public final void addDraft(MailClient account, MessageDraft dlg) {
    saveDraftNow(account, dlg);
  }

  public final void showErrorMessage(MailClient account, String msg) {
    String result = errorMessage(msg, account);
    showMessage(result);
  }

  private boolean isGmailDomain() {
    String domain = defaultDomain;
    boolean eq = domain.equals("gmail.com");
    return eq;
  }

  private boolean isGoogleMailDomain() {
    String domain = defaultDomain;
    boolean eq = domain.equals("googlemail.com");
    return eq;
  }

  private void log(String message, Object first, Object second) {}

  private void log(String message, Object value) {}

  private static int blendColor(int first, int second, int steps) {
    int nr = 256 - steps;
    int rb = ((((first & 0xFF0000) * nr) + ((second & 0xFF0000) * steps)) >>> 8) & 0xFF0000;
    int g = ((((first & 0xFF00) * nr) + ((second & 0xFF00) * steps)) >>> 8) & 0xFF00;
    int av = ((((first & 0xFF) * nr) + ((second & 0xFF) * steps)) >>> 8);
    return rb | g | av;
  }

  private static String[] splitLines(
      Font2 metrics, String str, int y, int width, boolean alt) {
    return TextUtils.wrapText(metrics, str, y, width, null, alt);
  }

  private boolean getBooleanProperty(String str, boolean def) {
    boolean pref = TextUtil.parseBoolean(session.get(str), def);
    return pref;
  }

  private int getIntProperty(String str, int def) {
    int pref = TextUtil.parseInt(session.get(str), def);
    return pref;
  }

  private static void addExtraViews(MenuBuilder writer) {
    writer.add(Labels.HELP_ITEM);
    writer.add(Labels.MINIMIZE_ITEM);
  }

  public static String getUpdateLabel() {
    return isEnglish ? StringTable.get(333) : "Update";
  }

  public static String getLargeFontsOption() {
    return isEnglish ? StringTable.get(303) : "Use large fonts\n(restart app after saving)";
  }

  public static String getUnknownLabel() {
    return isEnglish ? StringTable.get(331) : "(Unknown)";
  }

  public static String getConfirmationOption() {
    return isEnglish ? StringTable.get(294) : "Ask for confirmation before archiving, deleting, etc.";
  }

  public static String getNewMailOption() {
    return isEnglish ? StringTable.get(296) : "Notify me when there is new mail in my Inbox.";
  }

  public static String getSaveLabel() {
    return isEnglish ? StringTable.get(288) : "Save";
  }

  private static String getUnsupportedVersionMessage() {
    return isEnglish ? StringTable.get(338) : "You're using a version of {{APP_NAME_FULL}} that is no longer supported. Please update to the latest version in order to continue using the application.";
  }

  public static String getNotNowLabel() {
    return isEnglish ? StringTable.get(274) : "Not Now";
  }

  public static String getOpenLabel() {
    return isEnglish ? StringTable.get(325) : "Open";
  }

  public static String getYesLabel() {
    return isEnglish ? StringTable.get(344) : "Yes";
  }

  private static String getUnsupportedPhoneMessage() {
    return isEnglish ? StringTable.get(261) : "Your phone doesn't support end-to-end secure connections (reason: {{REASON}}). In order to protect your data, {{APP_NAME_FULL}} cannot be used at this time.";
  }

  private static String getQuotedLabelFormat() {
    return isEnglish ? StringTable.get(326) : "\"{{LABEL}}\"";
  }

  public static String getOkLabel() {
    return isEnglish ? StringTable.get(277) : "OK";
  }

  public static String getNoLabel() {
    return isEnglish ? StringTable.get(275) : "No";
  }

  public static String getDataUsageOption() {
    return isEnglish ? StringTable.get(302) : "Show my total data usage (KB) per session";
  }

  public static String getSecureConnectionOption() {
    return isEnglish ? StringTable.get(292) : "Always use secure network connections\n(slower performance)";
  }

  public static String getSignInLabel() {
    return isEnglish ? StringTable.get(306) : "Sign in";
  }

  public static String getResumeLabel() {
    return isEnglish ? StringTable.get(287) : "Resume";
  }

  public static String getSearchLabel() {
    return isEnglish ? StringTable.get(289) : "Search";
  }

  public static String getGetLinkLabel() {
    return isEnglish ? StringTable.get(342) : "Get link";
  }

  private static String getNoResultsMessage() {
    return isEnglish ? StringTable.get(323) : "No results matched \"{{STR}}\".";
  }

  public static String getRefreshLabel() {
    return isEnglish ? StringTable.get(283) : "Refresh";
  }

  private static String getAccessDeniedMessage() {
    return isEnglish ? StringTable.get(256) : "{{APP_NAME_FULL}} can't access the server until you grant it permission to send and receive data over the network.";
  }

  private static String getUnsentMessagesFormat() {
    return isEnglish ? StringTable.get(312) : "{{NUM_MESSAGES}} unsent messages";
  }

  private static String getShortcutListFormat() {
    return isEnglish ? StringTable.get(304) : "{{SHORTCUTS}}, {{SHORTCUT}}";
  }

  private static String getShortcutLineFormat() {
    return isEnglish ? StringTable.get(305) : "{{SHORTCUTS}} - {{DESCRIPTION}}";
  }

  private static String getViewCountFormat() {
    return isEnglish ? StringTable.get(329) : "{{VIEW}} ({{COUNT}})";
  }

  private static String getTitleAccountFormat() {
    return isEnglish ? StringTable.get(328) : "{{TITLE}} - {{ACCOUNT}}";
  }

  private static String getPrefetchLabelsFormat() {
    return isEnglish ? StringTable.get(297) : "{{PREFETCH_LABELS_SHORT}}\n(uses more data)";
  }

  public static String getSignOutLabel() {
    return isEnglish ? StringTable.get(218) : "Sign out";
  }

  public static String deleteConfirmText() {
    return isEnglish ? StringTable.get(238) : "Delete the conversation: \"{{CONV}}\"?";
  }

  public static String getMoreLabelsLabel() {
    return isEnglish ? StringTable.get(248) : "More Labels...";
  }

  public static String getDateLabel() {
    return isEnglish ? StringTable.get(224) : "Date:";
  }

  private static String getOldVersionFoundMessage() {
    return isEnglish ? StringTable.get(243) : "An older version of {{APP_NAME_FULL_DASHER}} has been found. You can now access your {{APP_NAME_FULL_DASHER}} mail from {{APP_NAME_FULL}} by entering your full email address and password when prompted. It is safe to delete the old version of {{APP_NAME_FULL_DASHER}} if you want to use {{APP_NAME_FULL}} exclusively.  Please visit the {{APP_NAME_FULL}} FAQ on your computer for more help.";
  }

  public static String getCustomizeMenuMessage() {
    return isEnglish ? StringTable.get(249) : "Customize your menu by selecting from the labels below.";
  }

  public static String getNotSpamPrompt() {
    return isEnglish ? StringTable.get(241) : "Mark this conversation as not spam: \"{{CONV}}\"?";
  }

  public static String archiveConfirmText() {
    return isEnglish ? StringTable.get(237) : "Archive the conversation: \"{{CONV}}\"?";
  }

  public static String getLabelsLabel() {
    return isEnglish ? StringTable.get(253) : "Labels";
  }

  public static String getSearchMailLabel() {
    return isEnglish ? StringTable.get(216) : "Search Mail";
  }

  public static String getSettingsLabel() {
    return isEnglish ? StringTable.get(134) : "Settings";
  }

  public static String getLatestVersionLabel() {
    return isEnglish ? StringTable.get(220) : "Get latest version";
  }

  public static String getReplyToLabel() {
    return isEnglish ? StringTable.get(226) : "Reply-To:";
  }

  public static String getMenuLabel() {
    return isEnglish ? StringTable.get(221) : "Menu";
  }

  private static String getExitFormat() {
    return isEnglish ? StringTable.get(212) : "Exit {{APP_NAME_SHORT}}";
  }

  public static String spamConfirmText() {
    return isEnglish ? StringTable.get(242) : "Report this conversation as spam: \"{{CONV}}\"?";
  }

  public static String muteConfirmText() {
    return isEnglish ? StringTable.get(240) : "Mute this conversation: \"{{CONV}}\"?";
  }

  public static String getMoveToInboxPrompt() {
    return isEnglish ? StringTable.get(239) : "Move the conversation: \"{{CONV}}\" to the inbox?";
  }

  public static String getAddAccountLabel() {
    return isEnglish ? StringTable.get(217) : "Add account...";
  }

  public static String getFromLabel() {
    return isEnglish ? StringTable.get(225) : "From:";
  }

  public static String getMessageDetailsLabel() {
    return isEnglish ? StringTable.get(228) : "Message Details";
  }

  public static String getSubjectLabel2() {
    return isEnglish ? StringTable.get(227) : "Subject:";
  }

  public static String getMoreViewsLabel2() {
    return isEnglish ? StringTable.get(254) : "More Views";
  }

    // ---------------------------------------------------------------------------------------
    // Screens: each is made on first use and registered for status texts and commands.

    private ProgressForm getStatusView() {
        if (statusView == null) {
            statusView = new ProgressForm();
            registerResult(statusView);
        }
        return statusView;
    }

    private LoginPanel getLoginForm() {
        if (loginPanel == null) {
            loginPanel = new LoginPanel(session.getMainTheme());
            registerResult(loginPanel);
        }
        return loginPanel;
    }

    private ListPane getThreadView() {
        if (threadView == null) {
            threadView = new ListPane();
            threadView.setListener(this);
            registerResult(threadView);
            ComponentCache keys = threadView.getLayer();
            keys.setListener(requestManager);
            fillCache(keys, getKeyMapping());
            fillListCache(keys, getKeyMapping());
        }
        return threadView;
    }

    private ConversationView conversationView() {
        if (conversationView == null) {
            conversationView = new ConversationView();
            conversationView.setListener(this);
            registerResult(conversationView);
            ComponentCache keys = conversationView.getLayer();
            keys.setListener(requestManager);
            fillCache(keys, getKeyMapping());
            fillConversationCache(keys, getKeyMapping());
        }
        return conversationView;
    }

    // The compose screen
    private ComposeView composeView() {
        if (composeView == null) {
            composeView = new ComposeView(session.getMainTheme(), true);
            registerResult(composeView);
        }
        return composeView;
    }

    // The contact list of the account
    private ContactList contactList() {
        if (contactList == null) {
            contactList = new ContactList(session.getMainTheme(), false, true);
            contactList.setListener(this);
            registerResult(contactList);
        }
        return contactList;
    }

    // The recipient picker of the compose screen
    private ContactList contactPicker() {
        ContactList picker = composeView().getEditor();
        if (!listeners.contains(picker)) {
            picker.setListener(this);
            registerResult(picker);
        }
        return picker;
    }

    // The contact details screen
    private ContactDetails contactDetails() {
        if (contactDetails == null) {
            contactDetails = new ContactDetails();
            registerResult(contactDetails);
        }
        return contactDetails;
    }

    // The attachment viewer
    private AttachmentView attachmentViewer() {
        if (attachmentViewer == null) {
            attachmentViewer = new AttachmentView();
            registerResult(attachmentViewer);
        }
        return attachmentViewer;
    }

    private MessageDetails searchPanel() {
        if (searchPanel == null) {
            searchPanel = new MessageDetails();
            registerResult(searchPanel);
        }
        return searchPanel;
    }

    // The settings of all accounts, kept in "mail.settings"
    private SettingsForm getSettings() {
        if (settings == null) {
            settings = new SettingsForm();
            registerResult(settings);
        }
        return settings;
    }

    // Makes the text box of the search on first use
    private void createSearchBox() {
        if (searchBox == null) {
            searchBox = session.getMainTheme().createInput(this, getSearchPrompt(), Labels.SEARCH, SearchCommands.CANCEL);
        }
    }

    private SessionState searchBox() {
        return searchBox;
    }

    // The debug console's text box
    private SessionState commandBox() {
        if (commandBox == null) {
            commandBox = session.getMainTheme().createInput(this, "", CommandIds.RUN_CONSOLE_COMMAND, CommandIds.CANCEL);
        }
        return commandBox;
    }

    private void showAbout() {
        // the help screen shown before stops taking the status
        listeners.removeElement(helpScreen);
        helpScreen = new HelpScreen();
        registerResult(helpScreen);
        populateHelp(helpScreen);
        show(helpScreen);
    }

    // ---------------------------------------------------------------------------------------
    // The screen history: the top screen is the one shown.

    private void show(Result screen) {
        if (!displayed) {
            // the canvas becomes the phone's screen once
            displayed = true;
            session.pushHistory(dispatcher);
        }
        history.push(screen);
        windowStack.pushWindow((BaseForm) screen.getModel());
        ((BaseForm) screen).writeEmptyState(menu, menu);
        screen.show();
    }

    private void goBack() {
        if (history.size() > 1) {
            history.pop();
            windowStack.popWindow();
            ((BaseForm) currentResult()).writeEmptyState(menu, menu);
            currentResult().show();
        }
    }

    // Takes every screen off the history
    private void resetView() {
        while (!history.isEmpty()) {
            history.pop();
            windowStack.popWindow();
        }
    }

    private void showLogin(String user) {
        LoginPanel form = getLoginForm();
        if (user != null) {
            form.setUserName(user);
        }
        form.setPassword("");
        resetView();
        show(form);
    }

    // Shows the inbox of the current account
    private void showCurrentAccount() {
        openFolder(FolderIds.INBOX);
    }

    // Shows a folder in the conversation list and loads it: a MailFolder as it is, else a folder id of the current account
    private void openFolder(Object folder) {
        MailFolder mailFolder;
        if (folder instanceof MailFolder) {
            mailFolder = (MailFolder) folder;
        } else {
            mailFolder = new MailFolder(currentAccount(), folder);
        }
        ListPane list = getThreadView();
        bindSelection(mailFolder, list);
        resetView();
        show(list);
        mailFolder.account.refresh(mailFolder);
    }

    // The folder that a "Go to" command shows, or null
    private static Object folderFor(TextStyle command) {
        if (command == Labels.GO_INBOX) {
            return FolderIds.INBOX;
        } else if (command == Labels.GO_STARRED) {
            return FolderIds.STARRED;
        } else if (command == Labels.GO_CHATS) {
            return FolderIds.CHATS;
        } else if (command == Labels.GO_SENT) {
            return FolderIds.SENT;
        } else if (command == Labels.GO_ALL_MAIL) {
            return FolderIds.ALL_MAIL;
        } else if (command == Labels.GO_SPAM) {
            return FolderIds.SPAM;
        } else if (command == Labels.GO_TRASH) {
            return FolderIds.TRASH;
        }
        return null;
    }

    // Searches the current account: a new search shows as a folder, a refresh reloads the one shown
    private void runQuery(String query, boolean refresh) {
        MailClient account = currentAccount();
        if (account != null && !isBlank(query)) {
            MailFolder shown = getThreadView().getSelection();
            if (refresh && shown != null && query.equals(shown.name)) {
                account.refresh(shown);
            } else {
                openFolder(new MailFolder(account, FolderIds.SEARCH, query.trim()));
            }
        }
    }

    private void openComposer(MessageDraft draft, MessageDraft original) {
        ComposeView view = composeView();
        view.loadDraft(draft);
        view.setPendingDraft(original);
        loadedDraft = draft;
        show(view);
    }

    // The message selected in the conversation shown, or null
    private Message currentMessage() {
        return currentResult() == conversationView ? conversationView.selectedMessage() : null;
    }

    // Answers the message selected in the conversation: 1 reply, 2 reply to all, 3 forward
    private void reply(int kind) {
        ConversationView view = conversationView();
        Message message = view.selectedMessage();
        if (message != null) {
            String to = kind == 3 ? "" : kind == 2 ? message.replyAll : message.replyTo;
            String subject = view.getConversation().subject;
            openComposer(new TextInputScreen(kind, to, "", "", subject, "", message, System.currentTimeMillis()), null);
        }
    }

    // True when the compose screen differs from the draft it was opened with
    private boolean isModified(ComposeView view) {
        return isModified(view, loadedDraft);
    }

    private static boolean isModified(ComposeView view, MessageDraft loaded) {
        return loaded == null || !objectsEqual(view.getTo(), loaded.getTo())
            || !objectsEqual(view.getCc(), loaded.getCc()) || !objectsEqual(view.getBcc(), loaded.getBcc())
            || !objectsEqual(view.getSubject(), loaded.getSubject()) || !objectsEqual(view.getBody(), loaded.getBody());
    }

    // Throws the message away; a saved draft that was opened is deleted too
    private void discardDraft() {
        MessageDraft original = composeView().getPendingDraft();
        MailClient account = currentAccount();
        if (original != null && account != null) {
            account.discardDraft(original);
            discardDraft(account, original);
        }
    }

    // Looks up the picker's query in the contacts of the current account, in the view that the list shows
    public final void startLookup(ContactList picker) {
        currentAccount().listContacts(picker.searchTerms(), picker.isMostContacted());
    }

    // Shows the contact list in one of its two views: all contacts (ViewMode.ALL_CONTACTS_MODE, which holds
    // the Drafts folder's id) or the most contacted ones (ViewMode.MOST_CONTACTED_MODE, which holds Starred's)
    private void openLabel(Object mode) {
        ContactList form = contactList();
        form.setMode(mode);
        startLookup(form);
    }

    // ---------------------------------------------------------------------------------------
    // Accounts

    private AccountEntry currentEntry() {
        return currentAccountIndex != -1 ? entryAt(currentAccountIndex) : null;
    }

    private MailClient currentAccount() {
        AccountEntry entry = currentEntry();
        return entry != null ? entry.account : null;
    }

    private boolean isCurrent(MailClient account) {
        return account != null && account == currentAccount();
    }

    private int indexOfAccount(MailClient account) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accountAt(i) == account) {
                return i;
            }
        }
        return -1;
    }

    private AccountEntry findView(MailClient account) {
        int index = indexOfAccount(account);
        return index != -1 ? entryAt(index) : null;
    }

    private int addEntry(MailClient account, SelectionScreen prefs, Vector aliases) {
        accounts.addElement(new AccountEntry(account, prefs, aliases));
        AccountEntry.renumber(accounts);
        getOutbox(account);
        getDraftList(account);
        return accounts.size() - 1;
    }

    private void removeView(MailClient account) {
        int index = indexOfAccount(account);
        if (index != -1) {
            removeEntry(index);
        }
    }

    // Adds a new account as the current one and gives its folder
    private MailFolder createFolder(MailClient account, Object folderId, Vector aliases) {
        selectAccount(addEntry(account, createPrefs(), aliases));
        return new MailFolder(account, folderId);
    }

    private void removeAccount(MailClient account) {
        removeView(account);
        int count = accounts.size();
        selectAccount(count == 0 ? -1 : Math.min(Math.max(currentAccountIndex, 0), count - 1));
    }

    private void selectAccount(int index) {
        currentAccountIndex = index;
        applyCurrentSettings();
        saveAccounts();
    }

    private void cycleAccount(int step) {
        int count = accounts.size();
        if (count > 1) {
            selectAccount((currentAccountIndex + step + count) % count);
            showCurrentAccount();
        }
    }

    private boolean isAccountBlocked(MailClient account) {
        return account == null || !account.isReady();
    }

    private static boolean isNotGmailDomain(String domain) {
        return !"gmail.com".equals(domain) && !"googlemail.com".equals(domain);
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    // The outbox of the account
    private DetailView getOutbox(MailClient account) {
        AccountEntry entry = findView(account);
        if (entry == null) {
            return null;
        }
        if (entry.firstPane == null) {
            entry.firstPane = createMessageList();
            entry.firstPane.setLabel(getOutboxLabel());
        }
        return entry.firstPane;
    }

    // The mobile drafts of the account
    private DetailView getDraftList(MailClient account) {
        AccountEntry entry = findView(account);
        if (entry == null) {
            return null;
        }
        if (entry.secondPane == null) {
            entry.secondPane = createMessageList();
            entry.secondPane.setLabel(getMobileDraftsLabel());
        }
        return entry.secondPane;
    }

    // A message is queued for sending
    private void sendDraftNow(MailClient account, MessageDraft draft) {
        DetailView outbox = getOutbox(account);
        if (outbox != null) {
            outbox.add(draft);
        }
        updateMessageCount();
    }

    // A draft is kept on the phone
    private void saveDraftNow(MailClient account, MessageDraft draft) {
        DetailView drafts = getDraftList(account);
        if (drafts != null) {
            drafts.add(draft);
        }
        updateMessageCount();
    }

    // Shows the number of unsent messages of the current account under the conversation list
    private void updateMessageCount() {
        AccountEntry entry = currentEntry();
        int count = entry != null && entry.firstPane != null ? entry.firstPane.size() : 0;
        String text = null;
        if (count > 0) {
            StringBuffer sb = new StringBuffer(getUnsentMessagesFormat());
            TextUtil.replace("{{NUM_MESSAGES}}", String.valueOf(count), sb);
            text = sb.toString();
        }
        getThreadView().setStatus(text);
    }

    // Shows the unread count of the inbox in the application title
    private void updateUnreadTitle(int unread) {
        String title = getAppNameFull();
        if (unread > 0) {
            StringBuffer sb = new StringBuffer(getWindowTitleFormat());
            TextUtil.replace("{{APP_TITLE}}", title, sb);
            TextUtil.replace("{{UNREAD_COUNT}}", String.valueOf(unread), sb);
            title = sb.toString();
        }
        Theme.getInstance().setAppName(title);
    }

    // ---------------------------------------------------------------------------------------
    // Start-up graph

    // The task waits for the prerequisite
    private void addDependency(Object task, Object prerequisite) {
        Vector prerequisites = (Vector) dependencies.get(task);
        if (prerequisites == null) {
            prerequisites = new Vector();
            dependencies.put(task, prerequisites);
        }
        prerequisites.addElement(prerequisite);
    }

    // Puts in the table every task that the given one waits for, directly or not
    private void collect(Object task, Hashtable found) {
        Vector prerequisites = (Vector) dependencies.get(task);
        if (prerequisites != null) {
            for (int i = 0; i < prerequisites.size(); i++) {
                Object prerequisite = prerequisites.elementAt(i);
                if (!found.containsKey(prerequisite)) {
                    found.put(prerequisite, prerequisite);
                    collect(prerequisite, found);
                }
            }
        }
    }

    private boolean isCommandEnabled(TextStyle command) {
        if (command == Labels.UNDO) {
            return undoCommand != null;
        }
        synchronized (lock) {
            return finalStartupTask == null;
        }
    }

    private boolean isUndoCommand(TextStyle command) {
        return undoCommand != null && (command == undoCommand || command == Labels.UNDO);
    }

    private static TextStyle defaultActionFor(MailConversation conversation) {
        return conversation.isEmpty() ? ConversationListCommands.REFRESH : ConversationListCommands.OPEN;
    }

    // A boolean setting that "mail.settings" does not hold yet takes its value from the application properties
    private boolean readSetting(String key) {
        return getBooleanProperty(key, false);
    }

    // Loads the strings of a supported locale; false when the locale is not supported
    private boolean tryLoad(String locale) {
        if (locale == null) {
            return false;
        }
        String tag = locale.replace('_', '-');
        if (indexOf(SUPPORTED_LOCALES, tag) == -1) {
            int dash = tag.indexOf('-');
            if (dash == -1 || indexOf(SUPPORTED_LOCALES, tag.substring(0, dash)) == -1) {
                return false;
            }
        }
        loadLocale(locale);
        return true;
    }

    private void loadLocale(String locale) {
        HttpResource.loadStrings(locale);
        currentLocale = locale;
    }

    // The icons of the application show only where the platform shows such icons
    private boolean hasIcon(Object iconKey) {
        Theme platform = session.getDefaultTheme();
        if (Theme.isAppIcon(iconKey)) {
            return platform != null && platform.supportsIcon();
        }
        if (Theme.isAppIconRollover(iconKey)) {
            return platform != null && platform.supportsRolloverIcon();
        }
        return true;
    }

    // The small Gmail logo belongs to the Gmail brand only
    private boolean useSmallIcon() {
        return isGmailDomain();
    }

    // New mail in the foreground is signalled unless the inbox list is in view
    private boolean shouldAlertInForeground() {
        return currentResult() != threadView;
    }

    // Fills in the parts that are known: "version.build channel"
    private static String formatVersion(String version, String build, String channel) {
        StringBuffer sb = new StringBuffer(version);
        if (build != null) {
            sb.append('.').append(build);
        }
        if (channel != null) {
            sb.append(' ').append(channel);
        }
        return sb.toString();
    }

    private void reportError(String message) {
        showAlert(message);
    }

    private void showError(Throwable e) {
        String message = e.getMessage();
        showAlert(errorMessage(message != null ? message : String.valueOf(e), currentAccount()));
    }

    private void showMessage(String pattern, String first, String second) {
        showMessage(TextUtil.format(pattern, new String[]{first, second}));
    }

    private void showFormatted(String pattern, Object value) {
        showMessage(TextUtil.format(pattern, new String[]{String.valueOf(value)}));
    }

    // Passes a checked exception on without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    private static String invalidStringsText() {
        return "Invalid string resources";
    }

    private static String getDasherAppFullName() {
        return "Google Apps Mail";
    }

    // ---------------------------------------------------------------------------------------
    // Debug console commands

    // Chooses how connections are made ("bis" or "tcp")
    private void setTransport(Object transport) {
        session.setTransport(transport);
    }

    // Checks the Inbox of each account: the one shown is listed again when it changed
    private void sync() {
        MailFolder shown = getThreadView().getSelection();
        for (int i = 0; i < accounts.size(); i++) {
            MailClient account = accountAt(i);
            if (account.isOnline()) {
                boolean isShown = shown != null && shown.account == account && shown.key == FolderIds.INBOX;
                account.refresh(new MailFolder[]{isShown ? shown : new MailFolder(account, FolderIds.INBOX)});
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Members called by the tasks, the midlet and the streams

    public final void shutdown() {
        timer.cancel();
        commitRecordStore();
    }

    // First tick of each passive refresh interval: the shown folder is refreshed whatever the state
    public final void refreshShownFolder() {
        synchronized (session.getDisplayLock()) {
            updateFolderSelection();
        }
    }

    // The other ticks: the shown folder is refreshed only while the application is in the foreground
    public final void refreshShownFolderInForeground() {
        synchronized (session.getDisplayLock()) {
            if (inForeground) {
                updateFolderSelection();
            }
        }
    }

    // The counting stream through which every connection of the accounts is made
    public final StreamSource getChannel() {
        if (channel == null) {
            countingStream = new SizeTrackingStream(session.getStreamFactory());
            countingStream.owner = this;
            channel = countingStream;
        }
        return channel;
    }

    // The draft autosave runs when the compose screen is the one shown
    public final Object getShownScreen() {
        return currentResult();
    }

    public final Object getComposeScreen() {
        return composeView;
    }

    // Saves the message being written as the composer's own draft when it changed since it was opened or saved
    public final void autosaveDraft() {
        MailClient account = currentAccount();
        if (composeView != null && account != null) {
            MessageDraft saved = composeView.getPendingDraft();
            if (isModified(composeView, saved != null ? saved : loadedDraft)) {
                composeView.setPendingDraft(account.saveDraft(new TextInputScreen(composeView)));
            }
        }
    }

    // Fills in the subject of the conversation at hand in a confirmation text
    public final String localize(String text) {
        MailConversation current = currentConversation();
        if (text == null || current == null) {
            return text;
        }
        StringBuffer sb = new StringBuffer(text);
        TextUtil.replace("{{CONV}}", current.getSnippet(getNoSubjectLabel()), sb);
        return sb.toString();
    }

    // A stream reported its byte count: the data usage in the status line changes
    public final void onMessage(Object stream) {
        updateStatusText();
    }

    // ---------------------------------------------------------------------------------------
    // Callback, MenuUpdateListener

    // Opens the composer with a new message
    public final void onMessage(String to, String subject, String body) {
        openComposer(new TextInputScreen(to, "", "", subject, body), null);
    }

    public final void onError(String error) {
        showAlert(errorMessage(error, currentAccount()));
    }

    public final void onStatus(String title, String text) {
        showMessage(formatTitleValue(title, text));
    }

    // The menu is the one of the screen shown
    public final void onUpdate(MenuBuilder menu) {
        windowStack.onUpdate(menu);
    }

    // ---------------------------------------------------------------------------------------
    // MailListener

    // The sign-in failed or ended: the account leaves the list until it signs in again, and the form asks again
    // (with a security image when the server wants one)
    public final void askSignIn(MailClient client, String user, String token, GraphicsCanvas image) {
        int index = indexOfAccount(client);
        if (index != -1) {
            refusedIndex = index;
            refusedAccount = entryAt(index);
        }
        removeAccount(client);
        LoginPanel form = getLoginForm();
        if (token != null) {
            form.showChallenge(token, image);
        }
        form.setUserName(user);
        if (currentResult() != form) {
            show(form);
        }
    }

    // The server names a newer version: the menu offers it, and the user is told once of each new one; a version
    // that is no longer served can only be updated
    public final void updateVersion(String version, String url, boolean supported) {
        upgradeUrl = url.length() != 0 ? url : null;
        if (storeUpdateInfo(version, supported ? "" : "unsupported", url) != null && upgradeUrl != null) {
            if (!supported) {
                dialogs.showNotice(getAppUnsupportedMessage(), Labels.UPGRADE_NOW);
            } else {
                StringBuffer text = new StringBuffer(getUpdateAvailableMessage());
                TextUtil.replace("{{APP_NAME_FULL}}", getAppNameFull(), text);
                dialogs.confirm(text.toString(), new TextStyle[] {Labels.UPGRADE_NOW, Labels.NOT_NOW}, Labels.NOT_NOW);
            }
        }
    }

    // The details of a contact arrived
    public final void showContact(MailRecipient contact) {
        ContactDetails view = contactDetails();
        if (view.attachment() == null || view.attachment().uid.equals(contact.uid)) {
            view.setPage(contact);
        }
    }

    // The conversations of the folder shown changed
    public final void updateConversations(MailClient client, Vector conversations, Hashtable changed) {
        if (isCurrent(client)) {
            for (int i = 0; i < conversations.size(); i++) {
                MailConversation conversation = (MailConversation) conversations.elementAt(i);
                if (changed == null || changed.containsKey(conversation.id)) {
                    getThreadView().update(conversation, i);
                    conversationChanged(conversation);
                }
            }
            // the conversations are the whole listing of their folder: the rows of others have left it (a listing
            // that is empty is taken for the shown folder's when that folder has none left)
            MailFolder shown = getThreadView().getSelection();
            MailFolder folder = !conversations.isEmpty() ? ((MailConversation) conversations.elementAt(0)).folder
                    : shown != null && shown.visibleCount == 0 ? shown : null;
            if (folder != null && changed != null) {
                getThreadView().retain(folder, changed);
            }
        }
    }

    // Shows the label's conversations
    public final void showLabel(MailClient client, String label) {
        if (isCurrent(client)) {
            openFolder(new MailFolder(client, FolderIds.LABEL, label));
        }
    }

    // A saved draft changed: the copy takes its place in the drafts
    public final void replaceDraft(MailClient client, MessageDraft draft, MessageDraft copy) {
        discardDraft(client, draft);
        if (copy != null) {
            saveDraftNow(client, copy);
        }
    }

    // A message leaves the outbox; a draft to keep (a message that could not go) goes to the drafts
    public final void removeFromOutbox(MailClient client, MessageDraft message, MessageDraft draft) {
        releaseDraft(client, message);
        if (draft != null) {
            saveDraftNow(client, draft);
        } else {
            updateMessageCount();
        }
    }

    // A request finished: its status text goes
    public final void requestEnded(MailClient client, Request request, Object target) {
        pendingNotices.removeElement(describeRequest(request, target));
        updateStatusText();
    }

    // A request started: its status text shows while it runs
    public final void requestStarted(MailClient client, Request request, Object target) {
        pendingNotices.addElement(describeRequest(request, target));
        updateStatusText();
    }

    // Only an account still signed in keeps talking to the server
    public final boolean isConnected(MailClient client) {
        return indexOfAccount(client) != -1;
    }

    // A folder that the account opened (search results, a label) shows in the list
    public final void showFolder(MailFolder folder) {
        if (isCurrent(folder.account)) {
            ListPane list = getThreadView();
            bindSelection(folder, list);
            if (currentResult() != list) {
                resetView();
                show(list);
            }
        }
    }

    // A message could not be sent: it goes back to the drafts and the user learns why
    public final void sendFailed(MailClient client, MessageDraft draft, String reason) {
        removeFromOutbox(client, draft, draft);
        StringBuffer sb = new StringBuffer(getSendFailedMessage());
        TextUtil.replace("{{REASON}}", errorMessage(reason, client), sb);
        showMessage(sb.toString());
    }

    // A newer copy replaces a conversation in the list and in the conversation view
    public final void replaceConversation(MailConversation previous, MailConversation replacement) {
        getThreadView().replaceItem(previous, replacement);
        if (conversationView != null && conversationView.getConversation() == previous) {
            conversationView.setConversation(replacement);
        }
    }

    public final String getAccountName(MailClient client) {
        AccountEntry entry = findView(client);
        return entry != null ? entry.name : client.getUsername();
    }

    // The list shows the new folder in place of the old one
    public final void replaceFolder(MailFolder previous, MailFolder replacement) {
        ListPane list = getThreadView();
        if (list.getSelection() == previous) {
            bindSelection(replacement, list);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Labels that no other member gives

    public static String getAccountsLabel() {
        return isEnglish ? LocalizedStrings.getString(208) : "Accounts";
    }

    public static String getMoreActionsLabel() {
        return isEnglish ? LocalizedStrings.getString(211) : "More actions";
    }

    public static String getUnmuteLabel() {
        return "Unmute";
    }

    public static String getToggleSpamLabel() {
        return "Toggle spam";
    }

    public static String getNoteToSelfLabel() {
        return "Note to self";
    }

    public static String getSyncNowLabel() {
        return "Sync now";
    }

    public static String getSendFeedbackLabel() {
        return "Send feedback";
    }

    public static String getEmptyTrashLabel() {
        return "Empty Trash";
    }

    public static String getEmptySpamLabel() {
        return "Empty Spam";
    }

    public static String getFooterLabel() {
        return getShowRecentLabel();
    }

    // The name shown for a contact that has none
    public static String getTitleFormat() {
        return getUnknownLabel();
    }

    public static String emptyTrashConfirmText() {
        return "Delete all conversations in Trash forever?";
    }

    public static String emptySpamConfirmText() {
        return "Delete all spam messages forever?";
    }
}
