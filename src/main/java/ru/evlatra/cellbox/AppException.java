package ru.evlatra.cellbox;

/**
 * Exception class for application.
 * 
 */
public final class AppException extends RuntimeException {

	/**
	 * Set only by the two-argument constructor, and null otherwise.
	 */
	Exception cause;

	public AppException() {
		super();
	}

	/**
	 * @param s
	 *            String
	 */
	public AppException(String s) {
		super(s);
	}

	public AppException(Exception ref, String s) {
		super(s);
		cause = ref;
	}
}
