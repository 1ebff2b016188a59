/**
 * Reports a failed request by its error code.
 * <p>
 * The message of the exception is the text looked up for the error code,
 * or the code itself when no text is found.
 */
public final class ErrorCodeException extends Exception {

	private String message = null;
	int errorCode = 0;

	/**
	 * Constructs an exception with the given <code>errorCode</code>.
	 * @param errorCode the error code; must not be 0
	 */
	public ErrorCodeException(int errorCode) {
		super(""+errorCode);
		this.errorCode = errorCode;

		// Zero is checked only after super() because that call must come first; callers then get
		// IllegalArgumentException rather than this exception.
		if (this.errorCode == 0)
			throw new IllegalArgumentException("YCE-OK");

		message = ErrorMessages.messageFor(errorCode);
		// A null or empty lookup falls back to the decimal code, so getMessage never returns null
		// or empty text.
		if (message == null || message.length() <= 0)
			message = ""+this.errorCode;
	}

	/**
	 * Gets the text looked up for the error code, or the code itself.
	 * @return the message of this exception
	 */
	public final String getMessage() {
		return message;
	}

	/**
	 * Converts the exception to a string.
	 * @return the same text as {@link #getMessage}
	 * @see #getMessage
	 */
	public final String toString() {
		// Unlike Throwable.toString, the class name is not prefixed.
		return getMessage();
	}

	/**
	 * Tells whether the request may be sent again.
	 * @return true if the error code is 1001
	 */
	public final boolean isRetryable() {
		if (errorCode == 1001)
			return true;
		return false;
	}

}
