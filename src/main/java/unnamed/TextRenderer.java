/*
 * Measures, wraps and draws text in one of two static modes: mode 1 uses a system Font, mode 2
 * cuts glyphs out of a font image using a glyph table indexed by char - 32. The mode is shared by
 * every instance and is read by LineBreaker while it measures. setFont switches to mode 1. wrap
 * splits the text at newlines and wraps each piece with LineBreaker, which uses this renderer's
 * locale as its break mode.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextRenderer {
    /**
     * Static, so one setFont changes how every renderer and LineBreaker measure.
     */
    private static int mode = 1;

    private int height;

    /**
     * Index 0 and 1 are colors; drawing in colorPair[1] uses altImage, anything else uses
     * fontImage.
     */
    private int[] colorPair = new int[2];

    private Image fontImage;
    private Image altImage;
    private int color;
    /**
     * Each row gives the source x, source y and width of one glyph; the last row is the "(c)"
     * glyph.
     */
    private static int[][] glyphWidths;
    private int locale;

    private Font font;

    public TextRenderer(StringTable table) {
        // The locale becomes the LineBreaker mode, so locale 1 breaks only at whitespace and every
        // other locale may break at any character.
        locale = table.locale;
    }

    /**
     * Returns -1 for an unknown mode.
     */
    public final int getHeight() {
        switch(mode) {
            case 1:
                return font.getHeight();
            case 2:
                return height;
            default:
                return -1;
        }
    }

    public final int getStringWidth(String text) {
        switch(mode) {
            case 1:
                return font.stringWidth(text);
            case 2:
                int width = 0;
                for (int i = 0; i < text.length(); ++i) {
                    try {
                        width += glyphWidths[text.charAt(i) - 32][2];
                    } catch (Exception e) {
                        // A character outside the glyph table replaces this renderer's font with
                        // the small proportional system font before it is measured.
                        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                        width += font.charWidth(text.charAt(i));
                    }
                }
                return width;
        }

        return -1;
    }

    public final void setFont(Font f) {
        font = f;
        mode = 1;
    }

    /**
     * Splits at each '\n' and wraps each piece separately. A single trailing newline is dropped,
     * so "a\nb\n" gives the pieces "a" and "b". An empty piece such as the middle of "a\n\nb"
     * wraps to no lines, so blank lines do not appear in the result.
     */
    public final String[] wrap(String text, int width) {
        Vector paragraphs = new Vector();
        String rest = text;
        int newline = text.indexOf('\n');
        int total = 0;
        int offset = 0;

        for(; newline != -1; newline = rest.indexOf('\n')) {
            if (newline == rest.length() - 1) {
                rest = rest.substring(0, newline);
            } else {
                paragraphs.addElement(rest.substring(0, newline));
                rest = rest.substring(newline + 1);
            }
        }

        paragraphs.addElement(rest);
        String[][] wrapped = new String[paragraphs.size()][];

        for(int i = 0; i < paragraphs.size(); ++i) {
            wrapped[i] = wrapLine((String)paragraphs.elementAt(i), width);
            total += wrapped[i].length;
        }

        // Concatenates the wrapped pieces in order into one array.
        String[] lines = new String[total];

        for(int i = 0; i < wrapped.length; ++i) {
            System.arraycopy(wrapped[i], 0, lines, offset, wrapped[i].length);
            offset += wrapped[i].length;
        }

        return lines;
    }

    /**
     * Copies the shared LineBreaker vector so a later wrap cannot change the returned lines.
     */
    private String[] wrapLine(String text, int width) {
        LineBreaker breaker;
        LineBreaker.setMode(breaker = LineBreaker.acquire(), this.locale);
        Vector lines = LineBreaker.wrapText(breaker, this.font, text, width);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        int drawX = x;
        int drawY = y;
        int i;
        int[] glyph = null;
        if (mode == 1) {
            g.setFont(this.font);
            g.setColor(this.color);
            g.drawString(text, x, y, anchor);
        } else if (mode == 2) {
            // Mode 2 draws each character separately, advancing x by the glyph width; spaces only
            // advance.
            for(i = 0; i < text.length(); ++i) {
                try {
                    glyph = glyphWidths[((text.charAt(i)) - 32)];
                    if(text.charAt(i) == ' ') {
                       drawX += glyph[2];
                    } else {
                        // "(c)" is drawn with the last glyph of the table
                        if (i <= text.length() - 3 && text.substring(i, i + 3).equals("(c)")) {
                            glyph = glyphWidths[glyphWidths.length - 1];
                            i += 2;
                        }

                        // Holds only when color equals colorPair[1] and differs from colorPair[0].
                        if (this.color != this.colorPair[0]
                                && (this.color == this.colorPair[0]
                                || this.color == this.colorPair[1]) && this.color == this.colorPair[1]) {
                            g.drawRegion(this.altImage, glyph[0], glyph[1], glyph[2], this.height, Sprite.TRANS_NONE, drawX, drawY, anchor);
                        } else {
                            g.drawRegion(this.fontImage, glyph[0], glyph[1], glyph[2], this.height, Sprite.TRANS_NONE, drawX, drawY, anchor);
                        }

                        drawX += glyph[2];
                    }
                } catch (Exception e) {
                   // A character without a glyph is drawn with the current Graphics font, and x
                   // advances by that font's width for it.
                   g.setColor(this.color);
                   g.drawString((new StringBuffer()).append("").append(text.charAt(i)).toString(), drawX, drawY, anchor);
                   drawX += g.getFont().charWidth(text.charAt(i));
                }
            }
        }
    }

    public final static int getMode() {
        return mode;
    }

    public final static int[][] getGlyphWidths() {
        return glyphWidths;
    }
}
