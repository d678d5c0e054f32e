package unnamed;

import com.google.mail.ui.midp.GoogleMailMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

public final class MailController implements Callback, Callback2, Observer,
        Listener2, Runnable2, Lifecycle, Labels {

    private static final String[] HALF_WIDTH_KANA;

    private static final Object CONVERSATION_VIEW_KEY;
    private static final Object SEARCH_VIEW_KEY;
    private static final Object SEARCH_PANEL_KEY;
    private static final Object NETWORK_TASK_KEY;
    private static final Object ACCOUNT_DATA_KEY;
    private static final Object FOLDER_VIEW_KEY;
    private static final Object ACCOUNTS_KEY;

    public static final String[] MAIL_SHOW_KEYS;

    public static final String[] COMMAND_KEYS;

    private final Timer timer;
    private final GoogleMailMidlet midlet;
    private final Navigator navigator;
    private final AppResources appResources;
    private final Dialogs dialogs;
    private final CommandRouter commandRouter;
    private final Vector accounts = new Vector<>();
    private final Random random;
    public final Session session;
    private Screen activeFolder;
    private byte[] settingsBytes;
    private byte[] accountsBytes;
    private AccountsStore accountHolder;
    private String feedbackAddress;
    private BannerState bannerState;
    private Hashtable actionLinks = new Hashtable<>();
    private Mailbox activeMailbox;
    private String exitUrl;
    private int currentIndex2;
    private Hashtable accountIndex;
    private Object currentTarget;
    private Controller controller;
    private Toolbar connection2;
    private String appTitle;
    private String appVersion;
    private String platformId;
    private String localeCode;
    private String statusText;
    public int displayMode;

    public final void handleEvent(Screen _screen, Object _data) {

        if (_screen == null) {
            throw new NullPointerException();
        }

        if (_screen == MenuCommands.helpCommand) {
            quit();
            return;
        }

        if (UsageStats.isEnabled()) {
            String statKey;
            if (_screen == Labels.OPEN_SEARCH_PANEL) {
                statKey = UsageStats.OPEN_SEARCH_PANEL;
            } else if (_screen == Labels.PREVIOUS) {
                statKey = UsageStats.PREVIOUS;
            } else if (_screen == Labels.NEXT) {
                statKey = UsageStats.NEXT;
            } else if (_screen == Labels.SHOW_FIRST_PANE) {
                statKey = UsageStats.SHOW_FIRST_PANE;
            } else if (_screen == Labels.SHOW_SECOND_PANE) {
                statKey = UsageStats.SHOW_SECOND_PANE;
            } else if (_screen == Labels.SHOW_STARRED) {
                statKey = UsageStats.SHOW_STARRED;
            } else if (_screen == Labels.SHOW_SENT) {
                statKey = UsageStats.SHOW_SENT;
            } else if (_screen == Labels.SHOW_DRAFTS) {
                statKey = UsageStats.SHOW_DRAFTS;
            } else if (_screen == Labels.SHOW_ALL_MAIL) {
                statKey = UsageStats.SHOW_ALL_MAIL;
            } else if (_screen == Labels.SHOW_SPAM) {
                statKey = UsageStats.SHOW_SPAM;
            } else if (_screen == Labels.SHOW_TRASH) {
                statKey = UsageStats.SHOW_TRASH;
            } else if (_screen == Labels.FETCH_DETAILS) {
                statKey = UsageStats.FETCH_DETAILS;
            } else if (_screen == Labels.PREFERENCES) {
                statKey = UsageStats.PREFERENCES;
            } else if (_screen == Labels.DISPLAY_PREFERENCES) {
                statKey = UsageStats.DISPLAY_PREFERENCES;
            } else if (_screen == Labels.ADVANCED_PREFERENCES) {
                statKey = UsageStats.ADVANCED_PREFERENCES;
            } else if (_screen == Labels.ACCOUNT_SETTINGS) {
                statKey = UsageStats.ACCOUNT_SETTINGS;
            } else if (_screen == Labels.ACCOUNTS) {
                statKey = UsageStats.ACCOUNTS;
            } else if (_screen == Labels.COMPOSE) {
                statKey = UsageStats.COMPOSE;
            } else if (_screen == Labels.ADD_ACCOUNT) {
                statKey = UsageStats.ADD_ACCOUNT;
            } else if (_screen == Labels.REMOVE_ACCOUNT) {
                statKey = UsageStats.REMOVE_ACCOUNT;
            } else if (_screen == Labels.MINIMIZE) {
                statKey = UsageStats.MINIMIZE;
            } else if (_screen == Command2.PAGE_UP) {
                statKey = UsageStats.PAGE_UP;
            } else if (_screen == Command2.PAGE_DOWN) {
                statKey = UsageStats.PAGE_DOWN;
            } else if (_screen == StyleConstants.PREVIOUS_MESSAGE) {
                statKey = UsageStats.PREVIOUS_MESSAGE;
            } else if (_screen == StyleConstants.NEXT_MESSAGE) {
                statKey = UsageStats.NEXT_MESSAGE;
            } else if (_screen == StyleConstants.EXPAND_QUOTED) {
                statKey = UsageStats.EXPAND_QUOTED;
            } else if (_screen == StyleConstants.REPLY) {
                statKey = UsageStats.REPLY;
            } else if (_screen == StyleConstants.REPLY_ALL) {
                statKey = UsageStats.REPLY_ALL;
            } else if (_screen == StyleConstants.FORWARD) {
                statKey = UsageStats.FORWARD;
            } else if (_screen == Labels.SHOW_OUTBOX) {
                statKey = UsageStats.SHOW_OUTBOX;
            } else if (_screen == Labels.UNDO) {
                statKey = UsageStats.UNDO;
            } else if (_screen == Labels.SEARCH) {
                statKey = UsageStats.SEARCH;
            } else {
                statKey = null;
            }
            UsageStats.record(statKey, _data instanceof KeyShortcut);
        }

        if (!isCommandEnabled(_screen)) {
            return;
        }

        if (!isUndoCommand(_screen)) {
            clearUndo();
        }

        // Label change applied by the simple message actions.
        Object label;
        if (_screen == Labels.ARCHIVE) {
            label = FolderIds.ARCHIVE_OP;
        } else if (_screen == Labels.DELETE) {
            label = FolderIds.DELETE_OP;
        } else if (_screen == Labels.MOVE_TO_INBOX) {
            label = "Move to Inbox";
        } else if (_screen == Labels.REPORT_SPAM) {
            label = FolderIds.REPORT_SPAM_OP;
        } else if (_screen == Labels.NOT_SPAM) {
            label = FolderIds.NOT_SPAM_OP;
        } else if (_screen == Labels.MARK_READ) {
            label = FolderIds.MARK_READ_OP;
        } else if (_screen == Labels.MARK_UNREAD) {
            label = FolderIds.MARK_UNREAD_OP;
        } else if (_screen == Labels.STAR) {
            label = FolderIds.STAR_OP;
        } else if (_screen == Labels.UNSTAR) {
            label = FolderIds.UNSTAR_OP;
        } else if (_screen == Labels.MUTE) {
            label = FolderIds.MUTE_OP;
        } else if (_screen == Labels.UNMUTE) {
            label = FolderIds.UNMUTE_OP;
        } else {
            label = null;
        }

        Object folder = folderFor(_screen);

        AccountEntry entry = currentEntry();
        DetailView pane = null;
        if (entry != null) {
            if (_screen == Labels.SHOW_FIRST_PANE) {
                pane = entry.firstPane;
            } else if (_screen == Labels.SHOW_SECOND_PANE) {
                pane = entry.secondPane;
            }
        }

        String query = null;
        if (accountIndex != null) {
            query = (String) accountIndex.get(_screen);
        }

        String link = (String) actionLinks.get(_screen);

        int index = -1;
        for (int i = 0, size = accounts.size(); i < size; i++) {
            if (_screen == entryAt(i).command) {
                index = i;
                break;
            }
        }

        if (label != null) {
            Controller current = currentController();
            if (current != null) {
                Toolbar toolbar = currentToolbar();
                currentTarget = current.deleteMessage(label);
                if (currentTarget != null) {
                    controller = current;
                    connection2 = currentToolbar();

                    // Offer an undo command named after the applied action.
                    String command = _screen.label;
                    StringBuffer sbuf = new StringBuffer(getUserAgent());
                    TextUtil.replace("{{ACTION}}", command, sbuf);
                    activeFolder = Screen.create(sbuf.toString(), Labels.UNDO.commandType,
                        Labels.UNDO.priority);
                } else {
                    clearUndo();
                }
                applyAction(label, current, toolbar);
            }
            return;
        }

        if (_screen == Labels.DEFAULT_ACTION) {
            Controller current = currentController();
            if (current != null) {
                handleEvent(defaultActionFor(current), _data);
            }
            return;
        }

        if (_screen == Labels.REMOVE_FROM_VIEW) {
            Controller current = currentController();
            if (current != null) {
                Object folderLabel = current.folder.label;
                Screen next;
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
                    ((Listener2) commandRouter).handleEvent(next, _data);
                }
            }
            return;
        }

        if (isUndoCommand(_screen)) {
            applyAction(currentTarget, controller, connection2);
            folderView().refresh(controller);
            clearUndo();
            return;
        }

        if (folder != null) {
            openFolder(folder);
            return;
        }

        if (pane != null) {
            show(pane);
            return;
        }

        if (query != null) {
            currentAccount().search(query);
            return;
        }

        if (link != null) {
            openUrl(link, ((ComposeForm) currentView()).selectedAttachment());
            return;
        }

        if (index != -1) {
            selectAccount(index);
            showCurrentAccount();
            return;
        }

        if (_screen == Labels.EXIT || _screen == Labels.CLOSE ||
                _screen == LoginCommands.CANCEL) {
            quit();
        } else if (_screen == Labels.MINIMIZE) {
            session.minimize();
        } else if (_screen == Labels.UPGRADE || _screen == Labels.UPGRADE_NOW) {
            openUrl(exitUrl, null);
            quit();
        } else if (_screen == Labels.ABOUT) {
            showAbout();
        } else if (_screen == StyleConstants.BACK ||
                _screen == SettingKeys.BACK ||
                _screen == ContactCommands.BACK ||
                _screen == ConversationCommands.BACK ||
                _screen == CommandIds.BACK ||
                _screen == ActionContext.BACK ||
                _screen == ViewCommands.BACK) {
            goBack();
        } else if (_screen == ColorKeys.BACK) {
            networkTask().clear();
            goBack();
        } else if (_screen == Tagged.CANCEL) {
            searchPanel().setToolbar((Toolbar) null);
            goBack();
        } else if (_screen == Command2.GO_TO_INBOX) {
            openFolder(FolderIds.INBOX);
        } else if (_screen == EditCommands.NEXT_PAGE) {
            accountData().nextPage();
        } else if (_screen == EditCommands.PREVIOUS_PAGE) {
            accountData().previousPage();
        } else if (_screen == SettingsCommands.PREVIOUS_PAGE) {
            prefsFor(currentIndex2).previousPage();
        } else if (_screen == SettingsCommands.NEXT_PAGE) {
            prefsFor(currentIndex2).nextPage();
        } else if (_screen == EditCommands.CLOSE) {
            AccountData a = (AccountData) currentView();
            boolean dirty = !sameBytes(accountsBytes, accountToBytes(a));
            if (dirty) {
                dialogs.confirm(EditCommands.UNSAVED_MESSAGE, EditCommands.UNSAVED_TITLE,
                    EditCommands.KEEP_EDITING);
            } else {
                accountsBytes = null;
                goBack();
            }
        } else if (_screen == SettingsCommands.CLOSE) {
            PrefsData p = (PrefsData) currentView();
            boolean dirty = !sameBytes(settingsBytes, prefsToBytes(p));
            if (dirty) {
                dialogs.confirm(SettingsCommands.UNSAVED_MESSAGE, SettingsCommands.UNSAVED_TITLE,
                    SettingsCommands.KEEP_EDITING);
            } else {
                settingsBytes = null;
                goBack();
            }
        } else if (_screen == EditCommands.DISCARD || _screen == EditCommands.REVERT) {
            AccountData account = (AccountData) currentView();
            if (accountsBytes != null) {
                try {
                    ByteArrayInputStream bais =
                        new ByteArrayInputStream(accountsBytes);
                    readAccountData(new DataInputStream(bais), account);
                } catch (IOException e) {
                    throw new RuntimeException(String.valueOf(e));
                }
            }
            accountsBytes = null;
            goBack();
        } else if (_screen == SettingsCommands.DISCARD || _screen == SettingsCommands.REVERT) {
            PrefsData info = (PrefsData) currentView();
            if (settingsBytes != null) {
                try {
                    ByteArrayInputStream bais =
                        new ByteArrayInputStream(settingsBytes);
                    readPrefs(new DataInputStream(bais), info);
                } catch (IOException e) {
                    throw new RuntimeException(String.valueOf(e));
                }
            }
            settingsBytes = null;
            goBack();
        } else if (_screen == EditCommands.SAVE) {
            int size = accounts.size();
            for (int i = 0; i < size; i++) {
                entryAt(i).applySettings();
            }

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                writeAccountData(new DataOutputStream(baos), accountData());
                byte[] bytes = baos.toByteArray();
                RecordStore rs = session.getRoot();
                rs.put("mail.settings", bytes);
                rs.commit();
            } catch (IOException e) {
            }

            goBack();
        } else if (_screen == SettingsCommands.SAVE) {
            storePreferences();
            currentEntry().applySettings();
            goBack();
        } else if (_screen == EditCommands.KEEP_EDITING || _screen == SettingsCommands.KEEP_EDITING) {
            return;
        } else if (_screen == Command2.OPEN) {
            openSelected();
        } else if (_screen == Command2.LOAD_MORE) {
            MailFolder mf = folderView().selectedFolder();
            if (mf != null && mf.hasMore()) {
                mf.account.loadMore(mf);
            }
        } else if (_screen == Command2.PAGE_UP) {
            folderView().pageUp();
        } else if (_screen == Command2.PAGE_DOWN) {
            folderView().pageDown();
        } else if (_screen == Labels.PREVIOUS) {
            View view = currentView();
            FolderView folders = folderView();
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
        } else if (_screen == Labels.NEXT) {
            View view = currentView();
            FolderView folders = folderView();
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
        } else if (_screen == LoginCommands.SIGN_IN) {
            LoginForm form = loginForm();
            String emailAddress = form.emailAddress().trim();
            String password = form.password().trim();
            String token = form.challengeToken();
            String answer = form.challengeAnswer();
            String trimmedAnswer;
            if (answer != null) {
                trimmedAnswer = answer.trim();
            } else {
                trimmedAnswer = null;
            }
            form.setPassword("");
            form.reset();

            Hashtable map = new Hashtable<>();
            int i = 0;
            while (i < accounts.size()) {
                Account account = accountAt(i);
                i++;
                Integer uid = new Integer(account.id());
                map.put(uid, uid);
            }

            // Pick a random account id in [0, 1296) that is not taken yet.
            int start = Math.abs(random.nextInt()) % 1296;
            Integer uid;
            int next;
            for (uid = new Integer(start); map.containsKey(uid); uid = new Integer(next)) {
                next = (uid.intValue() + 1) % 1296;
            }

            Account account = createAccount(uid.intValue(), emailAddress);
            openFolder(createFolder(account, inboxLabel(), new Vector()));
            account.login(password, token, trimmedAnswer);
        } else if (_screen == Labels.ADD_ACCOUNT) {
            showLogin("");
        } else if (_screen == Labels.REMOVE_ACCOUNT) {
            Account account = currentAccount();
            if (account != null) {
                removeAccount(account);
                account.delete();
                if (!accounts.isEmpty()) {
                    showCurrentAccount();
                } else {
                    showLogin((String) null);
                }
            }
        } else if (_screen == Labels.NEXT_ACCOUNT) {
            cycleAccount(1);
        } else if (_screen == Labels.PREVIOUS_ACCOUNT) {
            cycleAccount(-1);
        } else if (_screen == Labels.ACCOUNT_SETTINGS) {
            AccountData data = accountData();
            accountsBytes = accountToBytes(data);
            show(data);
        } else if (_screen == Labels.ACCOUNTS) {
            if (accountHolder == null) {
                accountHolder = midlet.createAccountsStore();
                accountHolder.setListener(this);
                attach(accountHolder);
            }
            show(accountHolder);
        } else if (_screen == ViewCommands.MOBILE_TERMS) {
            openUrl(localeUrl("http://www.google.com/m/terms?source=mail&hl={{LOCALE}}",
                    localeCode), null);
        } else if (_screen == ViewCommands.APPS_TERMS) {
            openUrl(appsUrl("http://www.google.com/a/help/intl/{{LOCALE}}/users/terms.html",
                    localeCode), null);
        } else if (_screen == ViewCommands.APPS_PRIVACY) {
            openUrl(appsUrl("http://www.google.com/a/help/intl/{{LOCALE}}/users/privacy.html",
                    localeCode), null);
        } else if (_screen == Labels.PREFERENCES ||
                _screen == Labels.DISPLAY_PREFERENCES ||
                _screen == Labels.ADVANCED_PREFERENCES) {
            PrefsData p = prefsFor(currentIndex2);
            settingsBytes = prefsToBytes(p);
            show(p);
        } else if (_screen == Labels.TOGGLE_SPAM) {
            Toolbar toolbar = currentToolbar();
            boolean spam;
            if (toolbar == null) {
                Controller current = currentController();
                if (current == null) {
                    return;
                }
                spam = current.isSpam();
            } else {
                spam = toolbar.isSpam();
            }
            Screen next;
            if (!spam) {
                next = Labels.REPORT_SPAM;
            } else {
                next = Labels.NOT_SPAM;
            }
            handleEvent(next, _data);
        } else if (_screen == Labels.TOGGLE_STAR) {
            Controller current = currentController();
            if (current != null) {
                Screen next;
                if (!current.isStarred()) {
                    next = Labels.STAR;
                } else {
                    next = Labels.UNSTAR;
                }
                handleEvent(next, _data);
            }
        } else if (_screen == Labels.OPEN_SEARCH_PANEL) {
            Toolbar toolbar = conversationView().toolbar();
            SearchPanel panel = searchPanel();
            panel.setToolbar(toolbar);
            show(panel);
        } else if (_screen == StyleConstants.SHOW_RECIPIENTS) {
            ConversationView view = conversationView();
            Toolbar toolbar = view.toolbar();
            String[] recipients = view.recipients();
            if (toolbar != null && recipients != null) {
                NetworkTask task = networkTask();
                task.setRecipients(toolbar, recipients);
                show(task);
                toolbar.owner().fetchRecipients(toolbar, recipients,
                    task.rangeStart(), task.rangeEnd(), false);
            }
        } else if (_screen == SettingKeys.PREVIEW_ATTACHMENT) {
            Attachment attachment = detailsForm().selectedAttachment();
            AttachmentView view = attachmentView();
            view.setAttachment(attachment);
            show(view);
            int size = Theme.getInstance().defaultFont().height() * 3;
            currentAccount().requestPreview(attachment, size, size);
        } else if (_screen == SettingKeys.OPEN_DRAFTS) {
            openLabel(FolderIds.DRAFTS);
        } else if (_screen == SettingKeys.OPEN_STARRED || _screen == SettingKeys.VIEW_STARRED) {
            openLabel(FolderIds.STARRED);
        } else if (_screen == StyleConstants.EXPAND ||
                _screen == StyleConstants.EXPAND_ALL ||
                _screen == StyleConstants.EXPAND_QUOTED) {
            ConversationView view = conversationView();
            if (view.canExpand()) {
                Toolbar toolbar = view.toolbar();
                if (toolbar != null) {
                    toolbar.owner().fetch(toolbar, false);
                }
            }
        } else if (_screen == StyleConstants.PREVIOUS_MESSAGE) {
            conversationView().previousMessage();
        } else if (_screen == StyleConstants.NEXT_MESSAGE) {
            conversationView().nextMessage();
        } else if (_screen == StyleConstants.FIRST_MESSAGE) {
            conversationView().firstMessage();
        } else if (_screen == StyleConstants.LAST_MESSAGE) {
            conversationView().lastMessage();
        } else if (_screen == StyleConstants.OPEN_LINK) {
            ConversationView view = conversationView();
            String selected = view.selectedLink();
            if (selected != null) {
                if (!selected.equals("fetchall")) {
                    openUrl(selected, null);
                    return;
                }
                Toolbar toolbar = view.toolbar();
                if (toolbar != null) {
                    toolbar.owner().fetch(toolbar, true);
                }
            }
        } else if (_screen == ColorKeys.OPEN_LINK) {
            NetworkTask task = networkTask();
            String selected = task.selectedLink();
            if (selected != null) {
                if (!selected.equals("fetchall")) {
                    openUrl(selected, null);
                    return;
                }
                Toolbar toolbar = task.toolbar();
                String[] recipients = task.recipients();
                if (toolbar != null && recipients != null) {
                    toolbar.owner().fetchRecipients(toolbar, recipients,
                        task.rangeStart(), task.rangeEnd(), true);
                }
            }
        } else if (_screen == StyleConstants.REPLY) {
            reply(1);
        } else if (_screen == StyleConstants.REPLY_ALL) {
            reply(2);
        } else if (_screen == StyleConstants.FORWARD) {
            reply(3);
        } else if (_screen == MenuCommands2.SEND) {
            Account account = currentAccount();
            ContactsView contacts = contactsView();
            Dialog2 to = contacts.message();
            Dialogs from = new Dialogs(to);
            Dialog2 subject = contacts.draft();
            MailFolder mf = folderView().selectedFolder();
            if (mf != null && (mf.account != account || mf.label != FolderIds.INBOX)) {
                mf = null;
            }
            account.send(from, subject, mf);
            goBack();
        } else if (_screen == MenuCommands2.DISCARD) {
            discardDraft();
            goBack();
        } else if (_screen == MenuCommands2.KEEP_EDITING) {
            return;
        } else if (_screen == MenuCommands2.CLOSE) {
            if (!isModified(contactsView())) {
                goBack();
            } else {
                dialogs.confirm(MenuCommands2.UNSAVED_MESSAGE, MenuCommands2.UNSAVED_TITLE,
                    MenuCommands2.KEEP_EDITING);
            }
        } else if (_screen == MenuCommands2.SAVE_DRAFT || _screen == MenuCommands2.SAVE_AND_CLOSE) {
            currentAccount().saveDraft(contactsView().draft());
            goBack();
        } else if (_screen == MenuCommands2.LOOKUP) {
            String recipient = contactsView().recipientQuery();
            ComposeForm picker = contactPicker();
            picker.setQuery(recipient);
            show(picker);
            startLookup(picker);
        } else if (_screen == MenuCommands2.MORE_FIELDS) {
            contactsView().toggleFields();
        } else if (_screen == Labels.COMPOSE) {
            openComposer(new Dialogs(), null);
        } else if (_screen == ConversationCommands.EDIT_MESSAGE) {
            Dialog2 message = ((DetailView) currentView()).message();
            if (message != null) {
                openComposer(message, message);
            }
        } else if (_screen == Labels.NOTE_TO_SELF) {
            Account account = currentAccount();
            if (account != null) {
                String address = account.emailAddress();
                openComposer(new Dialogs(address, "", "", "Note", ""), null);
            }
        } else if (_screen == Labels.SEND_FEEDBACK) {
            String title = this.appTitle;
            String subject = new StringBuffer().append(title)
                .append(" Client Feedback").toString();
            long free = session.getRoot().freeSpace("Preferences");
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
            openComposer(new Dialogs(feedbackAddress, "", "", subject, buffer.toString()), null);
        } else if (_screen == Labels.FETCH_DETAILS) {
            Account account = currentAccount();
            if (!isAccountBlocked(account)) {
                ComposeForm form = detailsForm();
                form.setMode(SettingKeys.DETAILS_MODE);
                show(form);
                account.fetchDetails(form.searchTerms());
            }
        } else if (_screen == SettingKeys.FIND_RELATED) {
            ComposeForm composer = detailsForm();
            currentAccount().search(composer.searchTerms());
        } else if (_screen == Labels.DISMISS) {
            return;
        } else if (_screen == Command2.REFRESH) {
            MailFolder mf = folderView().selectedFolder();
            if (mf != null) {
                Account account = mf.account;
                if (!isAccountBlocked(account)) {
                    account.refresh(mf);
                }
            }
        } else if (_screen == Labels.SHOW_SEARCH) {
            searchView();
            Mailbox inbox = mailbox();
            inbox.setText("");
            inbox.show();
        } else if (_screen == FontDefaults.DONE) {
            goBack();
            searchView();
        } else if (_screen == FontDefaults.CANCEL) {
            goBack();
        } else if (_screen == Labels.SEARCH) {
            runQuery(mailbox().text(), false);
        } else if (_screen == CommandIds.OPEN_CONSOLE) {
            commandBox().show();
        } else if (_screen == CommandIds.RUN_CONSOLE_COMMAND) {
            // Debug console: the first word selects the command.
            String[] param = TextUtil.split(commandBox().text(), ' ');
            if (param.length != 0) {
                String command = param[0].toLowerCase();

                if (command.equals("usage")) {
                    int received = bannerState.rxBytes() / 1024;
                    int sent = bannerState.txBytes() / 1024;
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("RX: ").append(received).append(" KB, ");
                    buffer.append("TX: ").append(sent).append(" KB");
                    buffer.toString();
                } else if (command.equals("send")) {
                    synchronized (session.getDisplayLock()) {
                    }
                    if (currentAccount().domain().equals("google.com")) {
                        Dialogs report = new Dialogs("diagnostics@mail.example", "",
                            "", "Diagnostics Output", "");
                        synchronized (session.getDisplayLock()) {
                            openComposer(report, null);
                            return;
                        }
                    }
                    dialogs.alert("Diagnostics can only be sent from your corporate (@google.com) account.",
                        Labels.OK);
                } else if (command.equals("bis")) {
                    setTransport(TransportTypes.BIS);
                } else if (command.equals("tcp")) {
                    setTransport(TransportTypes.TCP);
                } else if (command.equals("sync")) {
                    sync();
                } else if (command.equals("get")) {
                    if (param.length == 2) {
                        String url = param[1];
                        if (url.indexOf(':') == -1) {
                            url = new StringBuffer().append("http://")
                                .append(url).toString();
                        }
                        timer.schedule(new FetchTask(this, url), 0L);
                    }
                } else if (command.equals("conn")) {
                    midlet.showConnections();
                } else if (command.equals("prop")) {
                    if (param.length == 2) {
                        String name = param[1];
                        showMessage("{0}={1}", name, getProperty(name, "<unset>"));
                    }
                } else if (command.equals("rmstest")) {
                    // Nothing to do.
                } else if (command.equals("rmsstats")) {
                    session.getRoot();
                    dialogs.alert("Unknown PersistentStore class.", Labels.OK);
                } else if (command.equals("sync")) {
                    requestSync();
                }
            }
        } else if (_screen == Labels.CANCEL || _screen == Labels.OK ||
                _screen == CommandIds.CANCEL) {
            return;
        } else if (_screen == ActionContext.VIEW) {
            runQuery(attachmentView().attachment().query(), false);
        } else if (_screen == ActionContext.OPEN) {
            AttachmentView view = attachmentView();
            Attachment attachment = view.attachment();
            openUrl(view.url(), attachment);
        } else if (_screen == ActionContext.DOWNLOAD) {
            AttachmentView view = attachmentView();
            downloadAttachment(view.attachment().id, view.position());
        } else if (_screen == ContactCommands.PICK) {
            String text = contactPicker().selectedText();
            contactsView().addRecipient(text);
            goBack();
        } else if (_screen == Labels.ACKNOWLEDGE_NOTICE) {
            RecordStore rs = session.getRoot();
            rs.put("mail.mailByGoogleNotificationShown", new byte[]{1});
            rs.commit();
        } else {
            reportError(new StringBuffer().append("Unexpected command: ").append(_screen.label).toString());
        }
    }
}
