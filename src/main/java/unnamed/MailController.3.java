package unnamed;

import com.google.mail.ui.midp.GoogleMailMidlet;
import java.util.Hashtable;
import java.util.Vector;

public final class MailController implements Callback, Callback2, Observer, Listener2, Runnable2, Lifecycle, Labels {

    private static final String[] STRINGS;

    /** Condition keys evaluated by checkCondition. */
    private static final Object ALWAYS_KEY;
    private static final Object CONFIRM_KEY;
    private static final Object CONFIRM_MUTE_KEY;
    private static final Object CONFIRM_ARCHIVE_KEY;
    private static final Object NO_RECIPIENTS_KEY;
    private static final Object NON_GMAIL_DOMAIN_KEY;
    private static final Object USERNAME_BLANK_KEY;
    private static final Object PASSWORD_BLANK_KEY;
    private static final Object SPACE_IN_USERNAME_KEY;
    private static final Object ACCOUNT_NOT_READY_KEY;
    private static final Object MODIFIED_KEY;

    private static final Object REGISTER_NOTIFICATIONS_TASK;

    public static final String[] MAIL_SHOW_KEYS;

    public static final String[] COMMAND_KEYS;

    private Hashtable accountIndex;

    private final Vector accounts = new Vector();
    
    public final MailSession session;
    private final Resources appConfig;
    /** True when the accounts submenu is shown in the menu */
    private boolean accountsVisible;
    private String upgradeUrl;
    private int currentIndex2;
    private final GoogleMailMidlet midlet;
    private boolean isSignedIn;
    private String feedbackAddress;
    /** True when user-visible strings come from the localized string table */
    private static boolean localized;
    private Object currentTarget;
    private String defaultDomain;
    private String appVersion;
    private String distributionChannel;
    private String platformId;
    private int retryCount;

