/*
 * Implements a 128-bit block cipher built on six 256-entry lookup tables, filled once in the
 * static initializer from a packed S-box string and GF(2^8) doubling. setKey turns a 16- to
 * 40-byte key into one round key per round plus one, for each direction, and stores both sets on
 * the instance. encryptBlock and decryptBlock change 16 bytes in place through the same routine,
 * crypt, and differ only in the key set they pass, so setKey must run first.
 */
package unnamed;

// Anubis block cipher with 128-bit blocks.
public final class BlockCipher {

	/**
	 * Each encTable0 entry packs S(i) times 1, 2, 4 and 6 in GF(2^8). encTable1 to encTable3 hold
	 * the same four bytes in other orders, so one lookup per input byte gives a whole output
	 * column.
	 */
	private static int[] encTable0 = new int[256];
	private static int[] encTable1 = new int[256];
	private static int[] encTable2 = new int[256];
	private static int[] encTable3 = new int[256];
	/**
	 * Holds S(i) copied into all four bytes, so any byte lane can be masked out without a shift.
	 */
	private static int[] sBox = new int[256];
	/**
	 * Holds i times 1, 2, 6 and 8 in GF(2^8), top byte first; for example, mixTable[1] is
	 * 0x01020608.
	 */
	private static int[] mixTable = new int[256];

	// Precomputes the lookup tables used by the key schedule and the rounds.
	static {
		for (int i = 0; i < 256; i++) {
			// Each char holds two S-box bytes: an even i takes the high byte and an odd i the low
			// byte.
			char sBoxPair = "\ua7d3\ue671\ud0ac\u4d79\u3ac9\u91fc\u1e47\u54bd\u8ca5\u7afb\u63b8\uddd4\ue5b3\uc5be\ua988\u0ca2\u39df\u29da\u2ba8\ucb4c\u4b22\uaa24\u4170\ua6f9\u5ae2\ub036\u7de4\u33ff\u6020\u088b\u5eab\u7f78\u7c2c\u57d2\udc6d\u7e0d\u5394\uc328\u2706\u5fad\u675c\u5548\u0e52\uea42\u5b5d\u3058\u5159\u3c4e\u388a\u7214\ue7c6\ude50\u8e92\ud177\u9345\u9ace\u2d03\u62b6\ub9bf\u966b\u3f07\u12ae\u4034\u463e\udbcf\ueccc\uc1a1\uc0d6\u1df4\u613b\u10d8\u68a0\ub10a\u696c\u49fa\u76c4\u9e9b\u6e99\uc2b7\u98bc\u8f85\u1fb4\uf811\u2e00\u251c\u2a3d\u054f\u7bb2\u3290\uaf19\ua3f7\u739d\u1574\ueeca\u9f0f\u1b75\u8684\u9c4a\u971a\u65f6\ued09\ubb26\u83eb\u6f81\u046a\u4301\u17e1\u87f5\u8de3\u2380\u4416\u6621\ufed5\u31d9\u3518\u0264\uf2f1\u56cd\u82c8\ubaf0\uefe9\ue8fd\u89d7\uc7b5\ua42f\u9513\u0bf3\ue037"
					.charAt(i / 2);
			int s;
			if ((i & 1) == 0) {
				s = (sBoxPair >>> 8);
			}
			else {
				s = (sBoxPair & 0xFF);
			}
			// Doubling in GF(2^8) modulo 0x11d shifts left and reduces when bit 8 is set, so 0x80
			// becomes 0x100, which xors to 0x1d.
			int s1 = s << 1;
			if (s1 >= 256) {
				s1 ^= 0x11d;
			}
			int s2 = s1 << 1;
			if (s2 >= 256) {
				s2 ^= 0x11d;
			}
			// 6s is 4s xor 2s, since field addition is xor.
			int s3 = s2 ^ s1;
			// The t values scale the raw index i rather than S(i), and only mixTable uses them.
			int t1 = i << 1;
			if (t1 >= 256) {
				t1 ^= 0x11d;
			}

			int t2 = t1 << 1;
			if (t2 >= 256) {
				t2 ^= 0x11d;
			}
			int t3 = t2 ^ t1;
			int t4 = t2 << 1;
			if (t4 >= 256) {
				t4 ^= 0x11d;
			}

			encTable0[i] = s << 24 | s1 << 16 | s2 << 8 | s3;
			encTable1[i] = s1 << 24 | s << 16 | s3 << 8 | s2;
			encTable2[i] = s2 << 24 | s3 << 16 | s << 8 | s1;
			encTable3[i] = s3 << 24 | s2 << 16 | s1 << 8 | s;

			sBox[i] = s << 24 | s << 16 | s << 8 | s;
			mixTable[i] = i << 24 | t1 << 16 | t3 << 8 | t4;
		}
	}

	private int[][] encRoundKeys = null;

	public BlockCipher() {
	} 

