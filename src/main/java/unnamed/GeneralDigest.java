package unnamed;

/**
 * Base of a digest over 64-byte blocks of big-endian 32-bit words: it gathers the bytes into words
 * for processWord and pads the message in finish.
 */
public abstract class GeneralDigest {
    private final byte[] xBuf = new byte[4];
    private int xBufOff;
    private long byteCount;

    public final void update(byte in) {
        // Bytes fill one big-endian word; processWord gets it once four are in.
        xBuf[xBufOff++] = in;
        if (xBufOff == xBuf.length) {
            processWord(xBuf, 0);
            xBufOff = 0;
        }
        byteCount++;
    }

    public final void update(byte[] in, int inOff, int len) {
        for (int i = 0; i < len; i++) {
            update(in[inOff + i]);
        }
    }

    /** Pads with 0x80 and zeros up to the length words, then processes the last block. */
    public final void finish() {
        // Taken before the padding, since update counts the padding bytes too: 3 bytes give 24
        // bits.
        long bitLength = byteCount << 3;
        update((byte) 0x80);
        // These zeros fill only the current word; any more padding up to the length words is left
        // to processLength.
        while (xBufOff != 0) {
            update((byte) 0);
        }
        processLength(bitLength);
        processBlock();
    }

    public void reset() {
        byteCount = 0;
        xBufOff = 0;
        for (int i = 0; i < xBuf.length; i++) {
            xBuf[i] = 0;
        }
    }

    public abstract void processWord(byte[] in, int inOff);

    public abstract void processLength(long bitLength);

    public abstract void processBlock();
}
