package unnamed;

// A message draft: its kind (0 new, 1 reply, 2 reply to all, 3 forward), recipients, subject, body,
// the message it answers and its time.
public interface MessageDraft {
    int getKind();

    String getTo();

    String getCc();

    String getBcc();

    String getSubject();

    String getBody();

    /**
     * The message being answered or forwarded, according to getKind.
     */
    Message getOriginal();

    long getTime();
}