	/**
	 * Only whole 4-byte words count, so an 18-byte key acts as 16 bytes. N must be 4 to 10 words
	 * or the method throws. A 16-byte key gives N = 4, R = 12 and 13 round keys per direction.
	 */
	public final void setKey(byte[] key) {
		int N = key.length / 4;
		if (N < 4 || N > 10) {
			throw new RuntimeException("Invalid Anubis key size: " + (N*32)
					+ " bits.");
		}
		int[] a = new int[N];
		int[] tmp = new int[N];
		int R = N + 8;
		encRoundKeys = new int[R + 1][4];
		decRoundKeys = new int[R + 1][4];
		int x = 0;
		for (int i = 0; i < N; i++) {
			// Words are big-endian; the top byte needs no mask because its sign-extension bits are
			// shifted out.
			a[i] = (((int)key[x++] << 24) ^ 
					((int)(key[x++] & 0xFF) << 16) ^
					((int)(key[x++] & 0xFF) << 8) ^ 
					((int)key[x++] & 0xFF));
		}

		for (int r = 0; r <= R; r++) {
			// Round key r is built by Horner's scheme. Starting from the S-box bytes of the last
			// word, each step multiplies every byte lane of c by that lane's point (1, 2, 6 or 8,
			// read from mixTable) and xors in the S-box bytes of the next lower word.
			int c0 = sBox[a[N - 1] >>> 24];
			int c1 = sBox[(a[N - 1] >>> 16) & 0xFF];
			int c2 = sBox[(a[N - 1] >>> 8) & 0xFF];
			int c3 = sBox[a[N - 1] & 0xFF];

			for (int i = N - 2; i >= 0; i--) {
				c0 = sBox[a[i] >>> 24] ^ (mixTable[c0 >>> 24] & 0xff000000)
				^ (mixTable[(c0 >>> 16) & 0xFF] & 0x00ff0000)
				^ (mixTable[(c0 >>> 8) & 0xFF] & 0x0000ff00)
				^ (mixTable[c0 & 0xFF] & 0x000000ff);
				c1 = sBox[(a[i] >>> 16) & 0xFF]
				                           ^ (mixTable[c1 >>> 24] & 0xff000000)
				                           ^ (mixTable[(c1 >>> 16) & 0xFF] & 0x00ff0000)
				                           ^ (mixTable[(c1 >>> 8) & 0xFF] & 0x0000ff00)
				                           ^ (mixTable[c1 & 0xFF] & 0x000000ff);
				c2 = sBox[(a[i] >>> 8) & 0xFF]
				                         ^ (mixTable[c2 >>> 24] & 0xff000000)
				                         ^ (mixTable[(c2 >>> 16) & 0xFF] & 0x00ff0000)
				                         ^ (mixTable[(c2 >>> 8) & 0xFF] & 0x0000ff00)
				                         ^ (mixTable[c2 & 0xFF] & 0x000000ff);
				c3 = sBox[a[i] & 0xFF]
				                      ^ (mixTable[c3 >>> 24] & 0xff000000)
				                      ^ (mixTable[(c3 >>> 16) & 0xFF] & 0x00ff0000)
				                      ^ (mixTable[(c3 >>> 8) & 0xFF] & 0x0000ff00)
				                      ^ (mixTable[c3 & 0xFF] & 0x000000ff);
			}
			this.encRoundKeys[r][0] = c0;
			this.encRoundKeys[r][1] = c1;
			this.encRoundKeys[r][2] = c2;
			this.encRoundKeys[r][3] = c3;

			// Word i of the next key state takes lane 0 of a[i], lane 1 of a[i-1], lane 2 of
			// a[i-2] and lane 3 of a[i-3], with indices wrapping mod N. Adding N keeps each index
			// non-negative, since N is at least 4.
			for (int i = 0; i < N; i++) {
				tmp[i] = (encTable0[a[i] >>> 24]
				                                 ^ encTable1[(a[(i - 1 + N) % N] >>> 16) & 0xFF]
				                                                            ^ encTable2[(a[(i - 2 + N) % N] >>> 8) & 0xFF]
				                                                                                       ^ encTable3[a[(i - 3 + N) % N] & 0xFF]
				                                                                                                                  );
			}
			// The round constant for r is the S-box bytes at 4r to 4r+3, each taken from the lane
			// where its table holds S unscaled. Since R is at most 18, the highest index read is
			// 75.
			a[0] = (((encTable0[r * 4] & 0xff000000)
					^ (encTable1[r * 4 + 1] & 0x00ff0000)
					^ (encTable2[r * 4 + 2] & 0x0000ff00)
					^ (encTable3[r * 4 + 3] & 0x000000ff)) ^ tmp[0]);
			for (int i = 1; i < N; i++) {
				a[i] = tmp[i];
			}
		}
		// Decryption reuses crypt's round structure, so its keys run in reverse order, and the two
		// outer keys are swapped unchanged.
		for (int i = 0; i < 4; i++) {
			decRoundKeys[0][i] = encRoundKeys[R][i];
			decRoundKeys[R][i] = encRoundKeys[0][i];
		}
		for (int r = 1; r < R; r++) {
			for (int i = 0; i < 4; i++) {
				int v = encRoundKeys[R - r][i];
				// Each middle decryption key passes every byte of the mirrored encryption key
				// through sBox and then through the same table lookups the rounds apply to the
				// state.
				this.decRoundKeys[r][i] = (encTable0[sBox[v >>> 24] & 0xFF]
				      ^ encTable1[sBox[(v >>> 16) & 0xFF] & 0xFF]				                                             
				      ^ encTable2[sBox[(v >>> 8) & 0xFF] & 0xFF]
				      ^ encTable3[sBox[v & 0xFF] & 0xFF]);
			}
		}
	}

