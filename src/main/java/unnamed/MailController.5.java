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
import java.util.Vector;

public final class MailController implements Callback, Callback2, Observer, Listener2,
                                             Runnable2, ClickHandler, Labels {
    private boolean foregroundFlag;
    private Screen activeFolder;
    private Object currentTask;
    private int retryCount;
    private Hashtable accountIndex;
    private Hashtable actionLinks = new Hashtable();
    private final Vector accounts = new Vector();
    private static String accountNameOverride;
    private boolean dirty;
    private static boolean localized;
    private BannerState bannerState;
    private final Hashtable pendingKeys;
    private final Vector pendingNotices;
    private final Hashtable childMap;
    private static final String[] HALF_WIDTH_KANA;
    private static final Object TITLE_VIEW_KEY;
    private static final Object SETTINGS_KEY;
    private static final Object THREAD_VIEW_KEY;
    private static final Object STATUS_VIEW_KEY;
    private static final Object STATUS_TEXT_KEY;
    private static final Object MAIN_STEP;
    private static final Object FINAL_STEP;
    private static final Object CORE_STEP;
    private static final Object ROOT_STEP;
    private static final Object BRANCH_STEP;
    private static final Object SIDE_STEP;
    private static final Object NOTIFIER_STEP;
    public static final String[] MAIL_SHOW_KEYS;
    public static final String[] SUPPORTED_LOCALES;
    private final GoogleMailMidlet midlet;
    private final Display2 display;
    private final Repository repository;
    private final Vector listeners;
    private final Object lock;
    public final Session session;
    private boolean notificationsReady;
    public int state;

    // Builds the startup dependency graph; the final step waits for all others
    public final void start() {
        this.foregroundFlag = true;

        openScreen(this.getStatusView());

        Object rootNode = createNode(MailController.ROOT_STEP);
        Object coreNode = createNode(MailController.CORE_STEP);
        this.addDependency(coreNode, rootNode);

        final Object mainNode = createNode(MailController.MAIN_STEP);
        this.addDependency(mainNode, coreNode);
        this.addDependency(mainNode, rootNode);

        Object notifierNode = null;
        final AppSettings defaultTheme = this.session.getDefaultTheme();
        if (defaultTheme != null && defaultTheme.hasNotifier()) {
            notifierNode = createNode(MailController.NOTIFIER_STEP);
            this.addDependency(notifierNode, mainNode);
            this.addDependency(notifierNode, rootNode);
        }

        final Object sideNode = createNode(MailController.SIDE_STEP);
        this.addDependency(sideNode, mainNode);

        final Object branchNode = createNode(MailController.BRANCH_STEP);
        this.addDependency(branchNode, mainNode);

        Object branchRef = branchNode;
        final Object finalNode = createNode(MailController.FINAL_STEP);
        this.addDependency(finalNode, branchRef);
        this.addDependency(finalNode, rootNode);
        this.addDependency(finalNode, coreNode);
        this.addDependency(finalNode, mainNode);
        if (notifierNode != null) {
            this.addDependency(finalNode, notifierNode);
        }
        this.addDependency(finalNode, sideNode);

        this.currentTask = finalNode;
        this.retryCount = 1 + this.nodeDepth(finalNode);

        final Vector vector = new Vector();
        final Enumeration keys = this.pendingKeys.keys();
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            if (this.childMap.containsKey(key)) {
                continue;
            }
            vector.addElement(key);
        }
        for (int i = 0; i < vector.size(); ++i) {
            this.removeNode(vector.elementAt(i));
        }
    }

    public final void onRecipientsLoaded(final Account account, final Object token, final MailRecipient[] recipients) {
        if (!this.isCurrent(account)) {
            return;
        }

        final Result currentScreen = this.getCurrentScreen();
        final Composer navigator = this.getNavigator();
        final Composer fallbackNavigator = this.getFallbackNavigator();

        if (currentScreen != navigator) {
            if (currentScreen == fallbackNavigator) {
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
                            final ActionType entry = recipient.getEntry(j);
                            if (entry.hasType(ActionType.EMAIL)) {
                                if (!counting) {
                                    final Vector vector = new Vector();
                                    vector.addElement(entry);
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
                fallbackNavigator.showRecipients(token, emailRecipients);
            }
            return;
        }
        navigator.showRecipients(token, recipients);
    }

    private void addRecipientEntries(final MenuBuilder menuBuilder, final MailRecipient mailRecipient, final Object type, final String theme, final String uidMask) {
        boolean added = false;
        for (int entryCount = mailRecipient.getEntryCount(), i = 0; i < entryCount; ++i) {
            final ActionType entry = mailRecipient.getEntry(i);
            if (entry.hasType(type)) {
                if (!added) {
                    added = true;
                    menuBuilder.beginMenu(theme);
                }
                String text;
                if (entry.hasExtra()) {
                    final String name = entry.displayName;
                    final String extra = entry.extra;
                    text = joinLabel(extra, name);
                }
                else {
                    text = entry.displayName;
                }
                final Screen item = Screen.create(text, Screen.styleItalic, 0);
                this.actionLinks.put(item, entry.format(uidMask));
                menuBuilder.addMenuItem(item);
            }
        }
        if (added) {
            menuBuilder.endMenu();
        }
    }

    private static void readPrefs(final DataInput dataInput, final PrefsData prefsData) throws IOException {
        for (int i = 0; i < Labels.SHOW_ITEMS.length; ++i) {
            final Screen item = Labels.SHOW_ITEMS[i];
            prefsData.setItemChecked(i, !isBooleanSetting(item) || item == Labels.INBOX_ITEM);
        }
        prefsData.clearChecks();
        for (int itemCount = dataInput.readInt(), j = 0; j < itemCount; ++j) {
            final String key = dataInput.readUTF();
            final boolean checked = dataInput.readBoolean();
            final int index = indexOfKey(MailController.MAIL_SHOW_KEYS, key);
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
        for (int checkedCount = dataInput.readInt(), l = 0; l < checkedCount; ++l) {
            prefsData.checkItem(dataInput.readUTF());
        }
    }

    private static void writePrefs(final DataOutput dataOutput, final PrefsData prefsData) throws IOException {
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

    private static int addCheckedLabels(final MenuBuilder menuBuilder, final AccountEntry accountEntry) {
        int added = 0;
        final PrefsData prefs = accountEntry.prefs;
        final Vector labels = accountEntry.labels;
        final Hashtable labelKeys = accountEntry.labelKeys;
        for (int size = labels.size(), i = 0; i < size; ++i) {
            final Screen item = (Screen) labels.elementAt(i);
            if (prefs.isChecked((String) labelKeys.get(item))) {
                menuBuilder.addMenuItem(item);
                ++added;
            }
        }
        return added;
    }

    // Picks the supported locale that matches best and applies it to the template
    private static String applyLocale(final String template, final String locale) {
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

    public static void drawCheckBox(final Display2 display, final int x, final int y, final int size, final boolean checked, final boolean enabled) {
        display.setColor(-1);
        display.fillRect(x, y, size, size);
        // Light grey diagonal shading
        for (int steps = size * 3 / 2, i = 0; i < steps; ++i) {
            final int shade = 33 * i / steps - 16776994 & 0xff;
            display.setColor(shade << 16 | shade << 8 | shade);
            display.drawLine(x + ((i > size) ? (i - size) : 0), y + ((i <= size) ? i : size), x + ((i <= size) ? i : size), y + ((i > size) ? (i - size) : 0));
        }
        if (checked) {
            display.setColor(enabled ? -12885085 : -7566196);
            drawCheckMark(display, x, y, size);
        }
        display.setColor(-5000269);
        display.drawLine(x, y + size, x + size, y + size);
        display.drawLine(x + size, y, x + size, y + size);
        display.setColor(-8355712);
        display.drawLine(x, y, x + size, y);
        display.drawLine(x, y, x, y + size);
    }

    public static void fillVerticalGradient(final Display2 display, final int fromColor, final int toColor, final int x, int y, final int width, final int height) {
        final int clipY = display.getClipY();
        final int clipBottom = clipY + display.getClipHeight();
        final int bottom = y + height;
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

    public static void fillHorizontalGradient(final Display2 display, final int fromColor, final int toColor, final int x, final int y, final int width, final int height) {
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

    private void buildConversationMenu(final Controller controller, final Toolbar toolbar, final MenuBuilder menuBuilder) {
        if (!controller.isSpam()) {
            if (!controller.isInInbox()) {
                menuBuilder.addMenuItem(Labels.MOVE_TO_INBOX_ITEM);
            }
            else {
                menuBuilder.addMenuItem(Labels.ARCHIVE_ITEM);
            }
        }
        else {
            menuBuilder.addMenuItem(Labels.NOT_SPAM_ITEM);
        }
        if (!controller.isStarred()) {
            menuBuilder.addMenuItem(Labels.STAR_ITEM);
        }
        else {
            menuBuilder.addMenuItem(Labels.UNSTAR_ITEM);
        }
        if ((toolbar != null && toolbar.isUnread()) || (toolbar == null && controller.isUnread())) {
            menuBuilder.addMenuItem(Labels.MARK_READ_ITEM);
        }
        else {
            menuBuilder.addMenuItem(Labels.MARK_UNREAD_ITEM);
        }
        if (toolbar != null) {
            menuBuilder.addMenuItem(Labels.MESSAGE_ITEM);
        }
        if (!controller.isInInbox()) {
            menuBuilder.addMenuItem(Labels.DELETE_ITEM);
        }
        if (!this.midlet.usesCompactMenus()) {
            menuBuilder.addSeparator();
        }
        menuBuilder.addMenuItem(toHalfWidthStatus(controller));
        if (this.activeFolder != null) {
            menuBuilder.addMenuItem(this.activeFolder);
        }
    }

    private void performAction(final Object action, final Controller controller, final Toolbar toolbar) {
        if (action == null || controller == null) {
            return;
        }
        if ((action == Actions.STAR && controller.isStarred()) || (action == Actions.UNSTAR && !controller.isStarred())) {
            return;
        }
        final Result currentScreen = this.getCurrentScreen();
        final ComposeForm titleView = this.getTitleView();
        final ListPane threadView = this.getThreadView();
        if (currentScreen == titleView) {
            if (action != Actions.MARK_READ && action != Actions.MARK_UNREAD) {
                this.popScreen();
            }
        }
        else if (currentScreen != threadView) {
            return;
        }
        this.currentConversation().applyAction(controller, toolbar, action);
    }

    // Stores the three values under "mail.update"; returns null when they are unchanged, else the third value
    private String storeUpdateInfo(final String first, final String second, final String third) {
        String storedThird = null;
        final RecordStore2 root = this.session.getRoot();
        try {
            final byte[] record = root.readRecord("mail.update");
            if (record != null) {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                final String storedFirst = dataInputStream.readUTF();
                final String storedSecond = dataInputStream.readUTF();
                final String lastValue = dataInputStream.readUTF();
                storedThird = lastValue;
                dataInputStream.close();
                if (matches(storedFirst, first) && matches(storedSecond, second) && matches(lastValue, third)) {
                    return null;
                }
            }
        }
        catch (Exception ex) {}
        if (first != null && second != null && third != null) {
            try {
                final RecordStore2 root2 = this.session.getRoot();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeUTF(first);
                dataOutputStream.writeUTF(second);
                dataOutputStream.writeUTF(third);
                dataOutputStream.close();
                root2.writeRecord("mail.update", byteArrayOutputStream.toByteArray());
                root2.commit();
                return third;
            }
            catch (Exception ex2) {
                return third;
            }
        }
        return storedThird;
    }

    private void openLink(final String text, final MailRecipient mailRecipient) {
        if (text.startsWith("mailto:")) {
            this.showErrorMessage((mailRecipient == null) ? null : mailRecipient.label, text.substring(7));
            return;
        }
        try {
            this.session.platformRequest(text);
        }
        catch (IOException ex) {
            this.showError(ex);
        }
    }

    public final void clearNewMailIndicator() {
        this.foregroundFlag = true;
        boolean idle = false;
        synchronized (this.lock) {
            if (this.currentTask == null) {
                idle = true;
            }
        }
        if (idle) {
            synchronized (this.session.getDisplayLock()) {
                if (this.dirty) {
                    final AppSettings defaultTheme = this.session.getDefaultTheme();
                    if (defaultTheme != null) {
                        if (defaultTheme.supportsIcon()) {
                            AppSettings.getInstance().setIcon("GmailIcon");
                        }
                        if (defaultTheme.supportsRolloverIcon()) {
                            AppSettings.getInstance().setIcon("GmailIconRollover");
                        }
                    }
                    this.dirty = false;
                }
            }
        }
    }

    public final void onNewMessage(final Toolbar toolbar) {
        this.getTitleView().onMessageArrived(toolbar);
        for (int size = this.accounts.size(), i = 0; i < size; ++i) {
            if (this.accountAt(i).notifyNewMessage(toolbar)) {
                this.dirty = true;
                if (this.notificationsReady && this.getSettings().isEnabled("newMailNotifications")) {
                    final AppSettings defaultTheme = this.session.getDefaultTheme();
                    if (defaultTheme != null) {
                        if (!this.foregroundFlag) {
                            if (defaultTheme.supportsIcon()) {
                                AppSettings.getInstance().setIcon("GmailIconUnread");
                            }
                            if (defaultTheme.supportsRolloverIcon()) {
                                AppSettings.getInstance().setIcon("GmailIconUnreadRollover");
                            }
                        }
                        if (!defaultTheme.hasNotifier()) {
                            if ((!this.foregroundFlag || this.shouldAlertInForeground()) && defaultTheme.canVibrate()) {
                                defaultTheme.vibrate(1000);
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateStatusText() {
        String text = null;
        if (!this.pendingNotices.isEmpty()) {
            text = (String) this.pendingNotices.firstElement();
            if (this.getSettings().isEnabled("showDataUsage")) {
                final int kilobytes = this.bannerState.totalBytes() / 1024;
                if (kilobytes != 0) {
                    text = new StringBuffer(text).append(' ').append(kilobytes).append(localized ? LocaleUtil.getLegacyString(192) : "KB").toString();
                }
            }
        }
        for (int size = this.listeners.size(), i = 0; i < size; ++i) {
            ((Result)this.listeners.elementAt(i)).setStatusText(text);
        }
    }

    // Replaces full-width and Japanese characters with their half-width forms
    public static String toHalfWidth(final String text) {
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
}
