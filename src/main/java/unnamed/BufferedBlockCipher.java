package unnamed;

/**
 * Base of a block cipher that buffers input until a whole block is there.
 */
public abstract class BufferedBlockCipher {
    public BlockCipher cipher;
    public byte[] buf;
    public int bufOff;
    public boolean forEncryption;

    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    /** Empties the buffer and resets the cipher. */
    public void reset() {
        // Zeroing leaves no earlier input in the buffer; bufOff 0 means empty.
        for (int i = 0; i < buf.length; i++) {
            buf[i] = 0;
        }
        bufOff = 0;
        cipher.reset();
    }
}
