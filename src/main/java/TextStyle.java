/** Validator of an input field: returns the error text for a value, or null when the value is valid. */
public interface TextStyle {
    /**
     * A non-null result is shown as the field's label and keeps the form open.
     */
    String apply(String text);
}
