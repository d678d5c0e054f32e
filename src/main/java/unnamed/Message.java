package unnamed;

// One message of a conversation: sender, recipients line, time, flags, and the body, header rows and
// attachment rows once the message has been fetched.
public final class Message {
    private final MailClient account;
    public final Long id;
    public final String sender;
    public final String recipients;
    public final String timeLabel;
    public final boolean hasAttachment;
    public boolean unread;
    public boolean starred;
    public boolean spam;
    /**
     * Null until the message is fetched; isFetched and isExpandable both test it.
     */
    public WrappedText body;
    public String[][] attachmentRows;
    public String[][] attachmentTypes;
    /** The addresses that a reply and a reply to all go to. */
    public String replyTo = "";
    public String replyAll = "";
    /** The headers that the details show in full: from, to, cc ("" none), subject and date. */
    public String from = "";
    public String to = "";
    public String cc = "";
    public String subject = "";
    public String date = "";

    /** The conversation that the message belongs to. */
    public Long conversationId;

    /**
     * Only the list fields are set here. The detail headers start as "" because MessageDetails
     * calls length() on them, so a null would throw there.
     */
    public Message(MailClient account, Long id, String sender, String recipients, String timeLabel, boolean hasAttachment) {
        this.account = account;
        this.id = id;
        this.sender = sender;
        this.recipients = recipients;
        this.timeLabel = timeLabel;
        this.hasAttachment = hasAttachment;
    }

    public MailClient owner() {
        return account;
    }

    // true once the body has been fetched
    public boolean isFetched() {
        return body != null;
    }

    public boolean isUnread() {
        return unread;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isSpam() {
        return spam;
    }

    public boolean isExpandable() {
        // An unfetched message, or one whose body has no lines, is never expandable.
        return body != null && body.hasLines();
    }

    public String[][] getAttachmentRows() {
        return attachmentRows;
    }

    public String[][] getAttachmentTypes() {
        return attachmentTypes;
    }
}
