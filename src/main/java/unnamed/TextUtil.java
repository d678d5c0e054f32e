package unnamed;

import java.util.Vector;

/** String helpers for CLDC, which lacks them. */
public final class TextUtil {

    private TextUtil() {
    }

    /** Replaces, in place, every occurrence of pattern in buffer by value. */
    public static void replace(String pattern, String value, StringBuffer buffer) {
        int at = buffer.toString().indexOf(pattern);
        while (at >= 0) {
            buffer.delete(at, at + pattern.length());
            buffer.insert(at, value);
            // The search resumes after the inserted value, so a value that contains the pattern is
            // not replaced again.
            at = buffer.toString().indexOf(pattern, at + value.length());
        }
    }

    /** Splits text at each separator; empty parts are kept. */
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        // "a,,b" gives {"a", "", "b"}, "a," gives {"a", ""} and "" gives {""}.
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Puts args[i] in the place of each "{i}" of pattern. */
    public static String format(String pattern, String[] args) {
        StringBuffer buffer = new StringBuffer(pattern);
        for (int i = 0; i < args.length; i++) {
            // Places are filled in order, so a value that contains "{1}", put in at i = 0, is
            // itself replaced at i = 1.
            replace("{" + i + "}", args[i], buffer);
        }
        return buffer.toString();
    }

    public static int parseInt(String text, int fallback) {
        if (text != null) {
            try {
                // Surrounding spaces are ignored; null or text that is not a number gives the
                // fallback.
                return Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
            }
        }
        return fallback;
    }

    /** TRUE for "true", FALSE for "false" (any case), else null. */
    public static Boolean parse(String text) {
        if (text != null) {
            text = text.trim().toLowerCase();
            if (text.equals("true")) {
                return Boolean.TRUE;
            }
            if (text.equals("false")) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    public static boolean parseBoolean(String text, boolean fallback) {
        Boolean value = parse(text);
        return value != null ? value.booleanValue() : fallback;
    }

    public static boolean toBoolean(String text) {
        return parseBoolean(text, false);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static String nonNull(String text) {
        return text == null ? "" : text;
    }

    /** Line ends of typed text as "\n". */
    public static String normalize(String text) {
        StringBuffer buffer = new StringBuffer(nonNull(text));
        replace("\r\n", "\n", buffer);
        // CRLF goes first so that a pair becomes one "\n", not two; a lone CR then becomes "\n".
        return buffer.toString().replace('\r', '\n');
    }

    /** Whether a key code is a printable character. */
    public static boolean isCharacter(int code) {
        // Codes below a space, negative codes included, are not characters.
        return code >= ' ' && code <= 0xFFFF;
    }
}
