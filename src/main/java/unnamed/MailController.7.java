package unnamed;
import java.util.Random;
import java.util.Vector;

public final class MailController implements MessageListener, ItemListener, SelectionListener, Listener, MailService, ClickHandler, Labels {
    private static final Object KEYWORD_SEARCH_KEY;
    private static final Object FLAG_SCOPE_KEY;
    private static final Object THREAD_MARKER;
    public static final String[] PREF_KEYS;
    public static final String[] MAIL_SHOW_KEYS;
    public static final String[] COMMAND_KEYS;
    private final Object filters;
    private final Cache connection;
    private final WindowStack appConfig;
    private final TextInputScreen dialogs;
    private final Dialog database;
    private final Object accountsLock = new Object();
    private final Vector listeners;
    private final Random random;
    private static String ellipsis = "...";
    private static boolean isEnglish;
    private static String accountNameOverride;
    private byte[] data;
    private FormPanel conversation;
    private PlaylistPanel composeForm;
    private FontDefaults mainView;
    private Runnable pendingAction;
    private Object currentTarget;
    private String currentLocale;
    private int retryCount;
    
    public static void drawMarkers(final GraphicsCanvas canvas, final int n, final int n4, final int n5) {
        final int n6 = (n5 >= 20) ? 2 : 1;
        for (int i = 0; i <= n5 / 6; ++i) {
            drawTriangle(canvas, n + n6, n4 + n6, n5 - 2 * n6 - 1, i);
            if (i > 0) {
                drawTriangle(canvas, n + n6, n4 + n6, n5 - 2 * n6 - 1, -i);
            }
        }
    }
    
    @Override
    public final void onIndexChanged(final RecordStore2 recordStore, int i) {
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
    
    // The primary style matches only the primary mode; the secondary style is rejected in the secondary and alternate modes.
    private boolean isMatchingState(final TextStyle textStyle) {
        final Object value = this.getThreadView().getValue();
        if (textStyle != Labels.PRIMARY_STYLE ? textStyle == Labels.SECONDARY_STYLE && (value == ViewMode.SECONDARY || value == ViewMode.ALTERNATE) : value != ViewMode.PRIMARY) {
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
    
    public static String describeType(final TrackInfo trackInfo) {
        switch (trackInfo.getIndex()) {
            case 1: {
                return Strings.CANCEL_LABEL;
            }
            case 2: {
                return Strings.CLEAR_LABEL;
            }
            case 3: {
                return Strings.EDIT_LABEL;
            }
            default: {
                return Strings.BACK_LABEL;
            }
        }
    }
    
    private static String getAccountName() {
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
    
    private static String getShortAppNameMobile() {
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
    
    public static String getContactDetailsLabel() {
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
    
    private static String getSmsPersonLabel() {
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
    
    private static String getFirstLoadMessage() {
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
    
    public static String getRequiredFieldMessage() {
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
    
    private static String getSettingUncheckMessage() {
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
    
    private static String getShiftKeyFormat() {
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
    
    private static String getAppNameBetaTitle() {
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
    
    private static String getFastLabelsOptionLabel() {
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
    
}
