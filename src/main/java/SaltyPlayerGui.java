/** Shows the library's message for an error code. */
final class SaltyPlayerGui {
    static void showMessage(int code) {
        String text = ErrorMessages.messageFor(code);

        // Without a text for the code, the number itself is shown. For example, code 1001 shows
        // "1001".
        Browser.showMessage(text == null ? "" + code : text, false);
    }
}