    /**
     * Appends one line per command that has shortcut keys, listing all keys bound to it.
     */
    private static void appendShortcutHelp(final Integer[] keys, final ComponentCache cache, final StringBuffer out) {
        String[] shortcuts = new String[Labels.SHORTCUT_COMMANDS.length];
        for (int index = 0; index < keys.length; index++) {
            Integer key = keys[index];
            // only the first occurrence of each key is described
            if (key != null && index == indexOf3(keys, key)) {
                Command command = cache.get(key);
                if (command != null) {
                    char keyChar = (char) key.intValue();
                    String keyName;
                    if (keyChar == ' ') {
                        keyName = localized ? LocalizedStrings.getString(191) : "space";
                    } else if (keyChar == '\n') {
                        keyName = localized ? LocalizedStrings.getString(189) : "enter";
                    } else if (keyChar == '\u007f') {
                        keyName = localized ? LocalizedStrings.getString(188) : "delete";
                    } else if (keyChar == '\b') {
                        keyName = localized ? LocalizedStrings.getString(187) : "backspace";
                    } else if (Character.isUpperCase(keyChar)) {
                        String lowerKey = String.valueOf(Character.toLowerCase(keyChar));
                        StringBuffer sb = new StringBuffer(getUppercaseKeyFormat());
                        TextUtil.replace("{{KEY}}", lowerKey, sb);
                        keyName = sb.toString();
                    } else {
                        keyName = String.valueOf(keyChar);
                    }
                    int commandIndex = indexOf3(Labels.SHORTCUT_COMMANDS, command);
                    String existing = shortcuts[commandIndex];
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

    public final void populateHelp(final HelpScreen screen) {
        screen.begin();
        String icon;
        if (!useSmallIcon()) {
            icon = null;
        } else {
            icon = "gm_sm";
        }
        String appName = getAppShortName();
        StringBuffer titleBuffer = new StringBuffer(getAboutTitleFormat());
        TextUtil.replace("{{APP_NAME_FULL}}", appName, titleBuffer);
        String title = titleBuffer.toString();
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

        String dataPlanQuestion = localized ? LocalizedStrings.getString(153)
                : "If I don't have an unlimited data plan, what should I do?";
        String settingName = getDataSettingName();
        StringBuffer dataPlanAnswer = new StringBuffer(getDataPlanAnswerFormat());
        TextUtil.replace("{{SETTING}}", settingName, dataPlanAnswer);
        screen.addQuestion(dataPlanQuestion, dataPlanAnswer.toString());

        String labelsQuestion = localized ? LocalizedStrings.getString(157) : "How do I see my labeled conversations?";
        String labelsAnswer;
        if (!midlet.useFlatMenus()) {
            labelsAnswer = localized ? LocalizedStrings.getString(148)
                    : "In the \"Menu\", under the \"Go To\" submenu click on \"More views\".  Check the labels that you would like to see.";
        } else {
            labelsAnswer = localized ? LocalizedStrings.getString(150)
                    : "In the \"Menu\", under the \"More...\" submenu click on \"More Labels...\".  Check the labels that you would like to see.";
        }
        screen.addQuestion(labelsQuestion, labelsAnswer);

        String newMailQuestion = localized ? LocalizedStrings.getString(158) : "How do I check for new mail?";
        String newMailAnswer = localized ? LocalizedStrings.getString(149) : "Click \"Refresh\".";
        screen.addQuestion(newMailQuestion, newMailAnswer);

        Integer[] keys = getKeyMapping();
        String shortcutText;
        // shortcut help is only listed for non-standard key mappings
        if (!sameKeys(keys, getStandardKeyMapping()) && !sameKeys(keys, getAlternateKeyMapping())) {
            StringBuffer sb = new StringBuffer();
            ComponentCache cache = new KeyCommandTable(false, false);
            fillCache(cache, keys);
            appendShortcutHelp(keys, cache, sb);
            cache.clear();
            sb.append('\n');
            String listHeader = localized ? LocalizedStrings.getString(141) : "While viewing a list of conversations:";
            sb.append(listHeader);
            sb.append('\n');
            fillListCache(cache, keys);
            appendShortcutHelp(keys, cache, sb);
            cache.clear();
            sb.append('\n');
            String conversationHeader = localized ? LocalizedStrings.getString(142) : "While viewing a conversation:";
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
            String shortcutQuestion = localized ? LocalizedStrings.getString(159) : "What shortcut keys are available?";
            screen.addQuestion(shortcutQuestion, shortcutText);
        }
        screen.endQuestions();
        screen.end();
    }

    public final void unsubscribeFolder(final Listener folder) {
        final Account account = folder.account;
        AccountEntry entry = findView(account);
        if (entry != null) {
            ActionContext actionContext = getThreadView();
            if (folder == actionContext.getSelection()) {
                String title = viewTitle(folder);
                Object view = folder.view;
                if (view != ViewType.SEARCH) {
                    int unread = folder.unread;
                    if (unread > 0) {
                        title = formatViewCount(String.valueOf(unread), title);
                    }
                    if (view == ViewType.INBOX) {
                        AccountEntry account2 = findView(account);
                        if (account2 != null) {
                            String name = account2.name;
                            if (name != null) {
                                StringBuffer sb = new StringBuffer(getTitleAccountFormat());
                                TextUtil.replace("{{ACCOUNT}}", name, sb);
                                TextUtil.replace("{{TITLE}}", title, sb);
                                title = sb.toString();
                            }
                        }
                    }
                } else {
                    title = formatResultCount(String.valueOf(folder.total), title);
                }
                actionContext.setDescription(title);
                String s;
                if (folder.total == 0) {
                    view = folder.view;
                    if (view == ViewType.STARRED) {
                        s = localized ? LocalizedStrings.getString(324) : "No starred messages.";
                    } else if (view == ViewType.LABEL) {
                        s = localized ? LocalizedStrings.getString(321) : "There are no conversations with this label.";
                    } else if (view == ViewType.SEARCH) {
                        String query = folder.text;
                        StringBuffer sb = new StringBuffer(getNoResultsMessage());
                        TextUtil.replace("{{STR}}", query, sb);
                        s = sb.toString();
                    } else {
                        s = localized ? LocalizedStrings.getString(322) : "No mail here!!";
                    }
                } else {
                    s = null;
                }
                actionContext.setLabel(s);
            }
            Object value = folder.view;
            int i32_2 = folder.unread;
            if (value == ViewType.INBOX) {
                if (account == currentConversation()) {
                    updateUnreadTitle(i32_2);
                }
                entry.unreadCount = i32_2;
                return;
            }
            if (value == ViewType.LABEL && indexOf2(account) != -1) {
                String label = folder.text;
                Integer count = i32_2 != -1 ? new Integer(i32_2) : null;
                entry.setLabelCount(label, count);
            }
        }
    }

    private static String errorMessage(String message, final Account account) {
        if (message == "Client Error") {
            message = getUnexpectedErrorMessage();
        } else if (message == "Out of Memory") {
            message = localized ? LocalizedStrings.getErrorString(0) : "The application was unable to perform one or more requests because there was not enough memory. If you continue to receive this message, please visit http://mail.google.com/support/ for assistance.";
        } else if (message == "Storage Full") {
            message = localized ? LocalizedStrings.getErrorString(1) : "The application was unable to perform one or more requests because your device's storage is full. If you continue to receive this message, please try uninstalling some applications or upgrade your phone.";
        } else if (message == "Write Error") {
            message = localized ? LocalizedStrings.getErrorString(2) : "There was an error writing to persistent storage.";
        } else if (message == "Server Error") {
            String appName = getAppShortName();
            StringBuffer sb = new StringBuffer(getServerProblemMessage());
            TextUtil.replace("{{APP_NAME_FULL}}", appName, sb);
            message = sb.toString();
        } else if (message == "Network Error") {
            message = getNoConnectionMessage();
        } else if (message == "Invalid Recipients") {
            message = localized ? LocalizedStrings.getString(115) : "Invalid recipients";
        } else if (message == "Contact Does Not Exist") {
            message = localized ? LocalizedStrings.getString(118) : "The selected contact no longer exists";
        } else if (message == "Attachment Cannot Be Displayed") {
            message = localized ? LocalizedStrings.getString(113) : "Attachment could not be displayed";
        } else if (message == "Certificate Error") {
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
            message = localized ? LocalizedStrings.getString(262) : "Exceeded max redirects";
        } else if (message == "The connection is not end-to-end secure.") {
            String reason;
            if (localized) {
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
            if (localized) {
                message = LocalizedStrings.getString(103);
            } else {
                message = "Unexpected end of response; could not read in entire conversation.";
            }
        } 
        return message;
    }

    private static String describeRequest(final Action nextAction, final Object target) {
        String description;
        if (nextAction.isRefreshConversations()) {
            description = localized  ? LocalizedStrings.getString(315) : "Checking mail";
        } else if (nextAction.requiresFolder()) {
            description = getLoadingStatus();
        } else if (nextAction.isExpandMessage()) {
            description = localized  ? LocalizedStrings.getString(308) : "Expanding";
        } else if (nextAction.isSearch()) {
            description = localized  ? LocalizedStrings.getString(316) : "Searching";
        } else if (nextAction.isSendRequest()) {
            description = localized ?  LocalizedStrings.getString(53) : "Sending message";
        } else if (nextAction.isContactListing()) {
            description = localized ? LocalizedStrings.getString(310) : "Loading contacts";
        } else if (nextAction.isViewContact()) {
            description = localized ? LocalizedStrings.getString(311) : "Loading details";
        } else if (nextAction.isAddContact()) {
            description = localized ? LocalizedStrings.getString(313) : "Adding contact";
        } else if (nextAction.isUpdateContact()) {
            description = localized ? LocalizedStrings.getString(307) : "Updating contact";
        } else if (nextAction.isViewAttachment()) {
            description = localized ? LocalizedStrings.getString(314) : "Opening";
        } else throw new RuntimeException("Unknown request: " + target);
        return description;
    }

    private static final String viewTitle(final Listener folder) {
        String title = null;
        Object view = folder.view;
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
            String query = folder.text;
            StringBuffer sb = new StringBuffer(getQueryFormat());
            TextUtil.replace("{{QUERY}}", query, sb);
            title = sb.toString();
        } else if (view == null) {
            title = "";
        } else if (view == ViewType.LABEL) {
            String name = folder.text;
            StringBuffer sb = new StringBuffer(getQuotedLabelFormat());
            TextUtil.replace("{{LABEL}}", name, sb);
            title = sb.toString();
        } else throw new RuntimeException("Unexpected view: " + view);
        return title;
    }

    public final boolean checkCondition(final Object condition) {
        if (condition == CONFIRM_KEY) {
            boolean confirm = getSettings().getBoolean("confirmActions");
            ActionGroup actions = getCurrentActions();
            return confirm && actions != null;
        } else if (condition == CONFIRM_MUTE_KEY) {
            return checkCondition(CONFIRM_KEY) && isMatchingState(Labels.MUTE);
        } else if (condition == CONFIRM_ARCHIVE_KEY) {
            return checkCondition(CONFIRM_KEY) && isMatchingState(Labels.ARCHIVE);
        } else if (condition == NO_RECIPIENTS_KEY) {
            Draft draft = getComposeScreen().getDraft();
            String to = draft.getTo();
            String cc = draft.getCc();
            String bcc = draft.getBcc();
            return isBlank(to) && isBlank(cc) && isBlank(bcc);
        } else if (condition == NON_GMAIL_DOMAIN_KEY) {
            return isNotGmailDomain(domainOf(getLoginForm().getUsername(), defaultDomain));
        } else if (condition == USERNAME_BLANK_KEY) {
            return getLoginForm().getUsername().length() == 0;
        } else if (condition == PASSWORD_BLANK_KEY) {
            return getLoginForm().getPassword().length() == 0;
        } else if (condition == SPACE_IN_USERNAME_KEY) {
            return getLoginForm().getUsername().indexOf(32) != -1;
        } else if (condition == ACCOUNT_NOT_READY_KEY) {
            for (int index = 0; index < accounts.size(); index++) {
                if (!getAccount(index).isReady()) {
                    return true;
                }
            }
            return false;
        } else if (condition == MODIFIED_KEY) {
            ComposeScreen compose = getComposeScreen();
            return compose.getOriginal() != null || isModified(compose);
        } else if (condition == ALWAYS_KEY) {
            return true;
        } else throw new RuntimeException("Unknown condition: " + condition);
    }

    private void addAccountItems(final MenuBuilder menu) {
        if (accountsVisible) {
            String title = localized ? LocalizedStrings.getString(208) : "Accounts";
            menu.beginSubmenu(title);
            int size = accounts.size();
            for (int index = 0; index < size; index++) {
                AccountEntry entry = getEntry(index);
                boolean selected = index == currentIndex2;
                Command command = entry.getCommand();
                menu.add(command);
                menu.setChecked(command, selected ? MenuBuilder.CHECKED : MenuBuilder.UNCHECKED);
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
        if (0 != feedbackAddress.length()) {
            Account account = currentConversation();
            if (account != null && "google.com".equals(account.getAccountDomain())) {
                menu.add(Labels.SEND_FEEDBACK);
            }
        }
        if (midlet.useFlatMenus()) {
            addExtraViews(menu);
        }
        menu.add(Labels.EXIT);
    }

    private void addNavigationItems(final MenuBuilder menu) {
        AccountEntry entry = currentView();
        if (entry != null) {
            if (midlet.useFlatMenus()) {
                addFolderItems(menu, entry, true);
                String title = localized ? LocalizedStrings.getString(247) : "More";
                menu.beginSubmenu(title);
                addFolderItems(menu, entry, false);
                if (addLabelItems(menu, entry) == 0) {
                    menu.add(Labels.SHOW_LABELS);
                } else {
                    menu.add(Labels.MORE_LABELS);
                }
                menu.endSubmenu();
                menu.addSeparator();
            } else {
                String title = localized ? LocalizedStrings.getString(213) : "Go to";
                menu.beginSubmenu(title);
                addFolderItems(menu, entry, true);
                addLabelItems(menu, entry);
                menu.addSeparator();
                menu.add(Labels.MORE_VIEWS);
                addExtraViews(menu);
                menu.endSubmenu();
            }
            menu.add(Labels.COMPOSE);
            menu.add(Labels.SEARCH);
            if (isSignedIn) {
                menu.add(Labels.SIGN_OUT);
            }
        }
    }

    public final void buildListMenu(final ActionContext context, final MenuBuilder menu) {
        menu.reset();
        if (midlet.useFlatMenus()) {
            addNavigationItems(menu);
            menu.addSeparator();
        }
        ActionGroup actions = getCurrentActions();
        if (actions != null) {
            menu.add(ListCommands.SELECT);
        }
        Object view = context.getCurrentView();
        if (!midlet.isEmbedded()) {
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
                String title = localized ? LocalizedStrings.getString(209) : "Actions";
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
        addAccountItems(menu);
        menu.commit();
    }

    public final void buildConversationMenu(final ConversationView view, final MenuBuilder menu) {
        menu.reset();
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
        ActionGroup actions = view.getActions();
        MessageSelection selection = getMessageSelection(view);
        if (selection != null) {
            menu.add(ConversationCommands.REPLY);
            menu.add(ConversationCommands.REPLY_ALL);
            menu.add(ConversationCommands.FORWARD);
        }
        if (!midlet.useFlatMenus()) {
            String title = localized ? LocalizedStrings.getString(211) : "More actions";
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
}
