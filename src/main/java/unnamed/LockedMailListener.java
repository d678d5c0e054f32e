/*
 * Wraps one MailListener so that every call it receives runs inside a synchronized block on one
 * shared lock object. Arguments pass through unchanged, and isConnected and getAccountName return
 * the service's answer. The lock stays held for the whole service call, so any other thread
 * synchronizing on the same object waits until that call returns. Java monitors are reentrant, so
 * a service call that comes back through this wrapper on the same thread does not block itself.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Passes each call of the mail engine on to the service while holding the lock of the display,
 * so that the engine's threads change the screens one at a time.
 */
public final class LockedMailListener implements MailListener {
    /**
     * Receives each call only once the lock is held, and does the real work.
     */
    private final MailListener service;
    /**
     * Excludes only other code that synchronizes on this same instance; a different object gives
     * no exclusion, even if it is equal.
     */
    private final Object lock;

    /**
     * Neither argument is checked: a null lock makes the first call throw NullPointerException at
     * the synchronized statement, and a null service throws inside the block.
     */
    public LockedMailListener(MailListener service, Object lock) {
        this.service = service;
        this.lock = lock;
    }

    public void showMessages(Message[] messages) {
        synchronized (lock) {
            service.showMessages(messages);
        }
    }

    public void askSignIn(MailClient client, String address, String captchaToken, GraphicsCanvas captchaImage) {
        synchronized (lock) {
            service.askSignIn(client, address, captchaToken, captchaImage);
        }
    }

    public void addToOutbox(MailClient client, MessageDraft draft) {
        synchronized (lock) {
            service.addToOutbox(client, draft);
        }
    }

    public void addDraft(MailClient client, MessageDraft draft) {
        synchronized (lock) {
            service.addDraft(client, draft);
        }
    }

    public void showContact(MailRecipient contact) {
        synchronized (lock) {
            service.showContact(contact);
        }
    }

    /**
     * The Vector and Hashtable reach the service as the very objects the caller passed; this
     * wrapper makes no copy of them.
     */
    public void updateConversations(MailClient client, Vector conversations, Hashtable cache) {
        synchronized (lock) {
            service.updateConversations(client, conversations, cache);
        }
    }

    public void showAttachmentText(Message message, String[] attachment, WrappedText text) {
        synchronized (lock) {
            service.showAttachmentText(message, attachment, text);
        }
    }

    public void showLabel(MailClient client, String label) {
        synchronized (lock) {
            service.showLabel(client, label);
        }
    }

    public void replaceDraft(MailClient client, MessageDraft draft, MessageDraft replacement) {
        synchronized (lock) {
            service.replaceDraft(client, draft, replacement);
        }
    }

    public void removeFromOutbox(MailClient client, MessageDraft draft, MessageDraft kept) {
        synchronized (lock) {
            service.removeFromOutbox(client, draft, kept);
        }
    }

    /**
     * If the service throws, leaving the synchronized block releases the lock, and the exception
     * passes on to the caller unchanged.
     */
    public void requestEnded(MailClient client, Request request, Object subject) {
        synchronized (lock) {
            service.requestEnded(client, request, subject);
        }
    }

    public void showErrorMessage(MailClient client, String message) {
        synchronized (lock) {
            service.showErrorMessage(client, message);
        }
    }

    /**
     * The answer is read while the lock is held and returned as the block exits, so it reflects
     * the service's state at that moment only.
     */
    public boolean isConnected(MailClient client) {
        synchronized (lock) {
            return service.isConnected(client);
        }
    }

    public void folderChanged(MailFolder folder) {
        synchronized (lock) {
            service.folderChanged(folder);
        }
    }

    public void showFolder(MailFolder folder) {
        synchronized (lock) {
            service.showFolder(folder);
        }
    }

    public void sendFailed(MailClient client, MessageDraft draft, String reason) {
        synchronized (lock) {
            service.sendFailed(client, draft, reason);
        }
    }

    public void updateContacts(MailClient client, Object target, MailRecipient[] contacts) {
        synchronized (lock) {
            service.updateContacts(client, target, contacts);
        }
    }

    public void showAttachmentImage(Message message, String[] attachment, GraphicsCanvas image) {
        synchronized (lock) {
            service.showAttachmentImage(message, attachment, image);
        }
    }

    public void replaceConversation(MailConversation previous, MailConversation replacement) {
        synchronized (lock) {
            service.replaceConversation(previous, replacement);
        }
    }

    public String getAccountName(MailClient client) {
        synchronized (lock) {
            return service.getAccountName(client);
        }
    }

    public void conversationChanged(MailConversation conversation) {
        synchronized (lock) {
            service.conversationChanged(conversation);
        }
    }

    public void conversationsChanged(MailConversation[] conversations) {
        synchronized (lock) {
            service.conversationsChanged(conversations);
        }
    }

    public void replaceFolder(MailFolder previous, MailFolder replacement) {
        synchronized (lock) {
            service.replaceFolder(previous, replacement);
        }
    }

    public void messageChanged(Message message) {
        synchronized (lock) {
            service.messageChanged(message);
        }
    }

    /**
     * The lock is taken per call, so between requestStarted and a later requestEnded, other calls
     * from other threads may run.
     */
    public void requestStarted(MailClient client, Request request, Object subject) {
        synchronized (lock) {
            service.requestStarted(client, request, subject);
        }
    }

    public void updateVersion(String version, String url, boolean supported) {
        synchronized (lock) {
            service.updateVersion(version, url, supported);
        }
    }
}
