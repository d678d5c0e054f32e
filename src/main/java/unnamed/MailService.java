package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public interface MailService {
    void refreshAccounts(Message[] accounts);

    void loginAccount(MailClient client, String user, String password, GraphicsCanvas canvas);

    void sendDraft(MailClient client, MessageDraft draft);

    void saveDraft(MailClient client, MessageDraft draft);

    void showContact(MailRecipient contact);

    void updateConversations(MailClient client, Vector conversations, Hashtable cache);

    void fetchAttachmentTypes(Message account, String[] ids, WrappedText text);

    void viewFolder(MailClient client, String name);

    void copyDraft(MailClient client, MessageDraft source, MessageDraft target);

    void moveDraft(MailClient client, MessageDraft source, MessageDraft target);

    void handleRequest(MailClient client, Request request, Object result);

    void deleteFolder(MailClient client, String name);

    boolean isConnected(MailClient client);

    void unsubscribeFolder(MailFolder folder);

    void subscribeFolder(MailFolder folder);

    void sendMessage(MailClient client, MessageDraft draft, String subject);

    void updateContacts(MailClient client, Object target, MailRecipient[] contacts);

    void fetchMessages(Message account, String[] ids, GraphicsCanvas canvas);

    void mergeConversations(Conversation2 source, Conversation2 target);

    String getAccountName(MailClient client);

    void selectConversation(Conversation2 conversation);

    void selectConversations(Conversation2[] conversations);

    void moveFolder(MailFolder source, MailFolder target);

    void syncAccount(Message account);

    void processRequest(MailClient client, Request request, Object result);

    void updateVersion(String version, String url, boolean supported);
}
