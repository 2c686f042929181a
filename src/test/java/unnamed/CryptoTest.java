/*
 * Tests the crypto pieces against known results. Sha1Digest is checked against the JDK's SHA-1 at
 * lengths around the 64-byte block. BlockCipherPadder is wrapped round a small XOR block cipher
 * and checked for round trips and for refusing bad input. The run helper does one init,
 * processBytes and doFinal pass, and keeps only the bytes written.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class CryptoTest {

    /** A caller's own 8-byte block cipher: each byte XOR the key byte, plus its index. */
    static final class XorCipher implements BlockCipher {
        /**
         * init casts its parameters to Key, so this cipher accepts nothing else.
         */
        static final class Key implements CipherParameters {
            final byte value;

            Key(int value) {
                this.value = (byte) value;
            }
        }

        byte key;
        boolean encrypting;

        public void init(boolean encrypting, CipherParameters params) {
            this.encrypting = encrypting;
            this.key = ((Key) params).value;
        }

        public String getAlgorithmName() {
            return "XOR";
        }

        public int getBlockSize() {
            return 8;
        }

        public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
            for (int i = 0; i < 8; i++) {
                // Example: encrypting 'p' (0x70) at index 2 with key 0x5A gives 0x70 ^ 0x5A =
                // 0x2A, plus 2 = 0x2C. Decrypting gives 0x2C - 2 = 0x2A, then ^ 0x5A = 0x70 again.
                out[outOff + i] = encrypting ? (byte) ((in[inOff + i] ^ key) + i) : (byte) ((in[inOff + i] - i) ^ key);
            }
            return 8;
        }

        public void reset() {
        }
    }

    @Test
    public void sha1MatchesTheJdkAcrossThePaddingEdges() throws Exception {
        Sha1Digest digest = new Sha1Digest();
        // 55 bytes is the longest message whose 0x80 byte and 8-byte length still fit in one block
        // (55 + 1 + 8 = 64). From 56 bytes a second block is needed. 63, 64 and 65 straddle the
        // block edge, and 0 is the empty message.
        int[] lengths = {0, 3, 55, 56, 63, 64, 65, 119, 200};
        for (int n = 0; n < lengths.length; n++) {
            byte[] message = new byte[lengths[n]];
            for (int i = 0; i < message.length; i++) {
                message[i] = (byte) (i * 7 + 1);
            }
            if (lengths[n] == 3) {
                message = "abc".getBytes();
            }
            // the first byte alone, the rest as a range
            if (message.length > 0) {
                digest.update(message[0]);
                digest.update(message, 1, message.length - 1);
            }
            byte[] hash = new byte[20];
            assertEquals(20, digest.doFinal(hash, 0));
            assertArrayEquals("length " + lengths[n], MessageDigest.getInstance("SHA-1").digest(message), hash);
        }
    }

    static byte[] run(BlockCipherPadder padded, boolean encrypt, byte[] input) throws Exception {
        CipherParametersHolder holder = new CipherParametersHolder();
        holder.params = new XorCipher.Key(0x5A);
        padded.init(encrypt, holder);
        // getOutputSize only sizes the buffer; the length kept is the sum that processBytes and
        // doFinal return.
        byte[] out = new byte[padded.getOutputSize(input.length)];
        int length = padded.processBytes(input, 0, input.length, out, 0);
        length += padded.doFinal(out, length);
        return Arrays.copyOf(out, length);
    }

    @Test
    public void paddedCipherRoundTripsAndAWholeBlockGetsAWholePad() throws Exception {
        BlockCipherPadder padded = new BlockCipherPadder(new XorCipher());
        for (int n : new int[] {0, 5, 8, 21}) {
            byte[] plain = new byte[n];
            Arrays.fill(plain, (byte) 'p');
            byte[] sealed = run(padded, true, plain);
            // Padding always adds 1 to 8 bytes: 0 bytes seal to 8, 5 to 8, 8 to 16 and 21 to 24.
            assertEquals(n / 8 * 8 + 8, sealed.length);
            assertArrayEquals(plain, run(padded, false, sealed));
        }
    }

    @Test
    public void aCorruptedPadAnIncompleteBlockAndAShortOutputAreRefused() throws Exception {
        BlockCipherPadder padded = new BlockCipherPadder(new XorCipher());
        byte[] sealed = run(padded, true, "secret".getBytes());
        // "secret" seals to one 8-byte block, 6 bytes plus 2 of pad, so flipping a bit of byte 7
        // changes the pad read back and must be refused as TextException.
        sealed[7] ^= 0x01;
        try {
            run(padded, false, sealed);
            fail("corrupted pad");
        } catch (TextException e) {
        }
        sealed[7] = 0x5A + 7; // the last byte opens to 0, a pad of nothing
        try {
            run(padded, false, sealed);
            fail("empty pad");
        } catch (TextException e) {
        }
        try {
            // 12 bytes is not a whole number of 8-byte blocks, which decryption refuses with
            // RecordException.
            run(padded, false, new byte[12]);
            fail("incomplete block");
        } catch (RecordException e) {
        }
        // 20 input bytes fill two whole blocks, more output than the 4-byte buffer has room for.
        padded.init(true, new XorCipher.Key(1));
        try {
            padded.processBytes(new byte[20], 0, 20, new byte[4], 0);
            fail("short output");
        } catch (RecordException e) {
        }
    }
}
