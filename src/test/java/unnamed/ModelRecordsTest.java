/*
 * Writes contacts and queued requests to a byte stream with their own writers and reads them back
 * with the matching readers, checking that each field survives the round trip. Both tests pass
 * null where the readers and constructors take an owner, so the records are exercised without an
 * account behind them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/** The records the accounts keep: contacts and queued requests read back as written. */
public class ModelRecordsTest {

    @Test
    public void contactsReadBackAsWrittenInTheirOrder() throws IOException {
        Vector fields = new Vector();
        fields.addElement(new ContactField(ContactField.EMAIL, "Home", "ann@example.com", "mailto:ann@example.com", null));
        fields.addElement(new ContactField(ContactField.MOBILE, "Mobile", "555 0100", "tel:5550100", "work"));
        // The second contact has no label and null fields, so it checks that absent members come
        // back as a null label and zero entries.
        MailRecipient[] contacts = {
            new MailRecipient(null, new Long(1L), "Ann Lee", null, fields),
            new MailRecipient(null, new Long(2L), null, null, null),
        };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MailRecipient.writeArray(new DataOutputStream(bytes), contacts);

        // readFrom takes the count from the stream, so both contacts written by writeArray come
        // back in their written order.
        MailRecipient[] read = MailRecipient.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
        assertEquals(2, read.length);
        assertEquals(new Long(1L), read[0].uid);
        assertEquals("Ann Lee", read[0].label);
        // No separate address was given for this contact, so its email is expected to be taken
        // from the value of its EMAIL field.
        assertEquals("ann@example.com", read[0].email);
        assertEquals(2, read[0].getEntryCount());
        ContactField mobile = read[0].getEntry(1);
        assertEquals("Mobile", mobile.displayName);
        assertEquals("555 0100", mobile.value);
        assertEquals("work", mobile.extra);
        // format swaps the scheme of the stored link: tel:5550100 with sms: gives sms:5550100.
        assertEquals("sms:5550100", mobile.format("sms:"));
        assertTrue(mobile.isCallable());
        assertNull(read[1].label);
        assertEquals(0, read[1].getEntryCount());
    }

    @Test
    public void queuedRequestsReadBackAsWritten() throws IOException {
        Request action = new Request(null, Request.ACTION);
        action.action = FolderIds.STAR;
        action.conversationId = new Long(42L);
        action.isSpam = true;
        Request send = new Request(null, Request.SEND);
        send.draft = new TextInputScreen(1, "to@x", "cc@x", "", "Re: hi", "body", null, 77L);
        send.messageId = new Long(9L);
        send.attachmentTypes = new String[][] { { "a.png", "image/png" } };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Both requests go to one stream back to back, so each read must consume exactly one
        // record, or the second read would start in the middle of the first.
        action.write(out);
        send.write(out);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Request readAction = Request.read(null, in);
        assertEquals(Request.ACTION, readAction.type);
        assertEquals(FolderIds.STAR, readAction.action);
        assertEquals(new Long(42L), readAction.conversationId);
        // messageId was never set on the action, so it must come back null rather than as some
        // default number.
        assertNull(readAction.messageId);
        assertTrue(readAction.isSpam);
        Request readSend = Request.read(null, in);
        // The draft's kind, addresses, subject, body and time are all expected to survive inside
        // the SEND request.
        assertEquals(1, readSend.draft.getKind());
        assertEquals("to@x", readSend.draft.getTo());
        assertEquals("cc@x", readSend.draft.getCc());
        assertEquals("Re: hi", readSend.draft.getSubject());
        assertEquals("body", readSend.draft.getBody());
        assertEquals(77L, readSend.draft.getTime());
        assertEquals("", readSend.conversationSubject);
        assertEquals(new Long(9L), readSend.messageId);
        assertEquals("image/png", readSend.attachmentTypes[0][1]);
    }
}
