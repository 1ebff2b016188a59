import org.xmlpull.v1.XmlPullParser;

/**
 * <code>ParseException</code> class wraps an exception that is thrown by
 * various methods in a single class, and provides nested exception
 * functionality for it.
 */
public final class ParseException extends Exception {
    /**
     * Nested exception.
     * 
     */
    private Throwable cause;

    /**
     * Create a <code>ParseException</code> with the specified parse position
     * and optional nested exception.
     *
     * @param message the detailed message.
     * @param pos an offset to indicate the position where the error occurred.
     * @param cause the exception thrown previously.
     */
    public ParseException(final String message, final XmlPullParser pos, final Throwable cause) {
        super((message == null ? "" : message + " ")
                + (pos == null ? "" : "(position:" + pos.getPositionDescription() + ") ")
                + (cause == null ? "" : "caused by: " + cause));

        this.cause = cause;
    }

    /**
     * Prints the stack trace.
     * 
     */
    public final void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
        } else {
            synchronized (System.err) {
                System.err.println(super.getMessage() + "; nested exception is:");
                cause.printStackTrace();
            }
        }
    }
}
