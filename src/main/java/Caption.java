/** A text shown by a screen of the ScreenFactory (title, message). */
public final class Caption {
    public String text = null;

    public Caption(String text) {
        this.text = text;
    }
}
