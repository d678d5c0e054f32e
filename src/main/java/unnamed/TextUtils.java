package unnamed;

import java.util.Vector;

public final class TextUtils {
    static {
        new BufferPool(32);
    }

    private static boolean isSpace(char c) {
        return ' ' == c;
    }

    /**
     * Tells whether a line may break between two characters: before a space, or after a hyphen or a slash.
     */
    static boolean isBreakBetween(char before, char after) {
        return (isSpace(after) && !isSpace(before)) || ((before == '-' || before == '/') && !isSpace(after));
    }

    public static void drawTruncated(GraphicsCanvas g, int x, int y, String text, int maxPixels) {
        drawEllipsized(g, x, y, text, maxPixels, "...");
    }

    public static void drawText(GraphicsCanvas g, Font2 font, String text, int x, int y, int[] size, SymbolStrip symbols) {
        drawMarked(g, font, text, 0, text.length(), x, y, size, symbols);
    }

    public static int fitCount(String text, Font2 font, int maxPixels) {
        if (maxPixels <= 0) {
            return 0;
        }
        int length = text.length();
        int stringWidth = font.stringWidth(text);
        if (stringWidth > maxPixels) {
            if (stringWidth > maxPixels * 2) {
                // Much too wide: scan forward from the start instead of backward
                int i = 0;
                while (i < length) {
                    int width = font.substringWidth(text, 0, i);
                    if (width < maxPixels) {
                        i++;
                        continue;
                    }
                    if (width != maxPixels) {
                        return i - 1;
                    }
                    break;
                }
                return i;
            }
            while (length > 0 && font.substringWidth(text, 0, length) > maxPixels) {
                length--;
            }
        }
        return length;
    }

    public static void drawEllipsized(GraphicsCanvas g, int x, int y, String text, int maxPixels, String suffix) {
        if (maxPixels > 0) {
            Font2 font = g.getFont();
            if (font.stringWidth(text) <= maxPixels) {
                g.drawString(text, x, y);
                return;
            }
            int fitCount = fitCount(text, font, maxPixels - font.stringWidth(suffix));
            while (fitCount > 0 && isSpace(text.charAt(fitCount - 1))) {
                fitCount--;
            }
            int suffixX = x + font.substringWidth(text, 0, fitCount);
            g.drawSubstring(text, 0, fitCount, x, y);
            g.drawString(suffix, suffixX, y);
        }
    }

    public static void drawMarked(GraphicsCanvas g, Font2 font, String text, int begin, int len, int x, int y, int[] size, SymbolStrip symbols) {
        int advance = 0;
        int end = begin + len;
        int height = font.getHeight();
        if (g != null) {
            g.setFont(font);
        }
        int sep;
        while (true) {
            // Character 1 marks the start of a two-character marker sequence
            sep = text.indexOf(1, begin);
            if (sep < 0 || sep >= end) {
                if (begin < end) {
                    if (begin != 0 || end != text.length()) {
                        text = text.substring(begin, end);
                    }
                    if (g != null) {
                        g.drawString(text, x + advance, y);
                    }
                    if (size != null) {
                        advance += font.stringWidth(text);
                    }
                }
                if (size != null) {
                    size[0] = advance;
                    size[1] = height;
                }
                return;
            }
            String segment = text.substring(begin, sep);
            if (g != null) {
                g.drawString(segment, x + advance, y);
            }
            advance += font.stringWidth(segment);
            if (sep + 1 < end) {
                break;
            }
            begin = sep + 2;
        }
        text.charAt(sep + 1);
        String characters = symbols.characters;
    }

    public static int[] measureChars(Font2 font, String text, SymbolStrip symbols) {
        int n = text.length();
        int[] widths = new int[n + 1];
        int total = 0;
        for (int i = 1; i <= n; i++) {
            char c = text.charAt(i - 1);
            if (c == '\u0001') {
                if (i < n) {
                    widths[i] = font.stringWidth(text.substring(i - 1, i + 1));
                    total += widths[i];
                    i++;
                    widths[i] = 0;
                } else {
                    widths[i] = 0;
                }
            } else {
                widths[i] = font.charWidth(c);
                total += widths[i];
            }
        }
        widths[0] = total;
        return widths;
    }

    public static String[] wrapText(Font2 font, String text, int maxWidth, int maxLines, SymbolStrip symbols, boolean breakAtNewlines) {
        if (font != null && text != null && maxWidth > 0 && text.length() != 0) {
            if (maxLines <= 0) {
                maxLines = Integer.MAX_VALUE;
            }
            int[] widths = measureChars(font, text, symbols);
            if (!breakAtNewlines && widths[0] <= maxWidth) {
                return new String[]{text};
            }
            Vector lines = new Vector();
            int count = text.length();
            int breakBefore = 1;
            while (true) {
                if (breakBefore >= text.length()) {
                    breakBefore = -1;
                    break;
                }
                if (isBreakBetween(text.charAt(breakBefore - 1), text.charAt(breakBefore))) {
                    break;
                }
                breakBefore++;
            }
            if (breakAtNewlines || (breakBefore >= 0 && lines.size() <= maxLines)) {
                int pos = 0;
                for (int charIdx = 1; charIdx < widths.length; charIdx = pos + 1) {
                    boolean atNewline = false;
                    for (int len = 0; charIdx < widths.length
                            && (len + widths[charIdx] <= maxWidth || (breakAtNewlines && text.charAt(charIdx - 1) == '\n') || charIdx - 1 == pos); len += widths[charIdx], charIdx++) {
                        if (breakAtNewlines && text.charAt(charIdx - 1) == '\n') {
                            charIdx++;
                            atNewline = true;
                            break;
                        }
                    }
                    int end = charIdx - 1;
                    int breakAfter = (atNewline && end > pos) ? end - 1 : end;
                    String line = text.substring(pos, breakAfter);
                    while (end < count && isSpace(text.charAt(end))) {
                        end++;
                    }
                    // Prefer breaking the line at the last allowed break position
                    if (!atNewline && end == charIdx - 1 && charIdx < widths.length) {
                        char next = text.charAt(end);
                        int breakPosn;
                        if (isBreakBetween(line.charAt(line.length() - 1), next)) {
                            breakPosn = line.length();
                        } else {
                            breakPosn = -1;
                            for (int i = line.length() - 1; i >= 1; i--) {
                                if (isBreakBetween(line.charAt(i - 1), line.charAt(i))) {
                                    breakPosn = i;
                                    break;
                                }
                            }
                        }
                        if (breakPosn >= 0) {
                            end = pos + breakPosn;
                            line = text.substring(pos, end);
                        }
                    }
                    pos = end;
                    while (line.length() > 0 && isSpace(line.charAt(line.length() - 1))) {
                        line = line.substring(0, line.length() - 1);
                    }
                    lines.addElement(line);
                }
            }
            if (!breakAtNewlines && (breakBefore < 0 || lines.size() > maxLines)) {
                // Fall back to breaking at any character
                int pos = 0;
                int end = 1;
                lines.removeAllElements();
                for (; end < widths.length; end = pos + 1) {
                    int len = 0;
                    while (end < widths.length && (len + widths[end] <= maxWidth || end - 1 == pos)) {
                        len += widths[end];
                        end++;
                    }
                    int stop = end - 1;
                    String line = text.substring(pos, stop);
                    while (stop < count && isSpace(text.charAt(stop))) {
                        stop++;
                    }
                    pos = stop;
                    lines.addElement(line);
                }
            }
            String[] out = new String[lines.size()];
            lines.copyInto(out);
            return out;
        }
        return new String[0];
    }
}