	/**
	 * Whitens with K0[0], runs R - 1 full table rounds each ending with K0[r], then a last round
	 * with K0[R]; a 13-key set gives 11 full rounds. A block shorter than 16 bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void crypt(byte[] block, int[][] K0) {
		int[] a = new int[4];
		int[] b = new int[4];
		int R = K0.length - 1;
		int x = 0;
		for (int i = 0; i < 4; i++) {
			a[i] = ((((int) block[x++]) << 24)
					| (((int) block[x++]) & 0xFF) << 16
					| (((int) block[x++]) & 0xFF) << 8 
					| ((int) block[x++]) & 0xFF
					);
			a[i] ^= K0[0][i];
		}
		for (int r = 1; r < R; r++) {
			// Output word j takes byte lane j of every input word, so the lookups both transpose
			// the 4x4 byte state and mix it.
			b[0] = (encTable0[a[0] >>> 24] ^ encTable1[a[1] >>> 24] ^ encTable2[a[2] >>> 24] ^ encTable3[a[3] >>> 24]) ^ K0[r][0];
			b[1] = (encTable0[(a[0] >>> 16) & 0xFF]
			      ^ encTable1[(a[1] >>> 16) & 0xFF]
			      ^ encTable2[(a[2] >>> 16) & 0xFF]
			      ^ encTable3[(a[3] >>> 16) & 0xFF]) ^
			      K0[r][1]; 
			b[2] = (encTable0[(a[0] >>> 8) & 0xFF]
			      ^ encTable1[(a[1] >>> 8) & 0xFF]
			      ^ encTable2[(a[2] >>> 8) & 0xFF]
			      ^ encTable3[(a[3] >>> 8) & 0xFF]) ^
			      K0[r][2]; 
			b[3] = (encTable0[a[0] & 0xFF]
			      ^ encTable1[a[1] & 0xFF]
			      ^ encTable2[a[2] & 0xFF]
			      ^ encTable3[a[3] & 0xFF]) ^
			      K0[r][3]; 
			
			
			// The copy waits until all four words are done, because each b[j] reads every word of
			// a.
			for(int i = 0; i < 4; i++) a[i] = b[i];  
		}
		// Masking each lookup to the lane where S is unscaled makes the last round substitute and
		// transpose the bytes without mixing them.
		b[0] = ((encTable0[a[0] >>> 24] & 0xff000000) ^
				(encTable1[a[1] >>> 24] & 0x00ff0000) ^ 
				(encTable2[a[2] >>> 24] & 0x0000ff00) ^ 
				(encTable3[a[3] >>> 24] & 0x000000ff)) 
				^ K0[R][0];

		b[1] = ((encTable0[(a[0] >>> 16) & 0xFF] & 0xff000000) ^ 
				(encTable1[(a[1] >>> 16) & 0xFF] & 0x00ff0000)
				^ (encTable2[(a[2] >>> 16) & 0xFF] & 0x0000ff00) 
				^ (encTable3[(a[3] >>> 16) & 0xFF] & 0x000000ff)) 
				^ K0[R][1];
		b[2] = ((encTable0[(a[0] >>> 8) & 0xFF] & 0xff000000) 
				^ (encTable1[(a[1] >>> 8) & 0xFF] & 0x00ff0000) 
				^ (encTable2[(a[2] >>> 8) & 0xFF] & 0x0000ff00)
				^ (encTable3[(a[3] >>> 8) & 0xFF] & 0x000000ff)) 
				^ K0[R][2];
		b[3] = ((encTable0[a[0] & 0xFF] & 0xff000000) 
				^ (encTable1[a[1] & 0xFF] & 0x00ff0000) 
				^ (encTable2[a[2] & 0xFF] & 0x0000ff00)
				^ (encTable3[a[3] & 0xFF] & 0x000000ff)) 
				^ K0[R][3];
		int y = 0;
		for (int i = 0; i < 4; i++) {
			// Here >> and >>> give the same byte, since the cast keeps only the low eight bits.
			block[y++] = (byte)(b[i] >> 24);
		    block[y++] = (byte)(b[i] >>> 16);
		    block[y++] = (byte)(b[i] >>> 8);
		    block[y++] = (byte) b[i];	
		}
	}


	/**
	 * encRoundKeys stays null until setKey runs, so calling this earlier throws
	 * NullPointerException.
	 */
	public final void encryptBlock(byte[] block) {
		crypt(block, this.encRoundKeys);
	}



	private int[][] decRoundKeys = null;

	public final void decryptBlock(byte[] block) {
		crypt(block, this.decRoundKeys);
	}
}
