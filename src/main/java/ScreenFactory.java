/**
 * Builds the interactive UI pieces the program shows, such as choice screens, dialogs, input
 * forms, entry lists, buttons, waiting and image panels. Each piece is returned as an Interactive
 * wired to the Callbacks supplied. The same factory also receives the surface size, periodic
 * ticks, paint requests, dimming changes, and pointer and key input. The boolean input methods
 * return a result whose meaning is left to the implementation.
 */
public interface ScreenFactory {

    Interactive buildScreen(Caption cap1, Caption cap2,
                         NamedRef[] refs, int defaultChoice, Callback listener);

    Interactive buildDialog(Caption cap1, Caption cap2,
                         NamedRef[] refs, boolean allowMultiple, NamedRef ok,
                         NamedRef cancel, Callback listener);

    Interactive buildInputBox(Caption cap1, Caption cap2, TextFieldSpec[] fields,
                            NamedRef ok, NamedRef cancel, Callback listener);

    Interactive buildList(SaveEntry[] entries, Callback callback);

    Interactive buildNewsButton(int feed, int x, int y,
                            int anchor, int unread,
                            Callback onClick,
                            Callback onClose);

    Interactive buildWaitScreen(Caption caption, Callback callback);

    Interactive buildImagePanel(CachedResource image, int x,
                        int y, int anchor, boolean modal,
                        Callback onPress, Callback onRelease);

    void setSize(int width, int height);

    void tick();

    void paint(PlaceholderScreen listener);

    void setDimmed(boolean visible);

    boolean isDimmed();

    boolean onPointer(int type, int x, int y);

    boolean onKey(int type, int keyCode);

    boolean isActive();

    boolean isCoveringScreen();
}
