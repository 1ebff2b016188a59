public interface Interactive {                                                // interface class to provide methods that an interactive component must implement
    void refresh();
    void close();
    void setPosition(int x, int y, int anchor);
    int getX();
    int getY();
}
