/*
 * Computes a SHA-1 style hash of bytes fed one at a time. Each byte is packed into a sixteen-word
 * block, and every 64th byte runs an 80-step compression that adds into five chaining words.
 * finish appends the padding byte, zeros and the 64-bit bit count, then writes the chaining words
 * big-endian into digest. Call updateBytes any number of times, then finish once, before reading
 * getDigest or toString.
 */
package unnamed;

public final class Sha1 {

	static {
		final byte digInfo[] = { -124, -104, 62, 68, 28, 59, -46, 110, -70, -82, 74, -95, -7, 81, 41, -27, -27, 70, 112, -15 };
	}

	/**
	 * The five chaining words get fixed start values, count and offset start empty, and the digest
	 * buffer holds 40 bytes.
	 */
	public Sha1(int psize) {
		size = 40;
		digest = new byte[40];
		state[0] = 1732584193;
		state[1] = -271733879;
		state[2] = -1732584194;
		state[3] = 271733878;
		state[4] = -1009589776;
		count = 0L;
		offset = 0;
	}

	/**
	 * Circular left shift for cnt 1 to 31; for example, rotateLeft(0x80000000, 1) gives 1.
	 */
	private static int rotateLeft(int v, int cnt) {
		return v << cnt | v >>> 32 - cnt;
	}

	/**
	 * Treats block as a 16-word ring. For i = 16 it XORs words 13, 8, 2 and 0, rotates left by 1,
	 * and stores the result over word 0, which is no longer needed.
	 */
	private int expand(int i) {
		return block[i & 0xf] = rotateLeft(block[i + 13 & 0xf] ^ block[i + 8 & 0xf] ^ block[i + 2 & 0xf] ^ block[i & 0xf], 1);
	}

	/**
	 * Steps 0 to 15 use the raw buffered words. The index arguments say which slot of v plays each
	 * role, so the roles shift by one slot per call instead of values being moved.
	 */
	private void roundCh(int v[], int v0, int v1, int v2, int v3, int v4, int i) {
		// the buffered word is stored little-endian; swap it to big-endian before use
		v[v4] += (v[v1] & (v[v2] ^ v[v3]) ^ v[v3]) + (block[i] = rotateLeft(block[i], 24) & 0xff00ff00 | rotateLeft(block[i], 8) & 0xff00ff) + 1518500249 + rotateLeft(v[v0], 5);
		v[v1] = rotateLeft(v[v1], 30);
	}

	/**
	 * Used for steps 16 to 19, after all sixteen words were swapped, because expand needs them in
	 * big-endian form.
	 */
	private void roundChExpanded(int v[], int v0, int v1, int v2, int v3, int v4, int i) {
		v[v4] += (v[v1] & (v[v2] ^ v[v3]) ^ v[v3]) + expand(i) + 1518500249 + rotateLeft(v[v0], 5);
		v[v1] = rotateLeft(v[v1], 30);
	}

	private void roundParity(int v[], int v0, int v1, int v2, int v3, int v4, int i) {
		v[v4] += (v[v1] ^ v[v2] ^ v[v3]) + expand(i) + 1859775393 + rotateLeft(v[v0], 5);
		v[v1] = rotateLeft(v[v1], 30);
	}

	/**
	 * Chooses, bit by bit, the value held by at least two of the three middle slots.
	 */
	private void roundMaj(int v[], int v0, int v1, int v2, int v3, int v4, int i) {
		v[v4] += (v[v1] & v[v2] | v[v1] & v[v2] | v[v3] & (v[v1] | v[v2])) + expand(i) - 1894007588 + rotateLeft(v[v0], 5);
		v[v1] = rotateLeft(v[v1], 30);
	}

	private void roundParityLast(int v[], int v0, int v1, int v2, int v3, int v4, int i) {
		v[v4] += (v[v1] ^ v[v2] ^ v[v3]) + expand(i) - 899497514 + rotateLeft(v[v0], 5);
		v[v1] = rotateLeft(v[v1], 30);
	}

