package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public final class MailRecipient implements ItemComparator {
    public final MailClient folder;
    public final Long uid;
    public final String label;
    public final String email;
    public final GraphicsCanvas icon;
    private final Vector addresses;
    public final String name;
    private final String[] tokens;
    private final String displayText;
    private final String sortKey;
    private static final String[] recipientHeaders = new String[]{"to", "from", "cc", "bcc"};

    public final String toString() {
        return this.displayText;
    }

    public final int compare(Object obj, Object obj2) {
        MailRecipient mailRecipient = (MailRecipient) obj;
        MailRecipient mailRecipient2 = (MailRecipient) obj2;
        return mailRecipient.sortKey.compareTo(mailRecipient2.sortKey);
    }

    public final boolean isMarked() {
        Object callable = ContactField.CALLABLE;
        int entryCount = getEntryCount();
        for (int i = 0; i < entryCount; i++) {
            if (getEntry(i).hasType(callable)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNotBlank(String str) {
        return str != null && str.length() != 0 && str.trim().length() != 0;
    }

    public final ContactField getEntry(int i) {
        if (this.addresses != null) {
            return (ContactField) this.addresses.elementAt(i);
        }
        throw new IndexOutOfBoundsException();
    }

    public final int getEntryCount() {
        return this.addresses != null ? this.addresses.size() : 0;
    }

    public final String displayNameFor(String str) {
        return this.name == null ? str : this.name;
    }

    public static MailRecipient[] sortedCopy(MailRecipient[] mailRecipientArr) {
        int length = mailRecipientArr.length;
        MailRecipient[] mailRecipientArr2 = new MailRecipient[length];
        int i = length;
        System.arraycopy(mailRecipientArr, 0, mailRecipientArr2, 0, i);
        if (i > 1) {
            MailController.sort(mailRecipientArr2, mailRecipientArr[0]);
        }
        return mailRecipientArr2;
    }

    public static String formatAddress(String str, String str2) {
        if (str != null) {
            if (str2 != null) {
                StringBuffer buffer = new StringBuffer(str.length() + str2.length() + 8);
                buffer.append(' ');
                buffer.append(str);
                // Escape quotes in the name, then wrap it in quotes
                TextUtil.replace("\"", "\\\"", buffer);
                buffer.setCharAt(0, '"');
                buffer.append('"');
                buffer.append(' ');
                buffer.append('<');
                buffer.append(str2);
                buffer.append('>');
                return buffer.toString();
            }
            return str;
        }
        return str2;
    }

    public static MailRecipient[] readFrom(DataInput dataInput, MailClient mailClient) throws IOException {
        int i = dataInput.readInt();
        MailRecipient[] mailRecipientArr = new MailRecipient[i];
        while (--i >= 0) {
            if (dataInput.readInt() != 1) {
                throw new IOException();
            }
            Long l = new Long(dataInput.readLong());
            String str = null;
            if (dataInput.readBoolean()) {
                str = dataInput.readUTF();
            }
            int readInt = dataInput.readInt();
            Vector vector = null;
            if (readInt != 0) {
                vector = new Vector(readInt);
            }
            while (--readInt >= 0) {
                vector.addElement(ContactField.read(dataInput));
            }
            mailRecipientArr[i] = new MailRecipient(mailClient, l, str, null, vector);
        }
        return mailRecipientArr;
    }

    public MailRecipient(MailClient mailClient, Long l, String str, GraphicsCanvas graphicsCanvas, Vector vector) {
        if (l == null) {
            throw new NullPointerException();
        }
        this.folder = mailClient;
        this.uid = l;
        this.label = str;
        this.icon = graphicsCanvas;
        this.addresses = vector;
        String str2 = null;
        int entryCount = getEntryCount();
        for (int i = 0; i < entryCount; i++) {
            ContactField entry = getEntry(i);
            if (entry.isEmail() && isNotBlank(entry.value)) {
                str2 = entry.value;
                break;
            }
        }
        this.email = str2;
        String str3 = this.email;
        if (!isNotBlank(str)) {
            if (str3 != null) {
                int indexOf = str3.indexOf(64);
                if (indexOf != -1) {
                    str3 = str3.substring(0, indexOf);
                }
            }
        } else {
            str3 = str;
        }
        this.name = str3;
        String[] strArr = new String[0];
        if (isNotBlank(str)) {
            String lowerCase = str.toLowerCase();
            strArr = TextUtil.split(lowerCase, ' ');
            if (strArr.length != 0) {
                strArr[0] = lowerCase;
            }
        }
        this.tokens = strArr;
        this.displayText = formatAddress(str, this.email);
        this.sortKey = displayNameFor("").toLowerCase();
    }

    public final String buildSearchQuery() {
        StringBuffer stringBuffer = null;
        int entryCount = getEntryCount();
        for (int i = 0; i < entryCount; i++) {
            ContactField entry = getEntry(i);
            if (entry.isEmail()) {
                if (stringBuffer == null) {
                    stringBuffer = new StringBuffer();
                } else {
                    stringBuffer.append(" OR ");
                }
                String str = entry.value;
                for (int i2 = 0; i2 < recipientHeaders.length; i2++) {
                    if (i2 != 0) {
                        stringBuffer.append(" OR ");
                    }
                    stringBuffer.append(recipientHeaders[i2]).append(":").append(str);
                }
            }
        }
        String str2 = null;
        if (stringBuffer != null) {
            str2 = stringBuffer.toString();
        }
        return str2;
    }

    public static void writeArray(DataOutput dataOutput, MailRecipient[] mailRecipientArr) throws IOException {
        int length = mailRecipientArr.length;
        dataOutput.writeInt(length);
        while (--length >= 0) {
            MailRecipient mailRecipient = mailRecipientArr[length];
            MailClient mailClient = mailRecipient.folder;
            dataOutput.writeInt(1);
            dataOutput.writeLong(mailRecipient.uid.longValue());
            dataOutput.writeBoolean(mailRecipient.label != null);
            if (mailRecipient.label != null) {
                dataOutput.writeUTF(mailRecipient.label);
            }
            int entryCount = mailRecipient.getEntryCount();
            dataOutput.writeInt(entryCount);
            for (int i = 0; i < entryCount; i++) {
                ((ContactField) mailRecipient.addresses.elementAt(i)).write(dataOutput);
            }
        }
    }

    public final boolean matchesPrefix(String str) {
        boolean z;
        boolean z2;
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 >= this.tokens.length) {
                z = false;
                break;
            } else if (this.tokens[i2].startsWith(str)) {
                z = true;
                break;
            } else {
                i = i2 + 1;
            }
        }
        if (!z) {
            Object email = ContactField.EMAIL;
            int entryCount = getEntryCount();
            int i3 = 0;
            while (true) {
                int i4 = i3;
                if (i4 >= entryCount) {
                    z2 = false;
                    break;
                }
                ContactField entry = getEntry(i4);
                if (entry.hasType(email) && entry.valueStartsWith(str)) {
                    z2 = true;
                    break;
                }
                i3 = i4 + 1;
            }
        } else {
            z2 = true;
        }
        return z2;
    }
}
