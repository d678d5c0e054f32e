/*
 * One unit of mail-client work, tagged by a type object and carrying only the fields that type
 * needs. execute dispatches on the type to the matching MailClient call and reports start and
 * completion to the client around it. The is... predicates let callers classify a request without
 * comparing types themselves. Only SEND and ACTION requests can be written with write and rebuilt
 * with read, using codes that are indexes into fixed arrays. applyToConversation replays an action
 * on a cached conversation.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class Request {
    /**
     * Types are compared with ==, so a request's type must be one of these exact objects; read
     * takes them from TYPE_CODES, which keeps that true after a round trip.
     */
    public static final Object SAVE_DRAFTS = "saveDrafts";
    public static final Object SAVE_OPS = "saveOps";
    public static final Object LOGIN = "login";
    public static final Object LIST_CONVERSATIONS = "listConversations";
    public static final Object FETCH_CONVERSATIONS = "fetchConversations";
    public static final Object REFRESH_CONVERSATIONS = "refreshConversations";
    public static final Object FETCH_MORE_CONVERSATIONS = "fetchMoreConversations";
    public static final Object SYNC = "sync";
    public static final Object VIEW_CONVERSATION = "viewConversation";
    public static final Object PREFETCH_CONVERSATION = "prefetchConversation";
    public static final Object EXPAND_MESSAGE = "expandMessage";
    public static final Object ACTION = "action";
    public static final Object SEND = "send";
    public static final Object LIST_CONTACTS = "listContacts";
    public static final Object REFRESH_CONTACTS = "refreshContacts";
    public static final Object VIEW_CONTACT = "viewContact";
    public static final Object VIEW_ATTACHMENT = "viewAttachment";
    public static final Object PERSIST = "persist";
    public String captchaToken;
    public String password;
    public String captchaAnswer;
    public MailFolder folder;
    public Object terms;
    public MailConversation conversation;
    public Message message;
    public String[] attachment;
    /**
     * Requested size for VIEW_CONTACT and VIEW_ATTACHMENT requests.
     */
    public int width;
    public int height;
    /**
     * Read by EXPAND_MESSAGE and VIEW_ATTACHMENT requests.
     */
    public boolean whole;
    /** A contact listing of the most contacted ones only. */
    public boolean mostContacted;
    public final MailClient client;
    public final Object type;
    public MessageDraft draft;
    public String conversationSubject;
    public boolean isTrash;
    public boolean isSpam;
    public Long messageId;
    public Long conversationId;
    public Object action;
    public MailRecipient contact;
    public Vector queue;
    public boolean running;
    /**
     * Passed to syncFolder as its third argument for the fetch and refresh types.
     */
    public MailFolder more;
    public MailFolder[] folders;
    /**
     * Passed to removeConversation for PERSIST requests.
     */
    public boolean fromViews;
    public StringBuffer query;

    private boolean isConversationListing() {
        if (type == LIST_CONVERSATIONS || type == FETCH_CONVERSATIONS) {
            return true;
        }
        
        return false;
    }

    public final boolean isContactListing() {
        if (type == LIST_CONTACTS || type == REFRESH_CONTACTS) {
            return true;
        }
        
        return false;
    }

    private boolean isSpecialFolder() {
        // Compares the folder key by identity with FolderIds.SPECIAL_FOLDER; a null folder does
        // not count as special.
        if (folder != null && FolderIds.SPECIAL_FOLDER == folder.key) {
            return true;
        }
        
        return false;
    }

    public final boolean isExpandMessage() {
        if (type == EXPAND_MESSAGE) {
            return true;
        }
        
        return false;
    }

    public final boolean requiresFolder() {
        // LOGIN, VIEW_CONVERSATION and FETCH_MORE_CONVERSATIONS always need a folder. The two
        // listing types need one unless their folder is the special folder, which isSearch reports
        // instead. For example, LIST_CONVERSATIONS on the special folder gives false here and true
        // from isSearch.
        if (type == LOGIN || type == VIEW_CONVERSATION || type == FETCH_MORE_CONVERSATIONS || isConversationListing() && !isSpecialFolder()) {
            return true;
        }
        
        return false;
    }

    public final boolean isSearch() {
        if (isConversationListing() && isSpecialFolder()) {
            return true;
        }
        
        return false;
    }

    public final boolean isViewContact() {
        if (type == VIEW_CONTACT) {
            return true;
        }
        
        return false;
    }

    public final boolean isRefreshConversations() {
        if (type == REFRESH_CONVERSATIONS) {
            return true;
        }
        
        return false;
    }

    public final boolean isBackground() {
        // Six types count as background: prefetch, action, both saves, persist and sync.
        if (type == PREFETCH_CONVERSATION || type == ACTION || type == SAVE_DRAFTS || type == SAVE_OPS || type == PERSIST || type == SYNC) {
            return true;
        }
        
        return false;
    }

    public final boolean isAction() {
        if (type != ACTION) {
            return false;
        }
        else {
            return true;
        }
    }

    public final boolean isViewAttachment() {
        if (type != VIEW_ATTACHMENT) {
            return false;
        }
        else {
            return true;
        }
    }

    public final boolean isAddContact() {
        // Always false, as is isUpdateContact below.
        return false;
    }

    public final boolean isSendRequest() {
        if (type == SEND) {
            return true;
        }
        
        return false;
    }

    public final boolean isSend() {
        // Same test as isSendRequest.
        if (type == SEND) {
            return true;
        }
        
        return false;
    }

    public final boolean isUpdateContact() {
        return false;
    }

    // Zero stands for "no id" in the serialized form.
    private static Long toLongOrNull(long value) {
        if (value != 0L) {
            return new Long(value);
        }
        else {
            return null;
        }
    }

    /**
     * Inverse of toLongOrNull for writing: null becomes 0, so a stored 0 is read back as null.
     */
    private static long unboxOrZero(Long value) {
        if (value != null) {
            return value.longValue();
        }
        else {
            return 0L;
        }
    }

    public static Request read(MailClient client, DataInput input) throws IOException {
        // The first int indexes TYPE_CODES, so 0 reads as ACTION and 1 as SEND. A code outside the
        // array throws ArrayIndexOutOfBoundsException rather than IOException.
        Object type = TYPE_CODES[input.readInt()];
        Request request = new Request(client, type);
        
        // Fields are read in exactly the order write produces them; changing either side alone
        // breaks stored requests.
        if (type == SEND) {
            int kind = input.readInt();
            String to = input.readUTF();
            String cc = input.readUTF();
            String bcc = input.readUTF();
            String subject = input.readUTF();
            String body = input.readUTF();
            long time = input.readLong();
            // The draft is rebuilt from the stored kind, addresses, subject, body and time.
            request.draft = new TextInputScreen(kind, to, cc, bcc, subject, body, null, time);
            request.conversationSubject = input.readUTF();
            request.isTrash = input.readBoolean();
            request.isSpam = input.readBoolean();
            request.messageId = toLongOrNull(input.readLong());
            request.attachmentTypes = WrappedText.readNames(input);
        }
        else if (type == ACTION) {
            // The action is stored as an index into ACTION_NAMES and restored as that array's
            // element.
            request.action = ACTION_NAMES[input.readInt()];
            request.conversationId = toLongOrNull(input.readLong());
            request.messageId = toLongOrNull(input.readLong());
            request.isTrash = input.readBoolean();
            request.isSpam = input.readBoolean();
        }
        else {
            throw new IOException();
        }
        
        return request;
    }

    // Only these request types can be persisted; the index is written as the type code.
    private static final Object[] TYPE_CODES =
        { ACTION, SEND};
    /**
     * Positions are the stored action codes, so inserting or reordering entries changes what
     * already persisted actions mean.
     */
    private static final Object[] ACTION_NAMES =
        { FolderIds.ARCHIVE, "Move to Inbox", FolderIds.STAR,
          FolderIds.UNSTAR, FolderIds.MARK_READ, FolderIds.MARK_UNREAD, FolderIds.SPAM, FolderIds.NOT_SPAM,
          FolderIds.TRASH, FolderIds.UNTRASH, FolderIds.MUTE, FolderIds.UNMUTE };

    public final void write(DataOutput output) throws IOException {
        // The type's position in TYPE_CODES is written first, and read uses it to pick the branch.
        int index = MailController.indexOf(TYPE_CODES, type);
        output.writeInt(index);
        
        if (type == SEND) {
            MessageDraft draft = this.draft;
            output.writeInt(draft.getKind());
            output.writeUTF(draft.getTo());
            output.writeUTF(draft.getCc());
            output.writeUTF(draft.getBcc());
            output.writeUTF(draft.getSubject());
            output.writeUTF(draft.getBody());
            output.writeLong(draft.getTime());
            // A null conversation subject goes through TextUtil.nonNull, since writeUTF cannot
            // take null.
            output.writeUTF(TextUtil.nonNull(conversationSubject));
            output.writeBoolean(isTrash);
            output.writeBoolean(isSpam);
            output.writeLong(unboxOrZero(messageId));
            String[][] attachmentTypes = this.attachmentTypes;
            
            // A missing attachment list is written as a zero-length array.
            if (attachmentTypes == null) {
                attachmentTypes = new String[0][];
            }
            
            WrappedText.writeNames(attachmentTypes, output);
        }
        else if (type == ACTION) {
            index = MailController.indexOf(ACTION_NAMES, action);
            output.writeInt(index);
            output.writeLong(unboxOrZero(conversationId));
            output.writeLong(unboxOrZero(messageId));
            output.writeBoolean(isTrash);
            output.writeBoolean(isSpam);
        }
        else {
            // Any type other than SEND or ACTION cannot be persisted and fails here.
            throw new RuntimeException();
        }
    }

    public final void execute() throws IOException {
        client.logEvent("Starting request: {0}", type);
        // notifyCompleted sits in the finally block, so every start is matched by a completion
        // even when the client call or the unknown-type branch throws.
        client.notifyStarted(this);
        
        try {
            if (type == LOGIN) {
                client.login(captchaToken, password, captchaAnswer, folder);
            }
            else if (type == SAVE_DRAFTS) {
                client.saveDrafts();
            }
            else if (type == SAVE_OPS) {
                client.saveOpsCache();
            }
            else if (type == LIST_CONVERSATIONS) {
                client.refreshFolder(folder, true);
            }
            else if (type == FETCH_CONVERSATIONS || type == REFRESH_CONVERSATIONS || type == FETCH_MORE_CONVERSATIONS) {
                // The three fetch and refresh types share syncFolder; only LIST_CONVERSATIONS uses
                // refreshFolder.
                client.syncFolder(query, folder, more);
            }
            else if (type == VIEW_CONVERSATION) {
                client.openConversation(conversation);
            }
            else if (type == PREFETCH_CONVERSATION) {
                client.ensureFetched(conversation);
            }
            else if (type == EXPAND_MESSAGE) {
                client.fetchMessage(message, whole);
            }
            else if (type == ACTION) {
                client.sendAction(conversationId, messageId, isTrash, isSpam, action);
            }
            else if (type == PERSIST) {
                client.removeConversation(conversation, fromViews);
            }
            else if (type == SEND) {
                client.sendMessage(draft, folder, conversationSubject, isTrash, isSpam, messageId, attachmentTypes);
            }
            else if (type == LIST_CONTACTS || type == REFRESH_CONTACTS) {
                // Both contact types load contacts; the second argument tells the client whether
                // this is a refresh.
                client.loadContacts(terms, type == REFRESH_CONTACTS, mostContacted);
            }
            else if (type == VIEW_CONTACT) {
                client.fetchContact(contact, width, height);
            }
            else if (type == VIEW_ATTACHMENT) {
                client.fetchAttachment(message, attachment, width, height, whole);
            }
            else if (type == SYNC) {
                client.updateFolders(folders);
            }
            else {
                throw new RuntimeException(new StringBuffer().append("Unknown request type: ").append(type).toString());
            }
        } finally {
            client.notifyCompleted(this);
        }
    }

    /**
     * Attachment types for SEND requests, persisted with the draft and passed to sendMessage.
     */
    public String[][] attachmentTypes = null;

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("REQ=" + type);
        
        if (type == SEND) {
            buffer.append(",TYPE=" + draft.getKind());
            buffer.append(",TO=" + draft.getTo());
            buffer.append(",CC=" + draft.getCc());
            buffer.append(",BCC=" + draft.getBcc());
            buffer.append(",SUBJ=" + draft.getSubject());
            // Only the body's length is logged, not its text.
            buffer.append(",BODY-LENGTH=" + draft.getBody().length());
            buffer.append(",CONV-SUBJ=" + conversationSubject);
            
            if (isTrash) {
                buffer.append(",IS-TRASH");
            }
            
            if (isSpam) {
                buffer.append(",IS-SPAM");
            }
            
            buffer.append(",MSG-ID=" + messageId);
            
            if (this.attachmentTypes != null && this.attachmentTypes.length != 0) {
                buffer.append(",ATT-TYPES=");
                // Types are appended from last to first with commas between; three entries give
                // indexes 2, 1, 0 and two commas.
                int index = this.attachmentTypes.length;
                
                while (--index >= 0) {
                    buffer.append(WrappedText.getValue(this.attachmentTypes[index]));
                    
                    if (index != 0) {
                        buffer.append(',');
                    }
                }
            }
        }
        else if (type == ACTION) {
            buffer.append(",CONV-ID=" + conversationId);
            
            // The message id is included only when set.
            if (messageId != null) {
                buffer.append(",MSG-ID=" + messageId);
            }
            
            if (isTrash) {
                buffer.append(",IS-TRASH");
            }
            
            if (isSpam) {
                buffer.append(",IS-SPAM");
            }
            
            buffer.append(",ACTION=" + action);
        }
        
        return buffer.toString();
    }

    public final void applyToConversation(Hashtable cache) {
        // Looks the conversation up by conversationId. A null id makes Hashtable.get throw, and a
        // conversation that is not in the cache is skipped.
        MailConversation conversation = (MailConversation)cache.get(conversationId);
        
        if (conversation != null) {
            conversation.applyAction(action, messageId);
        }
    }

    /**
     * Client and type are fixed here; the caller or read sets every other field before execute or
     * write.
     */
    public Request(MailClient client, Object type) {
        this.client = client;
        this.type = type;
    }
}