	private void updateByte(byte b) {
		// Bit position within the current word, since bytes enter little-endian; for example,
		// offset 5 goes to word 1 at bits 8 to 15.
		int p = (offset & 3) << 3;
		count += 8L;
		// Clear the old byte first, because block still holds words from the previous chunk.
		block[offset >> 2] &= ~(255 << p);
		block[offset >> 2] |= (b & 0xff) << p;
		offset++;
		if (offset == 64) {
			// Working copy, so state changes only after all 80 steps finish.
			int v[] = new int[5];
			v[0] = state[0];
			v[1] = state[1];
			v[2] = state[2];
			v[3] = state[3];
			v[4] = state[4];
			roundCh(v, 0, 1, 2, 3, 4, 0);
			roundCh(v, 4, 0, 1, 2, 3, 1);
			roundCh(v, 3, 4, 0, 1, 2, 2);
			roundCh(v, 2, 3, 4, 0, 1, 3);
			roundCh(v, 1, 2, 3, 4, 0, 4);
			roundCh(v, 0, 1, 2, 3, 4, 5);
			roundCh(v, 4, 0, 1, 2, 3, 6);
			roundCh(v, 3, 4, 0, 1, 2, 7);
			roundCh(v, 2, 3, 4, 0, 1, 8);
			roundCh(v, 1, 2, 3, 4, 0, 9);
			roundCh(v, 0, 1, 2, 3, 4, 10);
			roundCh(v, 4, 0, 1, 2, 3, 11);
			roundCh(v, 3, 4, 0, 1, 2, 12);
			roundCh(v, 2, 3, 4, 0, 1, 13);
			roundCh(v, 1, 2, 3, 4, 0, 14);
			roundCh(v, 0, 1, 2, 3, 4, 15);
			roundChExpanded(v, 4, 0, 1, 2, 3, 16);
			roundChExpanded(v, 3, 4, 0, 1, 2, 17);
			roundChExpanded(v, 2, 3, 4, 0, 1, 18);
			roundChExpanded(v, 1, 2, 3, 4, 0, 19);
			roundParity(v, 0, 1, 2, 3, 4, 20);
			roundParity(v, 4, 0, 1, 2, 3, 21);
			roundParity(v, 3, 4, 0, 1, 2, 22);
			roundParity(v, 2, 3, 4, 0, 1, 23);
			roundParity(v, 1, 2, 3, 4, 0, 24);
			roundParity(v, 0, 1, 2, 3, 4, 25);
			roundParity(v, 4, 0, 1, 2, 3, 26);
			roundParity(v, 3, 4, 0, 1, 2, 27);
			roundParity(v, 2, 3, 4, 0, 1, 28);
			roundParity(v, 1, 2, 3, 4, 0, 29);
			roundParity(v, 0, 1, 2, 3, 4, 30);
			roundParity(v, 4, 0, 1, 2, 3, 31);
			roundParity(v, 3, 4, 0, 1, 2, 32);
			roundParity(v, 2, 3, 4, 0, 1, 33);
			roundParity(v, 1, 2, 3, 4, 0, 34);
			roundParity(v, 0, 1, 2, 3, 4, 35);
			roundParity(v, 4, 0, 1, 2, 3, 36);
			roundParity(v, 3, 4, 0, 1, 2, 37);
			roundParity(v, 2, 3, 4, 0, 1, 38);
			roundParity(v, 1, 2, 3, 4, 0, 39);
			roundMaj(v, 0, 1, 2, 3, 4, 40);
			roundMaj(v, 4, 0, 1, 2, 3, 41);
			roundMaj(v, 3, 4, 0, 1, 2, 42);
			roundMaj(v, 2, 3, 4, 0, 1, 43);
			roundMaj(v, 1, 2, 3, 4, 0, 44);
			roundMaj(v, 0, 1, 2, 3, 4, 45);
			roundMaj(v, 4, 0, 1, 2, 3, 46);
			roundMaj(v, 3, 4, 0, 1, 2, 47);
			roundMaj(v, 2, 3, 4, 0, 1, 48);
			roundMaj(v, 1, 2, 3, 4, 0, 49);
			roundMaj(v, 0, 1, 2, 3, 4, 50);
			roundMaj(v, 4, 0, 1, 2, 3, 51);
			roundMaj(v, 3, 4, 0, 1, 2, 52);
			roundMaj(v, 2, 3, 4, 0, 1, 53);
			roundMaj(v, 1, 2, 3, 4, 0, 54);
			roundMaj(v, 0, 1, 2, 3, 4, 55);
			roundMaj(v, 4, 0, 1, 2, 3, 56);
			roundMaj(v, 3, 4, 0, 1, 2, 57);
			roundMaj(v, 2, 3, 4, 0, 1, 58);
			roundMaj(v, 1, 2, 3, 4, 0, 59);
			roundParityLast(v, 0, 1, 2, 3, 4, 60);
			roundParityLast(v, 4, 0, 1, 2, 3, 61);
			roundParityLast(v, 3, 4, 0, 1, 2, 62);
			roundParityLast(v, 2, 3, 4, 0, 1, 63);
			roundParityLast(v, 1, 2, 3, 4, 0, 64);
			roundParityLast(v, 0, 1, 2, 3, 4, 65);
			roundParityLast(v, 4, 0, 1, 2, 3, 66);
			roundParityLast(v, 3, 4, 0, 1, 2, 67);
			roundParityLast(v, 2, 3, 4, 0, 1, 68);
			roundParityLast(v, 1, 2, 3, 4, 0, 69);
			roundParityLast(v, 0, 1, 2, 3, 4, 70);
			roundParityLast(v, 4, 0, 1, 2, 3, 71);
			roundParityLast(v, 3, 4, 0, 1, 2, 72);
			roundParityLast(v, 2, 3, 4, 0, 1, 73);
			roundParityLast(v, 1, 2, 3, 4, 0, 74);
			roundParityLast(v, 0, 1, 2, 3, 4, 75);
			roundParityLast(v, 4, 0, 1, 2, 3, 76);
			roundParityLast(v, 3, 4, 0, 1, 2, 77);
			roundParityLast(v, 2, 3, 4, 0, 1, 78);
			roundParityLast(v, 1, 2, 3, 4, 0, 79);
			// Add back into the chaining words; int overflow wraps, as the arithmetic needs.
			state[0] += v[0];
			state[1] += v[1];
			state[2] += v[2];
			state[3] += v[3];
			state[4] += v[4];
			offset = 0;
		}
	}

