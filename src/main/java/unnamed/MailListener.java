/*
 * Callback interface a mail client reports to. It receives messages, conversations, folders,
 * contacts, attachments and drafts as they change, and hears about sign-in prompts, errors, failed
 * sends, version information, and requests starting and ending. It also answers two queries:
 * whether a client is connected, and what that client's account name is. Most methods take the
 * MailClient the event comes from, so one listener can serve several clients.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public interface MailListener {
    void showMessages(Message[] messages);

    void askSignIn(MailClient client, String address, String captchaToken, GraphicsCanvas captchaImage);

    void addToOutbox(MailClient client, MessageDraft draft);

    void addDraft(MailClient client, MessageDraft draft);

    void showContact(MailRecipient contact);

    void updateConversations(MailClient client, Vector conversations, Hashtable cache);

    void showAttachmentText(Message message, String[] attachment, WrappedText text);

    void showLabel(MailClient client, String label);

    void replaceDraft(MailClient client, MessageDraft draft, MessageDraft replacement);

    void removeFromOutbox(MailClient client, MessageDraft draft, MessageDraft kept);

    void requestEnded(MailClient client, Request request, Object subject);

    void showErrorMessage(MailClient client, String message);

    boolean isConnected(MailClient client);

    void folderChanged(MailFolder folder);

    void showFolder(MailFolder folder);

    void sendFailed(MailClient client, MessageDraft draft, String reason);

    void updateContacts(MailClient client, Object target, MailRecipient[] contacts);

    void showAttachmentImage(Message message, String[] attachment, GraphicsCanvas image);

    void replaceConversation(MailConversation previous, MailConversation replacement);

    String getAccountName(MailClient client);

    void conversationChanged(MailConversation conversation);

    void conversationsChanged(MailConversation[] conversations);

    void replaceFolder(MailFolder previous, MailFolder replacement);

    void messageChanged(Message message);

    void requestStarted(MailClient client, Request request, Object subject);

    void updateVersion(String version, String url, boolean supported);
}
