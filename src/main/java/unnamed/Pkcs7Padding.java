/*
 * Adds and checks block padding in which every added byte holds the number of bytes added. For
 * example, 10 data bytes in a 16-byte block get 6 bytes of value 6.
 */
package unnamed;

public final class Pkcs7Padding
{
    public final int addPadding(byte[] out, int outOff)
    {
        byte code = (byte)(out.length - outOff);
        while (outOff < out.length) {
            out[outOff] = code;
            outOff++;
        }
        return code;
    }

    public final int removePadding(byte[] in) throws TextException
    {
        int count = in[in.length - 1] & 0xff;
        // A count of zero, or one longer than the block, is rejected before any byte is compared.
        if (count == 0 || count > in.length) {
            throw new TextException("pad block corrupted");
        }
        for (int i = 1; i <= count; i++) {
            if (in[in.length - i] != count) {
                throw new TextException("pad block corrupted");
            }
        }
        return count;
    }
}
