package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class MailController
implements Callback, Callback2, Observer, Listener2, Runnable2, Lifecycle, Labels {
  private static final String[] HALF_WIDTH_KANA;
  private static final Object THREAD_MARKER;
  private static final Object CONFIRM_ARCHIVE_KEY;
  private static final Object LOAD_USER_DATA_TASK;
  public final static String[] MAIL_SHOW_KEYS;
  public final static String[] COMMAND_KEYS;
  private final Display2 canvas;
  private final Renderer renderer;
  private final Hashtable primaryCache;
  private final Hashtable secondaryCache;
  public final Session session;
  private static boolean localized;
  private byte[] resourceData;
  private Connection connection;
  private Mailbox mailbox;
  private ItemList itemList;
  private Notifier notifier;
  private DataStore dataStore;
  private Payload payload;
  private Conversation conversation;
  private ActionContext actionContext;
  private Integer[] cachedIntegers;
  private String[] names;
  private boolean paused;
  private boolean visible;
  private boolean started;
  private int retryCount;
  private boolean exiting;
  private String pendingQuery;
  private boolean offline;
  private String defaultDomain;
  private boolean dirty;
  private int currentMode;
  private Hashtable listeners;
  private Poller poller;
  private Toolbar toolbar;
  private String serverUrl;
  private String appVersion;
  private String sessionId;
  private String deviceId;
  private String locale;
  private String accountEmail;
  private AccountLoader accountLoader;
  private boolean loading;
  private int unreadCount;
  public int selectedIndex;

  public static int interpolate(int from, int to, int deltaMs) {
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
      Display2 canvas, int x, int y, int width, int height) {
    canvas.drawRect(x + 1, y + 1, width - 3, height - 3);
    canvas.fillRect(x, y + 2, 1, height - 4);
    canvas.fillRect(x + width - 1, y + 2, 1, height - 4);
    canvas.fillRect(x + 2, y, width - 4, 1);
    canvas.fillRect(x + 2, y + height - 1, width - 4, 1);
  }

  public static void drawRaisedBorder(
      Display2 canvas, int x, int y, int width, int height) {
    canvas.fillRect(x + 1, y + 1, width - 2, height - 2);
    canvas.drawRect(x + 1, y + 1, width - 3, height - 3);
    canvas.fillRect(x, y + 2, 1, height - 4);
    canvas.fillRect(x + width - 1, y + 2, 1, height - 4);
    canvas.fillRect(x + 2, y, width - 4, 1);
    canvas.fillRect(x + 2, y + height - 1, width - 4, 1);
  }

  public static void drawShadowBox(
      Display2 canvas, int x, int y, int width, int height) {
    canvas.setColor(-11103760);
    canvas.drawRect(x, y, width, height);
    canvas.setColor(-8278800);
    canvas.drawRect(x - 1, y - 1, width + 2, height + 2);
    canvas.setColor(-8278800);
    canvas.drawRect(x - 2, y - 2, width + 4, height + 4);
  }

  private static void drawTriangle(
      Display2 canvas, int x, int y, int width, int height) {
    int xOffset = -width / 8;
    int bottom = y + width;
    int yOffset = -width / 4;
    int centerX = x + width / 2;
    canvas.drawLine(centerX + xOffset, bottom + yOffset - height,
        x + width + xOffset, y + width / 2 + yOffset - height);
    canvas.drawLine(centerX + xOffset, bottom + yOffset - height,
        x + width / 4 + xOffset, y + width * 3 / 4 + yOffset - height);
  }

  private void initAccount(String accountEmail) throws IOException {
    this.accountEmail = accountEmail;
    AccountLoader loader = accountLoader = new AccountLoader(this);
    loadResources();
    Registry.getInstance().reset();
    loader.load();
    loadResources();
    startSession();
  }

  private void switchMode(int mode) {
    ActionContext ctx = getActionContext();
    ctx.setListener((Listener) null);
    ctx.setText((String) null);
    getItemList().clear();
    getMailbox().getSelection().clear();
    resetView();
    setFocus(-1);
    currentMode = mode;
    refresh();
  }

  private void sendComposed(String str1, String str2) {
    String text = MessageText.compose(str1, str2);
    sendDraft((Dialog) new TextDialog(text), (Dialog) null);
  }

  private static String applyLocale(String input, String locale) {
    StringBuffer sb = new StringBuffer(input);
    TextUtil.replace("{{LOCALE}}", locale, sb);
    return sb.toString();
  }

  public static String formatXY(String str1, String str2) {
    StringBuffer sb = new StringBuffer(getMessageCountTitle());
    TextUtil.replace("{{X}}", str1, sb);
    TextUtil.replace("{{Y}}", str2, sb);
    return sb.toString();
  }

  public static String formatXYAlt(String str1, String str2) {
    StringBuffer sb = new StringBuffer(getMessagesCountTitle());
    TextUtil.replace("{{X}}", str1, sb);
    TextUtil.replace("{{Y}}", str2, sb);
    return sb.toString();
  }

  public static String formatTitleValue(String str1, String str2) {
    StringBuffer sb = new StringBuffer(getValueTitleFormat());
    TextUtil.replace("{{TITLE}}", str1, sb);
    TextUtil.replace("{{VALUE}}", str2, sb);
    return sb.toString();
  }

  public static String formatAccountUnread(String str1, String str2) {
    StringBuffer sb = new StringBuffer(getAccountUnreadTitle());
    TextUtil.replace("{{ACCOUNT}}", str1, sb);
    TextUtil.replace("{{UNREAD}}", str2, sb);
    return sb.toString();
  }

  public static String formatViewCount(String str1, String str2) {
    StringBuffer sb = new StringBuffer(getViewCountFormat());
    TextUtil.replace("{{COUNT}}", str1, sb);
    TextUtil.replace("{{VIEW}}", str2, sb);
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

  public static String formatPersonOne(String str) {
    StringBuffer sb = new StringBuffer(getCallPersonLabel());
    TextUtil.replace("{{PERSON}}", str, sb);
    return sb.toString();
  }

  public static String formatPersonTwo(String str) {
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
    String appName = getAppNameShort();
    StringBuffer sb = new StringBuffer(getExitFormat());
    TextUtil.replace("{{APP_NAME_SHORT}}", appName, sb);
    return sb.toString();
  }

  public static String getAppNameFull() {
    String appName = getAppNameShort();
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
    Display2 canvas = mc.canvas;
  }

  public static byte[] toUtf8Bytes(String str) {
    byte[] result = new byte[encodeUtf8(str, null, 0)];
    encodeUtf8(str, result, 0);
    return result;
  }

  public static Integer[] createIntegerArray() {
    return new Integer[Labels.SCREENS.length];
  }

  private static void storeInteger(Integer[] arr, Screen screen, int val, int idx) {
    arr[idx] = new Integer(val);
  }

  private static int findIndex(Screen screen, int startIdx) {
    return indexOf(Labels.SCREENS, screen, startIdx);
  }

  public static int indexOf(Object[] arr, Object key) {
    return indexOf(arr, key, 0);
  }

  private void appendCacheKey(StringBuffer sb) {
    String key = appVersion;
    String suffix = accountEmail;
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

  public final void fetchMessages(Toolbar connection, String[] ids, Display2 listener) {
    DataStore store = getDataStore();
    store.fetch(connection, ids, listener);
  }

  public final void fetchAttachmentTypes(Toolbar connection, String[] ids, WrappedText comp) {
    DataStore store = getDataStore();
    store.fetch(connection, ids, comp);
  }

  public final void handleClick(MessageView view, int reason) {
    view.deleteRecordsByPrefix("res:");
  }

  private static void bindSelection(Listener listener, ActionContext ctx) {
    ctx.setText((String) null);
    ctx.setListener(listener);
    String title = viewTitle(listener);
    ctx.setTitle(title);
  }

  public final void sendDraft(Account account, Dialog dlg) {
    sendDraftNow(account, dlg);
  }

  public final void saveDraft(Account account, Dialog dlg) {
    saveDraftNow(account, dlg);
  }

  public final void deleteFolder(Account account, String msg) {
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

  private static String[] wrapText(
      FontMetrics metrics, String str, int y, int width, boolean alt) {
    return TextUtils.wrapText(metrics, str, y, width, null, alt);
  }

  private boolean getBooleanPref(String str, boolean def) {
    boolean pref = TextUtil.parseBoolean(session.get(str), def);
    return pref;
  }

  private int getIntPref(String str, int def) {
    int pref = TextUtil.parseInt(session.get(str), def);
    return pref;
  }

  private static void addDefaultHeaders(ContentWriter writer) {
    writer.add(Labels.DEFAULT_HEADER);
    writer.add(Labels.EXTRA_HEADER);
  }

  public static String getUpdateLabel() {
    return localized ? StringTable.get(333) : "Update";
  }

  public static String getLargeFontsOption() {
    return localized ? StringTable.get(303) : "Use large fonts\n(restart app after saving)";
  }

  public static String getUnknownLabel() {
    return localized ? StringTable.get(331) : "(Unknown)";
  }

  public static String getConfirmationOption() {
    return localized ? StringTable.get(294) : "Ask for confirmation before archiving, deleting, etc.";
  }

  public static String getNewMailOption() {
    return localized ? StringTable.get(296) : "Notify me when there is new mail in my Inbox.";
  }

  public static String getSaveLabel() {
    return localized ? StringTable.get(288) : "Save";
  }

  private static String getUnsupportedVersionMessage() {
    return localized ? StringTable.get(338) : "You're using a version of {{APP_NAME_FULL}} that is no longer supported. Please update to the latest version in order to continue using the application.";
  }

  public static String getNotNowLabel() {
    return localized ? StringTable.get(274) : "Not Now";
  }

  public static String getOpenLabel() {
    return localized ? StringTable.get(325) : "Open";
  }

  public static String getYesLabel() {
    return localized ? StringTable.get(344) : "Yes";
  }

  private static String getInsecureDeviceMessage() {
    return localized ? StringTable.get(261) : "Your phone doesn't support end-to-end secure connections (reason: {{REASON}}). In order to protect your data, {{APP_NAME_FULL}} cannot be used at this time.";
  }

  private static String getQuotedLabelFormat() {
    return localized ? StringTable.get(326) : "\"{{LABEL}}\"";
  }

  public static String getOkLabel() {
    return localized ? StringTable.get(277) : "OK";
  }

  public static String getNoLabel() {
    return localized ? StringTable.get(275) : "No";
  }

  public static String getDataUsageOption() {
    return localized ? StringTable.get(302) : "Show my total data usage (KB) per session";
  }

  public static String getSecureConnectionOption() {
    return localized ? StringTable.get(292) : "Always use secure network connections\n(slower performance)";
  }

  public static String getSignInLabel() {
    return localized ? StringTable.get(306) : "Sign in";
  }

  public static String getResumeLabel() {
    return localized ? StringTable.get(287) : "Resume";
  }

  public static String getSearchLabel() {
    return localized ? StringTable.get(289) : "Search";
  }

  public static String getGetLinkLabel() {
    return localized ? StringTable.get(342) : "Get link";
  }

  private static String getNoResultsMessage() {
    return localized ? StringTable.get(323) : "No results matched \"{{STR}}\".";
  }

  public static String getRefreshLabel() {
    return localized ? StringTable.get(283) : "Refresh";
  }

  private static String getNetworkPermissionMessage() {
    return localized ? StringTable.get(256) : "{{APP_NAME_FULL}} can't access the server until you grant it permission to send and receive data over the network.";
  }

  private static String getUnsentMessagesFormat() {
    return localized ? StringTable.get(312) : "{{NUM_MESSAGES}} unsent messages";
  }

  private static String getShortcutsFormat() {
    return localized ? StringTable.get(304) : "{{SHORTCUTS}}, {{SHORTCUT}}";
  }

  private static String getShortcutsDescriptionFormat() {
    return localized ? StringTable.get(305) : "{{SHORTCUTS}} - {{DESCRIPTION}}";
  }

  private static String getViewCountFormat() {
    return localized ? StringTable.get(329) : "{{VIEW}} ({{COUNT}})";
  }

  private static String getTitleAccountFormat() {
    return localized ? StringTable.get(328) : "{{TITLE}} - {{ACCOUNT}}";
  }

  private static String getPrefetchLabelsFormat() {
    return localized ? StringTable.get(297) : "{{PREFETCH_LABELS_SHORT}}\n(uses more data)";
  }

  public static String getSignOutLabel() {
    return localized ? StringTable.get(218) : "Sign out";
  }

  public static String getDeleteConversationPrompt() {
    return localized ? StringTable.get(238) : "Delete the conversation: \"{{CONV}}\"?";
  }

  public static String getMoreLabelsLabel() {
    return localized ? StringTable.get(248) : "More Labels...";
  }

  public static String getDateLabel() {
    return localized ? StringTable.get(224) : "Date:";
  }

  private static String getOldVersionFoundMessage() {
    return localized ? StringTable.get(243) : "An older version of {{APP_NAME_FULL_DASHER}} has been found. You can now access your {{APP_NAME_FULL_DASHER}} mail from {{APP_NAME_FULL}} by entering your full email address and password when prompted. It is safe to delete the old version of {{APP_NAME_FULL_DASHER}} if you want to use {{APP_NAME_FULL}} exclusively.  Please visit the {{APP_NAME_FULL}} FAQ on your computer for more help.";
  }

  public static String getCustomizeMenuMessage() {
    return localized ? StringTable.get(249) : "Customize your menu by selecting from the labels below.";
  }

  public static String getNotSpamPrompt() {
    return localized ? StringTable.get(241) : "Mark this conversation as not spam: \"{{CONV}}\"?";
  }

  public static String getArchivePrompt() {
    return localized ? StringTable.get(237) : "Archive the conversation: \"{{CONV}}\"?";
  }

  public static String getLabelsLabel() {
    return localized ? StringTable.get(253) : "Labels";
  }

  public static String getSearchMailLabel() {
    return localized ? StringTable.get(216) : "Search Mail";
  }

  public static String getSettingsLabel() {
    return localized ? StringTable.get(134) : "Settings";
  }

  public static String getLatestVersionLabel() {
    return localized ? StringTable.get(220) : "Get latest version";
  }

  public static String getReplyToLabel() {
    return localized ? StringTable.get(226) : "Reply-To:";
  }

  public static String getMenuLabel() {
    return localized ? StringTable.get(221) : "Menu";
  }

  private static String getExitFormat() {
    return localized ? StringTable.get(212) : "Exit {{APP_NAME_SHORT}}";
  }

  public static String getReportSpamPrompt() {
    return localized ? StringTable.get(242) : "Report this conversation as spam: \"{{CONV}}\"?";
  }

  public static String getMutePrompt() {
    return localized ? StringTable.get(240) : "Mute this conversation: \"{{CONV}}\"?";
  }

  public static String getMoveToInboxPrompt() {
    return localized ? StringTable.get(239) : "Move the conversation: \"{{CONV}}\" to the inbox?";
  }

  public static String getAddAccountLabel() {
    return localized ? StringTable.get(217) : "Add account...";
  }

  public static String getFromLabel() {
    return localized ? StringTable.get(225) : "From:";
  }

  public static String getMessageDetailsLabel() {
    return localized ? StringTable.get(228) : "Message Details";
  }

  public static String getSubjectLabel2() {
    return localized ? StringTable.get(227) : "Subject:";
  }

  public static String getMoreViewsLabel2() {
    return localized ? StringTable.get(254) : "More Views";
  }
}
