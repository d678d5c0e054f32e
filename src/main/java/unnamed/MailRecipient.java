/*
 * Holds one recipient: a required uid, an optional label and a list of contact fields. The
 * constructor derives everything else once: the email from the first non-blank email field, a
 * display name, lowercase search tokens, a quoted "name <email>" text and a sort key. The class is
 * also the comparator used for sorting recipients by that key. readFrom and writeArray share a
 * stream format, and matchesPrefix tests typed text against label tokens and email fields.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public final class MailRecipient implements ItemComparator {
    public final MailClient account;
    public final Long uid;
    public final String label;
    public final String email;
    public final GraphicsCanvas icon;
    private final Vector fields;
    public final String name;
    private final String[] tokens;
    private final String displayText;
    private final String sortKey;
    /**
     * Each header is paired with every email address in buildSearchQuery.
     */
    private static final String[] recipientHeaders = new String[]{"to", "from", "cc", "bcc"};

    public final String toString() {
        return this.displayText;
    }

    /**
     * Sorting is case-insensitive through the lowercased sort key; a recipient with neither a
     * label nor an email has key "" and sorts first.
     */
    public final int compare(Object left, Object right) {
        MailRecipient first = (MailRecipient) left;
        MailRecipient second = (MailRecipient) right;
        return first.sortKey.compareTo(second.sortKey);
    }

    public final boolean isCallable() {
        int entryCount = getEntryCount();
        for (int i = 0; i < entryCount; i++) {
            if (getEntry(i).hasType(ContactField.CALLABLE)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNotBlank(String str) {
        // trim strips characters up to space, so a value counts only if it has a visible
        // character.
        return str != null && str.length() != 0 && str.trim().length() != 0;
    }

    public final ContactField getEntry(int i) {
        if (this.fields != null) {
            return (ContactField) this.fields.elementAt(i);
        }
        // With no fields, any index throws.
        throw new IndexOutOfBoundsException();
    }

    public final int getEntryCount() {
        return this.fields != null ? this.fields.size() : 0;
    }

    public final String displayNameFor(String fallback) {
        return this.name == null ? fallback : this.name;
    }

    public static MailRecipient[] sortedCopy(MailRecipient[] recipients) {
        int length = recipients.length;
        MailRecipient[] sorted = new MailRecipient[length];
        System.arraycopy(recipients, 0, sorted, 0, length);
        if (length > 1) {
            // The first element acts as the comparator, since compare ignores its own instance;
            // the input array keeps its order.
            MailController.sort(sorted, recipients[0]);
        }
        return sorted;
    }

    public static String formatAddress(String name, String address) {
        if (name != null) {
            if (address != null) {
                // A leading space holds the spot for the opening quote, so the escaping step
                // leaves it alone. Example: name `Al "Bo"` and a@b give `"Al \"Bo\"" <a@b>`. With
                // one part missing the other is returned, and with both missing, null.
                StringBuffer buffer = new StringBuffer(name.length() + address.length() + 8);
                buffer.append(' ');
                buffer.append(name);
                // Escape quotes in the name, then wrap it in quotes
                TextUtil.replace("\"", "\\\"", buffer);
                buffer.setCharAt(0, '"');
                buffer.append('"');
                buffer.append(' ');
                buffer.append('<');
                buffer.append(address);
                buffer.append('>');
                return buffer.toString();
            }
            return name;
        }
        return address;
    }

    public static MailRecipient[] readFrom(DataInput input, MailClient account) throws IOException {
        // Stream format: a count, then per recipient a version int 1, the uid, a has-label flag
        // with an optional UTF label, a field count and the fields. Slots are filled from the last
        // index down, matching the reverse order of writeArray, so the order survives a round
        // trip.
        int i = input.readInt();
        MailRecipient[] recipients = new MailRecipient[i];
        while (--i >= 0) {
            if (input.readInt() != 1) {
                // Any record version other than 1 is rejected.
                throw new IOException();
            }
            Long id = new Long(input.readLong());
            String name = null;
            if (input.readBoolean()) {
                name = input.readUTF();
            }
            int fieldCount = input.readInt();
            Vector fields = null;
            if (fieldCount != 0) {
                fields = new Vector(fieldCount);
            }
            while (--fieldCount >= 0) {
                fields.addElement(ContactField.read(input));
            }
            // Icons are not stored in the stream, so restored recipients have a null icon.
            recipients[i] = new MailRecipient(account, id, name, null, fields);
        }
        return recipients;
    }

    public MailRecipient(MailClient account, Long uid, String label, GraphicsCanvas icon, Vector fields) {
        if (uid == null) {
            throw new NullPointerException();
        }
        this.account = account;
        this.uid = uid;
        this.label = label;
        this.icon = icon;
        this.fields = fields;
        String email = null;
        int entryCount = getEntryCount();
        for (int i = 0; i < entryCount; i++) {
            ContactField entry = getEntry(i);
            // The first email field with a non-blank value wins.
            if (entry.isEmail() && isNotBlank(entry.value)) {
                email = entry.value;
                break;
            }
        }
        this.email = email;
        String name = this.email;
        if (!isNotBlank(label)) {
            if (name != null) {
                int at = name.indexOf(64);
                if (at != -1) {
                    name = name.substring(0, at);
                }
            }
        } else {
            name = label;
        }
        this.name = name;
        String[] tokens = new String[0];
        if (isNotBlank(label)) {
            String lower = label.toLowerCase();
            // The first token is replaced by the whole lowercased label so that a prefix can match
            // across spaces. Example: "Ann Lee" gives ["ann lee", "lee"].
            tokens = TextUtil.split(lower, ' ');
            if (tokens.length != 0) {
                tokens[0] = lower;
            }
        }
        this.tokens = tokens;
        this.displayText = formatAddress(label, this.email);
        // The key is "" when there is no name.
        this.sortKey = displayNameFor("").toLowerCase();
    }

    /**
     * Example: one address a@b gives "to:a@b OR from:a@b OR cc:a@b OR bcc:a@b". Further email
     * fields add four more terms each, joined by OR. Returns null when there are no email fields.
     */
    public final String buildSearchQuery() {
        StringBuffer query = null;
        int entryCount = getEntryCount();
        for (int i = 0; i < entryCount; i++) {
            ContactField entry = getEntry(i);
            if (entry.isEmail()) {
                if (query == null) {
                    query = new StringBuffer();
                } else {
                    query.append(" OR ");
                }
                String address = entry.value;
                for (int j = 0; j < recipientHeaders.length; j++) {
                    if (j != 0) {
                        query.append(" OR ");
                    }
                    query.append(recipientHeaders[j]).append(":").append(address);
                }
            }
        }
        String result = null;
        if (query != null) {
            result = query.toString();
        }
        return result;
    }

    public static void writeArray(DataOutput output, MailRecipient[] recipients) throws IOException {
        int length = recipients.length;
        output.writeInt(length);
        while (--length >= 0) {
            MailRecipient recipient = recipients[length];
            // The version marker that readFrom checks.
            output.writeInt(1);
            output.writeLong(recipient.uid.longValue());
            output.writeBoolean(recipient.label != null);
            if (recipient.label != null) {
                output.writeUTF(recipient.label);
            }
            int entryCount = recipient.getEntryCount();
            output.writeInt(entryCount);
            for (int i = 0; i < entryCount; i++) {
                ((ContactField) recipient.fields.elementAt(i)).write(output);
            }
        }
    }

    /**
     * Label tokens are lowercase, but the prefix is not lowercased here. EMAIL-typed fields are
     * tried only when no token matches.
     */
    public final boolean matchesPrefix(String prefix) {
        boolean nameMatches;
        boolean matches;
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 >= this.tokens.length) {
                nameMatches = false;
                break;
            } else if (this.tokens[i2].startsWith(prefix)) {
                nameMatches = true;
                break;
            } else {
                i = i2 + 1;
            }
        }
        if (!nameMatches) {
            Object email = ContactField.EMAIL;
            int entryCount = getEntryCount();
            int i3 = 0;
            while (true) {
                int i4 = i3;
                if (i4 >= entryCount) {
                    matches = false;
                    break;
                }
                ContactField entry = getEntry(i4);
                if (entry.hasType(email) && entry.valueStartsWith(prefix)) {
                    matches = true;
                    break;
                }
                i3 = i4 + 1;
            }
        } else {
            matches = true;
        }
        return matches;
    }
}
