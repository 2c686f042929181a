/*
 * Wraps a string into lines that fit a pixel width, using one shared instance whose fields hold
 * the state of the wrap in progress. wrap resets that state and calls nextLine until it returns
 * -1, cutting one substring per call from lineStart to the returned index. Widths come from the
 * system Font when TextRenderer.getMode() is 1, or from the glyph table when it is 2. The returned
 * Vector is the same object on every call, so its contents are replaced by the next wrap.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class LineBreaker {
    private static final LineBreaker instance = new LineBreaker();

    private Font font;
    private int maxWidth;
    private String text;
    private int pos;
    private int lineStart;
    private int lineEnd;
    /** 1 breaks lines only at whitespace, any other value breaks at any character. */
    private int mode;

    /**
     * Cleared at the start of each wrap, so a caller must copy it before wrapping again, as
     * TextRenderer.wrapLine does.
     */
    private Vector lines = new Vector();

    private final static LineBreaker getInstance() {
        return instance;
    }

    private LineBreaker() {
    }

    private final Vector wrap(Font font, String text, int maxWidth) {
        this.font = font;
        this.text = text;
        this.maxWidth = maxWidth;
        this.lines.removeAllElements();
        this.pos = 0;
        this.lineStart = 0;
        this.lineEnd = 0;

        // Each returned index closes the current line and opens the next; -1 means the text is
        // used up.
        for(this.lineEnd = this.nextLine(); this.lineEnd != -1; this.lineEnd = this.nextLine()) {
             this.lines.addElement(this.text.substring(this.lineStart, this.lineEnd));
             this.lineStart = this.lineEnd;
        }

        return this.lines;
    }

    /**
     * Extends end one word at a time (mode 1) or one character at a time while pos keeps the last
     * end that fit. For "ab cd" with room for "ab" only, "ab" fits (pos 2), "ab cd" does not, and
     * pos + 1 = 3 is returned, giving the line "ab " with the space included; the next call
     * returns 5 for "cd".
     */
    private final int nextLine() {
        int end = this.pos;
        int length = this.text.length();
        if (this.pos >= length) {
            return -1;
        } else {
            int start = this.pos;

            while (true) {
                // In mode 1 the scan stops at the first character at or below a space; in any
                // other mode it runs to the end of the text.
                if (end < length && this.text.charAt(end) > ' ' && this.mode == 1 || end < length && this.mode != 1) {
                    ++end;
                    continue;
                }

                int width = 0;
                // For any other renderer mode the width stays 0, so every candidate fits.
                if (TextRenderer.getMode() == 1) {
                    width = this.font.stringWidth(this.text.substring(start, end));
                } else if (TextRenderer.getMode() == 2) {
                    width = this.measure(this.text.substring(start, end));
                }

                // the first word alone is too wide, so cut it where it fits; no break char
                // follows the cut, so the line ends there
                if (this.pos == start && width > this.maxWidth) {
                    if (TextRenderer.getMode() == 1) {
                        do {
                        } while(this.font.stringWidth(this.text.substring(start, --end)) > this.maxWidth);
                    } else if (TextRenderer.getMode() == 2) {
                        do {
                        } while(this.measure(this.text.substring(start, --end)) > this.maxWidth);
                    }

                    this.pos = end;
                    return end;
                }

                if (width <= this.maxWidth) {
                    this.pos = end;
                }

                // Stops on overflow, at the end of the text or at a newline; otherwise the break
                // character is taken in and the scan goes on.
                if (width > this.maxWidth || end >= length || this.text.charAt(end) == '\n') {
                    break;
                }
                ++end;
            }

            // Steps past the break character after the line unless the text has ended.
            return this.pos >= length ? this.pos : ++this.pos;
        }
    }

    /**
     * Sums column 2 of the glyph table row at char - 32; characters outside the table throw and
     * are measured with the font instead.
     */
    private final int measure(String text) {
        int width = 0;

        for(int i = 0; i < text.length(); ++i) {
            try {
                width += TextRenderer.getGlyphWidths()[text.charAt(i) - 32][2];
            } catch (Exception e) {
                width += this.font.charWidth(text.charAt(i));
            }
        }

        return width;
    }

    public final static LineBreaker acquire() {
        return getInstance();
    }

    public final static void setMode(LineBreaker breaker, int mode) {
        breaker.mode = mode;
    }

    public final static Vector wrapText(LineBreaker breaker, Font font, String text, int maxWidth) {
        return breaker.wrap(font, text, maxWidth);
    }
}
