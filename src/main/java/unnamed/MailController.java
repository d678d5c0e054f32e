package unnamed;

import com.google.mail.ui.midp.GoogleMailMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class MailController implements RecordInfo, SidebarShowing, EmailFetchClient, MessageListener, ItemListener,
    Observer, Labels {

  private static final char[] HEX_CHARS =
      new char[]{'0' , '1' , '2' , '3' , '4' , '5' , '6' , '7' , '8' , '9' ,
                 'A' , 'B' , 'C' , 'D' , 'E' , 'F' };

  private static String ELLIPSIS = "...";

  private static String accountNameOverride;
  private static boolean localized = true;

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

  private final Hashtable childMap;
  private final Object dispatcher;
  private final Timer timer;
  private final GoogleMailMidlet midlet;
  private final Display2 canvas;
  private final Network connection;
  private final Resources appConfig;
  private final Dialogs dialogs;
  private final EventHandler database;
  private final AccountsStore display;

  private final Stack history = new Stack();
  private final Vector accounts = new Vector();
  private final Object accountsLock = new Object();
  private final Vector pendingNotices;
  private final Vector listeners;
  private final Random random;

  private final Object lock;
  private final Hashtable pendingKeys;
  private final Hashtable cachedViews;
  public final MailSession session;

  private ConnectionFactory channel;
  private Screen activeFolder;
  private byte[] cachedData;
  private byte[] pendingData;
  private StatusView statusView;
  private Composer composer;
  private Conversation conversation;
  private ComposeForm composeForm;
  private SearchPanel listModel;
  private NetworkTask cacheView;
  private AccountData accountData;
  private AccountHolder accountHolder;
  private Settings settings;
  private SyncState mainView;
  private ThreadView threadView;
  private LabelView labelView;
  private Integer[] cachedIntegers;
  private String[] accountNames;
  private boolean isLoaded;
  private boolean isBusy;
  private boolean dirty;
  private boolean isSignedIn;
  private String feedbackAddress;
  private boolean accountsVisible;
  private String defaultDomain;
  private BannerState bannerState;
  private ContactCache contactCache;
  private AppSettings authSession;
  private Hashtable actionLinks = new Hashtable();
  private Mailbox inbox;
  private Mailbox outbox;
  private String formattedVersion;
  private Runnable pendingAction;
  private boolean initialized;
  private boolean foregroundFlag;
  private Hashtable accountIndex;
  private Object currentTarget;
  private Controller controller;
  private Toolbar connection2;
  private String appTitle;
  private String appVersion;
  private String distributionChannel;
  private String platformId;
  private String localeCode;
  private String downloadLocale;
  private String accountEmail;
  private AccountsStore accountsStore;
  private boolean debugMode;
  private Object currentTask;

  private int currentIndex;
  private int currentIndex2;
  private int retryCount;

  public int activeRefreshInterval;
  public int passiveRefreshInterval;

  private static final Object HOME_MARKER = "true";

  private static final Object CONFIRM_KEY = "confirm";
  private static final Object CONFIRM_MUTE_KEY = "confirmMute";
  private static final Object CONFIRM_ARCHIVE_KEY = "confirmArchive";
  private static final Object NO_RECIPIENTS_KEY = "noRecipients";
  private static final Object PIN_SUGGESTION_KEY = "pinSuggestion";

  private static final Object THREAD_MARKER = "usernameBlank";
  private static final Object PASSWORD_BLANK_KEY = "passwordBlank";
  private static final Object SPACE_IN_USERNAME_KEY = "spaceInUsername";

  private static final Object LOGIN_MARKER = "pendingActions";
  private static final Object MODIFIED_KEY = "modified";

  public static final String[] PREF_KEYS =
      { "prefetchLabels", "useHTTPS", "confirmActions", "useLargeFonts", "appendStrapline",
        "newMailNotifications", "showDataUsage" };

  public static final String[] MAIL_SHOW_KEYS =
      { "mail.showInbox", "mail.showStarred", "mail.showChats", "mail.showSentMail",
        "mail.showUnsentMessages", "mail.showMobileDrafts", "mail.showAllMail", "mail.showSpam",
        "mail.showTrash", "mail.showContacts"};

  // Supported language codes.
  public static final String[] COMMAND_KEYS =
      { "en", "ar", "bg", "ca", "cs", "da", "de", "el", "en-GB", "es", "et", "fi",
        "fr", "he", "hi", "hr", "hu", "id", "is", "it", "iw", "ja", "ko", "lt", "lv", "nl", "no", "pl",
        "pt-PT", "pt-BR", "ro", "ru", "sk", "sl", "sr", "sv", "th", "tl", "tr", "uk", "ur", "vi",
        "zh-TW", "zh-CN"};

  // Startup task ids.
  private static final Object INITIALIZE_TASK = "Initialize MASF";
  private static final Object LOAD_PROPERTIES_TASK = "Load Properties";
  private static final Object NONE_MARKER = "Process Modules";
  private static final Object LOAD_USER_DATA_TASK = "Load User Data";
  private static final Object REGISTER_NOTIFICATIONS_TASK = "Register Notifications";
  private static final Object LOAD_RESOURCES_TASK = "Load Resources";
  private static final Object SHOW_LOGIN_TASK = "Show Login";
  private static final Object RUN_DIAGNOSTIC_TASK = "Run Diagnostic Tool";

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

  private static byte[] settingsToBytes(final Settings record) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      writeSettings(new DataOutputStream(out), record);
      return out.toByteArray();
    } catch (IOException e) {
      throw new RuntimeException(String.valueOf(e));
    }
  }

  private static byte[] prefsToBytes(final PrefsData record) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      DataOutput dout = new DataOutputStream(out);
      writePrefs(dout, record);
      return out.toByteArray();
    } catch (IOException e) {
      throw new RuntimeException(String.valueOf(e));
    }
  }

  private void saveAccounts() {
    try {
      // Make a byte[] on the calling thread but write it on the Timer thread.
      final byte[] data;
      synchronized (session.getDisplayLock()) {
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        final DataOutput out = new DataOutputStream(bout);

        final int count = accounts.size();
        out.writeInt(count);

        for (int i = 0; i < count; i++) {
          AccountEntry entry = accountAt(i);
          Account account = entry.account;
          int id = account.getId();
          String user = account.getUsername();
          PrefsData prefs = entry.prefs;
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

        out.writeInt(currentIndex2);
        data = bout.toByteArray();
      }
      TimerTask info = new DeliverTask(this, data);
      timer.schedule(info, 0);
    } catch (IOException e) {
      // nothing is saved
    }
  }

  // Runs one startup task, then drops it from the pending task lists and updates the progress.
  public final void runTask(final TimerTask task) {
    try {
      final Object key = ((Object[])cachedViews.remove(task))[0];
      if (key == LOAD_PROPERTIES_TASK) {
        this.localeCode = LocaleUtil.getDefaultLocale();
        this.downloadLocale = getProperty("DownloadLocale", "en");
        this.accountEmail = this.localeCode;
        this.appTitle = getProperty("MIDlet-Name", "Google Mail");
        this.appVersion = getProperty("MIDlet-Version", "2.0.6");
        this.distributionChannel = getProperty("DistributionChannel", "Unknown");
        this.platformId = getProperty("PlatformID", "<unknown>");
        this.defaultDomain = getProperty("DefaultMailDomain", "gmail.com");
        this.defaultDomain = this.defaultDomain.toLowerCase();

        this.isSignedIn = getBooleanProperty("MailNoteEnabled", false);
        this.feedbackAddress = getProperty("MailFeedbackAddress", "");
        this.accountsVisible = getBooleanProperty("MailMultipleAccountsEnabled", true);
        this.currentIndex = getIntProperty("DraftAutosaveInterval", 60000);
        this.isLoaded = getBooleanProperty("MailRefreshEnabled", true);

        if (this.isLoaded) {
          this.activeRefreshInterval = getIntProperty("ActiveMailRefreshInterval", 1200000);
          this.passiveRefreshInterval = getIntProperty("PassiveMailRefreshInterval", 1200000);
          this.isBusy = getBooleanProperty("MailNotificationEnabled", true);
        }

        int maxTimings = getIntProperty("MaxTimings", 1);
        int timeFpt = getIntProperty("TimeFPT", 10);
        Timing.setMaxTimings(maxTimings);
        Timing.setTimeFpt(timeFpt);

        final RecordStore store = session.getRoot();
        if (store instanceof CachingRecordStore) {
          CachingRecordStore store2 = (CachingRecordStore)store;
          store2.blockSize = getIntProperty("MaxBlockSize", 49152);
          store2.maxSize = getIntProperty("MaxCacheMemory", 512000);
        }
      } else if (key == NONE_MARKER) {
        this.pendingAction = this.midlet.getStartupAction();
        this.initialized = this.midlet.shouldShowBrandNotice();
      } else if (key == INITIALIZE_TASK) {
        String url = this.session.getAppProperty("MasfServer");
        if (url == null) {
          url = "http://www.google.com/m/appreq";
        }
        MasfClient.start(url, "gmail", this.appVersion, this.platformId, this.distributionChannel);
      } else if (key == LOAD_USER_DATA_TASK) {
        final RecordStore root = session.getRoot();

        try {
          final byte[] data = root.read("mail.settings");
          if (data != null) {
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            readSettings(new DataInputStream(bin), getSettings());
          }
        } catch (Exception e) {
          root.write("mail.settings", null);
          root.commit();
        }

        this.formattedVersion = formatVersion(this.appVersion, null, null);

        final RecordStore store = session.getRoot();
        final AccountEntry entry = midlet.createAccountEntry(session);

        try {
          final byte[] data = store.read("mail.accounts");
          if (data != null) {
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInput din = new DataInputStream(bin);
            int count = din.readInt();

            for (int i = 0; i < count; i++) {
              int id = din.readInt();
              String user = din.readUTF();
              Account account = openAccount(id, user);
              PrefsData prefs = newPrefs();
              readPrefs(din, prefs);
              Vector aliases = new Vector();
              int size = din.readInt();
              for (int j = 0; j < size; j++) {
                String alias = din.readUTF();
                aliases.addElement(alias);
              }

              int index = addView(account, prefs, aliases);
              try {
                account.restore();
                if (!account.isAuthenticated()) {
                  throw new IOException("Not authenticated");
                }
              } catch (IOException e) {
                log("Failed to load account: {0}", (Object) user);
                removeAccountAt(index);
              }
            }

            count = accounts.size();
            int index = din.readInt();
            if (0 <= index && index < count) {
              currentIndex2 = index;
            } else if (count != 0) {
              currentIndex2 = 0;
            } else {
              currentIndex2 = -1;
            }
          } else {
            currentIndex2 = -1;
            entry.reset();
          }
        } catch (final Exception e) {
          while (!accounts.isEmpty()) {
            final AccountEntry last = (AccountEntry)accounts.lastElement();
            final Account account = last.account;
            removeView(account);
            account.dispose();
          }
          store.write("mail.accounts", null);
          store.commit();
          entry.reset();
        }
      } else if (key == REGISTER_NOTIFICATIONS_TASK) {
        final String name = this.appTitle;
        final StringBuffer msg = new StringBuffer(getNewMailTitle());
        TextUtil.replace("{{APP_NAME_SHORT}}", name, msg);
        msg.toString();
      } else if (key == LOAD_RESOURCES_TASK) {
        if (!tryLoad(localeCode)) {
          if (!tryLoad(downloadLocale)) {
            loadLocale("en");
          }
        }

        AppSettings.initialize();
        for (int i = 0; i < AppSettings.entries.length; i++) {
          loadResource(AppSettings.entries[i]);
        }

        // Drop cached resources that belong to another version.
        final String version = this.appVersion;
        final RecordStore root = session.getRoot();
        final String[] keys = root.listKeys("res:");
        for (int i = 0; i < keys.length; i++) {
          final String key2 = keys[i];
          int index = "res:".length();
          String version2 = key2.substring(index, key2.indexOf(':', index));
          if (!version2.equals(version)) {
            root.delete(key2);
          }
        }
      } else if (key == SHOW_LOGIN_TASK) {
        Timing.setEnabled(this.debugMode);

        synchronized (session.getDisplayLock()) {
          try {
            if (currentIndex2 != -1) {
              openCurrentAccount();
            } else {
              showLogin("");
            }
          }
          catch (RuntimeException e) {
            showError(e);
          }

          if (this.initialized && session.getRoot().read("mail.mailByGoogleNotificationShown") == null) {
            final Dialogs controller = this.dialogs;
            String fullName = getAppFullName();
            String dasherName = getDasherAppFullName();
            StringBuffer buffer = new StringBuffer(getOldVersionFoundMessage());
            TextUtil.replace("{{APP_NAME_FULL}}", fullName, buffer);
            TextUtil.replace("{{APP_NAME_FULL_DASHER}}", dasherName, buffer);
            controller.showNotice(buffer.toString(), Labels.MAIL_BY_GOOGLE_NOTICE);
          }
        }

        this.timer.schedule(new ReconnectTask(this), this.currentIndex, this.currentIndex);

        if (this.isLoaded) {
          TimerTask blink = new BlinkTask(this);
          timer.schedule(blink, this.activeRefreshInterval, this.activeRefreshInterval);
        }

        final Runnable pendingAction = this.pendingAction;
      } else if (key == RUN_DIAGNOSTIC_TASK) {
        // no work for this task here
      } else {
        throw new RuntimeException("Unknown task: " + key);
      }

      int index;
      int maxIndex;

      synchronized (lock) {
        maxIndex = this.retryCount;
        final Enumeration keys = this.pendingKeys.keys();
        while (keys.hasMoreElements()) {
          Object key3 = keys.nextElement();
          Vector vector = (Vector)this.childMap.get(key3);
          if (vector != null) {
            vector.removeElement(task);
            if (vector.isEmpty()) {
              // All Tasks associated with a specific action are complete.
              // Proceed to the next action.
              this.childMap.remove(key3);
              onTasksComplete(key3);
            }
          }
        }

        if (task == this.currentTask) {
          index = 0;
          this.currentTask = null;
        } else if (this.currentTask != null) {
          index = 1 + indexOfTask(this.currentTask);
        } else {
          index = 0;
        }

        lock.notify();
      }

      synchronized (session.getDisplayLock()) {
        getStatusView().setProgress(maxIndex - index, maxIndex);
      }
    } catch (final Throwable e) {
      {
        String message = e.getMessage();
        if (message == null) {
          message = String.valueOf(e);
        }

        synchronized (session.getDisplayLock()) {
          getStatusView().setMessage(message);
        }
      }
      synchronized (lock) {
        lock.notify();
      }
    }
  }
}
