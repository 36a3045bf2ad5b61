/*
 * Derives a key from a digest of the password and encrypts or decrypts byte arrays in 16-byte
 * blocks with BlockCipher, zero-padding on encrypt.
 */
package unnamed;

import ru.evlatra.cellbox.TextUtil;

public final class Crypter {

	public Crypter(String cryptPassword) {
		final int DIGESTLENGTH = 40;
		Sha1 sha = new Sha1(DIGESTLENGTH);
		byte[] passBytes = TextUtil.toBytes(cryptPassword);

		sha.updateBytes(passBytes, 0, passBytes.length);
		sha.finish();

		byte[] digest = sha.getDigest();
		cipher = new BlockCipher();
		cipher.setKey(digest);
	}

	public final byte[] encrypt(byte[] toCrypt) {
		byte[] block = new byte[16];
		// A length that is not a multiple of 16 yields a new padded array; for example, 20 bytes
		// become 32. An input already a multiple of 16, including an empty one, is encrypted in
		// place and returned itself.
		int origLen = toCrypt.length;
		byte[] input;
		// pad with zeros up to a whole number of 16-byte blocks
		if (origLen % 16 != 0) {
			input = new byte[16 * (origLen / 16) + 16];
			System.arraycopy(toCrypt, 0, input, 0, origLen);
			for (int j = origLen; j < input.length; j++)
				input[j] = 0;
		} else
			input = toCrypt;
		int n = 0;
		for (int len = input.length; n < len; n += 16) {
			System.arraycopy(input, n, block, 0, 16);
			cipher.encryptBlock(block);
			System.arraycopy(block, 0, input, n, 16);
		}

		return input;
	}

	/**
	 * Works in place and expects a length that is a multiple of 16; any padding zeros remain at
	 * the end.
	 */
	public final void decrypt(byte[] toDecrypt) {
		byte[] block = new byte[16];
		int n = 0;
		for (int len = toDecrypt.length; n < len; n += 16) {
			System.arraycopy(toDecrypt, n, block, 0, 16);
			cipher.decryptBlock(block);
			System.arraycopy(block, 0, toDecrypt, n, 16);
		}
	}

	private BlockCipher cipher;
}
