/*
 * Computes the SHA-1 digest of its input. processWord packs four bytes big-endian into the next
 * schedule word and compresses the block once 16 words are held. processLength puts the 64-bit
 * message bit count into words 14 and 15. doFinal runs the inherited finish, writes the five
 * chaining words as 20 bytes and resets. The chaining words, the schedule X and xOff are shared by
 * all these steps and carry state from one block to the next.
 */
package unnamed;

public final class Sha1Digest extends GeneralDigest
{
    private static final int DIGEST_LENGTH = 20;

    /**
     * Chaining state, set to the SHA-1 initial values by reset and advanced by each processBlock.
     */
    private int H1, H2, H3, H4, H5;

    /**
     * Message schedule: words 0..15 hold input and 16..79 are expanded from them in processBlock.
     */
    private int[] X = new int[80];
    
    /**
     * Count of input words held in the current block, from 0 to 16.
     */
    private int xOff;

    public Sha1Digest()
    {
        reset();
    }

    public final int getDigestLength()
    {
        return DIGEST_LENGTH;
    }

    public final void processWord(byte[] in, int inOff)
    {
        // The & 0xff stops sign extension of bytes; bytes 01 02 03 04 become 0x01020304.
        X[xOff++] = (in[inOff] & 0xff) << 24
                | (in[inOff + 1] & 0xff) << 16
                | (in[inOff + 2] & 0xff) << 8
                | (in[inOff + 3] & 0xff);
        if (xOff == 16) {
            processBlock();
        }
    }

    private void unpackInt(int v, byte[] out, int outOff)
    {
        out[outOff]   = (byte)(v >>> 24);
        out[outOff+1] = (byte)(v >>> 16);
        out[outOff+2] = (byte)(v >>> 8);
        out[outOff+3] = (byte)v;
    }

    public final void processLength(long bitLength)
    {
        // If word 14 is already taken, the current block is compressed first, and the length goes
        // into the cleared next block.
        if (xOff > 14) {
            processBlock();
        }
        // High 32 bits go to X[14] and low to X[15]; a 3-byte message (24 bits) gives X[14] = 0
        // and X[15] = 24.
        X[14] = (int)(bitLength >>> 32);
        X[15] = (int)(bitLength & ~0);
    }

    public final int doFinal(byte[] out, int outOff)
    {
        finish();

        // out needs 20 bytes from outOff; each word is written most significant byte first.
        unpackInt(H1, out, outOff); 
        unpackInt(H2, out, outOff + 4); 
        unpackInt(H3, out, outOff + 8); 
        unpackInt(H4, out, outOff + 12); 
        unpackInt(H5, out, outOff + 16);

        // Resetting lets the same object hash a new message straight away.
        reset();

        return DIGEST_LENGTH;
    }

    public final void reset()
    {
        super.reset();
        
        H1 = 0x67452301;
        H2 = 0xefcdab89;
        H3 = 0x98badcfe;
        H4 = 0x10325476;
        H5 = 0xc3d2e1f0;

        xOff = 0;
        for (int i = 0; i != X.length; i++) {
            X[i] = 0;
        }
    }

    /**
     * SHA-1 round functions: ch takes y's bit where x is set and z's bit where it isn't; maj takes
     * the majority bit.
     */
    private int ch(int x, int y, int z)
    {
        return (x & y) | (~x & z);
    }

    private int parity(int x, int y, int z)
    {
        return x ^ y ^ z;
    }

    private int maj(int x, int y, int z)
    {
        return (x & y) | (x & z) | (y & z);
    }

    private int rotl(int x, int n)
    {
        // Callers use n of 1, 5 and 30, so the shift of 32 - n stays between 2 and 31.
        return (x << n) | (x >>> (32 - n));
    }

    public final void processBlock()
    {
        // Each new word is the XOR of four earlier words, rotated left by 1.
        for (int i = 16; i <= 79; ++i) {
            X[i] = rotl((X[i - 3] ^ X[i - 8] ^ X[i - 14] ^ X[i - 16]), 1);
        }

        int A = H1;
        int B = H2;
        int C = H3;
        int D = H4;
        int E = H5;

        // Eighty steps in four groups of 20; each group has its own round function and constant,
        // and shifts A through E along by one.
        for (int j = 0; j <= 19; j++) {
            int t = rotl(A, 5) + ch(B, C, D) + E + X[j] + 0x5a827999;
            E = D;
            D = C;
            C = rotl(B, 30);
            B = A;
            A = t;
        }

        for (int j = 20; j <= 39; j++) {
            int t = rotl(A, 5) + parity(B, C, D) + E + X[j] + 0x6ed9eba1;
            E = D;
            D = C;
            C = rotl(B, 30);
            B = A;
            A = t;
        }

        for (int j = 40; j <= 59; j++) {
            int t = rotl(A, 5) + maj(B, C, D) + E + X[j] + 0x8f1bbcdc;
            E = D;
            D = C;
            C = rotl(B, 30);
            B = A;
            A = t;
        }

        for (int j = 60; j <= 79; j++) {
            int t = rotl(A, 5) + parity(B, C, D) + E + X[j] + 0xca62c1d6;
            E = D;
            D = C;
            C = rotl(B, 30);
            B = A;
            A = t;
        }

        // Int overflow gives the addition modulo 2^32 that the digest needs.
        H1 += A;
        H2 += B;
        H3 += C;
        H4 += D;
        H5 += E;
        
        // Clearing X means any word not written for the next block reads as zero.
        xOff = 0;
        for (int i = 0; i != X.length; i++)
            X[i] = 0;
    }
}
