/*
 * Encrypts or decrypts a byte stream with a block cipher and pads the last block with
 * Pkcs7Padding. init sets the direction and passes the key parameters to the cipher. processBytes
 * buffers input and writes whole blocks, and doFinal pads or unpads the last block and then
 * resets. Partial input is carried between calls in the inherited one-block buf and bufOff.
 * processBytes never processes a final full block; it stays buffered so doFinal has a block to
 * work on.
 */
package unnamed;

public final class BlockCipherPadder extends BufferedBlockCipher
{
    public Pkcs7Padding padder;

    public BlockCipherPadder(BlockCipher cipher, Pkcs7Padding padder)
    {
        this.cipher = cipher;
        this.padder = padder;
    
        // The buffer is exactly one cipher block long, and bufOff counts how many of its bytes are
        // filled.
        super.buf = new byte[cipher.getBlockSize()];
        bufOff = 0;
    }

    public BlockCipherPadder(BlockCipher cipher)
    {
        this(cipher, new Pkcs7Padding());
    }

    public final void init(boolean forEncryption, CipherParameters params)
            throws IllegalArgumentException
    {
        this.forEncryption = forEncryption;

        reset();

        // A CipherParametersHolder is unwrapped: getContext creates its context on first use, and
        // the cipher receives the wrapped params instead of the holder.
        if (params instanceof CipherParametersHolder) {
            CipherParametersHolder holder =
                    (CipherParametersHolder)params;
            holder.getContext();
            cipher.init(forEncryption, holder.params);
        } else {
            cipher.init(forEncryption, params);
        }
    }

    /**
     * Upper bound on what processBytes plus doFinal may write. With 16-byte blocks, a total of 32
     * gives 48 when encrypting (a whole padding block is added) and 32 when decrypting; a total of
     * 20 rounds up to 32.
     */
    public final int getOutputSize(int inLen)
    {
        int total = inLen + bufOff;
        int leftOver = total % super.buf.length;

        if (leftOver == 0) {
            if (forEncryption) {
                return total + super.buf.length;
            }
            return total;
        }
        return total - leftOver + super.buf.length;
    }

    /**
     * Whole blocks processBytes would emit now, holding one block back when the total is an exact
     * multiple. With 16-byte blocks, bufOff 0 and inLen 32: total 32, so 16 is written and 16
     * stays buffered.
     */
    public final int getUpdateOutputSize(int inLen)
    {
        int total = (inLen + bufOff);
        int leftOver = total % super.buf.length;

        if (leftOver == 0) {
            return total - super.buf.length;
        }
        return total - leftOver;
    }

    public final int processBytes(byte[] in, int inOff, int len,
            byte[] out, int outOff)
            throws RecordException, IllegalStateException
    {
        if (len < 0) {
            throw new IllegalArgumentException("Can't have a negative input length!");
        }

        int blockSize  = getBlockSize();
        int length     =  getUpdateOutputSize(len);
        // The room check applies only when some output is due; input that just fills the buffer
        // needs no output space.
        if (length > 0) {
            if ((outOff + length) > out.length) {
                throw new RecordException("output buffer too short");

            }
        }

        int resultLen = 0;
        int gapLen    = super.buf.length - bufOff;

        // The buffered bytes are topped up to one block and processed first, then later blocks are
        // read straight from in. The loop needs strictly more than one block left, so a final full
        // block is copied into buf rather than processed.
        if (len > gapLen) {
            System.arraycopy(in, inOff, super.buf, bufOff, gapLen);
            resultLen += cipher.processBlock(super.buf, 0, out, outOff);
            bufOff = 0;
            len -= gapLen;
            inOff += gapLen;

            while (len > super.buf.length) {
                resultLen += cipher.processBlock(in, inOff, out, outOff + resultLen);
                len -= blockSize;
                inOff += blockSize;
            }
        }
        System.arraycopy(in, inOff, super.buf, bufOff, len);
        bufOff += len;

        return resultLen;
    }

    public final int doFinal(byte[] out, int outOff)
            throws RecordException, IllegalStateException, TextException
    {
        int blockSize = cipher.getBlockSize();
        int resultLen = 0;

        if (forEncryption) {
            // A full buffer is encrypted as a plain data block first, so the padding gets a block
            // of its own. Only this case writes two blocks, so only here is room for 2 * blockSize
            // required.
            if (bufOff == blockSize) {
                if ((outOff + (2 * blockSize)) > out.length) {
                    reset();
                    throw new RecordException("output buffer too short");
                }
                resultLen = cipher.processBlock(super.buf, 0, out, outOff);
                bufOff = 0;
            }

            // When bufOff is 0 the whole block becomes padding, for example 16 bytes of value 16.
            padder.addPadding(super.buf, bufOff);
            resultLen += cipher.processBlock(super.buf, 0, out, outOff + resultLen);

            reset();
        } else if (bufOff == blockSize) {
            resultLen = cipher.processBlock(super.buf, 0, super.buf, 0);
            bufOff = 0;
            // The finally resets the buffer even when removePadding throws TextException for a
            // corrupt pad.
            try {
                resultLen -= padder.removePadding(super.buf);
                System.arraycopy(super.buf, 0, out, outOff, resultLen);
            } finally {
                reset();
            }
        } else {
            reset();
            throw new RecordException("last block incomplete in decryption");
        }
        return resultLen;
    }
}
