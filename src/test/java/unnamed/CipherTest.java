/*
 * Each cipher check encrypts a zero-filled 16-byte block under a fresh key array of the given
 * length and decrypts it back to zeros. Each hash check compares the first 20 of the 40 digest
 * bytes and requires the last 20 to stay zero. The Crypter check seals 17 bytes and reopens them
 * under the right password and under a wrong one.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/**
 * The Anubis cipher and SHA-1 against their published known answers, and Crypter, which keys the
 * cipher from the master password.
 */
public class CipherTest {

	/**
	 * Writes each byte as two lowercase hex digits; OR-ing in 0x100 forces three digits, so
	 * dropping the first keeps a leading zero, as 0x0a gives "10a" and then "0a".
	 */
	private static String hex(byte[] b, int length) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < length; i++)
			s.append(Integer.toHexString(0x100 | (b[i] & 0xff)).substring(1));
		return s.toString();
	}

	private static String encryptZeroBlock(int keyBytes) {
		BlockCipher cipher = new BlockCipher();
		cipher.setKey(new byte[keyBytes]);
		byte[] block = new byte[16];
		cipher.encryptBlock(block);
		String result = hex(block, 16);
		cipher.decryptBlock(block);
		assertArrayEquals(new byte[16], block);
		return result;
	}

	@Test
	public void anubisGivesTheKnownAnswersAndDecryptsThem() {
		assertEquals("625f0f663bf00f2d67b1e8b04f67a484", encryptZeroBlock(16));
		assertEquals("761e6a8d9816f79f24ee40010f729098", encryptZeroBlock(20));
	}

	private static String sha1(String text) {
		// Built with 40, the digest buffer is 40 bytes long and the hash fills only its first 20.
		Sha1 sha = new Sha1(40);
		byte[] bytes = text.getBytes();
		sha.updateBytes(bytes, 0, bytes.length);
		sha.finish();
		byte[] digest = sha.getDigest();
		assertArrayEquals(new byte[20], Arrays.copyOfRange(digest, 20, 40));
		return hex(digest, 20);
	}

	@Test
	public void sha1GivesTheKnownAnswersInTheFirst20Bytes() {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1("abc"));
		// 56 bytes: the padding spills into a second block
		assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1",
				sha1("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
	}

	@Test
	public void crypterPadsToWholeBlocksAndOnlyItsPasswordDecrypts() {
		byte[] plain = "seventeen bytes!!".getBytes();
		byte[] sealed = new Crypter("secret1").encrypt(plain.clone());
		// Seventeen bytes pad up to two 16-byte blocks, 32 bytes in all.
		assertEquals(32, sealed.length);

		byte[] opened = sealed.clone();
		new Crypter("secret1").decrypt(opened);
		// Decryption keeps the padding, so the result is the 17 plain bytes followed by 15 zero
		// bytes.
		assertArrayEquals(Arrays.copyOf(plain, 32), opened);

		byte[] wrong = sealed.clone();
		new Crypter("secret2").decrypt(wrong);
		// A wrong password gives different bytes rather than an error.
		assertFalse(Arrays.equals(opened, wrong));
	}
}
