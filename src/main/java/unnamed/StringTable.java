/*
 * Loads a key=value text resource chosen by locale and name into a Hashtable, then serves lookups
 * from it. loadStrings reads UTF-8 characters into a fixed buffer, cuts one line at a time at CR
 * or LF, and stores each non-empty line split at its first '='. Unconsumed characters are shifted
 * to the front of the buffer between lines. lookup falls back to the key itself, so text stays
 * readable when a key is missing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public final class StringTable {
    /**
     * Codes 1 to 14 select a resource prefix; any other value keeps "en".
     */
    public int locale = 1;
    private final Hashtable strings = new Hashtable();

    public StringTable(int locale) {
        this.locale = locale;
    }

    /**
     * Replaces all earlier entries. The path is "/" + prefix + name + ".txt", so locale 4 with
     * name "" reads "/pl.txt".
     */
    public final void loadStrings(String name) throws IOException {
        this.strings.clear();
        String prefix = "en";
        switch(this.locale) {
            case 1:
                prefix = "en";
                break;
            case 2:
                prefix = "zhtw";
                break;
            case 3:
                prefix = "zhhk";
                break;
            case 4:
                prefix = "pl";
                break;
            case 5:
                prefix = "deau";
                break;
            case 6:
                prefix = "fi";
                break;
            case 7:
                prefix = "sv";
                break;
            case 8:
                prefix = "zhcn";
                break;
            case 9:
                prefix = "jp";
                break;
            case 10:
                prefix = "de";
                break;
            case 11:
                prefix = "nl";
                break;
            case 12:
                prefix = "fr";
                break;
            case 13:
                prefix = "kr";
                break;
            case 14:
                prefix = "enuk";
        }

        String path = (new StringBuffer()).append("/").append(prefix).append(name).append(".txt").toString();

        String encoding = "UTF-8";
        InputStreamReader reader = null;

        try {
            reader = new InputStreamReader(this.getClass().getResourceAsStream(path), encoding);
        } catch (UnsupportedEncodingException e) {
            System.err.println(e);
        }

        // buffer holds unconsumed characters at its start; scratch is used to move them back to
        // the front.
        char[] buffer = new char[8192];
        char[] scratch = new char[buffer.length];
        boolean firstLine = true;
        int pending = 0;

        // Loops while characters remain from the last pass or the reader still delivers more.
        for(int read = -1; pending > 0 || (read = reader.read(buffer, pending, buffer.length - pending)) > 0; read = -1) {
            if (read < 0) {
                read = 0;
            }
            int filled = pending + read;

            int lineEnd = -1;
            int pos;
            for(pos = 0; pos < filled; ++pos) {
                if (buffer[pos] == '\n' || buffer[pos] == '\r') {
                    lineEnd = pos;
                    break;
                }
            }

            // No line break was found: a full buffer means the line exceeds 8192 chars, otherwise
            // more input is read after the pending chars; the end of the input ends the last line
            // as a break would.
            if (lineEnd == -1) {
                if (pos >= buffer.length) {
                    throw new RuntimeException((new StringBuffer()).append("line too long for buffer size ")
                            .append(buffer.length).toString());
                }
                if (pos >= filled) {
                    if ((read = reader.read(buffer, filled, buffer.length - filled)) <= 0) {
                        buffer[filled] = '\n';
                        read = 1;
                    }
                    // Counts the newly read characters, or the appended '\n', as pending so the
                    // search runs again.
                    pending = filled + read;
                    continue;
                }
            }

            int lineStart;
            // Skips leading CR or LF; with CR LF endings the LF ends an empty line that the length
            // check below drops.
            for(lineStart = 0; lineStart < lineEnd && (buffer[lineStart] == '\n' || buffer[lineStart] == '\r'); ++lineStart) {
            }

            String line = new String(buffer, lineStart, lineEnd - lineStart);
            if (firstLine) {
                firstLine = false;
                byte[] head;
                // drop a UTF-8 byte order mark
                if (line.length() >= 3 && (head = line.substring(0, 3).getBytes(encoding))[0] == -17 && head[1] == -69 && head[2] == -65) {
                    byte[] bytes = line.getBytes(encoding);
                    line = new String(bytes, 3, bytes.length - 3, encoding);
                }
            }

            if (line.length() > 0) {
                int separator;
                // Splits at the first '=', so "a=b=c" stores key "a" with value "b=c"; a repeated
                // key overwrites the earlier value.
                if ((separator = line.indexOf('=')) < 0) {
                    throw new RuntimeException("line must be the format XX=YY");
                }

                this.strings.put(line.substring(0, separator), line.substring(separator + 1));
            }

            // Characters after the line break are moved to the front through scratch and become
            // the pending count.
            int remaining = filled - (lineEnd + 1);
            System.arraycopy(buffer, lineEnd + 1, scratch, 0, remaining);
            System.arraycopy(scratch, 0, buffer, 0, remaining);
            pending = remaining;
        }
        reader.close();
    }

    public final void clear() {
        this.strings.clear();
    }

    /**
     * Returns the key itself when it has no entry, including after clear.
     */
    public final String lookup(String key) {
        String value;
        return (value = (String)this.strings.get(key)) == null ? key : value;
    }
}
