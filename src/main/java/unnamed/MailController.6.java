package unnamed;

import com.google.mail.ui.midp.GoogleMailMidlet;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class MailController implements Callback, Callback2, Observer, Listener2, Runnable2, Lifecycle, Labels {

    private static final char[] CHAR_TABLE;
    private static final String[] STRING_TABLE;
    private static final Object LOCK;
    private static final Object TOKEN;
    private static final Object MARKER;
    private static final Object SENTINEL;
    public static final String[] SETTING_KEYS;
    public static final String[] OPTION_NAMES;
    public static final String[] EXTRA_NAMES;
    private final Timer timer;
    private final GoogleMailMidlet midlet;
    private final Resources appConfig;
    private final Dialogs dialogs;
    private final EventHandler database;
    private final AccountsStore display;
    private final Stack history = new Stack<>();
    private final Vector accounts = new Vector<>();
    private final Vector pendingNotices;
    private final Vector listeners;
    private final Hashtable pendingKeys;
    private final Hashtable cachedViews;
    public final MailSession session;
    private static String cachedText;
    private Screen pendingScreen;
    private SyncState mainView;
    private Integer[] cachedIntegers;
    private String[] itemNames;
    private DataSource dataSource;
    private ActionItem actionItem;
    private int currentIndex2;
    private boolean foregroundFlag;
    private Hashtable accountIndex;
    private Object currentTarget;
    private Controller controller;
    private Toolbar currentToolbar;

    private void discardDraft(Account account, Dialog dialog) {
        Dialog3 messageList = getDraftList(account);
        if (messageList != null) {
            messageList.remove(dialog);
        }
        updateMessageCount();
    }

    private void releaseDraft(Account account, Dialog dialog) {
        Dialog3 messageList;
        if ((messageList = getMessageList(account)) != null) {
            messageList.remove(dialog);
        }
    }

    private void handleThreadSelection() {
        Controller controller = getThreadView().getSelection();
        if (controller != null && !controller.isEmpty()) {
            Controller c2 = controller.copy();
            mergeConversations(controller, c2);
            Controller c3 = c2;
            ComposeForm cf = getTitleView();
            cf.setController(c3);
            ComposeForm sv = cf;
            updateMessageCount();
            pushScreen(sv);
            c3.getFolder().select(c3);
            return;
        }

    }

    private void updateFolderSelection() {
        ActionContext actionContext = getThreadView();
        MailFolder mailFolder = actionContext.getSelectedFolder();
        if (mailFolder != null) {
            Account account = mailFolder.account;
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
        if (length > 1) {
            sort(items, comparator, 0, length - 1);
        }
    }

    private void commitRecordStore() {
        SettingsStore rs = session.getRoot();
        if (rs instanceof CachedSettingsStore) {
            ((CachedSettingsStore) rs).flush();
        }
    }

    private void registerResult(Result result) {
        listeners.addElement(result);
        result.attach(display);
        if (!pendingNotices.isEmpty()) {
            result.setStatus((String) pendingNotices.firstElement());
        }
    }

    private String iconNameFor(Object status1) {
        if (status1 == "login") {
            if (!isGmailDomain()) {
                if (isGoogleMailDomain()) {
                    return "login__86x38-googlemail";
                }

                return "login__98x28-dasher";
            }

            return "login__86x31-gmail";
        }

        return (String) status1;
    }

    public static String alertTitleFor(Object type) {
        if (type == IconKeys.WARNING) {
            return Messages.WARNING_TITLE;
        }
        if (type != IconKeys.ERROR) {
            return Messages.INFO_TITLE;
        }
        return Messages.ERROR_TITLE;
    }

    public static Object iconFor(Screen command) {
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
    public static Integer[] numericShortcuts() {
        Integer[] integers = new Integer[Labels.ALL_COMMANDS.length];
        bindKey(integers, Labels.GO_INBOX, 48, 0);
        integers[1] = null;
        bindKey(integers, Labels.SEARCH, 49, 2);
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
    public static Integer[] keyboardShortcuts() {
        Integer[] integers = new Integer[Labels.ALL_COMMANDS.length];
        bindKey(integers, Labels.GO_INBOX, 105, 0);
        bindKey(integers, Labels.HELP, 63, 1);
        bindKey(integers, Labels.SEARCH, 47, 2);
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
        bindKey(integers, Command2.OPEN_CONVERSATION, 111, 25);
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

    public static boolean isSecondaryView(Screen command) {
        if (command != Labels.GO_INBOX && command != Labels.GO_DRAFTS && command != Labels.GO_ALL_MAIL && command != Labels.GO_CONTACTS && command != Labels.GO_SETTINGS) {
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

    private void addContact(ContactEntry contact) {
        currentConversation().addContact(contact.getAddress());
    }

    public final void showStatus(StatusMessage message) {
        getStatusBar().show(message);
    }

    private Account accountAt(int index) {
        return entryAt(index).account;
    }

    private SettingsPrefs prefsAt(int index) {
        return entryAt(index).prefs;
    }

    private void applyCurrentSettings() {
        updateSettings(getSettings());
    }

    private void showInbox() {
        currentConversation().openFolder(IconKeys.INBOX);
    }

    public final void stopForeground() {
        foregroundFlag = false;
    }

    private void clearFields() {
        pendingScreen = null;
        currentTarget = null;
        controller = null;
        currentToolbar = null;
    }

    private void saveLastResult() {
        Result lr = currentResult();
        AppSettings.getInstance().lastResult = lr;
    }

    public final void sendSelection() {
        Account account = currentConversation();
        ContactsView crv = getConversation();
        Dialog messageList = crv.getMessageDialog();
        Dialog draftList = crv.getDraftDialog();
        Dialogs sse = new Dialogs(messageList);
        account.send(sse, draftList);
        crv.show(sse);
    }

    private Controller currentController() {
        Result result = currentResult();

        ComposeForm contactsMap = getTitleView();
        ActionContext actionContext = getThreadView();
        if (result == contactsMap) {
            return contactsMap.getController();
        }

        if (result == actionContext) {
            return actionContext.getSelection();
        }

        return null;
    }

    public final Result currentResult() {
        if (!history.isEmpty()) {
            return (Result) history.lastElement();
        }

        return null;
    }

    private Integer[] integersFor() {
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

    private Dialog3 createDialogState() {
        Dialog3 dialogState = midlet.createMessageList();
        dialogState.attach(display);
        return dialogState;
    }

    private SettingsPrefs createPrefs() {
        SettingsPrefs prefs = midlet.createSettingsPrefs();
        prefs.attach(display);
        return prefs;
    }

    private void reportUnsupported(Object feature) {
        midlet.playAlert();
        showFormatted("{0} is not supported on this platform", feature);
    }

    private void removeEntry(int index) {
        accounts.removeElementAt(index);
        AccountEntry.renumber(accounts);
    }

    public final void updateController(Controller controller) {
        getThreadView().update(controller);
        getTitleView().update(controller);
    }

    private int countEntries(Object source) {
        Hashtable hashtable = new Hashtable<>();
        collect(source, hashtable);
        return hashtable.size();
    }

    // Moves the task from the pending table to the running one and starts it at once
    private void startTask(Object task) {
        cachedViews.put(task, pendingKeys.remove(task));
        timer.schedule((TimerTask) task, 0L);
    }

    private Object registerKey(Object runnable) {
        Object[] obj = {runnable};
        RefreshTask2 keepOnTop = new RefreshTask2(this);
        pendingKeys.put(keepOnTop, obj);
        return keepOnTop;
    }

    private Listener2 wrapListener(Listener2 listener) {
        Object i = session.getContext();
        return new ListenerWrapper(listener, i);
    }

    public final void saveAccountsBytes(byte[] bs) {
        SettingsStore rs = session.getRoot();
        rs.put("mail.accounts", bs);
        rs.save();
    }

    private void closeSessionConfig() {
        session.quit();
    }

    private ContactEntry selectedContact() {
        return getConversation().getSelectedContact();
    }

    private static Screen viewModeFor(Controller controller) {
        if (!controller.isInTrash() && !controller.isInSpam()) {
            return Labels.MOVE_TO_TRASH;
        }
        return Labels.DELETE_FOREVER;
    }

    public static void closeQuietly(NetworkConnection httpConnection) {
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

    public static boolean arraysEqual(Object aobj[], Object aobj1[]) {
        if (aobj == aobj1) {
            return true;
        }

        if (aobj == null || aobj1 == null || aobj.length != aobj1.length) {
            return false;
        }

        for (int i = 0; i < aobj.length; i++) {
            if (!objectsEqual(aobj[i], aobj1[i])) {
                return false;
            }
        }

        return true;
    }

    public final void syncAccounts(Toolbar[] accounts) {
        for (int i = 0; i < accounts.length; i++) {
            syncAccount(accounts[i]);
        }
    }

    public final void updateControllers(Controller[] controllers) {
        for (int i = 0; i < controllers.length; i++) {
            updateController(controllers[i]);
        }
    }

    public static boolean bytesEqual(byte[] bs1, byte[] bs2) {
        if (bs1 == bs2) {
            return true;
        }

        if (bs1 == null || bs2 == null || bs1.length != bs2.length) {
            return false;
        }

        for (int i = 0; i < bs1.length; i++) {
            if (bs1[i] != bs2[i]) {
                return false;
            }
        }

        return true;
    }

    public static int indexOfFrom(Object aobj[], Object obj, int offset) {
        for (int j = offset; j < aobj.length; j++) {
            if (objectsEqual(obj, aobj[j])) {
                return j;
            }
        }

        return -1;
    }

    public static void fillInts(int ai[], int value, int offset, int length) {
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

    public static int sumInts(int ai[], int offset, int length) {
        int total = 0;
        for (int i = offset; i < offset + length; i++) {
            total += ai[i];
        }

        return total;
    }

    private static void readAccountData(DataInput dataInput, AccountData settings) throws IOException {
        int count = dataInput.readInt();
        for (int i = 0; i < count; i++) {
            String key = dataInput.readUTF();
            boolean flag = dataInput.readBoolean();
            settings.put(key, flag);
        }

    }

    private static void writeAccountData(DataOutput dataOutput, AccountData accountSettings) throws IOException {
        int j = SETTING_KEYS.length;
        dataOutput.writeInt(j);
        for (int i = 0; i < j; i++) {
            String s1 = SETTING_KEYS[i];
            boolean flag = accountSettings.get(s1);
            dataOutput.writeUTF(s1);
            dataOutput.writeBoolean(flag);
        }

    }

    private static void addItemsWhen(ContentWriter target, AccountEntry entry, boolean escolheuFolder) {
        SettingsPrefs settingsprefs = entry.prefs;
        for (int i = 0; i < Labels.OPTIONAL_COMMANDS.length; i++) {
            Screen command2 = Labels.OPTIONAL_COMMANDS[i];
            if (escolheuFolder == settingsprefs.isEnabled(i)) {
                target.add(command2);
            }
        }

    }

    private static void putIntegers(ComponentCache target, Integer pivots[], Screen commands) {
        for (int i = findIndex(commands, 0); i != -1; i = findIndex(commands, i + 1)) {
            Integer pivot = pivots[i];
            if (pivot != null) {
                target.put(pivot, commands);
            }
        }

    }

    public static void copyStream(InputStream source, OutputStream target) throws IOException {
        byte[] buf = new byte[512];
        int i;
        while ((i = source.read(buf)) != -1) {
            target.write(buf, 0, i);
        }

    }

    public static void skipBytes(DataInput input, int count) throws IOException {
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

    private String getSessionProperty(String key, String fallback) {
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

    private void resetAndShow(Result result) {
        ContentWriter writer = getSettings();
        if (writer != null) {
            writer.reset();
        }
        result.show();
    }

    // Binds the result to the data source, creating that source on first use
    private void bindResult(Result result) {
        if (this.dataSource == null) {
            if (database == null) {
                this.dataSource = getSettings();
            } else {
                this.dataSource = database;
            }
            AccountsStore store = this.display;
            this.dataSource.attach(store);
        }
        DataSource source = this.dataSource;
        AppSettings settings;
        if (itemNames == null) {
            settings = null;
        } else {
            settings = getSettings();
        }
        result.bind(source, settings);
    }

    public final void updateSettings(ContentWriter writer) {
        int index = currentIndex2;
        Hashtable properties;
        if (index != -1) {
            properties = entryAt(index).properties;
        } else {
            properties = null;
        }
        accountIndex = properties;
        AppSettings.getInstance().properties = accountIndex;
        AppSettings settings = getSettings();
        appConfig.apply(settings);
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

    public static int utf8CharCountLimit(byte[] bytes, int byteOffset, int byteLimit, int maxChars) throws IOException {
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
                        byte b1 = b[offset + 1];
                        if ((b1 & 0xc0) == 128) {
                            return lengthBits | (lead & 0x1f) << 6 | b1 & 0x3f;
                        }
                        break;
                    }

                case 3:
                    {
                        int next = offset + 1;
                        byte b1 = b[next];
                        byte b2 = b[next + 1];
                        if ((b1 & 0xc0) == 128 && (b2 & 0xc0) == 128) {
                            return lengthBits | (lead & 0xf) << 12 | (b1 & 0x3f) << 6 | b2 & 0x3f;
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

    private static void putGroupA(ComponentCache target, Integer pivots[]) {
        putIntegers(target, pivots, Labels.GO_INBOX);
        putIntegers(target, pivots, Labels.HELP);
        putIntegers(target, pivots, Labels.SEARCH);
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

    private static void putGroupB(ComponentCache target, Integer pivots[]) {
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

    private static void putGroupC(ComponentCache target, Integer pivots[]) {
        putIntegers(target, pivots, Command2.OPEN_CONVERSATION);
        putIntegers(target, pivots, Command2.MARK_CONVERSATION);
        putIntegers(target, pivots, Command2.UNMARK_CONVERSATION);
    }
}
