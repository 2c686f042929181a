package unnamed;

/**
 * A request to open the page named name, with int arguments in data: the decimal values joined by
 * ',', so one value written as Integer.toString(n).getBytes() reads back the same way.
 */
public final class PageRequest {
    public String name;
    private byte[] data;
    private int readPos = 0;

    public PageRequest(int type, String name, byte[] data, String message) {
        this.name = name;
        this.data = data;
    }

    /** Reads the arguments again from the first. */
    public final void reset() {
        readPos = 0;
    }

    /** Returns the next argument. */
    public final int readInt() {
        int end = readPos;
        // Reads up to the next ',' or the end of data.
        while (end < data.length && data[end] != ',') {
            end++;
        }
        // An empty or non-digit field throws NumberFormatException; reading past the last argument
        // throws.
        int value = Integer.parseInt(new String(data, readPos, end - readPos));
        // Skips the comma.
        readPos = end + 1;
        return value;
    }

    public static final byte[] encodeArgs(byte[][] args) {
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                joined.append(',');
            }
            // Arguments are joined as they are, so one holding ',' reads back as two: {"0","3"}
            // gives "0,3".
            joined.append(new String(args[i]));
        }
        return joined.toString().getBytes();
    }
}
