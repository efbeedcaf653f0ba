/*
 * Turns a password into a 32-character lowercase hex string using two 64-bit hashes, each run 512
 * rounds over the fixed salt bytes and then the password bytes. A null password hashes like an
 * empty one. Verify recomputes this string and compares it.
 */
package tortara.util;

/**
 * Sabit tuz ve çoklu tur ile iki 64-bit değerden oluşan şifre karması.
 */
public final class Password {
	private static final String SALT = "TortaRaVault:v1:";
	private static final long FNV_OFFSET = 0xcbf29ce484222325L;
	private static final long FNV_PRIME = 0x100000001b3L;
	private static final int ROUNDS = 512;
	private static final String HEX = "0123456789abcdef";

	private Password() {
	}

	/** Şifre için 32 hex karakterlik karma döndürür. */
	public static String hash(String password) {
		byte[] salt = Utils.utf8ToBytes(SALT);
		byte[] pw = Utils.utf8ToBytes(password == null ? "" : password);
		long h1 = FNV_OFFSET;
		// Starting the second hash from the byte length gives inputs of different lengths
		// different starting states.
		long h2 = FNV_OFFSET ^ (long) pw.length;
		for (int r = 0; r < ROUNDS; r++) {
			for (int i = 0; i < salt.length; i++) {
				h1 = (h1 ^ (salt[i] & 0xff)) * FNV_PRIME;
				h2 = mix(h2, salt[i] & 0xff);
			}
			for (int i = 0; i < pw.length; i++) {
				h1 = (h1 ^ (pw[i] & 0xff)) * FNV_PRIME;
				h2 = mix(h2, pw[i] & 0xff);
			}
			// Each round ends by folding the first hash into the second.
			h2 = (h2 ^ h1) * FNV_PRIME;
		}
		return toHex(h1) + toHex(h2);
	}

	private static String toHex(long value) {
		StringBuffer sb = new StringBuffer(16);
		// Emits nibbles from most to least significant, always 16 digits; 255 gives fourteen zeros
		// then "ff".
		for (int shift = 60; shift >= 0; shift -= 4) {
			sb.append(HEX.charAt((int) ((value >>> shift) & 0x0f)));
		}
		return sb.toString();
	}

	private static long mix(long h, int b) {
		h += b;
		h = h ^ (h << 13);
		h = h ^ (h >>> 7);
		h = h ^ (h << 17);
		return h;
	}

	public static boolean verify(String password, String hash) {
		if (hash == null || hash.length() == 0)
			return false;
		return hash.equals(hash(password));
	}
}
