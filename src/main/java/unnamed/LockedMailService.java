package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Passes each call of the mail engine on to the service while holding the lock of the display,
 * so that the engine's threads change the screens one at a time.
 */
public final class LockedMailService implements MailService {
    private final MailService service;
    private final Object lock;

    public LockedMailService(MailService service, Object lock) {
        this.service = service;
        this.lock = lock;
    }

    public void refreshAccounts(Message[] accounts) {
        synchronized (lock) {
            service.refreshAccounts(accounts);
        }
    }

    public void loginAccount(MailClient client, String user, String password, GraphicsCanvas canvas) {
        synchronized (lock) {
            service.loginAccount(client, user, password, canvas);
        }
    }

    public void sendDraft(MailClient client, MessageDraft draft) {
        synchronized (lock) {
            service.sendDraft(client, draft);
        }
    }

    public void saveDraft(MailClient client, MessageDraft draft) {
        synchronized (lock) {
            service.saveDraft(client, draft);
        }
    }

    public void showContact(MailRecipient contact) {
        synchronized (lock) {
            service.showContact(contact);
        }
    }

    public void updateConversations(MailClient client, Vector conversations, Hashtable cache) {
        synchronized (lock) {
            service.updateConversations(client, conversations, cache);
        }
    }

    public void fetchAttachmentTypes(Message account, String[] ids, WrappedText text) {
        synchronized (lock) {
            service.fetchAttachmentTypes(account, ids, text);
        }
    }

    public void viewFolder(MailClient client, String name) {
        synchronized (lock) {
            service.viewFolder(client, name);
        }
    }

    public void copyDraft(MailClient client, MessageDraft source, MessageDraft target) {
        synchronized (lock) {
            service.copyDraft(client, source, target);
        }
    }

    public void moveDraft(MailClient client, MessageDraft source, MessageDraft target) {
        synchronized (lock) {
            service.moveDraft(client, source, target);
        }
    }

    public void handleRequest(MailClient client, Request request, Object result) {
        synchronized (lock) {
            service.handleRequest(client, request, result);
        }
    }

    public void deleteFolder(MailClient client, String name) {
        synchronized (lock) {
            service.deleteFolder(client, name);
        }
    }

    public boolean isConnected(MailClient client) {
        synchronized (lock) {
            return service.isConnected(client);
        }
    }

    public void unsubscribeFolder(MailFolder folder) {
        synchronized (lock) {
            service.unsubscribeFolder(folder);
        }
    }

    public void subscribeFolder(MailFolder folder) {
        synchronized (lock) {
            service.subscribeFolder(folder);
        }
    }

    public void sendMessage(MailClient client, MessageDraft draft, String subject) {
        synchronized (lock) {
            service.sendMessage(client, draft, subject);
        }
    }

    public void updateContacts(MailClient client, Object target, MailRecipient[] contacts) {
        synchronized (lock) {
            service.updateContacts(client, target, contacts);
        }
    }

    public void fetchMessages(Message account, String[] ids, GraphicsCanvas canvas) {
        synchronized (lock) {
            service.fetchMessages(account, ids, canvas);
        }
    }

    public void mergeConversations(Conversation2 source, Conversation2 target) {
        synchronized (lock) {
            service.mergeConversations(source, target);
        }
    }

    public String getAccountName(MailClient client) {
        synchronized (lock) {
            return service.getAccountName(client);
        }
    }

    public void selectConversation(Conversation2 conversation) {
        synchronized (lock) {
            service.selectConversation(conversation);
        }
    }

    public void selectConversations(Conversation2[] conversations) {
        synchronized (lock) {
            service.selectConversations(conversations);
        }
    }

    public void moveFolder(MailFolder source, MailFolder target) {
        synchronized (lock) {
            service.moveFolder(source, target);
        }
    }

    public void syncAccount(Message account) {
        synchronized (lock) {
            service.syncAccount(account);
        }
    }

    public void processRequest(MailClient client, Request request, Object result) {
        synchronized (lock) {
            service.processRequest(client, request, result);
        }
    }

    public void updateVersion(String version, String url, boolean supported) {
        synchronized (lock) {
            service.updateVersion(version, url, supported);
        }
    }
}
