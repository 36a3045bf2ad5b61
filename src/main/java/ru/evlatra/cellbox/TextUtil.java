package ru.evlatra.cellbox;

import java.io.UnsupportedEncodingException;

/**
 * Text helpers.
 */
public final class TextUtil {

	/**
	 * Returns the UTF-8 bytes of the string.
	 */
	public static byte[] toBytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Wrapped in an unchecked AppException so callers need not handle a checked exception
			// for UTF-8.
			throw new AppException(e, "UTF-8 is not supported");
		}
	}
}
