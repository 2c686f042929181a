/*
 * Declares a block cipher: init with direction and parameters, process fixed-size blocks, then
 * reset.
 */
package unnamed;

public interface BlockCipher {
	void init(boolean encrypting, CipherParameters params) throws IllegalArgumentException;

	String getAlgorithmName();

	int getBlockSize();

	int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws RecordException, IllegalStateException;

	void reset();
}
