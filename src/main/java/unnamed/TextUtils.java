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

    public static void drawText(GraphicsCanvas g, Font2 font, String text, int x, int y, int[] size, SymbolStrip vector) {
        drawMarked(g, font, text, 0, text.length(), x, y, size, vector);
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

    public static void drawEllipsized(GraphicsCanvas graphicsCanvas, int i, int i2, String str, int maxPixels, String str2) {
        if (maxPixels > 0) {
            Font2 font = graphicsCanvas.getFont();
            if (font.stringWidth(str) <= maxPixels) {
                graphicsCanvas.drawString(str, i, i2);
                return;
            }
            int fitCount = fitCount(str, font, maxPixels - font.stringWidth(str2));
            while (fitCount > 0 && isSpace(str.charAt(fitCount - 1))) {
                fitCount--;
            }
            int substringWidth = i + font.substringWidth(str, 0, fitCount);
            graphicsCanvas.drawSubstring(str, 0, fitCount, i, i2);
            graphicsCanvas.drawString(str2, substringWidth, i2);
        }
    }

    public static void drawMarked(GraphicsCanvas g, Font2 font, String text, int begin, int len, int x, int y, int[] size, SymbolStrip globs) {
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
            String str2 = text.substring(begin, sep);
            if (g != null) {
                g.drawString(str2, x + advance, y);
            }
            advance += font.stringWidth(str2);
            if (sep + 1 < end) {
                break;
            }
            begin = sep + 2;
        }
        text.charAt(sep + 1);
        String marker = globs.marker;
    }

    public static int[] measureChars(Font2 font, String text, SymbolStrip globs) {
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

    public static String[] wrapText(Font2 font, String str, int i, int maxLines, SymbolStrip cache, boolean z) {
        if (font != null && str != null && i > 0 && str.length() != 0) {
            if (maxLines <= 0) {
                maxLines = Integer.MAX_VALUE;
            }
            int[] widths = measureChars(font, str, cache);
            if (!z && widths[0] <= i) {
                return new String[]{str};
            }
            Vector lines = new Vector();
            int count = str.length();
            int breakBefore = 1;
            while (true) {
                if (breakBefore >= str.length()) {
                    breakBefore = -1;
                    break;
                }
                if (isBreakBetween(str.charAt(breakBefore - 1), str.charAt(breakBefore))) {
                    break;
                }
                breakBefore++;
            }
            if (z || (breakBefore >= 0 && lines.size() <= maxLines)) {
                int pos = 0;
                for (int charIdx = 1; charIdx < widths.length; charIdx = pos + 1) {
                    boolean flag = false;
                    for (int len = 0; charIdx < widths.length
                            && (len + widths[charIdx] <= i || (z && str.charAt(charIdx - 1) == '\n') || charIdx - 1 == pos); len += widths[charIdx], charIdx++) {
                        if (z && str.charAt(charIdx - 1) == '\n') {
                            charIdx++;
                            flag = true;
                            break;
                        }
                    }
                    int end = charIdx - 1;
                    int breakAfter = (flag && end > pos) ? end - 1 : end;
                    String line = str.substring(pos, breakAfter);
                    while (end < count && isSpace(str.charAt(end))) {
                        end++;
                    }
                    // Prefer breaking the line at the last allowed break position
                    if (!flag && end == charIdx - 1 && charIdx < widths.length) {
                        char cTmp = str.charAt(end);
                        int breakPosn;
                        if (isBreakBetween(line.charAt(line.length() - 1), cTmp)) {
                            breakPosn = line.length();
                        } else {
                            breakPosn = -1;
                            for (int i4 = line.length() - 1; i4 >= 1; i4--) {
                                if (isBreakBetween(line.charAt(i4 - 1), line.charAt(i4))) {
                                    breakPosn = i4;
                                    break;
                                }
                            }
                        }
                        if (breakPosn >= 0) {
                            end = pos + breakPosn;
                            line = str.substring(pos, end);
                        }
                    }
                    pos = end;
                    while (line.length() > 0 && isSpace(line.charAt(line.length() - 1))) {
                        line = line.substring(0, line.length() - 1);
                    }
                    lines.addElement(line);
                }
            }
            if (!z && (breakBefore < 0 || lines.size() > maxLines)) {
                // Fall back to breaking at any character
                int pos = 0;
                int end = 1;
                lines.removeAllElements();
                for (; end < widths.length; end = pos + 1) {
                    int len = 0;
                    while (end < widths.length && (len + widths[end] <= i || end - 1 == pos)) {
                        len += widths[end];
                        end++;
                    }
                    int stop = end - 1;
                    String line = str.substring(pos, stop);
                    while (stop < count && isSpace(str.charAt(stop))) {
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