	public final void updateBytes(byte data[], int start, int end) {
		for (int i = start; i < end; i++)
			updateByte(data[i]);
	}

	public final void finish() {
		// Capture the length before padding, because the padding bytes below also raise count.
		byte bits[] = new byte[8];
		for (int i = 0; i < 8; i++)
			bits[i] = (byte) ((count >>> (7 - i << 3)) & 255L);
		updateByte((byte) -128);
		// If the 0x80 byte lands past position 56, for example after 60 data bytes, the zeros fill
		// and compress that block, then continue in a fresh one up to 56.
		while (offset != 56)
			updateByte((byte) 0);
		for (int i = 0; i < bits.length; i++)
			updateByte(bits[i]);
		// Byte i comes from word i / 4, most significant byte first.
		for (int i = 0; i < 20; i++)
			digest[i] = (byte) (state[i >> 2] >> (3 - (i & 3) << 3));
	}

	/**
	 * Returns a copy of size bytes, of which finish writes the first 20.
	 */
	public final byte[] getDigest() {
		byte md[] = new byte[size];
		System.arraycopy(digest, 0, md, 0, size);
		return md;
	}

	public final String toString() {
		// Writes two lowercase hex digits per digest byte, high nibble first.
		StringBuffer buf = new StringBuffer(size << 1);
		for (int i = 0; i < size; i++) {
			int t = digest[i] >>> 4 & 0xf;
			buf.append("0123456789abcdef".charAt(t));
			t = digest[i] & 0xf;
			buf.append("0123456789abcdef".charAt(t));
		}

		return buf.toString();
	}

	private int size;

	private byte digest[];

	private int block[] = new int[16];

	private int state[] = new int[5];

	/**
	 * Number of bits hashed so far, including the padding bytes added by finish.
	 */
	private long count;

	private int offset;

}
