/*
 * Writes table files beside the test classes and loads them through StringTable. It checks that a
 * last line without a trailing newline is read and that a 1000-line table is read to its end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Test;

public class StringTableTest {

    /** Writes a table beside the test classes, where the string table looks it up. */
    static void write(String name, String text) throws Exception {
        // When the tests run from class files, their code source location is the folder that holds
        // them.
        File folder = new File(StringTableTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The file name is "zhtw", then the name later passed to loadStrings, then ".txt", and the
        // file is written as UTF-8.
        Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, "zhtw" + name + ".txt")), "UTF-8");
        out.write(text);
        out.close();
    }

    /**
     * The timeout fails the test if loading a table never returns.
     */
    @Test(timeout = 10000)
    public void aLastLineWithoutABreakAndATableLongerThanOneReadAreLoaded() throws Exception {
        StringTable table = new StringTable(2);
        write("-lastline", "A=1\nB=2");
        table.loadStrings("-lastline");
        assertEquals("1", table.lookup("A"));
        assertEquals("2", table.lookup("B"));

        StringBuffer text = new StringBuffer();
        // Lines run from 13 to 17 bytes, so the table comes to roughly 16 KB.
        for (int i = 0; i < 1000; i++) {
            text.append("K[").append(i).append("]=value ").append(i).append('\n');
        }
        write("-long", text.toString());
        table.loadStrings("-long");
        assertEquals("value 0", table.lookup("K[0]"));
        assertEquals("value 999", table.lookup("K[999]"));
    }
}
