public interface ScreenFactory {

    Interactive buildScreen(Caption cap1, Caption cap2,
                         NamedRef[] refs, int kind, Callback listener);

    Interactive buildDialog(Caption cap1, Caption cap2,
                         NamedRef[] refs, boolean flag, NamedRef ok,
                         NamedRef cancel, Callback listener);

    Interactive buildMenu(Caption cap1, Caption cap2, TextFieldSpec[] fields,
                            NamedRef ok, NamedRef cancel, Callback listener);

    Interactive buildList(SaveEntry[] entries, Callback callback);

    Interactive buildGrid(int output, int depth, int target,
                            int kind, int index,
                            Callback onSelect,
                            Callback onCancel);

    Interactive buildPage(Caption caption, Callback callback);

    Interactive buildPanel(CachedResource image, int kind,
                        int lineWidth, int lineScale, boolean doubleBuffer,
                        Callback onPress, Callback onRelease);

    void setSize(int width, int height);

    void clear();

    void setListener(PlaceholderScreen listener);

    void setVisible(boolean visible);

    boolean isReady();

    boolean containsPoint(int x, int y, int clickCount);

    boolean containsRegion(int x, int y);

    boolean isActive();

    boolean isFocused();
}
