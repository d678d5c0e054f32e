// Part of the replacement of the mail server, written for this project's tests and runs:
// the string table "strings_remote.dat", made from a text file of one string per line.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The remote string table. The text file holds, after its leading "#" comment
 * lines, one string per line in index order, with "\n" for a line break and
 * "\\" for a backslash. The binary form is the one the client reads:
 * uint16 0xFAB2 ; uint16 stringCount ; uint16 tableCount ; tableCount x
 * { UTF locale ; int32 skip } ; then stringCount x UTF.
 */
public final class StringTable {
    /** The number of strings the client requires in the remote table. */
    public static final int COUNT = 345;

    private final String locale;
    private final String[] strings;

    public StringTable(String locale, String[] strings) {
        this.locale = locale;
        this.strings = strings;
    }

    /** Reads the text file; it must hold exactly {@link #COUNT} strings. */
    public static StringTable read(Path file, String locale) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        int first = 0;
        while (first < lines.size() && lines.get(first).startsWith("#")) {
            first++;
        }
        List<String> strings = new ArrayList<>();
        for (int i = first; i < lines.size(); i++) {
            strings.add(unescape(lines.get(i)));
        }
        if (strings.size() != COUNT) {
            throw new IOException(file + ": " + strings.size() + " strings, expected " + COUNT);
        }
        return new StringTable(locale, strings.toArray(new String[0]));
    }

    static String unescape(String line) {
        StringBuilder out = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                char next = line.charAt(++i);
                out.append(next == 'n' ? '\n' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** The table in the client's binary format, with this table's locale as its only table. */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0xFAB2);
        out.writeShort(strings.length);
        out.writeShort(1);
        out.writeUTF(locale);
        out.writeInt(0);
        for (String s : strings) {
            out.writeUTF(s);
        }
        out.close();
        return bytes.toByteArray();
    }
}
