package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.Mailbox;

/**
 * The periodic check: a reply that comes into a conversation already unread in the Inbox shows in the list, at its
 * top, without a key press.
 */
public class NewMailTest {
    @Test
    public void aReplyIntoAnUnreadConversationShowsWithoutAKeyPress() throws Exception {
        // Both refresh intervals are set to 1000 so the periodic check runs often enough for the
        // wait below.
        App app = App.start("ActiveMailRefreshInterval: 1000", "PassiveMailRefreshInterval: 1000");
        try {
            app.signIn("alice", "wonderland");
            app.waitForRow("Lunch on Friday?");
            Mailbox.Conversation lunch = app.mailbox().search("bob@example.com", "subject:Lunch", 0, 1).get(0);
            // The reply answers the conversation's last message so that it joins this
            // conversation.
            long last = lunch.messages.get(lunch.messages.size() - 1).id;
            app.mailbox().send("bob@example.com", "alice@example.com", "", "", "Re: Lunch on Friday?",
                    "Or Saturday?", last, null);
            // 4 is the 3 messages already there plus the reply.
            app.waitFor("the conversation to grow and come first", () -> app.rows().get(0).count == 4);
            synchronized (app.lock()) {
                assertEquals("Lunch on Friday?", app.rows().get(0).subject);
            }
        } finally {
            app.stop();
        }
    }
}
